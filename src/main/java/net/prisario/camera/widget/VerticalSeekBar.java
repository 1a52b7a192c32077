/*
 * Makes a stock SeekBar run upright by swapping width and height when it is measured and sized,
 * and by rotating the canvas before the parent draws. show cancels any fade in progress, so the
 * bar can be hidden and brought back again.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;

/** A SeekBar drawn upright, its start at the bottom. */
public class VerticalSeekBar extends SeekBar {

	/**
	 * With fill-after the bar stays invisible after the 1 s fade even though its alpha is still 1;
	 * only clearAnimation in show brings it back.
	 */
	private final Runnable fadeTask = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
			fade.setDuration(1000);
			fade.setFillAfter(true);
			startAnimation(fade);
		}
	};

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the bar fully; autoHide fades it out 2 s later. */
	public void show(boolean autoHide) {
		// Removing the pending fade first stops a timer from an earlier show from hiding a bar
		// that was just shown again.
		removeCallbacks(fadeTask);
		clearAnimation();
		setAlpha(1.0f);
		if (autoHide) {
			postDelayed(fadeTask, 2000);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent is given the swapped size, so its horizontal track spans the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The parent measures as if it were lying sideways, and the result is swapped back, so a
		// 40 by 300 bar is measured as 300 by 40.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// A point (x, y) ends up at (y, height - x), so the track's start, x = 0, lands at the
		// bottom and its end at the top.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}
}
