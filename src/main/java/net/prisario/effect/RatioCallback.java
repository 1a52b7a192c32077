/*
 * Receives the preview ratio that PreviewRatio.next has just stepped to, with one method for each
 * of its three states.
 */
package net.prisario.effect;

public interface RatioCallback {
	void onSquare();

	void onRect();

	void onFull();
}
