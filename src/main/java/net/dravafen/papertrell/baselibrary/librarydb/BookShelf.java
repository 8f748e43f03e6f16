/*
 * A plain holder for one row of the BookShelf table. BookShelfViewModel fills it from a cursor and
 * turns it back into column values, reading the package-private fields directly, since bookShelfId
 * has a setter but no getter.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

/**
 * The BookShelf row: the subscription state of the shelf (SubscriptionActivity keeps it).
 */
public class BookShelf {

	String bookShelfId;
	/**
	 * Starts at -1, the same default the SubscriptionStatus column has in LibraryDB.
	 */
	int subscriptionStatus = -1;
	String subscriptionStartDate;
	String subscriptionExpiryDate;

	public void setBookShelfId(String bookShelfId) {
		this.bookShelfId = bookShelfId;
	}

	public int getSubscriptionStatus() {
		return subscriptionStatus;
	}

	public void setSubscriptionStatus(int subscriptionStatus) {
		this.subscriptionStatus = subscriptionStatus;
	}

	public String getSubscriptionStartDate() {
		return subscriptionStartDate;
	}

	public void setSubscriptionStartDate(String subscriptionStartDate) {
		this.subscriptionStartDate = subscriptionStartDate;
	}

	public String getSubscriptionExpiryDate() {
		return subscriptionExpiryDate;
	}

	public void setSubscriptionExpiryDate(String subscriptionExpiryDate) {
		this.subscriptionExpiryDate = subscriptionExpiryDate;
	}
}
