package net.dravafen.papertrell.inapp.common;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import appstore.AppStore;
import net.dravafen.papertrell.utils.Utils;

/**
 * The app's door to the app store's billing (the stand-in appstore.AppStore): looks up the products
 * and the user's purchases of them, and buys. Its answers come on the main thread.
 */
public class InAppPurchase {

	private static final String TAG = "InAppPurchase";

	private static InAppPurchase instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The answer of purchase. */
	public interface OnPurchaseFinished {
		void onPurchaseFinished(InAppPurchaseResult result);
	}

	public static synchronized InAppPurchase getInstance() {
		if (instance == null) {
			instance = new InAppPurchase();
		}
		return instance;
	}

	/**
	 * Called as a screen that buys comes back to the front. The store answers each request in
	 * place and leaves no flow open in another screen, so there is nothing to pick up.
	 */
	public void onResumeInApp() {
		Utils.Logd(TAG, "onResumeInApp");
	}

	/**
	 * The result of a store screen started for a result. The store opens no screen of its own
	 * (it answers purchase in place), so no result is the store's: false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.Logd(TAG, "handleActivityResult " + requestCode + " " + resultCode);
		return false;
	}

	/**
	 * Looks up the products in the store: the listener gets, for each product the store sells, its
	 * type and the user's purchase of it ("" when not owned).
	 */
	public void getProductInfo(ArrayList<String> productIds, final IProductInfo listener) {
		final HashMap<String, ProductInfo> productData = new HashMap<String, ProductInfo>();
		for (String productId : productIds) {
			AppStore.Product product = AppStore.getProduct(productId);
			if (product != null) {
				String purchase = AppStore.getPurchase(productId);
				productData.put(productId, new ProductInfo(product.type, purchase == null ? "" : purchase));
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onProductInfoRecieved(productData);
			}
		});
	}

	/**
	 * Buys the product (itemType "subs" or "inapp", as the store sells it); the listener gets the
	 * outcome, with the store's purchase JSON when the store took the payment.
	 */
	public void purchase(String productId, String itemType, final OnPurchaseFinished listener) {
		AppStore.Product product = AppStore.getProduct(productId);
		final InAppPurchaseResult result;
		if (product == null || !product.type.equals(itemType)) {
			result = new InAppPurchaseResult(false, "This product is not for sale.", productId, null);
		} else {
			String purchase = AppStore.purchase(productId);
			if (purchase != null) {
				result = new InAppPurchaseResult(true, "Success", productId, purchase);
			} else {
				result = new InAppPurchaseResult(false, "Your purchase was not completed: the store took no payment.", productId, null);
			}
		}
		Utils.Logd(TAG, "purchase " + productId + ": " + result.getMessage());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(result);
			}
		});
	}
}
