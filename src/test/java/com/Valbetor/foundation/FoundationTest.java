package com.Valbetor.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.Valbetor.R;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.ui.changepasswd;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Decompress;
import com.Valbetor.utils.HttpDownLoad;
import com.Valbetor.utils.Http_upload;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.PreferencesWrapper;
import com.Valbetor.utils.TimeRender;
import com.Valbetor.utils.getimagedownaddr;
import com.Valbetor.utils.httpgetdataserver;
import com.Valbetor.utils.openfilelist;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
	final Application app = RuntimeEnvironment.getApplication();

	/** The back-end stand-in on its port (start waits while another test run on this machine holds it). */
	static BackendServer startServer() throws Exception {
		BackendServer server = new BackendServer(18080);
		server.start();
		return server;
	}

	static String shown(Dialog d) {
		return ((TextView) d.findViewById(R.id.error_msg_show)).getText().toString();
	}

	/**
	 * Password change: a mistyped repeat gets the message box; a request goes out with the
	 * language tag in slot 4 under the wait box, which the back end's reply replaces with a
	 * message box holding the reply's text.
	 */
	@Test
	public void changePasswordShowsWaitBoxThenReply() throws Exception {
		Locale old = Locale.getDefault();
		BackendServer server = startServer();
		try {
			Locale.setDefault(new Locale("zh", "HK"));
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, httpgetdataserver.class),
					Robolectric.setupService(httpgetdataserver.class).onBind(new Intent()));
			changepasswd a = Robolectric.buildActivity(changepasswd.class).setup().get();
			new PreferencesProviderWrapper(a).setPreferenceStringValue("PhoneNo", "85291234567");
			shadowOf(Looper.getMainLooper()).idle();
			final Messenger service = a.mService_callingcard_dailer;
			final List<String[]> sent = new ArrayList<>();
			a.mService_callingcard_dailer = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message m) {
					if (m.what == 3) sent.add((String[]) m.obj);
					try {
						service.send(Message.obtain(m));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			((EditText) a.findViewById(R.id.receivenumber)).setText("a@b.example");
			((EditText) a.findViewById(R.id.oldpassword)).setText("secret1");
			((EditText) a.findViewById(R.id.newpassword)).setText("secret2");
			((EditText) a.findViewById(R.id.newpassword2)).setText("secret3");
			a.findViewById(R.id.ok).performClick();
			Dialog box = ShadowDialog.getLatestDialog();
			assertTrue(box instanceof MsgErrorshowDialog);
			assertEquals(a.getString(R.string.purchase_pwderr), shown(box));
			box.findViewById(R.id.login_hihi_ok).performClick();
			assertFalse(box.isShowing());

			((EditText) a.findViewById(R.id.newpassword2)).setText("secret2");
			a.findViewById(R.id.ok).performClick();
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait instanceof CustomProgress && wait.isShowing());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("zh-Hant", sent.get(0)[4]);
			for (long end = System.currentTimeMillis() + 30000; ShadowDialog.getLatestDialog() == wait
					&& System.currentTimeMillis() < end;) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			assertFalse(wait.isShowing());
			Dialog reply = ShadowDialog.getLatestDialog();
			assertTrue(reply instanceof MsgErrorshowDialog && reply.isShowing());
			assertEquals("Unknown account 85291234567", shown(reply));
			assertTrue(server.requests().contains("Changedpasswd_Req"));
		} finally {
			Locale.setDefault(old);
			server.stop();
		}
	}

	/**
	 * A chat file uploaded by Http_upload is found at the URL the chat puts in its message
	 * (file_proxyaddress + "/" + yyyy/MM/ + name without .jpg), and a group picture under the
	 * folder EditGroup names; a download saves under the URL's last segment, which is where the
	 * callers look; a missing file gives null and leaves nothing behind.
	 */
	@Test
	public void uploadedFilesDownloadFromTheUrlsTheAppBuilds() throws Exception {
		BackendServer server = startServer();
		try {
			File src = new File(app.getCacheDir(), "snap1.jpg");
			byte[] body = "picture bytes".getBytes("UTF-8");
			Files.write(src.toPath(), body);
			String base = app.getString(R.string.file_proxyaddress);
			File dir = new File(app.getCacheDir(), "in");
			String dirPath = dir.getPath() + "/";

			assertEquals(0, Http_upload.UpLoadFileToServer(src.getPath(), app));
			String chatUrl = base + "/" + new SimpleDateFormat("yyyy/MM/").format(new Date()) + "snap1";
			assertEquals("snap1", HttpDownLoad.downloadFileByhttp(chatUrl, dirPath, "voicetest"));
			assertArrayEquals(body, Files.readAllBytes(new File(dir, "snap1").toPath()));

			Http_upload.UpLoadPicToServer(src.getPath(), app, "/grouppicture/");
			assertEquals("snap1.jpg", HttpDownLoad.downloadPicByhttp(base + "/grouppicture/snap1.jpg", dirPath, "test-ja"));

			Http_upload.UpLoadPicToServer(src.getPath(), app, "grouppic/G7/");
			String local = getimagedownaddr.GetSaveLoacalAddr(app) + "G7/";
			assertEquals("snap1.jpg", HttpDownLoad.downloadPicByhttp(getimagedownaddr.GetdownAddr(app) + "G7/snap1.jpg", local, "group_image"));
			assertTrue(new File(local + "snap1.jpg").isFile());

			assertNull(HttpDownLoad.downloadPicByhttp(base + "/nothing/here.png", dirPath, "group_image"));
			assertEquals(Arrays.asList("snap1", "snap1.jpg"), sortedNames(dir));
		} finally {
			server.stop();
		}
	}

	static List<String> sortedNames(File dir) {
		String[] n = dir.list();
		Arrays.sort(n);
		return Arrays.asList(n);
	}

	/** A sticker pack unzips into its folder, whose files are then listed; entries aiming outside are dropped. */
	@Test
	public void stickerPackUnzipsIntoItsFolder() throws Exception {
		File zip = new File(app.getCacheDir(), "pack.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String n : new String[] {"b.gif", "a.png", "../escape.png"}) {
				z.putNextEntry(new ZipEntry(n));
				z.write(n.getBytes("UTF-8"));
			}
		}
		String dest = app.getCacheDir() + "/stickers/pack/";
		new Decompress(zip.getPath(), dest).unzip();
		assertEquals(Arrays.asList(dest + "a.png", dest + "b.gif"), new openfilelist().GetFiles(dest));
		assertFalse(new File(app.getCacheDir(), "stickers/escape.png").exists());
	}

	/**
	 * Preferences: what the chat settings screen writes into its file (R.string.pres_chat_setting)
	 * is what the app reads through the preference wrappers, and both wrappers share values.
	 */
	@Test
	public void preferenceWrappersShareTheChatSettingsFile() {
		app.getSharedPreferences(app.getString(R.string.pres_chat_setting), 0).edit().putString("ringtone_switch", "0").commit();
		assertEquals("0", new PreferencesProviderWrapper(app).getPreferenceStringValue("ringtone_switch", "1"));
		new PreferencesWrapper(app).setPreferenceStringValue("username", "777");
		assertEquals("777", new PreferencesProviderWrapper(app).getPreferenceStringValue("username", ""));
	}

	/** Chat times are stamped in the app's chat format and read back with it for display. */
	@Test
	public void chatTimeStampReadsBack() throws Exception {
		long before = System.currentTimeMillis() / 1000 * 1000;
		String stamp = TimeRender.getDate(app.getString(R.string.xmpp_chat_datetime_format));
		long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stamp).getTime();
		assertTrue(t >= before && t <= System.currentTimeMillis());
	}
}
