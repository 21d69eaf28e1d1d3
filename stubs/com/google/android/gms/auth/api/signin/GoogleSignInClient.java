/*
 * Stand-in for Google sign-in's client (com.google.android.gms.auth.api.signin.GoogleSignInClient):
 * makes the Intent that opens the sign-in screen, reads the account from the screen's answer (the
 * result Intent that Android hands to onActivityResult, extras "email" and "serverAuthCode") and
 * keeps it until sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

	private final String serverClientId;
	private GoogleSignInAccount account;

	/**
	 * Asks for the account's email and a server auth code for serverClientId.
	 */
	public GoogleSignInClient(String serverClientId) {
		this.serverClientId = serverClientId;
	}

	public Intent getSignInIntent() {
		Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
		intent.putExtra("serverClientId", serverClientId);
		intent.putExtra("requestEmail", true);
		return intent;
	}

	/**
	 * Returns null, a failed sign-in, when the answer carries no account.
	 */
	public GoogleSignInAccount getSignedInAccountFromIntent(Intent data) {
		if (data == null || data.getStringExtra("email") == null) {
			return null;
		}
		account = new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("serverAuthCode"));
		return account;
	}

	/**
	 * Returns false when no account was signed in.
	 */
	public boolean signOut() {
		// Gives a boolean at once, where Google's signOut gives a Task that completes when the
		// sign-out is done.
		boolean signedIn = account != null;
		account = null;
		return signedIn;
	}
}
