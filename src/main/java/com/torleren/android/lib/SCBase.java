/*
 * Reads device facts from the Android framework and from the kernel's /proc and /sys files; no
 * method keeps state between calls. The CPU readers go through readLine, which turns any read
 * failure into null so callers fall back to zeros. getCpuRate samples readCpuTimes and
 * readProcessTime twice, 100 ms apart, and divides the differences.
 */
package com.torleren.android.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Device facts for SdkManager: model, memory, CPU, a unique id, foreground state and the
 * keep-screen-on flag. Sizes are {total, available} in bytes.
 */
public class SCBase {

	public static String getDeviceModel(Activity activity) {
		return Build.MODEL;
	}

	public static long[] getRamMemorySize(Activity activity) {
		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return new long[]{info.totalMem, info.availMem};
	}

	public static long[] getRomMemorySize() {
		return getStorageSize(Environment.getDataDirectory());
	}

	/**
	 * Zeros when the external storage is not mounted read-write.
	 */
	public static long[] getSDCardMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new long[]{0, 0};
		}
		return getStorageSize(Environment.getExternalStorageDirectory());
	}

	/**
	 * The int block methods, since their long forms need API 18 and the app runs from 16.
	 */
	private static long[] getStorageSize(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// Declared long so the products are computed in long: 4096-byte blocks times 3,000,000
		// blocks is 12,288,000,000, beyond the int range.
		long blockSize = stat.getBlockSize();
		return new long[]{blockSize * stat.getBlockCount(), blockSize * stat.getAvailableBlocks()};
	}

	/**
	 * {device CPU use, this process's CPU use} in percent of all CPU time over a 100 ms sample;
	 * 0 where /proc can't be read.
	 */
	public static float[] getCpuRate() {
		long[] cpu1 = readCpuTimes();
		long proc1 = readProcessTime();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it; the second sample is
			// then taken at once.
			Thread.currentThread().interrupt();
		}
		long[] cpu2 = readCpuTimes();
		long proc2 = readProcessTime();
		long total = cpu2[0] - cpu1[0];
		// Both samples read as zeros when /proc/stat can't be read, so this guard also keeps the
		// divisions below from dividing by zero.
		if (total <= 0) {
			return new float[]{0, 0};
		}
		// Busy share of the elapsed jiffies: with 400 elapsed and 300 of them idle or iowait, 100
		// * (400 - 300) / 400 gives 25.
		float device = 100f * (total - (cpu2[1] - cpu1[1])) / total;
		// Measured against the jiffies of all CPUs, so a process keeping one of four cores busy
		// shows about 25, not 100.
		float process = proc1 < 0 || proc2 < 0 ? 0 : 100f * (proc2 - proc1) / total;
		return new float[]{device, process};
	}

	/**
	 * {all jiffies, idle and iowait jiffies} from the "cpu" line of /proc/stat; zeros when unreadable.
	 * Only user to steal are summed, since the guest fields are already counted in user and nice.
	 */
	private static long[] readCpuTimes() {
		String line = readLine("/proc/stat");
		if (line == null || !line.startsWith("cpu ")) {
			return new long[]{0, 0};
		}
		// Trimming first stops leading spaces from making an empty field; f[0] is "cpu", and f[1]
		// to f[8] are user, nice, system, idle, iowait, irq, softirq and steal.
		String[] f = line.trim().split("\\s+");
		long total = 0;
		for (int i = 1; i < f.length && i <= 8; i++) {
			total += Long.parseLong(f[i]);
		}
		long idle = Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0);
		return new long[]{total, idle};
	}

	/**
	 * utime + stime of this process in jiffies, or -1 when /proc/self/stat can't be read. Fields
	 * are counted after the ")" closing the command name, which may hold spaces.
	 */
	private static long readProcessTime() {
		String line = readLine("/proc/self/stat");
		if (line == null) {
			return -1;
		}
		// Skipping ")" and the space after it makes f[0] the state, the third field, so f[11] and
		// f[12] are the fourteenth and fifteenth, utime and stime.
		String[] f = line.substring(line.lastIndexOf(')') + 2).split(" ");
		return Long.parseLong(f[11]) + Long.parseLong(f[12]);
	}

	/**
	 * The value of the first "model name", "Processor" or "Hardware" line of /proc/cpuinfo, or "".
	 */
	public static String getCpuName() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).trim();
				// The first matching key wins, so in a file with both "Processor" and "Hardware"
				// lines, whichever comes first is returned.
				if (key.equals("model name") || key.equals("Processor") || key.equals("Hardware")) {
					return line.substring(colon + 1).trim();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * cpu0's current frequency in kHz as the kernel writes it, or "0" when it can't be read.
	 */
	public static String getCurCpuFreq() {
		String line = readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
		return line == null ? "0" : line.trim();
	}

	private static String readLine(String path) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			return reader.readLine();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * ANDROID_ID, or a new random UUID when the device has none.
	 */
	public static String getUniqueID(Activity activity) {
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty string also counts as no id. The random value is not stored, so each such call
		// returns a different id.
		if (id == null || id.length() == 0) {
			id = UUID.randomUUID().toString();
		}
		return id;
	}

	/**
	 * True unless this app's process is listed with foreground importance.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// Only the first process whose name equals the package is checked; a null list
					// or no match counts as background.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/**
	 * unlock 1 keeps the screen on while the activity is shown, 0 lets it go off again.
	 */
	public static void setScreenUnlock(final Activity activity, final int unlock) {
		// The flag is changed on the UI thread, so this may be called from any thread and returns
		// before the flag is set; any unlock other than 1 clears it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (unlock == 1) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
}
