/*
 * Stand-in for Facebook's login manager (com.facebook.login.LoginManager): opens the login screen
 * for a result and hands its answer to the callback through a CallbackManager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

	private static final int REQUEST_CODE = 0xface;
	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent("com.facebook.LOGIN");
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Only logs, whereas Facebook's logOut clears the current access token and profile.
	 */
	public void logOut() {
		Log.i("LoginManager", "logOut");
	}
}
