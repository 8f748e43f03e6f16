/*
 * Drives the app through a real login and the bookshelf, against a PublisherServer started for
 * each test, to check the newsletter prompt that appears on tapping installed title 1001. The tap
 * must open the home-screen activity whichever button is pressed, and a later tap must open it
 * again with no dialog. Only "sign me up" may record the sign-up at the server, and a reader
 * already signed up there is never prompted. Every wait pumps the Robolectric main looper through
 * waitFor.
 */
package net.dravafen.papertrell.util;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.dravafen.papertrell.PapyrusLogin;
import net.dravafen.papertrell.ServerSettings;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.bookshelf.StoreListView;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Utils;
import publisher.PublisherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newsletter prompt of the shipped build, on a reader's first tap of an installed title on the
 * shelf: the book opens whatever the answer, and the prompt is not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsLetterSignUpTest {

	/**
	 * Class name of the activity whose start the tests treat as "the book opened".
	 */
	private static final String HOME_SCREEN = "net.dravafen.papertrell.components.homescreen.HS01";

	private final Application app = RuntimeEnvironment.getApplication();
	private PublisherServer server;

	/** A remembered reader starts the app and reaches the shelf, where title 1001 is installed. */
	@Before
	public void startTheAppOnTheShelf() throws Exception {
		server = new PublisherServer(0);
		server.start();
		// The server's URL goes into the app's preferences so that all web-service calls go to
		// this test server; download status 2 is stored under the key ending in ".1001".
		app.getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(ServerSettings.WEBSERVICE_URL_KEY, server.getUrl())
				.putInt(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS + ".1001", 2).commit();
		// A remembered login lets PapyrusLogin move on by itself, and the intent it starts is used
		// to build the shelf.
		app.getSharedPreferences("SharedPreference", 0).edit().putString("usernamepassword", "reader@mail.example:reader123")
				.putBoolean("remembered", true).commit();
		// The map is static, so views left over from an earlier test would satisfy the wait below
		// too early.
		StoreListView.mapBookViews.clear();

		PapyrusLogin login = Robolectric.buildActivity(PapyrusLogin.class).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		Robolectric.buildActivity(BookStoreActivity.class, next).setup().get();
		waitFor(() -> StoreListView.mapBookViews.containsKey("1001"));
		// The book's files live in a folder named after the title's checksum, which is only known
		// once the shelf has loaded mapUserTitles.
		File bookDir = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, "1001/" + BookStoreActivity.mapUserTitles.get("1001").getBookChecksum());
		bookDir.mkdirs();
		Files.copy(new File("stubs/publisher/data/books/sample/app.xml").toPath(), new File(bookDir, "app.xml").toPath());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Each round moves the main looper's clock forward 100 ms and sleeps 20 ms for background
	 * threads; after 250 rounds the assertion fails with "timed out".
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private void tapTheBook() {
		StoreListView.mapBookViews.get("1001").get(0).performClick();
	}

	/** the prompt once it shows (not the loader); the book is not open yet */
	private Dialog prompt() throws InterruptedException {
		// A ProgressDialog shown while loading would otherwise be taken for the prompt.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.newsletter_signup_text), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// getNextStartedActivity consumes the intent, so a null here proves nothing has opened
		// while the prompt is up.
		assertNull(shadowOf(app).getNextStartedActivity());
		return dialog;
	}

	private void assertTheBookOpens() throws InterruptedException {
		// peek leaves the intent in place, so the get on the next line reads that same intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(HOME_SCREEN, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** the next tap opens the book at once */
	private void assertNotAskedAgain() {
		// After the reset, any dialog seen below can only come from this second tap.
		ShadowDialog.reset();
		tapTheBook();
		// A single idle with no waitFor: the book must open from the tap's own posted work, with
		// no server round trip.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HOME_SCREEN, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static boolean signedUpAtServer() {
		// Asks the server for this reader's newsletter state and looks for a UserAction of true in
		// the reply.
		return Utils.convertStreamToString(new SocialLayer().getNewsLetterSignUp("")).contains("<UserAction>true<");
	}

	@Test
	public void signMeUpSignsTheReaderUpAtTheServerAndOpensTheBook() throws Exception {
		tapTheBook();
		prompt().findViewById(R.id.btnEnableNewsLetter).performClick();

		assertTheBookOpens();
		waitFor(NewsLetterSignUpTest::signedUpAtServer);
		assertNotAskedAgain();
	}

	@Test
	public void noThanksOpensTheBookAndRecordsNothing() throws Exception {
		tapTheBook();
		Dialog dialog = prompt();
		dialog.findViewById(R.id.btnCancelNewsLetter).performClick();
		// The dialog must be dismissed by the button, not just left behind the opened book.
		assertFalse(dialog.isShowing());

		assertTheBookOpens();
		assertNotAskedAgain();
		assertFalse(signedUpAtServer());
	}

	@Test
	public void backOnThePromptOpensTheBookAsNoThanksDoes() throws Exception {
		tapTheBook();
		prompt().onBackPressed();

		assertTheBookOpens();
		assertNotAskedAgain();
	}

	@Test
	public void aReaderSignedUpAtTheServerGetsNoPrompt() throws Exception {
		// Records the sign-up at the server before the tap, so the app's check finds it done.
		new SocialLayer().setNewsLetterSignUp("", "");
		tapTheBook();

		assertTheBookOpens();
		// Two more seconds of looper time give a late prompt the chance to appear before the
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}
