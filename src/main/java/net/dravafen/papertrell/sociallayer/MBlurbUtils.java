package net.dravafen.papertrell.sociallayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.utils.Utils;

/**
 * The user's state as the social layer sees it, kept in shared preferences.
 */
public class MBlurbUtils {

	private static final String TAG = "MBlurbUtils";

	/** PapyrusLogin's preferences: the remembered login ("user:password") and whether it was a "Try it" one */
	private static final String LOGIN_PREFERENCES = "SharedPreference";
	private static final String KEY_USERNAMEPASSWORD = "usernamepassword";
	private static final String KEY_LOGIN_SKIPPED = "loginSkipped";

	private static final String KEY_ENCRYPTION_STATUS = "encryptionTransferCompleted";

	/**
	 * Whether the books already on the device have been moved to encrypted storage.
	 */
	public static boolean getEncryptionStatusPref(Context context) {
		return context.getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(KEY_ENCRYPTION_STATUS, false);
	}

	public static void updateEncryptionStatusPref(Context context, boolean completed) {
		context.getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_ENCRYPTION_STATUS, completed).commit();
	}

	/**
	 * Stores the user's login data ("user:password"); "" forgets the user.
	 */
	public static void updateUserSharedpref(Context context, String userData) {
		context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(KEY_USERNAMEPASSWORD, userData).commit();
	}

	/**
	 * True when a user logged in with an account (not through "Try it").
	 */
	public static boolean mbIsUserLoggedIn(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
		return !preferences.getString(KEY_USERNAMEPASSWORD, "").equals("") && !preferences.getBoolean(KEY_LOGIN_SKIPPED, false);
	}

	/**
	 * Analytics event: logged locally only.
	 */
	public static void TrackEvent(String event, Map<String, String> values, Context context) {
		Utils.Logd(TAG, "TrackEvent " + event + (values != null ? " " + values : ""));
	}
}
