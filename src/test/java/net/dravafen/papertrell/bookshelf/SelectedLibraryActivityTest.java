/*
 * Checks the screens opened from the shelf's slide menu. Each test builds a BookStoreActivity,
 * clicks a menu item, and either checks the class of the activity it started or starts
 * SelectedLibraryActivity with that intent, so the intent the menu item sends decides between My
 * library and Samples. Books are put in through GetBooksFromDBTest.insertBook, and since the
 * grid's adapter may be set after setup returns, waitFor polls for it. The back test draws frames
 * so the sliding panel's movement can finish.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.util.GetBooksFromDBTest;

import static net.dravafen.papertrell.bookshelf.BookStoreActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My library and Samples, reached from the shelf's slide menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedLibraryActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void noServer() {
		// the shelf's book list is not needed here: its fetch fails at once
		PapyrusConst.WEBSERVICE_URL = "";
	}

	private void insertBook(String id, String name, int zipStatus, int order) {
		// The fixed arguments 2 and null are the same for every book here; only the zip status and
		// the order vary.
		GetBooksFromDBTest.insertBook(app, id, name, zipStatus, 2, order, null);
	}

	/** the screen the shelf's slide menu item starts */
	private Intent menuItemIntent(int menuItem) {
		// Each call builds a new shelf, so one test can open several menu items.
		BookStoreActivity shelf = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		shelf.findViewById(menuItem).performClick();
		return shadowOf(shelf).getNextStartedActivity();
	}

	private SelectedLibraryActivity openFromMenu(int menuItem) {
		return Robolectric.buildActivity(SelectedLibraryActivity.class, menuItemIntent(menuItem)).setup().get();
	}

	@Test
	public void theMenuLeadsToRecentActivityAndSubscription() {
		assertEquals("net.dravafen.papertrell.bookshelf.UserActivity", menuItemIntent(R.id.bsMenuRecent).getComponent().getClassName());
		assertEquals("net.dravafen.papertrell.bookshelf.SubscriptionActivity", menuItemIntent(R.id.bsMenuSubscription).getComponent().getClassName());
	}

	private static String titles(GridView grid) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each name is followed by ';', so two titles read "First;Second;" and an empty grid
			// reads "".
			titles.append(((TitleObject) grid.getAdapter().getItem(i)).getTitleName()).append(';');
		}
		return titles.toString();
	}

	@Test
	public void myLibraryListsTheDownloadedTitlesInBookOrderAndSamplesTheSamples() throws InterruptedException {
		// Inserted with order 2 before order 1, so "First;Second;" shows the list follows book
		// order, not insert order.
		insertBook("2", "Second", 0, 2);
		insertBook("1", "First", 0, 1);
		// Zip status 1 puts this book only in Samples, where its name is expected with %20 shown
		// as a space.
		insertBook("3", "A%20Sample", 1, 3);
		final GridView library = openFromMenu(R.id.bsMenuMyLibrary).findViewById(R.id.gvmyapp);
		waitFor(() -> library.getAdapter() != null);
		assertEquals("First;Second;", titles(library));

		final GridView samples = openFromMenu(R.id.bsMenuSamples).findViewById(R.id.gvmyapp);
		waitFor(() -> samples.getAdapter() != null);
		assertEquals("A Sample;", titles(samples));
	}

	@Test
	public void anEmptyLibraryShowsAnEmptyGrid() throws InterruptedException {
		final GridView grid = openFromMenu(R.id.bsMenuMyLibrary).findViewById(R.id.gvmyapp);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(0, grid.getAdapter().getCount());
	}

	/** lets the panel's slide run: it moves on each frame drawn */
	private static void settle(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the decor view must already be laid out
		// by setup().
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms, about one second of clock, for the slide to finish in either
		// direction.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	@Test
	public void backClosesAnOpenSlideMenuFirstThenTheScreen() {
		SelectedLibraryActivity library = openFromMenu(R.id.bsMenuMyLibrary);
		CustomSlidingPanel panel = library.findViewById(R.id.sliding_pane_layout);
		library.findViewById(R.id.btnopenslidemenu).performClick();
		settle(library);
		assertTrue(panel.isOpen());

		// The first back press closes the open panel and leaves the activity running; only the
		// second finishes it.
		library.onBackPressed();
		settle(library);
		assertFalse(panel.isOpen());
		assertFalse(library.isFinishing());

		library.onBackPressed();
		assertTrue(library.isFinishing());
	}
}
