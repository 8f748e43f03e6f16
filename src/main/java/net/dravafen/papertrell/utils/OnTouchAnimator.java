package net.dravafen.papertrell.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a button while it is pressed; the touch still goes on to its click listener.
 */
public class OnTouchAnimator implements View.OnTouchListener {

	private static final float PRESSED_ALPHA = 0.5f;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(PRESSED_ALPHA);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1f);
				break;
			default:
				break;
		}
		return false;
	}
}
