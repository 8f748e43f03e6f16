package net.dravafen.papertrell.inapp.common;

/**
 * What the store holds for a product: its type ("subs" for a subscription, "inapp" for a one-off
 * item) and the user's purchase of it (the store's purchase JSON, "" when the user does not own it).
 */
public class ProductInfo {

	private final String itemType;
	private final String jsonPurchase;

	public ProductInfo(String itemType, String jsonPurchase) {
		this.itemType = itemType;
		this.jsonPurchase = jsonPurchase;
	}

	public String getItemType() {
		return itemType;
	}

	public String getJsonPurchase() {
		return jsonPurchase;
	}
}
