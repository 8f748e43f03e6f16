package net.dravafen.papertrell.bookshelf;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * The titles found by SearchTitleActivity, one BookView each.
 */
public class SearchAdapter extends LibraryAdapter {

	/** the BookView showing each found title, by title id: DownloadService updates them */
	public static HashMap<String, BookView> mapBookViews = new HashMap<String, BookView>();

	public SearchAdapter(Context context, ArrayList<TitleObject> titles) {
		super(context, titles);
	}

	@Override
	protected Map<String, BookView> getBookViewMap() {
		return mapBookViews;
	}
}
