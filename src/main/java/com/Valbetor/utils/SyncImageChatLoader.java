/*
 * Queues image load requests on a background thread and delivers the callbacks on the thread that
 * constructed the loader. lock and unlock gate the queue: while it is locked, the next queued
 * request blocks until unlock wakes it. After lock, only requests whose index lies within the
 * setLoadLimit range are delivered. restore turns unconditional delivery back on.
 */
package com.Valbetor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

public class SyncImageChatLoader {

	public static final String THIS_FILE = "SyncImageChatLoader";
	public RunInOtherThread runInOutherThread;
	public static Context context;
	public Object lock = new Object();

	public interface OnImageLoadListener {
		public void onError(Integer mt);

		public void onImageLoad(Integer mt, Bitmap bitmap);
	}

	public SyncImageChatLoader(Context context) {
		SyncImageChatLoader.context = context;
		runInOutherThread = new RunInOtherThread();
		runInOutherThread.start();
	}

	public boolean mAllowLoad = true;
	public boolean firstLoad = true;
	public int mStartLoadLimit = 0;
	public int mStopLoadLimit = 0;

	/**
	 * Created without a Looper argument, so it binds to the constructing thread, which must have a
	 * Looper.
	 */
	public final Handler handler = new Handler();

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range such as (5, 2) is ignored, and the previous limits stay.
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		synchronized (lock) {
			mAllowLoad = true;
			lock.notifyAll();
		}
	}

	/**
	 * Queues the load on the background thread; it waits while loading is locked.
	 */
	public void loadImage(final Integer mt, final String mImageUrl,
			final OnImageLoadListener mListener) {
		runInOutherThread.getHandler().post(new Runnable() {

			@Override
			public void run() {
				// 假如不运行，那么久等待（notify）
				synchronized (lock) {
					if (!mAllowLoad) {
						try {
							Log.d(THIS_FILE, "wait start.....");
							lock.wait();
							Log.d(THIS_FILE, "wait end.....");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// 加载图像
				if (mAllowLoad && firstLoad) {
					loadImage(mImageUrl, mt, mListener);
					return;
				}

				if (mAllowLoad && mt <= mStopLoadLimit
						&& mt >= mStartLoadLimit) {
					loadImage(mImageUrl, mt, mListener);
				}
			}
		});

	}

	private void loadImage(final String imageUrl, final Integer mt,
			final OnImageLoadListener mListener) {

		handler.post(new Runnable() {
			@Override
			public void run() {

				// Checked again at delivery so that a lock taken after queuing suppresses the
				// callback; the bitmap passed is always null.
				if (mAllowLoad) {
					mListener.onImageLoad(mt, null);
				}

			}
		});

	}

}
