package net.dravafen.papertrell.inapp.common;

import java.util.HashMap;

/**
 * The answer of InAppPurchase.getProductInfo, on the main thread.
 */
public interface IProductInfo {

	/** product id -> what the store holds for it (products the store does not know are left out) */
	void onProductInfoRecieved(HashMap<String, ProductInfo> productData);

	void onError(String errorMessage);
}
