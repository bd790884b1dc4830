/*
 * Robolectric test of the greeting settings screen. The screen loads ten short-code slots and the
 * group's directory. The test sets slot 1 through its row and the extension picker dialog, saves,
 * and reads the slots back with GetGroupDessa to check what the back end stored.
 */
package com.Valbetor.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Valbetor.R;
import com.Valbetor.ui.SetSelectStortCodeDialog;
import com.Valbetor.ui.greetinggroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GreetingsTest extends GroupsTestBase {

	/**
	 * Greetings: the screen loads the ten short-code slots (200031) and the directory (200020);
	 * short code 1 gets a ring time, extension 802 from the picker and Enable, and Save (200032)
	 * stores it on the back end.
	 */
	@Test
	public void setShortCodeAndSave() throws Exception {
		greetinggroup a = fromSettings(R.id.switchboard_setting_ly, greetinggroup.class);
		// The wait also covers the stored "Depts-" entry for the group, which must be present
		// before the extension picker is opened.
		waitFor(() -> a.personList.size() == 10 && prefs.getPreferenceStringValue("Depts-" + groupId, "").length() > 10);
		// The screen shows "800" followed by the group id.
		assertEquals("800" + groupId, ((TextView) a.findViewById(R.id.dessano)).getText().toString());
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view_linear_rv);
		// RecyclerView creates view holders only during layout, so the list is measured and laid
		// out at 480x2000 first. Otherwise findViewHolderForAdapterPosition would return null.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 2000);
		View row = rv.findViewHolderForAdapterPosition(1).itemView;
		// settings opens the row's controls before duration, checkbox1 and Specifyextension are
		// used.
		row.findViewById(R.id.settings).performClick();
		((EditText) row.findViewById(R.id.duration)).setText("20");
		row.findViewById(R.id.checkbox1).performClick();
		row.findViewById(R.id.Specifyextension).performClick();
		SetSelectStortCodeDialog d = (SetSelectStortCodeDialog) ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.shortcode_list);
		// The picker lists the group's two extensions.
		assertEquals(2, lv.getCount());
		// The picker's order is not fixed here, so the row whose text starts with "802" is looked
		// up.
		int mary = lv.getItemAtPosition(0).toString().startsWith("802") ? 0 : 1;
		lv.performItemClick(null, mary, 0);
		d.findViewById(R.id.login_hihi_ok).performClick();
		// The chosen extension lands in slot 1's TransferNos before Save is pressed.
		assertEquals("802", a.personList.get(1).get("TransferNos"));
		a.findViewById(R.id.save).performClick();
		assertTrue(replyBox().startsWith("Greeting settings saved"));
		JSONArray dessa = op("GetGroupDessa", "p1", owner, "p5", token).getJSONArray("Dessa");
		// Index 1 of the stored Dessa array is the slot edited above.
		JSONObject one = dessa.getJSONObject(1);
		assertEquals("802", one.getString("TransferNos"));
		assertEquals("20", one.getString("Duration"));
		assertEquals("Y", one.getString("Enable"));
	}
}
