/*
 * Stand-in for Firebase's token-refresh service (com.google.firebase.iid.FirebaseInstanceIdService):
 * a Service that the system tells of a new push token through onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	/** Subclasses read the new token here with FirebaseInstanceId.getInstance().getToken(). */
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
