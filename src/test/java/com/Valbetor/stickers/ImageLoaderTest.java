/*
 * Checks that SyncImageLoader hands bitmaps to a listener, which stores them in the shared loaded
 * map under the position given to the load call; await then polls that map. The first test uploads
 * a sample image as a user photo on the local back end and loads it. It checks that a copy is
 * written to external storage, then stops the server and loads the same link again. The second
 * test stores a contact photo in a stub contacts provider and loads one known and one unknown
 * number.
 */
package com.Valbetor.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.ContactsContract;

import com.Valbetor.R;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.stubs.ContactsProviderStub;
import com.Valbetor.utils.SyncImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Avatars and contact pictures through SyncImageLoader: downloaded once into the local folder, then from there. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because the test thread polls the map while the listener writes to it from
	 * whichever thread delivers the result.
	 */
	final Map<Integer, Bitmap> loaded = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());

	SyncImageLoader.OnImageLoadListener listener() {
		return new SyncImageLoader.OnImageLoadListener() {
			public void onImageLoad(Integer t, Bitmap bitmap) {
				loaded.put(t, bitmap);
			}

			// Errors are not recorded, so a failed load leaves its key absent and await fails only
			// when the 30-second wait runs out.
			public void onError(Integer t) {
			}
		};
	}

	/** The back-end stand-in on its port (start waits while another test run on this machine holds it). */
	static BackendServer startServer() throws Exception {
		BackendServer server = new BackendServer(18080);
		server.start();
		return server;
	}

	/**
	 * Polls every 20 ms and fails the assertion after 30000 ms. When idle is true, each pass also
	 * runs pending main-looper tasks, so results posted to the main thread can arrive between
	 * checks.
	 */
	static void waitFor(BooleanSupplier done, boolean idle) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			if (idle) ShadowLooper.idleMainLooper();
		}
	}

	Bitmap await(int pos) throws InterruptedException {
		waitFor(() -> loaded.containsKey(pos), true);
		return loaded.get(pos);
	}

	static byte[] get(String url) throws Exception {
		// Reads the whole response body; both tests use it to fetch the sample image bytes from
		// the server.
		return new URL(url).openConnection().getInputStream().readAllBytes();
	}

	@Test
	public void avatarIsDownloadedOnceThenReadFromTheLocalFolder() throws Exception {
		BackendServer server = startServer();
		String url = "http://127.0.0.1:18080/file/userphoto/8801.png";
		try {
			// Uploads the sample image under the user-photo link so the loader has something to
			// download.
			HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
			put.setRequestMethod("PUT");
			put.setDoOutput(true);
			try (OutputStream o = put.getOutputStream()) {
				o.write(get("http://127.0.0.1:18080/file/stickers/cats.png"));
			}
			assertEquals(200, put.getResponseCode());
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("UserPhotoLink", url);
			new SyncImageLoader(app).loadImage1(3, row, listener());
			assertEquals(64, await(3).getWidth());
			// The local file takes its name from the link's last path segment, 8801.png.
			assertTrue(new File(Environment.getExternalStorageDirectory(), "Valbetor/images/8801.png").isFile());
		} finally {
			server.stop();
		}
		// The server is already stopped here, so a 64-pixel result on this second load cannot come
		// from the back end.
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("UserPhotoLink", url);
		new SyncImageLoader(app).loadImage1(4, row, listener());
		assertEquals(64, await(4).getWidth());
	}

	@Test
	public void callHistoryShowsTheContactPhotoOrTheNameInitials() throws Exception {
		ContactsProviderStub.register();
		long id = ContactsProviderStub.add(app.getContentResolver(), "Ann Lee", "85291230001");
		ContentValues photo = new ContentValues();
		photo.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		BackendServer server = startServer();
		try {
			// Fetched inside the try so the server is stopped again before the row is inserted
			// into the stub provider.
			photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, get("http://127.0.0.1:18080/file/stickers/cats.png"));
		} finally {
			server.stop();
		}
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
		SyncImageLoader loader = new SyncImageLoader(app);
		// The key is the number, then [callhistory], then the display name. Only 85291230001 has a
		// stored photo.
		loader.loadImage(1, "85291230001[callhistory]Ann Lee", listener());
		loader.loadImage(2, "85291239999[callhistory]John Smith", listener());
		assertEquals(64, await(1).getWidth());
		Bitmap bg = BitmapFactory.decodeResource(app.getResources(), R.drawable.contact_bg);
		// The unknown number gives a bitmap as wide as the contact_bg resource rather than the
		// 64-pixel photo.
		assertEquals(bg.getWidth(), await(2).getWidth());
	}
}
