package net.dravafen.papertrell.interfaces;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * Told by GetUserRecentActivities when the user's recent titles have been fetched.
 */
public interface UserActivityListener {

	/**
	 * userTitles: the titles by title id, most recent first; userTitleList: their names by title
	 * id; result: false when the web service gave no list (both maps are then empty).
	 */
	void onUserActivitiesFetched(LinkedHashMap<String, TitleObject> userTitles, HashMap<String, String> userTitleList,
			Boolean result);
}
