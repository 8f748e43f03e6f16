package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * The titles of a library grid (SelectedLibraryActivity), one BookView each.
 */
public class LibraryAdapter extends BaseAdapter {

	/** the BookView showing each title, by title id: DownloadService updates them */
	public static HashMap<String, BookView> mapBookViews = new HashMap<String, BookView>();

	private final Context mContext;
	private final ArrayList<TitleObject> titles;

	public LibraryAdapter(Context context, ArrayList<TitleObject> titles) {
		this.mContext = context;
		this.titles = titles;
	}

	/** the map this adapter's views are kept in */
	protected Map<String, BookView> getBookViewMap() {
		return mapBookViews;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public TitleObject getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleObject titleObject = titles.get(position);
		BookView bookView;
		if (convertView instanceof BookView) {
			bookView = (BookView) convertView;
			if (getBookViewMap().get(bookView.getTitleObject().getTitleID()) == bookView) {
				getBookViewMap().remove(bookView.getTitleObject().getTitleID());
			}
			bookView.setTitleObject(titleObject);
		} else {
			bookView = new BookView(mContext, titleObject);
		}
		getBookViewMap().put(titleObject.getTitleID(), bookView);
		return bookView;
	}

	/** forgets the views when the screen goes */
	public void onDestroy() {
		getBookViewMap().clear();
	}
}
