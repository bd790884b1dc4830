/*
 * Tests the call_check_add_prefix dialog with the country code preference set to 852. It checks
 * what number the dialog offers and dials for a number that already carries 852. It then feeds the
 * intent the dialog started into incall_main_wait and checks that screen's paid-call mark.
 */
package com.Valbetor.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.Valbetor.R;
import com.Valbetor.ui.call_check_add_prefix;
import com.Valbetor.ui.incall_main_wait;
import com.Valbetor.utils.PreferencesProviderWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallPrefixTest {
	/** A number that already starts with the country code gets only the "+" shown, and is dialled as it is (paid, type 2). */
	@Test
	public void numberWithCountryCodeIsNotPrefixedTwice() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// 852 is the prefix that the number below already begins with.
		new PreferencesProviderWrapper(a).setPreferenceStringValue("countrycode", "852");
		call_check_add_prefix d = new call_check_add_prefix(a, "85291230002", "Mary Lee", 0, 0);
		d.show();
		Button withCode = d.findViewById(R.id.call_check_number_2);
		// The button shows the number with only "+" in front, not 852 added a second time.
		assertEquals("+85291230002", withCode.getText().toString());
		withCode.performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// The dialled number is sent exactly as given, without the "+".
		assertEquals("85291230002", call.getStringExtra("Callnumber"));
		assertEquals("2", call.getStringExtra("calltype"));
		assertEquals("Mary Lee", call.getStringExtra("showname"));
	}

	/** The waiting screen of a paid call (type 2) shows the red paid-call mark, not the green free-call one. */
	@Test
	public void paidCallShowsThePaidMark() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new PreferencesProviderWrapper(a).setPreferenceStringValue("countrycode", "852");
		call_check_add_prefix d = new call_check_add_prefix(a, "85291230002", "Mary Lee", 0, 0);
		d.show();
		d.findViewById(R.id.call_check_number_2).performClick();
		// Builds the waiting screen from the intent that the dialog's button started.
		incall_main_wait wait = Robolectric.buildActivity(incall_main_wait.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ImageView mark = wait.findViewById(R.id.isfreecall);
		// Compares the resource id the drawable was created from, because Robolectric drawables
		// can't be compared by pixels here.
		assertEquals(R.drawable.valbetor_red, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}
}
