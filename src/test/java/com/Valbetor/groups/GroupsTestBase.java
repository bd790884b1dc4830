package com.Valbetor.groups;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.start.AppHost;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.ui.cloudsettings;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Common ground of the group tests: the back-end stand-in on 18080 with an account (owner) that
 * bought group "acme" and logged in to it (token in pref sessionToken, as cloudmanager stores it),
 * and a second member (member) who accepted an invitation; the request service bound for real.
 */
public abstract class GroupsTestBase {
	static final String BASE = "http://127.0.0.1:18080/";
	final Application app = RuntimeEnvironment.getApplication();
	BackendServer server;
	String owner, member, groupId, token;
	PreferencesProviderWrapper prefs;

	@Before
	public void startBackEnd() throws Exception {
		server = new BackendServer(18080);
		server.start();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, httpgetdataserver.class),
				Robolectric.setupService(httpgetdataserver.class).onBind(new Intent()));
		owner = register("91230001");
		member = register("91230002");
		server.credit(owner, 500);
		op("NewGroupSettlement", "p1", owner, "p5", "GROUP_NEW", "p6", "30D", "p7", "1", "p8", "acme", "p9", "secret1");
		JSONObject login = op("GroupLogin_Req", "p1", owner, "p5", "acme", "p6", "secret1");
		groupId = login.getString("GroupID");
		token = login.getString("Token");
		op("SetGroupMemberlist", "p1", owner, "p5", token, "p6", member, "p7", "Mary Lee", "p8", "A");
		op("GroupVerifyConfirm_Req", "p1", member, "p5", groupId, "p6", "Y");
		prefs = new PreferencesProviderWrapper(app);
		prefs.setPreferenceStringValue("PhoneNo", owner);
		prefs.setPreferenceStringValue("sessionToken", token);
		prefs.setPreferenceStringValue("GroupID", groupId);
		prefs.setPreferenceStringValue("GroupName", "acme");
	}

	@After
	public void stopBackEnd() {
		server.stop();
	}

	/** Opens a group-admin screen as the cloud settings screen does when its row is tapped. */
	<T extends Activity> T fromSettings(int row, Class<T> screen) {
		cloudsettings s = Robolectric.buildActivity(cloudsettings.class).setup().get();
		s.findViewById(row).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Registers 852+phone through the SMS code and returns the full number. */
	String register(String phone) throws Exception {
		AppHost.register(server, "852", phone);
		return "852" + phone;
	}

	/** One back-end operation posted as the request service posts it; fails unless RetCode "00". */
	JSONObject op(String name, String... kv) throws Exception {
		JSONObject r = AppHost.op(name, kv);
		if (!"00".equals(r.getString("RetCode")))
			throw new AssertionError(name + ": " + r);
		return r;
	}

	/**
	 * Runs the main looper, its clock moving on 50 ms a turn, until cond holds (replies arrive from
	 * the service's worker), at most 30 s.
	 */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (cond.getAsBoolean())
				return;
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the message box (MsgErrorshowDialog) a reply opens and returns its text. */
	static String replyBox() throws InterruptedException {
		final Dialog[] d = new Dialog[1];
		waitFor(() -> {
			d[0] = ShadowDialog.getLatestDialog();
			return d[0] instanceof com.Valbetor.utils.MsgErrorshowDialog && d[0].isShowing();
		});
		String text = ((TextView) d[0].findViewById(R.id.error_msg_show)).getText().toString();
		d[0].dismiss();
		return text;
	}

	/** The number of requests of one operation the back end received. */
	int count(String opName) {
		int n = 0;
		for (String s : server.requests())
			if (s.equals(opName))
				n++;
		return n;
	}
}
