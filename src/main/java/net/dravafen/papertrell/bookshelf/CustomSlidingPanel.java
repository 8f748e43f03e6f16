package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.util.AttributeSet;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * The bookshelf screens' root: the slide menu (first child) under the screen's content (second
 * child), which slides aside to show it. isOpen(), closePane(), setSliderFadeColor(int) are
 * SlidingPaneLayout's.
 */
public class CustomSlidingPanel extends SlidingPaneLayout {

	public CustomSlidingPanel(Context context) {
		super(context);
	}

	public CustomSlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
