package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * The top bar's button that opens and closes the slide menu.
 */
public class SlideMenuButton extends AppCompatImageButton {

	public SlideMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Binds the button to the panel and its menu. content is the screen's content, which the
	 * panel slides. A user who is not logged in gets a "Sign in" item in the menu.
	 */
	public void initMenu(final CustomSlidingPanel slidingPanel, final BookStoreSlideMenu slideMenu,
			RelativeLayout content, boolean loggedIn, final BookStoreSlideMenu.SlideViewListener listener) {
		slideMenu.setSignInVisible(!loggedIn);
		slidingPanel.setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {
			@Override
			public void onPanelOpened(View panel) {
				listener.onPanelOpened();
			}

			@Override
			public void onPanelClosed(View panel) {
				slideMenu.setBookImage(listener.onPanelClosed());
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (slidingPanel.isOpen()) {
					slidingPanel.closePane();
				} else {
					slideMenu.setBookImage(listener.getImage());
					slidingPanel.openPane();
				}
			}
		});
	}
}
