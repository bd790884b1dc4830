/*
 * Drives the group settings screen end to end under Robolectric, against the back end and
 * preferences that GroupsTestBase sets up before each test. Each test opens the screen through
 * fromSettings and idles the main looper until the six-character join code has arrived. It then
 * edits fields, taps save and checks the reply box and the preferences the screen rewrites. The
 * first test also follows a picture through the gallery and crop screens, then checks the upload
 * count, the stored file bytes and the group record read back with GetGroupPhoneList.
 */
package com.Valbetor.groups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.simplecropimage.CropImage;
import com.Valbetor.ui.groupextensionsetting;
import com.dhc.gallery.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest extends GroupsTestBase {

	/**
	 * Group settings: the join password (200045) is shown; a new name, marquee and privacy and a
	 * picture picked from the album and cropped square are saved (200033), the picture uploaded
	 * once (200044) and kept by the back end.
	 */
	@Test
	public void nameMarqueePrivacyPictureJoinPassword() throws Exception {
		// Privacy is seeded as "Y", so the later check for "N" after tapping rbprivate shows that
		// the save really rewrote it.
		prefs.setPreferenceStringValue("GroupPrivacy", "Y");
		groupextensionsetting a = fromSettings(R.id.extensionsettings_ly, groupextensionsetting.class);
		final TextView code = (TextView) a.findViewById(R.id.cloudcode);
		// The join code is filled in from a reply that arrives off the main thread, so the screen
		// is only read once the field holds six characters.
		waitFor(() -> code.getText().length() == 6);
		// The name field starts from the GroupName preference, which the base class seeds with
		// "acme".
		assertEquals("acme", ((EditText) a.findViewById(R.id.groupname)).getText().toString());

		a.findViewById(R.id.group_img).performClick();
		// Tapping the picture opens a chooser dialog, and its selectpicture row starts the gallery
		// for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.selectpicture).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
		File photo = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			// The source image is 300 by 200, wider than tall, so the crop step has real work to
			// do before the bytes are compared.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(photo.getPath());
		// The gallery's reply is a PHOTOS string list of file paths, and delivering it with
		// RESULT_OK makes the screen start CropImage next.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("PHOTOS", photos));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// The crop screen is built from the exact intent the settings screen sent, so it sees the
		// same extras it would at run time.
		CropImage c = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		c.findViewById(R.id.save).performClick();
		Intent cropped = shadowOf(c).getResultIntent();
		// The crop screen's own result code and intent are handed back under the crop request,
		// completing the round trip by hand.
		shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), cropped);
		// NewPic reads "Y" once the crop result has been handled; the second test covers a save
		// where no picture was picked.
		assertEquals("Y", a.NewPic);

		((EditText) a.findViewById(R.id.groupname)).setText("Acme Ltd");
		((EditText) a.findViewById(R.id.marquee_name)).setText("Welcome to Acme");
		a.findViewById(R.id.rbprivate).performClick();
		a.findViewById(R.id.sendsave).performClick();
		assertEquals("Group information saved", replyBox());
		// The upload follows the save reply, so the test waits for both the updateGroupPIC flag
		// "1" and one GroupPicUpload request.
		waitFor(() -> "1".equals(prefs.getPreferenceStringValue("updateGroupPIC", "")) && count("GroupPicUpload") == 1);
		Thread.sleep(300);
		waitFor(() -> true);
		// The sleep and the extra looper turn give a second upload time to arrive, so a count of
		// exactly one shows that the picture went up once.
		assertEquals(1, count("GroupPicUpload"));
		String pic = prefs.getPreferenceStringValue("GroupPIC", "");
		assertTrue(pic.startsWith("pic_g" + groupId));
		assertEquals("N", prefs.getPreferenceStringValue("GroupPrivacy", ""));
		// The bytes at the cropped image-path must match the file the back end keeps under
		// grouppic/<groupId>/<stored name>.
		assertArrayEquals(Files.readAllBytes(new File(cropped.getStringExtra("image-path")).toPath()), server.file("grouppic/" + groupId + "/" + pic));
		// Read back through the owner's account; the first entry of GroupList is the group created
		// in the base setup.
		JSONObject g = op("GetGroupPhoneList", "p1", owner).getJSONArray("GroupList").getJSONObject(0);
		assertEquals("Acme Ltd", g.getString("GroupName"));
		assertEquals("Welcome to Acme", g.getString("GroupMaqueue"));
		assertEquals(pic, g.getString("GroupPIC"));
	}

	/** Saving a new group name without a new picture keeps the group picture. */
	@Test
	public void nameOnlyKeepsPicture() throws Exception {
		// An existing picture name is seeded so that the final check can show the save left it
		// untouched.
		prefs.setPreferenceStringValue("GroupPIC", "pic_g" + groupId + "_old.jpg");
		groupextensionsetting a = fromSettings(R.id.extensionsettings_ly, groupextensionsetting.class);
		final TextView code = (TextView) a.findViewById(R.id.cloudcode);
		waitFor(() -> code.getText().length() == 6);
		((EditText) a.findViewById(R.id.groupname)).setText("Acme Ltd");
		a.findViewById(R.id.sendsave).performClick();
		assertEquals("Group information saved", replyBox());
		assertEquals("Acme Ltd", prefs.getPreferenceStringValue("GroupName", ""));
		assertEquals("pic_g" + groupId + "_old.jpg", prefs.getPreferenceStringValue("GroupPIC", ""));
	}
}
