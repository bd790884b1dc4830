package com.Valbetor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.stubs.XmppServer;
import com.Valbetor.ui.SipHome;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.Proc_Connect_xmpp_Thread;
import com.Valbetor.utils.xmppsetting;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Two (or three) accounts over the XMPP stand-in: the app logged in as ME through its own
 * connect thread (Proc_Connect_xmpp_Thread), the others as plain Smack stand-in clients.
 */
abstract class ChatTestBase {
	static final String ME = "15550001001", BOB = "15550001002", CAROL = "15550001003";
	XmppServer server;
	Application app;
	DBAdapter db;

	@Before
	public void startServerAndLogin() throws Exception {
		stopEngine(); // one an earlier test class's home screen started
		System.gc(); // a chat handle the app itself dropped earlier closes the static connection in its finalize(): let it do so now
		System.runFinalization();
		server = new XmppServer(0).start();
		server.addAccount(ME, "pw1");
		server.addAccount(BOB, "pw2");
		server.addAccount(CAROL, "pw3");
		SipHome.xmpp_address1 = "127.0.0.1";
		SipHome.xmpp_port = "" + server.getPort();
		app = RuntimeEnvironment.getApplication();
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		prefs.setPreferenceStringValue("username", ME);
		prefs.setPreferenceStringValue("password", "pw1");
		db = new DBAdapter(app);
		db.open();
		if (login()) {
			new Thread(new Proc_Connect_xmpp_Thread(app, 0)).start();
			await(() -> server.isOnline(ME) && Proc_Connect_xmpp_Thread.Xmppsetting_handle.have_loging == 1);
		}
	}

	/** Whether the app logs in before the test. */
	boolean login() { return true; }

	@After
	public void stop() throws Exception {
		stopEngine();
		server.stop();
		db.close();
	}

	/** Ends the app's XMPP engine (its state is static, so a test starts with none, and leaves none). */
	static void stopEngine() throws InterruptedException {
		for (int i = 0; i < 3 && keepAlive() != null; i++) {
			// each time: a loop that had not started yet sets its run flag again when it starts
			if (Proc_Connect_xmpp_Thread.checklive != null) Proc_Connect_xmpp_Thread.checklive.stop();
			Thread t = keepAlive();
			if (t == null) break; // it ended meanwhile
			t.interrupt();
			t.join(3000);
		}
		xmppsetting h = Proc_Connect_xmpp_Thread.Xmppsetting_handle;
		if (h != null) {
			if (h.mTimer != null) h.mTimer.cancel();
			h.setdisconnect();
			com.Valbetor.start.AppHost.RETIRED.add(h);
		}
		Proc_Connect_xmpp_Thread.Xmppsetting_handle = null;
		Proc_Connect_xmpp_Thread.isstart = 0;
		xmppsetting.connection = null;
	}

	/** Runs the main looper until the condition holds (at most 30 s). */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** The state letter (updateindicator) of the stored message with that id, or null. */
	String state(String msgid) {
		Cursor c = db.getchathistorys();
		try {
			while (c.moveToNext()) if (msgid.equals(c.getString(8))) return c.getString(7);
			return null;
		} finally {
			c.close();
		}
	}

	static boolean xmppsettingConnected() {
		return xmppsetting.connection != null && xmppsetting.connection.isConnected();
	}

	/** The id of the newest outgoing message. */
	String lastOutgoingId() {
		Cursor c = db.getchathistorys();
		String id = null;
		while (c.moveToNext()) if ("O".equals(c.getString(2))) id = c.getString(8);
		c.close();
		return id;
	}

	/** The HTTP back end on its port (another build's tests may hold the port for a while). */
	static com.Valbetor.stubs.BackendServer backend() throws Exception {
		com.Valbetor.stubs.BackendServer b = new com.Valbetor.stubs.BackendServer(com.Valbetor.stubs.BackendServer.DEFAULT_PORT);
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(500)) {
			try {
				b.start();
				return b;
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) throw e;
			}
		}
	}

	/** The thread running the app's keep-alive loop (Proc_Connect_xmpp_Thread), or null. */
	static Thread keepAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement f : t.getStackTrace())
				if (f.getClassName().startsWith(Proc_Connect_xmpp_Thread.class.getName())) return t;
		return null;
	}
}
