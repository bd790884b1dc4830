/*
 * Opens the news and notices screens from the cloud tab's side menu, against the shared back end,
 * and checks what they load. The news screen fills news_group_list and childData from its reply,
 * and unread reads a channel's badge from a freshly built group view. Because that badge is set
 * after a delay, unread idles the looper before reading. The news test restarts the screen to show
 * that a read mark survives. The notices test checks that the arrow toggles a row's content
 * through the showcontent flag in listItem_notification.
 */
package com.Valbetor.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.ui.cloudpass;
import com.Valbetor.ui.news;
import com.Valbetor.ui.notification_info;
import com.Valbetor.ui.showtext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsNoticesTest extends GroupsTestBase {

	/**
	 * Returns the badge text of one channel's row, or "" when the badge is not visible, so an
	 * empty string means no unread count is shown.
	 */
	static String unread(ExpandableListView lv, int group) {
		View g = lv.getExpandableListAdapter().getGroupView(group, false, null, lv);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150)); // the count is read 100 ms later
		TextView badge = (TextView) g.findViewById(R.id.badge_txt);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/** Opens a screen of the cloud tab's side menu (sidemanuelbox) as a tap on its row does. */
	static <T extends android.app.Activity> ActivityController<T> fromSideMenu(int row, Class<T> screen) {
		cloudpass tab = Robolectric.buildActivity(cloudpass.class).setup().get();
		tab.findViewById(R.id.sidemanuel).performClick();
		// The side menu opens as a dialog on the cloud tab, and tapping one of its rows starts the
		// target screen.
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
		Intent i = shadowOf(tab).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// A controller is returned instead of the activity, so a test can drive the screen's
		// lifecycle as the news test does.
		return Robolectric.buildActivity(screen, i).setup();
	}

	/**
	 * News: the channels with their items (200015), each channel's unread count; opening an item
	 * shows its text and marks it read, which holds when news is opened again.
	 */
	@Test
	public void channelsWithReadState() throws Exception {
		ActivityController<news> c = fromSideMenu(R.id.ly_recentnews, news.class);
		final news n = c.get();
		waitFor(() -> n.news_group_list.size() == 2);
		ExpandableListView lv = (ExpandableListView) n.findViewById(R.id.list);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		assertEquals("Valbetor news", ((TextView) ad.getGroupView(0, false, null, lv).findViewById(R.id.content_001)).getText().toString());
		// Channel 0 starts with two unread items.
		assertEquals("2", unread(lv, 0));
		View item = ad.getChildView(0, 0, false, null, lv);
		assertEquals("Welcome to Valbetor", ((TextView) item.findViewById(R.id.child_text)).getText().toString());
		// Tapping a child starts showtext with the item's text in the content extra, and the
		// channel's count falls from 2 to 1.
		item.findViewById(R.id.childlayout).performClick();
		Intent shown = shadowOf(n).getNextStartedActivity();
		assertEquals(showtext.class.getName(), shown.getComponent().getClassName());
		assertEquals("Call and chat with any Valbetor user for free.", shown.getStringExtra("content"));
		assertEquals("1", unread(lv, 0));
		// The first screen goes through its full shutdown before a second one is built, so the
		// checks that follow see only state that outlived it.
		c.pause().stop().destroy();

		final news n2 = Robolectric.buildActivity(news.class).setup().get();
		waitFor(() -> n2.news_group_list.size() == 2);
		// After reopening, the opened first item is marked "Y" and the second is still "N", which
		// gives the unread count of 1.
		assertEquals("Y", n2.childData.get(0).get(0).get("isread"));
		assertEquals("N", n2.childData.get(0).get(1).get("isread"));
		assertEquals("1", unread((ExpandableListView) n2.findViewById(R.id.list), 0));
	}

	/** Notices (200014): the account's notices and the service ones; the arrow opens a notice's text. */
	@Test
	public void notices() throws Exception {
		final notification_info a = fromSideMenu(R.id.ly_anouncement, notification_info.class).get();
		waitFor(() -> a.listItem_notification.size() == 2);
		assertEquals("Cloud group ready", a.listItem_notification.get(0).get("ItemName"));
		ListView lv = (ListView) a.findViewById(R.id.notification_listview);
		View row = lv.getAdapter().getView(0, null, lv);
		// A notice's text starts hidden in its row.
		assertEquals(View.GONE, row.findViewById(R.id.content).getVisibility());
		row.findViewById(R.id.showcontent).performClick();
		// The size check keeps the lambda from indexing the list while it holds fewer than two
		// entries.
		waitFor(() -> "1".equals(a.listItem_notification.size() == 2 ? a.listItem_notification.get(0).get("showcontent") : null));
		// The row view is built again because the old one still shows the state from before the
		// tap.
		row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.content).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().startsWith("Group acme"));
	}
}
