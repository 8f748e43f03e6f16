/*
 * Drives SubscriptionActivity under Robolectric against a PublisherServer started fresh for each
 * test, with the global PapyrusConst fields pointed at it. Each test opens the screen and then
 * waits for the product grid, a toast or a status panel with waitFor, which polls while advancing
 * the paused main looper. It then checks views, shared preferences and the server's own answers.
 * setUp and tearDown share the server and the saved default time zone. logIn and setOnline change
 * state the screen reads when it is created, so tests call them before open.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import net.dravafen.papertrell.PapyrusLogin;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.PendingPurchases;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.XMLUtils;
import appstore.PaidStore;
import publisher.PaidSubscriptions;
import publisher.PublisherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription screen against the store stand-in (always unpaid) and the publisher stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

	/**
	 * USER is used in three places: PapyrusConst.USERNAMEPASSWORD, the login saved by logIn, and
	 * the owner of the records put on the server. These must all be the same account for the
	 * paid-record tests to find their records.
	 */
	private static final String USER = "reader@mail.example";
	/**
	 * Record dates are passed as month/day/year strings. The expiry test later parses this same
	 * form back with SimpleDateFormat.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

	private PublisherServer server;
	private TimeZone timeZone;

	@Before
	public void setUp() throws IOException {
		// The URL is read back from the server only after start, so WEBSERVICE_URL must be set
		// after this line and not before it.
		server = new PublisherServer(0);
		server.start();
		PapyrusConst.WEBSERVICE_URL = server.getUrl();
		PapyrusConst.USERNAMEPASSWORD = USER + ":reader123";
		PapyrusConst.BOOK_SHELF_ID = "1";
		PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		// TimeZone.setDefault changes the whole JVM, so the previous default is kept here for
		// tearDown to restore and does not leak into later test classes.
		timeZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// background tasks run at once: the screen refills its product list off the main thread
		// while the grid may lay it out, a race that would make these tests fail now and then
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(timeZone);
	}

	/**
	 * Tries the condition up to 250 times. Each round moves the main looper's clock on by 100 ms
	 * and sleeps 20 ms of real time so the server's threads can answer. That allows about 5 s of
	 * real time and 25 s of looper time before the "timed out" assertion fails.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Stores the credentials under "usernamepassword" in "SharedPreference". commit() writes
	 * synchronously, so the value is in place before the activity is built.
	 * restoreWhileLoggedOutOpensTheLoginScreen leaves this out on purpose.
	 */
	private static void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreference", Context.MODE_PRIVATE).edit()
				.putString("usernamepassword", USER + ":reader123").commit();
	}

	/**
	 * A null active network info means no connection. Otherwise a connected Wi-Fi network is
	 * installed.
	 */
	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Casts whatever view has the id to TextView. A missing id fails with a NullPointerException
	 * instead of an assertion message.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the window's decor view, so views outside the activity's content layout are
	 * found too.
	 */
	private static String text(SubscriptionActivity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static SubscriptionActivity open() {
		// setup() takes the activity through create, start, resume and visible, so the screen has
		// already started its loading when this returns.
		return Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
	}

	/** the product grid once it shows its products */
	private static RecyclerView products(SubscriptionActivity activity) throws InterruptedException {
		RecyclerView grid = activity.findViewById(R.id.rvContent);
		// Waiting until the child count equals the adapter's item count makes sure every product
		// row is laid out, not just the first ones bound.
		waitFor(() -> grid.getChildCount() > 0 && grid.getChildCount() == grid.getAdapter().getItemCount());
		return grid;
	}

	@Test
	public void unsubscribedUserSeesTheProductsWithPricesAndTheAboutBanner() throws Exception {
		SubscriptionActivity activity = open();
		RecyclerView grid = products(activity);
		// The header text is filled separately from the grid, so it gets its own wait.
		waitFor(() -> text(activity, R.id.tvSetheadertxt).length() > 0);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlInactiveSubs).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rlActiveSubs).getVisibility());
		// the monthly product is the one the others are compared with: not in the grid
		assertEquals(3, grid.getChildCount());
		View threeMonths = grid.getChildAt(0);
		assertEquals("3 months", text(threeMonths, R.id.tvSubsType));
		assertEquals("$12.99", text(threeMonths, R.id.btnSubscribe));
		// The struck-through price is three monthly prices: 14.97 / 3 = 4.99. Against it, 12.99
		// saves 1.98, and 1.98 / 14.97 ≈ 0.132, which is shown rounded as "13% OFF".
		assertEquals("$ 14.97", text(threeMonths, R.id.tvSubsPrice));
		assertTrue((((TextView) threeMonths.findViewById(R.id.tvSubsPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("13% OFF", text(threeMonths, R.id.tvDiscount));
		// Child 2 is the yearly product. Child 1 is not checked.
		assertEquals("1 year", text(grid.getChildAt(2), R.id.tvSubsType));
		assertEquals("$41.99", text(grid.getChildAt(2), R.id.btnSubscribe));
		assertEquals("Read every title", text(activity, R.id.tvSetheadertxt));
		assertEquals("One subscription opens the whole shelf", text(activity, R.id.tvSetsubheadertxt));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llRestoreSubs).getVisibility());
	}

	@Test
	public void subscribingIsAnsweredUnpaidAndTheStatusStaysInactive() throws Exception {
		logIn();
		SubscriptionActivity activity = open();
		// Child 0 is the three-month product, as the first test shows.
		products(activity).getChildAt(0).findViewById(R.id.btnSubscribe).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Your purchase was not completed: the store took no payment.", ShadowToast.getTextOfLatestToast());
		// No store data is left pending for the three-month product id after the unpaid answer.
		assertEquals("", PendingPurchases.getStoreData(activity, "net.dravafen.papertrell.subscription003m"));
		assertEquals(SubscriptionActivity.SUBSCRIPTION_STATUS_INACTIVE, SharedPref.getSubscriptionStatusPref(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlInactiveSubs).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rlActiveSubs).getVisibility());
	}

	@Test
	public void aPurchaseTheStoreTookIsSentButPaysForNothingUntilTheServerHasAPaidRecord() throws Exception {
		logIn();
		// PaidStore's paid flag is static, so the finally block puts it back to unpaid for the
		// other tests.
		PaidStore.setPaid(true);
		try {
			SubscriptionActivity activity = open();
			products(activity).getChildAt(0).findViewById(R.id.btnSubscribe).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

			assertEquals("Thank you for subscribing.", ShadowToast.getTextOfLatestToast());
			assertEquals("", PendingPurchases.getStoreData(activity, "net.dravafen.papertrell.subscription003m"));
			// Asks the server directly for the status. With no paid record on the server, the
			// Status node still reads INACTIVE even though the store was paid.
			assertEquals("INACTIVE", XMLUtils.getDocNodeValue(SocialLayer.verifySubscrition(""), new String[] { "Status" }, false)[0]);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.rlInactiveSubs).getVisibility());
		} finally {
			PaidStore.setPaid(false);
		}
	}

	@Test
	public void restoreWithNothingBoughtTellsTheUser() throws Exception {
		logIn();
		SubscriptionActivity activity = open();
		products(activity);
		activity.findViewById(R.id.btnRestoreSubs).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("No subscriptions found", ShadowToast.getTextOfLatestToast());
		// The restored flag is set even though the restore found nothing.
		assertTrue(SharedPref.getValueBookShelf(activity, SharedPref.BookShelfSharedPrefKeys.RESTORED_SUBSCRIPTION, false));
	}

	@Test
	public void aPaidRecordShowsTheDaysLeftAndTheExpiryDate() throws Exception {
		LocalDate today = LocalDate.now();
		// The record runs from 10 days ago to 20 days ahead, so the screen should count 20 days
		// left from today.
		PaidSubscriptions.record(server, USER, today.minusDays(10).format(DATE), today.plusDays(20).format(DATE));
		SubscriptionActivity activity = open();
		waitFor(() -> activity.findViewById(R.id.rlActiveSubs).getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, activity.findViewById(R.id.rlInactiveSubs).getVisibility());
		assertEquals("20", text(activity, R.id.tvDays));
		assertEquals("DAYS LEFT", text(activity, R.id.tvDaysLeft));
		// The expected text reformats the same expiry date into the "EEE dd MMM yyyy" pattern,
		// using the JVM's default locale and the UTC zone set in setUp.
		String expiry = new SimpleDateFormat("EEE dd MMM yyyy").format(new SimpleDateFormat("MM/dd/yyyy").parse(today.plusDays(20).format(DATE)));
		assertEquals("Expires on " + expiry, text(activity, R.id.tvExpiresOn));
		assertTrue(text(activity, R.id.tvDescription).startsWith("You've successfully subscribed for 1 month(s)"));
	}

	@Test
	public void restoreWhileLoggedOutOpensTheLoginScreen() throws Exception {
		SubscriptionActivity activity = open();
		products(activity);
		activity.findViewById(R.id.btnRestoreSubs).performClick();

		// The login intent carries this screen's class name as "startActivityOnSuccess" inside
		// "BundleExtra", so a successful login can come back here.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(PapyrusLogin.class.getName(), login.getComponent().getClassName());
		assertEquals(SubscriptionActivity.class.getCanonicalName(), login.getBundleExtra("BundleExtra").getString("startActivityOnSuccess"));
	}

	@Test
	public void offlineTheRetrySnackbarLoadsTheStatusOnceTheNetworkIsBack() throws Exception {
		setOnline(false);
		SubscriptionActivity activity = open();
		View root = activity.getWindow().getDecorView();
		// The snackbar is shown after the activity starts, so the test waits for its action button
		// to exist.
		waitFor(() -> root.findViewById(com.google.android.material.R.id.snackbar_action) != null);
		assertEquals("No internet connection!", text(root, com.google.android.material.R.id.snackbar_text));
		// still offline: the retry offers itself again and loads nothing
		root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		// Half a second of looper time gives any reload the chance to run. The inactive panel must
		// still be the one shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlInactiveSubs).getVisibility());

		setOnline(true);
		LocalDate today = LocalDate.now();
		// A 30-day record is added while the snackbar is still offering a retry. The retry clicked
		// next must load it now that the network is back.
		PaidSubscriptions.record(server, USER, today.format(DATE), today.plusDays(30).format(DATE));
		waitFor(() -> root.findViewById(com.google.android.material.R.id.snackbar_action) != null);
		root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		waitFor(() -> activity.findViewById(R.id.rlActiveSubs).getVisibility() == View.VISIBLE);
		assertEquals("30", text(activity, R.id.tvDays));
	}

	@Test
	public void aboutOpensTheDialogAndBackClosesItBeforeTheScreen() throws Exception {
		SubscriptionActivity activity = open();
		activity.findViewById(R.id.aboutSubscriptions).performClick();
		// Idling commits the dialog fragment's transaction so it can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(about.getDialog().isShowing());

		// The first back press must only dismiss the dialog. The second one finishes the screen.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
