/*
 * Writes rows straight into the Books table through the library database's open helper and checks
 * what the view models read back: a second row for a BookID is refused, cancelInterruptedDownloads
 * resets interrupted statuses, and inserting an existing shelf row fails while updating it works.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The library database's rules the download and subscription code rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryDBTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Conflict algorithm 0 is SQLiteDatabase.CONFLICT_NONE, so a constraint violation throws
	 * SQLiteConstraintException instead of being ignored or replacing the row.
	 */
	private void insertBook(String id, int downloadStatus) {
		ContentValues values = new ContentValues();
		values.put("BookID", id);
		values.put("DownloadStatus", downloadStatus);
		LibraryDB.getLibraryDB(context).getOpenHelper().getWritableDatabase().insert("Books", 0, values);
	}

	@Test
	public void aSecondRowOfABookFailsSoDownloadServiceUpdatesIt() {
		insertBook("1001", 1);
		try {
			insertBook("1001", 2);
			fail("a second row of the same BookID");
		} catch (SQLiteConstraintException expected) {
		}
		ContentValues values = new ContentValues();
		values.put("DownloadStatus", 2);
		SupportSQLiteDatabase db = LibraryDB.getLibraryDB(context).getOpenHelper().getWritableDatabase();
		// The update matches BookId while the insert wrote BookID; SQLite column names are
		// case-insensitive, so both name the same column.
		db.update("Books", 0, values, "BookId = ?", new Object[] { "1001" });
		assertEquals("1001", new BooksViewModel(context).getBooksByStatus(2).get(0).getBookID());
	}

	@Test
	public void interruptedDownloadsGoBackToTheirStateBefore() {
		// Statuses 1, 3 and 5 are the ones expected to be reset; the book at status 2 must stay as
		// it is.
		insertBook("downloading", 1);
		insertBook("unzipping", 3);
		insertBook("updating", 5);
		insertBook("done", 2);
		BooksViewModel booksViewModel = new BooksViewModel(context);
		booksViewModel.cancelInterruptedDownloads();
		// Statuses 1 and 3 are expected to become 0, giving two books at 0, and status 5 to become
		// 4.
		assertEquals(2, booksViewModel.getBooksByStatus(0).size());
		assertEquals("updating", booksViewModel.getBooksByStatus(4).get(0).getBookID());
		assertEquals("done", booksViewModel.getBooksByStatus(2).get(0).getBookID());
	}

	@Test
	public void anExistingShelfRowIsNotInsertedAgainButUpdated() {
		BookShelfViewModel bookShelfViewModel = new BookShelfViewModel(context);
		BookShelf bookShelf = new BookShelf();
		bookShelf.setBookShelfId("shelf");
		bookShelf.setSubscriptionStatus(1);
		bookShelf.setSubscriptionExpiryDate("2027-01-01");
		// A first insert returns a row id of 0 or more.
		assertTrue(bookShelfViewModel.insertBookShelf(bookShelf) >= 0);

		bookShelf.setSubscriptionStatus(0);
		// Inserting the same id again returns a negative value instead of throwing, so the changed
		// status must be written with updateBookShelf.
		assertTrue(bookShelfViewModel.insertBookShelf(bookShelf) < 0);
		bookShelfViewModel.updateBookShelf(bookShelf);
		BookShelf stored = bookShelfViewModel.getBookShelfByID("shelf");
		assertEquals(0, stored.getSubscriptionStatus());
		// The expiry date set earlier survives the update, and an unknown id gives null.
		assertEquals("2027-01-01", stored.getSubscriptionExpiryDate());
		assertEquals(null, bookShelfViewModel.getBookShelfByID("other"));
	}
}
