package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen activity the window does not shrink for the soft keyboard (Android bug
 * 5497), so an input at the bottom ends up behind it. This shrinks the activity's content to
 * the visible part of the window whenever that changes, and gives the height back when the
 * keyboard goes.
 */
public class AndroidBug5497Workaround {

	private final View childOfContent;
	private final FrameLayout.LayoutParams layoutParams;
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = activity.findViewById(android.R.id.content);
		childOfContent = content.getChildAt(0);
		childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
		layoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		Rect visible = new Rect();
		childOfContent.getWindowVisibleDisplayFrame(visible);
		int usableHeightNow = visible.bottom - visible.top;
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// a difference of more than a quarter of the screen is the keyboard
			if (heightDifference > usableHeightSansKeyboard / 4) {
				layoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				layoutParams.height = usableHeightSansKeyboard;
			}
			childOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
