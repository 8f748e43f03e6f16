package net.dravafen.papertrell.baselibrary;

/**
 * Heights of a screen's header and footer, in pixels, scaled from the header : content : footer
 * ratio (given for a display ratioFor pixels high) to the display's height; a bar's height can then be set
 * to the app-wide one (PapyrusConst.layoutHeights).
 */
public class LayoutHeightRatio {
	private int topBarHeight;
	private int bottomBarHeight;

	public LayoutHeightRatio(int header, int content, int footer, int displayHeight, int ratioFor) {
		resetRatio(header, content, footer, displayHeight, ratioFor);
	}

	/**
	 * Scales the three heights anew, for example after a rotation.
	 */
	public void resetRatio(int header, int content, int footer, int displayHeight, int ratioFor) {
		topBarHeight = displayHeight * header / ratioFor;
		bottomBarHeight = displayHeight * footer / ratioFor;
	}

	public void setTopBarHeight(int height) {
		topBarHeight = height;
	}

	public void setBottomBarHeight(int height) {
		bottomBarHeight = height;
	}

	public int getBottomBarHeight() {
		return bottomBarHeight;
	}
}
