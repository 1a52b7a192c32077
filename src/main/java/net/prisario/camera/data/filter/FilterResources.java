/*
 * Maps a filter number, 0 to 24, to the string and drawable that name and picture it. Both tables
 * are kept in the same order, so one number picks a matching name and icon.
 */
package net.prisario.camera.data.filter;

import com.oppo.camera.f11.R;

/** The name and icon of each of the 25 filters. */
public class FilterResources {

	/**
	 * Entry i is filter_i; this order must stay matched to ICONS and to the filter numbers that
	 * EffectSettings and the filter tabs use.
	 */
	private static final int[] NAMES = {
			R.string.filter_0, R.string.filter_1, R.string.filter_2, R.string.filter_3,
			R.string.filter_4, R.string.filter_5, R.string.filter_6, R.string.filter_7,
			R.string.filter_8, R.string.filter_9, R.string.filter_10, R.string.filter_11,
			R.string.filter_12, R.string.filter_13, R.string.filter_14, R.string.filter_15,
			R.string.filter_16, R.string.filter_17, R.string.filter_18, R.string.filter_19,
			R.string.filter_20, R.string.filter_21, R.string.filter_22, R.string.filter_23,
			R.string.filter_24 };

	private static final int[] ICONS = {
			R.drawable.filter_0, R.drawable.filter_1, R.drawable.filter_2, R.drawable.filter_3,
			R.drawable.filter_4, R.drawable.filter_5, R.drawable.filter_6, R.drawable.filter_7,
			R.drawable.filter_8, R.drawable.filter_9, R.drawable.filter_10, R.drawable.filter_11,
			R.drawable.filter_12, R.drawable.filter_13, R.drawable.filter_14, R.drawable.filter_15,
			R.drawable.filter_16, R.drawable.filter_17, R.drawable.filter_18, R.drawable.filter_19,
			R.drawable.filter_20, R.drawable.filter_21, R.drawable.filter_22, R.drawable.filter_23,
			R.drawable.filter_24 };

	/**
	 * There is no range check: a number outside 0..24 throws ArrayIndexOutOfBoundsException, and
	 * so does getIconRes.
	 */
	public static int getNameRes(int filter) {
		return NAMES[filter];
	}

	public static int getIconRes(int filter) {
		return ICONS[filter];
	}
}
