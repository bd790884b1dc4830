package com.Valbetor.utils;

import android.os.Handler;
import android.os.HandlerThread;

/** A worker thread with its own Looper; work is posted through getHandler() after start(). */
public class RunInOtherThread extends HandlerThread {
	private Handler handler;

	public RunInOtherThread() {
		super("RunInOtherThread");
	}

	/** The worker's Handler (waits for the Looper if the thread has only just started). */
	public synchronized Handler getHandler() {
		if (handler == null) handler = new Handler(getLooper());
		return handler;
	}
}
