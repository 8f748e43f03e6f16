package net.dravafen.papertrell.baselibrary.librarydb;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries on the Books table. Values go in as bound parameters; an ORDER BY cannot be bound,
 * so orderBy is the callers' fixed "Column [ASC|DESC]" text.
 */
public class BooksDao {

	private final SupportSQLiteOpenHelper openHelper;

	BooksDao(SupportSQLiteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}

	/** the rows of the given zip status (1 = sample), in orderBy order, limit rows from offset */
	public List<Books> getBooksSampleZipStatus(int zipStatus, String orderBy, int limit, int offset) {
		return query("SELECT * FROM Books WHERE ZipStatus = ? ORDER BY " + orderBy + " LIMIT ? OFFSET ?",
				new Object[] { zipStatus, limit, offset });
	}

	/** the rows whose zip status is not the given one, in orderBy order */
	public List<Books> getWhereZipNotEquals(int zipStatus, String orderBy) {
		return query("SELECT * FROM Books WHERE ZipStatus != ? ORDER BY " + orderBy,
				new Object[] { zipStatus });
	}

	public List<Books> getBooksByStatus(int downloadStatus) {
		return query("SELECT * FROM Books WHERE DownloadStatus = ?", new Object[] { downloadStatus });
	}

	public void updateDownloadStatus(int downloadStatus, String bookId) {
		openHelper.getWritableDatabase().execSQL("UPDATE Books SET DownloadStatus = ? WHERE BookID = ?",
				new Object[] { downloadStatus, bookId });
	}

	public void updateAccessToken(String accessToken, boolean isStatsAccessToken, String bookId) {
		openHelper.getWritableDatabase().execSQL("UPDATE Books SET AccessToken = ?, IsStatsAccessToken = ? WHERE BookID = ?",
				new Object[] { accessToken, isStatsAccessToken ? 1 : 0, bookId });
	}

	/**
	 * A download the app did not live to finish: queued/downloading (1) or unzipping (3) go back
	 * to not downloaded (0), an update in progress (5) back to update available (4).
	 */
	public void cancelInterruptedDownloads() {
		openHelper.getWritableDatabase().execSQL("UPDATE Books SET DownloadStatus = ? WHERE DownloadStatus IN (?, ?)",
				new Object[] { 0, 1, 3 });
		openHelper.getWritableDatabase().execSQL("UPDATE Books SET DownloadStatus = ? WHERE DownloadStatus = ?",
				new Object[] { 4, 5 });
	}

	public void deleteAll() {
		openHelper.getWritableDatabase().execSQL("DELETE FROM Books");
	}

	private List<Books> query(String sql, Object[] args) {
		List<Books> books = new ArrayList<>();
		Cursor cursor = openHelper.getReadableDatabase().query(sql, args);
		try {
			while (cursor.moveToNext()) {
				books.add(Books.fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return books;
	}
}
