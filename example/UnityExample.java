/*
 * Drives MainActivity from a script of calls. run builds the activity and reads the script. For
 * each line, call finds a public method by name and argument count, and value converts each text
 * argument to its parameter's type. printMessages then prints the UnityPlayer log entries added
 * since its last print. The printed counter is shared by every print, so each entry appears once,
 * after the call that produced it.
 */
import com.torleren.android.MainActivity;
import com.torleren.android.SdkManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does Unity's part under Robolectric, the Android host here: starts MainActivity, reads a file of
 * calls (a method name of SdkManager or MainActivity and its arguments, tab-separated, one a line,
 * '#' for a comment), makes each call by name as Unity does, prints what it returns and every
 * message sent to SdkManagerRoot, then pauses, stops and destroys the activity.
 * Run: mvn -q test -Dtest=UnityExample -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	/**
	 * Index of the next UnityPlayer log entry to print; it only grows, so earlier entries are
	 * never printed again.
	 */
	private int printed = 0;

	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		printMessages();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			// The limit -1 keeps trailing empty fields, so "Name\t" calls Name with one empty
			// string rather than with no arguments.
			String[] parts = line.split("\t", -1);
			Object result = call(controller.get(), parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
			System.out.println("> " + line.replace('\t', ' ') + (result != null ? "  => " + result : ""));
			// Runs what the call posted to the main looper, waits so work on other threads can
			// post back, then runs that too before printing.
			ShadowLooper.idleMainLooper();
			Thread.sleep(200);
			ShadowLooper.idleMainLooper();
			printMessages();
		}
		controller.pause().stop().destroy();
		printMessages();
	}

	private static Object call(MainActivity activity, String name, String[] args) throws Exception {
		// SdkManager is searched first, so a name found on both classes calls SdkManager's; among
		// same-named methods with the same argument count, the first one getMethods returns wins.
		for (Class<?> type : new Class<?>[] {SdkManager.class, MainActivity.class}) {
			for (Method method : type.getMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					Object[] values = new Object[args.length];
					for (int i = 0; i < args.length; i++) {
						values[i] = value(method.getParameterTypes()[i], args[i]);
					}
					return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, values);
				}
			}
		}
		throw new IllegalArgumentException("no method " + name + " with " + args.length + " arguments");
	}

	/**
	 * Only boolean, float and int parameters are parsed; any other type gets the text itself.
	 * parseBoolean gives false for anything but "true" in any case.
	 */
	private static Object value(Class<?> type, String text) {
		if (type == boolean.class) {
			return Boolean.parseBoolean(text);
		} else if (type == float.class) {
			return Float.parseFloat(text);
		} else if (type == int.class) {
			return Integer.parseInt(text);
		}
		return text;
	}

	private void printMessages() {
		List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnityPlayer");
		for (; printed < messages.size(); printed++) {
			System.out.println("  Unity <- " + messages.get(printed).msg);
		}
	}
}
