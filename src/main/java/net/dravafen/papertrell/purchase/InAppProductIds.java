package net.dravafen.papertrell.purchase;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dravafen.papertrell.papertrellbookshelf.R;

/**
 * The store ids of the subscription products and their periods, from the resources
 * (R.array.subscription_product_ids and, item for item, R.array.subscription_product_periods).
 */
public class InAppProductIds {

	/** product id -> period in months ("1", "3", "6", "12"), filled from the resources */
	private static final HashMap<String, String> subscriptionPeriods = new HashMap<String, String>();

	/** the subscription products' store ids, in the order of the resources */
	public static synchronized List<String> getAllSubscriptionProductSkuIds(Context context) {
		String[] productIds = context.getResources().getStringArray(R.array.subscription_product_ids);
		String[] periods = context.getResources().getStringArray(R.array.subscription_product_periods);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < productIds.length; i++) {
			ids.add(productIds[i]);
			subscriptionPeriods.put(productIds[i], periods[i]);
		}
		return ids;
	}

	/**
	 * The period of the subscription product in months ("1", "3", "6" or "12"), "" for an id
	 * getAllSubscriptionProductSkuIds has not listed.
	 */
	public static synchronized String getsubPricetype(String productId) {
		String period = subscriptionPeriods.get(productId);
		return period == null ? "" : period;
	}
}
