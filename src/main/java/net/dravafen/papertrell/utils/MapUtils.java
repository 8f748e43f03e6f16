package net.dravafen.papertrell.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps written as text.
 */
public class MapUtils {

	/**
	 * Reads a map written as "{key=value, key2=value2}" (the form Map.toString gives); the braces
	 * may be left out.
	 */
	public static Map<String, String> convertToMap(String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (text == null) {
			return map;
		}
		String body = text.trim();
		if (body.startsWith("{") && body.endsWith("}")) {
			body = body.substring(1, body.length() - 1);
		}
		for (String entry : body.split(",")) {
			int index = entry.indexOf('=');
			if (index > 0) {
				map.put(entry.substring(0, index).trim(), entry.substring(index + 1).trim());
			}
		}
		return map;
	}
}
