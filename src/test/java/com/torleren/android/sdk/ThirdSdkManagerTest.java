/*
 * Tests ThirdSdkManager and MultiSdkMgr as SdkManager drives them: setup from manifest values in
 * onCreate, statistics forwarded to third-party loggers, CallPlatformMethod dispatch, auto-login,
 * account switch and checkout, and billing. Outside calls are seen as ShadowLog lines under each
 * library's tag, and messages to Unity as lines under UnityPlayer. Sign-in and purchase screens
 * are started for a result, and answer() feeds them a reply. Because MultiSdkMgr is a static
 * singleton, launch() clears it by reflection before building the activity, so per-launch state
 * such as one-time auto-login starts fresh.
 */
package com.torleren.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torleren.android.MainActivity;
import com.torleren.android.SdkManager;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.HostServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdSdkManagerTest {

	/**
	 * Order fields used by charge; the expected developerPayload begins gameID, serverId,
	 * accountId, a literal 1, giftId and userLevel, joined by underscores.
	 */
	private static final String ORDER = "{\"userLevel\":\"7\",\"serverId\":\"s1\",\"gameID\":\"g1\",\"accountId\":\"a1\",\"productId\":\"gem_100\",\"giftId\":\"gift2\"}";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/** A new MultiSdkMgr stands for a new launch, so auto-login is tried again whatever ran before. */
	@Before
	public void launch() throws Exception {
		Field instance = MultiSdkMgr.class.getDeclaredField("m_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Joins every message of a tag, one per line, so tests can check both containment and the
	 * exact order of lines.
	 */
	private static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	/** Hands the last screen started for a result its answer, as Android does; returns what was started. */
	private Intent answer(int resultCode, Intent data) {
		// Idling first lets a launch posted to the main looper happen; reading the shadow consumes
		// that start; idling again runs callbacks posted by the result.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, resultCode, data);
		ShadowLooper.idleMainLooper();
		return started;
	}

	private static Intent googleAccount() {
		return new Intent().putExtra("email", "me@x.com").putExtra("serverAuthCode", "code1");
	}

	@Test
	public void onCreateSetsUpAppsFlyerFromTheManifest() {
		// onCreate already ran inside launch()'s setup, so these lines are already logged.
		String af = logs("AppsFlyerLib");
		assertTrue(af.contains("enableUninstallTracking torleren-sender"));
		assertTrue(af.contains("startTracking torleren-af-dev-key"));
		assertTrue(af.contains("registerConversionListener"));
		assertTrue(logs("FirebaseCrash").contains("Activity created"));
	}

	@Test
	public void statisticsReachAppsFlyerFacebookAndFirebase() {
		// The last argument true sends each event to the third-party loggers as well.
		SdkManager.scStatistics("Login", "{\"accountid\":\"a1\",\"userid\":\"u1\",\"serverid\":\"s1\",\"lev\":\"7\"}", false, true);
		SdkManager.scStatistics("Register", "{\"accountid\":\"a1\"}", false, true);
		SdkManager.scStatistics("Paylog", "{\"accountid\":\"a1\",\"serverid\":\"s1\",\"money\":\"4.99\"}", false, true);
		SdkManager.scStatistics("playerInfo", "{\"playerId\":\"u1\",\"playerLevel\":\"8\",\"serverId\":\"s1\",\"statisticType\":2}", false, true);
		// Only statisticType 2 forwards the player level, so level 8 is logged and type 1's level
		// 9 is not.
		SdkManager.scStatistics("playerInfo", "{\"playerId\":\"u1\",\"playerLevel\":\"9\",\"serverId\":\"s1\",\"statisticType\":1}", false, true);
		ShadowLooper.idleMainLooper();

		String af = logs("AppsFlyerLib");
		assertTrue(af.contains("trackEvent af_login") && af.contains("af_account_id=a1"));
		assertTrue(af.contains("trackEvent af_complete_registration {af_account_id=a1}"));
		assertTrue(af.contains("trackEvent af_purchase") && af.contains("af_revenue=4.99"));
		assertTrue(af.contains("af_level=8"));
		assertFalse(af.contains("af_level=9"));
		for (String tag : new String[] {"AppEventsLogger", "FirebaseAnalytics"}) {
			String events = logs(tag);
			// Login, Register and Paylog appear under the names mylogin, myregister and vmmoney
			// with both loggers; Paylog also carries the money value.
			assertTrue(events.contains("mylogin ") && events.contains("myregister ") && events.contains("vmmoney "));
		}
		assertTrue(logs("AppEventsLogger").contains("vmmoney 4.99 "));
	}

	@Test
	public void callPlatformMethodAnswersUnity() {
		assertEquals("firebase", SdkManager.CallPlatformMethod("GetPushDeviceType", ""));
		assertEquals("reach_5", SdkManager.CallPlatformMethod("SCAFReachSts", "reach_5"));
		assertTrue(logs("AppsFlyerLib").contains("trackEvent reach_5 null"));
		// An unknown method name gives an empty string rather than an error.
		assertEquals("", SdkManager.CallPlatformMethod("NoSuchMethod", "x"));

		String page = "https://www.facebook.com/torleren";
		SdkManager.CallPlatformMethod("RequestOpenFaceBook", page);
		// Without the app's package installed, the page address is opened as given; once it is
		// added, the facewebmodal wrapper is used.
		assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity.getPackageManager()).addPackage("com.facebook.katana");
		SdkManager.CallPlatformMethod("RequestOpenFaceBook", page);
		assertEquals("fb://facewebmodal/f?href=" + page, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void refreshedPushTokenIsWhatGetPushRegistIdGives() {
		// Empty until a token refresh; onTokenRefresh stores the token for GetPushRegistId and
		// passes it to uninstall tracking.
		assertEquals("", SdkManager.CallPlatformMethod("GetPushRegistId", ""));
		Robolectric.buildService(SCFirebaseInstanceIDService.class).create().get().onTokenRefresh();
		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(token, SdkManager.CallPlatformMethod("GetPushRegistId", ""));
		assertTrue(logs("AppsFlyerLib").contains("updateServerUninstallToken " + token));
	}

	@Test
	public void savedAutoLoginIsUsedOnceALaunch() {
		String info = "{\"SaveToken\":\"st\",\"ChannelId\":\"ch\",\"SdkType\":\"2\",\"AccountName\":\"me@x.com\",\"Server\":\"s1\"}";
		// Saving echoes the JSON back; the first login of the launch then reports its token and
		// channel with code 701 and skips the selection screen.
		assertEquals(info, SdkManager.CallPlatformMethod("SCSaveAutoLoginToken", info));
		SdkManager.login();
		ShadowLooper.idleMainLooper();
		String unity = logs("UnityPlayer");
		assertTrue(unity.contains("SdkManagerRoot.onLoginResult(0|split|st|split|ch|split|701)"));
		assertTrue(unity.contains("SdkManagerRoot.onSdkLoginInfo({\"sdkType\":\"2\",\"account\":\"me@x.com\",\"server\":\"s1\"})"));
		assertFalse(unity.contains("ShowHWLoginSelection"));

		// The saved login was used up, so a second login in the same launch shows the login
		// selection instead.
		SdkManager.login();
		ShadowLooper.idleMainLooper();
		assertTrue(logs("UnityPlayer").contains("SdkManagerRoot.ShowHWLoginSelection()"));
	}

	@Test
	public void switchToGoogleReportsTheSignedInAccount() {
		SdkManager.switchAccountWithParam("{\"sdkType\":\"2\"}");
		// Switching to type 2 logs out first, then starts the sign-in screen carrying
		// serverClientId.
		Intent started = answer(Activity.RESULT_OK, googleAccount());
		assertEquals("torleren-game.apps.googleusercontent.com", started.getStringExtra("serverClientId"));
		String unity = logs("UnityPlayer");
		int login = unity.indexOf("SdkManagerRoot.onLoginResult(0|split|code1|split|1|split|702)");
		// The login result must come after the logout in the log; its token field is the
		// serverAuthCode and the code is 702.
		assertTrue(unity.indexOf("SdkManagerRoot.onLogoutResult(0)") >= 0 && login > unity.indexOf("SdkManagerRoot.onLogoutResult(0)"));
		assertTrue(unity.contains("SdkManagerRoot.onSdkLoginInfo({\"sdkType\":\"2\",\"account\":\"me@x.com\",\"server\":\"\"})"));
	}

	@Test
	public void switchToFacebookReportsTheLogin() {
		SdkManager.switchAccountWithParam("{\"sdkType\":\"3\"}");
		// Type 3 asks for the public_profile and email permissions and reports code 703 with the
		// returned token.
		Intent started = answer(Activity.RESULT_OK, new Intent().putExtra("token", "fbtok").putExtra("userId", "42"));
		assertEquals(Arrays.asList("public_profile", "email"), started.getStringArrayListExtra("permissions"));
		String unity = logs("UnityPlayer");
		assertTrue(unity.contains("SdkManagerRoot.onLogoutResult(0)"));
		assertTrue(unity.contains("SdkManagerRoot.onLoginResult(0|split|1|split|fbtok|split|703)"));
		assertTrue(unity.contains("SdkManagerRoot.onSdkLoginInfo({\"sdkType\":\"3\",\"account\":\"\",\"server\":\"\"})"));
	}

	@Test
	public void switchToOfficialAndSwitchAccount() {
		SdkManager.switchAccountWithParam("{\"sdkType\":\"1\"}");
		ShadowLooper.idleMainLooper();
		// Type 1 starts no screen: logout is followed directly by OfficialQuietLogin.
		assertTrue(logs("UnityPlayer").contains("SdkManagerRoot.onLogoutResult(0)\nSdkManagerRoot.OfficialQuietLogin()"));

		ShadowLog.clear();
		SdkManager.switchAccount();
		ShadowLooper.idleMainLooper();
		// Without a parameter, switchAccount logs out and shows the selection; the log was
		// cleared, so these must be the only two lines.
		assertEquals("SdkManagerRoot.onLogoutResult(0)\nSdkManagerRoot.ShowHWLoginSelection()\n", logs("UnityPlayer"));
	}

	@Test
	public void checkoutReportsTheAccountCheck() {
		SdkManager.checkoutSdkAccount("{\"sdkType\":\"2\"}");
		// Checkout reports the account without logging out; for type 2 both uid and token are the
		// auth code.
		answer(Activity.RESULT_OK, googleAccount());
		assertTrue(logs("UnityPlayer").contains("SdkManagerRoot.onSdkCheckoutResult({\"sdkType\":\"2\",\"account\":\"me@x.com\",\"uid\":\"code1\",\"token\":\"code1\",\"country\":\"1\"})"));
		SdkManager.checkoutSdkAccount("{\"sdkType\":\"3\"}");
		answer(Activity.RESULT_OK, new Intent().putExtra("token", "fbtok").putExtra("userId", "42"));
		assertTrue(logs("UnityPlayer").contains("SdkManagerRoot.onSdkCheckoutResult({\"sdkType\":\"3\",\"account\":\"\",\"uid\":\"42\",\"token\":\"fbtok\",\"country\":\"1\"})"));
	}

	@Test
	public void failedSignInsShowTheirToasts() {
		SdkManager.checkoutSdkAccount("{\"sdkType\":\"3\"}");
		// A cancelled checkout answer shows a toast naming the provider instead of reporting to
		// Unity.
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("Facebook account check failed", ShadowToast.getTextOfLatestToast());
		SdkManager.checkoutSdkAccount("{\"sdkType\":\"2\"}");
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("Google account check failed", ShadowToast.getTextOfLatestToast());

		SdkManager.switchAccountWithParam("{\"sdkType\":\"2\"}");
		ShadowLooper.idleMainLooper();
		// Drops the sign-in started by the switch so that answer() replies to the one started by
		// login.
		shadowOf(activity).getNextStartedActivityForResult();
		SdkManager.login();
		// An OK answer with no account extras counts as a failure: a toast and no onLoginResult at
		// all.
		answer(Activity.RESULT_OK, new Intent());
		assertEquals("Google login failed", ShadowToast.getTextOfLatestToast());
		SdkManager.switchAccountWithParam("{\"sdkType\":\"3\"}");
		ShadowLooper.idleMainLooper();
		shadowOf(activity).getNextStartedActivityForResult();
		SdkManager.login();
		answer(Activity.RESULT_OK, new Intent());
		assertEquals("Facebook login failed", ShadowToast.getTextOfLatestToast());
		assertFalse(logs("UnityPlayer").contains("onLoginResult"));
	}

	@Test
	public void logoutClearsAutoLoginAndSignsOut() {
		SdkManager.switchAccountWithParam("{\"sdkType\":\"2\"}");
		answer(Activity.RESULT_OK, googleAccount());
		SdkManager.CallPlatformMethod("SCSaveAutoLoginToken", "{\"SaveToken\":\"st\"}");
		ShadowLog.clear();

		SdkManager.logout();
		ShadowLooper.idleMainLooper();
		// Logout leaves the saved auto-login as an empty string rather than removing the key.
		assertEquals("", activity.getSharedPreferences("SCAutoLogin_prefs", 0).getString("autoLoginInfo", null));
		assertTrue(logs("haiwai").contains("googleLogoutSuccess"));
		assertTrue(logs("LoginManager").contains("logOut"));
		// After the clear, logout sends exactly one line to Unity, even though both providers sign
		// out.
		assertEquals("SdkManagerRoot.onLogoutResult(0)\n", logs("UnityPlayer"));
	}

	@Test
	public void loginSuccessKeepsTheLoginTypeUsed() {
		SdkManager.switchAccountWithParam("{\"sdkType\":\"3\"}");
		ShadowLooper.idleMainLooper();
		SdkManager.LoginSuccess();
		// LoginSuccess records the type chosen by the last switch, here 3.
		assertEquals(3, MultiSdkMgr.instance().getLastloginType());
	}

	@Test
	public void chargeStartsThePurchaseAndAnUnpaidAnswerGoesNoFurther() {
		SdkManager.charge(4.99f, ORDER);
		Intent started = answer(Activity.RESULT_OK, new Intent());
		assertEquals("gem_100", started.getStringExtra("productId"));
		assertTrue(started.getStringExtra("developerPayload").startsWith("g1_s1_a1_1_gift2_7_"));
		// An OK answer without purchase data is logged and goes no further.
		assertTrue(logs("GooglePay").contains("no paid purchase"));

		// Once the activity is destroyed, charge starts nothing.
		controller.pause().stop().destroy();
		SdkManager.charge(4.99f, ORDER);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void onlyAWellSignedPaidPurchaseReachesTheCallbackAndIsConsumed() throws Exception {
		// A fresh RSA pair lets the test sign purchases; GooglePay gets the Base64 public key and
		// a local verify URL.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		HostServer server = new HostServer(0);
		try {
			ThirdSdkManager.googlePay = new GooglePay(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP),
					"http://127.0.0.1:" + server.port() + "/pay");
			String data = "{\"productId\":\"gem_100\",\"purchaseState\":0,\"purchaseToken\":\"tok1\"}";
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			// The bad signature covers the data with an extra trailing space; sign() resets the
			// Signature to its initSign state, so the next update signs the data alone.
			signer.update((data + " ").getBytes("utf-8"));
			String badSignature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
			signer.update(data.getBytes("utf-8"));
			String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

			SdkManager.charge(4.99f, ORDER);
			answer(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", badSignature));
			// A signature that does not match the data is rejected and is not posted; the single
			// post counted later shows this.
			assertTrue(logs("GooglePay").contains("signature does not hold"));

			SdkManager.charge(4.99f, ORDER);
			answer(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
			List<String[]> posts = server.awaitPosts(1, 10000);
			// Consuming the purchase token happens asynchronously, so this polls up to 100 × 50 ms
			// = 5 s for the log line.
			for (int i = 0; i < 100 && !logs("BillingClient").contains("consume tok1"); i++) {
				Thread.sleep(50);
			}
			assertTrue(logs("BillingClient").contains("consume tok1"));
			assertEquals(1, server.posts().size());
			assertEquals("/pay", posts.get(0)[0]);
			// The verify post is a form body of the raw purchase JSON and its signature, each
			// URL-encoded.
			assertEquals("data=" + URLEncoder.encode(data, "utf-8") + "&signature=" + URLEncoder.encode(signature, "utf-8"), posts.get(0)[2]);
		} finally {
			server.stop();
		}
	}
}
