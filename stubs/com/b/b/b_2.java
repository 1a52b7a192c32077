/* Stand-in for an analytics SDK, which can't be had here: it logs the pauses and resumes it is told of. */
package com.b.b;

import android.content.Context;
import android.util.Log;

public class b_2 {

	public static void a(Context context) {
		Log.i("b_2", "pause " + context.getClass().getSimpleName());
	}

	public static void b(Context context) {
		Log.i("b_2", "resume " + context.getClass().getSimpleName());
	}
}
