/*
 * Routes login, logout and account-switch requests to the provider login objects held by
 * ThirdSdkManager, and records which provider was last used. One shared instance holds the host
 * activity given to init, the current provider type (m_sdkType) and a once-per-process auto-login
 * flag. multiLogin, multiLogout and multiSwitchAccount each post their work to the UI thread, and
 * results go back through ThirdSdkManager callbacks. writeLastloginType saves m_sdkType to an XML
 * file under the external cache directory, and getLastloginType reads it back.
 */
package com.torleren.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.json.JSONObject;

public class MultiSdkMgr {

    private FragmentActivity m_active;

    private static MultiSdkMgr m_instance;
    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static MultiSdkMgr instance() {
        if (m_instance == null){
            m_instance = new MultiSdkMgr();
        }
        return m_instance;
    }

    /**
     * Must run before multiLogin, multiLogout or multiSwitchAccount, which all dereference
     * m_active. Until then getConfigDoc returns null.
     */
    public void init(FragmentActivity gameActivity) {
        m_active = gameActivity;
    }

    /**
     * Decides which provider multiLogin uses, and is the value writeLastloginType saves; in the
     * code shown it changes only through multiSwitchAccount.
     */
    private int m_sdkType = SdkType.invalid;

    public class SdkType {
        public static final int invalid = 0;
        public static final int official = 1;  //官方登录
        public static final int google = 2;  //谷歌登录
        public static final int facebook = 3; //facebook登陆
        public static final int email = 4;    //邮箱登陆
        public static final int vk = 5;       //VKontakts登陆
    }

    public class GetTokenActionType {
        public static final int invalid = 0;
        public static final int login = 1;
        public static final int switchAccount = 2;
        public static final int bindAccount = 3;
    }

    public int getTokenActionType = GetTokenActionType.invalid;

