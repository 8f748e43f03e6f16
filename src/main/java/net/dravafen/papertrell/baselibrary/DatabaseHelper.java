/*
 * Manages SQLite database files: it installs a bundled database from the app's assets, opens it
 * straight from a full path, steps the main database's schema forward by version, and copies the
 * main database into the app's files directory as a backup. The usual order is to construct the
 * helper, call initializeDataBase, then call openDataBase or getWritableDatabase. Those two calls
 * share the myDataBase handle, and close releases it. Helper-managed opens go through
 * SQLiteOpenHelper, which calls onCreate and onUpgrade. The static delete helpers reuse the class
 * on two other database files to remove one book's rows.
 */
package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import net.dravafen.papertrell.utils.Utils;

public class DatabaseHelper extends SQLiteOpenHelper{

	/**
	 * The name of the bundled asset and the name of the database file are the same string, because
	 * copyDataBase opens the asset by CURR_DB_NAME.
	 */
	public static final String SAS_DB_NAME = "sasdb.jpg";
	public static final int SAS_DB_VERSION = 4;

	public static final String PAPERTRELL_EXTRAS_DB_NAME = "PapertrellExtras.sqlite";
	public static final int PAPERTRELL_EXTRA_DB_VERSION = 4;

	public static final String PAPERTRELL_DB_NAME = "PapyrusDB.jpg";
	/**
	 * Steps in onUpgrade are keyed to numbers up to 12, so moving from 12 to 13 runs no new
	 * statement.
	 */
	public static final int PAPERTRELL_DB_VERSION = 13;

	/**
	 * Full path used for direct opens. It may differ from the default path that SQLiteOpenHelper
	 * derives from the database name.
	 */
	private String DB_PATH;
	private String CURR_DB_NAME;
	private boolean createDatabase = false;

	/**
	 * Handle opened by path, bypassing the helper's version handling. It is reused by
	 * getWritableDatabase until closed.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;
	private int CURR_DB_VERSION;
	private boolean shouldCopyDBToSDCard = true;

	public DatabaseHelper(Context context, int version)
	{
		super(context, PAPERTRELL_DB_NAME, null, version);
		this.myContext = context;
		// Resolves the main database to the app's default databases directory, so direct opens and
		// helper opens point at the same file.
		init(PAPERTRELL_DB_NAME, version, context.getDatabasePath(PAPERTRELL_DB_NAME).getAbsolutePath(),
				true);

	}

	public DatabaseHelper(Context context, String dbName, String dbFullPath,
			boolean shouldCopyDBToSDCard, int dbVersion)
	{
		super(context, dbName, null, dbVersion);
		this.myContext = context;
		init(dbName, dbVersion, dbFullPath, shouldCopyDBToSDCard);

	}

	private void init(String dbName, int dbVersion, String dbFullPath,
			boolean shouldCopyDBToSDCard)
	{
		Utils.Logd("databasehelper","db details dbname:"+dbName+ " :dbVersion:"+dbVersion+ " :dbFullPath: "+dbFullPath+ " :shouldCopyDBToSDCard:"+shouldCopyDBToSDCard);
		this.CURR_DB_NAME = dbName;
		this.shouldCopyDBToSDCard = shouldCopyDBToSDCard;
		this.DB_PATH = dbFullPath;
		this.CURR_DB_VERSION = dbVersion;
	}

	/**
	 * Copies the asset only when checkdatabase cannot open a database at DB_PATH. An existing file
	 * is never overwritten here.
	 */
	public void initializeDataBase() throws IOException{

		boolean dbExist = checkdatabase();

		if(dbExist)
		{
			Utils.Logv("DB-changes","Database exists");
			System.out.println("Database exists");

		}else
		{
			System.out.println("Database doesn't exist");
			this.copyDataBase();
		}

	}

	/**
	 * Any earlier handle is closed first so that repeated calls don't leave handles open.
	 * openOrCreateDatabase makes an empty database if no file is at DB_PATH.
	 */
	public SQLiteDatabase openDataBase() throws SQLException
	{
		if (myDataBase != null) {
			if (myDataBase.isOpen()) {
				myDataBase.close();
			}
			myDataBase = null;
		}
		File dbFile = new File(DB_PATH);
		myDataBase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		return myDataBase;
	}

