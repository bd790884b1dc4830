/*
 * Checks when the chat connection is made. A home screen started with an account row in the
 * database logs that account in to the chat server, and a number registered later through the
 * verification screen takes the connection over, so the first user goes offline. In this class
 * login() returns false, and each test brings up the connection itself.
 */
package com.Valbetor.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import com.Valbetor.R;
import com.Valbetor.api.SipProfile;
import com.Valbetor.start.AppHost;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.ui.SipHome;
import com.Valbetor.ui.verify_passwd;
import com.Valbetor.utils.Proc_Connect_xmpp_Thread;
import com.Valbetor.utils.httpgetdataserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatConnectTest extends ChatTestBase {
	@Override
	boolean login() { return false; }

	@Test
	public void theHomeScreenConnectsTheChatOnceTheAccountExists() throws Exception {
		// The account row is written to the database before SipHome is built, so the home screen
		// finds it when it starts.
		SipProfile acc = new SipProfile();
		acc.acc_id = "<sip:" + ME + "@127.0.0.1>";
		acc.reg_uri = "sip:127.0.0.1";
		acc.username = ME;
		acc.data = "pw1";
		db.insertAccount(acc);
		Robolectric.buildActivity(SipHome.class).setup();
		// Both the server and the client side must show the login: the user online, and
		// have_loging set to 1.
		await(() -> server.isOnline(ME) && Proc_Connect_xmpp_Thread.Xmppsetting_handle.have_loging == 1);
		// The app also broadcasts a "succ" registerstatue once connected.
		assertTrue(AppHost.broadcast(i -> "succ".equals(i.getStringExtra("registerstatue"))));
	}

	@Test
	public void aNumberRegisteredLaterTakesTheChatOver() throws Exception {
		BackendServer backend = backend();
		try {
			// Each account the back end creates is also added to the chat server, so the newly
			// registered number can log in there.
			backend.onAccountCreated = server::addAccount;
			// Binds the request service, as BalanceEnv does, so the verification screen's requests
			// reach the back end.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, httpgetdataserver.class), Robolectric.setupService(httpgetdataserver.class).onBind(null));
			new Thread(new Proc_Connect_xmpp_Thread(app, 1)).start(); // as the home screen starts it
			await(() -> server.isOnline(ME));
			// Register another number: its SMS code typed in the verification screen
			verify_passwd v = Robolectric.buildActivity(verify_passwd.class, new Intent().putExtra("phonenumber", "92345678").putExtra("countrycode", "852").putExtra("isregister", "1")).setup().get();
			await(() -> backend.lastSmsCode("85292345678") != null);
			v.edittext_entry_passowrd.setText(backend.lastSmsCode("85292345678"));
			v.findViewById(R.id.button_pwd_Send).performClick();
			await(v::isFinishing);
			// the keep-alive loop takes the request on its next pass, after its wait (20 s in the foreground, 30 s here): cut short
			keepAlive().interrupt();
			await(() -> server.isOnline("85292345678"));
			// After the takeover, the first user is no longer online.
			assertFalse(server.isOnline(ME));
		} finally {
			backend.stop();
		}
	}
}
