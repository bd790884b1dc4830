/*
 * Tests view_sharecontactinfo, which shows a received vCard passed in the message_text extra. It
 * checks how phone and e-mail types are placed on the screen's rows, and that both save buttons
 * start the contacts Insert intent with matching types. The share button, through its dialog's
 * e-mail choice, starts a chooser around a send intent whose .vcf attachment holds the received
 * card unchanged.
 */
package com.Valbetor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.ui.view_sharecontactinfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;

@RunWith(RobolectricTestRunner.class)
public class ViewShareContactTest {
	/** J8: a received vCard is shown, saved as a new contact, and re-shared as a .vcf by e-mail. */
	@Test
	public void viewSaveAndReshareReceivedVcard() throws Exception {
		ContactStruct c = new ContactStruct();
		c.name = "Ann Lee";
		// vCard phone type 2 lands on the home row, labelled mobile phone, and is saved as
		// TYPE_MOBILE.
		c.addPhone(2, "0123456789", null, true);
		// Type 3 lands on the mobile row, labelled work phone, and is saved as the secondary
		// phone.
		c.addPhone(3, "0312345678", null, false);
		// E-mail type 2 is shown on the work e-mail row.
		c.addContactmethod(ContactStruct.KIND_EMAIL, 2, "ann@work.example", null, false);
		String vcard = new VCardComposer().createVCard(c, VCardComposer.VERSION_VCARD30_INT);
		Intent in = new Intent().putExtra("message_text", vcard);
		view_sharecontactinfo a = Robolectric.buildActivity(view_sharecontactinfo.class, in).setup().get();

		assertEquals("Ann Lee", text(a, R.id.share_contact_name));
		assertEquals("0123456789", text(a, R.id.sharecontact_home_number));
		assertEquals(a.getString(R.string.share_contact_mobile_phone), text(a, R.id.sharecontact_home_value));
		assertEquals("0312345678", text(a, R.id.sharecontact_mobile_number));
		assertEquals(a.getString(R.string.share_contact_work_phone), text(a, R.id.sharecontact_mobile_value));
		assertEquals("ann@work.example", text(a, R.id.sharecontact_email_work_number));
		// For this card the work layout stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.sharecontact_worklayout).getVisibility());

		a.findViewById(R.id.sharecontact_new_value).performClick();
		Intent save = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, save.getAction());
		assertEquals("Ann Lee", save.getStringExtra("name"));
		assertEquals("0123456789", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, save.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, -1));
		assertEquals("0312345678", save.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));

		a.findViewById(R.id.sharecontact_share_value).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sendcontact_sendemail).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The attachment file must still exist after the chooser starts, because the mail app
		// reads it later.
		File vcf = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue("the mail app can still read " + vcf, vcf.exists());
		// The file holds the received vCard byte for byte, decoded as UTF-8.
		assertEquals(vcard, new String(java.nio.file.Files.readAllBytes(vcf.toPath()), "UTF-8"));
	}

	/**
	 * The card's e-mails are saved with the types the screen shows: vCard type 2 as work, 3 (shown
	 * on the mobile row) as mobile; by either button, in the extras and in the rows past the third.
	 */
	@Test
	public void emailsAreSavedAsTheScreenShowsThem() throws Exception {
		ContactStruct c = new ContactStruct();
		c.name = "Ann Lee";
		for (int i = 0; i < 4; i++)
			c.addContactmethod(ContactStruct.KIND_EMAIL, 2 + i % 2, "ann" + i + "@example.com", null, false);
		Intent in = new Intent().putExtra("message_text", new VCardComposer().createVCard(c, VCardComposer.VERSION_VCARD30_INT));
		view_sharecontactinfo a = Robolectric.buildActivity(view_sharecontactinfo.class, in).setup().get();
		// Of the two type-2 e-mails, the work row shows the later one, ann2.
		assertEquals("ann2@example.com", text(a, R.id.sharecontact_email_work_number));
		// Both the new-contact and the existing-contact buttons must give the same e-mail extras.
		for (int button : new int[] { R.id.sharecontact_new_value, R.id.sharecontact_exist_value }) {
			a.findViewById(button).performClick();
			Intent save = shadowOf(a).getNextStartedActivity();
			// The first three e-mails fill the primary, secondary and tertiary slots: type 2
			// becomes WORK and type 3 becomes MOBILE.
			assertEquals(Email.TYPE_WORK, save.getIntExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, -1));
			assertEquals(Email.TYPE_MOBILE, save.getIntExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, -1));
			assertEquals(Email.TYPE_WORK, save.getIntExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, -1));
			// The fourth e-mail, which has no named slot, is passed as the first ContentValues in
			// the data list.
			ContentValues fourth = save.<ContentValues>getParcelableArrayListExtra("data").get(0);
			assertEquals("ann3@example.com", fourth.getAsString(Email.DATA));
			assertEquals(Email.TYPE_MOBILE, (int) fourth.getAsInteger(Email.TYPE));
		}
	}

	/**
	 * Reads a TextView's text by view id on the given activity.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
