package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

import net.dravafen.papertrell.baselibrary.EnumForcedOrientations;
import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * The screen: its size, orientation and status bar, and the device's id.
 */
public class DisplayUtils {

	public static int CURRENT_DISPLAY_WIDTH = 0;
	public static int CURRENT_DISPLAY_HEIGHT = 0;

	private static final String DEVICE_PREFERENCES = "DevicePreferences";
	private static final String DEVICE_ID_KEY = "DeviceUniqueId";

	/**
	 * Hides the status bar unless PapyrusConst.IS_STATUSBAR_VISIBLE (set where a notch is
	 * present), and keeps phones in portrait unless PapyrusConst.ALLOW_SCREEN_ROTATION.
	 */
	public static void setScreenConfiguration(Activity activity) {
		if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (PapyrusConst.ALLOW_SCREEN_ROTATION || PapyrusConst.IS_TABLET) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/** Fills CURRENT_DISPLAY_WIDTH and CURRENT_DISPLAY_HEIGHT for the present orientation. */
	public static void setCurrentScreenDimension(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		CURRENT_DISPLAY_WIDTH = metrics.widthPixels;
		CURRENT_DISPLAY_HEIGHT = metrics.heightPixels;
	}

	/**
	 * The device's ANDROID_ID; where it has none, an id made once and kept in the preferences.
	 */
	public static String getDeviceUniqueId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && !id.equals("")) {
			return id;
		}
		SharedPreferences pref = context.getSharedPreferences(DEVICE_PREFERENCES, Context.MODE_PRIVATE);
		id = pref.getString(DEVICE_ID_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString(DEVICE_ID_KEY, id).apply();
		}
		return id;
	}

	/** The id the publisher's web service knows this device by. */
	public static String getDeviceId(Context context) {
		return getDeviceUniqueId(context);
	}

	/**
	 * Locks the screen to the orientation a component forces; without one (null) the usual
	 * configuration applies.
	 */
	public static void setScreenForcedOrientations(EnumForcedOrientations orientation, Activity activity) {
		if (orientation == EnumForcedOrientations.LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (orientation == EnumForcedOrientations.PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setScreenConfiguration(activity);
		}
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
