package net.dravafen.papertrell.baselibrary;

/**
 * Heights of the bars and menu items and the menu's font size, in pixels, scaled from the
 * screen's height (PapyrusConst.SCREEN_HEIGHT) so that every screen draws its bars alike.
 */
public class LayoutHeights {
	private final int topBarHeight;
	private final int bottomBarHeight;
	private final int menuFontSize;
	private final int menuComponenentItemHeight;

	public LayoutHeights() {
		int height = PapyrusConst.SCREEN_HEIGHT > 0 ? PapyrusConst.SCREEN_HEIGHT : 800;
		topBarHeight = height * 8 / 100;
		bottomBarHeight = height * 10 / 100;
		menuComponenentItemHeight = height * 9 / 100;
		menuFontSize = PapyrusConst.IS_TABLET ? 22 : 18;
	}

	public int getTopBarHeight() {
		return topBarHeight;
	}

	public int getBottomBarHeight() {
		return bottomBarHeight;
	}

	public int getMenuFontSize() {
		return menuFontSize;
	}

	public int getMenuComponenentItemHeight() {
		return menuComponenentItemHeight;
	}
}
