/*
 * Runs BookStoreActivity against a PublisherServer started for each test, with the app's web
 * service URL and login pointed at it and its book folder inside app storage. A shelf counts as
 * ready when StoreListView.mapBookViews holds three book views or a toast appears, which waitFor
 * detects by running the main looper while background work goes on. Tests tap book views and read
 * their status text, pass the service intents those taps started to DownloadService by hand, and
 * open search from the shelf. The static maps outlive each activity, so startServer clears them.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.util.DownloadService;
import publisher.PublisherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf after login: the user's titles from the publisher stand-in, tapping them, searching
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private PublisherServer server;

	@Before
	public void startServer() throws IOException {
		server = new PublisherServer(0);
		server.start();
		// The URL the app calls is read from the server after start().
		PapyrusConst.WEBSERVICE_URL = server.getUrl();
		PapyrusConst.USERNAMEPASSWORD = "reader@mail.example:reader123";
		PapyrusConst.PAPYRUS_BASE_DIRECTORY = new File(app.getFilesDir(), "Papyrus").getAbsolutePath();
		// Both maps are static and keyed by title id; without clearing, views and receivers from
		// an earlier test's shelf would still be found.
		StoreListView.mapBookViews.clear();
		AppClickListener.receiverMap.clear();
		// the shelf's own jobs, without the newsletter prompt that a started app offers (NewsLetterSignUpTest)
		BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls at most 1000 times, 20 ms apart, about 20 seconds, running queued main-thread work
	 * each time so results posted from background threads reach the views; the last check fails
	 * with "timed out".
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private BookStoreActivity startShelf() throws InterruptedException {
		BookStoreActivity shelf = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		// Three is the number of titles this login gets; the toast is the failure path, so a wrong
		// login does not wait for the whole timeout.
		waitFor(() -> StoreListView.mapBookViews.size() == 3 || ShadowToast.getLatestToast() != null);
		return shelf;
	}

	private static BookView bookView(String titleId) {
		// The first view registered for the title; for an unknown title id, get returns null and
		// this line throws NullPointerException.
		return StoreListView.mapBookViews.get(titleId).get(0);
	}

	private static String status(String titleId) {
		return ((TextView) bookView(titleId).findViewById(R.id.tvStatus)).getText().toString();
	}

	@Test
	public void afterLoginTheShelfListsTheUsersTitlesWithTheirNames() throws Exception {
		startShelf();
		assertEquals("The Sample Book", ((TextView) bookView("1001").findViewById(R.id.tvTitleName)).getText().toString());
		assertEquals("Garden Pictures", ((TextView) bookView("1002").findViewById(R.id.tvTitleName)).getText().toString());
		TitleObject title = BookStoreActivity.mapUserTitles.get("1001");
		// The download URL is built on the server's URL, and the size is the byte length of the
		// server's zip for that book, as a string.
		assertEquals(server.getUrl() + "books/sample.zip", title.getBookDownloadUrl());
		assertEquals(String.valueOf(server.bookZip("sample").length), title.getBookSize());
	}

	@Test
	public void aWrongLoginShowsNoTitles() throws InterruptedException {
		PapyrusConst.USERNAMEPASSWORD = "reader@mail.example:wrong";
		startShelf();
		// The failure toast is the only result: no book views are made.
		assertEquals(app.getString(R.string.bs_booklist_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(StoreListView.mapBookViews.isEmpty());
	}

	@Test
	public void tappedTitlesAreDownloadedOrInstalledOneAfterAnotherAndShownAsOpen() throws Exception {
		startShelf();
		bookView("1002").performClick();
		// A tap on a title not yet on disk registers a receiver for it and shows the downloading
		// status at once.
		assertNotNull(AppClickListener.receiverMap.get("1002"));
		assertEquals(app.getString(R.string.bs_status_downloading), status("1002"));
		// 1003 ships inside the app (assets/Books/<checksum>_1003.zip)
		bookView("1003").performClick();

		// the host starts DownloadService with the intents the taps sent, both before the main
		// thread runs again: the second waits for the first
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		Intent first = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), first.getComponent().getClassName());
		service.onStartCommand(first, 0, 1);
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		// 1003 is held as pending while 1002 is processed.
		assertTrue(DownloadService.isPending("1003"));

		String open = app.getString(R.string.bs_status_open);
		// Both titles must reach the open status; the file checks then show 1002 unzipped under
		// its checksum folder and 1003 unzipped from the app's assets.
		waitFor(() -> status("1002").equals(open) && status("1003").equals(open));
		assertTrue(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, "1002/" + BookStoreActivity.mapUserTitles.get("1002").getBookChecksum() + "/app.xml").isFile());
		// the bundled book, unzipped from the assets
		assertTrue(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, "1003/e1a5a1fb22e5cba5e7bd5244fd9dda58/content/gallery/garden/one.png").isFile());
	}

	@Test
	public void tappingADownloadedTitleOpensTheBook() throws Exception {
		// as DownloadService leaves a downloaded title: its status, its book unzipped
		app.getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putInt(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS + ".1001", 2).commit();
		// The shelf starts after the status is stored, and the book folder is made afterwards
		// because its checksum comes from the title list the shelf fetched.
		BookStoreActivity shelf = startShelf();
		File bookDir = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, "1001/" + BookStoreActivity.mapUserTitles.get("1001").getBookChecksum());
		bookDir.mkdirs();
		// The source path is relative to the working directory, so the test must run from the
		// project root.
		Files.copy(new File("stubs/publisher/data/books/sample/app.xml").toPath(), new File(bookDir, "app.xml").toPath());

		bookView("1001").performClick();
		// Runs the work the tap posts before the started activity and service are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("net.dravafen.papertrell.components.homescreen.HS01", shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1001", PapyrusConst.CURRENT_BOOK_ID);
		assertEquals(null, shadowOf(shelf).getNextStartedService());
	}

	@Test
	public void searchFindsTitlesByPartOfTheirName() throws InterruptedException {
		BookStoreActivity shelf = startShelf();
		// The search button starts SearchTitleActivity; its intent is passed on so the search
		// screen gets whatever the shelf put in it.
		shelf.findViewById(R.id.btsearch).performClick();
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		SearchTitleActivity search = Robolectric.buildActivity(SearchTitleActivity.class, intent).setup().get();
		EditText etSearch = search.findViewById(R.id.etSearch);
		GridView gvSearch = search.findViewById(R.id.gvSearch);

		etSearch.setText("GARDEN");
		// Counts are checked right after setText, with no idle, so filtering must happen on the
		// text change itself; "GARDEN" finding "Garden Pictures" shows the match ignores case.
		assertEquals(1, gvSearch.getAdapter().getCount());
		assertEquals("1002", ((TitleObject) gvSearch.getAdapter().getItem(0)).getTitleID());

		etSearch.setText("no such title");
		assertEquals(0, gvSearch.getAdapter().getCount());
		// No match gives an empty adapter and shows tvNoResult.
		assertEquals(View.VISIBLE, search.findViewById(R.id.tvNoResult).getVisibility());
	}
}
