package net.dravafen.papertrell.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Utils;
import publisher.PublisherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newsletter prompt before a downloaded book opens (the book opens by a click on its cover).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsLetterSignUpTest {

	private PublisherServer server;
	private Activity activity;
	private BookView bookView;
	private int opened;

	@Before
	public void setUp() throws IOException {
		server = new PublisherServer(0);
		server.start();
		PapyrusConst.WEBSERVICE_URL = server.getUrl();
		PapyrusConst.USERNAMEPASSWORD = "reader@mail.example:reader123";
		BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP = true;
		BookShelfTheme.NEWSLETTER_SIGNUP_TEXT = "Join our newsletter?";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		bookView = new BookView(activity, new TitleObject(1, "1001", "The Sample Book", "", "", "", null, null, null, 2, "0", 1, null, "", "1"));
		bookView.ivbookicon.setOnClickListener(v -> opened++);
	}

	@After
	public void tearDown() {
		server.stop();
		BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP = false;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** the prompt once it shows (not the loader) */
	private Dialog prompt() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Join our newsletter?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(0, opened);
		return dialog;
	}

	private static boolean signedUpAtServer() {
		return Utils.convertStreamToString(new SocialLayer().getNewsLetterSignUp("")).contains("<UserAction>true<");
	}

	@Test
	public void enableSignsTheUserUpAtTheServerAndOpensTheBook() throws Exception {
		NewsLetterSignUp.launchNewsLetter(activity, bookView);
		prompt().findViewById(R.id.btnEnableNewsLetter).performClick();

		assertEquals(1, opened);
		waitFor(NewsLetterSignUpTest::signedUpAtServer);
	}

	@Test
	public void cancelOpensTheBookAndThePromptIsNotShownAgain() throws Exception {
		NewsLetterSignUp.launchNewsLetter(activity, bookView);
		Dialog dialog = prompt();
		dialog.findViewById(R.id.btnCancelNewsLetter).performClick();
		assertEquals(1, opened);
		assertTrue(!dialog.isShowing());

		NewsLetterSignUp.launchNewsLetter(activity, bookView);
		assertEquals(2, opened);
		assertTrue(!signedUpAtServer());
	}

	@Test
	public void aUserSignedUpAtTheServerGetsNoPrompt() throws Exception {
		new SocialLayer().setNewsLetterSignUp("", "");
		NewsLetterSignUp.launchNewsLetter(activity, bookView);

		waitFor(() -> opened == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(!(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void disabledOpensTheBookAtOnce() {
		BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP = false;
		NewsLetterSignUp.launchNewsLetter(activity, bookView);

		assertEquals(1, opened);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
