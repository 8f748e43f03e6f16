/*
 * Shows the user's subscription state for the current bookshelf and lets them buy or restore
 * subscriptions. On creation two background tasks start: one asks the server for the subscription
 * status, stores it in the bookshelf database row and shared preferences, then switches between
 * the active panel (days left, expiry) and the inactive panel; the other fills the banner heading,
 * subheading and image from a cached About.xml and the server. When inactive, a price task fills a
 * list shared with the grid adapter, and each grid button pushes any stored receipt and starts a
 * purchase. Restore asks the store for owned subscriptions, rebuilds receipt XML for each, posts
 * it to the server and re-verifies. Status is read from the database row first, with shared
 * preferences as fallback, so the panels show the last saved state when offline.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.StaticDialogFragment;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.inapp.common.ProductInfo;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.InAppProductIds;
import net.dravafen.papertrell.purchase.PendingPurchases;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.purchase.PurchaseHandler;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends PapyrusBaseLibraryActivity {

	/**
	 * Status codes written to the bookshelf row and shared preferences; isSubscriptionActive
	 * compares the stored status with their string forms, so "1" means active and "0" inactive.
	 */
	public static int SUBSCRIPTION_STATUS_ACTIVE = 1;
	public static int SUBSCRIPTION_STATUS_INACTIVE = 0;

	private Context mContext;

	/**
	 * Filled by GetSubscriptionProductInfoAsync on a worker thread and handed by reference to
	 * ListItemAdapter, so the grid shows whatever this list holds when the adapter is notified.
	 */
	private ArrayList<SubscriptionMenuList> subMenuList = new ArrayList<SubscriptionMenuList>();
	private ArrayList<String> arrProdIds = new ArrayList<String>();

	/**
	 * Created by the first price update and only notified on later updates, including those from
	 * later runs of the price task.
	 */
	private ListItemAdapter listItemAdapter = null;

	private PTextView tvDescription;
	private PTextView tvDays;
	private PTextView tvDaysLeft;
	private PTextView tvExpiresOn;
	private RecyclerView rvContent;
	private RelativeLayout rlActiveSubsLayout;
	private RelativeLayout rlInactiveSubsLayout;

	private PTextView tvHeader;
	private PTextView tvSetheadertxt;
	private PTextView tvSetsubheadertxt;
	private FrameLayout flTopBar;
	private FrameLayout fltopContent;

	private ImageView ivBack;
	private ImageView ivHeaderBG,ivBG,ivbackground,ivbackgroundoverlay;
	/**
	 * Last start and expiry dates from an ACTIVE server reply; insertOrUpdateDB writes these
	 * fields to the database row even when a later reply is INACTIVE, so they keep their earlier
	 * values (empty at first) in that case.
	 */
	private String startDate = "";
	private String endDate = "";
	static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

	private static SharedPreferences subsSharedPref;
	private String bannerBgPath = "";
	private String bannerTextHeader = "";
	private String bannerTextSubHeader = "";
	RelativeLayout rlparentlayout;
	private PTextView aboutSubscriptions;
	ProgressDialog progressDialog;
	/**
	 * Holds the last status string worked out by isSubscriptionActive.
	 */
	private String subscriptionStatus = "";

	/**
	 * Number of columns in the price grid set up in GetSubscriptionProductInfoAsync.onPreExecute.
	 */
	private static final int SPAN_COUNT = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
		mContext = this;
		Utils.setHardWareFlags(getWindow());
		DisplayUtils.setScreenConfiguration(this);
		setContentView(R.layout.subscription_layout);
		// init sizes the top content from PapyrusConst.SCREEN_HEIGHT, so the screen dimension call
		// comes before it; configUI and setUI then use views that init looks up.
		DisplayUtils.setCurrentScreenDimension(mContext);
		init();
		configUI();
		setUI();
		// Verification and banner loading are two independent tasks; the executor branch puts each
		// on the shared thread pool so neither waits behind the other, otherwise execute() uses
		// the default AsyncTask executor.
		if (Utils.doExecuteOnExecutor()) {
			new VerifyUserSubscriptionAsync()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new VerifyUserSubscriptionAsync().execute();
		}



		if (Utils.doExecuteOnExecutor()) {
			new GetBackgroundDetailsAsync()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetBackgroundDetailsAsync().execute();
		}
	}

	PButton btnRestoreSubs;
	LinearLayout llRestoreSubs;

	/**
	 * Binds the views, hides the active panel and the restore row until verification and the price
	 * task decide what to show, and wires the about and restore clicks.
	 */
	public void init() {
		ivHeaderBG = findViewById(R.id.ivheaderbg);
		this.ivBG = findViewById(R.id.ivbg);
		this.ivbackground = findViewById(R.id.ivbackground);
		tvSetheadertxt = findViewById(R.id.tvSetheadertxt);
		tvSetsubheadertxt = findViewById(R.id.tvSetsubheadertxt);

		rlparentlayout= findViewById(R.id.rlparentlayout);

		rlActiveSubsLayout = findViewById(R.id.rlActiveSubs);
		rlInactiveSubsLayout = findViewById(R.id.rlInactiveSubs);
		rlActiveSubsLayout.setVisibility(View.GONE);


		tvDescription = findViewById(R.id.tvDescription);
		tvDays = findViewById(R.id.tvDays);
		tvDaysLeft = findViewById(R.id.tvDaysLeft);
		tvExpiresOn = findViewById(R.id.tvExpiresOn);

		rvContent = findViewById(R.id.rvContent);

		tvHeader = findViewById(R.id.tvheadertext);
		tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
		flTopBar = findViewById(R.id.fltopbar);
		fltopContent = findViewById(R.id.flTopContent);
		// The top content takes 40% of the screen height, e.g. SCREEN_HEIGHT 2000 gives (int)
		// (2000 * 0.4) = 800 pixels.
		fltopContent.getLayoutParams().height = (int) (PapyrusConst.SCREEN_HEIGHT * 0.4);

		ivBack = findViewById(R.id.ivheaderback);

		llRestoreSubs = findViewById(R.id.llRestoreSubs);
		llRestoreSubs.setVisibility(View.GONE);

		aboutSubscriptions = findViewById(R.id.aboutSubscriptions);
		aboutSubscriptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAboutSubscriptions();
			}
		});

		btnRestoreSubs = findViewById(R.id.btnRestoreSubs);

		btnRestoreSubs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restore needs a signed-in user; otherwise the login screen opens with this
				// activity's canonical class name under the key "startActivityOnSuccess".
				if(!MBlurbUtils.mbIsUserLoggedIn(mContext)){
					Bundle bundle=new Bundle();
					bundle.putString("startActivityOnSuccess", SubscriptionActivity.class.getCanonicalName());
					CustomBookShelfUtils.showLoginScreen(mContext,bundle);
				}else{
					// Restore starts only when the network check passes.
					if (Utils.checkNetworkAndShowToast(mContext, true)) {
						startRestore();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		InAppPurchase.getInstance().onResumeInApp();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The purchase flow's result goes to InAppPurchase first; the fresh verification
		// afterwards re-reads the server status so the panels reflect a completed purchase.
		InAppPurchase.getInstance().handleActivityResult(requestCode, resultCode, data);
		resetSubscriptionView();
	}

	/**
	 * Reads the status from the bookshelf row for PapyrusConst.BOOK_SHELF_ID as a string, e.g. 1
	 * becomes "1"; returns "" when no row exists or the lookup throws, which isSubscriptionActive
	 * treats as a cue to use shared preferences.
	 */
	private String getSubscriptionStatus(String bookShelfID ){

		Utils.Logv("Subscription_check", "Subscription_check_getSubscriptionStatus");

		String status = "";
		try {
			Utils.Logv("Subscription_check", "Subscription_check_getSubscriptionStatus_try");

			net.dravafen.papertrell.baselibrary.librarydb.BookShelf book = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
			if(book != null){
				Utils.Logv("Subscription_check", "Subscription_check_moveToFirst_if");

				status = String.valueOf(book.getSubscriptionStatus());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return status;
	}


	/**
	 * Same row lookup for the expiry date; returns "" when there is no row or the lookup throws,
	 * and callers also treat "-1" as missing.
	 */
	private String getSubscriptionExpiryDate(String bookShelfID ){
		String expiryDate = "";
		try {
			net.dravafen.papertrell.baselibrary.librarydb.BookShelf book = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
			if(book != null){


				expiryDate = book.getSubscriptionExpiryDate();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return expiryDate;
	}


	/**
	 * Same row lookup for the start date, with the same "" result on no row or failure.
	 */
	private String getSubscriptionStartDate(String bookShelfID ){
		String startDate = "";
		try {

			net.dravafen.papertrell.baselibrary.librarydb.BookShelf book = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
			if(book != null){

				startDate = book.getSubscriptionStartDate();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return startDate;
	}

	/**
	 * Works out a banner display height from the image url's query string: -1 when the query map
	 * is null or holds "scaleimage", 0 when it has no "processparams", otherwise the image height
	 * scaled to the screen width with the aspect ratio kept.
	 */
	private int getImageHeight(String bgImage) {

		Utils.Logv("bannerImage_subs", "bannerImage_subs_url " + bgImage);

		String bgImageQryStrng = Utils.getQueryStringFromImageUri(bgImage);

		Utils.Logv("bannerImage_subs", "bannerImage_subs_bgImageQryStrng " + bgImageQryStrng);

		HashMap<String, String> hMapBannerImage = Utils.getQueryStringMap(bgImageQryStrng);

		if (hMapBannerImage != null && !hMapBannerImage.containsKey("scaleimage")) {

			int calBannerImgHeight = 0;

			if (hMapBannerImage.containsKey("processparams")) {

				String bannerImageRatio = hMapBannerImage.get("processparams").toString();
				// "processparams" is split at the first "X" into height and width; only the width
				// part is stripped of non-digits, so the height part must already be a plain
				// integer for parseInt. Example: "600X1200" gives height 600 and width 1200.
				String bannerImageHeight = bannerImageRatio.substring(0, bannerImageRatio.indexOf("X"));
				String bannerImageWidth = bannerImageRatio.substring(bannerImageRatio.indexOf("X") + 1)
						.replaceAll("[^0-9]", "");
				int imgWidth = Integer.parseInt(bannerImageWidth);

				int imageHeight = Integer.parseInt(bannerImageHeight);

				// With a screen width of 1080: 600 * 1080 / 1200 = 540, truncated by integer
				// division; a width of 0 would throw ArithmeticException.
				calBannerImgHeight = (imageHeight * PapyrusConst.SCREEN_WIDTH) / imgWidth;

				Utils.Logv("bannerImage_subs", "bannerImage_subs_bgImageQryStrng " + bgImageQryStrng);
				Utils.Logv("bannerImage_subs", "bannerImage_subs_hMapBannerImage " + hMapBannerImage);
				Utils.Logv("bannerImage_subs", "bannerImage_subs_bannerImageRatio :" + bannerImageRatio);
				Utils.Logv("bannerImage_subs", "bannerImage_subs_bannerImageHeight :" + bannerImageHeight + "bannerImageWidth :" + bannerImageWidth);
				Utils.Logv("bannerImage_subs", "bannerImage_subs_calBannerImgHeight :" + calBannerImgHeight);
			}

			return calBannerImgHeight;
		}

		return -1;
	}



	/**
	 * Maps a product's price type to an HTML label with a small unit, e.g. "12" gives "1
	 * <small>year</small>"; any value other than "1", "3", "6" or "12" returns null.
	 */
	private String returnsubscriptionType(String prodctId){
		String type=null;
		if (InAppProductIds.getsubPricetype(prodctId).equals("1")){
			type="1 <small>month</small>";
		}else if (InAppProductIds.getsubPricetype(prodctId).equals("3")){
			type="3 <small>months</small>";
		}else if (InAppProductIds.getsubPricetype(prodctId).equals("6")){
			type="6 <small>months</small>";
		}else if (InAppProductIds.getsubPricetype(prodctId).equals("12")){
			type="1 <small>year</small>";
		}
		return type;
	}


	/**
	 * Asks InAppPurchase for info on every subscription SKU and hands a non-null reply to a new
	 * RestoreAsync; nothing happens for an empty SKU list, and a null error message shows no
	 * toast.
	 */
	private void startRestore(){

		ArrayList<String> inAppProductIds = new ArrayList<>();
		inAppProductIds.addAll(InAppProductIds.getAllSubscriptionProductSkuIds(mContext));
		if(!inAppProductIds.isEmpty()){

			InAppPurchase.getInstance().getProductInfo(inAppProductIds, new IProductInfo() {
				@Override
				public void onProductInfoRecieved(HashMap<String, ProductInfo> productData) {
					Log.d("RestoreScreen", "success");
					if(productData != null) {

                        // Each successful reply starts a new task kept in restoreAsync; this one
                        // uses plain execute(), not the executor branch used elsewhere.
                        restoreAsync = new RestoreAsync();
                        restoreAsync.execute(productData);

					}else
						Utils.showToast(SubscriptionActivity.this.mContext, "No subscription found.");
				}

				@Override
				public void onError(String errorMessage) {
					if(errorMessage != null) {
						Utils.showToast(SubscriptionActivity.this.mContext, errorMessage);
					}
				}
			});
		}
	}
	RestoreAsync restoreAsync;

	/**
	 * Appends "newdimension=<height>X<screen width>", joined with "&" when the url has a "?" after
	 * its first character and with "?" otherwise. Example: "img.jpg?a=1" with height 540 and width
	 * 1080 becomes "img.jpg?a=1&newdimension=540X1080".
	 */
	private String getBannerImageUrl(String imageUrl, int height) {
		String queryString = "";
		if (imageUrl.indexOf("?") > 0) {
			queryString += "&";
		} else {
			queryString += "?";
		}
		queryString += "newdimension=" + height + "X" + PapyrusConst.SCREEN_WIDTH;

		imageUrl += queryString;
		return imageUrl;
	}

	/**
	 * Loads banner text and image from About.xml; each parsed result goes through publishProgress
	 * to the UI thread, so a cached copy can show first and the server copy then replaces it. It
	 * also serves as the Glide listener for the banner image, with empty callbacks.
	 */
	public class GetBackgroundDetailsAsync extends AsyncTask<Void, String, String> implements GlideListener{

		private boolean isLoadingfirst=true;

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Only a four-element result is applied: index 0 is the banner image url, 2 the
			// heading and 3 the subheading, in the order parseXML requests them.
			if (values.length == 4) {
				tvSetheadertxt.setText(values[2]);
				tvSetsubheadertxt.setText(values[3]);
				if (!TextUtils.isEmpty(values[0])) {
					// A height of 0 or -1 from getImageHeight keeps the url unchanged; only a
					// positive height adds the newdimension parameter.
					int height = getImageHeight(values[0]);
					GlideLib glideLib = new GlideLib(mContext);
					glideLib.setTitleImgUrl(height > 0 ? getBannerImageUrl(values[0], height) : values[0]);
					glideLib.loadImageInto(ivbackground, this);
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			// Cached copy of the about content, rewritten after each server fetch that returns a
			// stream.
			String aboutDirPath = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY+ File.separator +"About.xml";
			InputStream inputStream=null;
			if(FileUtils.fileExists(aboutDirPath)){
				try {
					inputStream = new FileInputStream(new File(aboutDirPath));
					isLoadingfirst=false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Online, the cache (if any) is published first and then the server copy; offline only
			// the cache is used. With neither, nothing is published and the header keeps its
			// layout text.
			if (Utils.checkNetworkStatus(mContext)) {

				if(inputStream !=null) {
					publishProgress(parseXML(inputStream));
				}
				InputStream stream = SocialLayer.getAboutContent(PapyrusConst.BOOK_SHELF_ID);
				if(stream!=null) {
					// The server stream is read once into a string so it can feed both the parser
					// and the cache write through separate byte streams.
					String s=Utils.convertStreamToString(stream);
					publishProgress(parseXML(new ByteArrayInputStream(s.getBytes())));
					FileUtils.writeToSDCard(new ByteArrayInputStream(s.getBytes()), aboutDirPath);
				}
			}else{
				if(inputStream !=null) {
					publishProgress(parseXML(inputStream));
				}
			}
			return null;
		}

		private String[] parseXML(InputStream stream){
			// Values come back in the requested order, which onProgressUpdate relies on by index.
			return XMLUtils.getDocNodeValue(stream, new String[]
					{"BannerBgImage","BannerBgChecksum","Heading","Subheading"}, false);
		}

		@Override
		public void onLoadingStarted() {

		}

		@Override
		public void onLoadingComplete(Bitmap loadedImage, int width, int height) {

		}

		@Override
		public void onLoadingFailed(GlideException failReason, Object mImageUrl,
									Target target, boolean isFirstResource, ImageView mView) {

		}
	}
	/**
	 * Turns store product info into receipt records: each product of type "subs" with purchase
	 * JSON goes through onPurchaseComplete, which builds SubscriptionInfo XML, saves it to
	 * PendingPurchases and posts it. restoreCompleted turns true once any post returns Status
	 * "success" and picks the toast shown in onPostExecute.
	 */
	public class RestoreAsync extends AsyncTask<HashMap<String, ProductInfo>, Void, Void> {
		ProgressDialog pdDialog;
		private boolean restoreCompleted = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog covers the whole restore and is dismissed in onPostExecute.
			pdDialog = Utils.getNewProgressDialog(SubscriptionActivity.this.mContext, "Hold on, Restoring your subscriptions", false, true);
			pdDialog.show();
		}

		@Override
		protected Void doInBackground(HashMap<String, ProductInfo>... params) {
			if(params != null && params[0] != null) {
				String productId = null;
				// productId follows the current key so each result carries its own SKU; items of
				// another type or with empty purchase JSON are skipped without notice.
				for (String key : params[0].keySet()) {
					productId = key;
					ProductInfo productInfo = params[0].get(key);
					if (productInfo != null && productInfo.getItemType().equalsIgnoreCase("subs")) {
						String jsonPurchaseDetails = productInfo.getJsonPurchase();
						if (!TextUtils.isEmpty(jsonPurchaseDetails)) {
							onPurchaseComplete(new InAppPurchaseResult(true, "Success", productId, jsonPurchaseDetails), true);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The restored flag is set whether or not any subscription was restored; verification
			// then runs again to redraw the panels.
			SharedPref.setValueBookShelf(SubscriptionActivity.this.mContext, SharedPref.BookShelfSharedPrefKeys.RESTORED_SUBSCRIPTION, true);
			if(pdDialog != null)
				pdDialog.dismiss();

			if(restoreCompleted)
				Toast.makeText(SubscriptionActivity.this.mContext, "Successfully restored.", Toast.LENGTH_LONG).show();
			else
				Utils.showToast(SubscriptionActivity.this.mContext, "No subscriptions found");

			// reset subscription status
			SubscriptionActivity.this.resetSubscriptionView();
		}

		/**
		 * Builds the SubscriptionInfo XML for the server: price is fixed at "0.00", currency,
		 * country and expiry are empty, the store JSON is UTF-8 encoded into StoreResponse, and
		 * the OS release, model and manufacturer are added. The record is stored under the product
		 * id before the post.
		 */
		public void onPurchaseComplete(InAppPurchaseResult result, boolean isRestoredPurchase) {

			// The production flag from PurchaseHandler fills the Production element.
			int isProduction = PurchaseHandler.getProductionBit(SubscriptionActivity.this);
			PurchaseHandler.getEmail(SubscriptionActivity.this);
			if (result != null) {
				// Index 0 is the purchase token (VerificationReceipt) and index 1 the order id
				// (TransactionId).
				String trans_recptData[] = getStoreTransactionId(result.getPurchaseResponse());
				// SubscribedPeriod is the product's price type, the same value
				// returnsubscriptionType turns into a label.
				String sunscribedPeriod = getSubscriptionPeriod(result.getProductIdentifier());
				String saveSubscriptionInfo = "<SubscriptionInfo><SubscriptionIdentifier>"
						+ result.getProductIdentifier()
						+ "</SubscriptionIdentifier><StoreResponse>"
						+ Encoder.utf8Encode((result.getPurchaseResponse() == null) ? "": result.getPurchaseResponse())
						+ "</StoreResponse><StorePrice>"
						+ "0.00"
						+ "</StorePrice><Currency>"
						+ ""
						+ "</Currency><CountryCode>"
						+ "" + "</CountryCode><VerificationReceipt>"
						+ trans_recptData[0]
						+ "</VerificationReceipt><ExpiryDateUTC>"
						+ "" + "</ExpiryDateUTC><SubscribedPeriod>"
						+ sunscribedPeriod
						+ "</SubscribedPeriod><TransactionId>"
						+ trans_recptData[1]
						+ "</TransactionId><OSVersion>"
						+ Build.VERSION.RELEASE
						+ "</OSVersion><DeviceModel>"
						+ Build.MODEL
						+ "</DeviceModel><DeviceManufacturer>"
						+ Build.MANUFACTURER
						+ "</DeviceManufacturer><Production>"
						+ isProduction + "</Production></SubscriptionInfo>";

				// Store subscription receipt data in shared pref
				PendingPurchases.storeData(SubscriptionActivity.this.mContext,
						result.getProductIdentifier(), saveSubscriptionInfo);

				pushDataToServer(saveSubscriptionInfo);
			}

		}

		/**
		 * Reads "orderId" and "purchaseToken" from the store JSON and returns {token, orderId}. A
		 * JSONException leaves any field not yet read as "", e.g. JSON with an orderId but no
		 * purchaseToken yields {"", orderId}.
		 */
		private String[] getStoreTransactionId(String storeResponseData) {
			String trans_id = "";
			String trans_recpt = "";

			try {
				if(storeResponseData.equals(null) && storeResponseData.equals("")){
					trans_id = "";
					trans_recpt = "";
				}else{
					JSONObject jsonObj = new JSONObject(storeResponseData);
					trans_id = jsonObj.getString("orderId");
					trans_recpt = jsonObj.getString("purchaseToken");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return new String[] { trans_recpt, trans_id };
		}

		/**
		 * Marks a push in progress under an empty product key, posts the XML with
		 * MBConst.ACCESS_TOKEN and reads StatusCode, Status, Value and Message in that order; only
		 * a Status of "success" (any case) clears the mark and sets restoreCompleted.
		 */
		private String[] pushDataToServer(String data) {

			PendingPurchases.setIsPushindData(SubscriptionActivity.this.mContext, "", true);

			String[] statusValues = XMLUtils.getDocNodeValue(SocialLayer
							.saveSubscriptionPurchaseInfo(data, MBConst.ACCESS_TOKEN),
					new String[]{"StatusCode", "Status", "Value", "Message"},
					false);

			if (statusValues[1].equalsIgnoreCase("success")) {

				restoreCompleted = true;
				PendingPurchases.setIsPushindData(SubscriptionActivity.this.mContext,
						"", false);
			}

			return statusValues;
		}

		private String getSubscriptionPeriod(String productId) {
			return InAppProductIds.getsubPricetype(productId);
		}
}

	/**
	 * Asks the server for the user's subscription when online and stores the reply through
	 * insertOrUpdateDB on the worker thread. onPostExecute decides the view from the stored
	 * status, not from the reply, so an offline run still shows the last saved state.
	 */
	public class VerifyUserSubscriptionAsync extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {

			InputStream stream = null;
			String[] values = null;
			if (Utils.checkNetworkStatus(mContext)) {
				stream = SocialLayer.verifySubscrition(MBConst.ACCESS_TOKEN);
			}
			if (stream != null) {
				values = XMLUtils.getDocNodeValue(
						stream,
						new String[] { "StatusCode", "Status", "StartDate",
								"ExpiryDate", "Message" }, false);
				// values holds StatusCode, Status, StartDate, ExpiryDate and Message by index; the
				// database write stays on the worker thread.
				insertOrUpdateDB(values);
			}
			return values;
		}

		@Override
		protected void onPostExecute(String[] values) {
			super.onPostExecute(values);
			if (isSubscriptionActive()) {

				String subscriptionStartDate = getSubscriptionStartDate(PapyrusConst.BOOK_SHELF_ID);
				String subscriptionExpiryDate = getSubscriptionExpiryDate(PapyrusConst.BOOK_SHELF_ID);

				// Empty or "-1" dates from the row fall back to the dates saved in shared
				// preferences by insertOrUpdateDB.
				if(subscriptionStartDate.equalsIgnoreCase("") || subscriptionStartDate.equalsIgnoreCase("-1")) {
					subscriptionStartDate = SharedPref.getSubscriptionStartDatePref(mContext);
				}

				if(subscriptionExpiryDate.equalsIgnoreCase("") || subscriptionExpiryDate.equalsIgnoreCase("-1")) {
					subscriptionExpiryDate = SharedPref.getSubscriptionExpiryDatePref(mContext);
				}

				rlActiveSubsLayout.setVisibility(View.VISIBLE);
				rlInactiveSubsLayout.setVisibility(View.GONE);
				setSubscriptionInfo(subscriptionStartDate, subscriptionExpiryDate);
			} else {
				rlActiveSubsLayout.setVisibility(View.GONE);
				rlInactiveSubsLayout.setVisibility(View.VISIBLE);
				// The restore row stays hidden until the price task publishes its first entry.
				llRestoreSubs.setVisibility(View.GONE);
				// get the prices..from server..on fail..retry
				if (Utils.checkNetworkStatus(mContext)) {
					if (Utils.doExecuteOnExecutor()) {
						new GetSubscriptionProductInfoAsync()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new GetSubscriptionProductInfoAsync().execute();
					}
				} else {
					// With no network, a retry snackbar is offered for the verification (then the prices).
					reTry(true);
				}
			}
		}

	}

	/*
	 * Custom List Adapter
	 */

	class ListItemAdapter extends RecyclerView.Adapter<SubsMenuItemViewHolder> {

		/**
		 * Cells are inflated from resourceid; subMenuList is the activity's own list, not a copy,
		 * so entries added by the price task appear once the adapter is notified.
		 */
		private LayoutInflater inflater;
		private int resourceid;
		private List<SubscriptionMenuList> subMenuList;

		ListItemAdapter(Context context, int resourceId,
                        List<SubscriptionMenuList> lstobj) {

			// The inflater is taken from the application context.
			inflater = (LayoutInflater) SubscriptionActivity.this
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			resourceid = resourceId;
			subMenuList = lstobj;
		}

		@Override
		public int getItemCount() {
			return subMenuList.size();
		}

		@Override
		public SubsMenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(resourceid, parent, false);
			return new SubsMenuItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(SubsMenuItemViewHolder holder, int position) {

			if(holder != null){
				// Positions past the end of the list bind nothing.
				if (position < subMenuList.size()) {
					final SubscriptionMenuList subMenu =
							subMenuList.get(position);

					holder.tvSubsPrice.setTypeFace(PTextView.TF_ROBOTO_BOLD);
					holder.tvSubsType.setTypeFace(PTextView.TF_ROBOTO_MEDIUM);
					// Set Default Key while fetching values
					// into shared preference
					String productSubPricePref = subMenu.getType().substring(
							subMenu.getType().lastIndexOf(".") + 1 )+ "_"
							+ ProductPriceHandler.getCurrencyCode();

					// The reference price is read under the last dot-separated part of the product
					// id, an underscore and the currency code, e.g. product "a.b.sub3m" with
					// currency "USD" reads key "sub3m_USD"; it is null when nothing was saved.
					String referencePrice = SharedPref.getValueSubscriptions(mContext, productSubPricePref,null);

					holder.tvSubsType.setText(Html.fromHtml(returnsubscriptionType(subMenu.getType())));
					final String subPrice = subMenu.getPrice().trim();
					// The first character of the store price is shown small before the bold
					// reference price, e.g. "$8.99" with reference "3.99" gives "<small>$</small>
					// <b>3.99</b>".
					String referencePriceHtml = "<small>"+subPrice.charAt(0) +"</small> "+"<b>"+referencePrice+"</b>";

					if (subPrice != null) {
						float actualPriceDecimalValue=0;
						try {

							// getNumericalPrice keeps only digits and dots, so "$8.99" becomes
							// 8.99; a parse failure is caught below and skips the discount.
							actualPriceDecimalValue = getNumericalPrice(subPrice);
							float monthlyPriceDecimalValue;
							if (referencePrice != null) {
								monthlyPriceDecimalValue = Float.parseFloat(referencePrice);
								// Discount is the whole-percent saving against the reference
								// price: actual 24.00 against reference 30.00 gives round((1 -
								// 0.8) * 100) = 20, shown as "20% OFF" with the reference price
								// struck through; without a saved reference price this block is
								// skipped.
								int discount = Math.round((1 - (actualPriceDecimalValue / monthlyPriceDecimalValue)) * 100);
								holder.tvSubsPrice.setText(Html.fromHtml(referencePriceHtml));
								if (discount > 0) {
									holder.tvDiscount.setText(Html.fromHtml("<b>"+discount +"%"+" OFF</b>"));

									holder.tvSubsPrice.setPaintFlags(holder.tvSubsPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

								} else {
									holder.tvDiscount.setText(Html.fromHtml("<b></b>"));
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}


					}

					// The store price string labels the subscribe button.
					holder.btnSubscribe.setText(Html.fromHtml(subPrice));
					holder.btnSubscribe
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Buying needs a signed-in user; otherwise the login screen
									// opens with this activity's class name under
									// "startActivityOnSuccess".
									if(!MBlurbUtils.mbIsUserLoggedIn(mContext)){
										Bundle bundle=new Bundle();
										bundle.putString("startActivityOnSuccess", SubscriptionActivity.class.getCanonicalName());
										CustomBookShelfUtils.showLoginScreen(mContext,bundle);
									}else{

										// Status is read before anything else, so a purchase
										// starts only when the stored status was not active at
										// click time. With no stored receipt for this product, a
										// fresh verification runs; with one, it is pushed unless a
										// push is marked in progress.
										boolean isAlreadySubscribed = isSubscriptionActive();
										// Push Pending subs info..inside
										// PurchaseHandler
										if (!pushPeningSubscriptionPurchaseInfo(
												(PapyrusBaseLibraryActivity) mContext,
												subMenu.getType())) {
											new VerifyUserSubscriptionAsync()
													.execute();
										}

										if (!isAlreadySubscribed) {
											PurchaseHandler purchaseHanlder = new PurchaseHandler(
													(PapyrusBaseLibraryActivity) mContext,
													subMenu.getType());
											purchaseHanlder.purchaseItem(true);

										}

										// Called for its side effect after the purchase call: a
										// stored receipt for this product is pushed if no push is
										// marked in progress.
										if (pushPeningSubscriptionPurchaseInfo(
												(PapyrusBaseLibraryActivity) mContext,
												subMenu.getType())) {

										}
									}
								}
							});

				}

			}

		}
		/**
		 * Strips everything but digits and dots before parsing, so "$8.99" parses as 8.99.
		 */
		private float getNumericalPrice(String subPrice) throws ParseException {
			return  Float.parseFloat(subPrice.replaceAll("[^\\d.]",""));
		}
	}

	/**
	 * Builds the price menu: the worker step clears subMenuList, then adds one entry for each
	 * subscription SKU with a known price and publishes after each addition, so the grid fills
	 * entry by entry.
	 */
	public class GetSubscriptionProductInfoAsync extends
			AsyncTask<Void, ArrayList<SubscriptionMenuList>, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The three-column grid is set before any entries arrive.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
			rvContent.setLayoutManager(gridLayoutManager);
		}

		@Override
		protected void onProgressUpdate(ArrayList<SubscriptionMenuList>... values) {
			super.onProgressUpdate(values);
			// The first publish wraps subMenuList in the adapter and shows the restore row; later
			// publishes, including those from later runs, only notify the existing adapter.
			if (listItemAdapter == null) {
				listItemAdapter = new ListItemAdapter(mContext,
						R.layout.subscription_listviewitems,
						subMenuList);
				rvContent.setAdapter(listItemAdapter);
				llRestoreSubs.setVisibility(View.VISIBLE);
			} else {
				listItemAdapter.notifyDataSetChanged();
			}

		}
		@Override
		protected String doInBackground(Void... params) {
			// The list is cleared and filled on the worker thread while the adapter refers to the
			// same list.
			subMenuList.clear();
			ArrayList<String> productIdList = new ArrayList<>();
			productIdList.addAll(InAppProductIds.getAllSubscriptionProductSkuIds(mContext));
			for(int count = 0; count < productIdList.size(); ++count){
				String price = ProductPriceHandler.getInAppSubscriptionproductPrice(mContext, productIdList.get(count));
				Utils.Logv("jdoe_subMenuList", "jdoe_subMenuList_check"+subMenuList.size());
				// SKUs without a price and those whose id ends with "subscription001m" stay out of
				// the menu.
				if(price != null) {
					if(!productIdList.get(count).endsWith("subscription001m")) {
						subMenuList.add(new SubscriptionMenuList(productIdList.get(count), price));
						publishProgress(subMenuList);
					}
				}
			}
			return null;
		}

	}

	/**
	 * Stores the server reply: values[1] "ACTIVE" saves status 1 and the start and expiry dates to
	 * preferences and fields; "INACTIVE" saves status 0 only; any other status leaves preferences
	 * alone but still writes status 0 to the row. The row is inserted first and updated instead
	 * when the insert throws or returns a negative id.
	 */
	private void insertOrUpdateDB(String[] values) {
		int subStatus = 0;

		Utils.Logv("Subscription_check", "Subscription_check");

		if (values[1].equalsIgnoreCase("ACTIVE")) {

			subStatus = SUBSCRIPTION_STATUS_ACTIVE;
			// Save to shared pref
			this.endDate = values[3];
			this.startDate = values[2];
			Utils.Logv("Subscription_check", "Subscription_check_active");
			SharedPref.saveSubscriptionStatusPref(mContext, subStatus);
			SharedPref.saveSubscriptionExpiryDatePref(mContext, endDate);
			SharedPref.saveSubscriptionStartDatePref(mContext, startDate);

		} else if (values[1].equalsIgnoreCase("INACTIVE")) {

			Utils.Logv("Subscription_check", "Subscription_check_inactive");
			// Save to shared pref
			subStatus = SUBSCRIPTION_STATUS_INACTIVE;
			SharedPref.saveSubscriptionStatusPref(mContext, subStatus);
		}

		net.dravafen.papertrell.baselibrary.librarydb.BookShelf bookshelf = new net.dravafen.papertrell.baselibrary.librarydb.BookShelf();

		bookshelf.setBookShelfId(PapyrusConst.BOOK_SHELF_ID);
		bookshelf.setSubscriptionStatus(subStatus);
		bookshelf.setSubscriptionStartDate(startDate);
		bookshelf.setSubscriptionExpiryDate(endDate);

		// -1 remains when the insert throws, so either failure leads to the update.
		long insertedId = -1;
		try {
			insertedId = bookShelfViewModel.insertBookShelf(bookshelf);
		}catch (Exception e){}
		if (insertedId < 0) {
			Utils.Logv("Subscription_check", "Subscription_check_update");

			bookShelfViewModel.updateBookShelf(bookshelf);
		}
	}

	/**
	 * Makes the same panel choice as VerifyUserSubscriptionAsync.onPostExecute from stored data
	 * only; when inactive it starts the price task without a network check and without hiding the
	 * restore row.
	 */
	private void setSubscriptionLayout() {		
		
		if (isSubscriptionActive()) {
			
			String subscriptionStartDate = getSubscriptionStartDate(PapyrusConst.BOOK_SHELF_ID);
			String subscriptionExpiryDate = getSubscriptionExpiryDate(PapyrusConst.BOOK_SHELF_ID);

			if(subscriptionStartDate.equalsIgnoreCase("") || subscriptionStartDate.equalsIgnoreCase("-1")) {
				subscriptionStartDate = SharedPref.getSubscriptionStartDatePref(mContext);
			}

			if(subscriptionExpiryDate.equalsIgnoreCase("") || subscriptionExpiryDate.equalsIgnoreCase("-1")) {
				subscriptionExpiryDate = SharedPref.getSubscriptionExpiryDatePref(mContext);
			}

			rlActiveSubsLayout.setVisibility(View.VISIBLE);
			rlInactiveSubsLayout.setVisibility(View.GONE);
			setSubscriptionInfo(subscriptionStartDate, subscriptionExpiryDate);
			
		} else {
			rlActiveSubsLayout.setVisibility(View.GONE);
			rlInactiveSubsLayout.setVisibility(View.VISIBLE);
			// get the prices..from server

			if (Utils.doExecuteOnExecutor()) {
				new GetSubscriptionProductInfoAsync()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new GetSubscriptionProductInfoAsync().execute();
			}

		}
	}

	/**
	 * Parses "MM/dd/yyyy" dates as UTC and shows them as "EEE dd MMM yyyy" in the default time
	 * zone. An empty start shows "NOT SUBSCRIBED"; an end after the start shows days left, expiry
	 * and duration; otherwise the subscription is shown as expired with 0 days.
	 */
	private void setSubscriptionInfo(String startDate, String endDate) {
		DateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
		TimeZone tz = TimeZone.getTimeZone("UTC");
		simpleDateFormat.setTimeZone(tz);

		SimpleDateFormat srcDf = new SimpleDateFormat("EEE dd MMM yyyy");

		// date object
		Date startDate_result = new Date();
		Date endDate_result;

		long startMilli = 0;
		long endMilli = 0;

		String dateToString = "";
		String description = "";

		if(!TextUtils.isEmpty(startDate)){
			try {
				// An unparseable start date leaves startDate_result at the current time.
				startDate_result = simpleDateFormat.parse(startDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			startMilli = startDate_result.getTime();
			dateToString = srcDf.format(startDate_result);

			// falls back to the start date if the end date can't be parsed
			endDate_result = startDate_result;
			try {
				endDate_result = simpleDateFormat.parse(endDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			endMilli = endDate_result.getTime();
			String dateCheck = srcDf.format(endDate_result);

			// An end date that fails to parse equals the start, so this test fails and the expired
			// branch is shown.
			if (startMilli < endMilli) {
				tvDays.setText(String.valueOf(getNumberOfDaysLeft(endDate)));
				tvDaysLeft.setText("DAYS LEFT");
				tvExpiresOn.setText("Expires on " + srcDf.format(endDate_result));
				// Months are the span rounded over 30-day months, e.g. 182 days gives round(182 /
				// 30) = round(6.07) = 6.
				long month = Math.round((double) (endMilli - startMilli) / (1000L * 60 * 60 * 24 * 30));
				description = "You've successfully subscribed for " + month + " month(s) starting from <b>" + dateToString + "</b>"; 				

			} else {
				// Expired: days left show 0, the expiry line is cleared and the description quotes
				// the end date.
				tvDays.setText("0");
				tvDaysLeft.setText("DAYS LEFT");
				tvExpiresOn.setText("");
				description = "Your subscription expired on " + dateCheck;

			}
		}else{
			// With no start date the description stays empty.
			tvDays.setText("NOT");
			tvDaysLeft.setText("SUBSCRIBED");
			tvExpiresOn.setText("");
		}

		tvDescription.setText(Html.fromHtml(description));
		
	}

	/**
	 * Counts whole days from today to the expiry date: both are set to midnight in the default
	 * time zone and daysBetween subtracts today from the expiry, so an expiry three days ahead
	 * gives 3 and a past one gives a negative number. The expiry is parsed here in the default
	 * time zone, not UTC.
	 */
	private int getNumberOfDaysLeft(String endDate) {

		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());
		Date currentDate = c.getTime();

		// date object
		Date date = null;
		Date current_date = currentDate;
		Calendar startCal;
		Calendar endCal;

		startCal = new GregorianCalendar();
		endCal = new GregorianCalendar();

		// date format
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");

		// convert string in date type
		try {
			date = simpleDateFormat.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		startCal.setTime(date);
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);

		endCal.setTime(current_date);
		endCal.set(Calendar.HOUR_OF_DAY, 0);
		endCal.set(Calendar.MINUTE, 0);
		endCal.set(Calendar.SECOND, 0);
		endCal.set(Calendar.MILLISECOND, 0);

		// Today comes first and the expiry second, so a future expiry gives a positive count.
		int diffDays = daysBetween(endCal.getTime(), startCal.getTime());

		return diffDays;

	}

	/**
	 * Re-runs verification, which refreshes the stored status and redraws the panels; called after
	 * the purchase flow returns and after a restore.
	 */
	public void resetSubscriptionView() {
		if (Utils.doExecuteOnExecutor()) {
			new VerifyUserSubscriptionAsync()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new VerifyUserSubscriptionAsync().execute();
		}
	}


	/**
	 * Whole days from d1 to d2, truncated toward zero by integer division: 36 hours gives 1 and
	 * -36 hours gives -1. The day length of 86,400,000 ms fits in an int.
	 */
	public int daysBetween(Date d1, Date d2) {

		int days = 0;

		days = (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));

		return days;
	}

	/// Launch store with respect to product id
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same sequence as the grid button handler, keyed by the clicked position in
			// subMenuList, but with no login check.
			boolean isAlreadySubscribed = isSubscriptionActive();
			if (!pushPeningSubscriptionPurchaseInfo(
					(PapyrusBaseLibraryActivity) mContext,
					subMenuList.get(position).getType())) {
				new VerifyUserSubscriptionAsync().execute();
			}

			if (!isAlreadySubscribed) {
				PurchaseHandler purchaseHanlder = new PurchaseHandler(
						(PapyrusBaseLibraryActivity) mContext,
						subMenuList.get(position).getType());
				purchaseHanlder.purchaseItem(true);

			}

			if (pushPeningSubscriptionPurchaseInfo(
					(PapyrusBaseLibraryActivity) mContext,
					subMenuList.get(position).getType())) {

			}

		}

	};

	/**
	 * Returns true whenever a receipt is stored for productId, whether or not it is pushed now,
	 * and false when the stored value is "". The push goes through PurchaseHandler only when no
	 * push is marked in progress for that product.
	 */
	public boolean pushPeningSubscriptionPurchaseInfo(
			PapyrusBaseLibraryActivity activity, String productId) {

		boolean hasdata = true;
		String storedData = PendingPurchases.getStoreData(mContext, productId);
		if (!storedData.equals("")) {

			String subscribedPeriod = "";

			try {

				// 18 is the length of "<SubscribedPeriod>", so start points just past the opening
				// tag; when substring throws, the period stays "".
				int start = storedData.indexOf("<SubscribedPeriod>") + 18;
				int end = storedData.indexOf("</SubscribedPeriod>");
				subscribedPeriod = storedData.substring(start, end);

			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			if (!PendingPurchases.isPushingData(mContext, productId)) {
				new PurchaseHandler(activity, productId).pushDataToServer(
						storedData, subscribedPeriod, "", true);

			}
			return hasdata;
		}
		return false;
	}

	/**
	 * Reads the status from the database row, falling back to shared preferences when it is "" or
	 * "-1", keeps it in subscriptionStatus and returns true only for "1"; any other value,
	 * including "0", counts as inactive.
	 */
	public boolean isSubscriptionActive() {
		boolean isActive = false;
		Utils.Logv("Subscription_check", "Subscription_check_isSubscriptionActive");

		subscriptionStatus = getSubscriptionStatus(PapyrusConst.BOOK_SHELF_ID);
		if (subscriptionStatus.equals("") || subscriptionStatus.equalsIgnoreCase("-1")) {
			// Get it from shared preference
			subscriptionStatus = SharedPref.getSubscriptionStatusPref(mContext)
					+ "";
		}
		if (subscriptionStatus
				.equalsIgnoreCase(SUBSCRIPTION_STATUS_ACTIVE + "")) {
			
				isActive = true;
			
		} else if (subscriptionStatus
				.equalsIgnoreCase(SUBSCRIPTION_STATUS_INACTIVE + "")) {
			isActive = false;
		} else {
			isActive = false;
		}
		return isActive;
	}

	/**
	 * Creates the shared LayoutHeights on first use, then gives the header image and top bar the
	 * top bar height and sets the header title.
	 */
	private void configUI() {
		if (PapyrusConst.layoutHeights == null) {
			PapyrusConst.layoutHeights = new LayoutHeights();
		}
		
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				PapyrusConst.layoutHeights.getTopBarHeight());
		ivHeaderBG.setLayoutParams(imageParams);
		flTopBar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
		this.tvHeader.setText("Subscription");
	}

	/**
	 * Applies the theme header; a shelf background starting with "#" is parsed as a color, any
	 * other value is a file name under the bookshelf base directory loaded with Glide at screen
	 * width, and a null background leaves ivBG as laid out.
	 */
	private void setUI() {
		BookShelfTheme.SetHeader(ivHeaderBG, null);

		if (BookShelfTheme.SHELF_BACKGROUND != null) {
			// Set the background for the shelf
			if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
				this.ivBG
						.setBackgroundColor(Color
								.parseColor(BookShelfTheme.SHELF_BACKGROUND));

			} else {

				File file = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY+File.separator +BookShelfTheme.SHELF_BACKGROUND);

				GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
				glideLib.loadImageInto(ivBG, new GlideListener() {
					@Override
					public void onLoadingStarted() {

					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage, int width, int height) {

					}

					@Override
					public void onLoadingFailed(GlideException failReason, Object mImageUrl,
												Target target, boolean isFirstResource, ImageView mView) {

					}
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Has the single-View signature of a click handler and reuses the normal back handling.
	 */
	public void onBackPressed(View v){
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// An open about dialog is closed first; only when none is shown does the default back
		// handling run, followed by the exit animation.
		if(!dissmissAboutSubscriptions()) {
			super.onBackPressed();
			overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
		}
	}


	/**
	 * Removes any fragment tagged "dialog" and shows a StaticDialogFragment with the about layout
	 * in the same transaction, added to the back stack.
	 */
	private void showAboutSubscriptions(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		String TAG = "dialog";
		final Fragment prev = fragmentManager.findFragmentByTag(TAG);
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		fragmentTransaction.addToBackStack(null);
		StaticDialogFragment aboutSubscriptionsDialog = new StaticDialogFragment();
		aboutSubscriptionsDialog.setLayout(R.layout.layout_about_subscription);
		aboutSubscriptionsDialog.show(fragmentTransaction, "dialog");
	}

	/**
	 * Returns true only when the fragment tagged "dialog" is a StaticDialogFragment and has been
	 * dismissed; onBackPressed relies on this to use up one back press.
	 */
	private boolean dissmissAboutSubscriptions(){
		boolean isDissmisDialog = false;

		String TAG = "dialog";
		final Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG);

		if(prev != null){
			if(prev instanceof StaticDialogFragment) {
				((StaticDialogFragment) prev).dismiss();
				isDissmisDialog = true;
			}
		}

		return isDissmisDialog;
	}


	/**
	 * The current retry bar; each reTry call replaces it with a new one.
	 */
	Snackbar snackbar;
	/**
	 * Shows a "No internet connection!" bar with a RETRY action. With network, RETRY reruns
	 * verification when isFromVerification is true, or the price task otherwise, and dismisses the
	 * bar; without network it shows a new bar for the same target.
	 */
	protected  void reTry(final boolean isFromVerification){


		snackbar = Snackbar
				.make(rlparentlayout, "No internet connection!", Snackbar.LENGTH_LONG)
				.setAction("RETRY", new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if(Utils.checkNetworkStatus(mContext)){
							if(isFromVerification) {
								if (Utils.doExecuteOnExecutor()) {
									new VerifyUserSubscriptionAsync()
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new VerifyUserSubscriptionAsync().execute();
								}
							}else{
								// get the prices..from server

								if (Utils.doExecuteOnExecutor()) {
									new GetSubscriptionProductInfoAsync()
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new GetSubscriptionProductInfoAsync().execute();
								}
							}
							// dismiss snackbar if internet connection available
							snackbar.dismiss();
						}else{

							reTry(isFromVerification);
						}
					}
				});

		snackbar.setActionTextColor(Color.RED);
		View sbView = snackbar.getView();
		sbView.setBackgroundColor(Color.parseColor("#99303333"));
		// snackbar_text is the Material library's id for the message view inside the bar.
		TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		// Indefinite duration replaces the LENGTH_LONG given to make, so the bar does not time
		// out.
		snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
		snackbar.show();
	}
}
