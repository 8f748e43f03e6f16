/*
 * Handles a tap on a title's cover based on its download status. A downloaded title is opened. A
 * title not yet downloaded is marked as downloading and sent to DownloadService in an intent that
 * carries a ResultReceiver. That receiver is kept in the static receiverMap under the title id and
 * forwards progress and status changes back to the BookView on the main thread.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.components.homescreen.HSBaseActivity;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.utils.Utils;

/**
 * The cover's click: a downloaded title opens, one not downloaded is handed to DownloadService,
 * whose results come back to the BookView through a ResultReceiver.
 */
public class AppClickListener implements View.OnClickListener {

	private static final String TAG = "AppClickListener";

	/** a directory DownloadService clears before it unzips; "" (none) unless a caller sets one */
	public static String dirpath = "";
	/** the ResultReceiver of each title being downloaded, by title id */
	public static HashMap<String, ResultReceiver> receiverMap = new HashMap<String, ResultReceiver>();

	private final Context mContext;
	private final BookView bookView;

	public AppClickListener(Context context, BookView bookView) {
		this.mContext = context;
		this.bookView = bookView;
	}

	@Override
	public void onClick(View v) {
		TitleObject titleObject = bookView.getTitleObject();
		int downloadStatus = titleObject.getDownloadStatus();
		// Status 2 or 4 opens the book with its checksum, and 0 starts a download. Any other
		// status, such as 1, 3 or 5, only logs, so tapping again on a title in progress does not
		// start a second download.
		if (downloadStatus == 2 || downloadStatus == 4) {
			CustomBookShelfUtils.trackBookShelfEvent(titleObject, "USER_EVENTS", "Title Opened", 0, mContext);
			HSBaseActivity.openBook(mContext, titleObject.getTitleID(), titleObject.getBookChecksum());
		} else if (downloadStatus == 0) {
			startDownload(titleObject);
		} else {
			Utils.Logd(TAG, "already downloading " + titleObject.getTitleID());
		}
	}

	private void startDownload(TitleObject titleObject) {
		// Read before the status changes below; coming from onClick it is always 0.
		int preDownloadStatus = titleObject.getDownloadStatus();
		// Set to 1 right away, so a quick second tap falls into the logging branch of onClick.
		titleObject.setDownloadStatus(1);
		// Locale.US keeps the digits ASCII whatever the device locale is.
		titleObject.setBookDownloadedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

		ResultReceiver resultReceiver = new DownloadResultReceiver(titleObject.getTitleID());
		// One receiver per title id; a later download of the same title replaces the entry.
		receiverMap.put(titleObject.getTitleID(), resultReceiver);

		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra(DownloadService.EXTRA_TITLE_OBJECT, titleObject);
		// A title bundled with the app is installed instead of downloaded.
		intent.putExtra(DownloadService.EXTRA_ACTION_TYPE, BookView.isBundledBook(titleObject, mContext)
				? DownloadService.ACTION_TYPE_INSTALL : DownloadService.ACTION_TYPE_DOWNLOAD);
		intent.putExtra(DownloadService.EXTRA_TITLE_PRE_DOWNLOAD_STATUS, preDownloadStatus);
		intent.putExtra(DownloadService.EXTRA_RESULT_RECEIVER, resultReceiver);
		intent.putExtra("sampleExist", false);
		mContext.startService(intent);
		CustomBookShelfUtils.trackBookShelfEvent(titleObject, "USER_EVENTS", "Title Download Started", 0, mContext);
		// The cover is switched to the downloading state (1) once the service has been asked to
		// start.
		bookView.updateUI(1, false, true);
	}

	/**
	 * Brings DownloadService's progress and states to the title's BookView on the main thread.
	 * The shelf's views are updated by DownloadService itself (updateBooksInOtherViews); this one
	 * shows the progress.
	 */
	private class DownloadResultReceiver extends ResultReceiver {

		private final String titleId;

		DownloadResultReceiver(String titleId) {
			// A Handler on the main looper makes onReceiveResult run on the UI thread, where the
			// BookView can be touched.
			super(new Handler(Looper.getMainLooper()));
			this.titleId = titleId;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Progress results only move the bar. Every other result code carries a new download
			// status.
			if (resultCode == DownloadService.RESULT_UPDATE_PROGRESS) {
				bookView.updateProgress(resultData.getInt(DownloadService.EXTRA_DOWNLOAD_PROGRESS));
			} else {
				int downloadStatus = resultData.getInt(DownloadService.EXTRA_DOWNLOAD_STATUS);
				// The title object is updated too, so the next tap in onClick goes by the new
				// status.
				bookView.getTitleObject().setDownloadStatus(downloadStatus);
				bookView.updateUI(downloadStatus, false, true);
				// Only a completion reported as failed removes the map entry and shows a toast; a
				// successful completion leaves the receiver in receiverMap.
				if (resultCode == DownloadService.RESULT_DOWNLOAD_COMPLETE
						&& !resultData.getBoolean(DownloadService.EXTRA_IS_DOWNLOAD_SUCCESS)) {
					receiverMap.remove(titleId);
					Utils.showToast(mContext, mContext.getString(net.dravafen.papertrell.papertrellbookshelf.R.string.bs_download_failed));
				}
			}
		}
	}
}
