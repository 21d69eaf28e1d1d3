/*
 * Stand-in for a Google Play purchase: the purchase data (JSON) as Google Play signed it, its
 * signature and its token.
 */
package com.android.vending.billing;

public class Purchase {

	private final String originalJson;
	private final String signature;
	private final String purchaseToken;

	Purchase(String originalJson, String signature, String purchaseToken) {
		this.originalJson = originalJson;
		this.signature = signature;
		this.purchaseToken = purchaseToken;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
