package net.dravafen.papertrell.inapp.common;

/**
 * The outcome of a purchase (or of a restored one): whether the store took the payment, a message
 * for the user, the product id and the store's purchase JSON (null when nothing was bought).
 */
public class InAppPurchaseResult {

	private final boolean success;
	private final String message;
	private final String productIdentifier;
	private final String purchaseResponse;

	public InAppPurchaseResult(boolean success, String message, String productIdentifier, String purchaseResponse) {
		this.success = success;
		this.message = message;
		this.productIdentifier = productIdentifier;
		this.purchaseResponse = purchaseResponse;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	/** the store's purchase JSON (orderId, purchaseToken, ...) */
	public String getPurchaseResponse() {
		return purchaseResponse;
	}
}
