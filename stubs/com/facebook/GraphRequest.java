/*
 * Stand-in for a Facebook Graph API request (com.facebook.GraphRequest). There is no Graph API
 * server here: executeAsync logs the request and calls back on the main thread with the one field
 * of the profile that this machine knows, the id of the token's user.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * The fields asked for in parameters are only logged: the answer holds the id alone, where the
	 * Graph API answers each field asked for.
	 */
	public void executeAsync() {
		Log.i("GraphRequest", "me " + parameters + " for " + accessToken.getUserId());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = new JSONObject();
				try {
					me.put("id", accessToken.getUserId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}
