/*
 * Splits the home screen's main items into ViewPager pages and builds each page on demand as a
 * vertical stack of rows of equal-width cells. The page size and column count come from the
 * display height and orientation held in fields. onConfigurationChanged replaces those values, and
 * because getItemPosition answers POSITION_NONE, the pager then discards every page and rebuilds
 * it with the new grid. newItemView is also called on its own for the app bar, so grid items and
 * app bar items share one icon-over-caption look.
 */
package net.dravafen.papertrell.components.homescreen.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * The pages of the home screen's grid of main items: 9 items a page (3 x 3), 6 on screens 480
 * pixels high or less, in 2 rows when landscape. Each item shows its icon over its caption; a tap
 * tells the GridItemClickListener what the item opens.
 */
public class MenuPagerAdapter extends PagerAdapter {

	/**
	 * Receives the tapped item's Caption, TemplateId, InstanceId, LayoutId and FilePath values;
	 * any of them is null when the item map lacks that key.
	 */
	public interface GridItemClickListener {
		void onGridItemClicked(String component_title, String component_type, String component_id, String layout_id,
							   String filepath);
	}

	private final Context mContext;
	private final List<HashMap<String, String>> items;
	private final GridItemClickListener listener;
	private final int itemSpacing;
	private final int captionVisibility;
	/**
	 * Not final, because onConfigurationChanged replaces these three, and getCount and
	 * instantiateItem read them on every call.
	 */
	private int displayHeight;
	private boolean isLandscape;
	private int galleryHeight;

	/**
	 * @param itemSpacing       the padding around each item, in pixels
	 * @param captionVisibility View.VISIBLE or View.GONE, for the items' captions
	 * @param galleryHeight     the height of a page, in pixels
	 */
	public MenuPagerAdapter(Context context, List<HashMap<String, String>> items, GridItemClickListener listener, int displayHeight,
							boolean isLandscape, int itemSpacing, int captionVisibility, int galleryHeight) {
		this.mContext = context;
		this.items = items;
		this.listener = listener;
		this.displayHeight = displayHeight;
		this.isLandscape = isLandscape;
		this.itemSpacing = itemSpacing;
		this.captionVisibility = captionVisibility;
		this.galleryHeight = galleryHeight;
	}

	/**
	 * Lays the pages out anew for the new screen size.
	 */
	public void onConfigurationChanged(int displayHeight, boolean isLandscape, int galleryHeight) {
		this.displayHeight = displayHeight;
		this.isLandscape = isLandscape;
		this.galleryHeight = galleryHeight;
		notifyDataSetChanged();
	}

	private int getItemsPerPage() {
		return displayHeight <= 480 ? 6 : 9;
	}

	private int getColumns() {
		// Landscape spreads a page over two rows: 9 items give (9+1)/2 = 5 columns, and 6 items
		// give 3.
		return isLandscape ? (getItemsPerPage() + 1) / 2 : 3;
	}

	@Override
	public int getCount() {
		// Rounds up, so 10 items at 9 a page make 2 pages, and no items make no pages.
		return (items.size() + getItemsPerPage() - 1) / getItemsPerPage();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int columns = getColumns();
		// Landscape with 9 items has 5 columns and 2 rows, so the grid holds 10 cells and the last
		// one stays blank.
		int rows = (getItemsPerPage() + columns - 1) / columns;
		int first = position * getItemsPerPage();
		int last = Math.min(items.size(), first + getItemsPerPage());

		LinearLayout page = new LinearLayout(mContext);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		// The first cell (i = 0) always opens a row, so row is set before any cell is added to it.
		for (int i = 0; i < rows * columns; i++) {
			if (i % columns == 0) {
				row = new LinearLayout(mContext);
				page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, galleryHeight / rows));
			}
			// Cells past the last item get a blank View, so a short last page keeps the same cell
			// width as a full one.
			View cell = first + i < last ? createItemView(items.get(first + i), galleryHeight / rows) : new View(mContext);
			row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		container.addView(page);
		return page;
	}

	private View createItemView(final HashMap<String, String> item, int height) {
		HomeComponentProperties properties = HomeComponentProperties.getInstance();
		// Black is passed as the fallback for the button text colour.
		LinearLayout itemView = newItemView(mContext, item, height, 14, TextUtils.parseStringToColor(properties.getButtonTextColor(), "#000000"),
				properties.getMainSectionCaptionbackground(), false, captionVisibility);
		itemView.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onGridItemClicked(item.get("Caption"), item.get("TemplateId"), item.get("InstanceId"), item.get("LayoutId"),
						item.get("FilePath"));
			}
		});
		return itemView;
	}

	/**
	 * An item of the home screen (grid or app bar): its icon, loaded iconHeight pixels high, over
	 * its caption (textSizeSp big, in textColor, on captionBG when that is set).
	 */
	public static LinearLayout newItemView(Context context, HashMap<String, String> item, int iconHeight, int textSizeSp, int textColor,
										   String captionBG, boolean singleLine, int captionVisibility) {
		LinearLayout itemView = new LinearLayout(context);
		itemView.setOrientation(LinearLayout.VERTICAL);
		itemView.setGravity(Gravity.CENTER);
		itemView.setContentDescription(item.get("Caption"));

		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 lets the icon take whatever the caption leaves, or the whole cell
		// when the caption is GONE.
		itemView.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// An item without an Icon keeps an empty ImageView, so the caption still sits at the
		// bottom of the cell.
		if (item.get("Icon") != null) {
			new GlideLib(context, new File(FileUtils.getSDCardPathOf(item.get("Icon"))), iconHeight, null).loadImageInto(icon, null);
		}

		TextView caption = new TextView(context);
		// A missing Caption shows as empty text, although the content description above is set
		// from the raw value.
		caption.setText(Utils.getKeyValue(item, "Caption", ""));
		caption.setGravity(Gravity.CENTER);
		caption.setSingleLine(singleLine);
		caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		caption.setTextColor(textColor);
		if (captionBG != null) {
			caption.setBackgroundColor(TextUtils.parseStringToColor(captionBG, "#00000000"));
		}
		caption.setVisibility(captionVisibility);
		itemView.addView(caption, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return itemView;
	}
}
