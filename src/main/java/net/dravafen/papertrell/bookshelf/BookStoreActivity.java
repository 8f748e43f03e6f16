/*
 * Shows the user's shelf. onCreate builds the header, slide menu and search button, then fetches
 * the book list on a background AsyncTask. When the list arrives, each title gets the download
 * status last stored in SharedPreferences. The titles are put into two static maps that other
 * screens can read and are handed to the StoreListView. onResume and onPause switch
 * StoreListView.isActive, and back closes the slide menu before leaving.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.BookListParser;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * The shelf: the logged-in user's titles from the publisher's book list, and the slide menu to
 * the other bookshelf screens.
 */
public class BookStoreActivity extends PapyrusBaseLibraryActivity {


	/** the user's titles by title id, in the book list's order */
	public static LinkedHashMap<String, TitleObject> mapUserTitles = new LinkedHashMap<String, TitleObject>();
	/** the user's title names by title id */
	public static HashMap<String, String> userTitleList = new HashMap<String, String>();

	/**
	 * This activity itself, used as the context for views, toasts and the background task.
	 */
	private Context mContext;
	private CustomSlidingPanel mSlidingLayout;
	private BookStoreSlideMenu slideMenu;
	private SlideMenuButton btnOpenSlideMenu;
	private StoreListView storeListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store);
		mContext = this;
		// Created here if no earlier screen made it; init below needs it for the top bar height,
		// so this must come first.
		if (PapyrusConst.layoutHeights == null) {
			PapyrusConst.layoutHeights = new LayoutHeights();
		}
		init();
		getBookList();
	}

	private void init() {
		FrameLayout flTopBar = findViewById(R.id.flTopBar);
		flTopBar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
		BookShelfTheme.SetHeader((ImageView) findViewById(R.id.img_header_bg), (ImageView) findViewById(R.id.ivHeaderInnerView));
		TextView tvHeader = findViewById(R.id.tvStoreHeader);
		tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);

		mSlidingLayout = findViewById(R.id.sliding_pane_layout);
		// A fade colour of 0 is fully transparent, so the content is not dimmed while the menu
		// pane is open.
		mSlidingLayout.setSliderFadeColor(0);
		slideMenu = findViewById(R.id.slideMenu);
		slideMenu.initBookStoreSlideMenu(mContext, null, null);
		storeListView = findViewById(R.id.storeListView);

		btnOpenSlideMenu = findViewById(R.id.btnopenslidemenu);
		btnOpenSlideMenu.setImageResource(BookShelfTheme.NAV_MENU_BTN);
		// The login state is read once, when the menu is set up.
		btnOpenSlideMenu.initMenu(mSlidingLayout, slideMenu, (RelativeLayout) findViewById(R.id.rlcontainerview),
				MBlurbUtils.mbIsUserLoggedIn(mContext), new BookStoreSlideMenu.SlideViewListener() {
					@Override
					public void onPanelOpened() {
					}

					@Override
					public String[] onPanelClosed() {
						// Closing the panel and asking for an image both give a random book image.
						return CustomBookShelfUtils.getRandomBookImage();
					}

					@Override
					public String[] getImage() {
						return CustomBookShelfUtils.getRandomBookImage();
					}
				});

		ImageButton btsearch = findViewById(R.id.btsearch);
		btsearch.setVisibility(BookShelfTheme.ENABLE_SEARCH ? View.VISIBLE : View.GONE);
		btsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pane is closed before the search screen starts, so it is shut when the user
				// comes back.
				mSlidingLayout.closePane();
				startActivity(new Intent(mContext, SearchTitleActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// True only between onResume and onPause, that is, while the shelf is in the foreground.
		StoreListView.isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StoreListView.isActive = false;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open slide menu first and leaves the screen only when the menu is already
		// closed.
		if (mSlidingLayout.isOpen()) {
			mSlidingLayout.closePane();
		} else {
			super.onBackPressed();
		}
	}

	private void getBookList() {
		// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting
		// behind them in the serial queue.
		if (Utils.doExecuteOnExecutor()) {
			new GetBookListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetBookListAsync().execute();
		}
	}

	/**
	 * Shows the titles; each one's download status is the one DownloadService last stored.
	 */
	private void showTitles(ArrayList<TitleObject> titles) {
		// The preferences file DownloadService writes the per-title statuses to.
		SharedPreferences papyrusPrefs = getSharedPreferences(PAPYRUS_PREFERENCES, Context.MODE_PRIVATE);
		// Both static maps are emptied first, so titles no longer in the list drop out before the
		// new ones go in.
		mapUserTitles.clear();
		userTitleList.clear();
		for (TitleObject titleObject : titles) {
			// The key is the prefix, a dot and the title id, for example "FileDownloadStatus.42"
			// for title 42. A title with no stored status counts as 0, not downloaded.
			titleObject.setDownloadStatus(papyrusPrefs.getInt(PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS + "." + titleObject.getTitleID(), 0));
			mapUserTitles.put(titleObject.getTitleID(), titleObject);
			userTitleList.put(titleObject.getTitleID(), titleObject.getTitleName());
		}
		// The values come out in insertion order, which is the book list's order.
		storeListView.setTitles(mapUserTitles.values());
	}

	/**
	 * Gets the logged-in user's book list from the web service; null when it can't be had.
	 */
	private class GetBookListAsync extends AsyncTask<Void, Void, ArrayList<TitleObject>> {

		@Override
		protected ArrayList<TitleObject> doInBackground(Void... params) {
			// The method name is joined to this device's id, for example "GetBookList/" followed
			// by the id, and the response is parsed against the web service URL.
			return BookListParser.parse(SocialLayer.request(PapyrusConst.GETBOOKLIST_METHODNAME + DisplayUtils.getDeviceId(mContext), null),
					PapyrusConst.WEBSERVICE_URL);
		}

		@Override
		protected void onPostExecute(ArrayList<TitleObject> titles) {
			// If the activity is finishing, the result is dropped and no views are touched.
			if (isFinishing()) {
				return;
			}
			// On failure only a toast is shown; the maps and the list keep what they held before.
			if (titles == null) {
				Utils.showToast(mContext, getString(R.string.bs_booklist_failed));
				return;
			}
			showTitles(titles);
		}
	}
}
