package net.dravafen.papertrell.utils;

import android.graphics.Color;
import android.util.Base64;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

/**
 * The app's own text helpers (not android.text.TextUtils).
 */
public class TextUtils {

	/** Part index (0 = user name, 1 = password) of "user:password"; "" when absent. */
	public static String getUserNameOrPassWord(String userNamePassword, int index) {
		if (userNamePassword == null) {
			return "";
		}
		String[] parts = userNamePassword.split(":", 2);
		return index < parts.length ? parts[index] : "";
	}

	/** The encoding the login header carries: Base64 of the UTF-8 bytes. */
	public static String getEncryptedData(String data) {
		return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** true for "true" in any case, false for anything else or null */
	public static boolean parseStringToBoolean(String value) {
		return value != null && Boolean.parseBoolean(value.trim());
	}

	/** The colour of value ("#rrggbb" or a colour name), else of fallback. */
	public static int parseStringToColor(String value, String fallback) {
		try {
			return Color.parseColor(value.trim());
		} catch (Exception e) {
			return Color.parseColor(fallback);
		}
	}

	public static String replaceWith(String text, String target, String replacement) {
		return text.replace(target, replacement);
	}

	/** Shows value on one line of at most maxWidth pixels, cut with "..." when longer. */
	public static void setTVValue(TextView textView, String value, int maxWidth) {
		textView.setSingleLine(true);
		textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
		textView.setMaxWidth(maxWidth);
		textView.setText(value);
	}
}
