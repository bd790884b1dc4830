/*
 * Each request runs as a task on one background thread and reports back through the listener with
 * the position and holder it was given, untouched. Requests from every loader instance share that
 * thread, so they run one at a time in the order they were submitted. Any missing image or failure
 * ends in onError, never in silence.
 */
package com.Valbetor.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.Valbetor.db.DBAdapter;
import com.Valbetor.ui.xmpp_client;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the icon of a chat-session row off the main thread: a group's stored icon (groupinfo
 * column 4) or the phone-book photo of the number; the listener is called on the main thread.
 */
public class SyncImageXmppClientLoader {
	public static final String THIS_FILE = "SyncImageXmppClientLoader";

	public interface OnImageLoadListener {
		public void onImageLoad(Integer position, Bitmap bitmap, xmpp_client.ViewHolder_xmppclient holder);

		public void onError(Integer position, xmpp_client.ViewHolder_xmppclient holder);
	}

	public Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Static, so all loaders share this one thread; as a daemon thread it does not keep the
	 * process alive.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, THIS_FILE);
		t.setDaemon(true);
		return t;
	});

	public SyncImageXmppClientLoader(Context context) {
		this.context = context;
	}

	public void loadImage(final Integer position, final xmpp_client.ViewHolder_xmppclient holder,
			final HashMap<String, Object> item, final OnImageLoadListener listener, final DBAdapter database) {
		worker.execute(() -> {
			Bitmap bitmap = null;
			try {
				if ("1".equals(item.get("isgroup"))) {
					// The caller owns the database and may close it before the task runs; the
					// group then gets onError.
					if (database != null && database.isOpen()) {
						Cursor c = database.GetGroupInfoBygroupname((String) item.get("name"));
						if (c != null) {
							// Only the first matching group row is read. If there is no row, or
							// its icon column is null, the result stays null.
							if (c.moveToFirst() && c.getBlob(4) != null)
								bitmap = BitmapFactory.decodeByteArray(c.getBlob(4), 0, c.getBlob(4).length);
							c.close();
						}
					}
				} else if (item.get("number") != null) {
					bitmap = DB_DATA_OP.getPhoneContactsBynumber(context, (String) item.get("number"));
				}
			} catch (RuntimeException e) {
				Log.e(THIS_FILE, "loadImage", e);
			}
			final Bitmap result = bitmap;
			handler.post(() -> {
				if (result != null) listener.onImageLoad(position, result, holder);
				else listener.onError(position, holder);
			});
		});
	}
}
