// STAND-IN for the app store's billing service (the store app on the device and the store's
// servers), which can't be had here. Not a copy of any billing library: only what the app's
// inapp.common.InAppPurchase and purchase.ProductPriceHandler ask of it.
// It holds the store's catalogue (the subscription products the publisher set up in the store, with
// their prices) and answers every purchase, and every look-up of the user's own purchases (a
// restore), as unpaid: nothing is ever bought or owned. Only test code may switch it to paid: the
// field paid is package-private and nothing in the app sets it (a test does, through a class of its
// own in package appstore under src/test/java).
package appstore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AppStore {

	/** item type of a subscription product */
	public static final String TYPE_SUBSCRIPTION = "subs";

	/** A product of the store's catalogue. */
	public static class Product {
		public final String productId;
		public final String type;
		/** the price as the store shows it, e.g. "$12.99" */
		public final String price;
		public final long priceAmountMicros;
		public final String currencyCode;

		Product(String productId, String type, long priceAmountMicros, String currencyCode) {
			this.productId = productId;
			this.type = type;
			this.priceAmountMicros = priceAmountMicros;
			this.currencyCode = currencyCode;
			this.price = String.format(Locale.US, "$%.2f", priceAmountMicros / 1000000.0);
		}
	}

	private static final Map<String, Product> CATALOGUE = new LinkedHashMap<String, Product>();

	static {
		addSubscription("net.dravafen.papertrell.subscription001m", 4990000L);
		addSubscription("net.dravafen.papertrell.subscription003m", 12990000L);
		addSubscription("net.dravafen.papertrell.subscription006m", 23990000L);
		addSubscription("net.dravafen.papertrell.subscription012m", 41990000L);
	}

	private static void addSubscription(String productId, long priceAmountMicros) {
		CATALOGUE.put(productId, new Product(productId, TYPE_SUBSCRIPTION, priceAmountMicros, "USD"));
	}

	/** false: the store takes no payment. Only test code sets it (see the top of the file). */
	static boolean paid = false;

	/** the user's purchases: product id -> purchase JSON (only ever filled while paid) */
	private static final Map<String, String> purchases = new HashMap<String, String>();
	private static int orders;

	/** the product of the catalogue, null when the store does not sell it */
	public static synchronized Product getProduct(String productId) {
		return CATALOGUE.get(productId);
	}

	/**
	 * Buys the product: its purchase JSON (orderId, productId, purchaseTime, purchaseToken), or null
	 * when the store took no payment (always, unless test code set paid) or does not sell it.
	 */
	public static synchronized String purchase(String productId) {
		if (!paid || !CATALOGUE.containsKey(productId)) {
			return null;
		}
		orders++;
		String json = "{\"orderId\":\"STANDIN." + orders + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":"
				+ System.currentTimeMillis() + ",\"purchaseToken\":\"" + UUID.randomUUID() + "\"}";
		purchases.put(productId, json);
		return json;
	}

	/** the user's purchase of the product (its purchase JSON), null when the user does not own it */
	public static synchronized String getPurchase(String productId) {
		return purchases.get(productId);
	}
}
