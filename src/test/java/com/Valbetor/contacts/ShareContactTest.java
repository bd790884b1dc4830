/*
 * Tests that the share_contact screen returns a picked phone-book contact as a vCard. The contacts
 * come from a provider stub and load asynchronously, so the test polls with a helper that advances
 * the main looper. Tapping a row opens a dialog; its send button finishes the activity with result
 * 1001 and the contact's fields. The returned vCard is parsed back with ContactInfo to check that
 * every number survived.
 */
package com.Valbetor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.stubs.ContactsProviderStub;
import com.Valbetor.ui.share_contact;
import com.Valbetor.utils.ContactInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareContactTest {
	/** Runs the main looper (its clock too) until cond holds; false after 30 s. */
	static boolean await(BooleanSupplier cond) throws InterruptedException {
		// Deadline measured on the wall clock: 30 seconds from the first check.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			// idleFor advances the looper clock by 100 ms so that delayed posts also run. The
			// short sleep lets background loaders make progress between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		return true;
	}

	/** J7: the phone book is listed; the picked contact goes back as the provider's vCard (result 1001). */
	@Test
	public void pickedContactIsReturnedAsVcard() throws Exception {
		// The stub provider must be registered before contacts can be added to it.
		ContactsProviderStub.register();
		ContactsProviderStub.add(RuntimeEnvironment.getApplication().getContentResolver(), "Zoe Tan", "0198765432");
		// Ann Lee has two numbers; the second one must survive into the vCard.
		ContactsProviderStub.add(RuntimeEnvironment.getApplication().getContentResolver(), "Ann Lee", "0123456789", "0312345678");
		share_contact a = Robolectric.buildActivity(share_contact.class, new Intent()).setup().get();
		final ListView list = a.findViewById(R.id.groupchat_listview);
		// The list loads asynchronously, so the test waits until the adapter exists and reports
		// three rows.
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		// Ann Lee sorts first even though she was added after Zoe Tan.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.name)).getText().toString());

		list.performItemClick(row, 0, 0);
		// Picking a row shows a dialog; its send button produces the result.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_contact_send).performClick();
		assertEquals(1001, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(1, result.getIntExtra("account", 0));
		assertEquals("Ann Lee", result.getStringExtra("username"));
		// The usernumber extra is the contact's first number.
		assertEquals("0123456789", result.getStringExtra("usernumber"));
		// The vCard text is read back with the same parser the app uses, and must still hold both
		// numbers in order.
		ContactInfo c = ContactInfo.ContactHandler.getInstance().GetContactsByvcard(result.getStringExtra("sendtext")).get(0);
		assertEquals("Ann Lee", c.getName());
		assertEquals(2, c.getPhoneList().size());
		assertEquals("0312345678", c.getPhoneList().get(1).number);
		assertTrue(a.isFinishing());
	}
}
