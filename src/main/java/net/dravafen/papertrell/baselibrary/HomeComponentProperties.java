/*
 * Holds the home-screen display settings of the current book as one shared instance, filled from a
 * string map of named properties and then read back through getters. setHomeComponentProperties
 * turns the raw strings into View visibility constants, a parsed header text colour and an icon
 * resource, and copies the other values through unchanged. Until that method has run, the getters
 * return the field initialisers: an empty string, null, 0 or false. Each later call replaces every
 * field it sets, including paths changed through the two setters.
 */
package net.dravafen.papertrell.baselibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;

import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.Utils;

public class HomeComponentProperties {
	private String headerBG = "";
	private String bgImagePath = "";
	private String buttonTextColor = "";
	private String headerTitle = "";
	private String mainSectionCaptionBGColor = "";
	private String appbarCaptionBGColor;
	private int headertextVisibility;
	private int appBarCaptionVisiblity;
	private int headerTextColor;
	private int captionVisiblity;
	private Bitmap bmpHomeScreenBG;
	private Bitmap bmpHeaderBG;
	private String AppbarPath;
	private String infoImagePath;
	private boolean showTitleNameText = false;
	private int mBlurbBtnBackground;
	private String firstTimePopup = null;
	private String startUpComponentUrl = null;

	/**
	 * Created eagerly, and the constructor is private, so every caller of getInstance shares this
	 * one object and its state.
	 */
	private static HomeComponentProperties instance = new HomeComponentProperties();

	public static HomeComponentProperties getInstance() {
		return instance;
	}

	private HomeComponentProperties() {

	}

	/**
	 * A plain get on a missing key stores null, so the string fields may become null even where
	 * they started as an empty string.
	 */
	public void setHomeComponentProperties(HashMap<String, String> properties) {
		infoImagePath = properties.get("InfoImage");
		headerBG = properties.get("HeaderBackground");

		String showHeaderText = properties.get("ShowHeaderText");
		// A missing flag counts as "false", so the header text is hidden (GONE) unless the value
		// is "visible" or "true" in any letter case; "TRUE" gives VISIBLE, while "yes" gives GONE.
		if(showHeaderText == null) {
			showHeaderText = "false";
		}
		headertextVisibility = (showHeaderText.equalsIgnoreCase("visible") || showHeaderText.equalsIgnoreCase("true")) ? View.VISIBLE : View.GONE;
		headerTitle = properties.get("HeaderText");
		// Boolean.parseBoolean returns false for null or any text other than "true", ignoring
		// case.
		showTitleNameText = Boolean.parseBoolean(properties.get("ShowTitleNameText"));

		String headertextColor = properties.get("HeaderTextColor");
		// Only values that start with "#" go to Color.parseColor; others such as "red" fall back
		// to white. A value like "#zz" would make parseColor throw IllegalArgumentException.
		if (headertextColor != null && headertextColor.startsWith("#")) {
			headerTextColor = Color.parseColor(headertextColor);
		} else {
			headerTextColor = Color.parseColor("#ffffff");
		}
		// The key is passed with "visible" as the third argument; the result must not be null,
		// because equalsIgnoreCase is called on it.
		String captionV = Utils.getKeyValue(properties,"CaptionVisibility", "visible");
		captionVisiblity = (captionV.equalsIgnoreCase("visible")|| captionV.equalsIgnoreCase("true")) ? View.VISIBLE : View.GONE;
		bgImagePath = properties.get("BgImage");
		AppbarPath = properties.get("AppbarBackground");
		captionV = Utils.getKeyValue(properties,"AppBarCaptionVisibility", "visible");
		appBarCaptionVisiblity =  (captionV.equalsIgnoreCase("visible") || captionV.equalsIgnoreCase("true")) ? View.VISIBLE : View.GONE;
		mainSectionCaptionBGColor = properties.get("MainsectionCaptionBackground");
		appbarCaptionBGColor=properties.get("AppbarCaptionBackground");
		// ButtonTextColor wins when present; otherwise the main-section key is used, and it may
		// also be null.
		if (properties.get("ButtonTextColor") == null) {
			buttonTextColor = properties.get("MainSectionButtonTextColor");
		} else {
			buttonTextColor = properties.get("ButtonTextColor");
		}
		// Light header text gets the white button icon, dark text the black one
		if (ColorUtils.getBrightness(headerTextColor)> 130) {
			mBlurbBtnBackground = R.drawable.ic_mblurb_white;
		} else
			mBlurbBtnBackground = R.drawable.ic_mblurb_black;

		// Each book's popup and start-up component start from none.
		firstTimePopup = null;
		startUpComponentUrl = null;
		// When a key is absent, its field keeps the null set just above.
		if(properties.containsKey("FirstTimePopup")) {
			firstTimePopup = properties.get("FirstTimePopup").toString();
		}

		if(properties.containsKey("StartUpInternalLink")) {
			startUpComponentUrl = properties.get("StartUpInternalLink").toString();
		}
	}

	public int getMBbtnbackground() {
		return mBlurbBtnBackground;
	}

	public String getMainSectionCaptionbackground() {
		return mainSectionCaptionBGColor;
	}

	/**
	 * Has no initialiser, so it returns null before the first load.
	 */
	public String getAppBarCaptionBG(){return appbarCaptionBGColor;}

	public int getHeadertextVisibility() {
		return headertextVisibility;
	}

	public String getAppbarPath() {
		return AppbarPath;
	}


	public String getHeaderImagePath() {
		return headerBG;
	}

	public String getBgImagePath() {
		return bgImagePath;
	}

	public String getButtonTextColor() {
		return buttonTextColor;
	}

	public String getHeaderTitle() {
		return headerTitle;
	}

	public int getHeaderTextColor() {
		return headerTextColor;
	}

	public Bitmap getBmpHomeScreenBG() {
		return bmpHomeScreenBG;
	}

	public int getMainCaptionVisiblity() {
		return captionVisiblity;
	}

	public int getAppBarCaptionVisiblity() {
		return appBarCaptionVisiblity;


	}

	/**
	 * Overrides the loaded path until the next setHomeComponentProperties call overwrites it.
	 */
	public void setBgImagePath(String bgImagePath) {
		this.bgImagePath = bgImagePath;
	}

	public void setHeaderImagePath(String headerImagePath) {
		headerBG = headerImagePath;
	}

	public boolean getTitleNameTextVisibility() {
		return showTitleNameText;
	}

	public String getFirstTimePopup() {
		return firstTimePopup;
	}

	public String getStartUpComponentUrl() {
		return startUpComponentUrl;
	}
}
