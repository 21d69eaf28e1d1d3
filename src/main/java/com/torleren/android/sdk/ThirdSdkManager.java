/*
 * Connects one game activity to Google sign-in and billing, Facebook login, and AppsFlyer,
 * Facebook and Firebase event logging, all through static state. init stores the activity and the
 * delegate and starts MultiSdkMgr. onCreate then reads manifest meta-data to build the GooglePay,
 * GoogleLogin and FaceBookLogin objects, and turns on event tracking only when an AppsFlyer id is
 * present. Game requests such as login, switchAccountWithParam and checkoutSdkAccount set
 * MultiSdkMgr's getTokenActionType before a sign-in starts. The Google and Facebook success
 * listeners read that shared field to choose between reporting a login, an account switch or a
 * bind check back through thirSdkDelegate.
 */
package com.torleren.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.torleren.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static holder wiring the game activity to the Google pay, Google login, Facebook and AppsFlyer
 * calls; init must run before any other method, since nearly all of them use gameActivity.
 */
public class ThirdSdkManager
{
    /**
     * Set by init and used by nearly every method for preferences, resources, the UI thread and
     * intents, so init has to run before any of them.
     */
    public static  FragmentActivity gameActivity = null;
    /**
     * Every result goes back through this delegate, and each forward checks it for null, so
     * without a delegate the results are dropped.
     */
    private static ThirSdkDelegate thirSdkDelegate = null;
    /**
     * These three are created in onCreate and stay null until it completes; charge and
     * onActivityResult use them directly, so onCreate must have run first.
     */
    public static GoogleLogin googleLogin = null;
    public static GooglePay googlePay = null;
    public static FaceBookLogin faceBookLogin = null;
    public static int mCurLoginType = 0;
    /**
     * Only written here, by switchAccountWithParam, which clears it before starting a switch.
     */
    public static boolean isCheckoutSdkAccount = false;

    /**
     * Set by onCreate when the AppsFlyer id meta-data is non-empty. Statistics does nothing while
     * this is false, including its Facebook and Firebase events.
     */
    private static boolean m_enabledAppsFlyer= false;
    /**
     * Created only in the same onCreate branch that sets m_enabledAppsFlyer to true, so Statistics
     * can rely on it being set whenever it runs.
     */
    private static AppEventsLogger logger;


    /**
     * Does nothing; the real setup happens in init and onCreate.
     */
    public static void initSdk()
    {
    }

    /**
     * Marks the pending action as a login so that a later sign-in success takes the login branch
     * of the listeners, then hands the flow to MultiSdkMgr.
     */
    public static void login()
    {
        // Must be set before multiLogin, because the success callbacks choose what to report from
        // this field.
        MultiSdkMgr.instance().getTokenActionType = MultiSdkMgr.GetTokenActionType.login;

        MultiSdkMgr.instance().multiLogin();
    }

