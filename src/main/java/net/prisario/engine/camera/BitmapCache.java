/*
 * Keeps bitmaps in a static HashMap, so an entry lives for the whole process until it is replaced.
 * Putting null under a key makes get return null, just as for a key never put.
 */
package net.prisario.engine.camera;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Hands bitmaps between screens by name. */
public class BitmapCache {

	private static final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static void put(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}

	public static Bitmap get(String key) {
		return bitmaps.get(key);
	}
}
