/* Stand-in for the ad SDK, which can't be had here: it shows no ads. */
package com.prisario.ad;

import android.app.Activity;

public class AdManager {

	private static final AdManager instance = new AdManager();

	public static AdManager getInstance() {
		return instance;
	}

	public void showAd(Activity activity, int slot, int delayMillis) {
	}

	/** With no exit ad to show, the screen goes on at once. */
	public void showExitAd(Activity activity, Runnable onClose) {
		onClose.run();
	}
}
