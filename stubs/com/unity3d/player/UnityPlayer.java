/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not had here:
 * a plain view in the player's place, and UnitySendMessage, which logs each message under the tag
 * "UnityPlayer" as "object.method(text)" instead of handing it to a game script, and injectEvent,
 * which logs the input event there as "injectEvent(event)" and takes it.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
	}

	public boolean injectEvent(InputEvent event) {
		Log.i("UnityPlayer", "injectEvent(" + event + ")");
		return true;
	}

	public static void UnitySendMessage(String gameObject, String method, String text) {
		Log.i("UnityPlayer", gameObject + "." + method + "(" + text + ")");
	}
}
