/*
 * Drives the app's chat screen and send timer against the local XMPP server, then checks the state
 * letter stored for each outgoing message: D after the server's ack and E after the peer's
 * receipt. Each test logs in Smack peers, sends or plants a message, and polls the database
 * through await until the expected state or read count appears.
 */
package com.Valbetor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import com.Valbetor.R;
import com.Valbetor.ui.chat_session;
import com.Valbetor.utils.DB_DATA_OP;
import com.Valbetor.utils.Proc_Connect_xmpp_Thread;
import com.Valbetor.utils.xmppsetting;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends ChatTestBase {

	/**
	 * Opens the chat screen for a contact or group, types the text and clicks send, then takes the
	 * id of the newest stored outgoing row.
	 */
	String send(String name, String number, String isgroup, String text) {
		Intent in = new Intent(app, chat_session.class).putExtra("sendname", name).putExtra("usernumber", number).putExtra("isgroup", isgroup);
		chat_session screen = Robolectric.buildActivity(chat_session.class, in).setup().get();
		((EditText) screen.findViewById(R.id.chat_session_input)).setText(text);
		screen.findViewById(R.id.chat_session_send).performClick();
		return lastOutgoingId();
	}

	@Test
	public void theServersAckMakesItDAndThePeersReceiptMakesItE() throws Exception {
		Peer bob = new Peer(server.getPort(), BOB, "pw2");
		String id = send("Bob", BOB, "0", "did you get it");
		await(() -> "D".equals(state(id)));
		bob.send(ME, id, "Receipt", "receipt", "1", "subject", "12", "groupname", "");
		await(() -> "E".equals(state(id)));
		bob.close();
	}

	@Test
	public void messagesLeftUnsentByAnEarlierRunAreSentOnTheFirstTimerTick() throws Exception {
		Peer bob = new Peer(server.getPort(), BOB, "pw2");
		// With the timer cancelled, only the explicit tick below runs its task, so the send
		// happens at a known point.
		Proc_Connect_xmpp_Thread.Xmppsetting_handle.mTimer.cancel(); // the test ticks it
		chat_session.SaveMsgToDb(app, db, "Bob", BOB, "0", ME, "from last time", "1", "old-1", null, null, null, null);
		xmppsetting.getdbunsendmsg = false; // on a slow start the timer's own first tick (at 5 s) has come already
		xmppsettingTick();
		Message got = bob.next(m -> "old-1".equals(m.getPacketID()));
		assertEquals("from last time", got.getBody());
		await(() -> "D".equals(state("old-1")));
		bob.close();
	}

	@Test
	public void eachGroupMembersReceiptIsCountedOnce() throws Exception {
		String group = "Team^2";
		db.InsertGroupInfo(DB_DATA_OP.ValuesForGroupInfo(group, "no", ME + "," + BOB + "," + CAROL));
		Peer bob = new Peer(server.getPort(), BOB, "pw2"), carol = new Peer(server.getPort(), CAROL, "pw3");
		String id = send(group, null, "1", "read me");
		assertNotNull(carol.next(m -> id.equals(m.getPacketID())));
		// Bob's receipt is sent twice to check that a repeated receipt from one member adds
		// nothing.
		for (Object[] r : new Object[][] {{bob, BOB}, {bob, BOB}, {carol, CAROL}})
			((Peer) r[0]).send(ME, id, "Receipt", "subject", "12", "groupname", group, "groupmsgfrom", (String) r[1]);
		// Three receipts arrive, but the expected count is 2, one for each distinct member.
		await(() -> read(id) == 2);
		Cursor c = db.GetReceiveNumber(id);
		c.moveToFirst();
		assertEquals(2, c.getInt(1));
		String readers = c.getString(2);
		// Each reader is stored as "[number]" and all numbers have 11 digits, so two readers give
		// 2 × (11 + 2) = 26 characters; a second Bob entry would make it 39.
		assertEquals(2 * (BOB.length() + 2), readers.length());
		assertTrue(readers.contains("[" + BOB + "]") && readers.contains("[" + CAROL + "]"));
		c.close();
		bob.close();
		carol.close();
	}

	/**
	 * Column 0 of GetReceiveNumber holds the read count; -1 means no row exists for the id.
	 */
	int read(String id) {
		Cursor c = db.GetReceiveNumber(id);
		int n = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return n;
	}

	/**
	 * Runs one timer tick synchronously on the test thread.
	 */
	static void xmppsettingTick() {
		Proc_Connect_xmpp_Thread.Xmppsetting_handle.mTimerTask.run();
	}
}
