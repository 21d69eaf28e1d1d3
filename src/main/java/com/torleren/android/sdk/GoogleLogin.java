/*
 * Wraps a GoogleSignInClient for one activity. signIn opens the sign-in screen for a result,
 * handleSignInResult turns the returned intent into an account or a failure, and signOut reports
 * its outcome at once. All four outcomes go to the one GoogleSignListener.
 */
package com.torleren.android.sdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google sign-in asking for the email and a server auth code; results go to the
 * GoogleSignListener, which must be set before signIn or signOut.
 */
public class GoogleLogin {

    /**
     * Differs from GooglePay's 1002, so both handlers can be given every activity result and each
     * takes only its own.
     */
    private static final int RC_SIGN_IN = 1001;

    /** Fourth field of a login result: 700 plus SdkType google. */
    public String cmpType = "702";

    private FragmentActivity m_active;
    private GoogleSignInClient m_client;
    private GoogleSignListener m_listener;

    /**
     * failListener hears connection failures to Google Play services; this sign-in keeps no such
     * connection, so it is never called.
     */
    public GoogleLogin(FragmentActivity activity, String clientId, GoogleApiClient.OnConnectionFailedListener failListener) {
        m_active = activity;
        m_client = new GoogleSignInClient(clientId);
    }

    public void setGoogleSignListener(GoogleSignListener listener) {
        m_listener = listener;
    }

    /**
     * The answer comes back through onActivityResult to handleSignInResult.
     */
    public void signIn() {
        // The request code RC_SIGN_IN is what lets handleSignInResult recognise the answer.
        m_active.startActivityForResult(m_client.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Signing out with no account signed in reports googleLogoutFail.
     */
    public void signOut() {
        if (m_client.signOut()) {
            // Reported on the calling thread before signOut returns.
            m_listener.googleLogoutSuccess();
        } else {
            m_listener.googleLogoutFail();
        }
    }

    /**
     * Passes over other request codes; an answer without an account is a failed sign-in.
     */
    public void handleSignInResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // resultCode is not checked; success is decided from data alone.
        GoogleSignInAccount acct = m_client.getSignedInAccountFromIntent(data);
        if (acct != null) {
            m_listener.googleLoginSuccess(acct);
        } else {
            m_listener.googleLoginFail();
        }
    }

    public interface GoogleSignListener {
        void googleLoginSuccess(GoogleSignInAccount acct);

        void googleLoginFail();

        void googleLogoutSuccess();

        void googleLogoutFail();
    }
}
