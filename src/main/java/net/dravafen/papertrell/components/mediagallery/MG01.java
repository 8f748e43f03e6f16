/*
 * Shows a list of image-gallery folders parsed from the component's XML, or skips the list and
 * opens the ImageGallery screen directly. setComponentUI draws the header and background, then
 * createFolders parses the groups and reads an optional group or item request from the intent
 * extras. createFolders decides whether to fill the list or open the gallery at once. Either path
 * stores the chosen folder in the static currentList and then starts ImageGallery with the
 * background, header and item index.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.ContentParser;
import net.dravafen.papertrell.baselibrary.MenuItem;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MG01 extends MGBaseActivity {

	/**
	 * The same two keys are read from both the "hashMapExtra" map and the "ActionParameters"
	 * string. The item key also names the index extra sent to ImageGallery.
	 */
	private static final String MG01_ITEM_INDEX = "itemIndex";
	private static final String MG01_GROUP_INDEX = "groupIndex";
	private ArrayList<MenuItem> folderList = new ArrayList<MenuItem>();
	/**
	 * Static, so it outlives this activity instance. It is assigned just before every launch of
	 * ImageGallery.
	 */
	public static MenuItem currentList;
	private ListView lvContent;
	private FrameLayout  flHeaderContent;
	/**
	 * createFolders sets this for a valid requested group or for a single non-empty folder.
	 * setComponentUI then finishes this screen and opens the gallery.
	 */
	private Boolean showImageGallery = false;
	private ContentParser contentParser;
	private GlideLib glideLib;
	private ImageView ivBackgroud;
	private ImageView ivHeaderBG;
	private ImageView ivheaderShadow;
	private PTextView txtHeader;
	/**
	 * -1 means no request. Both indexes are reset to -1 together when a request fails validation.
	 */
	private int groupIndex = -1;
	private int itemIndex = -1;
	private Bundle extra;

	/**
	 * Group header rows ignore taps. A folder whose contentlist is empty shows a toast instead of
	 * opening the gallery.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			MenuItem mItem = (MenuItem) adapterView.getAdapter().getItem(
					position);
			if (mItem.isGroup)
				return;
			if (mItem.contentlist.size() <= 0) {
				Utils.showToast(
						mContext,
						mContext.getResources().getString(
								R.string.no_images_message));
				return;
			} else {
				// currentList must be set before startImageGallery runs. The itemIndex sent along
				// is whatever createFolders left, usually -1.
				currentList = mItem;
				trackEvent(mItem.caption);
				startImageGallery();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance closes itself instead of rebuilding the list. So a recreated
		// activity, for example after process death, returns the user to the previous screen.
		if (savedInstanceState != null) {
			finish();
			return;
		}

		setContentView(R.layout.mg01);
		Utils.setHardWareFlags(getWindow());
		init();
		setLayoutParams();
		setListViewAnimation();
	}

	// Find the views and set up the list, parser and extras
	private void init() {
		flHeaderContent = findViewById(R.id.flHeaderContent);
		lvContent = findViewById(R.id.lvContent);
		lvContent.setOnItemClickListener(onItemClick);
		lvContent.setVerticalScrollBarEnabled(false);
		lvContent
		.setEmptyView(setEmptyView(
				lvContent,
				mContext.getResources().getString(
						R.string.no_images_message)));
		ivBackgroud =findViewById(R.id.ivBG);
		ivHeaderBG =findViewById(R.id.ivHeaderBG);
		ivheaderShadow=findViewById(R.id.ivheaderShadow);
		txtHeader= findViewById(R.id.txtHeader);
		new GlideUtils().setheadershadowImg(mContext, ivheaderShadow);
		contentParser = new ContentParser();
		extra=new Bundle();

	}

	private void setLayoutParams() {

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) flHeaderContent
				.getLayoutParams();
		// The header frame takes the shared top-bar height so it lines up with other components.
		param.height = PapyrusConst.layoutHeights.getTopBarHeight();
		flHeaderContent.setLayoutParams(param);

	}

	private void renderHeader() {
		Bundle extra =new Bundle();
		new GlideUtils().setHeaderImage(mContext, headerBG,ivHeaderBG,null);

	}

	

	// Apply animation on List View
	private void setListViewAnimation() {
		// Builds a fade plus a translate, each given 250. The controller's 0.4 delay starts each
		// row 40 percent of the set's duration after the previous one. The set passes true, so
		// both animations share the linear interpolator set below.
		AnimationSet set = new AnimationSet(true);
		Animation animation = GetAnimation
				.getAlphaAnimation(0.0f, 1.0f, 250);
		set.addAnimation(animation);

		animation = GetAnimation.getTranslateAnim(0.0f, 0.0f, -1.0f,
				0.0f, 250,Animation.RELATIVE_TO_SELF);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.4f);
		set.setInterpolator(new LinearInterpolator());

		lvContent.setLayoutAnimation(controller);
	}
	private void renderBackground() {

		lvContent.setSelector(getSelectedItemDrawable());
		new GlideUtils().setBackgroundImage(mContext, galleryBackground,ivBackgroud,extra);
		DisplayUtils.setCurrentScreenDimension(mContext);
		// Keeps 150 px free beside the header text; for example, a 1080 px wide display gives 930
		// px.
		int textviewwidth = DisplayUtils.CURRENT_DISPLAY_WIDTH - 150;
		txtHeader.setVisibility(showHeaderText ? View.VISIBLE
				: View.INVISIBLE);
		if (showHeaderText) {
			TextUtils.setTVValue(txtHeader, headerText, textviewwidth);
			// A missing or unparseable colour falls back to white.
			txtHeader.setTextColor(TextUtils.parseStringToColor(headerTextColor,"#ffffff"));

		} else {
			txtHeader.setVisibility(View.INVISIBLE);
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Menu text widths are recomputed only when the app allows rotation.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
			setMenuTVWidth();
		}
	}

	private void createFolders() {

		Utils.Logd("exp ", "logxmlexp " + exp);
		// Parses the groups under the component's exp path. A null result returns before any
		// adapter is set.
		folderList = (ArrayList<MenuItem>) contentParser.parseImageGallery(
				exp + "/groups", componentData.getXmlParser());

		if (folderList == null)
			return;

		// The two request sources are read in order. When both are present, the ActionParameters
		// values overwrite the hashMapExtra ones.
		Bundle extras = getIntent().getBundleExtra("BundleExtra");
		if (extras != null) {
			HashMap<String, Object> extraData = (HashMap<String, Object>) extras
					.getSerializable("hashMapExtra");

			if (extraData != null) {
				if (extraData.containsKey(MG01_GROUP_INDEX))
					groupIndex = Integer.valueOf(extraData.get(MG01_GROUP_INDEX)
							.toString());

				if (extraData.containsKey(MG01_ITEM_INDEX))
					itemIndex = Integer.valueOf(extraData.get(MG01_ITEM_INDEX)
							.toString());

				// The group must be within range, but itemIndex is only checked against the upper
				// bound. For example, with 3 groups, groupIndex 1 and no item key, itemIndex stays
				// -1 and group 1 still opens.
				if (groupIndex >= 0 && groupIndex < folderList.size()) {
					if (itemIndex < folderList.get(groupIndex).contentlist
							.size()) {
						currentList = folderList.get(groupIndex);
						showImageGallery = true;
					} else {
						groupIndex = -1;
						itemIndex = -1;
					}
				} else {
					groupIndex = -1;
					itemIndex = -1;
				}
			}

			String extraDataStr = extras.getString("ActionParameters");
			if (extraDataStr != null) {

				HashMap<String, String> extraDataMap = (HashMap) MapUtils
						.convertToMap(extraDataStr);
				// Missing keys default to "-1". A non-numeric value makes Integer.valueOf throw
				// NumberFormatException.
				groupIndex = Integer.valueOf(Utils.getKeyValue(extraDataMap,
						MG01_GROUP_INDEX, "-1"));
				itemIndex = Integer.valueOf(Utils.getKeyValue(extraDataMap,
						MG01_ITEM_INDEX, "-1"));

				if (groupIndex >= 0 && groupIndex < folderList.size()) {
					if (itemIndex < folderList.get(groupIndex).contentlist
							.size()) {
						currentList = folderList.get(groupIndex);
						showImageGallery = true;
					} else {
						groupIndex = -1;
						itemIndex = -1;
					}
				} else {
					groupIndex = -1;
					itemIndex = -1;
				}
			}
		}

		// Without a valid request, a single folder with images opens directly and several folders
		// are listed. In any other case, such as no folders or one empty folder, an empty adapter
		// is set so the empty view appears.
		if (!showImageGallery) {
			if (folderList.size() == 1
					&& folderList.get(0).contentlist.size() > 0) {
				showImageGallery = true;
				currentList = folderList.get(0);
				return;
			} else if (folderList.size() > 1)
				lvContent.setAdapter(new MG01ListAdapter(mContext,
						R.layout.mg01listitem, folderList));
			else if (folderList.size() >= 0)
				lvContent.setAdapter(new MG01ListAdapter(mContext,
						R.layout.mg01listitem, new ArrayList<MenuItem>()));
		}
	}

	/**
	 * Renders group headings and folder captions. The row background colour comes from the
	 * enclosing activity.
	 */
	public class MG01ListAdapter extends ArrayAdapter<MenuItem> {

		private Context mContext;
		private List<MenuItem> folderList;
		private int resourceid;
		private int fontSize;
		private AbsListView.LayoutParams mItemParam;
		private LayoutInflater inflater;
		private Drawable menuitemDrawable;

		public MG01ListAdapter(Context context, int resourceId,
				List<MenuItem> objects) {
			super(context, resourceId, objects);
			this.resourceid = resourceId;
			this.folderList = objects;
			this.mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Font size and row height are read once per adapter rather than once per row.
			fontSize = PapyrusConst.layoutHeights.getMenuFontSize();

			mItemParam = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					PapyrusConst.layoutHeights.getMenuComponenentItemHeight());


		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Recycled rows are reused, so every field below is reset on each call to avoid stale
			// values.
			if (row == null) {
				row = inflater.inflate(resourceid, null);
			}
			synchronized (row) {
				MenuItem folderItem = folderList.get(position);
				PTextView tvCaption = row
						.findViewById(R.id.tvCaption);
				ImageView ivBackGround=row.findViewById(R.id.ivBackground);
				FrameLayout altColors = row
						.findViewById(R.id.falternateColors);

				// Odd positions show the alternate-colour overlay. For example, position 3 shows
				// it and position 4 hides it.
				altColors
				.setVisibility((position % 2 == 0) ? View.GONE : View.VISIBLE);
				ivBackGround.setBackgroundColor(menuItembgColor);
				ivBackGround.setImageDrawable(menuitemDrawable);

				// Group rows show groupName in yellow; folder rows show folderName in white, both
				// at the shared font size.
				if (folderItem.isGroup) {
					tvCaption.setText(folderItem.groupName);
					tvCaption.setTextColor(Color.YELLOW);
					tvCaption.setTextSize(fontSize);
				} else {
					tvCaption.setText(folderItem.folderName);
					tvCaption.setTextColor(Color.WHITE);
					tvCaption.setTextSize(fontSize);
				}
				// Gives every row the fixed menu item height, overriding the inflated layout.
				row.setLayoutParams(mItemParam);
				return row;
			}
		}

	}

	protected void onResume() {
		super.onResume();
	}

	private void trackEvent(String caption) {
		Map<String, String> values = new HashMap<String, String>();
		// The event map holds one entry, keyed by instanceId, with the tapped caption as its
		// value.
		values.put(instanceId, caption);
		Utils.Logv(instanceId, "Tracking-MG02 - instanceid");
		PapyrusBaseLibraryActivity.TrackEvent(values, mContext);
	}

	private void startImageGallery() {
		Intent gallery = new Intent(mContext, ImageGallery.class);
		// Both backgrounds are passed as strings via toString. These two calls throw
		// NullPointerException if either value is null.
		gallery.putExtra("bgImage",galleryBackground.toString());
		gallery.putExtra("headerBG",headerBG.toString());
		gallery.putExtra(MG01_ITEM_INDEX, itemIndex);
		startActivity(gallery);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The header and background are drawn before the folders are parsed. When the gallery is
	 * chosen, this screen finishes first, so Back from the gallery skips the folder list.
	 */
	@Override
	protected void setComponentUI() {
		renderHeader();
		renderBackground();
		createFolders();
		if (showImageGallery) {
			finish();
			startImageGallery();
		}
	}

}
