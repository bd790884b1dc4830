/*
 * Passes tag-and-message calls to android.util.Log and adds a file log. writeLogtoFile creates the
 * folder if needed, then opens that day's file, appends one line and closes it on every call.
 */
package com.Valbetor.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: forwards to android.util.Log, and writeLogtoFile appends a line to a dated file
 * (yyyy-MM-dd in its name, so the keep-alive thread can prune old ones) under MYLOG_PATH_SDCARD_DIR.
 */
public class Log {
	public static String MYLOG_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getPath() + "/Valbetor/log";

	/**
	 * String.valueOf turns a null message into the text "null" before it reaches android.util.Log.
	 */
	public static void d(String tag, String msg) { android.util.Log.d(tag, String.valueOf(msg)); }

	public static void d(String tag, String msg, Throwable tr) { android.util.Log.d(tag, String.valueOf(msg), tr); }

	public static void i(String tag, String msg) { android.util.Log.i(tag, String.valueOf(msg)); }

	public static void w(String tag, String msg) { android.util.Log.w(tag, String.valueOf(msg)); }

	public static void e(String tag, String msg) { android.util.Log.e(tag, String.valueOf(msg)); }

	public static void e(String tag, String msg, Throwable tr) { android.util.Log.e(tag, String.valueOf(msg), tr); }

	public static void writeLogtoFile(String mylogtype, String tag, String text) {
		Date now = new Date();
		File dir = new File(MYLOG_PATH_SDCARD_DIR);
		dir.mkdirs();
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
		String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
		// true opens the file in append mode, so each call adds one "HH:mm:ss type tag text" line
		// to the file named yyyy-MM-dd followed by Log.txt.
		try (FileWriter w = new FileWriter(new File(dir, day + "Log.txt"), true)) {
			w.write(time + " " + mylogtype + " " + tag + " " + text + "\n");
		} catch (IOException e) {
			// Write failures go only to the system log, so a logging call never throws to its
			// caller.
			android.util.Log.e("Log", "writeLogtoFile", e);
		}
	}
}
