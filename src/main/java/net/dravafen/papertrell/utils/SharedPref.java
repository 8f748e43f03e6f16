/*
 * Keeps two preference files: one of boolean bookshelf flags keyed by enum constant name, and one
 * of subscription data (an int status and start and expiry date strings). Each accessor opens its
 * file by name on every call, and every write goes through apply, so it is saved in the
 * background.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in SharedPreferences: the bookshelf's flags ("BookShelfPreferences") and the
 * user's subscription ("SubscriptionPreferences").
 */
public class SharedPref {

	/**
	 * Stored values are found by this file name, so renaming either constant leaves values saved
	 * earlier unreachable.
	 */
	public static final String BOOKSHELF_PREFERENCES = "BookShelfPreferences";
	public static final String SUBSCRIPTION_PREFERENCES = "SubscriptionPreferences";

	private static final String SUBSCRIPTION_STATUS = "SubscriptionStatus";
	private static final String SUBSCRIPTION_START_DATE = "SubscriptionStartDate";
	private static final String SUBSCRIPTION_EXPIRY_DATE = "SubscriptionExpiryDate";

	/**
	 * Flags are stored under name(), so renaming a constant loses its saved value, while
	 * reordering the constants does not.
	 */
	public enum BookShelfSharedPrefKeys {
		IS_NOTCH_PRESENT, RESTORED_SUBSCRIPTION
	}

	private static SharedPreferences getBookShelfPref(Context context) {
		return context.getSharedPreferences(BOOKSHELF_PREFERENCES, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getSubscriptionPref(Context context) {
		return context.getSharedPreferences(SUBSCRIPTION_PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean getValueBookShelf(Context context, BookShelfSharedPrefKeys key, boolean defaultValue) {
		return getBookShelfPref(context).getBoolean(key.name(), defaultValue);
	}

	public static void setValueBookShelf(Context context, BookShelfSharedPrefKeys key, boolean value) {
		getBookShelfPref(context).edit().putBoolean(key.name(), value).apply();
	}

	/**
	 * Any string key of the subscription file can be read here; the status is stored as an int, so
	 * reading it this way throws ClassCastException.
	 */
	public static String getValueSubscriptions(Context context, String key, String defaultValue) {
		return getSubscriptionPref(context).getString(key, defaultValue);
	}

	public static void saveSubscriptionStatusPref(Context context, int status) {
		getSubscriptionPref(context).edit().putInt(SUBSCRIPTION_STATUS, status).apply();
	}

	/** -1 when no status was saved */
	public static int getSubscriptionStatusPref(Context context) {
		return getSubscriptionPref(context).getInt(SUBSCRIPTION_STATUS, -1);
	}

	public static void saveSubscriptionStartDatePref(Context context, String date) {
		getSubscriptionPref(context).edit().putString(SUBSCRIPTION_START_DATE, date).apply();
	}

	public static String getSubscriptionStartDatePref(Context context) {
		// An unsaved date and a saved empty date both come back as "".
		return getSubscriptionPref(context).getString(SUBSCRIPTION_START_DATE, "");
	}

	public static void saveSubscriptionExpiryDatePref(Context context, String date) {
		getSubscriptionPref(context).edit().putString(SUBSCRIPTION_EXPIRY_DATE, date).apply();
	}

	public static String getSubscriptionExpiryDatePref(Context context) {
		return getSubscriptionPref(context).getString(SUBSCRIPTION_EXPIRY_DATE, "");
	}
}
