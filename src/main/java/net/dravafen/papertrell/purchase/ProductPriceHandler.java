package net.dravafen.papertrell.purchase;

import android.content.Context;

import java.util.List;
import java.util.Locale;

import appstore.AppStore;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;

/**
 * The store prices of the subscription products. Beside each price it keeps, in the subscription
 * preferences, the price the product is compared with: the monthly product's price times the
 * product's months, under "&lt;last part of the id&gt;_&lt;currency code&gt;" (read by the grid of
 * SubscriptionActivity to show the saving).
 */
public class ProductPriceHandler {

	private static final String TAG = "ProductPriceHandler";

	/** the currency of the prices last fetched */
	private static String currencyCode = "";

	public static String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * The store price of the subscription product (e.g. "$12.99"), null when the store does not
	 * sell it. Asks the store: call it off the main thread.
	 */
	public static String getInAppSubscriptionproductPrice(Context context, String productId) {
		AppStore.Product product = AppStore.getProduct(productId);
		if (product == null) {
			Utils.Logd(TAG, "no price for " + productId);
			return null;
		}
		currencyCode = product.currencyCode;
		saveComparedPrice(context, product);
		return product.price;
	}

	private static void saveComparedPrice(Context context, AppStore.Product product) {
		List<String> productIds = InAppProductIds.getAllSubscriptionProductSkuIds(context);
		for (String monthlyId : productIds) {
			AppStore.Product monthly = AppStore.getProduct(monthlyId);
			if (InAppProductIds.getsubPricetype(monthlyId).equals("1") && monthly != null
					&& monthly.currencyCode.equals(product.currencyCode)) {
				int months = Integer.parseInt(InAppProductIds.getsubPricetype(product.productId));
				String comparedPrice = String.format(Locale.US, "%.2f", monthly.priceAmountMicros * months / 1000000.0);
				String key = product.productId.substring(product.productId.lastIndexOf(".") + 1) + "_" + product.currencyCode;
				context.getSharedPreferences(SharedPref.SUBSCRIPTION_PREFERENCES, Context.MODE_PRIVATE).edit()
						.putString(key, comparedPrice).apply();
				return;
			}
		}
	}
}
