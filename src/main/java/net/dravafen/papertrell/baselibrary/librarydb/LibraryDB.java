/*
 * Opens the app's SQLite library database and creates its two tables on first use. getLibraryDB
 * keeps one instance tied to the application context, and the view models take its open helper or
 * BooksDao from it. A different application context causes the old helper to be closed and a new
 * one built.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * The library database: the Books the user has downloaded (or is downloading) and the BookShelf
 * row with the subscription state. One instance per process.
 */
public class LibraryDB {

	private static final String DB_NAME = "library_database";
	/**
	 * Given to the helper's callback; raising it makes the helper call onUpgrade on a database
	 * that already exists.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * The single instance. getLibraryDB replaces it when the application context changes.
	 */
	private static LibraryDB libraryDB;

	/**
	 * The application context. getLibraryDB compares it by identity to decide whether this
	 * instance still fits.
	 */
	private final Context context;
	private final SupportSQLiteOpenHelper openHelper;
	private final BooksDao booksDao;

	private LibraryDB(Context context) {
		this.context = context;
		SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration
				.builder(context).name(DB_NAME).callback(new SupportSQLiteOpenHelper.Callback(DB_VERSION) {
					// Runs only when the database file is first created, not on later opens.
					// BookID being UNIQUE means the BookID-keyed updates in BooksDao touch at most
					// one row.
					@Override
					public void onCreate(SupportSQLiteDatabase db) {
						// the columns the Books/BookShelf tables of PapyrusDB gained in DatabaseHelper's migrations
						db.execSQL("CREATE TABLE IF NOT EXISTS Books (Pk INTEGER PRIMARY KEY AUTOINCREMENT, BookID TEXT NOT NULL UNIQUE,"
								+ " BookName TEXT, ImgUrl TEXT, CdnUrl TEXT, ZipUrl TEXT, DownloadedChecksum TEXT, BookImageCheckSum TEXT,"
								+ " DownloadStatus INTEGER NOT NULL DEFAULT 0, BookVersion TEXT, DownloadedDateTime TEXT,"
								+ " Purchased INTEGER NOT NULL DEFAULT 0, AccessToken TEXT, IsStatsAccessToken INTEGER NOT NULL DEFAULT 0,"
								+ " BookOrder INTEGER NOT NULL DEFAULT 0, FlurryAPIKey TEXT, TitlePrice TEXT NOT NULL DEFAULT 0,"
								+ " TitlePurchaseStatus INTEGER NOT NULL DEFAULT 0, Size TEXT NOT NULL DEFAULT 0,"
								+ " ZipStatus INTEGER DEFAULT -1, TitleType INTEGER DEFAULT 1)");
						db.execSQL("CREATE TABLE IF NOT EXISTS BookShelf (BookShelfId TEXT PRIMARY KEY NOT NULL, DownloadedChecksum TEXT,"
								+ " AccessToken TEXT, SubscriptionStatus INTEGER DEFAULT -1, SubscriptionExpiryDate TEXT DEFAULT -1,"
								+ " SubscriptionStartDate TEXT DEFAULT -1)");
					}

					@Override
					public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
					}
				}).build();
		// The helper opens lazily: the file and tables appear on the first getReadableDatabase or
		// getWritableDatabase call, not here.
		openHelper = new FrameworkSQLiteOpenHelperFactory().create(configuration);
		booksDao = new BooksDao(openHelper);
	}

	/**
	 * Synchronized, so two threads cannot each build an instance and leave one helper unclosed.
	 */
	public static synchronized LibraryDB getLibraryDB(Context context) {
		// a new application (as each Robolectric test has) gets its own database
		if (libraryDB == null || libraryDB.context != context.getApplicationContext()) {
			if (libraryDB != null) {
				// The old helper is closed before the instance is replaced, so its connection does
				// not stay open.
				libraryDB.openHelper.close();
			}
			// Only the application context is kept, so the static instance never holds an
			// activity.
			libraryDB = new LibraryDB(context.getApplicationContext());
		}
		return libraryDB;
	}

	public SupportSQLiteOpenHelper getOpenHelper() {
		return openHelper;
	}

	public BooksDao getBooksDao() {
		return booksDao;
	}
}
