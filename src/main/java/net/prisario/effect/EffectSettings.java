/*
 * Holds the effect choices as static fields that both the GL preview and the picture code read on
 * every use, so a setter's change shows in the next frame and the next shot. getColorMatrix turns
 * the current filter's row of six numbers into a ColorMatrix. No setter checks its value; the
 * filter must stay within the 25 rows of FILTERS.
 */
package net.prisario.effect;

import android.content.Context;
import android.graphics.ColorMatrix;

/** The effects that the preview and the pictures share. */
public class EffectSettings {

	/**
	 * One row a filter: saturation, red, green and blue gain, contrast, brightness. Filter 0 leaves
	 * colours as they are; filter 1 is the beauty look.
	 */
	private static final float[][] FILTERS = {
			{ 1, 1, 1, 1, 1, 0 }, { 1.05f, 1.06f, 1, 1, 0.9f, 18 }, { 1.6f, 1, 1, 1, 1.1f, 0 },
			{ 0, 1, 1, 1, 1, 0 }, { 0, 1.2f, 1, 0.8f, 1, 0 }, { 1.1f, 1.15f, 1, 0.85f, 1, 0 },
			{ 1, 0.85f, 1, 1.2f, 1, 0 }, { 0.6f, 1, 1, 1, 0.75f, 20 }, { 0, 1, 1, 1, 1.5f, -10 },
			{ 1, 1.2f, 0.9f, 1.05f, 1, 5 }, { 1.1f, 0.9f, 1.2f, 0.9f, 1, 0 },
			{ 1.1f, 0.8f, 1.05f, 1.25f, 1, 0 }, { 1.3f, 1.25f, 0.95f, 0.75f, 1.05f, 0 },
			{ 0.9f, 1.05f, 0.9f, 1.2f, 1, 10 }, { 0.9f, 0.9f, 1.15f, 1.05f, 0.95f, 10 },
			{ 1.2f, 1.2f, 1.1f, 0.7f, 1, 0 }, { 1, 0.7f, 1.1f, 1.1f, 1, 0 }, { 1, 1, 1, 1, 1, 40 },
			{ 1, 1, 1, 1, 1, -40 }, { 0.8f, 1, 1, 1, 0.8f, 15 }, { 1.3f, 1, 1, 1, 1.3f, 0 },
			{ 1.4f, 1.1f, 1, 0.9f, 1.25f, -10 }, { 0.5f, 1.1f, 1, 0.8f, 0.9f, 10 },
			{ 0.5f, 0.9f, 1, 1.15f, 0.9f, 25 }, { 0.8f, 1.3f, 1.05f, 0.6f, 1, 0 } };

	/**
	 * These are process-wide statics rather than per-activity fields, so they outlive an activity
	 * and are shared by every caller.
	 */
	private static int filter, lensBlurLevel;
	private static boolean vignetteEnabled, lensBlurEnabled;

	public static void init(Context context) {
		// Resets to filter 0 with both effects off. The context isn't read, and lensBlurLevel
		// keeps whatever value it had.
		applyFilter(context, 0, false, false);
	}

	/**
	 * Sets the three values at once; it leaves lensBlurLevel unchanged.
	 */
	public static void applyFilter(Context context, int filter, boolean lensBlur, boolean vignette) {
		EffectSettings.filter = filter;
		lensBlurEnabled = lensBlur;
		vignetteEnabled = vignette;
	}

	public static int getFilter() {
		return filter;
	}

	public static void setFilter(int filter) {
		EffectSettings.filter = filter;
	}

	public static boolean isVignetteEnabled() {
		return vignetteEnabled;
	}

	public static void setVignetteEnabled(boolean enabled) {
		vignetteEnabled = enabled;
	}

	public static boolean isLensBlurEnabled() {
		return lensBlurEnabled;
	}

	public static void setLensBlurEnabled(boolean enabled) {
		lensBlurEnabled = enabled;
	}

	/** 0 low, 1 high. */
	public static int getLensBlurLevel() {
		return lensBlurLevel;
	}

	public static void setLensBlurLevel(int level) {
		lensBlurLevel = level;
	}

	/** The current filter's colour transform. */
	public static ColorMatrix getColorMatrix() {
		// Contrast c scales each channel around 128, and f[5] is added on the 0..255 scale. For
		// filter 1, c = 0.9 and offset = 128 * 0.1 + 18 = 30.8, and red's factor is 1.06 * 0.9 =
		// 0.954, so a red of 100 becomes about 126.
		float[] f = FILTERS[filter];
		float c = f[4], offset = 128 * (1 - c) + f[5];
		ColorMatrix matrix = new ColorMatrix();
		// postConcat applies the gain and contrast matrix after the saturation, so grey-outs such
		// as filter 3 are made before the channel gains.
		matrix.setSaturation(f[0]);
		matrix.postConcat(new ColorMatrix(new float[] {
				f[1] * c, 0, 0, 0, offset,
				0, f[2] * c, 0, 0, offset,
				0, 0, f[3] * c, 0, offset,
				0, 0, 0, 1, 0 }));
		return matrix;
	}
}
