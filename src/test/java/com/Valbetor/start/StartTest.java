/*
 * Runs the app's start under Robolectric against a BackendServer on port 18080, started before and
 * stopped after each test. Most tests go through register: it launches startup, types a Hong Kong
 * number and taps next. It then waits for verify_passwd with no dialog showing and reads back the
 * code the server sent; typeCode taps that code's digits and sends it. From SipHome the tests
 * switch tabs, press back, broadcast shutdown or open news. They check screens, stored accounts,
 * preferences, SipEngine registration and GetPhoneBook.sip_connect.
 */
package com.Valbetor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.Valbetor.api.SipProfile;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.service.SipService;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.stubs.SipEngine;
import com.Valbetor.ui.CallIVR;
import com.Valbetor.ui.Dialer;
import com.Valbetor.ui.EditGroup;
import com.Valbetor.ui.GetPhoneBook;
import com.Valbetor.ui.SipHome;
import com.Valbetor.ui.callforward;
import com.Valbetor.ui.chat_session;
import com.Valbetor.ui.cloudpass;
import com.Valbetor.ui.more;
import com.Valbetor.ui.news;
import com.Valbetor.ui.register_acc;
import com.Valbetor.ui.startup;
import com.Valbetor.ui.storedbalance;
import com.Valbetor.ui.verify_passwd;
import com.Valbetor.utils.DB_DATA_OP;
import com.Valbetor.utils.PreferencesProviderWrapper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** Start of the app: launcher, registration by SMS code, home screen and its tabs, SIP service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * JUnit builds a new StartTest for each test, so each test gets its own server object.
	 */
	BackendServer backend = new BackendServer(18080);
	AppHost host;

	@Before
	public void up() throws Exception {
		backend.start();
	}

	@After
	public void down() {
		backend.stop();
	}

	/** Opens the app with no account and asks for the phone number; returns the code sent to it. */
	private String register(String phone) {
		host = new AppHost(backend);
		host.launch(startup.class);
		host.type("ed_phonenumber", phone);
		host.click("next_bt");
		// The wait ends only once verify_passwd is on top and no "-- dialog --" marker is among
		// the shown texts, so the request's dialog has closed before the code is read.
		assertTrue(host.await(() -> host.top() instanceof verify_passwd && !host.texts().contains("-- dialog --")));
		// Codes are kept under the full number: typing "91234567" is looked up as "85291234567",
		// 852 being used when no country is picked.
		return backend.lastSmsCode("852" + phone);
	}

	private void typeCode(String code) {
		// Each digit is clicked by its text, so "123456" becomes six key clicks before Send.
		for (char c : code.toCharArray()) host.click(String.valueOf(c));
		host.click("button_pwd_Send");
	}

	@Test
	public void firstStartWithNoAccountOpensRegistration() {
		host = new AppHost(backend);
		host.launch(startup.class);
		assertTrue(host.top() instanceof register_acc);
		// Screen 0 is SipHome under register_acc; startup itself has finished, which leaves
		// exactly two screens.
		assertTrue(host.screens.get(0).activity() instanceof SipHome);
		assertEquals(2, host.screens.size()); // startup has finished
	}

	@Test
	public void rightSmsCodeSavesTheAccountAndOpensHomeWithItsTabs() {
		typeCode(register("91234567"));
		assertTrue(host.await(() -> host.top() instanceof SipHome && GetPhoneBook.sip_connect));
		assertEquals(1, host.screens.size());
		DBAdapter db = new DBAdapter(host.app).open();
		List<SipProfile> accounts = db.getListAccounts(true);
		db.close();
		assertEquals(1, accounts.size());
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(host.app);
		assertEquals(accounts.get(0).username, prefs.getPreferenceStringValue("username", ""));
		// PhoneNo keeps the country code in front: 852 followed by 91234567.
		assertEquals("85291234567", prefs.getPreferenceStringValue("PhoneNo", ""));
		assertEquals(SipEngine.REG_OK, SipEngine.getRegistration(accounts.get(0).acc_id));
		SipHome home = (SipHome) host.top();
		ShadowTabHost tabs = Shadow.extract(home.getTabHost());
		Class<?>[] content = { storedbalance.class, Dialer.class, cloudpass.class, more.class, callforward.class };
		for (int i = 0; i < 5; i++) {
			// Tags run "tabhome", "tabhome1" to "tabhome4", the first without an index, so i=0 is
			// special-cased; each tab's intent must name the class at the same position in
			// content.
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(i == 0 ? "tabhome" : "tabhome" + i));
			assertEquals(content[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
		// The dialer tab, index 1, is the one shown on arrival.
		assertEquals("tabhome1", home.getTabHost().getCurrentTabTag());
		assertTrue(host.shown() instanceof Dialer);
		assertTrue(host.texts().contains("[img_txt3] More"));
	}

	@Test
	public void wrongSmsCodeShowsTheFailure() {
		register("91234568");
		// Six zeros differ from the server's code, so verification fails and no account is
		// written.
		typeCode("000000");
		assertTrue(host.await(() -> host.texts().contains("Wrong verification code")));
		assertTrue(host.top() instanceof verify_passwd);
		DBAdapter db = new DBAdapter(host.app).open();
		assertEquals(0, db.getListAccounts().size());
		db.close();
	}

	@Test
	public void bottomButtonsSwitchTheTabs() {
		typeCode(register("91234569"));
		assertTrue(host.await(() -> host.top() instanceof SipHome));
		host.click("img_button2");
		assertEquals("tabhome2", ((SipHome) host.top()).getTabHost().getCurrentTabTag());
		assertTrue(host.shown() instanceof cloudpass);
		// The next click waits for the box to close so it reaches the bottom bar.
		assertTrue(host.await(() -> !host.texts().contains("-- dialog --"))); // cloudpass's request box
		host.click("img_txt1");
		assertTrue(host.shown() instanceof Dialer);
	}

	@Test
	public void backAsksOnTheDialerAndTwiceOnBalanceClosesTheApp() {
		typeCode(register("91234575"));
		assertTrue(host.await(() -> host.top() instanceof SipHome && GetPhoneBook.sip_connect));
		host.back();
		assertTrue(host.texts().contains("Exit the app?"));
		host.click("cancel");
		assertTrue(host.shown() instanceof Dialer && !host.texts().contains("Exit the app?"));
		host.click("img_button0");
		assertTrue(host.await(() -> !host.texts().contains("-- dialog --"))); // its request box
		// Checking top before each press stops pressing once the app has closed, and four bounds
		// the spare presses.
		for (int i = 0; i < 4 && host.top() != null; i++)
			host.back(); // a second press within 2 s closes the SIP stack, and the app with it (a slow step may take one more)
		assertTrue(host.await(() -> host.top() == null));
		// Closing through back also clears the static sip_connect flag, so the SIP stack is down,
		// not only hidden.
		assertFalse(GetPhoneBook.sip_connect);
	}

	@Test
	public void countryPickerSetsTheCountryCodeSent() {
		host = new AppHost(backend);
		host.launch(startup.class);
		host.click("countrycode_txt");
		host.click("Singapore (+65)");
		// The field shows the picked entry without its space: "Singapore (+65)" becomes
		// "Singapore(+65)".
		assertEquals("Singapore(+65)", ((TextView) host.find("countrycode_txt")).getText().toString());
		host.type("ed_phonenumber", "81234567");
		host.click("next_bt");
		// The code arriving under 65 + 81234567 shows the picked code, not 852, is put in front of
		// the number.
		assertTrue(host.await(() -> backend.lastSmsCode("6581234567") != null));
	}

	@Test
	public void voiceVerificationCallsInTheChosenLanguage() {
		register("91234570");
		host.click("voiceverification_pwd");
		assertTrue(host.top() instanceof CallIVR);
		host.click("English");
		assertTrue(host.await(() -> host.texts().contains("reading your code in English")));
	}

	@Test
	public void shutdownStopsSipServiceAndClosesTheStack() {
		typeCode(register("91234571"));
		assertTrue(host.await(() -> host.top() instanceof SipHome && GetPhoneBook.sip_connect));
		// The system shutdown action plus one step is enough for SipService to stop and
		// sip_connect to drop.
		host.app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
		host.step();
		assertFalse(host.isRunning(SipService.class));
		assertFalse(GetPhoneBook.sip_connect);
	}

	@Test
	public void homeStartsSipServiceWhichRegistersTheSavedAccount() {
		SipProfile acc = new SipProfile();
		acc.acc_id = "<sip:8801@127.0.0.1>";
		acc.reg_uri = "sip:127.0.0.1";
		acc.username = "8801";
		acc.data = "secret";
		host = new AppHost(backend);
		DBAdapter db = new DBAdapter(host.app).open();
		db.insertAccount(acc);
		db.close();
		SipEngine.addUser("8801", "secret");
		// With an account saved and the username preference set, startup goes to SipHome and
		// starts SipService, unlike the first-start test where neither exists.
		new PreferencesProviderWrapper(host.app).setPreferenceStringValue("username", "8801");
		host.launch(startup.class);
		// host.started records the class names of started services; the wait lasts until
		// SipService appears.
		assertTrue(host.await(() -> host.started.contains(SipService.class.getName())));
		assertTrue(host.top() instanceof SipHome);
		assertEquals(SipEngine.REG_OK, SipEngine.getRegistration(acc.acc_id));
		assertTrue(GetPhoneBook.sip_connect);
	}

	@Test
	public void aChatMessageComingAsTheGroupIsLeftDoesNotReachTheClosedConversation() {
		host = new AppHost(backend);
		new PreferencesProviderWrapper(host.app).setPreferenceStringValue("username", "85291234573");
		DBAdapter db = new DBAdapter(host.app).open();
		// The group's member list includes 85291234573, the same user set in the username
		// preference.
		db.InsertGroupInfo(DB_DATA_OP.ValuesForGroupInfo("Team^1", "no", "85291234573,85261234567"));
		db.close();
		host.launch(new Intent(host.app, chat_session.class).putExtra("sendname", "Team^1").putExtra("isgroup", "1"));
		host.click("chat_session_members");
		// Registered only once the members screen is open, so the ACTION_C_T_C broadcast is sent
		// exactly as EditGroup is destroyed, while chat_session is closing.
		host.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity a) { // the chat server's ack of the leave message comes in as the members screen closes
				if (a instanceof EditGroup) host.app.sendBroadcast(new Intent(chat_session.ACTION_C_T_C));
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
		host.click("del_group"); // chat_session finishes on result 50 and closes its database
		// Both chat_session and EditGroup have finished, and the late broadcast left no screen
		// behind.
		assertTrue(host.screens.isEmpty()); // the conversation closed with its members screen
	}

	@Test
	public void aNewsChannelOpensWhileTheListStillScrollsToTheOneBefore() {
		typeCode(register("91234574"));
		assertTrue(host.await(() -> host.top() instanceof SipHome));
		host.click("img_button3");
		// The More tab first shows a dialog; the side menu is clicked only after it closes.
		assertTrue(host.await(() -> !host.texts().contains("-- dialog --")));
		host.click("sidemanuel");
		host.click("ly_recentnews");
		assertTrue(host.await(() -> host.texts().contains("Offers")));
		host.click("Valbetor news");
		host.click("Offers"); // the list's smooth scroll to the row posts itself again every frame
		// Group 1 expanded shows the tap on Offers took effect although the list was still
		// scrolling to the Valbetor news row.
		assertTrue(((news) host.top()).expandableList.isGroupExpanded(1));
	}
}