    public void multiLogin() {
        m_active.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The auto-login path is tried once per process. The flag is cleared before the
                // saved data is parsed, so a bad record makes this call return without logging in,
                // and the next call goes to the provider switch.
                if (m_bAppStart){

                    m_bAppStart = false;
                    // Prefs come from ThirdSdkManager.gameActivity rather than m_active, so that
                    // activity must also be set.
                    SharedPreferences mPreferences = ThirdSdkManager.gameActivity.getSharedPreferences("SCAutoLogin_prefs", Context.MODE_PRIVATE);
                    String autoLoginInfo = mPreferences.getString("autoLoginInfo","");
                    Log.i("haiwai","open get autoLoginInfo:"+(autoLoginInfo.isEmpty() ? "" : "***"));

                    // An empty or missing record falls through to the provider switch below.
                    if (!autoLoginInfo.isEmpty()){
                        try {
                            JSONObject jsonObj = new JSONObject(autoLoginInfo);

                            String SaveToken = jsonObj.getString("SaveToken");
                            String ChannelId = jsonObj.getString("ChannelId");
                            // Replays the stored token and channel as a successful login without
                            // contacting any provider; a missing key throws and lands in the catch
                            // below.
                            ThirdSdkManager.onLoginResult(ThirSdkDelegate.SUCCESS,SaveToken,ChannelId, "701");

                            //获取这三个字段
                            JSONObject _jsonObj = new JSONObject();
                            _jsonObj.put("sdkType",jsonObj.getString("SdkType"));
                            _jsonObj.put("account",jsonObj.getString("AccountName"));
                            _jsonObj.put("server",jsonObj.getString("Server"));
                            // Reports the saved SdkType, AccountName and Server values as a JSON
                            // string under the keys sdkType, account and server.
                            ThirdSdkManager.onSdkLoginInfo(_jsonObj.toString());
                            return;
                        } catch (Exception exception){
                            exception.printStackTrace();
                            return;
                        }
                    }
                }

                Log.i("haiwai","login m_sdkType:"+m_sdkType);
                // Unknown values, including email and vk, fall to the default branch and show the
                // login selection, the same as invalid.
                switch (m_sdkType){
                    case SdkType.official :
                        ThirdSdkManager.officialQuietLogin(); //自动登陆 不显示弹框
                        break;
                    case SdkType.google :
                        // If the provider object was never created, nothing happens and no login
                        // callback is sent.
                        if (ThirdSdkManager.googleLogin != null){
                            ThirdSdkManager.googleLogin.signIn();
                        }
                        break;
                    case SdkType.facebook :
                        if (ThirdSdkManager.faceBookLogin != null){
                            ThirdSdkManager.faceBookLogin.login();
                        }
                        break;
                    case SdkType.invalid :
                    default:
                        ThirdSdkManager.showHWLoginSelection();
                        break;
                }
            }
        });
    }

    public void multiLogout() {
        m_active.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Both providers are signed out whichever was used, and success is reported
                // unconditionally.
                if (ThirdSdkManager.faceBookLogin != null){
                    ThirdSdkManager.faceBookLogin.logout();
                }

                if (ThirdSdkManager.googleLogin != null){
                    ThirdSdkManager.googleLogin.signOut();
                }
                ThirdSdkManager.onLogoutResult(ThirSdkDelegate.SUCCESS);
            }
        });
    }

    public void multiSwitchAccount(final int sdktype){
        m_active.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("haiwai","multiSwitchAccount sdktype:"+sdktype);
                if (ThirdSdkManager.faceBookLogin != null){
                    ThirdSdkManager.faceBookLogin.logout();
                }

                if (ThirdSdkManager.googleLogin != null){
                    ThirdSdkManager.googleLogin.signOut();
                }

                // Only a switch to official reports a logout result before logging in again.
                if (sdktype == SdkType.official){
                    ThirdSdkManager.onLogoutResult(ThirSdkDelegate.SUCCESS);
                }
                // Set before multiLogin so its switch uses the new type. If the auto-login flag is
                // still set and a saved record exists, that record is replayed instead.
                m_sdkType = sdktype;
                multiLogin();

            }
        });

    }

    /**
     * Saves the current m_sdkType as the last login type.
     */
    public void onLoginAccSucc() {
        writeLastloginType();
    }

    private boolean m_bAppStart = true; //本次启动只自动登陆一次

    /**
     * Returns null when init has not run, when the file does not exist, or when parsing fails; the
     * exception is only printed.
     */
    public Document getConfigDoc() {
        if (m_active == null) {
            return null;
        }
        Document doc = null;
        String sdkinfoPath = m_active.getExternalCacheDir()+"/multisdk/sdkinfo.xml";
        File sdkinfoFile = new File(sdkinfoPath);
        if (sdkinfoFile.exists()) {
            SAXReader reader = new SAXReader();
            try {
                doc = reader.read(sdkinfoFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return doc;
    }

    //获取上次的登陆方式
    public int getLastloginType() {
        Document doc = getConfigDoc();
        if (doc == null) {
            return SdkType.invalid;
        }
        Element root = doc.getRootElement();
        if (root == null) {
            return SdkType.invalid;
        }

        Element lastloginElement = root.element("lastlogin");
        if (lastloginElement == null) {
            return SdkType.invalid;
        }
        String logintype = lastloginElement.elementText("logintype");
        return Integer.parseInt(logintype);

    }


    //写入本次的登陆方式
    public void writeLastloginType() {
        // Starts from the existing file when it can be read; otherwise it builds a new document
        // with a data root.
        Document doc = getConfigDoc();
        Element root;
        if (doc == null) {
            doc = DocumentHelper.createDocument();
            root = doc.addElement("data");

        } else {
            root = doc.getRootElement();
        }
        if (root != null) {
            // The old entry is removed so only one lastlogin remains. For example, m_sdkType 2
            // gives data/lastlogin/logintype with the text 2.
            Element _lastlogin = root.element("lastlogin");
            if (_lastlogin != null) {
                root.remove(_lastlogin);
            }

            Element lastlogin = root.addElement("lastlogin");
            Element logintype = lastlogin.addElement("logintype");
            logintype.setText(String.valueOf(m_sdkType));
        }

        try {
            if (doc != null && m_active != null) {
                // mkdir creates only this one directory level, under the cache directory.
                File folder = new File(m_active.getExternalCacheDir() + "/multisdk");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                String _sdkinfoPath = m_active.getExternalCacheDir() + "/multisdk/sdkinfo.xml";
                File _sdkinfoFile = new File(_sdkinfoPath);
                if (!_sdkinfoFile.exists()) {
                    _sdkinfoFile.createNewFile();
                }

                // 格式化输出，UTF-8 编码
                OutputFormat format = OutputFormat.createPrettyPrint();
                format.setEncoding("UTF-8");
                // FileWriter replaces the whole file contents with the rewritten document.
                XMLWriter writer = new XMLWriter(
                        new FileWriter(_sdkinfoPath), format);
                // 将生成的document对象写入到指定文件中。
                try {
                    writer.write(doc);
                } finally {
                    // Closing in finally releases the file even when write throws.
                    writer.close();
                }
                Log.i("haiwai", "writeLastloginType succ");
            }
        } catch (Exception e) {
            // Failures are only printed; the caller is not told that the save failed.
            e.printStackTrace();
        }
    }
}
