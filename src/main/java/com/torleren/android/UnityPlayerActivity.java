package com.torleren.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player: creates its view and shows it as the whole content.
 */
public class UnityPlayerActivity extends FragmentActivity {

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
