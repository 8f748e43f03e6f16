/*
 * Reads and writes the one BookShelf row of a shelf through the open helper of the shared
 * LibraryDB. A lookup maps the row's columns into a BookShelf, and inserts and updates go back
 * through the same four-column mapping.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The BookShelf table as the screens use it (PapyrusBaseLibraryActivity.bookShelfViewModel).
 */
public class BookShelfViewModel {

	private final SupportSQLiteOpenHelper openHelper;

	public BookShelfViewModel(Context context) {
		openHelper = LibraryDB.getLibraryDB(context).getOpenHelper();
	}

	/** the row of the shelf, null when there is none */
	public BookShelf getBookShelfByID(String bookShelfId) {
		// The shelf id is bound as a parameter, not pasted into the SQL.
		Cursor cursor = openHelper.getReadableDatabase().query("SELECT * FROM BookShelf WHERE BookShelfId = ?",
				new Object[] { bookShelfId });
		try {
			// An empty cursor means no row. BookShelfId is the primary key, so there is at most
			// one row and only the first is read.
			if (!cursor.moveToFirst()) {
				return null;
			}
			BookShelf bookShelf = new BookShelf();
			bookShelf.bookShelfId = cursor.getString(cursor.getColumnIndexOrThrow("BookShelfId"));
			bookShelf.subscriptionStatus = cursor.getInt(cursor.getColumnIndexOrThrow("SubscriptionStatus"));
			bookShelf.subscriptionStartDate = cursor.getString(cursor.getColumnIndexOrThrow("SubscriptionStartDate"));
			bookShelf.subscriptionExpiryDate = cursor.getString(cursor.getColumnIndexOrThrow("SubscriptionExpiryDate"));
			return bookShelf;
		} finally {
			// The cursor is closed in finally, so it is freed on the null return and when
			// getColumnIndexOrThrow throws.
			cursor.close();
		}
	}

	/** the new row id, or -1 when the shelf has a row already (the caller then updates it) */
	public long insertBookShelf(BookShelf bookShelf) {
		// With CONFLICT_IGNORE, a second insert with the same BookShelfId keeps the old row
		// unchanged.
		return openHelper.getWritableDatabase().insert("BookShelf", SQLiteDatabase.CONFLICT_IGNORE, toValues(bookShelf));
	}

	public void updateBookShelf(BookShelf bookShelf) {
		// Matches on bookShelfId only. A shelf with no row is changed in zero rows, so the row has
		// to be inserted first.
		openHelper.getWritableDatabase().update("BookShelf", SQLiteDatabase.CONFLICT_NONE, toValues(bookShelf),
				"BookShelfId = ?", new Object[] { bookShelf.bookShelfId });
	}

	/**
	 * All four columns are always written, so a null date is stored as NULL instead of the
	 * column's -1 default.
	 */
	private static ContentValues toValues(BookShelf bookShelf) {
		ContentValues values = new ContentValues();
		values.put("BookShelfId", bookShelf.bookShelfId);
		values.put("SubscriptionStatus", bookShelf.subscriptionStatus);
		values.put("SubscriptionStartDate", bookShelf.subscriptionStartDate);
		values.put("SubscriptionExpiryDate", bookShelf.subscriptionExpiryDate);
		return values;
	}
}
