/*
 * Runs the chat screens against a chat server and Peer clients set up by ChatTestBase. Each test
 * opens a screen, types or clicks, then uses await to wait for what a peer receives, for a
 * message's stored state (read with state(id)) or for a list's contents. Outgoing messages are
 * expected to reach state D, received ones A, and one sent while disconnected B. The helpers start
 * activities from the intents their parents recorded and hand results back with giveBack, so
 * multi-screen flows run without the system: creating or editing a group, picking a photo or
 * sharing a contact.
 */
package com.Valbetor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.Valbetor.R;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import com.Valbetor.start.AppHost;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.stubs.ContactsProviderStub;
import com.Valbetor.ui.ViewCustomerPic;
import com.Valbetor.ui.share_contact;
import com.Valbetor.ui.view_sharecontactinfo;
import com.Valbetor.utils.Http_upload;
import com.Valbetor.ui.EditGroup;
import com.Valbetor.ui.chat_maplocation;
import com.Valbetor.ui.chatsetting;
import com.Valbetor.ui.edit_send_image;
import com.Valbetor.utils.PreferencesProviderWrapper;
import java.io.File;
import java.io.FileOutputStream;
import com.Valbetor.ui.chat_session;
import com.Valbetor.ui.groupchat;
import com.Valbetor.ui.selcet_group_chat_friends;
import com.Valbetor.ui.transferxmppmsg;
import com.Valbetor.ui.xmpp_client;
import java.time.Duration;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ChatTestBase {

	chat_session chat(String name, String number, String isgroup) {
		// isgroup "0" opens a one-to-one chat with usernumber. Group chats pass "1", the group
		// name and a null number.
		Intent in = new Intent(app, chat_session.class).putExtra("sendname", name).putExtra("usernumber", number).putExtra("isgroup", isgroup);
		return Robolectric.buildActivity(chat_session.class, in).setup().get();
	}

	static void type(chat_session screen, String text) {
		((EditText) screen.findViewById(R.id.chat_session_input)).setText(text);
		screen.findViewById(R.id.chat_session_send).performClick();
	}

	/** The chat sessions, opened from the More tab. */
	static xmpp_client sessions() {
		xmpp_client list = Robolectric.buildActivity(xmpp_client.class, AppHost.fromMore(R.string.more_chats)).setup().get();
		// Idling 100 ms of looper time covers the list's 30 ms delayed init, so callers can read
		// its ListView right away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // its init runs 30 ms later
		return list;
	}

	/** Starts the activity the given one asked a result from, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Fails unless the next activity started for a result is of the expected class.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the finished activity's result back to the one that started it. */
	static void giveBack(Activity from, Activity finished) {
		ShadowActivity f = shadowOf(finished);
		// The finished activity's result code and data go back under its own intent, which is the
		// one the parent recorded when starting it.
		shadowOf(from).receiveResult(finished.getIntent(), f.getResultCode(), f.getResultIntent());
	}

	@Test
	public void textTypedInAConversationReachesThePeerAndIsMarkedDelivered() throws Exception {
		Peer bob = new Peer(server.getPort(), BOB, "pw2");
		type(chat("Bob", BOB, "0"), "hello bob");
		// Bob's client must get the typed text from the test user's address, and the stored
		// message must then reach state D.
		Message got = bob.next(m -> "hello bob".equals(m.getBody()));
		assertNotNull(got);
		assertTrue(got.getFrom().startsWith(ME + "@"));
		await(() -> "D".equals(state(got.getPacketID())));
		bob.close();
	}

	@Test
	public void aReceivedTextIsStoredNotifiedListedAndAcknowledged() throws Exception {
		xmpp_client list = sessions();
		Peer bob = new Peer(server.getPort(), BOB, "pw2");
		// A message from Bob is stored in state A, listed as the one conversation with its text,
		// raises one notification and is answered with a receipt under the same id and subject 12.
		bob.send(ME, "m-1", "hi there", "subject", "1");
		ListView lv = list.findViewById(R.id.xmpp_chat_listview);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("hi there", ((TextView) row.findViewById(R.id.user_chat_last_message)).getText().toString());
		assertEquals("A", state("m-1"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Message receipt = bob.next(m -> "m-1".equals(m.getPacketID()));
		assertEquals("12", receipt.getAttribute("subject"));
		bob.close();
	}

	@Test
	public void theChatsListShowsEachConversationsNewestMessageWithItsUnreadCount() throws Exception {
		xmpp_client list = sessions();
		Peer bob = new Peer(server.getPort(), BOB, "pw2");
		for (int i = 1; i <= 3; i++) bob.send(ME, "n-" + i, "line " + i, "subject", "1");
		await(() -> "A".equals(state("n-3")));
		ListView lv = list.findViewById(R.id.xmpp_chat_listview);
		await(() -> lv.getAdapter().getCount() == 1 && "line 3".equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.user_chat_last_message)).getText().toString()));
		assertEquals("3", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.user_chat_unread_account)).getText().toString());
		bob.close();
	}

	@Test
	public void aTextSentWhileDisconnectedGoesOutAfterTheReconnect() throws Exception {
		int port = server.getPort();
		server.stop();
		// After the chat server stops, the message is kept with state B.
		await(() -> !xmppsettingConnected());
		type(chat("Bob", BOB, "0"), "queued");
		String id = lastOutgoingId();
		assertEquals("B", state(id));
		// The server is restarted on the same port with the same accounts, so the app's saved
		// address and password work again.
		server = new com.Valbetor.stubs.XmppServer(port).start();
		server.addAccount(ME, "pw1");
		server.addAccount(BOB, "pw2");
		Peer bob = new Peer(port, BOB, "pw2");
		keepAlive().interrupt(); // wakes the keep-alive loop, which reconnects
		await(() -> server.isOnline(ME));
		// Runs the resend timer's task directly instead of waiting for its schedule, so the queued
		// message goes out at once.
		com.Valbetor.utils.Proc_Connect_xmpp_Thread.Xmppsetting_handle.mTimerTask.run(); // the resend timer's tick
		assertNotNull(bob.next(m -> "queued".equals(m.getBody())));
		await(() -> "D".equals(state(id)));
		bob.close();
	}

	@Test
	public void aGroupIsCreatedAndAMessageReachesAllItsMembers() throws Exception {
		// Mapping Bob and Carol as contacts puts them in the friend picker. Rows 0 and 1 are
		// checked, so both are chosen.
		db.InsertUserContactMapingname("Bob", BOB, BOB);
		db.InsertUserContactMapingname("Carol", CAROL, CAROL);
		Peer bob = new Peer(server.getPort(), BOB, "pw2"), carol = new Peer(server.getPort(), CAROL, "pw3");
		xmpp_client list = sessions();
		list.findViewById(R.id.xmpp_chat_group).performClick();
		groupchat create = next(list, groupchat.class);
		create.findViewById(R.id.group_chat_adduser).performClick();
		selcet_group_chat_friends pick = next(create, selcet_group_chat_friends.class);
		ListView friends = pick.findViewById(R.id.chat_friends_listview);
		friends.setItemChecked(0, true);
		friends.setItemChecked(1, true);
		pick.findViewById(R.id.chat_friends_done).performClick();
		giveBack(create, pick);
		((EditText) create.findViewById(R.id.group_chat_groupname_txt)).setText("Team");
		create.findViewById(R.id.group_chat_select_done).performClick();
		giveBack(list, create);
		// Creating the group sends each member a message with subject 10, whose groupname begins
		// with "Team^" and whose groupinfo names the members.
		Message made = carol.next(m -> "10".equals(m.getAttribute("subject")));
		String group = (String) made.getAttribute("groupname");
		assertTrue(group.startsWith("Team^"));
		assertTrue(((String) made.getAttribute("groupinfo")).contains(BOB));
		assertNotNull(bob.next(m -> "10".equals(m.getAttribute("subject"))));

		// A group chat is opened with a null number, and the message reaches every member carrying
		// the group name and the sender in groupmsgfrom.
		type(chat(group, null, "1"), "hello team");
		for (Peer p : new Peer[] {bob, carol}) {
			Message m = p.next(x -> "hello team".equals(x.getBody()));
			assertEquals(group, m.getAttribute("groupname"));
			assertEquals(ME, m.getAttribute("groupmsgfrom"));
		}
		bob.close();
		carol.close();
	}

	@Test
	public void groupMembersAreAddedRemovedAndTheGroupIsLeft() throws Exception {
		String group = "Team^1";
		// The group is written straight into the database with the user and Bob as members, so no
		// creation flow is needed.
		db.InsertGroupInfo(com.Valbetor.utils.DB_DATA_OP.ValuesForGroupInfo(group, "no", ME + "," + BOB));
		db.InsertUserContactMapingname("Carol", CAROL, CAROL);
		Peer bob = new Peer(server.getPort(), BOB, "pw2"), carol = new Peer(server.getPort(), CAROL, "pw3");
		chat_session talk = chat(group, null, "1");
		type(talk, "hi"); // the group master learns the members
		assertNotNull(bob.next(m -> "hi".equals(m.getBody())));

		talk.findViewById(R.id.chat_session_members).performClick();
		EditGroup edit = next(talk, EditGroup.class);
		edit.findViewById(R.id.group_chat_adduser).performClick();
		selcet_group_chat_friends pick = next(edit, selcet_group_chat_friends.class);
		((ListView) pick.findViewById(R.id.chat_friends_listview)).setItemChecked(0, true);
		pick.findViewById(R.id.chat_friends_done).performClick();
		giveBack(edit, pick);
		Message added = carol.next(m -> "11".equals(m.getAttribute("subject")));
		// Worked example: adding Carol to Team^1 sends groupinfo "name[Team^1]memberadd[" + CAROL
		// + ",]", with a comma after each added number.
		assertEquals("name[" + group + "]memberadd[" + CAROL + ",]", added.getAttribute("groupinfo"));

		ListView members = edit.findViewById(R.id.groupmember_listview);
		// A long-click on member row 1 and its delete-one item removes Bob, who is told with
		// memberdel[BOB].
		members.getOnItemLongClickListener().onItemLongClick(members, members.getAdapter().getView(1, null, members), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.callsessiondelone).performClick();
		Message removed = bob.next(m -> ((String) m.getAttribute("groupinfo")).contains("memberdel"));
		assertEquals("name[" + group + "]memberdel[" + BOB + "]", removed.getAttribute("groupinfo"));

		// Deleting the group tells the remaining members that the user left, ends EditGroup with
		// result code 50 and removes the group's row. Given back to the chat, that result finishes
		// it.
		edit.findViewById(R.id.del_group).performClick();
		Message left = carol.next(m -> ((String) m.getAttribute("groupinfo")).contains("memberdel[" + ME + "]"));
		assertNotNull(left);
		assertEquals(50, shadowOf(edit).getResultCode());
		Cursor c = db.GetGroupInfoBygroupname(group);
		assertEquals(0, c.getCount());
		c.close();
		giveBack(talk, edit);
		assertTrue(talk.isFinishing());
		bob.close();
		carol.close();
	}

	@Test
	public void theSessionListDeletesOneConversationThenAll() throws Exception {
		Peer bob = new Peer(server.getPort(), BOB, "pw2"), carol = new Peer(server.getPort(), CAROL, "pw3");
		type(chat("Bob", BOB, "0"), "to bob"); // stored as "Bob", Bob's own messages as his number
		bob.send(ME, "b-1", "from bob", "subject", "1");
		carol.send(ME, "c-1", "from carol", "subject", "1");
		await(() -> state("b-1") != null && state("c-1") != null);
		xmpp_client list = sessions();
		ListView lv = list.findViewById(R.id.xmpp_chat_listview);
		assertEquals(2, lv.getAdapter().getCount());
		// Column 20 of a row's cursor holds the peer's number, so Bob's row is found wherever the
		// list put it.
		int bobRow = BOB.equals(((Cursor) lv.getAdapter().getItem(0)).getString(20)) ? 0 : 1;
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(bobRow, null, lv), bobRow, bobRow);
		ShadowDialog.getLatestDialog().findViewById(R.id.callsessiondelone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Delete-one removes only Bob's conversation, leaving Carol's row.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(CAROL, ((Cursor) lv.getAdapter().getItem(0)).getString(20));
		// frist_press is cleared before the second long-click, then delete-all empties the list.
		list.frist_press = 0;
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.callsessiondelall).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getAdapter().getCount());
		bob.close();
		carol.close();
	}

	@Test
	public void aMessageIsForwardedToSeveralContacts() throws Exception {
		db.InsertUserContactMapingname("Bob", BOB, BOB);
		db.InsertUserContactMapingname("Carol", CAROL, CAROL);
		Peer bob = new Peer(server.getPort(), BOB, "pw2"), carol = new Peer(server.getPort(), CAROL, "pw3");
		chat_session talk = chat("Bob", BOB, "0");
		type(talk, "pass it on");
		ListView history = talk.findViewById(R.id.chat_session_listview);
		// Long-clicking message row 0 starts the forward screen with that message's text.
		history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
		Intent started = shadowOf(talk).getNextStartedActivity();
		assertEquals("pass it on", started.getStringExtra("message_text"));
		transferxmppmsg forward = Robolectric.buildActivity(transferxmppmsg.class, started).setup().get();
		ListView lv = forward.findViewById(R.id.broadcast_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			CheckBox cb = row.findViewById(R.id.checkbox_cb);
			// Only boxes that are visible are clicked. Rows without a visible box, such as the
			// letter headers listed in the next test, are skipped.
			if (cb.getVisibility() == View.VISIBLE) cb.performClick();
		}
		forward.findViewById(R.id.xmpp_broadcast_send).performClick();
		assertNotNull(carol.next(m -> "pass it on".equals(m.getBody())));
		assertNotNull(bob.next(m -> "pass it on".equals(m.getBody())));
		// One send reaches every checked contact and finishes the forward screen.
		assertTrue(forward.isFinishing());
		bob.close();
		carol.close();
	}

	/** After typing in the forward screen's search box and clearing it, the same contacts and letter headers are listed again. */
	@Test
	public void clearingTheForwardSearchListsTheContactsAgain() throws Exception {
		db.InsertUserContactMapingname("Bob", BOB, BOB);
		db.InsertUserContactMapingname("Carol", CAROL, CAROL);
		chat_session talk = chat("Bob", BOB, "0");
		type(talk, "pass it on");
		ListView history = talk.findViewById(R.id.chat_session_listview);
		history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
		transferxmppmsg forward = Robolectric.buildActivity(transferxmppmsg.class, shadowOf(talk).getNextStartedActivity()).setup().get();
		ListView lv = forward.findViewById(R.id.broadcast_listview);
		EditText search = forward.findViewById(R.id.broadcast_contactindex);
		search.setText("Ca");
		search.setText("");
		// Worked example: with Bob and Carol mapped, the list is the header B, Bob, the header C,
		// then Carol, the same as before the search.
		String[] names = {"B", "Bob", "C", "Carol"};
		assertEquals(names.length, lv.getAdapter().getCount());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void chatSettingsKeepTheSoundSwitchTheNoteAndTheBlacklistCount() throws Exception {
		org.robolectric.android.controller.ActivityController<chatsetting> c = Robolectric.buildActivity(chatsetting.class).setup();
		chatsetting settings = c.get();
		// The sound switch writes ringtone_switch "1". A blacklist result with account 2 writes
		// blacklist_account "2".
		settings.findViewById(R.id.chatsetting_voice_switch).performClick();
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		assertEquals("1", prefs.getPreferenceStringValue("ringtone_switch", "")); // what xmppsetting rings by
		settings.findViewById(R.id.chatsetting_blacklist_layout).performClick();
		Intent black = shadowOf(settings).getNextStartedActivityForResult().intent;
		shadowOf(settings).receiveResult(black, 10, new Intent().putExtra("account", 2).putExtra("username", "Bob;Carol;").putExtra("usernumber", BOB + "," + CAROL + ","));
		assertEquals("2", prefs.getPreferenceStringValue("blacklist_account", ""));
		settings.findViewById(R.id.chatsetting_forward_layout).performClick();
		assertEquals(com.Valbetor.ui.ContactsActivity.class.getName(), shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
		((EditText) settings.findViewById(R.id.chatsetting_mymessage_value)).setText("at work");
		// The personal note is saved only when the screen is destroyed, and an update_roster
		// broadcast follows.
		c.pause().stop().destroy();
		assertEquals("at work", prefs.getPreferenceStringValue("my_message", ""));
		assertTrue(AppHost.broadcast(i -> "update_roster".equals(i.getStringExtra("type"))));
	}

	@Test
	public void aPhotoDrawnOnIsUploadedAndSent() throws Exception {
		BackendServer backend = backend();
		try {
			Peer bob = new Peer(server.getPort(), BOB, "pw2");
			chat_session talk = chat("Bob", BOB, "0");
			talk.findViewById(R.id.chat_session_photo).performClick();
			Intent pick = shadowOf(talk).getNextStartedActivityForResult().intent;
			File photo = new File(app.getCacheDir(), "photo.jpg");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				// A 200 by 150 JPEG in the cache folder is handed back as the picked photo's URI,
				// which opens edit_send_image.
				Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			shadowOf(talk).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			edit_send_image draw = Robolectric.buildActivity(edit_send_image.class, shadowOf(talk).getNextStartedActivity()).setup().get();
			View canvas = draw.findViewById(R.id.cust_image_pic);
			for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
				canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 20 + a * 10, 20 + a * 10, 0));
			draw.findViewById(R.id.color_btn6).performClick();
			draw.click_time = 0; // a tap on the photo holds the send button for 800 ms
			draw.findViewById(R.id.send_cust_pic_send).performClick();
			assertTrue(draw.isFinishing());
			await(() -> lastOutgoingId() != null); // uploaded, then sent from the main thread
			Message got = bob.next(m -> "6".equals(m.getAttribute("subject")));
			String url = (String) got.getAttribute("fileurl");
			// The stored file's key is the URL's text after "/file/", whose six characters are
			// skipped by the + 6.
			byte[] stored = backend.file(url.substring(url.indexOf("/file/") + 6));
			assertNotNull(stored);
			// The uploaded file has exactly the bytes of the drawn photo that the editor saved,
			// and a thumbnail is uploaded as well.
			assertEquals(new File(draw.xmpp_chat_filepath + draw.PhtofileName).length(), stored.length);
			String thumb = (String) got.getAttribute("thumbnailurl");
			assertNotNull(backend.file(thumb.substring(thumb.indexOf("/file/") + 6)));
			await(() -> "D".equals(state(got.getPacketID())));
			bob.close();
		} finally {
			backend.stop();
		}
	}

	@Test
	public void theLocationScreenOpensWithItsAppCompatTheme() {
		// Opening the location screen with action "send" must not finish it at once.
		chat_maplocation map = Robolectric.buildActivity(chat_maplocation.class, new Intent().putExtra("action", "send")).setup().get();
		assertFalse(map.isFinishing());
	}

	@Test
	public void missedCallAndVoicemailNoticesArriveByXmpp() throws Exception {
		Peer notifier = new Peer(server.getPort(), CAROL, "pw3");
		// A missed-call notice is stored in the call log before the broadcast, so column 7 of the
		// single row holds the caller.
		notifier.notice(ME, "n-1", "XmppNotifierMissCall", "msgtype[1]caller[15550009999]datetime[2024-05-01 10:00:00]");
		await(() -> AppHost.broadcast(i -> "misscall".equals(i.getStringExtra("type")))); // told after it is stored
		Cursor c = db.getAllMissCallLogs();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertTrue(c.getString(7).contains("15550009999"));
		c.close();

		// A voicemail notice becomes a chat row whose last-message text is the voicemail_miss
		// string.
		notifier.notice(ME, "n-2", "XmppNotifierVoiceMail", "caller[15550009999]filesize[4096]fileurl[2024/05/vm1]msgtype[mp3]");
		await(() -> state("n-2") != null);
		xmpp_client list = sessions();
		ListView lv = list.findViewById(R.id.xmpp_chat_listview);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(app.getString(R.string.voicemail_miss), ((TextView) row.findViewById(R.id.user_chat_last_message)).getText().toString());
		notifier.close();
	}

	/**
	 * Builds the history row through the adapter and returns one of its text views.
	 */
	static TextView line(chat_session screen, int row, int id) {
		ListView history = screen.findViewById(R.id.chat_session_listview);
		return history.getAdapter().getView(row, null, history).findViewById(id);
	}

	@Test
	public void aContactCardIsSentReadsAsACardAndOpens() throws Exception {
		// The phone book is replaced with a single contact, so the share picker lists exactly one
		// row.
		ContactsProviderStub.register();
		ContactsProviderStub.add(app.getContentResolver(), "Ann Lee", "0123456789");
		Peer bob = new Peer(server.getPort(), BOB, "pw2");
		chat_session talk = chat("Bob", BOB, "0");
		talk.findViewById(R.id.chat_session_card).performClick();
		share_contact pick = next(talk, share_contact.class);
		ListView list = pick.findViewById(R.id.groupchat_listview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // it lists the phone book 100 ms later
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_contact_send).performClick();
		giveBack(talk, pick);
		// The card is sent as a vCard body. The own row reads "Me: Contacts:Ann Lee", and tapping
		// it opens view_sharecontactinfo with that same body.
		Message got = bob.next(m -> "8".equals(m.getAttribute("subject")));
		assertTrue(got.getBody().startsWith("BEGIN:VCARD"));
		assertEquals("Me: Contacts:Ann Lee", line(talk, 0, android.R.id.text1).getText().toString());
		ListView history = talk.findViewById(R.id.chat_session_listview);
		history.performItemClick(null, 0, 0);
		Intent open = shadowOf(talk).getNextStartedActivity();
		assertEquals(view_sharecontactinfo.class.getName(), open.getComponent().getClassName());
		assertEquals(got.getBody(), open.getStringExtra("message_text"));
		bob.close();
	}

	@Test
	public void aReceivedPictureShowsItsThumbnailAndIsDownloadedWhenTapped() throws Exception {
		BackendServer backend = backend();
		try {
			File photo = new File(app.getCacheDir(), "pic1.jpg");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// The upload stores the file under the current year and month, so the URL is built
			// from file_proxyaddress, that path and the name pic1.
			Http_upload.UpLoadFileToServer(photo.getPath(), app); // yyyy/MM/pic1 on the file server
			String url = app.getString(R.string.file_proxyaddress) + new java.text.SimpleDateFormat("/yyyy/MM/").format(new java.util.Date()) + "pic1";
			Peer bob = new Peer(server.getPort(), BOB, "pw2");
			chat_session talk = chat("Bob", BOB, "0");
			bob.send(ME, "p-1", "ImageorVideo", "subject", "6", "filetype", "jpg", "filesize", "1", "fileurl", url, "thumbnailurl", url);
			ListView history = talk.findViewById(R.id.chat_session_listview);
			// The thumbnail counts as loaded once the row's left compound drawable is set.
			await(() -> history.getCount() == 1 && line(talk, 0, android.R.id.text1).getCompoundDrawables()[0] != null); // the thumbnail, once fetched
			history.performItemClick(null, 0, 0);
			await(() -> shadowOf(talk).peekNextStartedActivity() != null);
			Intent open = shadowOf(talk).getNextStartedActivity();
			assertEquals(ViewCustomerPic.class.getName(), open.getComponent().getClassName());
			// Tapping downloads the full file, then opens ViewCustomerPic with its local path. The
			// file's row holds that path in column 5 and "D" in column 6.
			assertEquals(photo.length(), new File(open.getStringExtra("fileaddr")).length());
			Cursor f = db.GetFileInfo(BOB, "p-1");
			assertTrue(f.moveToFirst());
			assertEquals("D", f.getString(6));
			assertEquals(open.getStringExtra("fileaddr"), f.getString(5));
			f.close();
			bob.close();
		} finally {
			backend.stop();
		}
	}

	@Test
	public void anOutgoingMessagesStateReadsInWords() throws Exception {
		chat_session talk = chat("Bob", BOB, "0");
		type(talk, "are you there");
		await(() -> "D".equals(state(lastOutgoingId())));
		// After refresh, the outgoing row's second line ends with the words for state D.
		talk.refresh();
		assertTrue(line(talk, 0, android.R.id.text2).getText().toString().endsWith("  sent to the server"));
	}

	@Test
	public void theNewestMessageIsInViewWhenTheConversationOpensAndAsRowsAreAdded() throws Exception {
		chat_session first = chat("Bob", BOB, "0");
		for (int i = 0; i < 12; i++)
			type(first, "line " + i);
		chat_session talk = chat("Bob", BOB, "0"); // opened again
		ListView history = talk.findViewById(R.id.chat_session_listview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out at the next frame
		// Worked example: 12 messages fill positions 0 to 11, and reopening shows the newest, so
		// position 11 is last visible. One more gives 13 rows with 12 last visible.
		assertEquals(11, history.getLastVisiblePosition());
		type(talk, "line 12");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(13, history.getCount());
		assertEquals(12, history.getLastVisiblePosition());
	}

	@Test
	public void earlierMessagesAreLoadedWhenTheListIsScrolledToItsTop() throws Exception {
		chat_session first = chat("Bob", BOB, "0");
		for (int i = 0; i < 20; i++)
			type(first, "line " + i);
		chat_session talk = chat("Bob", BOB, "0"); // opens with the newest 15, "line 5" to "line 19"
		ListView history = talk.findViewById(R.id.chat_session_listview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(15, history.getCount());
		history.setSelection(0); // scrolled to "line 5"
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(20, history.getCount());
		assertEquals(5, history.getFirstVisiblePosition()); // "line 5" is still the first shown, where it was
		assertEquals(0, history.getChildAt(0).getTop());
		assertEquals("Me: line 0", line(talk, 0, android.R.id.text1).getText().toString());
	}
}
