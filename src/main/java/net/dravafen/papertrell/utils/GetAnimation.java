package net.dravafen.papertrell.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Fades and slides shared by the screens.
 */
public class GetAnimation {

	public static AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha, long duration) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * A slide whose four values are all of the one type (Animation.ABSOLUTE,
	 * Animation.RELATIVE_TO_SELF or Animation.RELATIVE_TO_PARENT).
	 */
	public static TranslateAnimation getTranslateAnim(float fromX, float toX, float fromY, float toY, long duration, int type) {
		TranslateAnimation animation = new TranslateAnimation(type, fromX, type, toX, type, fromY, type, toY);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		return animation;
	}
}
