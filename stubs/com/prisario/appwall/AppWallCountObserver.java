/* Stand-in for the app-wall SDK's count observer: it hears the count broadcast as ACTION. */
package com.prisario.appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AppWallCountObserver extends BroadcastReceiver {

	public static final String ACTION = "com.prisario.appwall.COUNT";

	public interface Callback {
		void onCountChanged(String count);
	}

	private final Callback callback;

	public AppWallCountObserver(Callback callback) {
		this.callback = callback;
	}

	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(ACTION));
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callback.onCountChanged(intent.getStringExtra("count"));
	}
}
