/*
 * Runs DownloadService against a local PublisherServer to check that titles are downloaded,
 * checked against their MD5 checksum, unzipped into base/titleId/checksum and recorded. Each
 * request builds the intent that AppClickListener sends, with a ResultReceiver on the main looper
 * that adds text lines to events. waitFor idles that looper until a given line shows up. After
 * each download the tests read the DownloadStatus in the LibraryDB Books row and in the
 * preferences, and check the folder on disk. Some tests hold the AsyncTask executor, so that a
 * cancel can be set before the download task runs. Static state in PapyrusConst, AppClickListener
 * and DownloadService is set before each test and cleared after it.
 */
package net.dravafen.papertrell.util;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.bookshelf.AppClickListener;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.utils.TextUtils;
import publisher.PublisherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading and installing titles with DownloadService, against the publisher stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private PublisherServer server;
	/**
	 * Hex MD5 of the zip the server gives for "sample". It is the checksum that matches the
	 * download, and also the name of the book's folder.
	 */
	private String sampleChecksum;
	/** what the titles' receivers got, in order: "titleId code:progress" or "titleId code:status[:success]" */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port. getUrl then gives the real address, which
		// becomes the web service URL the app calls.
		server = new PublisherServer(0);
		server.start();
		PapyrusConst.WEBSERVICE_URL = server.getUrl();
		PapyrusConst.USERNAMEPASSWORD = "reader@mail.example:reader123";
		PapyrusConst.PAPYRUS_BASE_DIRECTORY = new File(app.getExternalFilesDir(null), "Papyrus").getAbsolutePath();
		new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY).mkdirs();
		// The checksum is taken from the same bytes the server will send, so it matches unless a
		// test changes the zip.
		sampleChecksum = new String(org.apache.commons.codec.binary.Hex.encodeHex(md5(server.bookZip("sample"))));
	}

	@After
	public void stopServer() {
		// The downloading map, the queue and dirpath are static, so they are cleared here to keep
		// titles from one test out of the next.
		server.stop();
		AppClickListener.dirpath = "";
		DownloadService.getDownloadingFiles().clear();
		DownloadService.clearDownloadQueue(app);
	}

	/**
	 * Every Java platform must provide MD5, so the wrapped exception is not expected to happen.
	 */
	private static byte[] md5(byte[] data) {
		try {
			return java.security.MessageDigest.getInstance("MD5").digest(data);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a title as the book list gives it, its download just asked for (status 1) */
	private TitleObject title(String id, String checksum, String url) {
		return new TitleObject(Integer.parseInt(id), id, "Book " + id, "", url, checksum, "", "", "", 1, "0", 1, "false", "", "1");
	}

	private TitleObject sampleTitle(String id) {
		return title(id, sampleChecksum, server.getUrl() + "books/sample.zip");
	}

	/** the intent AppClickListener sends, with a receiver logging into events */
	private Intent request(final TitleObject title, int actionType, int preStatus) {
		// The handler is on the main looper, so callbacks come only while a test idles that
		// looper; waitFor does this. A progress event logs the percent. Any other code logs the
		// status, and RESULT_DOWNLOAD_COMPLETE also adds ":true" or ":false" for success.
		ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int code, Bundle data) {
				events.add(title.getTitleID() + " " + code + ":" + (code == DownloadService.RESULT_UPDATE_PROGRESS
						? data.getInt(DownloadService.EXTRA_DOWNLOAD_PROGRESS)
						: data.getInt(DownloadService.EXTRA_DOWNLOAD_STATUS) + (code == DownloadService.RESULT_DOWNLOAD_COMPLETE
								? ":" + data.getBoolean(DownloadService.EXTRA_IS_DOWNLOAD_SUCCESS) : "")));
			}
		};
		return new Intent(app, DownloadService.class).putExtra(DownloadService.EXTRA_TITLE_OBJECT, title)
				.putExtra(DownloadService.EXTRA_ACTION_TYPE, actionType)
				.putExtra(DownloadService.EXTRA_TITLE_PRE_DOWNLOAD_STATUS, preStatus)
				.putExtra(DownloadService.EXTRA_RESULT_RECEIVER, receiver).putExtra("sampleExist", false);
	}

	private static ServiceController<DownloadService> start(Intent intent) {
		// Start id 1. Later requests call startCommand on the same controller with id 2, so a
		// second title or a retry goes to the service instance already running.
		return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Tries up to 1000 times with a 20 ms sleep, about 20 seconds, idling the main looper each
		// time so that receiver events are delivered. It then asserts once more, so a timeout
		// fails with "timed out".
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static File bookDir(String titleId, String checksum) {
		return new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, titleId + File.separator + checksum);
	}

	/** the DownloadStatus of the title's Books row, -1 without one */
	private int rowStatus(String titleId) {
		// A raw query through LibraryDB's open helper, so the check reads the table exactly as
		// stored.
		Cursor cursor = LibraryDB.getLibraryDB(app).getOpenHelper().getReadableDatabase()
				.query("SELECT DownloadStatus FROM Books WHERE BookID = ?", new Object[] { titleId });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	private int storedStatus(String titleId) {
		// The per-title key is the preference prefix, a dot and the title id; -1 means nothing was
		// stored.
		return app.getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES, Context.MODE_PRIVATE)
				.getInt(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS + "." + titleId, -1);
	}

	private String recentTitles() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "GetUserRecentActivities/").openConnection();
			// Authorization is made of the encrypted user name and password followed by
			// ":encrypted".
			connection.setRequestProperty("Authorization", TextUtils.getEncryptedData("reader@mail.example") + ":"
					+ TextUtils.getEncryptedData("reader123") + ":encrypted");
			return net.dravafen.papertrell.utils.Utils.convertStreamToString(connection.getInputStream());
		} catch (IOException e) {
			// An IOException gives an empty string, so a waitFor that polls this simply tries
			// again.
			return "";
		}
	}

	@Test
	public void aDownloadedTitleIsUnzippedAndMarkedDownloaded() throws Exception {
		start(request(sampleTitle("1001"), DownloadService.ACTION_TYPE_DOWNLOAD, 0));
		// Status 198 is the last event a title sends, so the test waits for it before checking the
		// files.
		waitFor(() -> events.contains("1001 198:2"));

		// Progress reached 100, and the completion event came with status 3 and success true
		// before the final status 2.
		assertTrue(events.contains("1001 194:100"));
		assertTrue(events.contains("1001 190:3:true"));
		File book = bookDir("1001", sampleChecksum);
		assertTrue(new File(book, "app.xml").isFile());
		// the book's EPUB is unpacked where the reader looks first
		assertTrue(new File(book, "content/book/ebook/META-INF/container.xml").isFile());
		// The downloaded zip is deleted once it has been unpacked.
		assertFalse(new File(book, "bookzip").exists());
		// The Books row and the preferences are both checked, so the test shows the service
		// updates both to the same value.
		assertEquals(2, rowStatus("1001"));
		assertEquals(2, storedStatus("1001"));
		// the publisher is told (SaveTitle): the title heads the user's recent titles
		waitFor(() -> recentTitles().contains("id=\"1001\""));
	}

	@Test
	public void aZipWithTheWrongChecksumIsRefusedAndARetryWorks() throws Exception {
		String wrongChecksum = "0123456789abcdef0123456789abcdef";
		ServiceController<DownloadService> service = start(request(title("1001", wrongChecksum, server.getUrl() + "books/sample.zip"),
				DownloadService.ACTION_TYPE_DOWNLOAD, 0));
		waitFor(() -> events.contains("1001 198:0"));

		// The checksum check fails: the completion event reports status 1 without success, and the
		// title falls back to status 0.
		assertTrue(events.contains("1001 190:1:false"));
		// The partly written zip is removed, and the title is taken off the downloading map, so a
		// retry for the same id is accepted.
		assertFalse(new File(bookDir("1001", wrongChecksum), "bookzip").exists());
		assertEquals(0, rowStatus("1001"));
		assertEquals(0, storedStatus("1001"));
		assertFalse(DownloadService.getDownloadingFiles().containsKey("1001"));

		// the book list, fetched again, gives the right checksum
		service.withIntent(request(sampleTitle("1001"), DownloadService.ACTION_TYPE_DOWNLOAD, 0)).startCommand(0, 2);
		waitFor(() -> events.contains("1001 198:2"));
		assertTrue(new File(bookDir("1001", sampleChecksum), "app.xml").isFile());
	}

	@Test
	public void aZipGoneBeforeUnzippingFailsTheTitleAndTheQueueMovesOn() throws Exception {
		// the directory cleared before unzipping holds the downloaded zip
		AppClickListener.dirpath = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, "1001").getAbsolutePath();
		ServiceController<DownloadService> service = start(request(sampleTitle("1001"), DownloadService.ACTION_TYPE_DOWNLOAD, 0));
		// The second title queues behind the first, and the test waits only for it, so it passes
		// only if the first title's failure does not stall the queue.
		service.withIntent(request(sampleTitle("1002"), DownloadService.ACTION_TYPE_DOWNLOAD, 0)).startCommand(0, 2);
		waitFor(() -> events.contains("1002 198:2"));

		// The first title's completion event reports status 3 without success, and the title then
		// ends at status 0.
		assertTrue(events.contains("1001 190:3:false"));
		assertTrue(events.contains("1001 198:0"));
		assertEquals(0, rowStatus("1001"));
		assertFalse(DownloadService.getDownloadingFiles().containsKey("1001"));
	}

	@Test
	public void aCancelledUpdateStopsAndTheTitleGoesBackToItsStatusBefore() throws Exception {
		// the download task is held until the cancel is given, then run
		List<Runnable> held = new ArrayList<Runnable>();
		// Stores the download task instead of running it, so the cancel below is already set when
		// the task starts.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		TitleObject update = sampleTitle("1001");
		// The title's current status is 5, and the status it had before the download, passed in
		// the request, is 4.
		update.setDownloadStatus(5);
		start(request(update, DownloadService.ACTION_TYPE_DOWNLOAD, 4));

		// the running download shows in the tray, on the app's channel
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(notificationManager.getNotificationChannel(PapyrusConst.MISCELLANEOUS_CHANNEL_ID));
		assertEquals(PapyrusConst.MISCELLANEOUS_CHANNEL_ID, shadowOf(notificationManager).getAllNotifications().get(0).getChannelId());

		DownloadService.setCancelDownload("1001");
		// The held task runs on its own thread, with up to 20 seconds to finish. Its events are
		// only delivered once waitFor idles the main looper.
		Thread download = new Thread(held.get(0));
		download.start();
		download.join(20000);
		// After a cancel the title returns to its status before the download (4), not to 0.
		// Nothing is installed.
		waitFor(() -> events.contains("1001 198:4"));

		assertFalse(new File(bookDir("1001", sampleChecksum), "app.xml").exists());
		assertEquals(4, rowStatus("1001"));
		assertEquals(4, storedStatus("1001"));
		assertFalse(DownloadService.getDownloadingFiles().containsKey("1001"));
	}

	@Test
	public void anInterruptedDownloadResumesFromTheBytesOnDisk() throws Exception {
		// as an interrupted first attempt leaves it: half the zip on disk, the full length noted
		byte[] zip = server.bookZip("sample");
		File book = bookDir("1001", sampleChecksum);
		book.mkdirs();
		Files.write(new File(book, "bookzip").toPath(), Arrays.copyOf(zip, zip.length / 2));
		// Stores the full zip length under DownloadPref using the key titleId + checksum +
		// "totalLength", which the service reads back to resume the download.
		app.getSharedPreferences("DownloadPref", Context.MODE_PRIVATE).edit().putInt("1001" + sampleChecksum + "totalLength", zip.length).commit();

		start(request(sampleTitle("1001"), DownloadService.ACTION_TYPE_DOWNLOAD, 0));
		// Waits for either final status, so a refused download shows the event list in the
		// assertion below rather than timing out.
		waitFor(() -> events.contains("1001 198:2") || events.contains("1001 198:0"));

		// only the missing part came (a whole zip appended would be too long and refused)
		assertTrue(events.toString(), events.contains("1001 198:2"));
		String firstProgress = events.stream().filter(event -> event.startsWith("1001 194:")).findFirst().get();
		// Progress is counted from the bytes already on disk, so the first progress event reports
		// at least 50 percent, since half the zip was there.
		assertTrue(events.toString(), Integer.parseInt(firstProgress.substring("1001 194:".length())) >= 50);
		assertTrue(new File(book, "app.xml").isFile());
	}

	@Test
	public void aFullDownloadAfterACancelledSampleDownloadIsInstalled() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// The first request points at a PNG as the sample file. It is cancelled before its task
		// runs, so the file is never fetched.
		TitleObject sample = title("1001", sampleChecksum, server.getUrl() + "images/about_banner.png");
		sample.setSampleTitleChecksum("0123456789abcdef0123456789abcdef");
		ServiceController<DownloadService> service = start(request(sample, DownloadService.ACTION_TYPE_DOWNLOAD, 0).putExtra("sampleExist", true));
		// Turns the executor override back off, so the later full download runs as normal while
		// the sample task stays held until it is run below.
		ShadowPausedAsyncTask.overrideExecutor(null);
		DownloadService.setCancelDownload("1001");
		// The held sample task runs on the test thread with its cancel already set, and the title
		// ends at status 0.
		held.get(0).run();
		waitFor(() -> events.contains("1001 198:0"));
		// Events are cleared so that the waits below see only the full download's events.
		events.clear();

		service.withIntent(request(sampleTitle("1001"), DownloadService.ACTION_TYPE_DOWNLOAD, 0)).startCommand(0, 2);
		waitFor(() -> events.contains("1001 198:2") || events.contains("1001 198:0"));
		assertTrue(events.toString(), events.contains("1001 198:2"));
	}

	/** a title whose downloaded zip (its checksum right) is no zip */
	@Test
	public void aZipThatCannotBeOpenedFailsTheTitle() throws Exception {
		// The PNG's own MD5 is used as the checksum, so the download passes the checksum check and
		// fails only when it is unzipped.
		String checksum = new String(org.apache.commons.codec.binary.Hex.encodeHex(md5(
				Files.readAllBytes(new File("stubs/publisher/data/images/about_banner.png").toPath()))));
		start(request(title("1001", checksum, server.getUrl() + "images/about_banner.png"), DownloadService.ACTION_TYPE_DOWNLOAD, 0));
		waitFor(() -> events.contains("1001 198:2") || events.contains("1001 198:0"));

		// The completion event reports status 3 without success, and the Books row goes back to 0.
		assertTrue(events.toString(), events.contains("1001 190:3:false"));
		assertEquals(0, rowStatus("1001"));
	}

	@Test
	public void aFileThatCannotBeWrittenFailsTheTitle() throws Exception {
		// a folder stands where the book's PDF is to be written
		new File(bookDir("1001", sampleChecksum), "content/pages/sample.pdf").mkdirs();
		// The directory sitting at the PDF's path makes writing that entry fail during the unzip,
		// and the title fails in the same way as a zip that cannot be opened.
		start(request(sampleTitle("1001"), DownloadService.ACTION_TYPE_DOWNLOAD, 0));
		waitFor(() -> events.contains("1001 198:2") || events.contains("1001 198:0"));

		assertTrue(events.toString(), events.contains("1001 190:3:false"));
		assertEquals(0, rowStatus("1001"));
	}
}
