/*
 * Exercises the invitation management screen against the shared back end, whose group already
 * holds the member accepted in GroupsTestBase. The screen's ext_inviteExpandListViewFragment keeps
 * ext_invite_list; its first group is the verify list, and its second starts with two entries, one
 * of them Mary Lee. Tests wait for the three groups to load and pick a country through
 * CountryCode_name. They then invite using the phone and name fields and check the reply box, the
 * fragment's list and the back end's lists fetched with GetGroupMemberlist.
 */
package com.Valbetor.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.tree_view.ext_inviteExpandListViewFragment;
import com.Valbetor.ui.CountryCode_name;
import com.Valbetor.ui.extensioninvitationmanagement;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InvitationsTest extends GroupsTestBase {

	/**
	 * Invitations: the three lists (200039); a number picked with its country is invited
	 * (200040 "A") and appears under the verify list; a member is tapped and removed (200040 "D").
	 */
	@Test
	public void listInviteRemove() throws Exception {
		extensioninvitationmanagement a = fromSettings(R.id.extensioninvitation_ly, extensioninvitationmanagement.class);
		final ext_inviteExpandListViewFragment f = (ext_inviteExpandListViewFragment) a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1);
		// The lists come from a reply handled after the screen opens, so the test idles the looper
		// until all three groups are present.
		waitFor(() -> f.ext_invite_list.size() == 3);
		assertEquals(a.getString(R.string.verifylist), f.ext_invite_list.get(0).GroupName);
		assertEquals(2, f.ext_invite_list.get(1).Items.size());

		a.findViewById(R.id.countrycode_txt).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CountryCode_name.class.getName(), pick.getComponent().getClassName());
		// The picker's answer travels as countrycode and countryname extras under result code 100,
		// and the screen shows them as "Hong Kong(852)".
		shadowOf(a).receiveResult(pick, 100, new Intent().putExtra("countrycode", "852").putExtra("countryname", "Hong Kong"));
		assertEquals("Hong Kong(852)", ((TextView) a.findViewById(R.id.countrycode_txt)).getText().toString());
		((EditText) a.findViewById(R.id.user_phonenumber)).setText("091230003");
		((EditText) a.findViewById(R.id.user_name)).setText("Tom");
		a.findViewById(R.id.invite_add).performClick();
		assertEquals("85291230003 invited", replyBox());
		// The new invitee shows up first in the verify list as soon as the reply has been handled,
		// without reopening the screen.
		assertEquals("85291230003", f.ext_invite_list.get(0).Items.get(0).get("PhoneNo"));
		// The name typed in the screen must reach the back end's VerifyList.
		JSONArray verify = op("GetGroupMemberlist", "p1", owner, "p5", token).getJSONArray("VerifyList");
		assertEquals("Tom", verify.getJSONObject(0).getString("PhoneName"));

		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.tree_view_simple);
		lv.expandGroup(1);
		// getFlatListPosition only finds a child whose group is expanded, which is why expandGroup
		// comes first.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		// A fresh child view is taken from the adapter so that its candel button can be clicked
		// directly.
		View row = lv.getExpandableListAdapter().getChildView(1, 1, true, null, lv);
		assertEquals("Mary Lee", ((TextView) row.findViewById(R.id.name)).getText().toString());
		row.findViewById(R.id.candel).performClick();
		// Removal only goes ahead after the confirmation dialog's login_hihi_ok button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick();
		assertEquals(member + " removed", replyBox());
		// The member group drops from two entries to one, matching the removed member.
		assertEquals(1, f.ext_invite_list.get(1).Items.size());
		// The member's full number must no longer appear anywhere in the back end's MemberList.
		assertTrue(op("GetGroupMemberlist", "p1", owner, "p5", token).getJSONArray("MemberList").toString().indexOf(member) < 0);
	}

	/** Two people invited one after the other are both listed under the verify list. */
	@Test
	public void twoInvitesAreBothListed() throws Exception {
		extensioninvitationmanagement a = fromSettings(R.id.extensioninvitation_ly, extensioninvitationmanagement.class);
		final ext_inviteExpandListViewFragment f = (ext_inviteExpandListViewFragment) a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1);
		waitFor(() -> f.ext_invite_list.size() == 3);
		a.findViewById(R.id.countrycode_txt).performClick();
		// The country is picked once before the loop and stays selected for both invitations.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 100, new Intent().putExtra("countrycode", "852").putExtra("countryname", "Hong Kong"));
		for (String no : new String[] { "91230003", "91230004" }) {
			((EditText) a.findViewById(R.id.user_phonenumber)).setText(no);
			((EditText) a.findViewById(R.id.user_name)).setText("Guest " + no);
			a.findViewById(R.id.invite_add).performClick();
			// Numbers typed without a leading zero get the same 852 prefix, for example "91230003"
			// becomes "85291230003".
			assertEquals("852" + no + " invited", replyBox());
		}
		assertEquals("85291230003", f.ext_invite_list.get(0).Items.get(0).get("PhoneNo"));
		// The verify list keeps the order of invitation, with the first invitee at index 0 and the
		// second at index 1.
		assertEquals("85291230004", f.ext_invite_list.get(0).Items.get(1).get("PhoneNo"));
	}
}
