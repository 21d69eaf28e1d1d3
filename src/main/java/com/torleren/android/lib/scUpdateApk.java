/*
 * Builds one ACTION_VIEW intent for the apk at path and starts it from activity.
 */
package com.torleren.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded apk to the system installer; from Android 7 on, a file is handed over only
 * through the app's FileProvider.
 */
public class scUpdateApk {

	public static void upDateApk(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(path);
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
				: Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// The read grant lets the installer open the content uri.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
