/*
 * Stand-in for AppsFlyer's attribution SDK (com.appsflyer.AppsFlyerLib): logs each call with its
 * event and values under the tag "AppsFlyerLib".
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";
	private static AppsFlyerLib instance;

	public static AppsFlyerLib getInstance() {
		if (instance == null) {
			instance = new AppsFlyerLib();
		}
		return instance;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
	}

	public void enableUninstallTracking(String senderId) {
		Log.i(TAG, "enableUninstallTracking " + senderId);
	}

	public void startTracking(Application application, String devKey) {
		Log.i(TAG, "startTracking " + devKey);
	}

	public void sendDeepLinkData(Activity activity) {
		Log.i(TAG, "sendDeepLinkData " + activity.getIntent().getData());
	}

	/**
	 * The listener is never kept or called here, unlike AppsFlyer, which hands conversion and
	 * attribution data to it.
	 */
	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		Log.i(TAG, "registerConversionListener");
	}

	public void updateServerUninstallToken(Context context, String token) {
		Log.i(TAG, "updateServerUninstallToken " + token);
	}
}
