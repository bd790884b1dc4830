/*
 * Runs logcat with time-stamped lines on this thread and passes each line to onNewline until the
 * output ends or stopCatter is called. A failure to start or read goes to onError. Subclasses
 * supply both callbacks and start the thread.
 */
package com.Valbetor.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Reads the app's logcat output on its own thread and hands over each line, until stopCatter(). */
public abstract class LogcatProcessor extends Thread {
	private volatile boolean running = true;
	private volatile Process process;

	public abstract void onNewline(String line);

	public abstract void onError(String message, Throwable throwable);

	@Override
	public void run() {
		BufferedReader reader = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while (running && (line = reader.readLine()) != null) {
				onNewline(line);
			}
		} catch (IOException e) {
			onError("logcat", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
			if (process != null) process.destroy();
		}
	}

	public void stopCatter() {
		running = false;
		// Destroying the process closes its output, so a readLine waiting for a new line returns
		// or fails into onError; the flag alone is checked only between lines.
		if (process != null) process.destroy();
	}
}
