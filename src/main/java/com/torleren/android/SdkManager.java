/*
 * Static bridge between the Unity game, the third-party SDK wrapper (ThirdSdkManager) and local
 * helpers. init must be called first, from the activity's onCreate, because nearly every other
 * method uses the stored activity or context. SDK callbacks go to the Unity object
 * "SdkManagerRoot" as strings, with fields joined by "|split|". Lifecycle methods forward to
 * ThirdSdkManager and usually tell Unity too. Many calls catch NoSuchMethodError, so a wrapper
 * without that method gives a default result instead of a crash.
 */
package com.torleren.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.torleren.android.lib.Html5Activity;
import com.torleren.android.lib.OpenUDID_manager;
import com.torleren.android.lib.RequestPermissionMgr;
import com.torleren.android.lib.SCBase;
import com.torleren.android.lib.SCStatistics;
import com.torleren.android.lib.SCStsDelegate;
import com.torleren.android.lib.scUpdateApk;
import com.torleren.android.lib.scWebwiew;
import com.torleren.android.sdk.ThirSdkDelegate;
import com.torleren.android.sdk.ThirdSdkManager;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {

	/**
	 * The application context outlives the activity and is used for toasts and background checks.
	 */
	private static Context unityContext;
	private static FragmentActivity unityActivity;
	/**
	 * The exit-dialog title, message and button labels are defaults. SetExitShowText replaces
	 * them, and OnBackProcess reads them each time it builds the dialog.
	 */
	private static String exitTitle = "提示";
	private static String exitTxt = "是否要退出游戏？";
	private static String exitSureButtonTxt = "确定";
	private static String exitCancelButtonTxt = "取消";
	/**
	 * Cache for getOpenUDID; it stays null until the first call fills it.
	 */
	private static String openUDID =null;

	public static void init(Context context){
		unityContext = context.getApplicationContext();
		// The cast throws ClassCastException unless the caller is a FragmentActivity.
		unityActivity = (FragmentActivity)context;
		ThirdSdkManager.init(unityActivity, new ThirSdkDelegate() {
			@Override
			public void onInitResult(int errorCode) {
				UnityPlayer.UnitySendMessage("SdkManagerRoot", "onInitResult", ""+errorCode);
			}

			@Override
			public void onLoginResult(int errorCode, String msg, String token) {
				// Example: errorCode 0, msg "ok", token "t1" gives "0|split|ok|split|t1". A null
				// msg or token appears as "null".
				UnityPlayer.UnitySendMessage("SdkManagerRoot", "onLoginResult", ""+errorCode+"|split|"+msg+"|split|"+token);
			}

			@Override
			public void onLogoutResult(int errorCode){
				UnityPlayer.UnitySendMessage("SdkManagerRoot", "onLogoutResult", ""+errorCode);
			}

			@Override
			public void officialQuietLogin() {
				UnityPlayer.UnitySendMessage("SdkManagerRoot", "OfficialQuietLogin", "");
			}

			@Override
			public void onLoginResult(int errorCode, String userId, String token, String cmpGift) {
				// Uses the same Unity method name as the three-field overload but adds a fourth
				// field, so Unity may receive either form.
				UnityPlayer.UnitySendMessage("SdkManagerRoot", "onLoginResult", ""+errorCode+"|split|"+userId+"|split|"+token+"|split|"+cmpGift);

			}

			@Override
			public void onSdkCheckoutResult(String jsonData) {
				UnityPlayer.UnitySendMessage("SdkManagerRoot", "onSdkCheckoutResult", jsonData);
			}

			@Override
			public void onSdkLoginInfo(String sdkLoginInfo) {
				UnityPlayer.UnitySendMessage("SdkManagerRoot", "onSdkLoginInfo", sdkLoginInfo);
			}

			@Override
			public void showHWLoginSelection() {

				UnityPlayer.UnitySendMessage("SdkManagerRoot", "ShowHWLoginSelection", "");
			}
		});

		// Starts the OpenUDID sync that getOpenUDID checks later with isInitialized.
		OpenUDID_manager.sync(unityActivity);
		RequestPermissionMgr.sharedInstance().init(unityActivity);
	}
	public static void initStatistics(String strStsName, String strStsVer, String strStsHost, String useOtherHost, String useInterface){
		SCStatistics.sharedInstance().init(unityActivity, strStsName, strStsVer, strStsHost, useOtherHost, useInterface, new SCStsDelegate(){
			@Override
			public void SCStsInitResult(int status) {
				// Only logs the status: 0 is success, and every other value is logged as an error.
				switch(status){  
				case 0:  
					System.out.println("scsts init success ");  
					break;  
				case 1:
					System.out.println("gb________ scsts init error");
					break;
				default:  
					System.out.println("gb________ scsts init error");
					break;
				}
			}
			@Override
			public void SCStsSendResult(int status) {}});
	}

	////提示信息显示设置方法
	public static void SetExitShowText(String title,
	String exitMsg,
	String sureButton,
	String cancelButton){
		// The new texts affect only dialogs built after this call.
		exitTitle = title;
		exitTxt = exitMsg;
		exitSureButtonTxt = sureButton;
		exitCancelButtonTxt = cancelButton;
	}

	public static void ShowToastMsg(final String showMsg){
		// runOnUiThread lets the toast show whether or not the caller is on the UI thread.
		unityActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(unityContext, showMsg, Toast.LENGTH_LONG).show();
			}});
	}
	/**
	 * button is a JSON object mapping keys to labels. The first key in iteration order becomes the
	 * positive button. Each later key sets the negative button again, so only the last one
	 * remains. Example: {"ok":"Yes","no":"No"} shows Yes and No, and a click sends "ok" or "no" to
	 * Unity. Invalid JSON prints a stack trace and shows no dialog.
	 */
	public static void ShowSystemMessage(final String title, final String msg, final String button){
		unityActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(unityActivity);
					builder.setMessage(msg);
					builder.setTitle(title);
					JSONObject jsonObject = new JSONObject(button);
					Iterator it = jsonObject.keys();
					boolean  bFirst = true;
					while (it.hasNext())
					{
						// key is copied into a final local so each listener reports its own key.
						final String key = it.next().toString();
						final String value = jsonObject.getString(key);
						if (bFirst) {
							bFirst = false;
							builder.setPositiveButton(value, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									UnityPlayer.UnitySendMessage("SdkManagerRoot", "SystemMessageCall", key);
								}
							});
						}
						else {
							builder.setNegativeButton(value, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									UnityPlayer.UnitySendMessage("SdkManagerRoot", "SystemMessageCall", key);
								}
							});
						}
					}
					builder.create().show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	public static void scStatistics(String key,
			String value,
			boolean   bCount,
			boolean useThrSts){
		// ThirdSdkManager receives the event in both branches. SCStatistics also receives it only
		// when useThrSts is false.
		if (useThrSts) {
			ThirdSdkManager.Statistics(key, value, bCount);
		}
		else {
			ThirdSdkManager.Statistics(key, value, bCount);
			SCStatistics.sharedInstance().submitStatistics(key, value, bCount);
		}

	}

	public static String getDeviceModel(){
		return SCBase.getDeviceModel(unityActivity);
	}
	public static String getPerformsInfo(){
		long [] ramSize =    SCBase.getRamMemorySize(unityActivity);
		long [] romSize =    SCBase.getRomMemorySize();
		long [] SDcardSize = SCBase.getSDCardMemorySize();
		float [] fCpuRate =  SCBase.getCpuRate();
		String   strCpuName = SCBase.getCpuName();
		String   strCurFreq = SCBase.getCurCpuFreq();
		// Ten fields in this order: RAM pair, ROM pair, SD card pair, CPU name, current frequency
		// and the two CPU rates. Each size and rate array is read at indexes 0 and 1.
		return ""+ramSize[0]+"|split|"+ramSize[1]+"|split|"+romSize[0]+"|split|"+romSize[1]+"|split|"+SDcardSize[0]+"|split|"+
							SDcardSize[1]+"|split|"+strCpuName+"|split|"+strCurFreq+"|split|"+fCpuRate[0]+"|split|"+fCpuRate[1];
	}
	public static String getOpenUDID()
	{
		// Computed once and then served from the cache. OpenUDID is used if its sync has finished.
		// Otherwise the SCBase unique ID is used and written with commit, synchronously, to
		// "openudid_prefs" under "openudid".
		if (null == openUDID)
		{
			if (OpenUDID_manager.isInitialized())
			{
				openUDID = OpenUDID_manager.getOpenUDID();
				android.util.Log.i("Seacow", "OpenUDID_manager:"+openUDID);
			}
			else
			{
				openUDID = SCBase.getUniqueID(unityActivity);
				SharedPreferences mPreferences = unityActivity.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor e = mPreferences.edit();
				e.putString("openudid", openUDID);
				e.commit();
				android.util.Log.i("Seacow", "getUniqueID:"+openUDID);
			}
		}
		return openUDID;
	}

	public static void InstallApk(String strPath){
		scUpdateApk.upDateApk(unityActivity, strPath);
	}
	/**
	 * Opens the URL through scWebwiew, while OpenUrlWithWebview below starts Html5Activity
	 * instead.
	 */
	public static void OpenUrl(String strUrl){
		scWebwiew.scOpenWebwiew(unityActivity, strUrl);
	}
	public static void OpenUrlWithWebview(String strUrl){
		Intent it = new Intent(unityActivity, Html5Activity.class);
		Bundle bd = new Bundle();
		bd.putString("url", strUrl);
		// Html5Activity reads these values from the nested Bundle stored under the "bundle" extra.
		bd.putBoolean("backClose", true);//back close

		it.putExtra("bundle", bd);
		unityActivity.startActivity(it);
	}

	public static boolean IsRunBackground()
	{
		return SCBase.isBackground(unityContext);
	}

	//调用第三方SDK扩展方法
	public static String CallPlatformMethod(String methodName, String param){

		// Returns "" when ThirdSdkManager has no CallPlatformMethod.
		String strRet = "";
		try{
			strRet = ThirdSdkManager.CallPlatformMethod(methodName, param);
		}catch(NoSuchMethodError e){
		}
		return strRet;
	}

	public static void onCreate() {
		ThirdSdkManager.onCreate();
	}
	public static void onStart() {
		ThirdSdkManager.onStart();
		// The call that blocks screen unlock here is paired with the one that allows it in onStop.
		UnityPlayer.UnitySendMessage("SdkManagerRoot", "onStart", "");
		//屏蔽解锁屏幕
		SCBase.setScreenUnlock(unityActivity, 1);
	}
	public static void onPause()
	{
		// Order on pause and resume: statistics first, then Unity, then the third-party SDK.
		SCStatistics.sharedInstance().onPause();
		UnityPlayer.UnitySendMessage("SdkManagerRoot", "onPause", "");
		ThirdSdkManager.onPause();
	}
	public static void onResume()
	{
		SCStatistics.sharedInstance().onResume();
		UnityPlayer.UnitySendMessage("SdkManagerRoot", "onResume", "");
		ThirdSdkManager.onResume();
	}
	public static void onStop()
	{
		UnityPlayer.UnitySendMessage("SdkManagerRoot", "onStop", "");
		ThirdSdkManager.onStop();
		//允许解锁屏幕
		SCBase.setScreenUnlock(unityActivity, 0);
	}
	public static void onRestart()
	{
		UnityPlayer.UnitySendMessage("SdkManagerRoot", "onRestart", "");
		ThirdSdkManager.onRestart();
	}
	public static void onDestroy()
	{
		UnityPlayer.UnitySendMessage("SdkManagerRoot", "onDestroy", "");
		ThirdSdkManager.onDestroy();
	}
	public static void onSaveInstanceState(Bundle savedInstanceState){
		try{
			ThirdSdkManager.onSaveInstanceState(savedInstanceState);
		}catch(NoSuchMethodError e){
		}

	}
	public static boolean onBackPressed(){
		// Defaults to false, so MainActivity falls back to the normal back handling when the
		// method is absent.
		boolean bRet = false;
		try{
			bRet = ThirdSdkManager.onBackPressed();
		}catch(NoSuchMethodError e){
		}

		return bRet;
	}
	public static void onWindowFocusChanged(boolean hasFocus){
		try{
			ThirdSdkManager.onWindowFocusChanged(hasFocus);
		}catch(NoSuchMethodError e){
		}

	}
	public static boolean onKeyUp(int keyCode, KeyEvent event){
		// The key handlers likewise report false, not handled, when the wrapper lacks the method.
		boolean bRet = false;
		try{
			bRet = ThirdSdkManager.onKeyUp(keyCode, event);
		}catch(NoSuchMethodError e){
		}

		return bRet;
	}
	public static boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bRet = false;
		try{
			bRet = ThirdSdkManager.onKeyDown(keyCode, event);
		}catch(NoSuchMethodError e){
		}

		return bRet;
	}
	public static void onNewIntent (Intent intent){
		ThirdSdkManager.onNewIntent(intent);
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		// The permission manager sees activity results before the third-party SDK does.
		RequestPermissionMgr.sharedInstance().onActivityResult(requestCode, resultCode, data);
		ThirdSdkManager.onActivityResult(requestCode, resultCode, data);
	}
	public static void onConfigurationChanged(Configuration newConfig){
		ThirdSdkManager.onConfigurationChanged(newConfig);
	}
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// Unlike the SDK call below it, this call is not wrapped, so its errors propagate.
		RequestPermissionMgr.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		try{
			ThirdSdkManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}catch(NoSuchMethodError e){
		}

	}

	public static void OnBackProcess()
	{

		// The exit dialog is built only when ThirdSdkManager reports it did not handle back
		// itself.
		if(!ThirdSdkManager.OnBackProcess()){
			unityActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(unityActivity);
					builder.setMessage(exitTxt);
					builder.setTitle(exitTitle);
					builder.setPositiveButton(exitSureButtonTxt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							unityActivity.finish();
							System.gc();
							// After finish, the process is killed at once, ending the Unity player
							// and everything else running in it.
							android.os.Process.killProcess(android.os.Process.myPid());

						}});
					builder.setNegativeButton(exitCancelButtonTxt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}});
					builder.create().show();
				}});
		}
		return;
	}

	public static void LoginSuccess() {
		ThirdSdkManager.LoginSuccess();
		return;
	}
	//初始化
	public static void initSdk() {
		ThirdSdkManager.initSdk();
	}
	//登录
	public static void login() {
		ThirdSdkManager.login();
	}
	//账户切换
	public static void switchAccount() {
		ThirdSdkManager.switchAccount();
	}
	//登出
	public static void logout() {
		ThirdSdkManager.logout();
	}
	//充值
	public static void charge(float money, String jsonStr) {
		// Forwards the amount and the JSON order details unchanged.
		ThirdSdkManager.charge(money, jsonStr);
	}
	public static void switchAccountWithParam(String jsondata) {
		ThirdSdkManager.switchAccountWithParam(jsondata);
	}

	public static void checkoutSdkAccount(String jsondata) {
		ThirdSdkManager.checkoutSdkAccount(jsondata);
	}

	/**
	 * initShare and doShare take no action and return at once.
	 */
	public static void initShare(String jsonData){
	}

	public static void doShare(String jsonData){
	}
}
