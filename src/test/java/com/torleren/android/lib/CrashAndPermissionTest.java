/*
 * Tests crash reporting and the permission flow of MainActivity under Robolectric. crash() points
 * the activity's crash upload at a local HostServer and lets a background thread die, so the
 * process-wide default uncaught handler writes a .txt report and a .png screen into a CrashReport
 * folder and posts them. When the external cache is null, the report lands in the internal cache
 * instead. The permission test sends results through the activity's onRequestPermissionsResult,
 * which must reach the RequestPermissionMgr singleton. The tip dialog, the system request and the
 * settings screen are driven through shadows.
 */
package com.torleren.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.torleren.android.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.HostServer;

@RunWith(RobolectricTestRunner.class)
public class CrashAndPermissionTest {

	/**
	 * Returning null here makes MainActivity fall back to getCacheDir for its crash reports.
	 */
	public static class NoExternalStorageActivity extends MainActivity {
		@Override
		public File getExternalCacheDir() {
			return null;
		}
	}

	/**
	 * listFiles gives null when the folder does not exist, so an empty array stands in and a
	 * length check reads 0 instead of throwing.
	 */
	private static File[] reports(MainActivity activity, String ending) {
		File[] files = new File(activity.getExternalCacheDir(), "CrashReport").listFiles((dir, name) -> name.endsWith(ending));
		return files == null ? new File[0] : files;
	}

	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
	private HostServer server;

	@After
	public void restoreTheHandler() {
		Thread.setDefaultUncaughtExceptionHandler(before);
		if (server != null) {
			server.stop();
		}
	}

	private void crash(MainActivity activity) throws Exception {
		// Port 0 lets the system pick a free port; keeping the server in a field lets @After stop
		// it even when an assertion fails.
		server = new HostServer(0);
		activity.registerException("http://127.0.0.1:" + server.port() + "/crash");
		// The exception is thrown on another thread so it reaches the default uncaught handler
		// instead of failing the test; join waits for the handler, so the .txt report exists
		// before it is read.
		Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
		crashing.start();
		crashing.join();
	}

	@Test
	public void uncaughtExceptionSavesAndUploadsTheReport() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		crash(activity);
		assertTrue(new String(Files.readAllBytes(reports(activity, ".txt")[0].toPath()), "UTF-8").contains("boom"));
		// The upload is asynchronous, so this waits up to 10000 ms for one post; index 0 is the
		// path, 1 the content type and 2 the body.
		List<String[]> posts = server.awaitPosts(1, 10000);
		assertEquals("/crash", posts.get(0)[0]);
		assertTrue(posts.get(0)[1].startsWith("multipart/form-data"));
		assertTrue(posts.get(0)[2].contains("name=\"bug\"") && posts.get(0)[2].contains("boom"));
		assertTrue(posts.get(0)[2].contains("name=\"fileField\"") && posts.get(0)[2].contains("PNG"));
		// The screenshot is removed only after the upload, so this polls up to 50 × 100 ms = 5 s,
		// idling the main looper each round in case the deletion is posted there.
		for (int i = 0; i < 50 && reports(activity, ".png").length > 0; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(0, reports(activity, ".png").length);
	}

	@Test
	public void crashWithoutExternalStorageKeepsTheReportInTheCache() throws Exception {
		MainActivity activity = Robolectric.buildActivity(NoExternalStorageActivity.class).setup().get();
		crash(activity);
		// This reads the internal cache directly, because reports() would resolve against the null
		// external directory.
		File[] saved = new File(activity.getCacheDir(), "CrashReport").listFiles((dir, name) -> name.endsWith(".txt"));
		assertTrue(new String(Files.readAllBytes(saved[0].toPath()), "UTF-8").contains("boom"));
	}

	@Test
	public void unityBugAlertSavesTheMessageAndScreen() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Nothing crashes here; the alert alone writes one text report holding the message and
		// exactly one screenshot.
		activity.unityBugAlert("NullReferenceException in Shop");
		assertTrue(new String(Files.readAllBytes(reports(activity, ".txt")[0].toPath()), "UTF-8").contains("NullReferenceException in Shop"));
		assertEquals(1, reports(activity, ".png").length);
	}

	@Test
	public void permissionResultsReachTheRunnablesThroughTheActivity() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RequestPermissionMgr mgr = RequestPermissionMgr.sharedInstance();
		final AtomicInteger allowed = new AtomicInteger();
		final AtomicInteger refused = new AtomicInteger();
		String camera = Manifest.permission.CAMERA;
		// Request code 7 is the key the later onRequestPermissionsResult calls must match for the
		// runnables to fire.
		mgr.requestPermission(mgr.createRequestPermissionData(7, camera, allowed::incrementAndGet, refused::incrementAndGet,
				"Camera", "The camera scans codes", "OK", "Not now"));
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button on the rationale tip goes on to the system request; idling runs
		// whatever the click posted.
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// While a rationale can still be shown, a denial is an ordinary refusal, so the refused
		// runnable runs once.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
		activity.onRequestPermissionsResult(7, new String[] {camera}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(1, refused.get());
		activity.onRequestPermissionsResult(7, new String[] {camera}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(1, allowed.get());
		// An interrupted prompt gives empty arrays, a refusal.
		activity.onRequestPermissionsResult(7, new String[0], new int[0]);
		assertEquals(2, refused.get());

		// Denied for good: the tip leads to the app's settings page.
		ShadowAlertDialog.reset();
		// No rationale after a denial means the user chose not to be asked again, which opens a
		// tip pointing to the settings page.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, false);
		activity.onRequestPermissionsResult(7, new String[] {camera}, new int[] {PackageManager.PERMISSION_DENIED});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		// Granted on the settings page: coming back runs the allow runnable.
		shadowOf(activity.getApplication()).grantPermissions(camera);
		// The result code is RESULT_CANCELED, yet allowed rises to 2, so the return from settings
		// re-checks the permission itself rather than trusting the code.
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, allowed.get());

		// Camera is granted by now, so the request runs the allow runnable at once with no tip,
		// accepting null for the refusal runnable and all texts.
		mgr.requestPermission(mgr.createRequestPermissionData(8, camera, allowed::incrementAndGet, null, null, null, null, null));
		assertEquals(3, allowed.get());
		assertFalse(refused.get() > 2);
	}
}
