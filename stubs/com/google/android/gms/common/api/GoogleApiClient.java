/*
 * Stand-in for Google Play services' API client (com.google.android.gms.common.api.GoogleApiClient):
 * only its listener type for connection failures.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
