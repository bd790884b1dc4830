/*
 * Robolectric tests of the extension table screen and its phone edit screen against the test back
 * end. edit runs the edit activity from a captured start request and, when given a picture, walks
 * the picker result, the crop activity and its result. It then hands the edit result back to the
 * table. phones reads one department's phone array back from GetLeaderPhoneList. The tests check
 * the fragment's listItems, what the back end stores and which files it holds; editScreenMap
 * checks the edit screen's returned map on its own.
 */
package com.Valbetor.groups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.Valbetor.R;
import com.Valbetor.simplecropimage.CropImage;
import com.Valbetor.ui.extensiontablemanagement;
import com.Valbetor.ui.purchase_frgm;
import com.Valbetor.ui.sigle_new_frgm;
import com.Valbetor.ui.single_new_frgm_ext_tab_edit_add;
import com.Valbetor.utils.httpgetdataserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTableTest extends GroupsTestBase {

	/** Runs the phone edit screen of a request: fills what is given, saves, and hands its result back. */
	single_new_frgm_ext_tab_edit_add edit(extensiontablemanagement a, IntentForResult req, String no, String alias, String ext, boolean show,
			String picture) throws Exception {
		// The request must be for the edit screen before an activity is built from its intent.
		assertEquals(single_new_frgm_ext_tab_edit_add.class.getName(), req.intent.getComponent().getClassName());
		single_new_frgm_ext_tab_edit_add e = Robolectric.buildActivity(single_new_frgm_ext_tab_edit_add.class, req.intent).setup().get();
		// A null number leaves the number field as the row filled it, which is what an update
		// needs.
		if (no != null)
			((EditText) e.findViewById(R.id.ext_phoneno)).setText(no);
		((EditText) e.findViewById(R.id.ext_phonealias)).setText(alias);
		((EditText) e.findViewById(R.id.ext_phoneext)).setText(ext);
		((CheckBox) e.findViewById(R.id.ext_showflag)).setChecked(show);
		// With a picture, ext_pic starts a picker for a result. The path is returned under
		// "PHOTOS", and the next request taken is the crop screen.
		if (picture != null) {
			e.findViewById(R.id.ext_pic).performClick();
			IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
			ArrayList<String> photos = new ArrayList<String>();
			photos.add(picture);
			shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("PHOTOS", photos));
			IntentForResult crop = shadowOf(e).getNextStartedActivityForResult();
			// The crop activity is built from its own request and saved, and its result goes back
			// to the edit screen through that same request intent.
			CropImage c = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
			c.findViewById(R.id.save).performClick();
			shadowOf(e).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		}
		// Save comes after the picture flow, so the edit result carries the cropped file.
		e.findViewById(R.id.sendsave).performClick();
		// receiveResult finds the table's request by req.intent, so the table handles the result
		// as if the edit screen had finished.
		shadowOf(a).receiveResult(req.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		// Returned so callers can read e.FilePath, the file the crop produced.
		return e;
	}

	/**
	 * Walks Depts in order and returns the Phones of the first department whose DeptName matches.
	 */
	JSONArray phones(String dept) throws Exception {
		JSONArray d = op("GetLeaderPhoneList", "p1", owner, "p5", token).getJSONObject("GroupListJson").getJSONArray("Depts");
		for (int i = 0; i < d.length(); i++)
			if (d.getJSONObject(i).getString("DeptName").equals(dept))
				return d.getJSONObject(i).getJSONArray("Phones");
		// Null means no department has that name.
		return null;
	}

	/**
	 * Extension table: the phone list by department (200037); a member is edited with a new
	 * picture (200038 "M", then 200044), a number is added to an empty department (200038 "A")
	 * and one deleted (200038 "D"); the purchasing tab shows the purchase page.
	 */
	@Test
	public void viewEditPictureAddDelete() throws Exception {
		// Adds an empty "Sales" department, so the table lists three rows: the two General members
		// and a Sales row.
		op("SetGroupDept", "p1", owner, "p5", token, "p6", "[]", "p7", "[\"Sales\"]");
		extensiontablemanagement a = fromSettings(R.id.extensiontable_ly, extensiontablemanagement.class);
		final sigle_new_frgm f = (sigle_new_frgm) a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly2);
		waitFor(() -> f.listItems.size() == 3);
		ListView lv = (ListView) a.findViewById(R.id.listview_grouplist);

		// edit Mary: alias, extension, hidden number, picture
		lv.performItemClick(null, 1, 0);
		// Row 1 is selected, then its pay_call control opens the edit screen for that member.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.pay_call).performClick();
		// A 120x160 PNG is written to the cache dir as the photo to pick.
		File photo = new File(app.getCacheDir(), "mary.png");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// The edit sets alias "Boss", extension 805, a hidden number and a picture, and leaves the
		// number as it was.
		single_new_frgm_ext_tab_edit_add e = edit(a, shadowOf(a).getNextStartedActivityForResult(), null, "Boss", "805", false, photo.getPath());
		// Both the upload request and the refreshed row must be in place before the back end is
		// read.
		waitFor(() -> count("GroupPicUpload") == 1 && "805".equals(f.listItems.get(1).get("PhoneExt")));
		JSONObject mary = phones("General").getJSONObject(1);
		assertEquals("Boss", mary.getString("PhoneAlias"));
		assertEquals("N", mary.getString("ShowFlag"));
		// phones throws checked exceptions the lambda cannot pass on, so a failure counts as not
		// ready yet. The wait ends once PhonePic holds a name longer than five characters.
		waitFor(() -> { try { return phones("General").getJSONObject(1).getString("PhonePic").length() > 5; } catch (Exception x) { return false; } });
		String pic = phones("General").getJSONObject(1).getString("PhonePic");
		// The stored file must match the cropped file byte for byte, not the original photo. It is
		// kept under grouppic, then the group id, then the picture name.
		assertArrayEquals(Files.readAllBytes(new File(e.FilePath).toPath()), server.file("grouppic/" + groupId + "/" + pic));

		// add a number to the empty department Sales
		assertEquals("1", f.listItems.get(2).get("no_member"));
		// add_user on the Sales row opens the edit screen for a new number in that department.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.add_user).performClick();
		edit(a, shadowOf(a).getNextStartedActivityForResult(), "85291230009", "Sales desk", "820", true, null);
		assertEquals("85291230009 added", replyBox());
		// The Sales row, which had no members, now holds the added number.
		assertEquals("85291230009", f.listItems.get(2).get("PhoneNo"));
		assertEquals("820", phones("Sales").getJSONObject(0).getString("PhoneExt"));

		// delete it again
		lv.performItemClick(null, 2, 0);
		// With row 2 selected, free_call asks to delete it, and login_hihi_ok confirms.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.free_call).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick();
		assertEquals("85291230009 removed", replyBox());
		// The Sales row is gone entirely, leaving the two General members.
		assertEquals(2, f.listItems.size());
		assertEquals(0, phones("Sales").length());

		a.findViewById(R.id.purchasing).performClick();
		// Idling the main looper runs the fragment transaction, so findFragmentById sees the
		// purchase fragment.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1) instanceof purchase_frgm);
		// its product list arrives before the test ends, so no reply is left for the next test's main looper
		waitFor(() -> !((purchase_frgm) a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1)).Productlist.isEmpty());
	}

	/**
	 * A member's picture on the back end that the phone doesn't hold yet: the extension table
	 * downloads it and shows it in the member's row at its own size (120x160).
	 */
	@Test
	public void memberPictureIsDownloaded() throws Exception {
		// Editing the member with NewPic "Y" gets a PhonePic name back from the back end, and the
		// PNG is uploaded under that name.
		final String pic = new JSONObject(httpgetdataserver.post(BASE + "SetLeaderPhoneList", new JSONObject().put("Token", token).put("ActionType", "E")
				.put("DeptName", "General").put("DeptPhoneNo", member).put("PhoneName", "Mary Lee").put("PhoneExt", "802").put("ShowFlag", "Y")
				.put("NewPic", "Y").toString().getBytes("UTF-8"), "application/json")).getString("PhonePic");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The picture now exists only on the back end, so the table has to download it.
		httpgetdataserver.post(BASE + "GroupPicUpload?p1=" + token + "&p2=" + pic, png.toByteArray(), "application/octet-stream");
		extensiontablemanagement a = fromSettings(R.id.extensiontable_ly, extensiontablemanagement.class);
		final sigle_new_frgm f = (sigle_new_frgm) a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly2);
		final ListView lv = (ListView) a.findViewById(R.id.listview_grouplist);
		// The ImageView is read through lv.getChildAt(1), so the list must have laid out both
		// rows, not just loaded them.
		waitFor(() -> f.listItems.size() == 2 && lv.getChildCount() == 2);
		// The file must exist under ImageLoader_filepath, the group id and the picture name. The
		// row's drawable must be 120 pixels wide, the width of the uploaded bitmap.
		waitFor(() -> new File(f.ImageLoader_filepath + groupId + "/" + pic).isFile()
				&& ((ImageView) lv.getChildAt(1).findViewById(R.id.contactIcon)).getDrawable().getIntrinsicWidth() == 120);
	}

	/** Two numbers added one after the other are each listed in their own row. */
	@Test
	public void twoAddedNumbersAreBothListed() throws Exception {
		extensiontablemanagement a = fromSettings(R.id.extensiontable_ly, extensiontablemanagement.class);
		final sigle_new_frgm f = (sigle_new_frgm) a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly2);
		waitFor(() -> f.listItems.size() == 2);
		ListView lv = (ListView) a.findViewById(R.id.listview_grouplist);
		for (String no : new String[] { "85291230008", "85291230009" }) {
			// Each add goes through row 1's add_user. The new row lands at index 1 and pushes the
			// earlier rows down.
			lv.getAdapter().getView(1, null, lv).findViewById(R.id.add_user).performClick();
			// no.substring(8) uses the last three digits as the extension, so "85291230008" gives
			// "008".
			edit(a, shadowOf(a).getNextStartedActivityForResult(), no, "Desk", no.substring(8), true, null);
			assertEquals(no + " added", replyBox());
		}
		// The second number added sits above the first, as each insert goes in at index 1.
		assertEquals("85291230009", f.listItems.get(1).get("PhoneNo"));
		assertEquals("85291230008", f.listItems.get(2).get("PhoneNo"));
		// The two rows from the start plus the two added ones.
		assertEquals(4, f.listItems.size());
	}

	/**
	 * The phone edit screen's map: an update keeps the row's keys (position, department, group)
	 * and its number, returns 100 with NewPic "N" when no picture was chosen; an add without a
	 * number returns nothing, with one it returns 101.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void editScreenMap() {
		java.util.HashMap<String, Object> row = new java.util.HashMap<String, Object>();
		// Alongside the shown fields, the update row carries position, DeptName and GroupID, which
		// the screen does not edit and must return unchanged.
		row.put("operationtype", "update");
		row.put("position", 4);
		row.put("DeptName", "Sales");
		row.put("GroupID", "77");
		row.put("PhoneNo", "85290000001");
		row.put("PhoneName", "Ann");
		row.put("ShowFlag", "N");
		android.os.Bundle b = new android.os.Bundle();
		b.putSerializable("map", row);
		single_new_frgm_ext_tab_edit_add e = Robolectric.buildActivity(single_new_frgm_ext_tab_edit_add.class, new Intent().putExtras(b)).setup().get();
		// For an update the number field is disabled, and ShowFlag "N" leaves the checkbox
		// unchecked.
		assertTrue(!e.findViewById(R.id.ext_phoneno).isEnabled());
		assertTrue(!((CheckBox) e.findViewById(R.id.ext_showflag)).isChecked());
		((EditText) e.findViewById(R.id.ext_phonename)).setText("Ann Lee");
		e.findViewById(R.id.sendsave).performClick();
		assertEquals(100, shadowOf(e).getResultCode());
		java.util.HashMap<String, Object> out = (java.util.HashMap<String, Object>) shadowOf(e).getResultIntent().getSerializableExtra("map");
		assertEquals(4, out.get("position"));
		assertEquals("Sales", out.get("DeptName"));
		assertEquals("77", out.get("GroupID"));
		assertEquals("85290000001", out.get("PhoneNo"));
		assertEquals("Ann Lee", out.get("PhoneName"));
		assertEquals("N", out.get("ShowFlag"));
		// No picture was chosen, so NewPic is "N" and FilePath is empty.
		assertEquals("N", out.get("NewPic"));
		assertEquals("", out.get("FilePath"));

		// The same map and Bundle are reused, and putSerializable replaces the "map" entry with
		// the add row.
		row.clear();
		row.put("operationtype", "add");
		row.put("position", 2);
		row.put("DeptName", "Sales");
		b.putSerializable("map", row);
		e = Robolectric.buildActivity(single_new_frgm_ext_tab_edit_add.class, new Intent().putExtras(b)).setup().get();
		e.findViewById(R.id.sendsave).performClick();
		// Saving an add with no number keeps the screen open.
		assertTrue(!e.isFinishing());
		((EditText) e.findViewById(R.id.ext_phoneno)).setText(" 85290000002 ");
		e.findViewById(R.id.sendsave).performClick();
		assertEquals(101, shadowOf(e).getResultCode());
		out = (java.util.HashMap<String, Object>) shadowOf(e).getResultIntent().getSerializableExtra("map");
		assertEquals("85290000002", out.get("PhoneNo"));
		// The add row gave no ShowFlag, and the untouched checkbox yields "Y".
		assertEquals("Y", out.get("ShowFlag"));
		assertEquals(2, out.get("position"));
	}
}
