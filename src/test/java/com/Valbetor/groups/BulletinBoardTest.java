/*
 * Drives the cloud tab's bulletin board against the back end. publish posts two RSS channels for
 * the group through SetGroupRSS and openBoard opens the board. The tests then wait for the
 * fragment's bulletinlist to fill before reading rows through the expandable list's adapter. Read
 * state is checked on screen through the group row's badge, and in the item maps after the board
 * is reopened. Request counts from the inherited count show which back-end calls each scenario
 * made.
 */
package com.Valbetor.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.tree_view.SimpleExpandListViewFragment;
import com.Valbetor.tree_view.SimpleExpandableListViewAdapter;
import com.Valbetor.ui.cloudpass;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BulletinBoardTest extends GroupsTestBase {

	/** The cloud tab (cloudpass) with its bulletin board tab pressed. */
	static ActivityController<cloudpass> openBoard() {
		// setup() takes the activity through create, start and resume; after the click, idling the
		// main looper runs the posted work, so the fragment is attached before board() looks it
		// up.
		ActivityController<cloudpass> c = Robolectric.buildActivity(cloudpass.class).setup();
		c.get().findViewById(R.id.bulletinboard).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return c;
	}

	static SimpleExpandListViewFragment board(ActivityController<cloudpass> c) {
		return (SimpleExpandListViewFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly);
	}

	static String date(long offsetMs) {
		// GMT with milliseconds after a plus sign; offsets are in milliseconds, so -3600000 is one
		// hour ago and 86400000 one day ahead.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSS");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(System.currentTimeMillis() + offsetMs);
	}

	static JSONObject item(String name, String date) throws Exception {
		return new JSONObject().put("ItemID", "0").put("ItemName", name).put("ItemDesc", name + " desc").put("ItemContent", name + " text")
				.put("ItemLink", "").put("ItemPriority", "0").put("ItemPubilshDate", date);
	}

	/** Publishes two channels through SetGroupRSS: "News" (2 items) and "Events" (1 item, 1 reserved for tomorrow). */
	void publish(String extra) throws Exception {
		// extra changes only the second News item's name, so callers can publish different
		// content.
		JSONArray ch = new JSONArray()
				.put(new JSONObject().put("ChannelName", "News").put("ChannelDesc", "Company news")
						.put("Items", new JSONArray().put(item("Opening", date(-3600000))).put(item("Holiday" + extra, date(-7200000)))))
				.put(new JSONObject().put("ChannelName", "Events").put("ChannelDesc", "")
						.put("Items", new JSONArray().put(item("Party", date(-60000))).put(item("Later", date(86400000)))));
		JSONObject body = new JSONObject().put("PhoneNo", owner).put("Token", token).put("RSSJson", new JSONObject().put("Channels", ch));
		// RetCode "00" is the reply the test requires before the board is opened.
		assertEquals("00", new JSONObject(com.Valbetor.utils.httpgetdataserver.post(BASE + "SetGroupRSS", body.toString().getBytes("UTF-8"),
				"application/json")).getString("RetCode"));
	}

	static int unread(ExpandableListView lv) {
		// Builds group 0's row view; a badge that isn't visible counts as 0 unread, otherwise its
		// text is parsed as the count.
		View g = lv.getExpandableListAdapter().getGroupView(0, false, null, lv);
		TextView badge = (TextView) g.findViewById(R.id.badge_txt);
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
	}

	/**
	 * Bulletin board: groups (200021), then each group's channels (200022): the published items
	 * show under their channels, the reserved one does not; tapping an item opens it and marks it
	 * read, and the mark is still there when the board is opened again (from the SHA256 cache, with
	 * no second 200022).
	 */
	@Test
	public void groupsChannelsItemsReadState() throws Exception {
		publish("");
		ActivityController<cloudpass> c = openBoard();
		final SimpleExpandListViewFragment f = board(c);
		// Loading is asynchronous, so the test waits for the one group and both of its channels.
		waitFor(() -> f.bulletinlist.size() == 1 && f.bulletinlist.get(0).ChannelsList.size() == 2);
		ExpandableListView lv = (ExpandableListView) c.get().findViewById(R.id.tree_view_simple);
		SimpleExpandableListViewAdapter ad = (SimpleExpandableListViewAdapter) lv.getExpandableListAdapter();
		assertEquals("acme", ((TextView) ad.getGroupView(0, false, null, lv).findViewById(R.id.content_001)).getText().toString());
		// Three children: the two News items plus Party; Later, dated a day ahead, is not shown.
		assertEquals(3, ad.getChildrenCount(0));
		View first = ad.getChildView(0, 0, false, null, lv);
		assertEquals("News - Company news", ((TextView) first.findViewById(R.id.deptname)).getText().toString());
		assertEquals("Opening", ((TextView) first.findViewById(R.id.child_text)).getText().toString());
		assertEquals("Party", ((TextView) ad.getChildView(0, 2, false, null, lv).findViewById(R.id.child_text)).getText().toString());
		assertEquals(3, unread(lv));
		// Tapping the first item shows its content and hides its badge, and the group's unread
		// count drops from 3 to 2.
		first.findViewById(R.id.childlayout).performClick();
		View opened = ad.getChildView(0, 0, false, null, lv);
		assertEquals(View.VISIBLE, opened.findViewById(R.id.content).getVisibility());
		assertEquals("Opening text", ((TextView) opened.findViewById(R.id.content)).getText().toString());
		assertEquals(View.GONE, opened.findViewById(R.id.badge_txt).getVisibility());
		assertEquals(2, unread(lv));
		c.pause().stop().destroy();

		ActivityController<cloudpass> c2 = openBoard();
		final SimpleExpandListViewFragment f2 = board(c2);
		waitFor(() -> f2.bulletinlist.size() == 1 && f2.bulletinlist.get(0).ChannelsList.size() == 2);
		@SuppressWarnings("unchecked")
		HashMap<String, Object> opening = (HashMap<String, Object>) f2.bulletinlist.get(0).ChannelsList.get(0).Items.get(0);
		assertEquals("Y", opening.get("isread"));
		assertEquals(2, unread((ExpandableListView) c2.get().findViewById(R.id.tree_view_simple)));
		// GetRss is counted twice, once per opening, but Rss_Req only once: the second opening
		// takes its channels from the cache.
		assertEquals(2, count("GetRss"));
		assertEquals(1, count("Rss_Req"));
	}

	/** Leaving the board right after the group list arrives does not crash the app. */
	@Test
	public void leaveBeforeChannelRequest() throws Exception {
		publish("");
		ActivityController<cloudpass> c = openBoard();
		final SimpleExpandListViewFragment f = board(c);
		waitFor(() -> f.bulletinlist.size() == 1);
		assertEquals(0, f.bulletinlist.get(0).ChannelsList.size());
		c.pause().stop().destroy();
		// Advances the main looper two seconds after destroy so delayed work can run; no Rss_Req
		// may go out.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(0, count("Rss_Req"));
	}
}
