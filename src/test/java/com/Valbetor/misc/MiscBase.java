package com.Valbetor.misc;

import com.Valbetor.api.SipProfile;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.start.AppHost;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.ui.SipHome;
import com.Valbetor.ui.startup;
import com.Valbetor.utils.PreferencesProviderWrapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/** The back end, the host, and a number registered as verify_passwd leaves it (SIP account in the DB, prefs). */
public abstract class MiscBase {
	BackendServer backend = new BackendServer(18080);
	AppHost host;
	PreferencesProviderWrapper prefs;
	String phone;

	@Before
	public void up() throws Exception {
		backend.start();
		host = new AppHost(backend);
		prefs = new PreferencesProviderWrapper(host.app);
	}

	@After
	public void down() {
		backend.stop();
	}

	static String post(String op, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + op).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
		try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	/** Registers +852 local with the back end and saves its account; returns the SIP user. */
	String register(String local) throws Exception {
		post("AddNewPhone_Reg", "p1=852&p2=" + local);
		JSONObject r = new JSONObject(post("VerifyNewPhone", "p1=852&p2=" + local + "&p3=" + backend.lastSmsCode("852" + local) + "&p4=udid"));
		phone = r.getString("PhoneNo");
		SipProfile acc = new SipProfile();
		acc.username = acc.display_name = r.getString("SIPUser");
		acc.data = r.getString("SIPPWD");
		acc.acc_id = "<sip:" + acc.username + "@127.0.0.1>";
		acc.reg_uri = "sip:127.0.0.1";
		acc.proxies = new String[] { acc.reg_uri };
		DBAdapter db = new DBAdapter(host.app).open();
		db.setAccountActive(db.insertAccount(acc), true);
		db.close();
		prefs.setPreferenceStringValue("PhoneNo", phone);
		prefs.setPreferenceStringValue("username", acc.username);
		prefs.setPreferenceStringValue("password", acc.data);
		return acc.username;
	}

	/** Opens the app (startup, then SipHome) and shows tab button n. */
	SipHome home(int tab) {
		host.launch(startup.class);
		host.await(() -> host.top() instanceof SipHome);
		host.click("img_button" + tab);
		host.await(() -> !host.texts().contains("-- dialog --")); // the tab's request box
		return (SipHome) host.top();
	}

	/** Opens the side menu of the more tab (unless it is open) and taps entry; the menu stays open behind the screen it opens. */
	void sideMenu(String entry) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (!(d instanceof com.Valbetor.ui.sidemanuelbox && d.isShowing())) host.click("sidemanuel");
		d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		host.click(entry);
		if (host.top() != host.screens.get(0).activity()) d.hide(); // covered by the new screen (the host looks into a showing dialog first)
	}

	/** Waits until what is shown holds text s. */
	boolean shows(String s) {
		return host.await(() -> host.texts().contains(s));
	}
}
