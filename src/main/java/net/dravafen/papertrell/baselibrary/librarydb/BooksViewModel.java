/*
 * A thin pass-through to the BooksDao of the shared LibraryDB. Each method forwards to the DAO
 * method of the same name, exposing only lookup by status, clearing the table and resetting
 * interrupted downloads.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.content.Context;

import java.util.List;

/**
 * The Books table as the screens use it (PapyrusBaseLibraryActivity.booksViewModel).
 */
public class BooksViewModel {

	private final BooksDao booksDao;

	public BooksViewModel(Context context) {
		booksDao = LibraryDB.getLibraryDB(context).getBooksDao();
	}

	public List<Books> getBooksByStatus(int downloadStatus) {
		return booksDao.getBooksByStatus(downloadStatus);
	}

	public void deleteAll() {
		booksDao.deleteAll();
	}

	public void cancelInterruptedDownloads() {
		booksDao.cancelInterruptedDownloads();
	}
}
