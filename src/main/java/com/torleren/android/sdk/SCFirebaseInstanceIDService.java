/*
 * When Firebase refreshes the instance ID, fetches the new token, passes it to AppsFlyer for
 * uninstall tracking and stores it in the private prefs "tuisonginfo_prefs" under firebaseToken.
 */
package com.torleren.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class SCFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "InstanceIdService";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = null;

        // getToken is wrapped in a Throwable catch so a failure only logs, and the token stays
        // null.
        try {
            //Get updated InstanceID token.
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Throwable t){
            Log.e(TAG, "Error registering for uninstall tracking", t);
        }
        // A null token skips both the AppsFlyer update and the local save.
        if (refreshedToken != null) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
            Log.i(TAG, "Refreshed token received");
            sendRegistrationToServer(refreshedToken);
        }

    }

    private void sendRegistrationToServer(String token) {
        // Needs ThirdSdkManager.gameActivity to be set already. commit writes synchronously.
        SharedPreferences mPreferences = ThirdSdkManager.gameActivity.getSharedPreferences("tuisonginfo_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = mPreferences.edit();
        e.putString("firebaseToken", token);
        e.commit();
    }
}
