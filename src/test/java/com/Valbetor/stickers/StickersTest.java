package com.Valbetor.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.ui.selcet_group_chat_friends;
import com.Valbetor.ui.stricker_details;
import com.Valbetor.ui.stricker_show;
import com.Valbetor.utils.LoginErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Sticker and animation packs: browse, open (download, unzip, preview), buy for myself or as a gift. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {
	final Application app = RuntimeEnvironment.getApplication();
	BackendServer server;
	String user;

	@Before
	public void start() throws Exception {
		server = new BackendServer(18080);
		for (int i = 0;; i++) {
			try {
				server.start();
				break;
			} catch (java.net.BindException e) {
				if (i == 600) throw e;
				Thread.sleep(200);
			}
		}
		user = register("91230001");
		new PreferencesProviderWrapper(app).setPreferenceStringValue("username", user);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, httpgetdataserver.class),
				Robolectric.setupService(httpgetdataserver.class).onBind(new Intent()));
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Opens an account in the back end as registration does; returns its SIP user (the app's "username"). */
	String register(String phone) throws Exception {
		post("AddNewPhone_Reg", "p1=852&p2=" + phone);
		String reply = post("VerifyNewPhone", "p1=852&p2=" + phone + "&p3=" + server.lastSmsCode(phone));
		return reply.replaceAll(".*\"SIPUser\"\\s*:\\s*\"([0-9]+)\".*", "$1");
	}

	static String post(String op, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + op).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	static void waitFor(BooleanSupplier done, boolean idle) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			if (idle) ShadowLooper.idleMainLooper();
		}
	}

	static File folder(String type) {
		return new File(Environment.getExternalStorageDirectory(), "Sunlineimage/." + type);
	}

	/** The pack list of a type, once its catalogue is stored and every pack's pictures are unpacked. */
	stricker_show browse(String type, String... packs) throws Exception {
		stricker_show a = Robolectric.buildActivity(stricker_show.class, new Intent(app, stricker_show.class).putExtra("strickertype", type)).setup().get();
		if (packs.length == 0) return a;
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.Valbetor.service.STRICKER_ANIMATION".equals(i.getAction())), false);
		waitFor(() -> Arrays.stream(packs).allMatch(p -> new File(folder(type), p).isDirectory() && !new File(folder(type), p + ".zip").exists()
				&& !new File(folder(type), p + ".gif").exists()), false);
		ShadowLooper.idleMainLooper();
		return a;
	}

	static View row(stricker_show a, String name) {
		ListView list = (ListView) a.findViewById(R.id.stricker_number_listview);
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.strickername)).getText().toString())) return list.getChildAt(i);
		throw new AssertionError("no row " + name);
	}

	/** Taps a pack in the list; returns the details screen's Intent, started once the pack is unpacked. */
	static Intent tap(stricker_show a, String name) throws Exception {
		row(a, name).findViewById(R.id.stricker_line).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, true);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int background(View v, int id) {
		return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
	}

	String isbuy(String serial) {
		DBAdapter db = new DBAdapter(app).open();
		try (Cursor c = db.GetStrickerByNameAndID(serial, serial.equals("1001") ? "smiles" : serial.equals("1002") ? "cats" : "dance")) {
			assertTrue(c.moveToFirst());
			return c.getString(12);
		} finally {
			db.close();
		}
	}

	/** Buys from the details screen's purchase box; returns the message box the reply brings. */
	Dialog buy(stricker_details d, int button) throws Exception {
		d.findViewById(R.id.download_stricker).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		box.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginErrorshowDialog, true);
		return ShadowDialog.getLatestDialog();
	}

	static String shown(Dialog d) {
		return ((TextView) d.findViewById(R.id.error_msg_show)).getText().toString();
	}

	@Test
	public void browseListsTheCataloguePacksWithPriceAndPeriod() throws Exception {
		stricker_show a = browse("stricker", "smiles", "cats");
		assertEquals(a.getString(R.string.stricker_play), text(a.getWindow().getDecorView(), R.id.textView_operate));
		assertEquals(2, ((ListView) a.findViewById(R.id.stricker_number_listview)).getAdapter().getCount());
		View smiles = row(a, "Smiles"), cats = row(a, "Cats");
		assertEquals(a.getString(R.string.stricker_free), text(smiles, R.id.ispaided));
		assertEquals("1.50", text(cats, R.id.ispaided));
		assertEquals(Color.rgb(255, 140, 0), background(cats, R.id.ispaided));
		assertEquals(a.getString(R.string.stricker_nulimited), text(cats, R.id.periodofuse));
		assertEquals("N", isbuy("1002"));
	}

	@Test
	public void openingAPackUnzipsItIntoItsFolder() throws Exception {
		Intent details = tap(browse("stricker", "smiles", "cats"), "Cats");
		assertEquals(9, new File(folder("stricker"), "cats").list().length);
		assertEquals("1002", details.getStringExtra("serial_num"));
		assertEquals("1.50", details.getStringExtra("price"));
		assertEquals("N", details.getStringExtra("isbuy"));
	}
}
