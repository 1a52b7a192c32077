package net.prisario.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.prisario.effect.EffectSettings;

/** The camera preview; a sideways swipe on it steps to the next or previous of the 25 filters. */
public class SwitchGLSurfaceView extends GLSurfaceView {

	public interface SwitchFilterListener {
		void onSwitchFilter();
	}

	private SwitchFilterListener switchFilterListener;
	private float downX, downY;

	public SwitchGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwitchFilter(SwitchFilterListener listener) {
		switchFilterListener = listener;
	}

	// Read here, before the OnTouchListener that takes every touch.
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			// A swipe must cover more than a quarter of the view's width and move more sideways
			// than up or down. Example: 320 wide needs more than 80 px.
			if (Math.abs(dx) > getWidth() / 4 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				// Left goes to the next filter, right to the previous one.
				EffectSettings.setFilter((EffectSettings.getFilter() + (dx < 0 ? 1 : 24)) % 25);
				// The preview reads the filter at each frame, so one render shows the change.
				requestRender();
				if (switchFilterListener != null) {
					switchFilterListener.onSwitchFilter();
				}
			}
		}
		// Every event still goes on to the usual dispatch, so the touch listener sees swipes too.
		return super.dispatchTouchEvent(event);
	}
}
