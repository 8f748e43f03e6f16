package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * The shelf of BookStoreActivity: the user's titles one under the other.
 */
public class StoreListView extends ScrollView {

	/** the BookViews showing each title, by title id: DownloadService updates them */
	public static Map<String, List<BookView>> mapBookViews = new HashMap<String, List<BookView>>();
	/** true while the shelf is on screen (DownloadService redraws its views only then) */
	public static boolean isActive = false;

	private final LinearLayout llTitles;

	public StoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		llTitles = new LinearLayout(context);
		llTitles.setOrientation(LinearLayout.VERTICAL);
		llTitles.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(llTitles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitles(Collection<TitleObject> titles) {
		llTitles.removeAllViews();
		mapBookViews.clear();
		for (TitleObject titleObject : titles) {
			BookView bookView = new BookView(getContext(), titleObject);
			llTitles.addView(bookView);
			List<BookView> bookViews = mapBookViews.get(titleObject.getTitleID());
			if (bookViews == null) {
				bookViews = new ArrayList<BookView>();
				mapBookViews.put(titleObject.getTitleID(), bookViews);
			}
			bookViews.add(bookView);
		}
	}
}
