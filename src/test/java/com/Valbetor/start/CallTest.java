/*
 * Drives SipService and the SIP engine under Robolectric through an AppHost. Each test first saves
 * one SIP account for user 8801 through DBAdapter and registers 8801 with password "secret" in
 * SipEngine. It then starts the service and takes one host step before acting. The tests then dial
 * from the Dialer's keys, answer an incoming call, or send the dial broadcast. They check engine
 * call states, the app's call log, preferences and GetPhoneBook.sip_connect.
 */
package com.Valbetor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.Valbetor.api.SipProfile;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.service.SipService;
import com.Valbetor.stubs.SipEngine;
import com.Valbetor.ui.Dialer;
import com.Valbetor.ui.GetPhoneBook;
import com.Valbetor.ui.InCallActivity2;
import com.Valbetor.utils.PreferencesProviderWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SipService with the SIP engine: registration of the saved account, calls from the dialer. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	/**
	 * Replaced by each startWith call, so every test works on its own app.
	 */
	AppHost host;
	SipProfile acc = new SipProfile();

	/** Saves an account with password pwd (the SIP server knows "secret") and starts SipService. */
	private void startWith(String pwd) {
		acc.acc_id = "<sip:8801@127.0.0.1>";
		acc.reg_uri = "sip:127.0.0.1";
		acc.username = "8801";
		acc.data = pwd;
		// Built with null instead of a BackendServer; these tests reach only the SIP engine.
		host = new AppHost(null);
		DBAdapter db = new DBAdapter(host.app).open();
		db.insertAccount(acc);
		db.close();
		// The engine knows 8801 with "secret" before the service starts, so acc.data alone decides
		// whether registration succeeds or ends as REG_FORBIDDEN.
		SipEngine.addUser("8801", "secret");
		host.app.startService(new Intent(host.app, SipService.class));
		// One step lets the started service register before startWith returns, since the tests
		// read sip_connect and the registration right after.
		host.step();
	}

	@Test
	public void dialledNumberIsCalledAndHangUpEndsIt() {
		startWith("secret");
		assertTrue(GetPhoneBook.sip_connect);
		host.launch(Dialer.class);
		for (String key : new String[] { "1", "2", "3", "4" }) host.click(key);
		host.click("dialButton");
		assertEquals(SipEngine.CALL_CONFIRMED, SipEngine.getCallState("1234"));
		assertEquals("1", new PreferencesProviderWrapper(host.app).getPreferenceStringValue("calloutreceive", "0"));
		assertTrue(host.top() instanceof InCallActivity2);
		assertTrue(host.texts().contains("[incall_number] 1234"));
		host.click("incall_hangup");
		// Hanging up removes the call from the engine, so its state reads null rather than a
		// closing state.
		assertNull(SipEngine.getCallState("1234"));
		assertTrue(host.top() instanceof Dialer);
	}

	/** A call placed and hung up, and a call answered and hung up, each leave their row in the app's call log. */
	@Test
	public void placedAndAnsweredCallsAreLogged() {
		startWith("secret");
		host.launch(Dialer.class);
		for (String key : new String[] { "1", "2", "3", "4" }) host.click(key);
		host.click("dialButton");
		host.click("incall_hangup");
		SipEngine.incomingCall("<sip:5678@127.0.0.1>");
		host.step();
		host.click("Answer");
		host.click("incall_hangup");
		DBAdapter db = new DBAdapter(host.app).open();
		Cursor c = db.getAllCallLogs();
		Set<String> rows = new HashSet<String>();
		while (c.moveToNext()) rows.add(c.getInt(c.getColumnIndex("type")) + " " + c.getString(c.getColumnIndex("number")));
		c.close();
		db.close();
		assertEquals(new HashSet<String>(Arrays.asList("2 <sip:1234@reg01.voip.example:443>", "1 <sip:5678@reg01.voip.example:443>")), rows);
	}

	@Test
	public void wrongPasswordRegistersNothingAndNoCallGoesOut() {
		startWith("wrong");
		assertEquals(SipEngine.REG_FORBIDDEN, SipEngine.getRegistration(acc.acc_id));
		assertFalse(GetPhoneBook.sip_connect);
		// the waiting screen's way of dialling
		host.app.sendBroadcast(new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_MAKE_CALL").putExtra("number", "1234").putExtra("calltype", "2"));
		host.step();
		assertNull(SipEngine.getCallState("1234"));
	}
}
