package net.dravafen.papertrell.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.BookListParser;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.interfaces.UserActivityListener;
import net.dravafen.papertrell.sociallayer.SocialLayer;

/**
 * Fetches the logged-in user's recent titles from the web service (GET
 * GetUserRecentActivities/, answered in the book list's format, most recent first) and hands them
 * to the UserActivityListener, unless the activity is finishing by then.
 */
public class GetUserRecentActivities extends AsyncTask<Void, Void, ArrayList<TitleObject>> {

	public static final String GET_USER_RECENT_ACTIVITIES_METHODNAME = "GetUserRecentActivities/";

	private final Context mContext;
	private final Activity activity;
	private final UserActivityListener listener;

	public GetUserRecentActivities(Context mContext, Activity activity, UserActivityListener listener) {
		this.mContext = mContext;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected ArrayList<TitleObject> doInBackground(Void... params) {
		return BookListParser.parse(SocialLayer.request(GET_USER_RECENT_ACTIVITIES_METHODNAME, null), PapyrusConst.WEBSERVICE_URL);
	}

	/**
	 * Each title gets the download status DownloadService last stored for it, as on the shelf.
	 */
	@Override
	protected void onPostExecute(ArrayList<TitleObject> titles) {
		if (activity.isFinishing()) {
			return;
		}
		LinkedHashMap<String, TitleObject> userTitles = new LinkedHashMap<String, TitleObject>();
		HashMap<String, String> userTitleList = new HashMap<String, String>();
		if (titles != null) {
			SharedPreferences papyrusPrefs = mContext.getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES, Context.MODE_PRIVATE);
			for (TitleObject titleObject : titles) {
				titleObject.setDownloadStatus(papyrusPrefs.getInt(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS + "." + titleObject.getTitleID(), 0));
				userTitles.put(titleObject.getTitleID(), titleObject);
				userTitleList.put(titleObject.getTitleID(), titleObject.getTitleName());
			}
		}
		listener.onUserActivitiesFetched(userTitles, userTitleList, Boolean.valueOf(titles != null));
	}
}
