/*
 * Stand-in for Firebase Crash Reporting (com.google.firebase.crash.FirebaseCrash): logs each
 * message under the tag "FirebaseCrash".
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

	public static void log(String message) {
		Log.i("FirebaseCrash", message);
	}
}
