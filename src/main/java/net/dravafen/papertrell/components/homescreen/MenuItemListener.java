package net.dravafen.papertrell.components.homescreen;

/**
 * Told when an item of the home screen's app bar is tapped, with what the item opens.
 */
public interface MenuItemListener {
	void onItemClicked(String component_title, String component_type, String component_id, String layout_id, String filepath);
}
