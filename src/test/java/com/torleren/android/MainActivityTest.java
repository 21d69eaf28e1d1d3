/*
 * Robolectric tests of MainActivity as Unity sees it. Each builds the activity with setup, drives
 * it through lifecycle calls, keys or SdkManager's static methods, and runs the main looper so
 * posted work finishes before checking. Messages for Unity are read back as log entries tagged
 * UnityPlayer; dialogs and toasts are read through Robolectric's shadows, and keep-screen-on from
 * the window flags.
 */
package com.torleren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.torleren.android.lib.OpenUDID_manager;
import com.torleren.android.sdk.ThirdSdkManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The UnityPlayer-tagged log messages in logging order, copied so that later logging doesn't
	 * change the returned list.
	 */
	static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static boolean keepsScreenOn(MainActivity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void lifecycleReachesUnityAndKeepsScreenOnWhileStarted() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup runs create, start and resume; idling the looper lets the work they posted reach
		// the log.
		ShadowLooper.idleMainLooper();
		assertTrue(unityMessages().contains("SdkManagerRoot.onInitResult(0)"));
		assertTrue(ThirdSdkManager.googlePay != null && ThirdSdkManager.googleLogin != null && ThirdSdkManager.faceBookLogin != null);
		assertTrue(OpenUDID_manager.isInitialized());
		// The flag is on after setup and off after pause and stop, so it follows the started
		// state.
		assertTrue(keepsScreenOn(controller.get()));

		controller.pause().stop();
		ShadowLooper.idleMainLooper();
		assertFalse(keepsScreenOn(controller.get()));
		// Takes the stopped activity through restart and back down to destroy; the checks below
		// test only that each step's message appeared, not their order or count.
		controller.restart().start().resume().pause().stop().destroy();
		List<String> messages = unityMessages();
		String[] steps = {"onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy"};
		for (String step : steps) {
			assertTrue(step, messages.contains("SdkManagerRoot." + step + "()"));
		}
	}

	@Test
	public void backShowsTheExitDialogWhoseCancelStaysAndOkFinishes() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The texts are set before Back is pressed, so the dialog is built with them.
		SdkManager.SetExitShowText("Exit", "Leave the game?", "Yes", "No");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the game?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());

		// Only the key down this time, showing that it alone opens the dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void keyPressesReachUnity() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		List<String> keys = new ArrayList<String>();
		for (String message : unityMessages()) {
			if (message.startsWith("injectEvent(")) {
				keys.add(message);
			}
		}
		// Exactly two, which assumes setup logs no injectEvent message of its own.
		assertEquals(2, keys.size());
		assertTrue(keys.get(0).contains("ACTION_DOWN") && keys.get(1).contains("ACTION_UP"));
	}

	@Test
	public void toastShowsTheText() {
		Robolectric.buildActivity(MainActivity.class).setup();
		SdkManager.ShowToastMsg("Welcome back");
		ShadowLooper.idleMainLooper();
		assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemMessageSendsTheKeyOfTheClickedButton() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The JSON maps each button's key to its label; the first entry labels the positive
		// button, and a click sends the clicked button's key in SystemMessageCall, which is later
		// for the negative one.
		SdkManager.ShowSystemMessage("Notice", "New version", "{\"update\":\"Update\",\"later\":\"Later\"}");
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(unityMessages().contains("SdkManagerRoot.SystemMessageCall(later)"));

		// Clears the first dialog, so a null latest dialog shows that unparsable button JSON opens
		// none.
		ShadowAlertDialog.reset();
		SdkManager.ShowSystemMessage("Notice", "Broken", "{not json");
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
