package net.dravafen.papertrell.components.homescreen;

import android.view.animation.Animation;
import android.widget.HorizontalScrollView;

/**
 * Listens to the app bar sliding up: once it has arrived, its items are shown from the first.
 */
public class FooterSlideUpListener implements Animation.AnimationListener {

	private final HorizontalScrollView scroller;

	public FooterSlideUpListener(HorizontalScrollView scroller) {
		this.scroller = scroller;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		scroller.scrollTo(0, 0);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
