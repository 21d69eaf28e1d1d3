/*
 * Checks SdkManager's static device queries against values planted in Robolectric shadows, and the
 * intents it starts to install an APK or open a URL. It also covers the WebView page
 * Html5Activity, the timed start page reached through SCStartpage, and SCScalingUtil's recursive
 * scaling. Each test first starts a MainActivity, and the intents SdkManager starts are then read
 * from that activity's shadow. The start page test recomputes the activity's scale from its root
 * size and compares it with the value the activity logged.
 */
package com.torleren.android.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.android.MainActivity;
import com.torleren.android.R;
import com.torleren.android.SdkManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndWebTest {

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void deviceFacts() {
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.totalMem = 4000;
		mem.availMem = 1000;
		MainActivity a = start();
		ActivityManager am = (ActivityManager)a.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setMemoryInfo(mem);
		// Registers data-directory stats of 100 total blocks, 40 free and 30 available; the
		// expected fields below use total and available, not free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 30);

		assertEquals(Build.MODEL, SdkManager.getDeviceModel());
		assertEquals("Device:" + Build.MODEL + " OS Version:" + Build.VERSION.RELEASE + " AppVersion:1.0", a.getDeviceInfo());
		// Fields are joined by the literal text |split|; the pipes are escaped because split takes
		// a regex.
		String[] f = SdkManager.getPerformsInfo().split("\\|split\\|");
		assertEquals(10, f.length);
		long block = ShadowStatFs.BLOCK_SIZE;
		// Expected: total and available memory as set, then 100 × BLOCK_SIZE total bytes and 30 ×
		// BLOCK_SIZE available bytes, so free blocks are never reported here.
		assertArrayEquals(new String[]{"4000", "1000", "" + 100 * block, "" + 30 * block},
				new String[]{f[0], f[1], f[2], f[3]});
		// Only shape is checked for the rest: f[4] is at least f[5], f[7] must parse as a long,
		// f[8] lies in 0..100 and f[9] is not negative; f[6] is not checked.
		assertTrue(Long.parseLong(f[4]) >= Long.parseLong(f[5]));
		Long.parseLong(f[7]);
		float device = Float.parseFloat(f[8]), process = Float.parseFloat(f[9]);
		assertTrue(device >= 0 && device <= 100 && process >= 0);

		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(a.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// The same RunningAppProcessInfo object stays in the shadow's list, so changing its
		// importance afterwards changes what the next IsRunBackground call sees, which shows the
		// list is read on each call.
		shadowOf(am).setProcesses(Collections.singletonList(p));
		assertFalse(SdkManager.IsRunBackground());
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		assertTrue(SdkManager.IsRunBackground());
	}

	@Test
	public void openUdidIsStoredAndKeptOnNextLaunch() throws Exception {
		// SdkManager caches the id for the process; clearing it stands for a new launch.
		Field cache = SdkManager.class.getDeclaredField("openUDID");
		// openUDID is a private static cache; setting it to null makes the next lookup behave as
		// it would at process start.
		cache.setAccessible(true);
		cache.set(null, null);
		MainActivity a = start();
		String id = SdkManager.getOpenUDID();
		assertNotNull(id);
		assertEquals(id, SdkManager.getOpenUDID());
		// The id must also be saved under openudid in openudid_prefs, so a later launch can read
		// it back.
		assertEquals(id, a.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null));

		cache.set(null, null);
		start();
		// With the cache cleared again, the same id must come from the saved preference rather
		// than a new one being made.
		assertEquals(id, SdkManager.getOpenUDID());
	}

	@Test
	public void installApkAndOpenUrlStartTheSystemApps() {
		MainActivity a = start();
		SdkManager.InstallApk("/sdcard/update/game.apk");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The file path is appended after /root under the file provider authority, so
		// /sdcard/update/game.apk keeps its full absolute path in the content URI.
		assertEquals("content://com.torleren.android.fileprovider/root/sdcard/update/game.apk", i.getDataString());
		assertEquals("application/vnd.android.package-archive", i.getType());

		SdkManager.OpenUrl("https://example.com/news");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("https://example.com/news"), i.getData());
	}

	@Test
	public void webviewPageLoadsUrlAndBackClosesIt() {
		MainActivity a = start();
		SdkManager.OpenUrlWithWebview("https://example.com/event");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Html5Activity.class.getName(), i.getComponent().getClassName());
		Html5Activity h = Robolectric.buildActivity(Html5Activity.class, i).setup().get();
		// The WebView is expected as the first child of the content frame, the only place the test
		// looks for it.
		WebView web = (WebView)((ViewGroup)h.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.com/event", shadowOf(web).getLastLoadedUrl());
		// After a link was followed: backClose still closes at once.
		shadowOf(web).setCanGoBack(true);
		h.onBackPressed();
		assertTrue(h.isFinishing());
	}

	@Test
	public void startPageShowsImageAndColourScaledThenCloses() {
		MainActivity a = start();
		ColorDrawable image = new ColorDrawable(Color.RED);
		SCStartpage.sharedInstance().init(a, image, Color.BLUE);
		SCStartpage.sharedInstance().showStartPage();
		Intent i = shadowOf(a).getNextStartedActivity();
		SCStartPageActivity s = Robolectric.buildActivity(SCStartPageActivity.class, i).setup().get();
		// Idling the main looper lets the layout pass and any work posted from onCreate run, so
		// the root has a size and the scale is logged.
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(image, ((ImageView)s.findViewById(R.id.scstartpage_imageview)).getDrawable());
		View root = s.findViewById(R.id.scstartpage_relative_layout);
		assertEquals(Color.BLUE, ((ColorDrawable)root.getBackground()).getColor());
		// Same rule as the activity: the smaller of width/1280 and height/720, so the 1280 × 720
		// design fits both ways; the log line must match its float text exactly.
		float scale = Math.min(root.getWidth() / 1280f, root.getHeight() / 720f);
		assertTrue(scale > 0);
		assertTrue(ShadowLog.getLogsForTag("SCStartPageActivity").stream().anyMatch(l -> l.msg.equals("scale = " + scale)));

		// The page closes at 2000 ms: still open after 1900, finishing after 100 more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(s.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(s.isFinishing());
	}

	@Test
	public void scalingCoversFixedSizesMarginsPaddingsAndTextOfChildren() {
		Context ctx = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(ctx);
		TextView t = new TextView(ctx);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 20, 30, 40);
		root.addView(t, lp);
		t.setPadding(1, 2, 3, 4);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);

		// With factor 2, width 100 becomes 200, WRAP_CONTENT (a negative constant) is left alone,
		// every margin and padding doubles, and 12 px text becomes 24 px.
		SCScalingUtil.scaleViewAndChildren(root, 2f);
		assertArrayEquals(new int[]{200, ViewGroup.LayoutParams.WRAP_CONTENT, 20, 40, 60, 80, 2, 4, 6, 8},
				new int[]{lp.width, lp.height, lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin,
						t.getPaddingLeft(), t.getPaddingTop(), t.getPaddingRight(), t.getPaddingBottom()});
		assertEquals(24f, t.getTextSize(), 0.01f);
	}
}
