/* Stand-in for the app-wall SDK's settings, which can't be had here: the stand-in reads none. */
package com.prisario.appwall;

public class AppWallConfig {

	public AppWallConfig setDebug(boolean debug) {
		return this;
	}

	public AppWallConfig setStyle(int style) {
		return this;
	}

	public AppWallConfig setAutoShow(boolean autoShow) {
		return this;
	}
}
