/*
 * Carries one purchase from start to consumption. pay launches the billing flow, handlePayResult
 * takes the paid purchase from the returned intent, and verify checks its signature. A background
 * thread then posts the purchase to callbackUrl and consumes it once the post succeeds. A purchase
 * that isn't paid or fails verification is only logged and left as it is.
 */
package com.torleren.android.sdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingClient;
import com.android.vending.billing.Purchase;
import com.torleren.android.lib.SCHttp;
import com.torleren.android.lib.SCHttpDelegate;

import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Google Play purchases: a paid purchase whose signature holds against publicKey is posted to the
 * game server at callbackUrl, and consumed once that server answers.
 */
public class GooglePay {

    private static final String TAG = "GooglePay";
    /**
     * Differs from GoogleLogin's 1001, so both handlers can see every result.
     */
    private static final int REQUEST_CODE = 1002;

    private FragmentActivity m_active;
    private String m_publicKey;
    private String m_callbackUrl;
    /**
     * Created with the object and kept for its whole life; dispose releases it.
     */
    private BillingClient m_billing = new BillingClient();

    /**
     * publicKey is the app's base64 X.509 RSA key from Google Play.
     */
    public GooglePay(FragmentActivity activity, String publicKey, String callbackUrl) {
        m_active = activity;
        m_publicKey = publicKey;
        m_callbackUrl = callbackUrl;
    }

    /**
     * The answer comes back through onActivityResult to handlePayResult.
     */
    public void pay(String productId, String payload) {
        m_billing.launchPurchaseFlow(m_active, productId, payload, REQUEST_CODE);
    }

    /**
     * Passes over other request codes. The post runs off the UI thread, since SCHttp blocks.
     */
    public void handlePayResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        final Purchase purchase = m_billing.getPaidPurchase(resultCode, data);
        if (purchase == null) {
            Log.i(TAG, "no paid purchase, resultCode:" + resultCode);
            return;
        }
        // Checked on the calling thread before any network work, so an unverified purchase is
        // never posted or consumed.
        if (!verify(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.w(TAG, "purchase signature does not hold");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both fields are URL-encoded because the JSON and the base64 signature
                    // contain characters such as &, = and + that would break the form body.
                    String msg = "data=" + URLEncoder.encode(purchase.getOriginalJson(), "utf-8")
                            + "&signature=" + URLEncoder.encode(purchase.getSignature(), "utf-8");
                    SCHttp.sharedInstance().HttpPost(m_callbackUrl, msg, new SCHttpDelegate() {
                        @Override
                        public void Success(int nRlt, InputStream in) {
                            // Runs for whatever status code the server returns, since nRlt is not
                            // checked.
                            m_billing.consume(purchase);
                        }

                        // The purchase stays unconsumed, so Google Play keeps it owned.
                        @Override
                        public void Error(Exception e) {
                            Log.e(TAG, "purchase callback failed", e);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * SHA1withRSA, as Google Play signs purchase data; a missing or malformed signature fails.
     */
    private boolean verify(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // A key that doesn't decode, or isn't an X.509 RSA key, throws here, and verify
            // returns false.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(m_publicKey, Base64.DEFAULT))));
            sig.update(data.getBytes("utf-8"));
            // The signature is base64 too and is decoded the same way; verify checks it against
            // the SHA-1 digest of data's UTF-8 bytes.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    public void dispose() {
        m_billing.dispose();
    }
}
