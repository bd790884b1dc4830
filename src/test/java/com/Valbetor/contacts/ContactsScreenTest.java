package com.Valbetor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.Valbetor.R;
import com.Valbetor.api.SipProfile;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.service.SipService;
import com.Valbetor.start.AppHost;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.stubs.ContactsProviderStub;
import com.Valbetor.stubs.SipEngine;
import com.Valbetor.ui.ContactsActivity;
import com.Valbetor.ui.GetPhoneBook;
import com.Valbetor.ui.InCallActivity2;
import com.Valbetor.ui.SipHome;
import com.Valbetor.ui.call_ui;
import com.Valbetor.ui.chat_session;
import com.Valbetor.ui.incall_main_wait;
import com.Valbetor.ui.more;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts screen with the phone book in the contacts provider, the back end on 18080 (the user
 * 85291230001 and the app user 85291230002, Mary Lee in the phone book) and SipService registered.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreenTest {
	static final String BASE = "http://127.0.0.1:18080/";
	BackendServer server;
	AppHost host;
	String me, mary;

	@Before
	public void start() throws Exception {
		server = new BackendServer(18080);
		server.start();
		host = new AppHost(server);
		me = register("91230001");
		mary = register("91230002");
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(host.app);
		prefs.setPreferenceStringValue("username", me);
		prefs.setPreferenceStringValue("PhoneNo", me);
		prefs.setPreferenceStringValue("countrycode", "852");
		SipHome.support_Valbetor = 1; // as SipHome sets it from its resources when the app starts
		ContactsProviderStub.add(host.app.getContentResolver(), "Mary Lee", "9123 0002");
		ContactsProviderStub.add(host.app.getContentResolver(), "Zed Wong", "2345-6789");
		// the account SipService registers
		SipProfile acc = new SipProfile();
		acc.acc_id = "<sip:8801@127.0.0.1>";
		acc.reg_uri = "sip:127.0.0.1";
		acc.username = "8801";
		acc.data = "secret";
		DBAdapter db = new DBAdapter(host.app).open();
		db.insertAccount(acc);
		db.close();
		SipEngine.addUser("8801", "secret");
		host.app.startService(new Intent(host.app, SipService.class));
		host.step();
	}

	@After
	public void stop() {
		server.stop();
	}

	String register(String phone) throws Exception {
		AppHost.register(server, "852", phone);
		return "852" + phone;
	}

	/** Opens the contacts from the More tab. */
	void contacts() {
		host.launch(more.class);
		host.await(() -> !host.texts().contains("-- dialog --")); // the tab's request box
		host.click(host.app.getString(R.string.more_contacts));
		assertTrue(host.top() instanceof ContactsActivity);
	}

	/** The account number the contacts table maps a phone-book number to. */
	String mapped(String number) {
		DBAdapter db = new DBAdapter(host.app).open();
		com.Valbetor.ui.contactbody c = db.getContact(number);
		db.close();
		return c == null ? null : c.useraddr;
	}

	int rows(int listId) {
		ListView l = host.top().findViewById(listId);
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	/** J1, J9, J10: the phone book is listed and searched; a number is called with the country code put in front. */
	@Test
	public void phoneBookNumberIsCalledWithCountryCode() {
		contacts();
		assertTrue(host.await(() -> host.texts().contains("Zed Wong")));
		assertTrue(host.texts().contains("Mary Lee"));
		host.type("edittext_contactindex", "mar");
		assertTrue(host.await(() -> !host.texts().contains("Zed Wong")));
		host.click("Mary Lee");
		assertTrue(host.texts(), host.texts().contains("+85291230002"));
		host.click("+85291230002");
		// the waiting screen shows who is called
		assertTrue(host.top() instanceof incall_main_wait && host.texts().contains("[call_process_username] Mary Lee"));
		// SipService places the call and shows it; the waiting screen then closes
		assertTrue(host.await(() -> host.top() instanceof InCallActivity2 && host.screens.stream().noneMatch(s -> s.activity() instanceof incall_main_wait)));
		assertEquals(SipEngine.CALL_CONFIRMED, SipEngine.getCallState("85291230002"));
	}

	/** A search text that matches no contact empties the list. */
	@Test
	public void searchMatchingNoContactEmptiesTheList() {
		contacts();
		assertTrue(host.await(() -> host.texts().contains("Zed Wong")));
		host.type("edittext_contactindex", "qqq");
		host.await(() -> !host.texts().contains("Zed Wong"));
		assertFalse(host.texts(), host.texts().contains("Zed Wong") || host.texts().contains("Mary Lee"));
	}

	/** J3: uploading the phone book (42, then 44) finds the contacts who use the app; J2: they are listed and open the call screen. */
	@Test
	public void uploadFindsAppUsersWhoOpenTheCallScreen() {
		contacts();
		assertTrue(host.await(() -> host.texts().contains("Zed Wong")));
		host.click("contact_cancel");
		assertTrue(host.await(() -> server.requests().contains("MatchContactList") && rows(R.id.phonebook_listview) == 2));
		// on the wire: the names, then each number reversed
		assertEquals("Mary Lee,Zed Wong, \n20003219,98765432,", GetPhoneBook.all_phone_list.toString());
		host.click("contact_all");
		assertTrue(host.texts(), host.texts().contains("Mary Lee") && !host.texts().contains("Zed Wong"));
		host.await(() -> false, 900); // the user taps a moment later: a tap within 800 ms of the last one is ignored
		host.click("Mary Lee");
		assertTrue(host.top() instanceof call_ui);
		assertTrue(host.texts().contains("91230002"));
	}

	/** J2: an app user's call screen calls them as the phone-book rows do, and opens the conversation with them (under their app number, where their messages are kept). */
	@Test
	public void appUserIsCalledOrChattedFromTheCallScreen() {
		DBAdapter db = new DBAdapter(host.app).open();
		db.InsertUserContactMapingname("Mary Lee", "91230002", mary); // a former upload found her
		db.close();
		contacts();
		assertTrue(host.await(() -> host.texts().contains("Zed Wong")));
		host.click("contact_all");
		host.click("Mary Lee");
		host.click("Chat");
		assertTrue(host.top() instanceof chat_session && host.texts().contains("[chat_session_title] Mary Lee"));
		assertEquals(mary, ((chat_session) host.top()).usernumber); // she is saved as 9123 0002
		host.back();
		host.click("Call");
		host.click("+85291230002");
		assertTrue(host.top() instanceof incall_main_wait && host.texts().contains("[call_process_username] Mary Lee"));
	}

	/** A contact marked blacklisted stays so when the phone book is uploaded again. */
	@Test
	public void blacklistMarkSurvivesPhoneBookUpload() {
		DBAdapter db = new DBAdapter(host.app).open();
		db.InsertUserContactMapingname("Mary Lee", "91230002", "old");
		db.updateVscContactBlackList("91230002", "1");
		db.close();
		contacts();
		assertTrue(host.await(() -> host.texts().contains("Zed Wong")));
		host.click("contact_cancel");
		assertTrue(host.await(() -> mapped("91230002") != null && !mapped("91230002").equals("old")));
		db = new DBAdapter(host.app).open();
		Cursor c = db.CheckIsBlackList("91230002");
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}

	/** J4: the refresh broadcast asks the back end (33) which phone-book contacts use the app. */
	@Test
	public void refreshBroadcastFetchesAppUsers() throws Exception {
		httpgetdataserver.post(BASE + "UploadContactList?p1=" + me, "Mary Lee, \n20003219,".getBytes("UTF-8"), "text/plain; charset=utf-8");
		contacts();
		assertTrue(host.await(() -> host.texts().contains("Zed Wong")));
		host.app.sendBroadcast(new Intent("com.Valbetor.phone.getphonebook"));
		assertTrue(host.await(() -> server.requests().contains("GetContactList") && rows(R.id.phonebook_listview) == 2));
		host.click("contact_all");
		assertTrue(host.texts().contains("91230002"));
	}

	/** A friend who registers after the phone book was uploaded is among the app users when the contacts open again (31, then 33), without another upload. */
	@Test
	public void friendRegisteredSinceUploadIsListedOnReopen() throws Exception {
		ContactsProviderStub.add(host.app.getContentResolver(), "Bob Chan", "9123 0003");
		contacts();
		assertTrue(host.await(() -> host.texts().contains("Zed Wong")));
		host.click("contact_cancel");
		assertTrue(host.await(() -> server.requests().contains("MatchContactList") && rows(R.id.phonebook_listview) == 2));
		host.back();
		register("91230003");
		contacts();
		assertTrue(host.await(() -> rows(R.id.phonebook_listview) == 4));
		host.click("contact_all");
		assertTrue(host.texts(), host.texts().contains("Bob Chan"));
	}

	/** A free call (type 1) to a number without the service is offered as a paid call: type 2, paid prefix. */
	@Test
	public void freeCallToNonSubscriberGoesOutPaid() {
		host.app.startActivity(new Intent(host.app, incall_main_wait.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("Callnumber", "F5711E23456789").putExtra("calltype", "1").putExtra("showname", "Shop"));
		assertTrue(host.await(() -> host.texts().contains(host.app.getString(R.string.canusepaidcall))));
		host.click("login_hihi_ok");
		assertTrue(host.await(() -> host.top() instanceof InCallActivity2));
		assertEquals(SipEngine.CALL_CONFIRMED, SipEngine.getCallState("51546023456789"));
	}
}
