package net.dravafen.papertrell.components.mediagallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * The base of a media gallery screen. Its onCreate reads the gallery component
 * (PapyrusConst.CURRENT_COMPONENT_DATA) and its content properties: HeaderText, ShowHeaderText,
 * HeaderTextColor, HeaderBackground and BgImage ("#colour" or an image path in the book),
 * ButtonBackground (the colour of a pressed row) and MenuItemBackground (the rows' colour).
 * Once the subclass's onCreate has built its views, setComponentUI is called.
 */
public abstract class MGBaseActivity extends PapyrusBaseLibraryActivity {

	private static final String TAG = "MGBaseActivity";
	/** a pressed row, when the component names no ButtonBackground */
	private static final String DEFAULT_BUTTON_BACKGROUND = "#0288D1";
	/** the rows (under white and yellow captions), when the component names no MenuItemBackground */
	private static final String DEFAULT_MENU_ITEM_BACKGROUND = "#37474F";

	protected Context mContext;
	protected String instanceId;
	protected ComponentData componentData;
	/** the component's content section; its properties and groups lie below it */
	protected String exp = "/sections/section[@name='content']";
	protected String headerBG = "";
	protected String galleryBackground = "";
	protected boolean showHeaderText;
	protected String headerText = "";
	protected String headerTextColor = "";
	protected String buttonBackground = "";
	protected int menuItembgColor;

	protected abstract void setComponentUI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if (PapyrusConst.layoutHeights == null) {
			PapyrusConst.layoutHeights = new LayoutHeights();
		}
		componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
		if (componentData != null) {
			instanceId = componentData.getInstanceID();
		}
		ArrayList<HashMap<String, String>> properties = DataProcessor.parseProperties(exp + "/properties", componentData);
		HashMap<String, String> values = properties != null ? properties.get(0) : new HashMap<String, String>();
		headerText = Utils.getKeyValue(values, "HeaderText", "");
		String showHeader = Utils.getKeyValue(values, "ShowHeaderText", "false");
		showHeaderText = showHeader.equalsIgnoreCase("true") || showHeader.equalsIgnoreCase("visible");
		headerTextColor = Utils.getKeyValue(values, "HeaderTextColor", "#ffffff");
		headerBG = Utils.getKeyValue(values, "HeaderBackground", "");
		galleryBackground = Utils.getKeyValue(values, "BgImage", "");
		buttonBackground = Utils.getKeyValue(values, "ButtonBackground", DEFAULT_BUTTON_BACKGROUND);
		menuItembgColor = TextUtils.parseStringToColor(Utils.getKeyValue(values, "MenuItemBackground", ""),
				DEFAULT_MENU_ITEM_BACKGROUND);
		Utils.Logd(TAG, "gallery " + instanceId + " " + values);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The subclass may have finished in its onCreate (a restored instance).
		if (!isFinishing()) {
			setComponentUI();
		}
	}

	/** The list selector: the ButtonBackground colour on a pressed row. */
	protected Drawable getSelectedItemDrawable() {
		return ColorUtils.getLVSelector(mContext, buttonBackground);
	}

	/**
	 * A centred message placed over the list (in the list's parent); the list shows it while it
	 * has no rows once it is set as the list's empty view.
	 */
	protected View setEmptyView(ListView listView, String message) {
		TextView emptyView = new TextView(mContext);
		emptyView.setText(message);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextColor(galleryBackground.startsWith("#")
				? ColorUtils.getContrastColor(TextUtils.parseStringToColor(galleryBackground, "#ffffff")) : Color.BLACK);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return emptyView;
	}

	/** Fits the header text to the width of the screen as it is now (after a rotation). */
	protected void setMenuTVWidth() {
		View header = findViewById(R.id.txtHeader);
		if (header instanceof TextView) {
			DisplayUtils.setCurrentScreenDimension(mContext);
			TextUtils.setTVValue((TextView) header, headerText, DisplayUtils.CURRENT_DISPLAY_WIDTH - 150);
		}
	}
}
