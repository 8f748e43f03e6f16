/*
 * One row of the Books table, read-only. The package-private fromCursor is the only place that
 * fills it, so every instance comes from a query, and the getters hand back the column values.
 * Columns that are not read here, such as AccessToken or Size, are simply not carried.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.database.Cursor;

/**
 * One row of the Books table: a title the user has downloaded, or started to download.
 * DownloadService writes the rows; GetBooksFromDB turns them into TitleObjects.
 */
public class Books {

	/**
	 * The autoincrement primary key. BookID, not Pk, is what the update statements in BooksDao
	 * match on.
	 */
	private int pk;
	private String bookID;
	private String bookName;
	private String imgUrl;
	private String cdnUrl;
	private String zipUrl;
	private String downloadedChecksum;
	private String bookImageCheckSum;
	/**
	 * Codes as BooksDao resets them: 0 not downloaded, 1 queued or downloading, 3 unzipping, 4
	 * update available, 5 update in progress.
	 */
	private int downloadStatus;
	private String bookVersion;
	private String titlePrice;
	private int titlePurchaseStatus;
	/**
	 * 1 marks a sample (see getBooksSampleZipStatus). The column defaults to -1 when nothing is
	 * set.
	 */
	private int zipStatus;
	private int titleType;
	private int bookOrder;

	/**
	 * Column names must match LibraryDB's CREATE TABLE, and the cursor must include all of them.
	 * getColumnIndexOrThrow throws IllegalArgumentException for any missing column, which is why
	 * the BooksDao queries select *. On Android's SQLite cursor, an integer column holding NULL
	 * reads as 0.
	 */
	static Books fromCursor(Cursor cursor) {
		Books books = new Books();
		books.pk = cursor.getInt(cursor.getColumnIndexOrThrow("Pk"));
		books.bookID = cursor.getString(cursor.getColumnIndexOrThrow("BookID"));
		books.bookName = cursor.getString(cursor.getColumnIndexOrThrow("BookName"));
		books.imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("ImgUrl"));
		books.cdnUrl = cursor.getString(cursor.getColumnIndexOrThrow("CdnUrl"));
		books.zipUrl = cursor.getString(cursor.getColumnIndexOrThrow("ZipUrl"));
		books.downloadedChecksum = cursor.getString(cursor.getColumnIndexOrThrow("DownloadedChecksum"));
		books.bookImageCheckSum = cursor.getString(cursor.getColumnIndexOrThrow("BookImageCheckSum"));
		books.downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("DownloadStatus"));
		books.bookVersion = cursor.getString(cursor.getColumnIndexOrThrow("BookVersion"));
		books.titlePrice = cursor.getString(cursor.getColumnIndexOrThrow("TitlePrice"));
		books.titlePurchaseStatus = cursor.getInt(cursor.getColumnIndexOrThrow("TitlePurchaseStatus"));
		books.zipStatus = cursor.getInt(cursor.getColumnIndexOrThrow("ZipStatus"));
		books.titleType = cursor.getInt(cursor.getColumnIndexOrThrow("TitleType"));
		books.bookOrder = cursor.getInt(cursor.getColumnIndexOrThrow("BookOrder"));
		return books;
	}

	public int getPk() {
		return pk;
	}

	public String getBookID() {
		return bookID;
	}

	public String getBookName() {
		return bookName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getCdnUrl() {
		return cdnUrl;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public String getDownloadedChecksum() {
		return downloadedChecksum;
	}

	public String getBookImageCheckSum() {
		return bookImageCheckSum;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public String getBookVersion() {
		return bookVersion;
	}

	public String getTitlePrice() {
		return titlePrice;
	}

	public int getTitlePurchaseStatus() {
		return titlePurchaseStatus;
	}

	public int getZipStatus() {
		return zipStatus;
	}

	public int getTitleType() {
		return titleType;
	}

	public int getBookOrder() {
		return bookOrder;
	}
}
