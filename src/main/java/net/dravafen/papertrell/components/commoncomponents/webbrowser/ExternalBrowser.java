/*
 * Shows a web page inside this app in an embedded WebView, under a themed top bar. onCreate runs
 * its steps in a fixed order: init finds the views and installs the clients, setBrowserUrl reads
 * the target from the intent, then setLayoutParams, configUI and setWebSettings run before the
 * first load. http links, other than YouTube links, stay in the same WebView, and downloads are
 * passed to other apps. The options button and the menu share one handler, which can open the
 * current page in an external browser. The lifecycle methods forward pause, resume and stop to the
 * WebView and release it on destroy.
 */
package net.dravafen.papertrell.components.commoncomponents.webbrowser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class ExternalBrowser extends AppCompatActivity implements DownloadListener {

	private TextView tvHeader;
	private ImageView ivHeader;
	private ImageButton ibBack;
	private static Bundle imageExtra;
	private String browseUrl;
	private String instanceId;
	private ProgressBar progressBar;
	private WebView webView;
	private boolean showLoader;

	private final int Btn_back = 0;
	private final int Btn_forward = 1;
	private final int Btn_go = 2;
	private final int Btn_close = 3;
	private final int Btn_reload = 4;
	private Context mContext;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);
		DisplayUtils.setScreenConfiguration(this);
		Utils.setHardWareFlags(getWindow());
		mContext = this;
		// init must run before setBrowserUrl, because setBrowserUrl may attach the download
		// listener to webView and may show the loader view.
		init();
		setBrowserUrl();
		setLayoutParams();
		configUI();
		setWebSettings();
		
		Utils.Logd("logbrowser " + browseUrl, "logbrowser url");
		
		// browseUrl cannot be null here, because setBrowserUrl replaces null with an empty string.
		// An empty value skips loading and leaves the page blank.
		if (!browseUrl.equals("")) {
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl(browseUrl);
		}

	}

	private void init() {
		// The key is read exactly as spelled, so the sending intent must use the same spelling.
		instanceId = this.getIntent().getStringExtra("instnaceId");
		// initialise views
		progressBar = findViewById(R.id.progressBar);
		webView = findViewById(R.id.webviewcompontent);

		ivHeader = findViewById(R.id.img_header_bg);
		tvHeader = findViewById(R.id.txtHeader);
		((FrameLayout) findViewById(R.id.flTopBar)).getLayoutParams().height = new LayoutHeights().getTopBarHeight();
		ImageButton ibBtnOptions = findViewById(R.id.ibOptions);

		// When the header text colour's brightness is below 130, the black options icon is swapped
		// in. Otherwise the layout's icon is kept.
		int brightness = ColorUtils.getBrightness(BookShelfTheme.HEADER_TEXT_COLOR);
		if(brightness < 130){
			ibBtnOptions.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_options_black));
		}

		ibBtnOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is filled and handled by the activity's own options-menu methods, so
				// the button and the action bar share one menu definition and one click handler.
				PopupMenu popupMenu = new PopupMenu(mContext, view);
				onCreateOptionsMenu(popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return onOptionsItemSelected(item);
					}
				});
				popupMenu.show();
			}
		});

		ibBack = findViewById(R.id.ibBack);

		if (BookShelfTheme.BTN_BACK != 0) {
			ibBack.setImageDrawable(getResources().getDrawable(BookShelfTheme.BTN_BACK));
		}

		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button closes the activity outright instead of stepping back through
				// the WebView history.
				finish();
			}
		});

		webView.setWebViewClient(new CustomWebClient(mContext, !Utils.canEnableHardwareFlag(), null,
				new CustomWebClient.WebClientListener() {

					@Override
					public void onCustomPageFinished(WebView view, String url) {

						// The loader overlay is hidden one second after each page finishes, and
						// only when the intent asked for it with showLoader.
						if (showLoader) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.llLoader).setVisibility(View.GONE);
								}
							}, 1000);

						}

					}

					@Override
					public boolean onCustomOverrideUrl(WebView view, String url) {

						boolean res = false;
						// An http or https link that is not a YouTube URL is loaded into this same
						// WebView and reported as handled. Any other link returns false.
						if (url.startsWith("http") || url.startsWith("https")) {
							if (!CustomWebClient.isYoutubeUrl(url)) {
								openURL(url);
								res = true;
							}
						}
						return res;
					}

					@Override
					public WebView getWebView() {
						return webView;
					}

					@Override
					public String getContextName() {
						return null;
					}

					@Override
					public String getInternalLink() {
						return null;
					}
				}));
		webView.setWebChromeClient(chromeClient);
	}

	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			progressBar.setProgress(newProgress);

			// The bar is made visible in onCreate before the first load and is hidden once
			// progress reaches 100.
			if (newProgress >= 100)
				progressBar.setVisibility(View.GONE);
		}

	};

	private void setBrowserUrl() {
		Bundle bundle = getIntent().getBundleExtra("BundleExtra");
		if (bundle != null) {
			if (bundle.containsKey("browserUrl"))
				browseUrl = bundle.getString("browserUrl");
			if (bundle.containsKey("showLoader"))
				showLoader = bundle.getBoolean("showLoader");
		}
		// A papertrell-scheme URL is a wrapper. Its raw query is parsed, and a query such as
		// enableDownload=true&url=X turns on the download listener and replaces browseUrl with the
		// decoded X.
		if (browseUrl != null && browseUrl.startsWith("papertrell")) {
			URI uri = URI.create(browseUrl);
			String protocol = uri.getScheme();
			String domain = uri.getHost();
			HashMap<String, Object> queryKeyHashMap = getQryMap(uri.getRawQuery());

			if (queryKeyHashMap != null) {

				if (queryKeyHashMap.containsKey("enableDownload")) {
					// Boolean.parseBoolean accepts only "true", in any letter case. A value such
					// as "yes" or "1" leaves downloads off.
					if (Boolean.parseBoolean((String) queryKeyHashMap.get("enableDownload"))) {
						webView.setDownloadListener(this);
					}
				}

				if (queryKeyHashMap.containsKey("url")) {
					browseUrl = (String) queryKeyHashMap.get("url");
				}

			}
		}

		// If the bundle is missing or has no browserUrl, the value becomes an empty string, which
		// onCreate treats as nothing to load.
		if (browseUrl == null) {
			browseUrl = "";
		}

		if (showLoader) {
			findViewById(R.id.llLoader).setVisibility(View.VISIBLE);
		}

	}

	private void configUI() {

		final ImageView imgInner = findViewById(R.id.ivHeaderInnerView);

		// imageExtra is static, so it is created once and then shared by every instance that
		// passes it to GlideLib.
		if(imageExtra == null){
			imageExtra = new Bundle();
		}

		// The app type resource picks the header style: bookshelf apps use BookShelfTheme, and
		// stand-alone apps use HomeComponentProperties. Any other type leaves the header as the
		// layout defines it.
		if (getResources().getString(R.string.curr_app_type).equals(getResources().getString(R.string.app_type_book_shelf))) {
			BookShelfTheme.SetHeader(ivHeader, imgInner);

		} else if (getResources().getString(R.string.curr_app_type).equals(getResources().getString(R.string.app_type_stand_alone))) {

			// A header path beginning with "#" is treated as a colour string. For example,
			// "#FF0000" paints a red background. Any other value is resolved to a file and loaded
			// through Glide with empty callbacks.
			if(HomeComponentProperties.getInstance().getHeaderImagePath().startsWith("#")){
				ivHeader.setBackgroundColor(Color.parseColor(HomeComponentProperties.getInstance().getHeaderImagePath()));
			} else {
				String imgSrc = FileUtils.getSDCardPathOf(HomeComponentProperties.getInstance().getHeaderImagePath());
				File imgFile = new File(imgSrc);
				GlideLib imageAsync = new GlideLib(mContext, imgFile, 0, imageExtra);

				imageAsync.loadImageInto(ivHeader, new GlideListener() {
					@Override
					public void onLoadingStarted() {
					}

					@Override
					public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView view) {
					}

					@Override
					public void onLoadingComplete(Bitmap bitmap, int width, int height) {
					}
				});
			}

			tvHeader.setText(HomeComponentProperties.getInstance().getHeaderTitle());
			tvHeader.setVisibility(HomeComponentProperties.getInstance().getHeadertextVisibility());
		}

	}

	private void setLayoutParams() {
		if (PapyrusConst.layoutHeights == null) {
			PapyrusConst.layoutHeights = new LayoutHeights();
		}

		// This runs after init and sets the top bar height again from the shared PapyrusConst
		// instance, creating that instance on first use.
		findViewById(R.id.flTopBar).getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
	}

	private void setWebSettings() {
		// sets webview settings
		WebSettings settings = webView.getSettings();
		// JavaScript, DOM storage, databases and geolocation are enabled so pages that rely on
		// them work in the embedded view.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setBuiltInZoomControls(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Overview mode together with a wide viewport fits wide pages to the screen width, and
		// pinch zoom is still allowed.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setGeolocationEnabled(true);
	}

	/**
	 * Loads the given URL in the web view.
	 */
	private void openURL(String loadingUrl) {
		// Both the link interception and the go action route through here, so navigation stays
		// inside this activity.
		webView.loadUrl(loadingUrl);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}
	}

	private View.OnClickListener onNavButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case Btn_back:
				webView.goBack();
				break;

			case Btn_forward:
				webView.goForward();
				break;

			case Btn_go:
				openURL(browseUrl);
				break;

			case Btn_close:
				finish();
				break;

			case Btn_reload:
				webView.reload();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Download handling: hands the download URL to an external app
	 * through a view intent.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// The download is not saved here; it is handed to whatever app handles the URL. If no app
		// can, it is dropped.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			// A failure to find a handler is caught and only printed, so an unhandled download
			// leaves the page as it was.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_externalbrowser, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// The current page opens externally only when the WebView reports a URL. Every item,
		// handled or not, still goes to super.
		if (itemId == R.id.openInBrowser && webView.getUrl() != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));

		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy()
	{
		// Loading a blank page first stops the current page's content before the WebView is
		// destroyed. destroy runs last, after super.onDestroy.
		webView.loadUrl( "about:blank" );
		super.onDestroy();
		webView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwarding pause and resume lets the WebView suspend and restart its own work along with
		// the activity.
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// stopLoading cancels pending loads when the activity stops, and nothing in this class
		// reloads the page on restart.
		webView.stopLoading();
	}

	@Override
	public void onBackPressed() {
		// This only calls super, so back finishes the activity and does not go back in the page
		// history.
		super.onBackPressed();
	}

	/***
	 * Gets the Query String.
	 *
	 * @param qryStr - Query string.
	 *
	 * @return HashMap object containing query string parameters.
	 */
	private HashMap<String, Object> getQryMap( String qryStr )
	{
		HashMap<String, Object> mapObj = null;
		String[] params = null;

		int idx = -1;
		String name = "";
		String value = "";

		boolean decodeFailFlg = false;

		// A null or empty query returns null instead of an empty map, so callers must check for
		// null, as setBrowserUrl does.
		if( qryStr != null && qryStr.length() >= 1 )
		{
			mapObj = new HashMap<String, Object>();

			params = qryStr.split("&");

			for (String param : params)
			{
				// Pairs without "=" are skipped. The name is the text before the first "=", so
				// "a=b=c" maps a to "b=c".
				idx = param.indexOf("=");

				if( idx != -1 )
				{
					name = param.substring(0, idx);
					value = "";
					decodeFailFlg = false;

					try {
						// The value is decoded as UTF-8, so "%20" and "+" both become spaces. A
						// malformed escape such as "%zz" makes decode throw, and then the raw text
						// is kept.
						value = URLDecoder.decode(param.substring(idx+1), "utf-8");
					} catch (Exception e) {
						decodeFailFlg = true;
						e.printStackTrace();
					}

					if( decodeFailFlg == true )
					{
						value = param.substring(idx+1);
					}

					// Names and values are trimmed. When a name repeats, the later value replaces
					// the earlier one.
					mapObj.put(name.trim(), value.trim());
				}
			}
		}

		return mapObj;
	}
}
