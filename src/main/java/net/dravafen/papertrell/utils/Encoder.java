package net.dravafen.papertrell.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text encoded for URLs and the database (decoded with URLDecoder, UTF-8).
 */
public class Encoder {

	public static String utf8Encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}
}
