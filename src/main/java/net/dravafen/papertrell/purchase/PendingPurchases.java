package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Purchase data (the SubscriptionInfo xml) not yet taken by the server, kept per product id until
 * it is sent, and whether it is being sent right now.
 */
public class PendingPurchases {

	private static final String PENDING_PURCHASES_PREFERENCES = "PendingPurchases";
	private static final String PUSHING_SUFFIX = "_pushing";

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PENDING_PURCHASES_PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Keeps the data of the product ("" drops it). */
	public static void storeData(Context context, String productId, String data) {
		getPref(context).edit().putString(productId, data).apply();
	}

	/** the data kept for the product, "" when there is none */
	public static String getStoreData(Context context, String productId) {
		return getPref(context).getString(productId, "");
	}

	public static void setIsPushindData(Context context, String productId, boolean isPushing) {
		getPref(context).edit().putBoolean(productId + PUSHING_SUFFIX, isPushing).apply();
	}

	public static boolean isPushingData(Context context, String productId) {
		return getPref(context).getBoolean(productId + PUSHING_SUFFIX, false);
	}
}
