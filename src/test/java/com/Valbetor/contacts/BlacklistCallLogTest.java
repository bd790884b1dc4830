/*
 * Robolectric tests for three screens: the blacklist picker, the single call-history screen, and
 * the Dialer's call-log list. Each test seeds the app database directly through DBAdapter (and the
 * phone book through GetPhoneBook.Resetuserlist), builds the activity, and then checks either the
 * shown views or the database. The blacklist tests read the mark back through CheckIsBlackList.
 * The call-log tests follow the flow from a row to showcallhistory and on to the Dialer.
 */
package com.Valbetor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.ui.Dialer;
import com.Valbetor.ui.GetPhoneBook;
import com.Valbetor.ui.blacklist;
import com.Valbetor.ui.showcallhistory;
import com.Valbetor.utils.CallLogHelper;
import com.Valbetor.utils.xmppsetting;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BlacklistCallLogTest {
	/**
	 * Opens the database, treats any row returned by CheckIsBlackList as blacklisted, then closes
	 * the cursor and the database before returning.
	 */
	private static boolean blacklisted(String number) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.CheckIsBlackList(number);
		boolean black = c.getCount() > 0;
		c.close();
		db.close();
		return black;
	}

	/**
	 * Asks the adapter for a row with no view to recycle, so each call builds a fresh row from the
	 * adapter's current state. That is what makes "shown again" checkable. It returns the row's
	 * ViewHolder tag.
	 */
	private static blacklist.ViewHolder row(blacklist a, int position) {
		ListView list = a.findViewById(R.id.groupchat_listview);
		return (blacklist.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
	}

	/** J11: app users with a phone-book name are listed; ticking marks one blacklisted, unticking clears it. */
	@Test
	public void contactIsMarkedAndUnmarkedBlacklisted() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// Arguments are name, phone-book number and app account number. Only mapped contacts that
		// also have a phone-book name are listed.
		db.InsertUserContactMapingname("Ann Lee", "0123456789", "8801001");
		db.InsertUserContactMapingname("Bob Ong", "0198765432", "8801002");
		db.close();
		HashMap<String, Object> phoneBook = new HashMap<>();
		phoneBook.put("0123456789", "Ann Lee");
		phoneBook.put("0198765432", "Bob Ong");
		// Replaces the cached phone book so that the list shows exactly these two names.
		GetPhoneBook.Resetuserlist(phoneBook);

		blacklist a = Robolectric.buildActivity(blacklist.class, new Intent()).setup().get();
		ListAdapter rows = ((ListView) a.findViewById(R.id.groupchat_listview)).getAdapter();
		assertEquals(4, rows.getCount()); // A, Ann Lee, B, Bob Ong
		// Position 1 is Ann Lee because position 0 is her "A" section header.
		blacklist.ViewHolder ann = row(a, 1);
		assertEquals("Ann Lee", ann.username.getText().toString());
		ann.checkbox_cb.performClick();
		assertTrue(blacklisted("0123456789"));
		// Done finishes with result code 10. Each picked name is followed by ";" and each number
		// by ",".
		a.findViewById(R.id.group_chat_select_done).performClick();
		assertEquals(10, shadowOf(a).getResultCode());
		assertEquals("Ann Lee;", shadowOf(a).getResultIntent().getStringExtra("username"));
		assertEquals("0123456789,", shadowOf(a).getResultIntent().getStringExtra("usernumber"));

		// A new activity has no in-memory state, so the ticked box here must come from the stored
		// blacklist mark.
		blacklist again = Robolectric.buildActivity(blacklist.class, new Intent()).setup().get();
		ann = row(again, 1);
		assertTrue(ann.checkbox_cb.isChecked());
		ann.checkbox_cb.performClick();
		assertEquals(false, blacklisted("0123456789"));
	}

	/** A ticked contact stays ticked when its row is shown again (scrolled back into view). */
	@Test
	public void tickedContactStaysTickedWhenRowIsShownAgain() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.InsertUserContactMapingname("Ann Lee", "0123456789", "8801001");
		db.close();
		HashMap<String, Object> phoneBook = new HashMap<>();
		phoneBook.put("0123456789", "Ann Lee");
		GetPhoneBook.Resetuserlist(phoneBook);

		blacklist a = Robolectric.buildActivity(blacklist.class, new Intent()).setup().get();
		blacklist.ViewHolder ann = row(a, 1);
		assertEquals("Ann Lee", ann.username.getText().toString());
		ann.checkbox_cb.performClick();
		assertTrue(blacklisted("0123456789"));
		// A freshly built row for the same position must show the tick taken from the new state,
		// not from the first inflation.
		assertTrue("row shown again is unticked", row(a, 1).checkbox_cb.isChecked());
	}

	/** J12: one call-log entry is shown; call back opens the dialer with its number. */
	@Test
	public void callLogEntryIsShownAndCalledBack() {
		ContentValues v = new ContentValues();
		// SIP address with a display name; the screen must show only the user part, 8801002.
		v.put("number", "\"Bob\" <sip:8801002@127.0.0.1>");
		v.put("date", System.currentTimeMillis());
		// 125 seconds is 2 minutes 5 seconds, which is why the duration format gets 2 and 5.
		v.put("duration", 125);
		// Type 2 is expected to be shown as outgoing.
		v.put("type", 2);
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		long id = db.insertCallLog(v);
		db.close();

		showcallhistory a = Robolectric.buildActivity(showcallhistory.class, new Intent().putExtra("_id", (int) id)).setup().get();
		assertEquals("8801002", text(a, R.id.callBackNumber));
		assertEquals(a.getString(R.string.callDetailsDurationFormat, 2L, 5L), text(a, R.id.duration));
		assertEquals(a.getString(R.string.type_outgoing), text(a, R.id.type));

		a.findViewById(R.id.call_history_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Dialer.class.getName(), dial.getComponent().getClassName());
		Dialer d = Robolectric.buildActivity(Dialer.class, dial).setup().get();
		assertEquals("8801002", text(d, R.id.digits));
		// Calling back finishes the history screen after the Dialer starts.
		assertTrue(a.isFinishing());
	}

	/** The Dialer tab lists the call log newest first; a tapped row opens showcallhistory with its _id. */
	@Test
	public void dialerListsTheCallLogAndOpensARow() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// Both rows share this base time: row i is i minutes later, so Bob Ong is stamped 10:01
		// and Ann Lee 10:00.
		long date = xmppsetting.strToDateLong("2024-05-01 10:00:00").getTime();
		long[] id = new long[2];
		for (int i = 0; i < 2; i++) {
			ContentValues v = new ContentValues();
			v.put("name", i == 0 ? "Ann Lee" : "Bob Ong");
			v.put("number", "<sip:8801002@127.0.0.1>");
			v.put("date", date + i * 60000);
			v.put("type", 3);
			id[i] = db.insertCallLog(v);
		}
		db.close();

		Dialer d = Robolectric.buildActivity(Dialer.class, new Intent()).setup().get();
		ListView list = d.findViewById(R.id.calllog_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is Bob Ong, the newer entry, which shows the newest-first order.
		assertEquals("Bob Ong", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		// Only the leading date and time is checked; whatever text follows it is not compared.
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith("May 1, 2024 at 10:01"));
		// Position 1 is the older Ann Lee row, so the opened intent must carry the first inserted
		// id.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(showcallhistory.class.getName(), open.getComponent().getClassName());
		assertEquals((int) id[0], open.getIntExtra("_id", -1));
	}

	/** A call-log row shows a face: with no contact photo, the name's initials drawn on contact_bg. */
	@Test
	public void dialerRowShowsTheCallersFace() throws InterruptedException {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// The entry is built by the helper used for missed calls. It has a name but no contact
		// photo, so the initials face is expected.
		db.insertCallLog(CallLogHelper.logValuesForMissCall(RuntimeEnvironment.getApplication(), "<sip:8801003@127.0.0.1>", "Cai Wen", System.currentTimeMillis()));
		db.close();

		Dialer d = Robolectric.buildActivity(Dialer.class, new Intent()).setup().get();
		// getChildAt(0) relies on setup() having laid out the list.
		ImageView face = ((ListView) d.findViewById(R.id.calllog_list)).getChildAt(0).findViewById(R.id.calllog_face);
		// The face is loaded off the main thread. The loop runs the main looper every 20 ms until
		// a drawable is set, for up to 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; face.getDrawable() == null && System.currentTimeMillis() < end; Thread.sleep(20))
			ShadowLooper.idleMainLooper();
		Bitmap bg = BitmapFactory.decodeResource(d.getResources(), R.drawable.contact_bg);
		// Only the width is compared: a bitmap as wide as contact_bg shows that the initials were
		// drawn on it.
		assertEquals(bg.getWidth(), ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * Reads a TextView's text by view id on the given activity.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
