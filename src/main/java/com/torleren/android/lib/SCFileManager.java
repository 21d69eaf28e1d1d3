/*
 * Keeps one SCFileManager, made on the first sharedInstance call, whose saveFile writes a whole
 * string in one call.
 */
package com.torleren.android.lib;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes text files: the crash reports and the stored statistics messages.
 */
public class SCFileManager {
	private static SCFileManager s_instance = null;

	public static SCFileManager sharedInstance() {
		if (s_instance == null) {
			s_instance = new SCFileManager();
		}
		return s_instance;
	}

	/**
	 * Writes text as UTF-8 to path, after its old content when append is true, in its place
	 * otherwise. A failure is only logged.
	 */
	public void saveFile(String path, String text, boolean append) {
		// The stream is closed even when the write fails; with append false the file is truncated
		// first.
		try (FileOutputStream out = new FileOutputStream(path, append)) {
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
