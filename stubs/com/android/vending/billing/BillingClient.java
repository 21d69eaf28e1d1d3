/*
 * Stand-in for Google Play's in-app billing client (com.android.vending.billing): opens the
 * purchase screen for a result and reads the purchase from the screen's answer, the result Intent
 * that Android hands to onActivityResult. It answers unpaid: only an answer that a test's own call
 * fills with the extras "INAPP_PURCHASE_DATA" (JSON with purchaseState 0 and a purchaseToken) and
 * "INAPP_DATA_SIGNATURE" holds a paid purchase.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

	private boolean connected = true;

	public void launchPurchaseFlow(Activity activity, String productId, String developerPayload, int requestCode) {
		checkConnected();
		Intent intent = new Intent("com.android.vending.billing.PURCHASE");
		intent.putExtra("productId", productId);
		intent.putExtra("developerPayload", developerPayload);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns null unless the answer holds a paid purchase.
	 */
	public Purchase getPaidPurchase(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("INAPP_PURCHASE_DATA") == null) {
			return null;
		}
		String json = data.getStringExtra("INAPP_PURCHASE_DATA");
		try {
			JSONObject purchase = new JSONObject(json);
			if (purchase.getInt("purchaseState") != 0) {
				return null;
			}
			return new Purchase(json, data.getStringExtra("INAPP_DATA_SIGNATURE"), purchase.getString("purchaseToken"));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Only logs the token, while Google Play's consume call marks the purchase consumed on its
	 * servers so that the product can be bought again.
	 */
	public void consume(Purchase purchase) {
		checkConnected();
		Log.i("BillingClient", "consume " + purchase.getPurchaseToken());
	}

	public void dispose() {
		connected = false;
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("The billing connection was released");
		}
	}
}
