/*
 * Checks DatabaseHelper against SQLite files that the tests write directly with the platform API:
 * an upgrade from schema version 9, deletion of one book's rows from the bookmark and highlight
 * databases, deletion when those databases are absent, and the two export calls. Each test builds
 * its starting database with create() and closes it, so the code under test opens the file itself;
 * results are then read back with raw queries.
 */
package net.dravafen.papertrell.baselibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Uses the same path the app's helpers get for a database of this name; mkdirs creates the
	 * databases folder if the sandbox has none yet.
	 */
	private SQLiteDatabase create(String name) {
		File file = context.getDatabasePath(name);
		file.getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	/**
	 * Reads no rows: LIMIT 0 returns an empty cursor that still carries the table's column names,
	 * and getColumnIndex gives -1 for a missing column. The table name is joined into the SQL, so
	 * only fixed names are passed.
	 */
	private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
		try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
			return c.getColumnIndex(column) >= 0;
		}
	}

	@Test
	public void upgradeFromVersion9AddsTheColumnsOfEachLaterStep() {
		// A version-9 schema built by hand, with one Books row so the defaults of the columns
		// added later can be checked on existing data.
		SQLiteDatabase old = create(DatabaseHelper.PAPERTRELL_DB_NAME);
		old.execSQL("CREATE TABLE 'Books' ('BookId' TEXT, 'BookOrder' INTEGER NOT NULL DEFAULT 0)");
		old.execSQL("CREATE TABLE 'BookShelf' ('BookShelfId' TEXT PRIMARY KEY NOT NULL, 'DownloadedChecksum' TEXT, 'AccessToken' TEXT)");
		old.execSQL("INSERT INTO Books (BookId) VALUES ('1')");
		old.setVersion(9);
		// Closed before the helper opens the same file, so the helper finds version 9 and upgrades
		// it instead of creating a new schema.
		old.close();

		DatabaseHelper helper = new DatabaseHelper(context, DatabaseHelper.PAPERTRELL_DB_NAME, null, false,
				DatabaseHelper.PAPERTRELL_DB_VERSION);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The upgrade is expected to end at version 13 and to give the existing row ZipStatus -1
		// and TitleType 1.
		assertEquals(13, db.getVersion());
		assertTrue(hasColumn(db, "Books", "ZipStatus"));
		assertTrue(hasColumn(db, "Books", "TitleType"));
		assertTrue(hasColumn(db, "BookShelf", "SubscriptionStatus"));
		assertTrue(hasColumn(db, "BookShelf", "SubscriptionExpiryDate"));
		assertTrue(hasColumn(db, "BookShelf", "SubscriptionStartDate"));
		try (Cursor c = db.rawQuery("SELECT ZipStatus, TitleType FROM Books", null)) {
			assertTrue(c.moveToFirst());
			assertEquals(-1, c.getInt(0));
			assertEquals(1, c.getInt(1));
		}
		helper.close();
	}

	@Test
	public void deletesOnlyThatBooksBookmarksAndHighlights() {
		// Each table lives in its own file, named from the lowercased table name: BOOKMARKS gives
		// bookmarks_database.
		for (String table : new String[]{"BOOKMARKS", "HIGHLIGHTS"}) {
			SQLiteDatabase db = create(table.toLowerCase() + "_database");
			db.execSQL("CREATE TABLE " + table + " (bookID TEXT, location TEXT)");
			// Two rows for book '1' and one for book '2': a delete that ignored the book id would
			// leave none, one that did nothing would leave three.
			db.execSQL("INSERT INTO " + table + " VALUES ('1', 'a'), ('1', 'b'), ('2', 'c')");
			db.setVersion(3);
			db.close();
		}

		DatabaseHelper.deleteBookmarksFor(context, "1");
		DatabaseHelper.deleteHighlightsFor(context, "1");

		for (String table : new String[]{"BOOKMARKS", "HIGHLIGHTS"}) {
			SQLiteDatabase db = create(table.toLowerCase() + "_database");
			try (Cursor c = db.rawQuery("SELECT bookID FROM " + table, null)) {
				// Exactly the row of book '2' must remain in each table.
				assertEquals(1, c.getCount());
				c.moveToFirst();
				assertEquals("2", c.getString(0));
			}
			db.close();
		}
	}

	@Test
	public void deleteCreatesNoDatabaseWhenNoneExists() {
		DatabaseHelper.deleteBookmarksFor(context, "1");
		DatabaseHelper.deleteHighlightsFor(context, "1");
		assertFalse(context.getDatabasePath("bookmarks_database").exists());
		assertFalse(context.getDatabasePath("highlights_database").exists());
	}

	@Test
	public void exportsWriteAPrivateCopyOfTheDatabase() throws Exception {
		SQLiteDatabase db = create(DatabaseHelper.PAPERTRELL_DB_NAME);
		db.execSQL("CREATE TABLE Books (BookId TEXT)");
		db.close();
		// The bytes of the closed database are read before any export, so each copy can be
		// compared with it byte for byte.
		byte[] original = Files.readAllBytes(context.getDatabasePath(DatabaseHelper.PAPERTRELL_DB_NAME).toPath());
		// The base directory is pointed at a new empty temp folder, so the check that no backup
		// lands there cannot be fooled by older files.
		File base = Files.createTempDirectory("papyrus").toFile();
		PapyrusConst.PAPYRUS_BASE_DIRECTORY = base.getAbsolutePath();
		PapyrusConst.CURRENT_BOOK_ID = "";

		DatabaseHelper.exportDbToPath(context);
		new DatabaseHelper(context, DatabaseHelper.PAPERTRELL_DB_VERSION).exportDatabse("");

		// the database holds access tokens and purchases: no copy goes to shared storage
		assertArrayEquals(original, Files.readAllBytes(new File(context.getFilesDir(), "PapyrusDb_backup.db").toPath()));
		assertArrayEquals(original, Files.readAllBytes(new File(context.getFilesDir(), "backupname.db").toPath()));
		// Neither the base directory nor external storage may receive a copy; both copies go to
		// the app's private files folder.
		assertFalse(new File(base, "PapyrusDb_backup.db").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "backupname.db").exists());
	}
}
