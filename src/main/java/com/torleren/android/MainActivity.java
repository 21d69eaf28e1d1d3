/*
 * Hosts the Unity player and hands every lifecycle, input and result callback to SdkManager, so
 * the SDK layer sees each event the activity gets. SdkManager.init must run in onCreate before any
 * other forwarding call, because it stores the activity the other calls use. Most handlers call
 * SdkManager before super. Focus changes and key handling call super first. It also offers
 * crash-report hooks and a device summary string.
 */
package com.torleren.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;

import com.torleren.android.lib.SCCrashHandler1;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init stores this activity and sets up the SDK, so it has to come before
		// SdkManager.onCreate and every later lifecycle call.
		SdkManager.init(this);
		SdkManager.onCreate();

		// setNavigationBarColor first exists in API 21, so older devices skip it.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	protected void onStart() {
		SdkManager.onStart();
		super.onStart();
	}

	protected void onPause(){
		SdkManager.onPause();
		super.onPause();
	}

	protected void onResume(){
		SdkManager.onResume();
		super.onResume();
	}

	protected void onStop(){
		SdkManager.onStop();
		super.onStop();
	}

	protected void onDestroy(){
		SdkManager.onDestroy();
		super.onDestroy();
	}

	protected void onRestart(){
		SdkManager.onRestart();
		super.onRestart();
	}

	protected void onSaveInstanceState(Bundle outState){
		SdkManager.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	public void onBackPressed(){
		// The default back handling runs only when the SDK layer reports it did not consume the
		// press. That is false when ThirdSdkManager lacks the method.
		if(SdkManager.onBackPressed() == false){
			super.onBackPressed();
		}
	}
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		SdkManager.onWindowFocusChanged(hasFocus);
	}

	protected void onNewIntent(Intent intent){
		SdkManager.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SdkManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig){
		SdkManager.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		SdkManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event){
		// The result of super is discarded, and the answer comes only from SdkManager.
		super.onKeyUp(keyCode, event);
		return SdkManager.onKeyUp(keyCode, event);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back first goes through OnBackProcess, which may show the exit dialog, and is then still
		// forwarded as a normal key down.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			SdkManager.OnBackProcess();
		}
		super.onKeyDown(keyCode, event);
		return SdkManager.onKeyDown(keyCode, event);
	}

	public void registerException(String host){
		android.util.Log.i("Seacow", "registerException");
		// Installs the crash handler with the given host string.
		SCCrashHandler1.instance().init(this, host);
	}
	public void unityBugAlert(String msg) {
		android.util.Log.i("Seacow", "unityBugAlert");
		android.util.Log.e("Seacow", "msg:"+msg);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The local-time stamp, a screenshot, the message and a cache directory go to saveBug. The
		// external cache is preferred, and the internal cache is used when getExternalCacheDir
		// returns null, as when external storage is unavailable.
		String currentTimeString = sDateFormat.format(new Date());

		//save to file
		SCCrashHandler1.saveBug(SCCrashHandler1.takeScreenShot(this), msg, getApplicationContext(), (this.getExternalCacheDir() != null ? this.getExternalCacheDir() : this.getCacheDir()).toString(), currentTimeString);
	}

	public String getDeviceInfo() {
		// Produces "Device:<model> OS Version:<release> AppVersion:<name>". When the version
		// cannot be read, the string ends with "AppVersion:".
		return "Device:" + android.os.Build.MODEL +" OS Version:" + android.os.Build.VERSION.RELEASE +" AppVersion:" + getAppVersionName(this);
	}

	/**
	 * Never returns null. A missing or empty versionName, or any exception during lookup, yields
	 * "".
	 */
	private String getAppVersionName(Context context) {
		String versionName = "";

		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName ;
	}
}
