/*
 * Checks under Robolectric that the GetBooksFromDBAsync task of GetBooksFromDB returns, through
 * its BooksDbResponse callback, only the Books rows of the requested type, in a fixed order and
 * with their fields copied into TitleObjects. Each test first writes rows straight into the
 * library database with insertBook, then calls load, which starts the task and pumps the main
 * looper until the callback fires.
 */
package net.dravafen.papertrell.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.bookshelfparser.TitleObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GetBooksFromDB: the library rows of the asked type, in order, as TitleObjects.
 */
@RunWith(RobolectricTestRunner.class)
public class GetBooksFromDBTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** a Books row as DownloadService writes it */
	public static void insertBook(Context context, String id, String encodedName, int zipStatus, int downloadStatus, int order, String date) {
		// Only BookID, BookName, ZipStatus, DownloadStatus, BookOrder and the date differ between
		// rows; the checksum is always "sum" plus the id and TitleType is always 1, so the
		// assertions can predict both.
		ContentValues values = new ContentValues();
		values.put("BookID", id);
		values.put("BookName", encodedName);
		values.put("ZipStatus", zipStatus);
		values.put("DownloadedChecksum", "sum" + id);
		values.put("DownloadStatus", downloadStatus);
		values.put("BookOrder", order);
		values.put("DownloadedDateTime", date);
		values.put("TitleType", 1);
		LibraryDB.getLibraryDB(context).getOpenHelper().getWritableDatabase().insert("Books", 0, values);
	}

	/**
	 * The one-element array lets the anonymous callback raise a flag, because a captured local
	 * must be effectively final; the result list is filled before the flag is set.
	 */
	private List<TitleObject> load(int bookType) throws InterruptedException {
		final List<TitleObject> result = new ArrayList<>();
		final boolean[] done = { false };
		new GetBooksFromDB(context, bookType, 0).new GetBooksFromDBAsync(new GetBooksFromDB.BooksDbResponse() {
			@Override
			public void processFinish(ArrayList<TitleObject> output) {
				result.addAll(output);
				done[0] = true;
			}
		}).execute();
		// Each round runs what has been posted to the main looper, where the callback is
		// delivered, then sleeps 20 ms so the background work can progress: at most 250 rounds,
		// about 5 seconds, before the assertion fails with "no answer".
		for (int i = 0; i < 250 && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no answer", done[0]);
		return result;
	}

	/**
	 * Joins the ids with one space each and trims the trailing one, so two titles give "a b" and
	 * none gives "".
	 */
	private static String ids(List<TitleObject> titles) {
		String ids = "";
		for (TitleObject titleObject : titles) {
			ids += titleObject.getTitleID() + " ";
		}
		return ids.trim();
	}

	@Test
	public void returnsTheRowsOfTheAskedTypeInOrder() throws InterruptedException {
		// Type 0 expects "a b": a has BookOrder 1 and b has 2, although b is inserted first; for
		// type 1, s1 is expected before s2 even though its BookOrder is 2, so the two types are
		// not sorted alike.
		insertBook(context, "b", "Second%20Book", 0, 2, 2, "2026-01-01 10:00:00");
		insertBook(context, "a", "First+Book", 0, 2, 1, "2026-01-03 10:00:00");
		insertBook(context, "s2", "Later%20Sample", 1, 2, 1, "2026-01-02 10:00:00");
		insertBook(context, "s1", "Early%20Sample", 1, 0, 2, "2026-01-01 09:00:00");

		List<TitleObject> books = load(0);
		assertEquals("a b", ids(books));
		// The stored "First+Book" must come back as "First Book", with the plus turned into a
		// space.
		assertEquals("First Book", books.get(0).getTitleName());
		assertEquals("sumb", books.get(1).getBookChecksum());
		assertEquals(2, books.get(1).getOrder());

		List<TitleObject> samples = load(1);
		assertEquals("s1 s2", ids(samples));
	}

	@Test
	public void anotherTypeGivesNoTitles() throws InterruptedException {
		// A null date must not stop the query; the row has type 0, so type 2 has to match nothing.
		insertBook(context, "a", "A", 0, 2, 1, null);
		assertTrue(load(2).isEmpty());
	}
}
