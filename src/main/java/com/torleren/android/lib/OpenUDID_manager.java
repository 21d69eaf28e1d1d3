/*
 * Caches the id in a static field: sync must run before getOpenUDID returns anything but null, and
 * isInitialized tells whether it has run.
 */
package com.torleren.android.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps one id per install in the preferences "openudid_prefs" under "openudid", the place
 * SdkManager.getOpenUDID's fallback writes too.
 */
public class OpenUDID_manager {
	private static String openUDID = null;

	/**
	 * Takes the stored id, or makes a random one and stores it.
	 */
	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String id = prefs.getString("openudid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before sync returns.
			prefs.edit().putString("openudid", id).commit();
		}
		// Later syncs read back this stored value, so the id stays fixed while the preferences
		// last.
		openUDID = id;
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
