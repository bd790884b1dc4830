/*
 * Robolectric tests of the bulletin board settings screen against the test back end. Each test
 * first stores a channel list through SetGroupRSS and opens the screen from the settings page. It
 * then changes channels or items through the UI and reads the board back with GetLeaderGroupRSS.
 * Item editing goes through editor, which runs the item editor started for a result and feeds its
 * result code and intent back to the settings activity. The announcement fragment's listItems and
 * Productlist_show are read directly to follow the rows and the channel suggestions.
 */
package com.Valbetor.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.Valbetor.R;
import com.Valbetor.ui.announcement_frgm;
import com.Valbetor.ui.bulletinboard_item_add_edit;
import com.Valbetor.ui.bulletinboardsettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BulletinManagementTest extends GroupsTestBase {

	/** Runs the item editor of a request: new title and content, published now, result handed back. */
	void editor(bulletinboardsettings a, IntentForResult req, String name, String content) {
		// The captured request must target the item editor before an activity is built from its
		// intent.
		assertEquals(bulletinboard_item_add_edit.class.getName(), req.intent.getComponent().getClassName());
		bulletinboard_item_add_edit e = Robolectric.buildActivity(bulletinboard_item_add_edit.class, req.intent).setup().get();
		((EditText) e.findViewById(R.id.project_id)).setText(name);
		// Content mode is chosen before the text goes into edit_content.
		e.findViewById(R.id.rd_content).performClick();
		((EditText) e.findViewById(R.id.edit_content)).setText(content);
		e.findViewById(R.id.sendsave).performClick();
		// Robolectric delivers no result between activities by itself, so the result is passed on
		// by hand. receiveResult looks the request up by this same intent, which gives the
		// settings screen its request code.
		shadowOf(a).receiveResult(req.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	/**
	 * Bulletin board management: channel templates (200041), the group's channels and items
	 * (200042); a channel is added, an item written into it and the existing item edited; save
	 * (200043) puts both channels on the back end.
	 */
	@Test
	public void templatesChannelsItemsSave() throws Exception {
		// One channel, "Announcements", is stored before the screen opens. Its single item has the
		// content "We open at nine", so the list starts with one row.
		JSONObject body = new JSONObject().put("PhoneNo", owner).put("Token", token).put("RSSJson", new JSONObject().put("Channels", new JSONArray()
				.put(new JSONObject().put("ChannelName", "Announcements").put("ChannelDesc", "Announcements")
						.put("Items", new JSONArray().put(new JSONObject().put("ItemID", "0").put("ItemName", "Opening").put("ItemDesc", "")
								.put("ItemContent", "We open at nine").put("ItemLink", "").put("ItemPriority", "0").put("ItemPubilshDate", ""))))));
		com.Valbetor.utils.httpgetdataserver.post(BASE + "SetGroupRSS", body.toString().getBytes("UTF-8"), "application/json");

		bulletinboardsettings a = fromSettings(R.id.bulletinboardsettings_ly, bulletinboardsettings.class);
		final announcement_frgm f = (announcement_frgm) a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1);
		waitFor(() -> f.listItems.size() == 1);
		// The suggestions offer "Events" but not the channel already on the board.
		assertTrue(f.Productlist_show.contains("Events"));
		assertTrue(!f.Productlist_show.contains("Announcements"));
		ListView lv = (ListView) a.findViewById(R.id.listview_grouplist);

		((AutoCompleteTextView) a.findViewById(R.id.producttype_txt)).setText("Events");
		((EditText) a.findViewById(R.id.channeldesc)).setText("Events and activities");
		// Adding "Events" with its description puts a new row first, carrying ItemID "-1".
		a.findViewById(R.id.adddep).performClick();
		assertEquals("-1", f.listItems.get(0).get("ItemID"));
		// add_user on row 0 starts the editor for a new item in the Events channel, and its result
		// fills that same row.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.add_user).performClick();
		editor(a, shadowOf(a).getNextStartedActivityForResult(), "Party", "Friday at six");
		assertEquals("Party", f.listItems.get(0).get("ItemName"));

		// Row 1 is now the existing "Opening" item. It is selected before its pay_call control
		// opens it for editing.
		lv.performItemClick(null, 1, 0);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.pay_call).performClick();
		editor(a, shadowOf(a).getNextStartedActivityForResult(), "Opening hours", "We open at eight");

		a.findViewById(R.id.save_bulletin).performClick();
		assertEquals("Bulletin board saved", replyBox());
		JSONArray ch = op("GetLeaderGroupRSS", "p1", owner, "p5", token).getJSONObject("RSSJson").getJSONArray("Channels");
		// Two channels: the one stored at the start plus Events.
		assertEquals(2, ch.length());
		String all = ch.toString();
		assertTrue(all.contains("\"ItemName\":\"Party\"") && all.contains("Friday at six") && all.contains("Events and activities"));
		// The missing "nine" shows that the old content was replaced, not kept next to the new
		// one.
		assertTrue(all.contains("\"ItemName\":\"Opening hours\"") && all.contains("We open at eight") && !all.contains("nine"));
	}

	/** An edited channel description is what the back end keeps after save. */
	@Test
	public void editedChannelDescriptionSaved() throws Exception {
		// One channel with no items and the description "Old notes", so the list starts with a
		// single row.
		JSONObject body = new JSONObject().put("PhoneNo", owner).put("Token", token).put("RSSJson", new JSONObject().put("Channels", new JSONArray()
				.put(new JSONObject().put("ChannelName", "Announcements").put("ChannelDesc", "Old notes").put("Items", new JSONArray()))));
		com.Valbetor.utils.httpgetdataserver.post(BASE + "SetGroupRSS", body.toString().getBytes("UTF-8"), "application/json");

		bulletinboardsettings a = fromSettings(R.id.bulletinboardsettings_ly, bulletinboardsettings.class);
		final announcement_frgm f = (announcement_frgm) a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1);
		waitFor(() -> f.listItems.size() == 1);
		ListView lv = (ListView) a.findViewById(R.id.listview_grouplist);
		// chl_edit on the channel row opens the description dialog, which is taken as the latest
		// dialog.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.chl_edit).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.project_desc_edt)).setText("Company notices");
		d.findViewById(R.id.login_hihi_ok).performClick();
		a.findViewById(R.id.save_bulletin).performClick();
		assertEquals("Bulletin board saved", replyBox());
		String all = op("GetLeaderGroupRSS", "p1", owner, "p5", token).getJSONObject("RSSJson").getJSONArray("Channels").toString();
		// The JSON text is the assertion message, so a failure shows what the back end stored.
		assertTrue(all, all.contains("\"ChannelDesc\":\"Company notices\""));
	}
}
