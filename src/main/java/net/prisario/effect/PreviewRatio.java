package net.prisario.effect;

public class PreviewRatio {

	/** 0 full screen, 1 4:3, 2 1:1. */
	public static int current = 0;

	/** Steps full, 4:3, 1:1 and back to full, and tells the callback the new ratio. */
	public static void next(RatioCallback callback) {
		// Steps 0, 1, 2 and back to 0; the branches below follow the same numbers.
		current = (current + 1) % 3;
		if (current == 1) {
			callback.onRect();
		} else if (current == 2) {
			callback.onSquare();
		} else {
			callback.onFull();
		}
	}
}
