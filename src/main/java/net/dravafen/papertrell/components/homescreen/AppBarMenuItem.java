package net.dravafen.papertrell.components.homescreen;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.components.homescreen.utils.MenuPagerAdapter;

/**
 * Fills the home screen's app bar with one button per app bar item (its icon over its caption in
 * the header's text colour, the caption left out when hideTitle); a tap tells the
 * MenuItemListener what the item opens.
 */
public class AppBarMenuItem {

	private int itemViewWidth = 0;

	public AppBarMenuItem(Activity activity, LinearLayout container, List<HashMap<String, String>> appBarList,
						  final MenuItemListener listener, int height, boolean hideTitle) {
		HomeComponentProperties properties = HomeComponentProperties.getInstance();
		int itemWidth = height * 3 / 2;
		container.removeAllViews();
		for (final HashMap<String, String> item : appBarList) {
			LinearLayout itemView = MenuPagerAdapter.newItemView(activity, item, height, 12, properties.getHeaderTextColor(),
					properties.getAppBarCaptionBG(), true, hideTitle ? View.GONE : View.VISIBLE);
			itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, height));

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClicked(item.get("Caption"), item.get("TemplateId"), item.get("InstanceId"), item.get("LayoutId"),
							item.get("FilePath"));
				}
			});
			container.addView(itemView);
			itemViewWidth += itemWidth;
		}
	}

	/**
	 * @return the width of all the item buttons together, in pixels
	 */
	public int getItemViewWidth() {
		return itemViewWidth;
	}
}
