/*
 * Stand-in for Facebook's result callback (com.facebook.FacebookCallback): how a login ended.
 */
package com.facebook;

public interface FacebookCallback {

	void onSuccess(AccessToken accessToken);

	void onCancel();

	void onError(FacebookException error);
}
