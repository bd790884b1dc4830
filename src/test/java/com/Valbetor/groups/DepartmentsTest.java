/*
 * Robolectric test of the department management screen. It opens from the settings page and waits
 * for the department list loaded from the test back end. It then adds one department by name and
 * removes it through the row's delete control and a confirmation dialog. The activity's
 * listItem_linkphone and Productlist_show are read directly, and after each change the test waits
 * for the list size to change.
 */
package com.Valbetor.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.Valbetor.R;
import com.Valbetor.ui.extensiondepartmentmanagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DepartmentsTest extends GroupsTestBase {

	/**
	 * Departments: the list (200035) shows "General" and the suggestions; "Sales" is added
	 * (200036, then the list again), then selected and deleted after the confirmation.
	 */
	@Test
	public void listAddDelete() throws Exception {
		extensiondepartmentmanagement a = fromSettings(R.id.extensiondepartment_ly, extensiondepartmentmanagement.class);
		// The group starts with a single department, "General".
		waitFor(() -> a.listItem_linkphone.size() == 1);
		assertEquals("General", a.listItem_linkphone.get(0).get("DeptName"));
		// "Sales" is offered as a suggestion before it exists.
		assertTrue(a.Productlist_show.contains("Sales"));
		((AutoCompleteTextView) a.findViewById(R.id.producttype_txt)).setText("Sales");
		a.findViewById(R.id.adddep).performClick();
		assertEquals("Departments saved", replyBox());
		waitFor(() -> a.listItem_linkphone.size() == 2);
		ListView lv = (ListView) a.findViewById(R.id.deldep_listview);
		// Row 1 is selected before its view is built and its candel control checked.
		lv.performItemClick(null, 1, 0);
		View row = lv.getAdapter().getView(1, null, lv);
		View candel = row.findViewById(R.id.candel);
		assertEquals(View.VISIBLE, candel.getVisibility());
		candel.performClick();
		// Deletion goes ahead only after login_hihi_ok in the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick();
		assertEquals("Departments saved", replyBox());
		waitFor(() -> a.listItem_linkphone.size() == 1);
		// "General" holds the two members: no delete control for it
		lv.performItemClick(null, 0, 0);
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.candel).getVisibility());
	}
}
