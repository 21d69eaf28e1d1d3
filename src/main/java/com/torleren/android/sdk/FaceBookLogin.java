/*
 * Wraps the LoginManager singleton for one activity. The constructor registers a callback that
 * forwards the login outcome to the listener; login starts the permission request, and logout
 * clears the session. A cancel and an error both reach the listener as facebookLoginFail and
 * differ only in the log.
 */
package com.torleren.android.sdk;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * Facebook login with the read permissions public_profile and email. The login screen's answer
 * reaches the FacebookListener only when onActivityResult feeds getCallbackManager().
 */
public class FaceBookLogin {

    /** Fourth field of a login result: 700 plus SdkType facebook. */
    public String cmpType = "703";

    private FragmentActivity m_active;
    /**
     * One CallbackManager per instance, the one the callback is registered on; activity results
     * must be passed to this same object.
     */
    private CallbackManager m_callbackManager = new CallbackManager();
    private FacebookListener m_listener;

    public FaceBookLogin(FragmentActivity activity) {
        m_active = activity;
        // The callback calls m_listener with no check, so setFacebookListener must come before any
        // login answer is fed in.
        LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                m_listener.facebookLoginSuccess(accessToken);
            }

            @Override
            public void onCancel() {
                Log.i("haiwai", "facebook login cancelled");
                m_listener.facebookLoginFail();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("haiwai", "facebook login failed", error);
                m_listener.facebookLoginFail();
            }
        });
    }

    public void setFacebookListener(FacebookListener listener) {
        m_listener = listener;
    }

    public void login() {
        // Asks for read permissions only; the outcome arrives later through the callback
        // registered in the constructor.
        LoginManager.getInstance().logInWithReadPermissions(m_active, Arrays.asList("public_profile", "email"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    public interface FacebookListener {
        void facebookLoginSuccess(AccessToken accessToken);

        void facebookLoginFail();
    }
}