    /**
     * Clears the token that CallPlatformMethod stored under SCSaveAutoLoginToken, then logs out
     * through MultiSdkMgr.
     */
    public static void logout()
    {
        //清除自动登录数据
        SharedPreferences mPreferences = gameActivity.getSharedPreferences("SCAutoLogin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = mPreferences.edit();
        // Writes an empty string instead of removing the key, so a later GetPushRegistId-style
        // read of this key gets "" either way.
        e.putString("autoLoginInfo", "");
        // commit writes synchronously, so the cleared value is stored before multiLogout runs.
        e.commit();

        MultiSdkMgr.instance().multiLogout();
    }

    /**
     * Logs out and asks the delegate to show the login choice, without changing
     * getTokenActionType, so the next success is handled by whatever action was set last.
     */
    public static void switchAccount()
    {
        MultiSdkMgr.instance().multiLogout();

        if(thirSdkDelegate != null)
        {
            thirSdkDelegate.showHWLoginSelection();
        }
    }
    /**
     * Expects JSON such as {"sdkType":"2"}; the value is read as a string and parsed, so that
     * example calls multiSwitchAccount(2).
     */
    public static void switchAccountWithParam(String jsonData)
    {
        Log.i("haiwai", "switchAccountWithParam");
        //唯一识别码，2代表googleplay，3代表facebook
        MultiSdkMgr.instance().getTokenActionType = MultiSdkMgr.GetTokenActionType.switchAccount;

        try {
            // If the key is missing or not numeric, the exception is printed and no switch starts,
            // but getTokenActionType has already been set to switchAccount.
            String sdkType = new JSONObject(jsonData).getString("sdkType");
            isCheckoutSdkAccount = false;
            MultiSdkMgr.instance().multiSwitchAccount(Integer.parseInt(sdkType));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Matches msgHead without regard to case against Login, Register, Paylog and playerInfo; any
     * other head is ignored.
     */
    public static void Statistics(final String msgHead, final String jsonData, boolean isStore)
    {
        // All three event targets are reached only inside this branch, so with no AppsFlyer id
        // nothing is logged anywhere.
        if(m_enabledAppsFlyer)
        {
            // The work is posted to the UI thread, so the caller returns before any event is sent,
            // and parse errors are printed there instead of reaching the caller.
            gameActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    try {
                        // Login payload example:
                        // {"accountid":"900","userid":"Hero","serverid":"12","lev":"30"}; all four
                        // keys are required, and a missing one throws before any event is sent.
                        JSONObject jsonObj  = new JSONObject(jsonData);
                        if (msgHead.equalsIgnoreCase("Login")) {
                            //角色登录
                            String accountid = jsonObj.getString("accountid");//角色ID
                            String userid = jsonObj.getString("userid");//用户ID(等同角色名）
                            String serverid = jsonObj.getString("serverid");//服务器ID
                            String lev = jsonObj.getString("lev");//角色等级

                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("af_account_id", accountid);  //角色ID
                            eventValue.put("af_user_id", userid);//用户ID(等同角色名）
                            eventValue.put("af_server_id", serverid);//服务器ID
                            eventValue.put("af_level", lev);//角色等级
                            // A login sends two AppsFlyer events built from the same fields; the
                            // second records the current level even when it has not changed.
                            AppsFlyerLib.getInstance().trackEvent(gameActivity, "af_login", eventValue);
                            Map<String, Object> eventValue1 = new HashMap<String, Object>();
                            eventValue1.put("af_user_id", userid);//用户ID(等同角色名）
                            eventValue1.put("af_server_id", serverid);//服务器ID
                            eventValue1.put("af_level", lev);//角色等级
                            // Reports the level as achieved on every login, using the level
                            // received in the payload.
                            AppsFlyerLib.getInstance().trackEvent(gameActivity, "af_level_achieved", eventValue1);


                            // Facebook and Firebase get one shared Bundle under the name mylogin;
                            // the level is not included in it.
                            Bundle parameters = new Bundle();
                            parameters.putString("account_id", accountid);
                            parameters.putString("user_id", userid);
                            parameters.putString("server_id", serverid);
                            // logger is non-null here because this code only runs after onCreate
                            // took the AppsFlyer branch that created it.
                            logger.logEvent("mylogin", parameters);
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(gameActivity);
                            firebaseAnalytics.logEvent("mylogin", parameters);
                        } else if (msgHead.equalsIgnoreCase("Register")) {
                            //角色注册
                            String accountid = jsonObj.getString("accountid");//角色ID
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("af_account_id", accountid);  //角色ID

                            // A registration needs only accountid; the same id goes to all three
                            // targets.
                            AppsFlyerLib.getInstance().trackEvent(gameActivity, "af_complete_registration", eventValue);

                            Bundle parameters = new Bundle();
                            parameters.putString("account_id", accountid);
                            logger.logEvent("myregister",parameters);
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(gameActivity);
                            firebaseAnalytics.logEvent("myregister", parameters);
                        } else if (msgHead.equalsIgnoreCase("Paylog")) {
                            //充值
                            String accountid = jsonObj.getString("accountid");//角色ID
                            String serverid = jsonObj.getString("serverid");//服务器ID
                            // The amount arrives as a string such as "4.99" and is treated as US
                            // dollars.
                            String money = jsonObj.getString("money");//充值金额,单位：美元

                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            // The revenue is passed to AppsFlyer as the received string, with the
                            // currency fixed to USD.
                            eventValue.put("af_revenue", money);  //充值金额
                            eventValue.put("af_account_id", accountid);  //角色ID
                            eventValue.put("af_server_id", serverid);
                            eventValue.put("af_currency", "USD");

                            // Send event to AppsFlyer:
                            AppsFlyerLib.getInstance().trackEvent(gameActivity, "af_purchase", eventValue);
                            // FaceBook
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_currency", "USD");
                            parameters.putString("account_id",accountid);
                            parameters.putString("server_id", serverid);
                            parameters.putString("money", money);

                            // Double.valueOf turns "4.99" into 4.99 as the value to sum. A
                            // non-numeric amount throws here after the AppsFlyer event is already
                            // sent, so Facebook and Firebase miss that purchase.
                            logger.logEvent("vmmoney",Double.valueOf(money),parameters);
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(gameActivity);
                            // Firebase gets only the bundle, where money stays a string parameter.
                            firebaseAnalytics.logEvent("vmmoney", parameters);

                        } else if (msgHead.equalsIgnoreCase("playerInfo")) {
                            // playerInfo uses camel-case keys (playerId, serverId), unlike the
                            // lower-case keys of the other heads.
                            String playerId = jsonObj.getString("playerId");//用户ID(等同角色名）
                            String playerLevel = jsonObj.getString("playerLevel");//角色等级
                            String serverId = jsonObj.getString("serverId");//服务器ID
                            final int statisticType = jsonObj.getInt("statisticType");
                            // Only statisticType 2 produces an event. All four keys are still
                            // required, so a payload without playerId throws before the type is
                            // checked.
                            if (statisticType == 2)//levelUp
                            {
                                //角色等级提升
                                Map<String, Object> eventValue1 = new HashMap<String, Object>();
                                eventValue1.put("af_user_id", playerId);//用户ID(等同角色名）
                                eventValue1.put("af_server_id", serverId);//服务器ID
                                eventValue1.put("af_level", playerLevel);//角色等级
                                AppsFlyerLib.getInstance().trackEvent(gameActivity, "af_level_achieved", eventValue1);
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    /**
     * Reads order details from jsonStr and starts a Google purchase of productId with an attached
     * order string.
     */
    public static void charge(float price, String jsonStr)
    {
        try {
            JSONObject jsonObj  = new JSONObject(jsonStr);

            // All six keys are required; a missing one throws a JSONException, which is printed,
            // and no purchase starts.
            String userLevel = jsonObj.getString("userLevel");
            String serverId = jsonObj.getString("serverId");
            String gameID = jsonObj.getString("gameID");
            String accountId = jsonObj.getString("accountId");
            String productId = jsonObj.getString("productId");
            // The attached string joins the values with underscores, e.g. gameID 7, serverId 12,
            // accountId 900, login_type resource gp, giftId 0 and level 30 give
            // "7_12_900_gp_0_30_" followed by System.currentTimeMillis(). A value that contains an
            // underscore shifts the later fields for anyone who splits it.
            String giftId = jsonObj.getString("giftId");

            //订单附加信息：游戏ID_服务器ID_账号ID_登录类型_礼包ID_等级_时间戳
            googlePay.pay(productId, gameID + "_" + serverId + "_" + accountId + "_"
                    + gameActivity.getString(R.string.login_type) + "_" + giftId + "_" + userLevel + "_" + System.currentTimeMillis());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Must be called before onCreate and every other method, since they read gameActivity and
     * thirSdkDelegate.
     */
    public static void init(final FragmentActivity activity, ThirSdkDelegate thirdDelegate)
    {
        // Both are stored before anything else, because the delegate callback and MultiSdkMgr.init
        // below may already rely on them.
        ThirdSdkManager.gameActivity = activity;
        ThirdSdkManager.thirSdkDelegate = thirdDelegate;

        try {
            // SUCCESS is reported before MultiSdkMgr.init runs, so the reported result does not
            // reflect whether that init later throws.
            if(thirSdkDelegate != null)
                thirSdkDelegate.onInitResult(ThirSdkDelegate.SUCCESS);

            MultiSdkMgr.instance().init(activity);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards an account-login success from the game to MultiSdkMgr.
     */
    public static void LoginSuccess(){
        MultiSdkMgr.instance().onLoginAccSucc();
    }

    /**
     * Dispatches a named request from the game and returns a string result; unknown names return
     * "".
     */
    public static String CallPlatformMethod(String methodName, String param){
		Log.i("haiwai", "CallPlatformMethod methodName:" + methodName + ", param:" + param);
        // Names are compared with equals, so case matters here, unlike the equalsIgnoreCase
        // matching in Statistics.
        if(methodName.equals("GetPushRegistId"))
        {
            //获取firebase token
            SharedPreferences preferences = gameActivity.getSharedPreferences("tuisonginfo_prefs", Context.MODE_PRIVATE);
            // Returns the Firebase token stored under this key by other code, or "" if none has
            // been saved.
            return preferences.getString("firebaseToken" , "");
        }
        else if(methodName.equals("GetPushDeviceType"))
        {
            //获取当前设备推送类型
            return gameActivity.getString(R.string.push_type);
        }
        else if (methodName.equals("SCSaveAutoLoginToken"))
        {//保存安全令牌
            // Uses the same preferences file and key that logout clears, replacing any earlier
            // token.
            SharedPreferences mPreferences = gameActivity.getSharedPreferences("SCAutoLogin_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = mPreferences.edit();
            e.putString("autoLoginInfo", param);
            e.commit();
            // Echoes the saved value back to the caller.
            return param;
        }
        else if (methodName.equals("SCAFReachSts"))
        {//达成配置通知appflyer
            // param is used as the AppsFlyer event name, with no event values.
            AppsFlyerLib.getInstance().trackEvent(gameActivity, param, null);
            return param;
        }
        else if (methodName.equals("RequestOpenFaceBook"))
        {//打开facebook页面
            return _RequestOpenFaceBook(param);
        }

        // Returned for any name not matched above.
        return "";
    }

    /**
     * Requires init to have set gameActivity. All setup is in one try, so if any step throws, for
     * example when a meta-data key is missing, the later steps are skipped and their fields keep
     * their previous values.
     */
    public static void onCreate() {

        try {
            // Reads the meta-data entries declared on the application in the manifest.
            ApplicationInfo appInfo = gameActivity.getPackageManager()
                    .getApplicationInfo(
                            gameActivity.getPackageName(),
                            PackageManager.GET_META_DATA);

            String publicKey = appInfo.metaData.getString("com.google.sdk.Publickey");
            String callbackUrl = appInfo.metaData.getString("com.google.sdk.CallBackUrl");
            String clientId = appInfo.metaData.getString("com.google.sdk.ClientId");
            // final because the listener callbacks below capture it. It is sent as the login
            // channel and, in bind checks, as the country field.
            final String loginType = appInfo.metaData.getString("com.hn.sdk.LoginType");
            // An empty value turns off AppsFlyer, Facebook event and Statistics logging further
            // down.
            String appsFlyers = appInfo.metaData.getString("com.appsflyer.sdk.appsflyerId");

            //初始化google支付
            googlePay = new GooglePay(gameActivity,publicKey, callbackUrl);

            //初始化google登录
            googleLogin = new GoogleLogin(gameActivity,clientId, new GoogleApiClient.OnConnectionFailedListener() {
                // Connection failures are ignored here; failed sign-ins are handled by
                // googleLoginFail.
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                }
            });
            // Each callback branches on getTokenActionType, which login, switchAccountWithParam or
            // checkoutSdkAccount set before the sign-in; any other value reports nothing.
            googleLogin.setGoogleSignListener(new GoogleLogin.GoogleSignListener() {
                @Override
                public void googleLoginSuccess(GoogleSignInAccount acct) {
                    // 成功后的回调
                    Log.i("seacow", "googleLoginSuccess");
                    if (MultiSdkMgr.instance().getTokenActionType == MultiSdkMgr.GetTokenActionType.login) {
                        // The server auth code is what reaches the delegate as the login
                        // credential.
                        String authCode = acct.getServerAuthCode();
                        Log.i("haiwai", "gg登录 cmpType:" + googleLogin.cmpType);
                        if (thirSdkDelegate != null) {
                            thirSdkDelegate.onLoginResult(ThirSdkDelegate.SUCCESS, authCode, loginType, googleLogin.cmpType);
                        }

                        try {
                            String _email = acct.getEmail();
                            JSONObject _jsonObj = new JSONObject();

                            // sdkType is sent as the string form of the int constant, and server
                            // is always empty.
                            _jsonObj.put("sdkType", String.valueOf(MultiSdkMgr.SdkType.google));
                            _jsonObj.put("account", _email);
                            _jsonObj.put("server", "");
                            // Sent after onLoginResult, so the delegate has the login result
                            // before the account details.
                            ThirdSdkManager.onSdkLoginInfo(_jsonObj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (MultiSdkMgr.instance().getTokenActionType == MultiSdkMgr.GetTokenActionType.bindAccount)
                    {
                        try {
                            //邮箱
                            String email = acct.getEmail();
                            //uid和token值为server auth code
                            String authCode = acct.getServerAuthCode();

                            // A bind check uses the auth code as both uid and token, and carries
                            // the LoginType meta-data as country.
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("sdkType", String.valueOf(MultiSdkMgr.SdkType.google));
                            jsonObj.put("account", email);
                            jsonObj.put("uid", authCode);
                            jsonObj.put("token", authCode);
                            jsonObj.put("country", loginType);

                            Log.i("haiwai", "gg校验");
                            // Bind results go only to onSdkCheckoutResult; no login result is
                            // reported in this branch.
                            ThirdSdkManager.onSdkCheckoutResult(jsonObj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (MultiSdkMgr.instance().getTokenActionType == MultiSdkMgr.GetTokenActionType.switchAccount){

                        // In a switch, the delegate first sees a logout, then the new login
                        // result, then the account info, in that order.
                        ThirdSdkManager.onLogoutResult(ThirSdkDelegate.SUCCESS);

                        String authCode = acct.getServerAuthCode();
                        Log.i("haiwai", "gg登录 cmpType:" + googleLogin.cmpType);
                        if (thirSdkDelegate != null) {
                            thirSdkDelegate.onLoginResult(ThirSdkDelegate.SUCCESS, authCode, loginType, googleLogin.cmpType);
                        }

                            try {
                                String _email = acct.getEmail();
                                JSONObject _jsonObj = new JSONObject();

                                _jsonObj.put("sdkType", String.valueOf(MultiSdkMgr.SdkType.google));
                                _jsonObj.put("account", _email);
                                _jsonObj.put("server", "");
                                Log.i("haiwai", " account gg:" + _email);
                                ThirdSdkManager.onSdkLoginInfo(_jsonObj.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                }

                // Shows a message only for login and bind failures; a failed switch produces no
                // message and no delegate callback.
                @Override
                public void googleLoginFail() {
                    // 失败后的回调
                    if (MultiSdkMgr.instance().getTokenActionType == MultiSdkMgr.GetTokenActionType.login)
                    {
                        Log.i("haiwai", "googleLoginFail 登录失败");
                        // showInToast posts to the UI thread, so this works from whichever thread
                        // the callback runs on.
                        showInToast(gameActivity.getString(R.string.google_login_fail));
                    }
                    else if (MultiSdkMgr.instance().getTokenActionType == MultiSdkMgr.GetTokenActionType.bindAccount)
                    {
                        showInToast(gameActivity.getString(R.string.google_bind_fail));
                        Log.i("haiwai", "googleLoginFail 验证失败");
                    }

                }

                @Override
                public void googleLogoutSuccess() {
                    Log.i("haiwai", "googleLogoutSuccess");
                }

                @Override
                public void googleLogoutFail() {
                    Log.i("seacow", "googleLogoutFail");
                }
            }
            );

            //初始化facebook
            faceBookLogin = new FaceBookLogin(gameActivity);
            // Each success branch sends an asynchronous Graph "me" request, and the results are
            // reported from its onCompleted callback, not from this method.
            faceBookLogin.setFacebookListener(new FaceBookLogin.FacebookListener() {

                @Override
                public void facebookLoginSuccess(AccessToken accessToken) {
                    Log.i("haiwai", "facebookLoginSuccess");
                    if (MultiSdkMgr.instance().getTokenActionType == MultiSdkMgr.GetTokenActionType.login) {
                        final AccessToken _accessToken = accessToken;
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {
                                        // Runs when the Graph request finishes, after
                                        // facebookLoginSuccess has already returned.
                                        Log.i("haiwai", "uid:" + _accessToken.getUserId() + ",cmpType:" + faceBookLogin.cmpType);

                                        if (thirSdkDelegate != null) {
                                            // The login result is sent with the access token
                                            // whether or not the profile request succeeded.
                                            thirSdkDelegate.onLoginResult(ThirSdkDelegate.SUCCESS, loginType, _accessToken.getToken(), faceBookLogin.cmpType);
                                        }
                                        if (object != null) {
                                            // optString returns "" for a missing key, so the
                                            // account is the email, otherwise the name, and "" if
                                            // both are missing.
                                            String email = object.optString("email");
                                            if (email == null || email.isEmpty()) {
                                                email = object.optString("name");
                                            }

                                            try {
                                                JSONObject jsonObj = new JSONObject();
                                                jsonObj.put("sdkType", String.valueOf(MultiSdkMgr.SdkType.facebook));
                                                jsonObj.put("account", email);
                                                jsonObj.put("server", "");
                                                Log.i("haiwai", " account fb:" + email);
                                                ThirdSdkManager.onSdkLoginInfo(jsonObj.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // A null profile still produces login info, with an
                                            // empty account, so the delegate always gets one call
                                            // in the login path.
                                            try {
                                                JSONObject jsonObj = new JSONObject();
                                                jsonObj.put("sdkType", String.valueOf(MultiSdkMgr.SdkType.facebook));
                                                jsonObj.put("account", "");
                                                jsonObj.put("server", "");
                                                Log.i("haiwai", " account fb:obj null");
                                                ThirdSdkManager.onSdkLoginInfo(jsonObj.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                        // Many fields are requested, but only email and name are read in the
                        // callbacks.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields",
                                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
                        request.setParameters(parameters);
                        // Returns at once; the callback above runs when the response arrives.
                        request.executeAsync();
                    } else if (MultiSdkMgr.instance().getTokenActionType == MultiSdkMgr.GetTokenActionType.bindAccount) {
                        final AccessToken _accessToken = accessToken;
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {

                                        // In the bind path a null profile sends nothing, so the
                                        // delegate gets no check result for that attempt.
                                        if (object != null) {
                                            String email = object.optString("email");
                                            if (email == null || email.isEmpty()) {
                                                email = object.optString("name");
                                            }

                                            try {
                                                JSONObject jsonObj = new JSONObject();
                                                jsonObj.put("sdkType", String.valueOf(MultiSdkMgr.SdkType.facebook));
                                                jsonObj.put("account", email);
                                                // For Facebook, uid is the user id and token is the
                                                // access token, while the Google bind path uses the
                                                // auth code for both.
                                                jsonObj.put("uid", _accessToken.getUserId());
                                                jsonObj.put("token", _accessToken.getToken());
                                                jsonObj.put("country", loginType);

                                                Log.i("haiwai", "fb校验 uid:" + _accessToken.getUserId());
                                                ThirdSdkManager.onSdkCheckoutResult(jsonObj.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields",
                                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } else if (MultiSdkMgr.instance().getTokenActionType == MultiSdkMgr.GetTokenActionType.switchAccount) {
                        final AccessToken _accessToken = accessToken;
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {
                                        Log.i("haiwai", "uid:" + _accessToken.getUserId() + ",cmpType:" + faceBookLogin.cmpType);

                                        // As in the Google switch path, the logout is reported
                                        // before the new login result and account info.
                                        onLogoutResult(ThirSdkDelegate.SUCCESS);

                                        if (thirSdkDelegate != null) {
                                            thirSdkDelegate.onLoginResult(ThirSdkDelegate.SUCCESS, loginType, _accessToken.getToken(), faceBookLogin.cmpType);
                                        }
                                        if (object != null) {
                                            String email = object.optString("email");
                                            if (email == null || email.isEmpty()) {
                                                email = object.optString("name");
                                            }

                                            try {
                                                JSONObject jsonObj = new JSONObject();
                                                jsonObj.put("sdkType", String.valueOf(MultiSdkMgr.SdkType.facebook));
                                                jsonObj.put("account", email);
                                                jsonObj.put("server", "");
                                                Log.i("haiwai", " account fb:" + email);
                                                ThirdSdkManager.onSdkLoginInfo(jsonObj.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            try {
                                                JSONObject jsonObj = new JSONObject();
                                                jsonObj.put("sdkType", String.valueOf(MultiSdkMgr.SdkType.facebook));
                                                jsonObj.put("account", "");
                                                jsonObj.put("server", "");
                                                Log.i("haiwai", " account fb:obj null");
                                                ThirdSdkManager.onSdkLoginInfo(jsonObj.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields",
                                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                }

                // Shows a message for login and bind failures, then logs out of Facebook in every
                // case, including a failed switch.
                @Override
                public void facebookLoginFail() {
                    // 失败后的回调
                    if (MultiSdkMgr.instance().getTokenActionType == MultiSdkMgr.GetTokenActionType.login) {
                        showInToast(gameActivity.getString(R.string.fb_login_fail));
                    } else if (MultiSdkMgr.instance().getTokenActionType == MultiSdkMgr.GetTokenActionType.bindAccount) {
                        showInToast(gameActivity.getString(R.string.fb_bind_fail));
                    }

                    if (faceBookLogin != null)
                        faceBookLogin.logout();
                }
            }
            );

            //初始化appsFlyers
            if (appsFlyers.length() > 0) {
                // Set before the calls below, so an exception from a later call still leaves
                // tracking marked as enabled.
                m_enabledAppsFlyer = true;

                // Uninstall tracking is set up with the sender id resource before startTracking is
                // called.
                AppsFlyerLib.getInstance().enableUninstallTracking(gameActivity.getString(R.string.appsflyer_sender_id));
                // Starts tracking with the id read from meta-data.
                AppsFlyerLib.getInstance().startTracking(gameActivity.getApplication(), appsFlyers);
                // The only place the Facebook event logger is created.
                logger = AppEventsLogger.newLogger(gameActivity.getApplication());
                AppsFlyerLib.getInstance().sendDeepLinkData(gameActivity);

                // All four conversion callbacks are empty, so attribution data is received but not
                // used.
                AppsFlyerLib.getInstance().registerConversionListener(gameActivity, new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> map) {

                    }

                    @Override
                    public void onInstallConversionFailure(String s) {

                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> map) {

                    }

                    @Override
                    public void onAttributionFailure(String s) {

                    }
                });

            } else {
                // Also keeps Statistics from touching the logger, which stays unset on this path.
                m_enabledAppsFlyer = false;
            }

            // Marks the activity creation in crash reports and gets the analytics instance so that
            // it is set up.
            FirebaseCrash.log("Activity created");
            FirebaseAnalytics.getInstance(gameActivity);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The lifecycle hooks below are empty except onDestroy and onActivityResult. The boolean ones
     * return false, which means the event was not consumed.
     */
    public static void onStart() {
    }
    public static void onPause() {
    }
    public static void onResume() {
    }
    public static void onStop() {
    }
    public static void onRestart() {
    }
    /**
     * Releases billing and logs out of Facebook; Google sign-in is left as it is.
     */
    public static void onDestroy() {
        if(googlePay != null){
            googlePay.dispose();
        }
        if(faceBookLogin != null)
            faceBookLogin.logout();
    }
    public static void onSaveInstanceState(Bundle outState) {
    }
    public static boolean onBackPressed() {
        return false;
    }
    public static void onWindowFocusChanged(boolean hasFocus) {
    }
    public static boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    public static boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }
    public static void onNewIntent(Intent intent) {
    }
    /**
     * Every result goes to all three objects whatever its requestCode, so all three must have been
     * built by onCreate before any activity result arrives.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        //调用google支付返回
        googlePay.handlePayResult(requestCode, resultCode, data);

        //调用google登录返回
        googleLogin.handleSignInResult(requestCode, resultCode, data);

        //调用facebook登录返回
        faceBookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
    public static void onConfigurationChanged(Configuration newConfig) {
    }
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
    public static boolean OnBackProcess(){
        return false;
    }

    /**
     * Forwards an init result from elsewhere in the program to the delegate.
     */
    public static void onInitResult(int resultCode)
    {
        if(thirSdkDelegate != null)
            thirSdkDelegate.onInitResult(resultCode);
    }
    /**
     * Overload without a cmp value; both overloads write the same log line.
     */
    public static void onLoginResult(int resultCode, String channel, String token)
    {
        if(thirSdkDelegate != null)
            thirSdkDelegate.onLoginResult(resultCode, channel, token);
        Log.i("seacow", "ThirdSdkManager.onLoginSuccess");
    }
    public static void onLoginResult(int resultCode, String channel, String token, String cmp)
    {
        if(thirSdkDelegate != null)
            thirSdkDelegate.onLoginResult(resultCode, channel, token, cmp);
        Log.i("seacow", "ThirdSdkManager.onLoginSuccess");
    }

    /**
     * Also used by the switch paths in the listeners to report the old account's logout.
     */
    public static void onLogoutResult(int resultCode){
        if(thirSdkDelegate != null)
            thirSdkDelegate.onLogoutResult(resultCode);
    }

    /**
     * Forwards a quiet official login request to the delegate.
     */
    public static void officialQuietLogin(){
        if(thirSdkDelegate != null)
            thirSdkDelegate.officialQuietLogin();
    }

    /**
     * Toast must be shown on the UI thread, so the message is posted there; msg is final so the
     * Runnable can capture it.
     */
    private static void showInToast(final String msg){
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(gameActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lets other code ask the delegate for the login choice screen without logging out first.
     */
    public static void showHWLoginSelection(){
        if(thirSdkDelegate != null)
            thirSdkDelegate.showHWLoginSelection();
    }

    /**
     * Starts a bind check by setting bindAccount and then signing out and back in, so a new
     * sign-in runs and its success reaches the listeners' bindAccount branch.
     */
    public static void checkoutSdkAccount(String jsonData) {
        Log.i("haiwai","账号绑定:" + jsonData);
        MultiSdkMgr.instance().getTokenActionType = MultiSdkMgr.GetTokenActionType.bindAccount;

        try {
            // A sdkType matching neither constant does nothing, but the action type stays
            // bindAccount for the next sign-in.
            int sdkType = Integer.parseInt(new JSONObject(jsonData).getString("sdkType"));
            if (sdkType == MultiSdkMgr.SdkType.facebook) {
                if (faceBookLogin != null) {
                    faceBookLogin.logout();
                    faceBookLogin.login();
                }
            } else if (sdkType == MultiSdkMgr.SdkType.google) {
                if (googleLogin != null) {
                    googleLogin.signOut();
                    googleLogin.signIn();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    //海外sdk账号验证回调
    public static void onSdkCheckoutResult(String jsonData)
    {
        // Receives the JSON built by the bind branches (sdkType, account, uid, token, country).
        if(thirSdkDelegate != null)
            thirSdkDelegate.onSdkCheckoutResult(jsonData);
    }

    //海外sdk登录信息回调
    public static void onSdkLoginInfo(String jsonData)
    {
        // Receives the JSON built by the login and switch branches (sdkType, account, server).
        if(thirSdkDelegate != null)
        {
            thirSdkDelegate.onSdkLoginInfo(jsonData);
        }
    }

    /**
     * Opens a page in the installed, enabled app for the package checked below; otherwise it opens
     * the url with a plain ACTION_VIEW intent. It always returns "".
     */
    public static String _RequestOpenFaceBook(String url)
    {
        PackageManager packageManager = gameActivity.getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo("com.facebook.katana", 0);
            if(ai.enabled)
            {
                // The url is appended to the app scheme as it is, without encoding.
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                gameActivity.startActivity(intent);
            }
            else
            {
                // A disabled app gets the same plain url handling as an app that is not installed.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                gameActivity.startActivity(intent);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // getApplicationInfo throws when the package is not installed, so this path also falls
            // back to the plain url.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            gameActivity.startActivity(intent);
        }
        return "";
    }
}
