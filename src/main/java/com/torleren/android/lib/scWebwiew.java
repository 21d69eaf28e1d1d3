/*
 * Starts an ACTION_VIEW intent for the parsed url, leaving the system to choose the app that opens
 * it.
 */
package com.torleren.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a url in the browser; Html5Activity is the in-app page.
 */
public class scWebwiew {

	public static void scOpenWebwiew(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
