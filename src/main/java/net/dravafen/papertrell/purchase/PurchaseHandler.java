package net.dravafen.papertrell.purchase;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.SubscriptionActivity;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

/**
 * Buys a product through the store and sends the purchase (the SubscriptionInfo xml) to the
 * server; the xml is kept in PendingPurchases until the server takes it.
 */
public class PurchaseHandler {

	private static final String TAG = "PurchaseHandler";

	private final PapyrusBaseLibraryActivity activity;
	private final String productId;

	public PurchaseHandler(PapyrusBaseLibraryActivity activity, String productId) {
		this.activity = activity;
		this.productId = productId;
	}

	/** the Production flag of a purchase: 0 for a debuggable (test) build, 1 for a release one */
	public static int getProductionBit(Activity activity) {
		return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 0 : 1;
	}

	/** the logged-in user's e-mail, "" when nobody is logged in */
	public static String getEmail(Activity activity) {
		return TextUtils.getUserNameOrPassWord(PapyrusConst.USERNAMEPASSWORD, 0);
	}

	/**
	 * Buys the product in the store (as a subscription, or as a one-off item). When the store does
	 * not take the payment, the user is told why; else the purchase is kept and sent to the server.
	 */
	public void purchaseItem(boolean isSubscription) {
		InAppPurchase.getInstance().purchase(productId, isSubscription ? "subs" : "inapp", new InAppPurchase.OnPurchaseFinished() {
			@Override
			public void onPurchaseFinished(InAppPurchaseResult result) {
				if (!result.isSuccess()) {
					Utils.showToast(activity, result.getMessage());
					return;
				}
				String subscribedPeriod = InAppProductIds.getsubPricetype(productId);
				String price = ProductPriceHandler.getInAppSubscriptionproductPrice(activity, productId);
				String[] transaction = getStoreTransaction(result.getPurchaseResponse());
				String purchaseInfo = "<SubscriptionInfo><SubscriptionIdentifier>" + productId
						+ "</SubscriptionIdentifier><StoreResponse>" + Encoder.utf8Encode(result.getPurchaseResponse())
						+ "</StoreResponse><StorePrice>" + (price == null ? "0.00" : price.replaceAll("[^\\d.]", ""))
						+ "</StorePrice><Currency>" + ProductPriceHandler.getCurrencyCode()
						+ "</Currency><CountryCode>" + "" + "</CountryCode><VerificationReceipt>" + transaction[0]
						+ "</VerificationReceipt><ExpiryDateUTC>" + "" + "</ExpiryDateUTC><SubscribedPeriod>" + subscribedPeriod
						+ "</SubscribedPeriod><TransactionId>" + transaction[1]
						+ "</TransactionId><OSVersion>" + Build.VERSION.RELEASE + "</OSVersion><DeviceModel>" + Build.MODEL
						+ "</DeviceModel><DeviceManufacturer>" + Build.MANUFACTURER + "</DeviceManufacturer><Production>"
						+ getProductionBit(activity) + "</Production></SubscriptionInfo>";
				PendingPurchases.storeData(activity, productId, purchaseInfo);
				pushDataToServer(purchaseInfo, subscribedPeriod, "Thank you for subscribing.", false);
			}
		});
	}

	/** { purchaseToken, orderId } of the store's purchase JSON ("" each when absent) */
	private static String[] getStoreTransaction(String purchaseJson) {
		try {
			JSONObject json = new JSONObject(purchaseJson);
			return new String[] { json.optString("purchaseToken"), json.optString("orderId") };
		} catch (JSONException e) {
			return new String[] { "", "" };
		}
	}

	/**
	 * Sends the purchase data to the server in the background. When the server takes it, the kept
	 * copy is dropped and the message (if any) is shown; when not, it stays for a later try (the
	 * user is told unless it was a pending one). Then a SubscriptionActivity shows the new status.
	 */
	public void pushDataToServer(final String purchaseInfo, final String subscribedPeriod, final String message,
			final boolean isPendingPurchase) {
		PendingPurchases.setIsPushindData(activity, productId, true);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				String[] statusValues = XMLUtils.getDocNodeValue(SocialLayer.saveSubscriptionPurchaseInfo(purchaseInfo, MBConst.ACCESS_TOKEN),
						new String[] { "StatusCode", "Status", "Value", "Message" }, false);
				Utils.Logd(TAG, "sent " + productId + " (" + subscribedPeriod + " months): " + statusValues[1] + " " + statusValues[3]);
				return statusValues[1].equalsIgnoreCase("success");
			}

			@Override
			protected void onPostExecute(Boolean saved) {
				PendingPurchases.setIsPushindData(activity, productId, false);
				if (saved) {
					PendingPurchases.storeData(activity, productId, "");
					if (!message.equals("")) {
						Utils.showToast(activity, message);
					}
				} else if (!isPendingPurchase) {
					Utils.showToast(activity, "Your purchase could not be sent to the server yet; it will be sent again.");
				}
				if (activity instanceof SubscriptionActivity) {
					((SubscriptionActivity) activity).resetSubscriptionView();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
