/*
 * Tests PapyrusLogin, ServerSettings and ExternalBrowser under Robolectric against a
 * PublisherServer started on port 0 before each test, with its URL written to the app's
 * preferences first. The server subclass records each request's Authorization header, so tests can
 * check what the app sent, or that it sent nothing. Tests start the login screen with startLogin
 * and act through control ids, while waitFor pumps the main looper because background tasks and
 * the server run on real threads. Each test then checks toasts, started intents, the saved login
 * preferences or the URLs loaded.
 */
package net.dravafen.papertrell;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser;
import publisher.PublisherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen's jobs, against the publisher stand-in started on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class PapyrusLoginTest {

	// ids PapyrusLogin gives its controls
	private static final int LOGIN_ID = 1;
	private static final int SETTINGS_ID = 2;
	private static final int FORGOT_PASSWORD_ID = 3;
	private static final int TRY_IT_ID = 4;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Copy-on-write because the server's handler threads add to the list while the test thread
	 * reads it.
	 */
	private final List<String> authorizations = new CopyOnWriteArrayList<>();
	private PublisherServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; getUrl then reports the port actually chosen.
		server = new PublisherServer(0) {
			@Override
			protected String authenticatedUser(HttpExchange exchange) throws IOException {
				// The header is recorded before authentication, so refused logins are captured
				// too.
				authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
				return super.authenticatedUser(exchange);
			}
		};
		server.start();
		// Written before any activity starts, so the login screen reads this URL when it starts.
		setWebserviceUrl(server.getUrl());
	}

	@After
	public void stopServer() {
		// Stopping frees the port for the next test's server.
		server.stop();
	}

	@Test
	public void startShowsTheLoginScreen() {
		PapyrusLogin login = startLogin();
		assertNotNull(login.findViewById(LOGIN_ID));
		assertFalse(login.isFinishing());
		// Starting copies the preference URL into PapyrusConst and leaves the base directory in
		// place.
		assertEquals(server.getUrl(), PapyrusConst.WEBSERVICE_URL);
		assertTrue(new java.io.File(PapyrusConst.PAPYRUS_BASE_DIRECTORY).isDirectory());
	}

	@Test
	public void goodLoginOpensTheBookshelfAndIsRemembered() {
		PapyrusLogin login = startLogin();
		// The user name is typed with a capital letter: the header must carry it lower-cased,
		// while the remembered preference keeps it as typed.
		typeAndLogin(login, "Reader@mail.example", "reader123");
		Intent next = waitForStartedActivity(login);
		assertEquals(BookStoreActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Expected header: Base64 of the lower-cased user, a colon, Base64 of the password, then
		// ":encrypted".
		assertEquals(encoded("reader@mail.example") + ":" + encoded("reader123") + ":encrypted", authorizations.get(0));
		assertEquals("Reader@mail.example:reader123", loginPreferences().getString("usernamepassword", ""));
	}

	@Test
	public void wrongPasswordShowsTheInvalidLoginToast() {
		PapyrusLogin login = startLogin();
		typeAndLogin(login, "reader@mail.example", "wrong");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.invalid_email_or_password_msg), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login leaves usernamepassword unsaved, read here with "" as the default.
		assertEquals("", loginPreferences().getString("usernamepassword", ""));
	}

	@Test
	public void serverErrorIsNoLogin() {
		// Requests go to a path under the server that it does not serve, so the login fails and
		// must end with a toast, nothing started and nothing saved.
		setWebserviceUrl(server.getUrl() + "missing/");
		PapyrusLogin login = startLogin();
		typeAndLogin(login, "reader@mail.example", "reader123");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", loginPreferences().getString("usernamepassword", ""));
	}

	@Test
	public void emptyPasswordAndMalformedOrEmptyEmailShowFieldErrorsWithoutARequest() {
		PapyrusLogin login = startLogin();
		EditText userName = login.findViewById(R.id.txtUsername);
		// A malformed address and an empty password set errors on both fields.
		typeAndLogin(login, "not-an-email", "");
		assertNotNull(((EditText) login.findViewById(R.id.txtPassword)).getError());
		assertEquals("Please enter a valid email address.", userName.getError().toString());
		// A single space counts as an empty address, not a malformed one.
		typeAndLogin(login, " ", "reader123");
		assertEquals("Please enter your email address.", userName.getError().toString());
		// No dialog and no recorded header show that the field checks stopped the login before any
		// request.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(authorizations.isEmpty());
	}

	@Test
	public void rememberedLoginGoesStraightOn() {
		// Seeds a remembered login; startLogin's wait then ends on the activity finishing, as no
		// login view need appear.
		loginPreferences().edit().putString("usernamepassword", "reader@mail.example:reader123").putBoolean("remembered", true).commit();
		PapyrusLogin login = startLogin();
		assertTrue(login.isFinishing());
		assertEquals(BookStoreActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The remembered credentials are also copied into PapyrusConst on start.
		assertEquals("reader@mail.example:reader123", PapyrusConst.USERNAMEPASSWORD);
	}

	@Test
	public void tryItIsRefusedByTheServer() {
		PapyrusLogin login = startLogin();
		login.findViewById(TRY_IT_ID).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.invalid_email_or_password_msg), ShadowToast.getTextOfLatestToast());
		// Only the user part of the header is checked; the server refuses the trial account, so
		// the invalid-login toast shows and nothing is started.
		assertTrue(authorizations.get(0).startsWith(encoded("trial.reader@mail.example") + ":"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordOpensTheBrowser() {
		PapyrusLogin login = startLogin();
		login.findViewById(FORGOT_PASSWORD_ID).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ExternalBrowser.class.getName(), intent.getComponent().getClassName());

		// The intent from the forgot-password click is used as is, so the browser must load the
		// page URL it carries.
		ExternalBrowser browser = Robolectric.buildActivity(ExternalBrowser.class, intent).setup().get();
		WebView webView = browser.findViewById(R.id.webviewcompontent);
		String url = "http://www.publisher.example/web/SSL/ForgotPassword.aspx";
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		browser.findViewById(R.id.ibOptions).performClick();
		PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(options).isShowing());
		MenuItem openInBrowser = options.getMenu().getItem(0);
		assertEquals("Open in browser", openInBrowser.getTitle().toString());
		// Calls the menu's listener directly as a click would; item 0 must hand the same URL to an
		// outside ACTION_VIEW intent.
		shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(openInBrowser);
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(url), view.getData());

		// The back button finishes the browser.
		browser.findViewById(R.id.ibBack).performClick();
		assertTrue(browser.isFinishing());
	}

	/** A papertrell link loads the whole address its url parameter holds, query and plus sign kept. */
	@Test
	public void papertrellLinkLoadsItsEncodedUrl() {
		Bundle bundle = new Bundle();
		// The url parameter is percent-decoded once: %3A, %2F, %3F, %3D and %26 become characters
		// while %252B becomes %2B, so the plus signs stay encoded in the loaded query.
		bundle.putString("browserUrl", "papertrell://browser?url=http%3A%2F%2Fwww.publisher.example%2Fsearch%3Fq%3DC%252B%252B%26page%3D2");
		ExternalBrowser browser = Robolectric.buildActivity(ExternalBrowser.class, new Intent(app, ExternalBrowser.class).putExtra("BundleExtra", bundle)).setup().get();
		WebView webView = browser.findViewById(R.id.webviewcompontent);
		assertEquals("http://www.publisher.example/search?q=C%2B%2B&page=2", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void serverSettingsChangeTheUrlOfTheNextLogin() {
		// An address other than the server's, so the login below can succeed only through the URL
		// saved in ServerSettings.
		setWebserviceUrl("http://127.0.0.1:1/");
		PapyrusLogin login = startLogin();
		login.findViewById(SETTINGS_ID).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ServerSettings.class.getName(), intent.getComponent().getClassName());

		ServerSettings settings = Robolectric.buildActivity(ServerSettings.class, intent).setup().get();
		EditText url = settings.findViewById(R.id.txtWebserviceUrl);
		// The settings screen opens showing the URL currently saved.
		assertEquals("http://127.0.0.1:1/", url.getText().toString());
		url.setText(server.getUrl());
		settings.findViewById(R.id.btnSaveSettings).performClick();
		assertTrue(settings.isFinishing());

		// The same login activity is reused, so the saved URL must take effect for its very next
		// request.
		typeAndLogin(login, "reader@mail.example", "reader123");
		assertEquals(BookStoreActivity.class.getName(), waitForStartedActivity(login).getComponent().getClassName());
		assertEquals(server.getUrl(), ServerSettings.getWebserviceURL(app));
	}

	private void setWebserviceUrl(String url) {
		// Same preferences file and key that ServerSettings reads, taken from its constants; mode
		// 0 is MODE_PRIVATE.
		app.getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES, 0).edit().putString(ServerSettings.WEBSERVICE_URL_KEY, url).commit();
	}

	private SharedPreferences loginPreferences() {
		return app.getSharedPreferences("SharedPreference", 0);
	}

	/** Starts PapyrusLogin as the launcher does and waits for its setup to end. */
	private PapyrusLogin startLogin() {
		PapyrusLogin login = Robolectric.buildActivity(PapyrusLogin.class).setup().get();
		// Setup ends either with the login button shown or, for a remembered login, with the
		// activity finishing.
		waitFor(() -> login.findViewById(LOGIN_ID) != null || login.isFinishing());
		return login;
	}

	private void typeAndLogin(PapyrusLogin login, String user, String password) {
		((EditText) login.findViewById(R.id.txtUsername)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(LOGIN_ID).performClick();
	}

	private Intent waitForStartedActivity(PapyrusLogin login) {
		// getNextStartedActivity removes the intent it returns, so the first non-null result is
		// kept in the array, which the lambda can write where a local could not be assigned.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper until the condition holds (background tasks and the server run on real threads). */
	private static void waitFor(BooleanSupplier condition) {
		// Gives up silently after 10 seconds of real time; the caller's assertions then fail with
		// their own messages.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Base64 of the UTF-8 bytes, the form the expected Authorization headers are built from.
	 */
	private static String encoded(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
