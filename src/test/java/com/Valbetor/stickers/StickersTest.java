package com.Valbetor.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.Valbetor.start.AppHost;
import com.Valbetor.stubs.BackendServer;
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
import java.util.Arrays;

/** Sticker and animation packs: browse, open (download, unzip, preview), buy for myself. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {
	BackendServer server;
	String user;

	@Before
	public void start() throws Exception {
		server = ImageLoaderTest.startServer();
		user = register(server, "852", "91230001");
		useAccount(user);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Opens an account in the back end as registration does; returns its SIP user (the app's "username"). */
	public static String register(BackendServer server, String cc, String phone) throws Exception {
		return AppHost.register(server, cc, phone).getString("SIPUser");
	}

	/** The app's account (what the purchase names); the request service bound in process. */
	public static void useAccount(String username) {
		Application app = RuntimeEnvironment.getApplication();
		new PreferencesProviderWrapper(app).setPreferenceStringValue("username", username);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, httpgetdataserver.class),
				Robolectric.setupService(httpgetdataserver.class).onBind(new Intent()));
	}

	static File folder(String type) {
		return new File(Environment.getExternalStorageDirectory(), "Sunlineimage/." + type);
	}

	/**
	 * The pack list of a type; with packs named, once the catalogue is stored and each of those
	 * packs is unpacked.
	 */
	public static stricker_show browse(String type, String... packs) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent in = type.equals("stricker") ? AppHost.fromMore(R.string.more_stickers) : new Intent(app, stricker_show.class).putExtra("strickertype", type); // the shop
		stricker_show a = Robolectric.buildActivity(stricker_show.class, in).setup().get();
		if (packs.length == 0) return a;
		ImageLoaderTest.waitFor(() -> AppHost.broadcast(i -> "com.Valbetor.service.STRICKER_ANIMATION".equals(i.getAction())), false);
		ImageLoaderTest.waitFor(() -> Arrays.stream(packs).allMatch(p -> new File(folder(type), p).isDirectory() && !new File(folder(type), p + ".zip").exists()
				&& !new File(folder(type), p + ".gif").exists()), false);
		ShadowLooper.idleMainLooper();
		return a;
	}

	static View row(stricker_show a, String name) {
		ListView list = (ListView) a.findViewById(R.id.stricker_number_listview);
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.strickername))) return list.getChildAt(i);
		throw new AssertionError("no row " + name);
	}

	/** Taps a pack in the list; returns the details screen it opens once the pack is unpacked. */
	public static stricker_details open(stricker_show a, String name) throws Exception {
		row(a, name).findViewById(R.id.stricker_line).performClick();
		ImageLoaderTest.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, true);
		stricker_details d = Robolectric.buildActivity(stricker_details.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		ShadowLooper.idleMainLooper();
		return d;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int background(View v, int id) {
		return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
	}

	/** The stored bought mark of a pack. */
	public static String isbuy(String serial, String sysName) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		try (Cursor c = db.GetStrickerByNameAndID(serial, sysName)) {
			assertTrue(c.moveToFirst());
			return c.getString(12);
		} finally {
			db.close();
		}
	}

	/** Opens the purchase box of the details screen and taps one of its buttons. */
	public static void tapPurchase(stricker_details d, int button) {
		d.findViewById(R.id.download_stricker).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The text of the message box the purchase reply brings (then closed with its OK). */
	public static String reply() throws Exception {
		ImageLoaderTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginErrorshowDialog && ShadowDialog.getLatestDialog().isShowing(), true);
		Dialog box = ShadowDialog.getLatestDialog();
		String text = shown(box);
		box.findViewById(R.id.login_hihi_ok).performClick();
		return text;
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
		assertEquals("N", isbuy("1002", "cats"));
	}

	@Test
	public void openingAPackUnzipsItAndPreviewsItsStickers() throws Exception {
		stricker_show a = browse("stricker", "smiles", "cats");
		stricker_details d = open(a, "Cats");
		assertEquals(9, new File(folder("stricker"), "cats").list().length);
		View screen = d.getWindow().getDecorView();
		assertEquals("Cats", text(screen, R.id.strickername));
		assertEquals("1.50", text(screen, R.id.ispaid));
		assertEquals(d.getString(R.string.stickerdetails), text(screen, R.id.stricker_animation_details));
		// nine stickers: a page of eight and a page of one, between the two blank pads
		assertEquals(4, d.strickimage_face.getAdapter().getCount());
		GridView first = (GridView) d.pageViews.get(1);
		assertEquals(8, first.getAdapter().getCount());
		assertEquals(1, ((GridView) d.pageViews.get(2)).getAdapter().getCount());
		assertEquals("cats_1.png", text(first.getChildAt(0), R.id.username));
		assertEquals(View.VISIBLE, first.getChildAt(0).findViewById(R.id.item_iv_face).getVisibility());
		// leaving the two screens unregisters their receivers
		d.onDestroy();
		a.onDestroy();
		assertFalse(shadowOf(a.getApplication()).getReceiversForIntent(new Intent("com.Valbetor.service.STRICKER_ANIMATION_DETAILS")).contains(d.stricker_animation_Receiver));
		assertFalse(shadowOf(a.getApplication()).getReceiversForIntent(new Intent("com.Valbetor.service.STRICKER_ANIMATION")).contains(a.stricker_animation_Receiver));
	}

	/** Leaving the list while its catalogue is fetched: the catalogue is still stored and unpacked. */
	@Test
	public void leavingTheListWhileTheCatalogueLoadsStillStoresIt() throws Exception {
		synchronized (server) { // the back end answers only once the list is gone
			browse("stricker").onDestroy();
		}
		ImageLoaderTest.waitFor(() -> new File(folder("stricker"), "smiles").isDirectory() && new File(folder("stricker"), "cats").isDirectory(), false);
		assertEquals("N", isbuy("1001", "smiles"));
		assertEquals("N", isbuy("1002", "cats"));
	}

	/** Swiping past the last grid page bounces back to it with its dot alone lit. */
	@Test
	public void swipingPastTheLastPageBouncesBackWithOneDotLit() throws Exception {
		stricker_details d = open(browse("stricker", "smiles", "cats"), "Cats");
		d.strickimage_face.setCurrentItem(3);
		assertEquals(2, d.strickimage_face.getCurrentItem());
		assertEquals(R.drawable.d1, shadowOf(d.strickimage_pointViews.get(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.d2, shadowOf(d.strickimage_pointViews.get(2).getBackground()).getCreatedFromResId());
	}

	/** The catalogue unpacks an animation pack (GIF icon) from its zip, as it does a sticker pack. */
	@Test
	public void animationPacksAreUnpackedWithTheCatalogue() throws Exception {
		browse("animation", "dance");
		assertEquals(3, new File(folder("animation"), "dance").list().length);
	}

	@Test
	public void animationsPlayInTheirCells() throws Exception {
		stricker_details d = open(browse("animation", "dance"), "Dance");
		assertEquals(d.getString(R.string.animationdetail), text(d.getWindow().getDecorView(), R.id.stricker_animation_details));
		GridView grid = (GridView) d.pageViews.get(1);
		assertEquals(3, grid.getAdapter().getCount());
		WebView cell = (WebView) grid.getChildAt(0).findViewById(R.id.webviewgif);
		assertEquals(View.VISIBLE, cell.getVisibility());
		assertEquals("file://" + new File(folder("animation"), "dance/dance_1.gif").getPath(), shadowOf(cell).getLastLoadedUrl());
	}

	@Test
	public void eightStickersFillOnePage() throws Exception {
		stricker_details d = open(browse("stricker", "smiles", "cats"), "Smiles");
		assertEquals(3, d.strickimage_face.getAdapter().getCount());
		assertEquals(8, ((GridView) d.pageViews.get(1)).getAdapter().getCount());
	}

	@Test
	public void buyingForMyselfMarksThePackBought() throws Exception {
		server.credit(user, 5);
		stricker_show a = browse("stricker", "smiles", "cats");
		stricker_details d = open(a, "Cats");
		tapPurchase(d, R.id.purchase_forself);
		assertEquals(d.getString(R.string.purchase_succ), reply());
		assertEquals(3.5, server.balance(user), 0.001);
		assertEquals("1", isbuy("1002", "cats"));
		assertEquals(1001, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(d.getIntent(), 1001, d.getIntent());
		assertEquals(9001, shadowOf(a).getResultCode());
		// bought: a second tap is told so and charges nothing
		tapPurchase(d, R.id.purchase_forself);
		assertEquals(d.getString(R.string.purchased), shown(ShadowDialog.getLatestDialog()));
		assertEquals(3.5, server.balance(user), 0.001);
		// the list shows it bought when opened again
		assertEquals(Color.GREEN, background(row(browse("stricker"), "Cats"), R.id.ispaided));
	}

	/** Smiles is free in the catalogue: it is taken and nothing is charged. */
	@Test
	public void aFreePackIsBoughtWithoutCharge() throws Exception {
		server.credit(user, 5);
		stricker_details d = open(browse("stricker", "smiles", "cats"), "Smiles");
		tapPurchase(d, R.id.purchase_forself);
		assertEquals(d.getString(R.string.purchase_succ), reply());
		assertEquals("1", isbuy("1001", "smiles"));
		assertEquals(5, server.balance(user), 0.001);
	}

	@Test
	public void aRefusedPurchaseLeavesThePackUnbought() throws Exception {
		stricker_details d = open(browse("stricker", "smiles", "cats"), "Cats");
		tapPurchase(d, R.id.purchase_forself);
		assertTrue(reply().startsWith("Insufficient balance"));
		assertEquals("N", isbuy("1002", "cats"));
		assertFalse(shadowOf(d).getResultCode() == 1001);
	}
}
