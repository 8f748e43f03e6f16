package net.dravafen.papertrell.sociallayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Client side of the publisher's web service (PapyrusConst.WEBSERVICE_URL). Every call carries
 * the logged-in user's Authorization header, built as PapyrusLogin builds it, and returns the
 * server's XML reply, or null when the server can't be reached or refuses the call.
 */
public class SocialLayer {

	private static final String TAG = "SocialLayer";

	public static final String GET_ABOUT_CONTENT_METHODNAME = "GetAboutContent/";
	public static final String VERIFY_SUBSCRIPTION_METHODNAME = "VerifySubscription/";
	public static final String SAVE_SUBSCRIPTION_PURCHASE_INFO_METHODNAME = "SaveSubscriptionPurchaseInfo/";
	public static final String SAVE_TITLE_METHODNAME = "SaveTitle/";
	public static final String NEWSLETTER_SIGNUP_METHODNAME = "NewsLetterSignUp/";

	/**
	 * The "About" page of the book shelf.
	 */
	public static InputStream getAboutContent(String bookShelfId) {
		return request(GET_ABOUT_CONTENT_METHODNAME + Encoder.utf8Encode(bookShelfId), null);
	}

	/**
	 * The user's subscription: StatusCode, Status, StartDate, ExpiryDate, Message.
	 */
	public static InputStream verifySubscrition(String accessToken) {
		return request(VERIFY_SUBSCRIPTION_METHODNAME + "?accessToken=" + Encoder.utf8Encode(accessToken), null);
	}

	/**
	 * Sends a subscription purchase (xml); the reply holds StatusCode, Status, Value, Message.
	 */
	public static InputStream saveSubscriptionPurchaseInfo(String xml, String accessToken) {
		return request(SAVE_SUBSCRIPTION_PURCHASE_INFO_METHODNAME + "?accessToken=" + Encoder.utf8Encode(accessToken), xml);
	}

	/**
	 * Records a downloaded title (or its sample) in the user's library.
	 */
	public static InputStream saveTitle(String titleId, String accessToken, int preStatus, String titleName, boolean isSample) {
		return request(SAVE_TITLE_METHODNAME + "?titleId=" + Encoder.utf8Encode(titleId) + "&accessToken=" + Encoder.utf8Encode(accessToken) + "&preStatus=" + preStatus
				+ "&titleName=" + Encoder.utf8Encode(titleName) + "&isSample=" + isSample, "");
	}

	/**
	 * Whether the user has signed up to the newsletter (RegexFunctionSearch/UserAction).
	 */
	public InputStream getNewsLetterSignUp(String accessToken) {
		return request(NEWSLETTER_SIGNUP_METHODNAME + "?accessToken=" + Encoder.utf8Encode(accessToken), null);
	}

	/**
	 * Signs the user up to the newsletter of the given type.
	 */
	public InputStream setNewsLetterSignUp(String newsLetterType, String accessToken) {
		return request(NEWSLETTER_SIGNUP_METHODNAME + "?type=" + Encoder.utf8Encode(newsLetterType) + "&accessToken=" + Encoder.utf8Encode(accessToken), "");
	}

	/**
	 * A GET (body null) or a POST of body to the method of the web service.
	 */
	public static InputStream request(String method, String body) {
		String url = PapyrusConst.WEBSERVICE_URL + method;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new java.net.URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Authorization", getAuthorization());
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utils.Loge(TAG, url + " answered " + connection.getResponseCode());
				return null;
			}
			return connection.getInputStream();
		} catch (IOException e) {
			Utils.Loge(TAG, "no reply from " + url + ": " + e);
			return null;
		}
	}

	private static String getAuthorization() {
		if (PapyrusConst.USERNAMEPASSWORD.equals("")) {
			return "";
		}
		return TextUtils.getEncryptedData(TextUtils.getUserNameOrPassWord(PapyrusConst.USERNAMEPASSWORD, 0).toLowerCase()) + ":"
				+ TextUtils.getEncryptedData(TextUtils.getUserNameOrPassWord(PapyrusConst.USERNAMEPASSWORD, 1)) + ":encrypted";
	}
}
