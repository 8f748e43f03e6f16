/*
 * Runs book downloads as an Android started service. Each start intent carries one title, and
 * while a download is running (MAX_DOWNLOADS allows one) further requests wait in a static FIFO
 * queue. Each request gets a DownloadFileListener, which is handed to a DownloadFileAsync task;
 * its callbacks unzip the fetched zip (or, for install requests, a zip copied from the app's
 * assets), post-process components from the title's XML, and write the status to shared
 * preferences and the Books table. The same callbacks push status to the request's ResultReceiver
 * and to the static BookView maps of the store, library and search screens. A title stays in
 * mapDownloadingBooks from startDownload until unzip completes or the download fails; at either
 * point the next queued request is started, and the service stops itself once nothing is queued or
 * running.
 */
package net.dravafen.papertrell.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;

import javax.xml.xpath.XPathConstants;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.DatabaseHelper;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.bookshelf.AppClickListener;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.bookshelf.CustomBookShelfUtils;
import net.dravafen.papertrell.bookshelf.LibraryAdapter;
import net.dravafen.papertrell.bookshelf.SearchAdapter;
import net.dravafen.papertrell.bookshelf.StoreListView;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

import org.apache.commons.codec.binary.Hex;
import org.dom4j.Node;

/**
 * Binding returns null, so callers drive the service through startService intents with the EXTRA_
 * keys below and through the static helpers.
 */
public class DownloadService extends Service {

	/* Intent Constants */
	public static final int ACTION_TYPE_DOWNLOAD = 100;
	/**
	 * When the task reports back, an install request copies the title's zip out of the app's
	 * assets and unzips that copy, whatever success flag the task passed.
	 */
	public static final int ACTION_TYPE_INSTALL = 101;

	/**
	 * Result codes for ResultReceiver.send: progress results carry EXTRA_DOWNLOAD_PROGRESS, UI
	 * results carry EXTRA_DOWNLOAD_STATUS, and completion results carry the status plus
	 * EXTRA_IS_DOWNLOAD_SUCCESS.
	 */
	public static final int RESULT_UPDATE_PROGRESS = 194;
	public static final int RESULT_DOWNLOAD_COMPLETE = 190;
	public static final int RESULT_UPDATE_UI = 198;

	public static final String EXTRA_DOWNLOAD_PROGRESS = "downloadProgress";
	public static final String EXTRA_DOWNLOAD_STATUS = "downloadStatus";
	public static final String EXTRA_IS_DOWNLOAD_SUCCESS = "downloadSuccess";

	/**
	 * Status to restore if the download fails. When the intent lacks it, onStartCommand uses 4 for
	 * a title whose status is 5 and 0 otherwise.
	 */
	public static final String EXTRA_TITLE_PRE_DOWNLOAD_STATUS = "titlePreDownloadStatus";
	public static final String EXTRA_TITLE_OBJECT = "titleObject";
	public static final String EXTRA_RESULT_RECEIVER = "resultReceiver";
	public static final String EXTRA_ACTION_TYPE = "actionType";

	private static final String TAG = "download service";

	private SharedPreferences papyrusPrefs;
	private Handler handler;

	/**
	 * Static map keyed by title ID; an entry means that title's task holds a download slot. It is
	 * shared by every service instance and by the static helpers, and onStartCommand ignores a
	 * title already present here.
	 */
	private static HashMap<String, DownloadFileAsync> mapDownloadingBooks = new HashMap<String, DownloadFileAsync>();
	/**
	 * Title IDs managed by setRemovedBooks and removeFromRemovedBooks, which keep the list free of
	 * duplicates.
	 */
	private static ArrayList<String> removeBooks = new ArrayList<String>();
	/**
	 * Application context stored in onCreate so the static helpers and listener code can reach
	 * resources; it is null until the service has been created once.
	 */
	private static Context mContext;
	private DBProcessor dbProcessor;
	/**
	 * FIFO of requests that arrived while the slot was taken. The head is removed and started when
	 * the running title finishes unzipping or fails.
	 */
	private static Queue<PendingRequests> pendingDownloads = new LinkedList<PendingRequests>();
	/**
	 * With a limit of one, any entry in mapDownloadingBooks sends the next request to the queue.
	 */
	private final static int MAX_DOWNLOADS = 1;

	/**
	 * Snapshot of one start intent. actionType is mutable: onZipFileNotFound resets it to
	 * ACTION_TYPE_DOWNLOAD so the listener takes its failure branch.
	 */
	private class PendingRequests {
		public TitleObject titleObject;
		public int titlePreDownloadStatus;
		public ResultReceiver resultReceiver;
		public int actionType;
		public boolean isSampleClicked;

		public PendingRequests(TitleObject titleObject,
				int titlePreDownloadStatus, ResultReceiver resultReceiver,
				int actionType, boolean isSampleClicked) {
			this.titleObject = titleObject;
			this.titlePreDownloadStatus = titlePreDownloadStatus;
			this.resultReceiver = resultReceiver;
			this.actionType = actionType;
			this.isSampleClicked = isSampleClicked;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate, which runs on the main thread, so runOnUiThread posts work to the
		// main looper.
		handler = new Handler();
		papyrusPrefs = getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES,
				Context.MODE_PRIVATE);
		Utils.Logd(TAG, "download service on service create");
		mContext = getApplicationContext();
	}

