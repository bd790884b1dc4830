/*
 * Robolectric tests of the extension directory shown first on the cloud tab. open builds the
 * cloudpass activity, directory returns its fragment, and the tests drive the expandable list of
 * groups and their members. The first test checks rendering, search and the three call buttons.
 * The second opens the tab three times and uses the back end's count of GroupPhoneList requests to
 * show when members are fetched again.
 */
package com.Valbetor.groups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.tree_view.groupextensionExpandListViewFragment;
import com.Valbetor.ui.cloudpass;
import com.Valbetor.ui.incall_main_wait;

import java.util.HashMap;

import com.Valbetor.utils.httpgetdataserver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest extends GroupsTestBase {

	/** The cloud tab (cloudpass), which shows the extension directory first. */
	static ActivityController<cloudpass> open() {
		// setup() takes the activity through create, start, resume and visible, so the fragment is
		// attached by the time directory is called.
		return Robolectric.buildActivity(cloudpass.class).setup();
	}

	static groupextensionExpandListViewFragment directory(ActivityController<cloudpass> c) {
		// bulletinlist holds the groups, and each group's Items holds its members.
		return (groupextensionExpandListViewFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly2);
	}

	static String text(View v, int id) {
		// Only for ids that belong to a TextView, or the cast fails.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Extension directory: the groups (200018), opening one (200020) lists its members, the
	 * search keeps the matching one, and the call buttons of a tapped member start the call
	 * screen as a video (1005), free (1) or paid (2) call. A member listed with ShowFlag "N" is
	 * shown without the number.
	 */
	@Test
	public void groupsMembersSearchCall() throws Exception {
		// Before the tab opens, the member is stored with extension 802 and ShowFlag "N", so child
		// row 1 below must hide its number.
		httpgetdataserver.post(BASE + "SetLeaderPhoneList", new JSONObject().put("Token", token).put("ActionType", "E").put("DeptName", "General")
				.put("DeptPhoneNo", member).put("PhoneName", "Mary Lee").put("PhoneExt", "802").put("ShowFlag", "N").toString().getBytes("UTF-8"), "application/json");
		ActivityController<cloudpass> c = open();
		cloudpass h = c.get();
		final groupextensionExpandListViewFragment f = directory(c);
		waitFor(() -> f.bulletinlist.size() == 1);
		ExpandableListView lv = (ExpandableListView) h.findViewById(R.id.tree_view_simple);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		// The group view is built with no convertView and the list as parent, then read like a row
		// on screen.
		assertEquals("acme", text(ad.getGroupView(0, false, null, lv), R.id.content_001));

		// Clicking group 0 expands it, and its two members arrive.
		lv.performItemClick(null, 0, 0);
		waitFor(() -> f.bulletinlist.get(0).Items.size() == 2);
		assertEquals(true, lv.isGroupExpanded(0));
		View owner0 = ad.getChildView(0, 0, false, null, lv);
		assertEquals("General", text(owner0, R.id.deptname));
		assertEquals("801", text(owner0, R.id.extensionnumber));
		assertEquals("Mary Lee", text(ad.getChildView(0, 1, false, null, lv), R.id.name));
		// Child 0 keeps its number visible, while child 1, with ShowFlag "N", has it GONE.
		assertEquals(View.VISIBLE, owner0.findViewById(R.id.phonenumber).getVisibility());
		assertEquals(View.GONE, ad.getChildView(0, 1, false, null, lv).findViewById(R.id.phonenumber).getVisibility());

		((EditText) h.findViewById(R.id.edittext_contactindex)).setText("mary");
		Thread.sleep(350); // the search waits for 300 ms (wall clock) without typing
		waitFor(() -> f.bulletinlist.get(0).Items.size() == 1);
		// After the search only the member matching "mary" is left, so child 0 is now that member.
		assertEquals(member, ((HashMap<?, ?>) ad.getChild(0, 0)).get("PhoneNo"));

		// performItemClick takes flat positions, so child 0 of group 0 is converted from its
		// packed position. With group 0 expanded, that is flat position 1.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// The child view is built again after the tap so that it shows call_options_ly.
		View row = ad.getChildView(0, 0, true, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.call_options_ly).getVisibility());
		int[] buttons = {R.id.cbn_call, R.id.free_call, R.id.pay_call};
		String[] types = {"1005", "1", "2"};
		// buttons[i] and types[i] are paired by index: cbn_call gives "1005", free_call "1" and
		// pay_call "2".
		for (int i = 0; i < 3; i++) {
			row.findViewById(buttons[i]).performClick();
			// Each click's started intent is taken off the queue before the next click, so the
			// intents line up with types[i].
			Intent call = shadowOf(h).getNextStartedActivity();
			assertEquals(incall_main_wait.class.getName(), call.getComponent().getClassName());
			assertEquals(member, call.getStringExtra("Callnumber"));
			assertEquals("Mary Lee", call.getStringExtra("showname"));
			assertEquals(types[i], call.getStringExtra("calltype"));
		}
	}

	/**
	 * The directory's cache: reopened with the group's SHA256 unchanged, the members come from the
	 * stored list and opening the group asks nothing; once the back end's list changed (new
	 * hash), opening the group fetches it again (200020).
	 */
	@Test
	public void membersCachedBySha256() throws Exception {
		ActivityController<cloudpass> c = open();
		final groupextensionExpandListViewFragment f = directory(c);
		waitFor(() -> f.bulletinlist.size() == 1);
		ExpandableListView lv = (ExpandableListView) c.get().findViewById(R.id.tree_view_simple);
		lv.performItemClick(null, 0, 0);
		waitFor(() -> f.bulletinlist.get(0).Items.size() == 2);
		// The first activity is destroyed, so the second opening can only get the members from
		// what was stored.
		c.pause().stop().destroy();

		ActivityController<cloudpass> c2 = open();
		final groupextensionExpandListViewFragment f2 = directory(c2);
		waitFor(() -> f2.bulletinlist.size() == 1);
		// Both members are there before any click, so they came from the stored list.
		assertEquals(2, f2.bulletinlist.get(0).Items.size());
		((ExpandableListView) c2.get().findViewById(R.id.tree_view_simple)).performItemClick(null, 0, 0);
		waitFor(() -> true);
		// Still one GroupPhoneList request, from the first opening, so clicking the unchanged
		// group sent none.
		assertEquals(1, count("GroupPhoneList"));
		c2.pause().stop().destroy();

		// ActionType "A" adds a third member, which changes the group's list on the back end.
		httpgetdataserver.post(BASE + "SetLeaderPhoneList", new JSONObject().put("Token", token).put("ActionType", "A").put("DeptName", "General")
				.put("DeptPhoneNo", "85291230005").put("PhoneName", "Sam").put("PhoneExt", "830").put("ShowFlag", "Y").toString().getBytes("UTF-8"), "application/json");
		ActivityController<cloudpass> c3 = open();
		final groupextensionExpandListViewFragment f3 = directory(c3);
		waitFor(() -> f3.bulletinlist.size() == 1);
		((ExpandableListView) c3.get().findViewById(R.id.tree_view_simple)).performItemClick(null, 0, 0);
		waitFor(() -> f3.bulletinlist.get(0).Items.size() == 3);
		// The changed list makes the click fetch again, so the count rises to two.
		assertEquals(2, count("GroupPhoneList"));
	}
}
