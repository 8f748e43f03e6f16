/*
 * Runs UserActivity in two modes. When BookStoreActivity's static title map holds titles, the
 * screen shows them directly. When it is empty, the screen asks a fresh PublisherServer for the
 * titles recorded with recordRecentTitle, and finishes with RESULT_CANCELED if there are none.
 * Tests read the shown names through names and borrow waitFor from BookStoreActivityTest.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import publisher.PublisherServer;

import static net.dravafen.papertrell.bookshelf.BookStoreActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recent activity: the titles the shelf holds, or else those the publisher stand-in keeps for the
 * user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

	private PublisherServer server;

	@Before
	public void startServer() throws IOException {
		server = new PublisherServer(0);
		server.start();
		PapyrusConst.WEBSERVICE_URL = server.getUrl();
		PapyrusConst.USERNAMEPASSWORD = "reader@mail.example:reader123";
		// These collections are static and outlive each activity, so they are cleared to keep one
		// test's titles out of the next.
		BookStoreActivity.mapUserTitles.clear();
		BookStoreActivity.userTitleList.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Builds a TitleObject in which only the id and the shown name change between calls. All other
	 * arguments are fixed.
	 */
	private static TitleObject title(String id, String name) {
		return new TitleObject(1, id, name, "", "", "", null, null, null, 0, "0", 1, null, "", "1");
	}

	/** the names the recent activity view shows, in order */
	private static String names(UserActivity activity) {
		// The first child of the holder is the recent-activity view. Its title rows are joined
		// with a ';' after each name, for example "First;Second;".
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.lltypelistcoverflowholder);
		ViewGroup titles = (ViewGroup) holder.getChildAt(0).findViewById(R.id.llUserActionsTitles);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < titles.getChildCount(); i++) {
			names.append(((TextView) titles.getChildAt(i).findViewById(R.id.tvTitleName)).getText()).append(';');
		}
		return names.toString();
	}

	@Test
	public void showsTheShelfsTitlesAndCloseReturnsOk() {
		BookStoreActivity.mapUserTitles.put("1", title("1", "First"));
		BookStoreActivity.mapUserTitles.put("2", title("2", "Second"));
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlParent).getVisibility());
		assertEquals("First;Second;", names(activity));
		activity.findViewById(R.id.btnUserActionsClose).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void withAnEmptyShelfShowsTheUsersRecentTitlesFromTheServerNewestFirst() throws Exception {
		// 1002 is recorded last, so "newest first" puts its title first in the expected list.
		server.recordRecentTitle("reader@mail.example", "1001");
		server.recordRecentTitle("reader@mail.example", "1002");
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();

		// Waiting for either outcome makes a screen that closes fail on the names check instead of
		// on a timeout.
		waitFor(() -> activity.findViewById(R.id.rlParent).getVisibility() == View.VISIBLE || activity.isFinishing());
		assertEquals("Garden Pictures;The Sample Book;", names(activity));
	}

	@Test
	public void withNoRecentTitlesTheScreenClosesCanceled() throws Exception {
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();

		// No recent titles are recorded on the server for this user, so the screen is expected to
		// close by itself.
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(View.GONE, activity.findViewById(R.id.rlParent).getVisibility());
	}
}
