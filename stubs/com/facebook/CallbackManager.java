/*
 * Stand-in for Facebook's callback manager (com.facebook.CallbackManager): reads the login screen's
 * answer, the result Intent that Android hands to onActivityResult, and tells the callback
 * registered for its request code. RESULT_CANCELED is a cancel; otherwise the extras "token" and
 * "userId" are the login, and an answer without a token is an error.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class CallbackManager {

	private int requestCode;
	private FacebookCallback callback;

	/**
	 * Keeps one request code and callback, so a second registration replaces the first; Facebook's
	 * manager keeps a callback for each request code.
	 */
	public void registerCallback(int requestCode, FacebookCallback callback) {
		this.requestCode = requestCode;
		this.callback = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callback == null || requestCode != this.requestCode) {
			return false;
		}
		String token = data == null ? null : data.getStringExtra("token");
		if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else if (token == null) {
			callback.onError(new FacebookException("The login answer carries no access token"));
		} else {
			callback.onSuccess(new AccessToken(token, data.getStringExtra("userId")));
		}
		return true;
	}
}