	/**
	 * Reports existence by trying a read-write open. A missing or unopenable file throws, leaves
	 * checkDB null, and returns false.
	 */
	private boolean checkdatabase()
	{
		SQLiteDatabase checkDB = null;
		try
		{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		if(checkDB != null)
		{
			checkDB.close();
		}

		// Runs on every check, whether or not the database exists, so a backup copy is refreshed
		// each time initializeDataBase is called.
		exportDatabse("");

		return checkDB != null ? true : false;
	}

	public void exportDatabse(String databaseName)
	{
		try
		{
			File filesDir = myContext.getFilesDir();

			// The copy is skipped silently when the files directory isn't writable.
			if(filesDir.canWrite())
			{
				Utils.Logv("Subscription_check","Subscription_check_exportDatabse");
				File currentDB = new File(myContext.getDatabasePath(DatabaseHelper.PAPERTRELL_DB_NAME).toString());

				File backupDB = new File(filesDir, "backupname.db");

				if(currentDB.exists())
				{
					FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					// Copies src.size() bytes starting at position 0 and replaces any earlier
					// backupname.db.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it can run without a helper. It writes PapyrusDb_backup.db with no writability
	 * check, and any I/O error is only printed.
	 */
	public static void exportDbToPath(Context myContext){

		try{
			File backupDB = new File(myContext.getFilesDir(), "PapyrusDb_backup.db");

			File currentDB = new File(myContext.getDatabasePath(DatabaseHelper.PAPERTRELL_DB_NAME).toString());

			if(currentDB.exists())
			{
				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
			}


		}catch(Exception e){
			e.printStackTrace();
		}


	}

	private void copyDataBase() throws IOException
	{
		// The asset name is CURR_DB_NAME, so only names shipped as assets can be installed this
		// way.
		InputStream myInput = myContext.getAssets().open(CURR_DB_NAME);
		String outFileName = DB_PATH;
		File outFilePath = new File(outFileName);
		// Missing directories are created first, because FileOutputStream cannot create parent
		// directories itself.
		File parent = new File(outFilePath.getParent());
		if(!parent.exists())
		{
			boolean isPathCreated = new File(outFilePath.getParent()).mkdirs();
			System.out.println("Path is created "+isPathCreated);
		}
		File outFile = new File(outFileName);
		outFile.createNewFile();
		FileOutputStream myOutput = new FileOutputStream(outFile);
		// The 1 MiB (1024 × 1024 byte) buffer moves the asset in chunks; each write uses only the
		// length actually read.
		byte[] buffer = new byte[1048576];
		int length;
		while((length = myInput.read(buffer)) != -1){
			myOutput.write(buffer, 0, length);
		}
		myOutput.close();
		myInput.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Only records that the helper created a new file. No tables are made here, so a database
		// created this way is empty.
		createDatabase = true;

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Utils.Logd("dbUpdate", "dbUpdate : oldversion : "+oldVersion +" :new version : "+newVersion);

		Utils.Logv("DB Version","oldVersion-->"+oldVersion);
		Utils.Logv("DB Version","newVersion-->"+newVersion);

		// The steps below run only when the helper opens the database through SQLiteOpenHelper.
		// Direct opens by path never reach this method.
		if(newVersion > oldVersion) {
			if(CURR_DB_NAME.equalsIgnoreCase(PAPERTRELL_DB_NAME)) {
				// Both bounds are inclusive, so the step equal to oldVersion is attempted too. For
				// example, 9 to 13 visits 9 through 13 and runs the steps for 10, 11 and 12. Each
				// step catches its own exceptions, so a failed statement does not stop later
				// steps.
				for(int i = oldVersion; i <= newVersion; i++)
				{

					Utils.Logv("DBUPGRADE", "oldVersion : "+oldVersion
							+" newVersion : "+newVersion+" i : "+i);
					if(i == 3)
					{
						try
						{
							Utils.Logv("DBUPGRADE", "Query  --> "
									+ "ALTER TABLE 'Books' ADD COLUMN 'BookOrder' INTEGER NOT NULL  DEFAULT 0");
							db.execSQL("ALTER TABLE 'Books' ADD COLUMN 'BookOrder' INTEGER NOT NULL  DEFAULT 0");
						}
						catch(Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
					}
					if(i == 5)
					{
						try
						{
							Utils.Logv(
									"DBUPGRADE",
									"Query  --> "
											+ "ALTER TABLE 'Books' ADD COLUMN 'FlurryAPIKey' TEXT");

							db.execSQL("ALTER TABLE 'Books' ADD COLUMN 'FlurryAPIKey' TEXT");
						}
						catch(Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}

						try
						{
							Utils.Logv("DBUPGRADE", "Query  --> "
									+ "CREATE TABLE 'BookShelf' ('BookShelfId' TEXT PRIMARY KEY  NOT NULL  DEFAULT (null) ,'DownloadedChecksum' TEXT DEFAULT (null) ,'AccessToken' TEXT)");
							db.execSQL("CREATE TABLE 'BookShelf' ('BookShelfId' TEXT PRIMARY KEY  NOT NULL  DEFAULT (null) ,'DownloadedChecksum' TEXT DEFAULT (null) ,'AccessToken' TEXT)");
						}
						catch(Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}

					}
					if(i == 6)
					{
						try
						{
							Utils.Logv("DBUPGRADE", "Query  --> "
									+ "CREATE TABLE 'PurchasedBooks' ('TitleId' TEXT, 'StoreResponse' TEXT, 'AccessToken' TEXT, 'PurchaseStatus' NUMERIC)");
							db.execSQL("CREATE TABLE 'PurchasedBooks' ('TitleId' TEXT, 'StoreResponse' TEXT, 'AccessToken' TEXT, 'PurchaseStatus' NUMERIC)");
						}
						catch(Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
						try
						{
							Utils.Logv("DBUPGRADE", "Query  --> "
									+ "ALTER TABLE 'Books' ADD COLUMN 'TitlePrice' TEXT NOT NULL  DEFAULT 0");
							db.execSQL("ALTER TABLE 'Books' ADD COLUMN 'TitlePrice' TEXT NOT NULL  DEFAULT 0");
						}
						catch(Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
						try
						{
							Utils.Logv("DBUPGRADE", "Query  --> "
									+ "ALTER TABLE 'Books' ADD COLUMN 'TitlePurchaseStatus' NUMERIC NOT NULL  DEFAULT 0");
							db.execSQL("ALTER TABLE 'Books' ADD COLUMN 'TitlePurchaseStatus' NUMERIC NOT NULL  DEFAULT 0");
						}
						catch(Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
					}
					if (i == 7) {
						try {
							Utils.Logv("DBUPGRADE", "Query  --> " + "ALTER TABLE 'Books' ADD COLUMN 'Size' TEXT NOT NULL DEFAULT 0");
							db.execSQL("ALTER TABLE 'Books' ADD COLUMN 'Size' TEXT NOT NULL DEFAULT 0");
						} catch (Exception e) {
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
					}
					if (i == 10) {
						try {
							Utils.Logv("alex_test_dbHelper", "alex_test_dbHelper_i=10");
							db.execSQL("ALTER TABLE 'Books' ADD COLUMN 'ZipStatus' NUMERIC NULL DEFAULT -1 ");
						} catch (Exception e) {
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
					}

					if(i == 11) {
						try
						{
							Utils.Logv("alex_test_dbHelper", "alex_test_dbHelper_i=11");
							Utils.Logv("Subscription_check","Subscription_check_Databse_Helper");
							// All three columns share one try block: if one ALTER fails, the ones
							// after it are skipped.
							db.execSQL("ALTER TABLE 'BookShelf' ADD COLUMN 'SubscriptionStatus' NUMERIC NULL DEFAULT -1");
							db.execSQL("ALTER TABLE 'BookShelf' ADD COLUMN 'SubscriptionExpiryDate' DATETIME NULL DEFAULT -1");
							db.execSQL("ALTER TABLE 'BookShelf' ADD COLUMN 'SubscriptionStartDate' DATETIME NULL DEFAULT -1");
						}
						catch(Exception e)
						{
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
					}
					if(i == 12) {
						try {
							// Failure here is swallowed without logging.
							db.execSQL("ALTER TABLE 'Books' ADD COLUMN 'TitleType' NUMERIC NULL DEFAULT 1");
						}
						catch (Exception e){

						}
					}

				}
			}else if(CURR_DB_NAME.equalsIgnoreCase(PAPERTRELL_EXTRAS_DB_NAME)){

			}
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}

	@Override
	public synchronized void close()
	{
		if (myDataBase != null) {
			myDataBase.close();
		}
		super.close();
	}

	/**
	 * Returns an open direct handle if there is one. Otherwise it opens an existing file at
	 * DB_PATH directly, skipping version checks. Only when DB_PATH is null, empty or missing does
	 * it fall back to the helper, which may call onCreate or onUpgrade.
	 */
	@Override public SQLiteDatabase getWritableDatabase() throws SQLiteException {
		if(myDataBase!=null&& myDataBase.isOpen()) {
			return myDataBase;
		}
		if(DB_PATH!=null&&!DB_PATH.equalsIgnoreCase("")) {
			File file = new File(DB_PATH);
			if (file.exists()) {
				myDataBase = SQLiteDatabase.openOrCreateDatabase(file, null);
				return myDataBase;
			}
		}
		return super.getWritableDatabase();
	}

	public static void deleteBookmarksFor(Context context,String bookId)
	{
		try
		{
			// A null path makes getWritableDatabase use the helper's default file for this name at
			// version 3. onUpgrade runs no steps for a name other than the two named databases.
			DatabaseHelper dbHelper =new DatabaseHelper(context, "bookmarks_database", null, false, 3);

			// Checks that the file exists first, so a missing database is not created empty just
			// to run the delete.
			if(context.getDatabasePath("bookmarks_database").exists()){
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The book id is bound as a parameter rather than concatenated into the SQL.
				db.execSQL("DELETE FROM 'BOOKMARKS' WHERE bookID=?;", new Object[]{bookId});
				dbHelper.close();
			}

		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}

	}

	public static void deleteHighlightsFor(Context context, String bookId)
	{
		try
		{
			// Same pattern as deleteBookmarksFor, applied to the highlights database and its
			// table.
			DatabaseHelper dbHelper =new DatabaseHelper(context, "highlights_database", null, false, 3);

			if(context.getDatabasePath("highlights_database").exists()){
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.execSQL("DELETE FROM 'HIGHLIGHTS' WHERE bookID=?;", new Object[]{bookId});
				dbHelper.close();
			}

		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
	}

}
