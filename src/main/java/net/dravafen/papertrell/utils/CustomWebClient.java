package net.dravafen.papertrell.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of the app's web views: lets the screen handle a link first (WebClientListener),
 * hands YouTube and non-web links (mailto:, tel:, market: ...) to other apps, keeps web links in the
 * WebView, and tells the screen when a page has finished.
 */
public class CustomWebClient extends WebViewClient {

	private static final String TAG = "CustomWebClient";

	private Context mContext;
	private WebClientListener listener;

	/**
	 * The screen that shows the WebView.
	 */
	public interface WebClientListener {
		void onCustomPageFinished(WebView view, String url);

		/** true when the screen has handled the URL itself */
		boolean onCustomOverrideUrl(WebView view, String url);

		WebView getWebView();

		/** the screen's name, for the log */
		String getContextName();

		/** a link prefix the WebView itself loads, or null */
		String getInternalLink();
	}

	/**
	 * @param softwareLayer draw the WebView in software (hardware acceleration can't be used)
	 * @param loaderView not read (the caller passes null)
	 */
	public CustomWebClient(Context context, boolean softwareLayer, View loaderView, WebClientListener listener) {
		this.mContext = context;
		this.listener = listener;

		if (softwareLayer && listener.getWebView() != null) {
			listener.getWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public static boolean isYoutubeUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && (host.equals("youtu.be") || host.equals("youtube.com") || host.endsWith(".youtube.com"));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Utils.Logd(TAG, listener.getContextName() + " load " + url);

		if (listener.onCustomOverrideUrl(view, url)) {
			return true;
		}

		String internalLink = listener.getInternalLink();
		if (internalLink != null && url.startsWith(internalLink)) {
			return false;
		}

		if (isYoutubeUrl(url) || !(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:"))) {
			try {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				Utils.Loge(TAG, "no app for " + url);
			}
			return true;
		}

		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		listener.onCustomPageFinished(view, url);
	}
}
