/* Stand-in for the app-wall SDK, which can't be had here: a wall with no apps. */
package com.prisario.appwall;

import android.content.Context;
import android.widget.Toast;

public class AppWall {

	public static void init(Context context, AppWallConfig config) {
	}

	/** How many apps the wall offers. */
	public static String getCountText(Context context) {
		return "0";
	}

	public static void open(Context context) {
		Toast.makeText(context, "App wall: no apps", Toast.LENGTH_SHORT).show();
	}
}