	private void initDB(Context context) {
		dbProcessor = new DBProcessor(context, 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the platform can pass when it restarts a sticky service, is
		// ignored.
		if (intent != null) {

			TitleObject titleObject = (TitleObject) intent
					.getSerializableExtra(EXTRA_TITLE_OBJECT);
			int actionType = intent.getIntExtra(EXTRA_ACTION_TYPE,
					DownloadService.ACTION_TYPE_DOWNLOAD);

			// The "sampleExist" extra selects the sample checksum and sample paths for the whole
			// request.
			boolean isSample = intent.getBooleanExtra("sampleExist", false);

			Utils.Logd("Check", " action type ONSTARTCOMMAND 1 -- >");

			// Only running titles are checked here. A repeat request for a title that is already
			// queued is queued a second time.
			if (!mapDownloadingBooks.containsKey(titleObject.getTitleID())) {

				int titlePreDownloadStatus;
				// Example: a title with status 5 and no extra gets 4 as its pre-download status;
				// any other status gets 0.
				if (titleObject.getDownloadStatus() == 5) {
					titlePreDownloadStatus = intent.getIntExtra(
							EXTRA_TITLE_PRE_DOWNLOAD_STATUS,
							4);
				} else {
					titlePreDownloadStatus = intent.getIntExtra(
							EXTRA_TITLE_PRE_DOWNLOAD_STATUS,
							0);
				}

				ResultReceiver resultReceiver = intent
						.getParcelableExtra(EXTRA_RESULT_RECEIVER);

				Utils.Logd("ABCD", " action type ONSTARTCOMMAND 2 -- >"
						+ isSample);

				PendingRequests pendingRequests = new PendingRequests(
						titleObject, titlePreDownloadStatus, resultReceiver,
						actionType, isSample);

				Utils.Logd("ABCD", " action type ONSTARTCOMMAND 2 -- >"
						+ pendingRequests.isSampleClicked);

				// With MAX_DOWNLOADS at 1, any running download puts this request at the tail of
				// the queue.
				if (mapDownloadingBooks.size() >= MAX_DOWNLOADS) {
					Utils.Logd(TAG,
							"download service putting into queue: total size:"
									+ pendingDownloads.size());
					pendingDownloads.add(pendingRequests);
					// Building the listener already writes the pre-download status to preferences
					// and upserts the Books row, so a queued title is recorded before it starts.
					// startDownload later builds a second listener for the same request and
					// repeats these writes.
					final DownloadFileListener downloadListener = new DownloadFileListener(
							pendingRequests, isSample);
					// A queued title is shown at once: it keeps status 5 if it had it, otherwise
					// the views get 1.
					if (titleObject.getDownloadStatus() == 5) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Utils.Logd(
										"Check",
										" action type PapyrusConst.ACTION_FILE_CANCELDOWNLOAD -- >");

								downloadListener
										.updateBooksInOtherViews(5);
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Utils.Logd(
										"Check",
										" action type PapyrusConst.ACTION_FILE_CANCELDOWNLOAD -- >");

								downloadListener
										.updateBooksInOtherViews(1);
							}
						});
					}

				} else {
					startDownload(pendingRequests);
				}
			}
		}

		// The superclass result is START_STICKY, which is why a restart can deliver a null intent.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Posts instead of running inline, so the runnable always runs after the current call returns,
	 * even on the main thread.
	 */
	private void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * Called from onStartCommand for a free slot, and from the listener callbacks to start the
	 * head of the queue.
	 */
	public void startDownload(PendingRequests pendingRequests) {
		Utils.Logd(TAG, "download service starting download: total size:"
				+ pendingDownloads.size());
		final DownloadFileListener downloadListener = new DownloadFileListener(
				pendingRequests, pendingRequests.isSampleClicked);
		DownloadFileAsync downloadFileAsync = null;
		Utils.Logd("Check", "Check -- 1 ");
		// Sample requests download under the sample checksum and full requests under the book
		// checksum. The same flag later decides the unzip folder and the XML file name.
		if (pendingRequests.isSampleClicked) {
			Utils.Logd("Check", "check_checksum ->"
					+ pendingRequests.isSampleClicked);
			Utils.Logd("Check", "check_checksum ->"
					+ pendingRequests.titleObject.getSampleTitleChecksum());
			Utils.Logd("Check", "Check -- 2 ");
			downloadFileAsync = new DownloadFileAsync(getApplicationContext(),
					"bookzip",
					pendingRequests.titleObject.getSampleTitleChecksum(),
					downloadListener, pendingRequests.isSampleClicked);

		} else {
			Utils.Logd("Check", "Check -- 3 ");
			downloadFileAsync = new DownloadFileAsync(getApplicationContext(),
					"bookzip", pendingRequests.titleObject.getBookChecksum(),
					downloadListener, pendingRequests.isSampleClicked);
			Utils.Logd("Check", "check_checksum_normal ->"
					+ pendingRequests.isSampleClicked);
			Utils.Logd("Check", "check_checksum_normal ->"
					+ pendingRequests.titleObject.getBookChecksum());
		}

		// The slot is claimed before the task runs, so a second intent for this title is dropped
		// and queue checks see the slot as taken.
		mapDownloadingBooks.put(pendingRequests.titleObject.getTitleID(),
				downloadFileAsync);

		// From Honeycomb on, plain execute() runs every AsyncTask in the app serially on one
		// thread. The thread pool lets this download run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadFileAsync.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { pendingRequests.titleObject
							.getBookDownloadUrl() });
		} else {
			downloadFileAsync.execute(pendingRequests.titleObject
					.getBookDownloadUrl());
		}

		// Same display rule as the queue path: status 5 is kept, anything else is shown as 1.
		if (pendingRequests.titleObject.getDownloadStatus() == 5) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					downloadListener
							.updateBooksInOtherViews(5);
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					downloadListener
							.updateBooksInOtherViews(1);
				}
			});

		}

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Delegates entirely to the activity's view model; nothing in this class's static state is
	 * touched.
	 */
	public static void cancelInterruptedDownloads(
			PapyrusBaseLibraryActivity papyrusBaseLibraryActivity) {
		Utils.Logd(DownloadService.class.getSimpleName(),
				"cancelInterruptedDownloads");
		papyrusBaseLibraryActivity.booksViewModel
				.cancelInterruptedDownloads();
	}

	/**
	 * Only sets the listener's flag, which the task can read through getIsDownloadCancelled. A
	 * queued title has no map entry, so this call leaves it untouched.
	 */
	public static void setCancelDownload(String titleID) {
		Utils.Logd("Check", "Check -- 4 ");
		DownloadFileAsync fileAsync = mapDownloadingBooks.get(titleID);

		if (fileAsync != null) {
			DownloadFileListener downloadListener = (DownloadFileListener) fileAsync
					.getFileDownloadListener();
			downloadListener.setIsDownloadCancelled(true);
		}
	}

	/**
	 * Reaches only running listeners. A listener built later for a queued request starts with
	 * isActivityActive true.
	 */
	public static void setIsActivityActive(boolean isActive) {
		Iterator<Entry<String, DownloadFileAsync>> iterator = mapDownloadingBooks
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, DownloadFileAsync> entry = iterator
					.next();
			DownloadFileAsync downloadFileAsync = entry.getValue();

			DownloadFileListener downloadListener = (DownloadFileListener) downloadFileAsync
					.getFileDownloadListener();
			downloadListener.setIsActivityActive(isActive);
		}
	}

	/**
	 * Bundled books are skipped so they keep downloading. BookView.isBundledBook is given the
	 * static mContext, which onCreate sets.
	 */
	public static void cancelAllDownloads() {
		Utils.Logd(DownloadService.class.getSimpleName(),"cancelAllDownloads");
		Iterator<Entry<String, DownloadFileAsync>> iterator = mapDownloadingBooks
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, DownloadFileAsync> entry = iterator
					.next();
			DownloadFileAsync downloadFileAsync = entry.getValue();

			DownloadFileListener downloadListener = (DownloadFileListener) downloadFileAsync
					.getFileDownloadListener();

			if (!BookView.isBundledBook(
					downloadListener.getCurrentFileObject(), mContext)) {
				downloadListener.setIsDownloadCancelled(true);
			}

		}
	}

	/**
	 * Drops queued requests for non-bundled titles through the iterator, so the queue is not
	 * modified mid-loop. Running downloads are not affected.
	 */
	public static void clearDownloadQueue(Context context) {
		Iterator<PendingRequests> iterator = pendingDownloads.iterator();
		while (iterator.hasNext()) {
			PendingRequests request = iterator.next();
			if (!BookView.isBundledBook(request.titleObject, context)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Linear scan of the queue only. A title that is currently running returns false.
	 */
	public static boolean isPending(String titleID) {
		for (PendingRequests pendingRequests : pendingDownloads) {
			if (pendingRequests.titleObject.getTitleID().equals(titleID)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAnyPendingDownloads() {
		return pendingDownloads.size() > 0 ? true : false;
	}

	/**
	 * Returns the live static map, so anything a caller changes here also changes the slot count
	 * seen by onStartCommand.
	 */
	public static HashMap<String, DownloadFileAsync> getDownloadingFiles() {
		return mapDownloadingBooks;
	}

	public static ArrayList<String> getRemovedBooks() {
		return removeBooks;
	}

	public static void setRemovedBooks(String titleId) {
		if (!removeBooks.contains(titleId)) {
			removeBooks.add(titleId);
		}
	}

	public static void removeFromRemovedBooks(String titleId) {
		if (removeBooks.contains(titleId)) {
			removeBooks.remove(titleId);
		}
	}

	/**
	 * Returns 0 when the title has no running task; otherwise it returns the status held by that
	 * task's title object.
	 */
	public static int getDownloadStatus(String titleId) {

		int downloadStatus = 0;

		DownloadFileAsync downloadTask = mapDownloadingBooks.get(titleId);
		if (downloadTask != null) {
			DownloadFileListener downloadListener = (DownloadFileListener) downloadTask
					.getFileDownloadListener();
			downloadStatus = downloadListener.getDownloadStatus();
		}
		return downloadStatus;
	}

	/**
	 * Per-request callback object shared by the download task, the unzip step and the UI posts. It
	 * owns the title object whose status it writes to preferences, the Books table and the views.
	 */
	private class DownloadFileListener implements OnFileDownloadListener {

		private TitleObject titleObject;
		private boolean isCancelled = false;
		private boolean isActivityActive = true;
		private ResultReceiver resultReceiver = null;
		private boolean isSample = false;
		/**
		 * Kept so that callbacks can read and reset actionType.
		 */
		private PendingRequests pendingReq;

		/**
		 * Unzip location where the title is to be unzipped in the sdcard
		 */
		String unZipLocation;

		/**
		 * tracking the download event- this variable gets the time at which the
		 * download was started and compares it with the time at which the title
		 * is downloaded completely
		 */
		private long startTime = 0;

		/**
		 * Shared by the install and success branches of onFileDownload.
		 */
		private UnZipListener unzipListener = new UnZipListener() {

			@Override
			public void onZipFileNotFound() {
				// No zip to unzip, or one that could not be unzipped: the request ends as a failed
				// download (status rolled back, failure reported, next request started), not as
				// another install attempt.
				pendingReq.actionType = ACTION_TYPE_DOWNLOAD;
				onFileDownload(null, false, getIsActivityActive(), isSample);
			}

			@Override
			public void progressUpdate(int progress) {
				updateProgress(progress);
			}

			@Override
			public void onUnZipComplete(TitleObject titleObject,
					boolean isSampleUnzipped) {
				// The slot is freed before the next request starts, so startDownload finds room
				// and that request's own entry is not removed here.
				mapDownloadingBooks.remove(DownloadFileListener.this.titleObject.getTitleID());

				if (pendingDownloads.size() > 0) {
					DownloadService.this
							.startDownload(pendingDownloads.remove());
				} else {
					pendingDownloads.clear();
				}

				// The title is saved in the background while post-processing continues here. That
				// task stops the service only if nothing is queued or running when it finishes.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new SaveTitleAsynch(isSampleUnzipped)
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new TitleObject[] { DownloadFileListener.this.titleObject });
				} else {
					new SaveTitleAsynch(isSampleUnzipped)
							.execute(new TitleObject[] { DownloadFileListener.this.titleObject });
				}

				// CreateXMLDoc(App.xml)

				if (isSampleUnzipped) {
					// Example: title T1 with sample checksum abc gives
					// <base>/T1/abc/sampleapp.xml; a full book uses the book checksum and app.xml.
					// This runs before getComponentsAndEncryptData, which queries
					// PapyrusConst.APP_XML_PARSER.
					PapyrusBaseLibraryActivity
							.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY
									+ "/"
									+ DownloadFileListener.this.titleObject
											.getTitleID()
									+ "/"
									+ DownloadFileListener.this.titleObject
											.getSampleTitleChecksum()
									+ "/sampleapp.xml");
				} else {
					PapyrusBaseLibraryActivity
							.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY
									+ "/"
									+ DownloadFileListener.this.titleObject
											.getTitleID()
									+ "/"
									+ DownloadFileListener.this.titleObject
											.getBookChecksum() + "/app.xml");

				}

				getComponentsAndEncryptData();
			}
		};

		/**
		 * Walks /app/components. An FF05 component hands completion to extractAndEncrypt, which
		 * calls downloadCompleted itself, possibly from an epub unzip callback. Without any FF05,
		 * or with no components node, completion happens at the end of this method.
		 */
		public void getComponentsAndEncryptData() {
			EncryptDecryptUtils ed = new EncryptDecryptUtils(mContext);
			Node filesNode = (Node) PapyrusConst.APP_XML_PARSER.parse(
					"/app/components", XPathConstants.NODE);
			boolean isDownloadComplete = false;
			if (filesNode != null) {
				List<Node> componentObjList = filesNode
						.selectNodes("component");
				for (Node component : componentObjList) {
					ComponentData componentData = PapyrusBaseLibraryActivity
							.convertToComponentData(component);

					if (componentData.getTemplateID().equals("FF05")) {
						String instanceId = PapyrusBaseLibraryActivity
								.getInstanceId(componentData);
						extractAndEncrypt(titleObject.getUnzipLocation(),
								instanceId, ed);
						// Marks completion as already handled, so the call at the end is skipped.
						isDownloadComplete = true;
					} else {
						if (componentData.getTemplateID().equals("FF06")) {
							// FF06 encrypts PDFs under the unzip location only when encryption is
							// enabled. MG03 passes <base>/<titleID>/<bookChecksum>/Media/ even for
							// sample requests.
							if (BookShelfTheme.ENABLE_ENCRYPTION) {
								ed.encryptPdfFiles(new File(titleObject
										.getUnzipLocation()), false);
							}
						}else if(componentData.getTemplateID().equals("MG03")){
							ed.getImageFiles(mContext, new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/"
									+titleObject.getTitleID() + "/" +
									titleObject.getBookChecksum() + "/Media/")	,titleObject.getTitleID());
						}
					}
				}
			}
			if (!isDownloadComplete) {
				downloadCompleted();
			}
		}

		/**
		 * Final step of a successful request. It records status 2 in preferences, the title object
		 * and the Books row, refreshes the access token, clears annotations for full books, and
		 * updates the UI.
		 */
		private void downloadCompleted() {
			setFileDownloadStatus(titleObject.getTitleID(),
					2);
			CustomLog.writeCustomLog("onUnZipComplete, getUnzipLocation --> "
					+ titleObject.getUnzipLocation());
			titleObject.setUnzipLocation(titleObject.getUnzipLocation());
			titleObject
					.setDownloadStatus(2);
			// updateFileData writes the status to preferences and the DAO. insertOrUpdate then
			// rewrites the whole row, including status 2 and the current checksum.
			updateFileData();
			insertOrUpdate(titleObject, isSample);
			updateAccessToken(titleObject.getTitleID());
			/**
			 * Deleting the bookmarks and highlights if already exist for this
			 * book
			 */
			if (!isSample) {
				DatabaseHelper
						.deleteBookmarksFor(mContext, titleObject.getTitleID());
				DatabaseHelper.deleteHighlightsFor(mContext,
						titleObject.getTitleID());
			}
			// Both the receiver result and the view updates are posted, so the BookView calls
			// happen on the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sendUpdateUIResult(2);
					updateBooksInOtherViews(2);
				}
			});

			// Drops the title's entry from AppClickListener.receiverMap once it has finished.
			AppClickListener.receiverMap.remove(titleObject.getTitleID());
			CustomLog.writeCustomLog("onUnZipComplete, *** UnZip completed ***");

			CustomLog.writeCustomLog("*****Listing files after unzip ******");
			CustomLog.startListingFiles(mContext);
		}

		/**
		 * unzipDir is the title's unzip location. If an ebook folder has
		 * content, any epub files are deleted. Otherwise the first epub is extracted into ebook,
		 * and completion waits for that extraction's callback.
		 */
		private void extractAndEncrypt(String unzipDir, String instanceId,
				EncryptDecryptUtils ed) {
			// Example: unzipDir /x/T1/abc and instance I7 give /x/T1/abc/content/I7/ebook and
			// /x/T1/abc/content/I7/epub.
			File ebookDir = new File(unzipDir + "/content/" + instanceId
					+ "/ebook");
			File epubDir = new File(unzipDir + "/content/" + instanceId
					+ "/epub");

			// An ebook folder with content counts as already extracted, so any epub files are
			// removed and completion follows at once.
			if (ebookDir.exists() && ebookDir.listFiles().length > 0) {
				if (epubDir.exists() && epubDir.listFiles().length > 0) {
					File[] epubs = epubDir.listFiles();
					for (File epub : epubs) {
						epub.delete();
					}
				}
				if (BookShelfTheme.ENABLE_ENCRYPTION) {
					ed.syncFilesToOldFolder(
							new File(titleObject.getUnzipLocation()),
							titleObject.getTitleID(), false);
				}
				downloadCompleted();
			} else if (epubDir.exists() && epubDir.listFiles().length > 0) {
				// Only the first entry returned by listFiles is extracted; File.listFiles does not
				// guarantee any order.
				final File file = epubDir.listFiles()[0];
				extractEPub(
						file.getAbsolutePath(),
						ebookDir.getAbsolutePath(),
						new UnZipListener() {
							@Override
							public void progressUpdate(int p) {
								updateProgress(p);
							}

							@Override
							public void onZipFileNotFound() {
								// A failure here is only logged.
								Utils.Loge("DownloadService", "Unzip epub failed: File not found");
							}

							@Override
							public void onUnZipComplete(
									TitleObject titleObject2, boolean isZiped) {
								Utils.Loge("DownloadService", "Unzip epub successful.");
								if (BookShelfTheme.ENABLE_ENCRYPTION) {
									ed.syncFilesToOldFolder(
											new File(titleObject
													.getUnzipLocation()),
											titleObject.getTitleID(), false);
								}
								downloadCompleted();
							}

						});
			} else {
				if (BookShelfTheme.ENABLE_ENCRYPTION) {
					ed.syncFilesToOldFolder(
							new File(titleObject.getUnzipLocation()),
							titleObject.getTitleID(), false);
				}
				downloadCompleted();
			}

		}

		/**
		 * Construction has side effects: it stores the pre-download status and upserts the Books
		 * row. titleObject must be assigned first because the preference key is built from its ID.
		 */
		public DownloadFileListener(PendingRequests pendingReq,
				boolean isSample) {
			this.titleObject = pendingReq.titleObject;
			this.resultReceiver = pendingReq.resultReceiver;
			this.pendingReq = pendingReq;
			setStatusBeforeDownload(pendingReq.titlePreDownloadStatus);
			this.isSample = isSample;
			insertOrUpdate(titleObject, isSample);
			updateFileData();
		}

		public void setIsDownloadCancelled(boolean isCancelled) {
			this.isCancelled = isCancelled;
		}

		@Override
		public TitleObject getCurrentFileObject() {
			return titleObject;
		}

		public int getDownloadStatus() {
			return titleObject.getDownloadStatus();
		}

		@Override
		public boolean getIsDownloadCancelled() {
			return isCancelled;
		}

		@Override
		public void onFileDownload(String downloadLocation,
				boolean isDownloadSuccess, boolean isCancelled) {
			// do nothing
		}

		/**
		 * The branches run in this order: install requests (success flag ignored), then successful
		 * downloads, then failure with rollback, dequeue and an optional stop.
		 */
		@Override
		public void onFileDownload(String downloadLocation,
				boolean isDownloadSuccess, boolean isCancelled,
				boolean isSampleDownload) {

			if (pendingReq.actionType == ACTION_TYPE_INSTALL) {
				Utils.Logd("Check", " action type ACTION_TYPE_INSTALL -- >");
				if(isSampleDownload){
					// Asset name example: sample checksum abc and inbuilt ID 7 give
					// "Books/abc7.zip"; a full book uses the book checksum instead.
					copyBookZip(
							getApplicationContext(),
							titleObject,
							"Books"
									+ File.separator
									+ titleObject.getSampleTitleChecksum()
									+ BookView.getInbuiltBookID(titleObject)
									+ ".zip");
				} else {
					copyBookZip(
							getApplicationContext(),
							titleObject,
							"Books"
									+ File.separator
									+ titleObject.getBookChecksum()
									+ BookView.getInbuiltBookID(titleObject)
									+ ".zip");
				}
				/**
				 * Unzipping file
				 */
				setFileDownloadStatus(titleObject.getTitleID(),
						3);
				// Status 3 is written to preferences before unzipping, and unzipfile sets 3 on the
				// title object as well.
				unzipfile(titleObject, unzipListener);
				Utils.Logd("Test", "Test_ACTION_TYPE_INSTALL");
			} else if (isDownloadSuccess) {
				Utils.Logd("Check", " action type ACTION_FILE_UNZIPPING -- >");
				/**
				 * Unzipping file
				 */
				setFileDownloadStatus(titleObject.getTitleID(),
						3);
				unzipfile(titleObject, unzipListener);
				// Success is reported with whatever status the title holds once unzipfile returns.
				sendActionCompletedResult(titleObject.getDownloadStatus(), true);

				// Elapsed seconds for tracking. Example: a start at 10000 ms and an end at 25500
				// ms give 15, because of integer division. The result is 0 when startedDownload
				// never ran or the clock did not move forward.
				long totalTime = startTime != 0 ? System.currentTimeMillis()
						: 0;
				if (totalTime <= startTime) {
					totalTime = 0;
				} else {
					totalTime = (totalTime - startTime) / 1000;
				}
				CustomBookShelfUtils.trackBookShelfEvent(titleObject,
						"USER_EVENTS", "Title Downloaded", totalTime, mContext);
				Utils.Logd("Test", "Test_ACTION_FILE_UNZIPPING");
			} else {
				Utils.Logd("Check", " action type show failure message -- >");
				getIsActivityActive();

				// Writing back the value just read stores the default (4 for status 5, otherwise
				// 0) if nothing was saved, so later reads agree.
				setStatusBeforeDownload(getStatusBeforeDownload());

				// Sent before rollBackDownloadFailure, so this result carries the status the title
				// held during the attempt.
				sendActionCompletedResult(titleObject.getDownloadStatus(),
						false);
				rollBackDownloadFailure();
				// The failed title leaves mapDownloadingBooks, so a retry of it is taken and the
				// next request starts with a free slot.
				mapDownloadingBooks.remove(titleObject.getTitleID());
				if (pendingDownloads.size() > 0) {
					DownloadService.this
							.startDownload(pendingDownloads.remove());
				} else {
					pendingDownloads.clear();
				}
				DownloadService.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateBooksInOtherViews(titleObject.getDownloadStatus());
					}
				});
				// The service stops only when no requests are waiting or running, so a download
				// that has just been started from the queue keeps it.
				if (pendingDownloads.size() <= 0 && mapDownloadingBooks.isEmpty()) {
					// Runs on the thread that delivered the callback; stopSelf only asks the
					// platform to stop the service.
					stopSelf();
				}

			}
		}

		@Override
		public void updateProgress(int progress) {
			sendUpdateProgressResult(progress);
		}

		/**
		 * Restores the pre-download status, saves it, notifies the receiver, and then rolls the
		 * stored checksum back.
		 */
		private void rollBackDownloadFailure() {
			titleObject.setDownloadStatus(getStatusBeforeDownload());
			updateFileData();
			sendUpdateUIResult(titleObject.getDownloadStatus());

			Utils.Logd("TRELL", "Roll Back Directory--> ");
			rollBackTitleIdDirectory();

		}

		/**
		 * If the latest checksum folder exists, the first other directory under <base>/<titleID>
		 * becomes the checksum and is saved. Example: folders abc (latest) and old1 leave the
		 * title on old1. If no other folder exists, the checksum stays at the latest value; if the
		 * latest folder is missing, nothing changes.
		 */
		private void rollBackTitleIdDirectory() {
			String LATEST_CHECKSUM = null;
			String OLD_CHECKSUM = null;
			if (isSample) {
				LATEST_CHECKSUM = titleObject.getSampleTitleChecksum();
			} else {
				LATEST_CHECKSUM = titleObject.getBookChecksum();
			}
			// falls back to the latest checksum when no older directory exists
			OLD_CHECKSUM = LATEST_CHECKSUM;
			String latestChecksumPath = PapyrusConst.PAPYRUS_BASE_DIRECTORY
					+ File.separator + titleObject.getTitleID()
					+ File.separator + LATEST_CHECKSUM;
			File latestChecksumFile = new File(latestChecksumPath);
			if (latestChecksumFile != null && latestChecksumFile.exists()) {
				File[] files = Utils
						.getDirectoryList(PapyrusConst.PAPYRUS_BASE_DIRECTORY
								+ File.separator + titleObject.getTitleID());
				if (files != null) {
					for (File file : files) {
						if (file.isDirectory()
								&& !LATEST_CHECKSUM.equalsIgnoreCase(file
										.getName())) {
							Utils.Logd("CACHE", "file name --> " + file);
							OLD_CHECKSUM = file.getName();
							break;
						}
					}
				} else {
					Utils.Logd(
							DownloadService.class.getSimpleName(),
							"file name --> length is zero ");
				}

				Utils.Logd("CACHE", "rollback from dir --> " + OLD_CHECKSUM);

				if (isSample) {
					titleObject.setSampleTitleChecksum(OLD_CHECKSUM);
				} else {
					titleObject.setBookChecksum(OLD_CHECKSUM);
				}
				insertOrUpdate(titleObject, isSample);
			}
		}

		/**
		 * Key example: title T1 is stored under PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS + ".T1".
		 * commit() writes synchronously on the calling thread.
		 */
		public void setFileDownloadStatus(String titleId, int status) {

			SharedPreferences.Editor fileDownloadStatusEditor = papyrusPrefs
					.edit();

			fileDownloadStatusEditor.putInt(
					PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS + "." + titleId,
					status);

			fileDownloadStatusEditor.commit();
		}

		@Override
		public void setIsActivityActive(boolean isActive) {
			this.isActivityActive = isActive;
		}

		@Override
		public boolean getIsActivityActive() {
			return isActivityActive;
		}

		@Override
		public void startedDownload() {
			// Start time for the elapsed-seconds value that onFileDownload reports on success.
			startTime = System.currentTimeMillis();
		}

		@Override
		public void updateFileData() {
			Utils.Logd("Downloadcheck",
					"Downloadcheck"
							+ "+getCurrentFileObject().getTitleID()"
							+ this.getCurrentFileObject().getTitleID()
							+ ":"
							+ this.getCurrentFileObject().getDownloadStatus());
			setFileDownloadStatus(this.getCurrentFileObject().getTitleID(),
					this.getCurrentFileObject().getDownloadStatus());
			LibraryDB.getLibraryDB(mContext).getBooksDao()
					.updateDownloadStatus(getCurrentFileObject().getDownloadStatus(),getCurrentFileObject().getTitleID());
		}

		/**
		 * Resets progress, marks status 3 and shows it, computes <base>/<titleID>/<checksum>/ for
		 * sample or full, clears the old folder and starts UnZip with the given listener. Both
		 * callers pass this listener's own title object.
		 */
		public void unzipfile(TitleObject titleObject, UnZipListener listener) {
			titleObject.setProgress(0);
			titleObject
					.setDownloadStatus(3);
			this.sendUpdateUIResult(3);
			DownloadService.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateBooksInOtherViews(3);
				}
			});

			String zipFile = titleObject.getZipFilePath();
			CustomLog.writeCustomLog("unzipfile, zipFile --> " + zipFile);
			if (!isSample) {
				unZipLocation = PapyrusConst.PAPYRUS_BASE_DIRECTORY
						+ File.separator + titleObject.getTitleID()
						+ File.separator + titleObject.getBookChecksum()
						+ File.separator;
			} else {
				unZipLocation = PapyrusConst.PAPYRUS_BASE_DIRECTORY
						+ File.separator + titleObject.getTitleID()
						+ File.separator + titleObject.getSampleTitleChecksum()
						+ File.separator;
			}
			CustomLog.writeCustomLog("unzipfile, unZipLocation --> "
					+ unZipLocation);
			titleObject
					.setDownloadStatus(3);
			Utils.Logd("zipFile :" + zipFile + ":", "log");
			Utils.Logd("File.separator :" + File.separator + ":", "log");
			Utils.Logd("unzipLocation :" + unZipLocation + ":", "log");
			// The directory removed is the one named by AppClickListener.dirpath, not one built
			// from this title.
			this.deleteTitleIdDirectory();
			UnZip unZip = new UnZip(titleObject, unZipLocation,
					getApplicationContext(), true);
			unZip.setUnzipListener(listener);
			unZip.unZip(isSample);
			Utils.Logd("CACHE", "Unziped Successfully--> ");
		}

		public void deleteTitleIdDirectory() {
			Utils.Logd("CACHE", "deleteTitleIdDirectory, bookappdir --> "
					+ AppClickListener.dirpath);
			File file = new File(AppClickListener.dirpath);
			if (file.exists()) {
				FileUtils.deleteDirectory(file);
			}
		}

		/**
		 * Every send goes to the receiver taken from the start intent.
		 */
		private void sendUpdateProgressResult(int downloadProgress) {
			Bundle resultData = new Bundle();
			resultData.putInt(EXTRA_DOWNLOAD_PROGRESS, downloadProgress);
			resultReceiver.send(RESULT_UPDATE_PROGRESS, resultData);
		}

		private void sendUpdateUIResult(int downloadStatus) {
			Bundle resultData = new Bundle();
			resultData.putInt(EXTRA_DOWNLOAD_STATUS, downloadStatus);
			resultReceiver.send(RESULT_UPDATE_UI, resultData);
		}

		private void sendActionCompletedResult(int downloadStatus,
				boolean isSuccess) {
			Bundle resultData = new Bundle();
			resultData.putInt(EXTRA_DOWNLOAD_STATUS, downloadStatus);
			resultData.putBoolean(EXTRA_IS_DOWNLOAD_SUCCESS, isSuccess);
			resultReceiver.send(RESULT_DOWNLOAD_COMPLETE, resultData);
		}

		/**
		 * Key example: title T1 uses "papyrus.preferences.file.predownloadstatus_T1". The value is
		 * the status that failure rollback restores and that SaveTitleAsynch reports.
		 */
		public void setStatusBeforeDownload(int downloadStatus) {
			SharedPreferences.Editor fileDownloadStatusEditor = papyrusPrefs
					.edit();

			fileDownloadStatusEditor.putInt(
					"papyrus.preferences.file.predownloadstatus_"
							+ titleObject.getTitleID(), downloadStatus);

			fileDownloadStatusEditor.commit();
		}

		/**
		 * The default applies only when nothing was stored, and it depends on the status at read
		 * time: 4 while the status is 5, otherwise 0.
		 */
		public int getStatusBeforeDownload() {
			if (titleObject.getDownloadStatus() == 5) {
				return papyrusPrefs.getInt(
						"papyrus.preferences.file.predownloadstatus_"
								+ titleObject.getTitleID(),
						4);
			} else {
				return papyrusPrefs.getInt(
						"papyrus.preferences.file.predownloadstatus_"
								+ titleObject.getTitleID(),
						0);
			}
		}

		/**
		 * Unpacks one epub into destPath; UnZip reports progress and completion through the
		 * listener.
		 */
		private void extractEPub(String epubPath, String destPath,
				UnZipListener listener) {
			UnZip unZip = new UnZip(titleObject, epubPath, destPath);
			unZip.setUnzipListener(listener);
			unZip.unZipEPub();
		}

		/**
		 * Pushes the status into every view map that holds this title. The store views redraw only
		 * while StoreListView.isActive; library and search views always redraw. All callers post
		 * this to the main thread.
		 */
		public void updateBooksInOtherViews(int downloadStatus) {

			if (StoreListView.mapBookViews != null) {
				List<BookView> dwnldStatusBookViews = StoreListView.mapBookViews
						.get(titleObject.getTitleID());

				if (dwnldStatusBookViews != null) {
					for (int i = 0; i < dwnldStatusBookViews.size(); i++) {
						dwnldStatusBookViews.get(i).getTitleObject()
								.setDownloadStatus(downloadStatus);
						if (StoreListView.isActive) {
							dwnldStatusBookViews.get(i).updateUI(
									downloadStatus, false, true);
						}
					}
				}
			}

			if (LibraryAdapter.mapBookViews != null) {

				BookView libraryBookView = LibraryAdapter.mapBookViews
						.get(titleObject.getTitleID());
				if (libraryBookView != null) {
					libraryBookView.getTitleObject().setDownloadStatus(
							downloadStatus);

					libraryBookView.updateUI(downloadStatus, false, true);
				}
			}

			if (SearchAdapter.mapBookViews != null) {

				BookView searchBookView = SearchAdapter.mapBookViews
						.get(titleObject.getTitleID());
				if (searchBookView != null) {
					searchBookView.getTitleObject().setDownloadStatus(
							downloadStatus);
					searchBookView.updateUI(downloadStatus, false, true);
				}
			}
		}

		/**
		 * Writes the current MBConst tokens into this book's Books row.
		 */
		private void updateAccessToken(String bookId) {
			LibraryDB libraryDB = LibraryDB.getLibraryDB(mContext);
			libraryDB.getBooksDao().updateAccessToken(
					MBConst.ACCESS_TOKEN, MBConst.IS_STATS_ACCESS_TOKEN,
					bookId);

		}

		/**
		 * Sample requests with a sample checksum write ZipStatus 1 and the sample checksum.
		 * Anything else, including a sample without a sample checksum, writes 0 and the book
		 * checksum. A null checksum leaves DownloadedChecksum out of the row.
		 */
		private void insertOrUpdate(TitleObject titleObject, boolean isSample) {
			String checkSum = null;
			int zipStatus = 0;
			ContentValues values = new ContentValues();
			if (isSample && titleObject.getSampleTitleChecksum() != null) {
				zipStatus = 1;
				checkSum = titleObject.getSampleTitleChecksum();
				titleObject.setSampleTitleChecksum(checkSum);
			} else {
				checkSum = titleObject.getBookChecksum();
				titleObject.setBookChecksum(checkSum);
			}

			Utils.Logv("DOWNLOADSERVICE", "ZIP_STATUS" + zipStatus);
			Utils.Logv("DOWNLOADSERVICE", "isSample " + isSample);
			Utils.Logv("DOWNLOADSERVICE", "Checksum " + checkSum);

			titleObject.setZipStatus(zipStatus);
			values.put("BookID", titleObject.getTitleID());
			values.put("BookName",
					Encoder.utf8Encode(titleObject.getTitleName()));
			values.put("ImgUrl", titleObject.getTitleImage());
			values.put("CdnUrl", titleObject.getCdnTitleImage());
			values.put("ZipUrl", "");
			Utils.Logd("MEMORY", "Zip Download URL --> "
					+ titleObject.getBookDownloadUrl());
			values.put("ZipStatus", zipStatus);
			if (checkSum != null) {
				values.put("DownloadedChecksum", checkSum);
			}

			values.put("BookImageCheckSum",
					titleObject.getImageChecksum());
			values.put("DownloadStatus",
					titleObject.getDownloadStatus());
			values.put("BookVersion",
					titleObject.getBookVersion());
			values.put("DownloadedDateTime",
					titleObject.getBookDownloadedDate());
			values.put("Size", titleObject.getBookSize());
			values.put("TitlePurchaseStatus", titleObject
					.getTitlePurchaseState().getValue());
			values.put("Purchased",
					0);
			values.put("BookOrder", titleObject.getOrder());
			values.put("TitleType", titleObject.getTitleType());
			// With conflict algorithm 0, a duplicate key surfaces as SQLiteConstraintException,
			// which is caught below and turned into an update.
			try {
				LibraryDB.getLibraryDB(mContext)
						.getOpenHelper()
						.getWritableDatabase()
						.insert("Books",
								0, values);
			} catch (SQLiteConstraintException e) {
				// Updates the existing row with the same BookId using the same values.
				LibraryDB
						.getLibraryDB(mContext)
						.getOpenHelper()
						.getWritableDatabase()
						.update("Books",
								0,
								values,
								"BookId = ?",
								new Object[] { titleObject.getTitleID() });
				Utils.Logd("DSErvice", "updated -1 rows for titleName: "
						+ titleObject.getTitleName() + " and zipStatus: "
						+ zipStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reports the saved title to SocialLayer off the main thread and closes the returned
		 * stream unread. onPostExecute runs on the main thread and stops the service if it is
		 * idle.
		 */
		private class SaveTitleAsynch extends AsyncTask<TitleObject, Void, Void> {
			private boolean isSample;

			public SaveTitleAsynch(boolean isSample) {
				this.isSample = isSample;
			}

			@Override
			protected Void doInBackground(TitleObject... params) {
				TitleObject currentTitle = params[0];
				InputStream is = SocialLayer.saveTitle(
						currentTitle.getTitleID(), MBConst.ACCESS_TOKEN,
						DownloadFileListener.this.getStatusBeforeDownload(),
						currentTitle.getTitleName(), isSample);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The service stops only when no requests are waiting or running, so a queued
				// download that has already started is not ended early by this save.
				if (pendingDownloads.size() <= 0 && mapDownloadingBooks.isEmpty()) {
					stopSelf();
				}
			}
		}
	}

	/**
	 * Copies an asset zip to <base>/<titleID>/<titleID>, hashing it with MD5 in the same pass. It
	 * sets status 1 and the title's zip path before the asset is opened. A missing asset makes
	 * open throw FileNotFoundException, which is only printed, and the zip path and status stay
	 * set.
	 */
	public static void copyBookZip(Context context, TitleObject titleobject,
			String zipFileName) {

		final int BUFFER_SIZE = 8192;
		InputStream inputStream = null;
		File file = null;
		OutputStream output = null;

		String path = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
				+ titleobject.getTitleID();
		// mkdir creates only the last folder, so the base directory must already exist.
		file = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, titleobject.getTitleID());
		if (file.exists()) {
		} else {
			file = new File(path);
			file.mkdir();
		}

		file = new File(path, titleobject.getTitleID());
		try {

			output = new FileOutputStream(file);
			MessageDigest md;

			md = MessageDigest.getInstance("MD5");

			byte[] buffer = new byte[BUFFER_SIZE];
			int read = 0;
			titleobject
					.setDownloadStatus(1);
			titleobject.setZipFilePath(file.getAbsolutePath());
			inputStream = context.getAssets().open(zipFileName);
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			// Each chunk is written and hashed in one pass, so the asset is read only once.
			while ((read = bis.read(buffer)) != -1) {
				output.write(buffer, 0, read);
				md.update(buffer, 0, read);
			}

			byte[] md5Bytes = md.digest();
			// The 16-byte digest becomes 32 hex characters and is only printed; the title's
			// checksums are not changed.
			String checksum = new String(Hex.encodeHex(md5Bytes));
			System.out.println("MD5      : " + checksum);

			output.flush();
			output.close();
			bis.close();

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
