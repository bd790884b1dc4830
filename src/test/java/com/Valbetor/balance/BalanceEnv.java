package com.Valbetor.balance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.Valbetor.start.AppHost;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The back-end stand-in, the request service bound for the screens, and a registered user "phone". */
public abstract class BalanceEnv {
	protected BackendServer server;
	protected Application app;
	protected String phone;

	@Before
	public void startBackEnd() throws Exception {
		server = new BackendServer(18080);
		server.start();
		app = RuntimeEnvironment.getApplication();
		httpgetdataserver svc = Robolectric.setupService(httpgetdataserver.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, httpgetdataserver.class), svc.onBind(null));
		phone = register("852", "61234567")[0];
		new PreferencesProviderWrapper(app).setPreferenceStringValue("PhoneNo", phone);
	}

	@After
	public void stopBackEnd() {
		server.stop();
	}

	/** Registers a number as the app's registration does; returns {full number, SIP password}. */
	protected String[] register(String cc, String number) throws Exception {
		JSONObject j = AppHost.register(server, cc, number);
		return new String[] {j.getString("PhoneNo"), j.getString("SIPPWD")};
	}

	/** Runs the main looper until cond holds, at most 30 s. */
	protected void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a reply's message box, closes it and returns its text. */
	protected String replyBox() {
		MsgErrorshowDialog[] box = new MsgErrorshowDialog[1];
		until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof MsgErrorshowDialog && d.isShowing())
					box[0] = (MsgErrorshowDialog) d;
			return box[0] != null;
		});
		box[0].dismiss();
		return box[0].errMsg;
	}

	protected boolean waitBoxUp() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof CustomProgress && d.isShowing())
				return true;
		return false;
	}

	protected long sent(String op) {
		return server.requests().stream().filter(op::equals).count();
	}

	/** Chooses an entry of a dropdown as a tap on it does. */
	protected static void pick(AutoCompleteTextView v, String text) {
		v.setText(text);
		v.getOnItemClickListener().onItemClick(null, null, 0, 0);
	}
}
