package net.prisario.camera;

import android.app.Application;
import android.util.DisplayMetrics;

public class App extends Application {

	private static int width, height;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Set once at start; both getters return 0 until onCreate has run.
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	/** The screen width in pixels. */
	public static int getScreenWidth() {
		return width;
	}

	/** The screen height in pixels. */
	public static int getScreenHeight() {
		return height;
	}
}
