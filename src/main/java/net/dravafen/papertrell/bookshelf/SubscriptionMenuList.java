package net.dravafen.papertrell.bookshelf;

/**
 * A subscription product of the grid of SubscriptionActivity: its store id and its store price.
 */
public class SubscriptionMenuList {

	private final String type;
	private final String price;

	public SubscriptionMenuList(String type, String price) {
		this.type = type;
		this.price = price;
	}

	/** the product's store id (SKU) */
	public String getType() {
		return type;
	}

	/** the price as the store formats it, e.g. "$12.99" */
	public String getPrice() {
		return price;
	}
}
