package com.Valbetor.misc;

import com.Valbetor.api.SipProfile;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.start.AppHost;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.ui.SipHome;
import com.Valbetor.ui.startup;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.Proc_Connect_xmpp_Thread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
	public void down() throws Exception {
		backend.stop();
		// SipHome starts the chat connection's keep-alive loop (static state): end it, as a phone ends the app
		for (int i = 0; i < 250 && !xmppLoops().isEmpty(); i++) {
			if (Proc_Connect_xmpp_Thread.checklive != null) Proc_Connect_xmpp_Thread.checklive.stop();
			for (Thread t : xmppLoops()) t.interrupt(); // its sleeps go on to the loop test
			Thread.sleep(20);
		}
		if (!xmppLoops().isEmpty()) throw new IllegalStateException("the chat keep-alive loop does not end " + java.util.Arrays.toString(xmppLoops().get(0).getStackTrace()));
		if (Proc_Connect_xmpp_Thread.Xmppsetting_handle != null) {
			Proc_Connect_xmpp_Thread.Xmppsetting_handle.setdisconnect();
			AppHost.RETIRED.add(Proc_Connect_xmpp_Thread.Xmppsetting_handle);
		}
		Proc_Connect_xmpp_Thread.Xmppsetting_handle = null;
		Proc_Connect_xmpp_Thread.isstart = 0;
	}

	static List<Thread> xmppLoops() {
		List<Thread> l = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : t.getValue())
				if (f.getClassName().startsWith(Proc_Connect_xmpp_Thread.class.getName()) && !l.contains(t.getKey())) l.add(t.getKey());
		return l;
	}

	/** Registers +852 local with the back end and saves its account; returns the SIP user. */
	String register(String local) throws Exception {
		JSONObject r = AppHost.register(backend, "852", local);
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
		if (org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof com.Valbetor.ui.sidemanuelbox && d.isShowing())) host.click("sidemanuel");
		host.click(entry);
	}

	/** Waits until what is shown holds text s. */
	boolean shows(String s) {
		return host.await(() -> host.texts().contains(s));
	}
}
