/*
 * Exercises DBAdapter under Robolectric, opening it before each test and closing it after, and
 * calls its methods in the order the app's screens do. Each test stores rows through small helpers
 * and reads them back through cursors by fixed column positions. The helpers are register for SIP
 * accounts, call for call-log values and storeMessage for chat rows. The tests then check values,
 * row counts and state transitions. For accounts, lastBroadcast reads the intents the application
 * recorded, so activation can be checked as the receiving service would get it.
 */
package com.Valbetor.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.Valbetor.api.SipProfile;
import com.Valbetor.ui.contactbody;
import com.Valbetor.utils.DB_DATA_OP;
import com.Valbetor.utils.Xmpp_MsgBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** DBAdapter's jobs, called the way the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	/**
	 * Robolectric's application: the adapter's context, and the place whose recorded broadcasts
	 * lastBroadcast reads.
	 */
	private Application app;
	/**
	 * Set in open() and closed in close(); the tests use it only between those two calls.
	 */
	private DBAdapter db;

	@Before
	public void open() {
		app = RuntimeEnvironment.getApplication();
		// The DBAdapter that open() returns is what every test calls;
		// registrationLeavesOneActiveAccount later reopens this same instance without reassigning
		// it.
		db = new DBAdapter(app).open();
	}

	@After
	public void close() {
		// @After runs even when a test fails, so the database is closed either way.
		db.close();
	}

	/** verify_passwd / SipHome after registration: drop old accounts, insert the new one, activate it */
	private SipProfile register(String user, String password) {
		// Deleting every stored account first means only the account inserted below can be active,
		// which is what registrationLeavesOneActiveAccount counts.
		for (SipProfile old : db.getListAccounts()) {
			db.deleteAccount(old);
		}
		// An id of -1 is passed to get a profile that is then filled in and inserted as a new row,
		// not an existing account.
		SipProfile account = db.getAccount(-1L);
		account.display_name = user;
		account.acc_id = "<sip:" + user + "@127.0.0.1:5060>";
		account.reg_uri = "sip:127.0.0.1:5060";
		account.proxies = new String[] {"sip:127.0.0.1:5060;transport=tls"};
		account.realm = "*";
		account.username = user;
		// The password goes in data; the tests read it back from data, both from the table and
		// from the broadcast.
		account.data = password;
		account.scheme = "Digest";
		account.datatype = 0;
		account.transport = 3;
		account.wizard = "BASIC";
		// insertAccount returns a long row id, narrowed to int because SipProfile.id is an int;
		// that id then keys activation and every lookup below.
		account.id = (int) db.insertAccount(account);
		// Activation must follow insertion because it needs the new id; the tests expect the last
		// broadcast after this call to announce the activation.
		db.setAccountActive(account.id, true);
		return account;
	}

	/**
	 * Returns the most recently recorded broadcast; with none recorded, get(-1) throws, so callers
	 * rely on an earlier call having sent one.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void registrationLeavesOneActiveAccount() {
		register("99111", "old");
		SipProfile account = register("99123", "secret");
		// Closing and reopening makes the reads below come from the stored database.
		db.close();
		db.open();

		// With the flag true only active accounts come back; a size of 1 shows the first
		// registration's account was removed by the second.
		List<SipProfile> active = db.getListAccounts(true);
		assertEquals(1, active.size());
		SipProfile stored = active.get(0);
		assertEquals(account.id, stored.id);
		assertEquals("<sip:99123@127.0.0.1:5060>", stored.acc_id);
		// proxies is an array, so it is compared element by element after the round trip through
		// storage.
		assertArrayEquals(account.proxies, stored.proxies);
		assertEquals("secret", stored.data);
		assertEquals(3, stored.transport);
		assertEquals(account.id, db.getAccountForWizard("BASIC").id);

		Intent changed = lastBroadcast();
		assertEquals("com.Valbetor.service.ACCOUNT_ACTIVE_CHANGED", changed.getAction());
		// The account id travels as a long extra; the default of -1 is returned if it is missing,
		// which would fail the comparison.
		assertEquals(account.id, changed.getLongExtra("acc_id", -1));
		assertTrue(changed.getBooleanExtra("activate", false));
	}

	@Test
	public void accountChangeCarriesTheAccountAndLogoutRemovesIt() {
		SipProfile account = register("99123", "secret");
		account.data = "newpass";
		assertTrue(db.updateAccount(account));
		assertTrue(db.setAccountActiveBybody(account.id, false, account));
		// For the single stored, now inactive account, the test expects getNbrOfAccount() to give
		// 0 and getNbrOfAccount(true) to give 1.
		assertEquals(0, db.getNbrOfAccount());
		assertEquals(1, db.getNbrOfAccount(true));

		// the SIP service gets the account through the broadcast, marshalled
		Parcel parcel = Parcel.obtain();
		// Writing the broadcast to a Parcel and reading it back marshals the extras, so SipProfile
		// must survive its Parcelable round trip, including the proxies array and the changed
		// password.
		lastBroadcast().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Unparcelled extras need a class loader that knows SipProfile before getParcelableExtra
		// can rebuild it.
		received.setExtrasClassLoader(SipProfile.class.getClassLoader());
		SipProfile body = received.getParcelableExtra("accbody");
		assertEquals(account.id, body.id);
		assertEquals("newpass", body.data);
		assertArrayEquals(account.proxies, body.proxies);

		db.removeAllAccounts(); // SIM logout
		assertEquals(0, db.getNbrOfAccount(true));
		// After removeAllAccounts, looking the old id up gives null rather than an empty profile.
		assertNull(db.getAccount(account.id));
	}

	/**
	 * Builds one call-log row: name and number are the same string, duration is 0, new is 1, and
	 * the call type comes from the caller.
	 */
	private ContentValues call(String number, long date, int type) {
		ContentValues cv = new ContentValues();
		cv.put("name", number);
		cv.put("number", number);
		cv.put("date", date);
		cv.put("duration", 0);
		cv.put("new", 1);
		cv.put("type", type);
		return cv;
	}

	@Test
	public void missedCallIsLoggedAndShown() {
		// Type 3 is the value this test uses for a missed call, which getAllMissCallLogs then
		// finds.
		long id = db.insertCallLog(call("85212345678", 1700000000000L, 3));
		assertTrue(db.updateCallHistory(id, "Bob", "85212345678", "12", null));

		// The long id is narrowed to int for getCallLog; the checks read fixed positions: 7
		// number, 5 date, 4 duration, 8 type.
		Cursor c = db.getCallLog((int) id); // showcallhistory
		assertTrue(c.moveToFirst());
		assertEquals("85212345678", c.getString(7));
		assertEquals(1700000000000L, c.getLong(5));
		assertEquals(0, c.getLong(4));
		assertEquals(3, c.getInt(8));
		assertEquals("Bob", c.getString(DBAdapter.HISTORY_username_COLUMN_INDEX));
		c.close();
		c = db.getAllMissCallLogs();
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void callLogKeepsTheNewest500() {
		// Inserts 505 rows whose dates run 0 to 504; the log is expected to keep 500 of them.
		for (int i = 0; i < 505; i++) {
			db.insertCallLog(call("8521234" + i, i, 1));
		}
		assertEquals(500, db.getNbrOfCallLogs());
		Cursor c = db.getAllCallLogs();
		assertTrue(c.moveToLast());
		// The last row has date 5, so the cursor runs newest first and trimming dropped the five
		// oldest (dates 0 to 4): 505 - 500 = 5.
		assertEquals(5, c.getLong(DBAdapter.DATE_COLUMN_INDEX));
		c.close();
	}

	/**
	 * A non-null group marks the row as a group message, with group stored as the sender in
	 * msgfrom.
	 */
	private long storeMessage(String name, String number, String inout, String state, String msgid, String group) {
		Xmpp_MsgBody body = new Xmpp_MsgBody();
		body.FillBody(name, inout, "2024-01-02 10:00:00", "hi " + msgid, "1", null, state, msgid, null, null, null, null,
				null, null, "", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		body.setSendnumber(number);
		if (group != null) {
			body.setIsgroup("1");
			body.setMsgfrom(group);
		}
		// Outgoing messages ("O") get an unread mark of "0", incoming ones "1".
		body.setUnreadmsgacc("O".equals(inout) ? "0" : "1");
		return db.insertchathistory(DB_DATA_OP.ChatValuesForChatSessiomHistory(app, "hi " + msgid, name, inout, null,
				"2024-01-02 10:00:00", body, "O".equals(inout) ? "OUTGOING" : "INCOMING"));
	}

	@Test
	public void chatMessagesGoFromSendingToDeliveredToRead() {
		// An outgoing message in state B is what GetUnSendSuccMsg returns as not yet sent.
		storeMessage("Bob", "85211111111", "O", "B", "m1", null);
		Cursor c = db.GetUnSendSuccMsg(); // xmppsetting resends these after reconnecting
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Bob", c.getString(1));
		// Column 20 holds the number given to setSendnumber, 7 the state and 8 the message id.
		assertEquals("85211111111", c.getString(20));
		assertEquals("B", c.getString(7));
		assertEquals("m1", c.getString(8));
		c.close();

		// State D takes the message out of the unsent list.
		assertTrue(db.updateOnechathistorystaus("m1", "D")); // server ack
		c = db.GetUnSendSuccMsg();
		assertEquals(0, c.getCount());
		c.close();
		assertTrue(db.updateOnechathistorystaus("m1", "E")); // read receipt
		// The test expects false and no change when D arrives after E, so a read message never
		// goes back to delivered.
		assertFalse(db.updateOnechathistorystaus("m1", "D")); // a late ack keeps it read

		storeMessage("Bob", "85211111111", "I", "A", "m2", null);
		c = db.GetUnReadMsgAccout("85211111111");
		assertEquals(1, c.getCount());
		c.close();
		// Setting all of Bob's rows to C clears the unread count for his number.
		assertTrue(db.updateAllchathistory("Bob", "C")); // chat opened
		c = db.GetUnReadMsgAccout("85211111111");
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void chatPageHoldsTheLast15Messages() {
		for (int i = 0; i < 20; i++) {
			// Stores 20 rows, p0 to p19.
			storeMessage("Bob", "85211111111", "I", "C", "p" + i, null);
		}
		Cursor c = db.GetAllhistory_number("85211111111");
		// Only the last 15 come back, so the first row is p5 (20 - 15 = 5).
		assertEquals(15, c.getCount());
		c.moveToFirst();
		assertEquals("hi p5", c.getString(DBAdapter.MESSAGETEXT_COLUMN_INDEX));
		c.close();
		// With the second argument 2, all 20 rows come back, more than the single page of 15
		// above.
		c = db.GetAllhistory_number_byN("85211111111", 2);
		assertEquals(20, c.getCount());
		c.close();
	}

	@Test
	public void groupMessageCountsEachReaderOnce() {
		// Group members are kept as one comma-separated number string; the update below replaces
		// it with three members.
		db.InsertGroupInfo(DB_DATA_OP.ValuesForGroupInfo("grp1", "no", "111,222"));
		assertTrue(db.updateGroupInfo("grp1", "no", "111,222,333"));
		Cursor c = db.GetGroupInfoBygroupname("grp1");
		c.moveToFirst();
		assertEquals("111,222,333", c.getString(DBAdapter.MEMBENUMBER_COLUMN_INDEX));
		c.close();

		storeMessage("grp1", "grp1", "O", "B", "g1", "999");
		// The member count for message g1 is set to 2.
		assertTrue(db.updategroupmembernumber("g1", 2));
		db.updategroupReadNumber("g1", 1, "111");
		// A repeated reader (111) must not be counted twice.
		db.updategroupReadNumber("g1", 1, "111");
		db.updategroupReadNumber("g1", 1, "222");
		db.updategroupReadNumber("g1", 1, "333"); // more readers than members: ignored
		c = db.GetReceiveNumber("g1");
		c.moveToFirst();
		// Both count columns read 2, and column 2 lists each counted reader in brackets:
		// [111][222], without 333.
		assertEquals(2, c.getInt(0));
		assertEquals(2, c.getInt(1));
		assertEquals("[111][222]", c.getString(2));
		c.close();

		c = db.GetAllhistorys("grp1");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The group flag set in storeMessage is stored as "1", and the sender field holds the
		// msgfrom value 999.
		assertEquals("1", c.getString(DBAdapter.ISGROUP_COLUMN_INDEX));
		assertEquals("999", c.getString(DBAdapter.SEND_USER_COLUMN_INDEX));
		c.close();
	}

	@Test
	public void receivedFileRecordIsCompletedAfterDownload() {
		// The record starts in state A with a remote URL and a thumbnail URL but no local path.
		db.InsertFileInfo(DB_DATA_OP.ValuesForFileInfo(app, "f1", "2", "1024", "http://127.0.0.1:18080/f.jpg", null, "A",
				"Bob", "http://127.0.0.1:18080/t.jpg", ""));
		// After download, state D and the local path are written by file id.
		assertTrue(db.updateFileInfoByid("f1", "D", "/sdcard/f.jpg"));
		Cursor c = db.GetFileInfo("Bob", "f1"); // xmppsetting resend / chat screen
		c.moveToFirst();
		assertEquals("2", c.getString(2));
		assertEquals("1024", c.getString(3));
		assertEquals("http://127.0.0.1:18080/f.jpg", c.getString(4));
		assertEquals("/sdcard/f.jpg", c.getString(5));
		assertEquals("D", c.getString(DBAdapter.FIELD_FILELOADCOLUMN_INDEX));
		assertEquals("http://127.0.0.1:18080/t.jpg", c.getString(8));
		c.close();
	}

	@Test
	public void appUsersAndBlacklist() {
		contactbody contact = new contactbody();
		contact.SetUsername("Ann");
		contact.SetUserNumber("85222222222");
		db.insertContact(contact); // ContactsActivity: numbers the server matched
		db.insertContact(contact);
		db.InsertUserContactMapingname("Bob", "85233333333", "0085233333333");
		// After these three inserts, the test expects two entries in getListContacts.
		assertEquals(2, db.getListContacts().size());

		// The mapping is looked up by its third value; columns 0 and 1 give back the name and
		// number.
		Cursor c = db.GetusernameByname("0085233333333");
		c.moveToFirst();
		assertEquals("Bob", c.getString(0));
		assertEquals("85233333333", c.getString(1));
		c.close();

		// Flag "1" blacklists the number, so CheckIsBlackList returns one row; flag "0" later
		// empties it again.
		assertTrue(db.updateVscContactBlackList("85222222222", "1")); // blacklist screen toggle
		c = db.CheckIsBlackList("85222222222"); // xmppsetting drops their messages
		assertEquals(1, c.getCount());
		c.close();
		for (contactbody b : db.getListBlackContacts()) { // the blacklist screen shows each flag
			// Every other contact in the list must carry flag "0".
			assertEquals(b.usernumber.equals("85222222222") ? "1" : "0", b.isblacklist);
		}
		db.updateVscContactBlackList("85222222222", "0");
		c = db.CheckIsBlackList("85222222222");
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void newsAndBulletinItemsTurnReadWhenOpened() {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("ItemID", "n1");
		item.put("channelID", "ch");
		// The same map is reused below, so n2 is inserted under the same channel ch.
		db.InsertNews(item);
		item.put("ItemID", "n2");
		db.InsertNews(item);
		assertTrue(db.updateNews_By_id("n1", "ch"));
		Cursor c = db.GetNews_By_id("ch"); // news: column 2 item id, 3 read flag
		HashMap<String, String> read = new HashMap<String, String>();
		while (c.moveToNext()) {
			read.put(c.getString(2), c.getString(3));
		}
		c.close();
		assertEquals("Y", read.get("n1"));
		assertEquals("N", read.get("n2"));
		// Only n2 is still unread, so the badge query returns one row.
		c = db.GetNewsNewMsg_By_channelID("ch"); // the channel's badge
		assertEquals(1, c.getCount());
		c.close();

		HashMap<String, Object> bullet = new HashMap<String, Object>();
		bullet.put("GroupID", "g1");
		bullet.put("ItemID", "b1");
		bullet.put("channelID", "c1");
		db.Insertbullet(bullet);
		c = db.Getbullet_By_channelid("g1", "c1");
		c.moveToFirst();
		assertEquals("b1", c.getString(2));
		assertEquals("N", c.getString(3));
		c.close();
		c = db.Getbullet_By_groupid1("g1"); // SimpleExpandListViewFragment: 0 group, 1 channel
		c.moveToFirst();
		assertEquals("g1", c.getString(0));
		assertEquals("c1", c.getString(1));
		c.close();
		// Marking b1 read by item, channel and group leaves group g1 with no unread rows.
		assertTrue(db.updatebullet_By_Item_channel_groupId("b1", "c1", "g1"));
		c = db.GetbulletNewMsg_By_groupid("g1");
		assertEquals(0, c.getCount());
		c.close();
		db.Delbullet_By_groupid("g1"); // group no longer sent by the server
		c = db.Getbulletallgroupid();
		// Deleting the only group leaves no group ids at all.
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void groupExtensionIsFoundForAnIncomingCall() {
		HashMap<String, Object> ext = new HashMap<String, Object>();
		ext.put("GroupID", "g1");
		ext.put("PhoneNo", "85244444444");
		ext.put("PhoneName", "Reception");
		ext.put("PhoneAlias", "rec");
		ext.put("PhoneExt", "801");
		ext.put("PhonePic", "http://127.0.0.1:18080/pic/r.png");
		ext.put("ShowFlag", "1");
		// The returned row id is passed to the update together with the phone number.
		long row = db.Insertcludeinfo(ext);
		assertTrue(db.updateCludeinfo_By_id("85244444444", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), row));

		Cursor c = db.Getcludeinfo_By_id("85244444444"); // incall_main_wait
		assertTrue(c.moveToFirst());
		assertEquals("g1", c.getString(1));
		assertEquals("Reception", c.getString(3));
		assertEquals("801", c.getString(5));
		assertEquals("http://127.0.0.1:18080/pic/r.png", c.getString(6));
		// Column 8 holds the picture written by the update, as a blob.
		assertNotNull(c.getBlob(8));
		c.close();
	}

	@Test
	public void downloadedStickerIsListedAndMarkedBought() {
		HashMap<String, Object> sticker = new HashMap<String, Object>();
		sticker.put("serial_num", "s1");
		sticker.put("sys_name", "cats");
		sticker.put("name", "Cats");
		sticker.put("c_name", "貓");
		sticker.put("desc", "cat set");
		sticker.put("price", "0.99");
		sticker.put("image_url", "http://127.0.0.1:18080/s1.png");
		sticker.put("isbuy", "N");
		sticker.put("strickertype", "1");
		sticker.put("expire_date", "2099-12-31");
		sticker.put("photo", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		db.InsertStricker(sticker);
		Cursor c = db.GetStrickerByNameAndID("s1", "cats"); // stricker_show skips stored ones
		assertEquals(1, c.getCount());
		c.close();

		HashMap<String, Object> bought = new HashMap<String, Object>();
		bought.put("isbuy", "1");
		bought.put("serial_num", "s1");
		// The update sets isbuy to "1" for the row with serial number s1.
		assertTrue(db.updateStrickerByserialID(bought, "s1")); // stricker_details after purchase

		c = db.GetStrickerByType("1");
		assertTrue(c.moveToFirst());
		assertEquals("s1", c.getString(1));
		assertEquals("cats", c.getString(2));
		assertEquals("Cats", c.getString(3));
		assertEquals("貓", c.getString(4));
		assertEquals("cat set", c.getString(6));
		assertEquals("0.99", c.getString(9));
		assertNotNull(c.getBlob(11));
		assertEquals("1", c.getString(12));
		// Column 14 holds the Chinese name again, as bytes decoded here with the default charset.
		assertEquals("貓", new String(c.getBlob(14)));
		assertEquals("2099-12-31", c.getString(18));
		c.close();
	}

	@Test
	public void countryIsFoundBySimPrefix() {
		HashMap<String, Object> hk = new HashMap<String, Object>();
		hk.put("countrynameen", "Hong Kong");
		hk.put("number", "852");
		hk.put("countryprefix", "HK");
		hk.put("countrynamezh", "香港");
		hk.put("countrynamezhs", "香港特别行政区");
		hk.put("countrynamejp", "香港");
		hk.put("pinyindex", "X");
		db.InserCountryCode(hk);

		// The lookup uses lowercase "hk" while "HK" was stored, so the prefix match is expected to
		// ignore case.
		Cursor c = db.GetCountryCode_By_prefix("hk"); // ICCIDFragment, from the SIM's country ISO
		assertTrue(c.moveToFirst());
		assertEquals("Hong Kong", c.getString(1));
		assertEquals("852", c.getString(2));
		assertEquals("香港", c.getString(4));
		assertEquals("香港特别行政区", c.getString(5));
		c.close();
	}
}
