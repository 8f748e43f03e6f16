package net.dravafen.papertrell.sociallayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.dravafen.papertrell.utils.Utils;

/**
 * Opens the connections to the publisher's web service.
 */
public class HTTPHandler {

	private static final String TAG = "HTTPHandler";
	private static final int TIMEOUT = 30000;

	/**
	 * Opens and connects a GET to url with the given Authorization header; null when the server
	 * can't be reached. The caller reads the response code and the body.
	 */
	public static HttpURLConnection getHttpURLConnection(String url, String authorization) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Authorization", authorization);
			connection.connect();
			return connection;
		} catch (IOException e) {
			Utils.Loge(TAG, "no connection to " + url + ": " + e);
			return null;
		}
	}
}
