package net.dravafen.papertrell.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.R;
import net.dravafen.papertrell.baselibrary.DatabaseHelper;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.components.homescreen.HSBaseActivity;

/**
 * Helpers shared by every screen: logging, network checks, toasts, WebView calls and small
 * string, map and file jobs.
 */
public class Utils {

	private static final String FLURRY_PREFERENCES = "FlurryPreferences";
	private static final String FLURRY_KEY = "FlurryKey";

	public static void Logd(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void Logv(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void Loge(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void Logi(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/** true where AsyncTask.executeOnExecutor exists (API 11 and later) */
	public static boolean doExecuteOnExecutor() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** true when the device has a connected network */
	public static boolean checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Checks the network; when there is none and showToast is set, tells the user so. */
	public static boolean checkNetworkAndShowToast(Context context, boolean showToast) {
		boolean connected = checkNetworkStatus(context);
		if (!connected && showToast) {
			showToast(context, context.getResources().getString(R.string.str_no_network_msg));
		}
		return connected;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** A progress dialog with the message, not yet shown. */
	public static ProgressDialog getNewProgressDialog(Context context, String msg, boolean cancelable, boolean indeterminate) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setIndeterminate(indeterminate);
		return dialog;
	}

	/** "" for a well-formed e-mail address, else the message to show. */
	public static String loginValidation(String email) {
		if (email == null || email.trim().equals("")) {
			return "Please enter your email address.";
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
			return "Please enter a valid email address.";
		}
		return "";
	}

	/**
	 * Stores the analytics key given in the app's resources and returns it; an empty key returns
	 * the one stored before ("" if none).
	 */
	public static String storeFlurryKey(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(FLURRY_PREFERENCES, Context.MODE_PRIVATE);
		if (key == null || key.equals("")) {
			return pref.getString(FLURRY_KEY, "");
		}
		pref.edit().putString(FLURRY_KEY, key).apply();
		return key;
	}

	public static void setHardWareFlags(Window window) {
		if (canEnableHardwareFlag()) {
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	/** Hardware acceleration exists from API 11 on. */
	public static boolean canEnableHardwareFlag() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** Runs a "javascript:..." call in the page of the web view. */
	public static void callJavascript(WebView webView, String script) {
		webView.loadUrl(script);
	}

	/**
	 * From Jelly Bean on, pages loaded from file:// may not read other local files unless allowed;
	 * the book's pages need it.
	 */
	public static void fixJellyBeanWebviewIssues(WebView webView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			WebSettings settings = webView.getSettings();
			settings.setAllowFileAccessFromFileURLs(true);
			settings.setAllowUniversalAccessFromFileURLs(true);
		}
	}

	/** The map's value for key, or defaultValue when the map or the value is missing. */
	public static String getKeyValue(Map<String, String> map, String key, String defaultValue) {
		if (map == null) {
			return defaultValue;
		}
		String value = map.get(key);
		return value != null ? value : defaultValue;
	}

	/** The part of the image URI after "?", or null when it has none. */
	public static String getQueryStringFromImageUri(String uri) {
		if (uri == null) {
			return null;
		}
		int index = uri.indexOf('?');
		if (index < 0 || index == uri.length() - 1) {
			return null;
		}
		return uri.substring(index + 1);
	}

	/** Parses "a=b&c=d" into a map; a name without "=" maps to ""; null for no query string. */
	public static HashMap<String, String> getQueryStringMap(String query) {
		if (query == null || query.equals("")) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			if (pair.equals("")) {
				continue;
			}
			int index = pair.indexOf('=');
			if (index < 0) {
				map.put(pair, "");
			} else {
				map.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return map;
	}

	/** Reads the whole stream as UTF-8 text and closes it; "" if it cannot be read. */
	public static String convertStreamToString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = is.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The MD5 digest of the file's bytes, or null when the file cannot be read. */
	public static byte[] getMD5Hash(String path) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				digest.update(buffer, 0, length);
			}
			return digest.digest();
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The entries of the directory, or null when it is not one. */
	public static File[] getDirectoryList(String path) {
		return new File(path).listFiles();
	}

	/** true once the open book's start-up component has been opened from its home screen */
	private static boolean isStandaloneComponentStarted = false;

	/**
	 * Opens, once per home screen, the component the home screen names to start with
	 * (HomeComponentProperties.getStartUpComponentUrl: the component's instance id), if any.
	 */
	public static void startStandaloneComponent(Context context) {
		String startUpComponent = HomeComponentProperties.getInstance().getStartUpComponentUrl();
		if (isStandaloneComponentStarted || startUpComponent == null || startUpComponent.length() == 0) {
			return;
		}
		isStandaloneComponentStarted = true;
		HSBaseActivity.openComponent(context, null, "", startUpComponent, "", "");
	}

	/**
	 * The statement that creates, if missing, the readers' settings table of the extras database
	 * (DBProcessor type 1): one row per book and component with its last read position.
	 */
	public static String getSettingsTableQuery() {
		return "CREATE TABLE IF NOT EXISTS 'Settings' ('BookId' TEXT NOT NULL, 'AppName' TEXT, 'InstanceId' TEXT NOT NULL,"
				+ " 'IsLastRead' NUMERIC, 'Location' TEXT, 'Percent' TEXT, 'DateTime' NUM, PRIMARY KEY ('BookId', 'InstanceId'))";
	}

	/**
	 * Keeps the last read position (location and percent) of a free-flow component of a book in
	 * the settings table, replacing the one kept before.
	 */
	public static void storelastFFReadDetails(Context context, String bookId, String appName, String instanceId,
			boolean isLastRead, String location, String percent) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, DatabaseHelper.PAPERTRELL_EXTRAS_DB_NAME,
				context.getDatabasePath(DatabaseHelper.PAPERTRELL_EXTRAS_DB_NAME).getAbsolutePath(), false,
				DatabaseHelper.PAPERTRELL_EXTRA_DB_VERSION);
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(getSettingsTableQuery());
			db.execSQL("INSERT OR REPLACE INTO Settings (BookId, AppName, InstanceId, IsLastRead, Location, Percent, DateTime)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { bookId, appName, instanceId, isLastRead ? 1 : 0, location,
					percent, System.currentTimeMillis() });
		} finally {
			dbHelper.close();
		}
	}

	/** The home screen is gone: its next opening starts its start-up component again. */
	public static void onHSDestroy() {
		isStandaloneComponentStarted = false;
	}
}
