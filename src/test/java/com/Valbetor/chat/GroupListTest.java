package com.Valbetor.chat;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import com.Valbetor.utils.PreferencesProviderWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group list (subject 17): asked of the group master when an unknown group's member list comes. */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest extends ChatTestBase {

	/** The members stored for a group, or null when the group is not stored. */
	String members(String group) {
		Cursor c = db.GetGroupInfoBygroupname(group);
		try {
			return c.moveToFirst() ? c.getString(3) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void anUnknownGroupsMemberListBringsEveryGroupOfTheMember() throws Exception {
		Peer bob = new Peer(server.getPort(), BOB, "pw2");
		bob.send("groupmaster", "g-1", "hi", "subject", "1", "groupname", "Lunch^1", "groupinfo", "name[Lunch^1]member[" + BOB + "," + ME + "]");
		bob.send("groupmaster", "g-2", "list", "subject", "11", "groupname", "Team^2", "groupinfo", "name[Team^2]member[" + BOB + "," + ME + "," + CAROL + "]");
		await(() -> members("Lunch^1") != null && members("Team^2") != null);
		assertEquals(BOB + "," + ME, members("Lunch^1"));
		assertEquals(BOB + "," + ME + "," + CAROL, members("Team^2"));
		assertEquals("1", new PreferencesProviderWrapper(app).getPreferenceStringValue("getgroupmem", "0")); // no more asking
		bob.close();
	}
}
