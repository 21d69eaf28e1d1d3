/*
 * Makes a UnityPlayer the activity's only view and passes it every key press and release.
 */
package com.torleren.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player: creates its view, shows it as the whole content and hands it the keys.
 */
public class UnityPlayerActivity extends FragmentActivity {

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Focus lets the player view receive key events.
		mUnityPlayer.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keyCode is not used because event carries it; the returned value tells the system
		// whether the player handled the key.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
}
