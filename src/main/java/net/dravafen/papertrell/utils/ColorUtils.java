package net.dravafen.papertrell.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour helpers. A brightness above 130 (of 255) counts as a light colour.
 */
public class ColorUtils {

	/** Perceived brightness of the colour, 0 (black) to 255 (white). */
	public static int getBrightness(int color) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return (int) Math.sqrt(r * r * .241 + g * g * .691 + b * b * .068);
	}

	/** Black on light colours, white on dark ones. */
	public static int getContrastColor(int color) {
		return getBrightness(color) > 130 ? Color.BLACK : Color.WHITE;
	}

	/** A list selector that shows the colour on pressed or selected rows. */
	public static Drawable getLVSelector(Context context, String color) {
		StateListDrawable selector = new StateListDrawable();
		ColorDrawable highlight = new ColorDrawable(TextUtils.parseStringToColor(color, "#ffffff"));
		selector.addState(new int[]{android.R.attr.state_pressed}, highlight);
		selector.addState(new int[]{android.R.attr.state_selected}, highlight);
		selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
		return selector;
	}
}
