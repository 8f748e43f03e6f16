/*
 * Holds one title's state as it passes between the parser, the database, the shelf views and
 * DownloadService. The constructor takes the fields that come from the book list or the database
 * and turns the purchase int into a TitlePurchaseState. Size, order, type, progress and the zip
 * paths start at defaults and are filled in later by setters. The object is mutable:
 * BookView.updateProgress writes progress into the same instance that updateUI reads back.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.io.Serializable;

/**
 * One title of the shelf, as the publisher's book list gives it (BookListParser) or as the
 * library database holds it (GetBooksFromDB). It travels to DownloadService as an intent extra.
 * Download status: 0 not downloaded, 1 queued/downloading, 2 downloaded, 3 unzipping,
 * 4 downloaded with an update available, 5 updating.
 */
public class TitleObject implements Serializable {

	/**
	 * Fixes the version of the serialized form, which is written and read back when the object
	 * travels as an intent extra.
	 */
	private static final long serialVersionUID = 1L;

	/** the purchase state of a title, stored as its value in the TitlePurchaseStatus column */
	public enum TitlePurchaseState {
		NOT_PURCHASED(0), PURCHASED(1);

		private final int value;

		TitlePurchaseState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static TitlePurchaseState fromValue(int value) {
			// Only 1 gives PURCHASED; 0, -1, 2 or any other value gives NOT_PURCHASED.
			return value == PURCHASED.value ? PURCHASED : NOT_PURCHASED;
		}
	}

	private int id;
	private String titleID;
	private String titleName;
	private String titleImage;
	private String bookDownloadUrl;
	private String bookChecksum;
	private String imageChecksum;
	private String sampleTitleChecksum;
	private String day;
	private int downloadStatus;
	private String titlePrice;
	private TitlePurchaseState titlePurchaseState;
	/** "true" when the title has a sample */
	private String sampleAvailable;
	private String cdnTitleImage;
	private String bookVersion;

	private String bookDownloadedDate;
	/**
	 * Stays "0" until setBookSize is called; BookListParser sets it from the <size> text, which is
	 * "" when the element is missing.
	 */
	private String bookSize = "0";
	private int order;
	/**
	 * Default 1, the same fallback BookListParser uses when the type attribute is missing or not a
	 * number.
	 */
	private int titleType = 1;
	/**
	 * Stays -1 until setZipStatus is called.
	 */
	private int zipStatus = -1;
	/**
	 * Download progress in percent; BookView.updateProgress writes it and BookView.updateUI passes
	 * it to the progress bar.
	 */
	private int progress;
	private String zipFilePath;
	private String unzipLocation;

	public TitleObject(int id, String titleID, String titleName, String titleImage, String bookDownloadUrl,
			String bookChecksum, String imageChecksum, String sampleTitleChecksum, String day, int downloadStatus,
			String titlePrice, int titlePurchaseStatus, String sampleAvailable, String cdnTitleImage, String bookVersion) {
		this.id = id;
		this.titleID = titleID;
		this.titleName = titleName;
		this.titleImage = titleImage;
		this.bookDownloadUrl = bookDownloadUrl;
		this.bookChecksum = bookChecksum;
		this.imageChecksum = imageChecksum;
		this.sampleTitleChecksum = sampleTitleChecksum;
		this.day = day;
		this.downloadStatus = downloadStatus;
		this.titlePrice = titlePrice;
		// The int is stored only as the enum, so a purchaseStatus of 1 becomes PURCHASED and any
		// other value becomes NOT_PURCHASED.
		this.titlePurchaseState = TitlePurchaseState.fromValue(titlePurchaseStatus);
		this.sampleAvailable = sampleAvailable;
		this.cdnTitleImage = cdnTitleImage;
		this.bookVersion = bookVersion;
	}

	/** the notification id of the title's download */
	public int getId() {
		// BookListParser passes the title's 1-based position in the list, so the first title gets
		// 1 and the third gets 3.
		return id;
	}

	public String getTitleID() {
		return titleID;
	}

	public String getTitleName() {
		return titleName;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public String getCdnTitleImage() {
		return cdnTitleImage;
	}

	public String getBookDownloadUrl() {
		return bookDownloadUrl;
	}

	public String getBookChecksum() {
		return bookChecksum;
	}

	public void setBookChecksum(String bookChecksum) {
		this.bookChecksum = bookChecksum;
	}

	public String getSampleTitleChecksum() {
		return sampleTitleChecksum;
	}

	public void setSampleTitleChecksum(String sampleTitleChecksum) {
		this.sampleTitleChecksum = sampleTitleChecksum;
	}

	public String getImageChecksum() {
		return imageChecksum;
	}

	public int getDownloadStatus() {
		// BookView reads this on every tap: 2 or 4 opens the title, and any other value starts the
		// download.
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public TitlePurchaseState getTitlePurchaseState() {
		return titlePurchaseState;
	}

	public String getBookVersion() {
		return bookVersion;
	}

	public String getBookDownloadedDate() {
		return bookDownloadedDate;
	}

	public void setBookDownloadedDate(String bookDownloadedDate) {
		this.bookDownloadedDate = bookDownloadedDate;
	}

	public String getBookSize() {
		return bookSize;
	}

	public void setBookSize(String bookSize) {
		this.bookSize = bookSize;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getTitleType() {
		return titleType;
	}

	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}

	public void setZipStatus(int zipStatus) {
		this.zipStatus = zipStatus;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getZipFilePath() {
		return zipFilePath;
	}

	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}

	public String getUnzipLocation() {
		return unzipLocation;
	}

	public void setUnzipLocation(String unzipLocation) {
		this.unzipLocation = unzipLocation;
	}
}
