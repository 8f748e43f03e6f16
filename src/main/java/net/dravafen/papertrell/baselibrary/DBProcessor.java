package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.dravafen.papertrell.utils.Utils;

/**
 * Runs plain SQL on one of the app's databases (see DatabaseHelper): type 0 is the main
 * database (PapyrusDB), type 1 the extras database (PapertrellExtras: the readers' bookmark and
 * settings tables). The database is opened on first use.
 */
public class DBProcessor {

	private static final String TAG = "DBProcessor";
	public static final int DB_TYPE_PAPERTRELL_EXTRAS = 1;

	private final DatabaseHelper dbHelper;

	public DBProcessor(Context context, int dbType) {
		if (dbType == DB_TYPE_PAPERTRELL_EXTRAS) {
			dbHelper = new DatabaseHelper(context, DatabaseHelper.PAPERTRELL_EXTRAS_DB_NAME,
					context.getDatabasePath(DatabaseHelper.PAPERTRELL_EXTRAS_DB_NAME).getAbsolutePath(), false,
					DatabaseHelper.PAPERTRELL_EXTRA_DB_VERSION);
		} else {
			dbHelper = new DatabaseHelper(context, DatabaseHelper.PAPERTRELL_DB_VERSION);
		}
	}

	private SQLiteDatabase getDatabase() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Runs a statement that returns no rows (CREATE, INSERT, UPDATE, DELETE, ...).
	 *
	 * @return false when the statement failed
	 */
	public boolean executeDBManagement(String query) {
		try {
			getDatabase().execSQL(query);
			return true;
		} catch (SQLException e) {
			Utils.Loge(TAG, "executeDBManagement " + query + ": " + e);
			return false;
		}
	}

	/**
	 * @return the rows of the query, or null when it failed
	 */
	public Cursor executeQuery(String query) {
		try {
			return getDatabase().rawQuery(query, null);
		} catch (SQLException e) {
			Utils.Loge(TAG, "executeQuery " + query + ": " + e);
			return null;
		}
	}
}
