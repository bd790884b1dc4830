package com.Valbetor.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.ui.ICCIDHomeActivity;
import com.Valbetor.ui.ICCIDInfoActivity;
import com.Valbetor.ui.SipHome;
import com.Valbetor.ui.register_acc;
import com.Valbetor.ui.startup;
import com.Valbetor.utils.Concast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SIM registration: TabFragmentHome's ICCID entry, then ICCIDInfoActivity with ICCIDFragment (request 10001). */
@RunWith(RobolectricTestRunner.class)
public class IccidTest extends MiscBase {
	static final String ICCID = "89852000000000000017";

	/** The SIM card entry screen (TabFragmentHome in ICCIDHomeActivity). */
	FragmentActivity entry() {
		FragmentActivity a = Robolectric.buildActivity(ICCIDHomeActivity.class).setup().get();
		host.step();
		return a;
	}

	@Test
	public void simIsRegisteredByItsIccidWithTheChosenCountry() throws Exception {
		String code = backend.addSimCard(ICCID, null);
		FragmentActivity a = entry();
		((EditText) a.findViewById(R.id.iccid_txt)).setText(ICCID);
		a.findViewById(R.id.iccid_submit).performClick();
		Intent sent = shadowOf(a).peekNextStartedActivityForResult().intent;
		host.step(); // the ICCID screen comes up
		assertTrue(host.top() instanceof ICCIDInfoActivity);
		assertEquals(ICCID, sent.getStringExtra("iccid"));
		host.click("country_txt");
		host.click("Singapore (+65)");
		assertTrue(host.texts().contains("[country_txt] 65 Singapore"));
		host.type("phonenumber_txt", "61234567");
		host.type("activecode_txt", code);
		host.type("email_txt", "ann@mail.example");
		host.click("request_btn");
		host.click("login_hihi_ok"); // is the number right?
		host.click("login_hihi_ok"); // send it
		assertTrue(host.await(() -> host.screens.stream().anyMatch(s -> s.activity() instanceof SipHome)));
		Activity home = host.screens.get(0).activity();
		assertEquals("6561234567", home.getIntent().getStringExtra("sipaccount"));
		assertEquals("6561234567", prefs.getPreferenceStringValue("account", ""));
		assertEquals(ICCID, prefs.getPreferenceStringValue("iccid", ""));
		assertEquals("65", prefs.getPreferenceStringValue("countrycode", ""));
		assertFalse(host.screens.stream().anyMatch(s -> s.activity() instanceof ICCIDInfoActivity));
		// the entry gets the ICCID screen's result
		shadowOf(a).receiveResult(sent, Concast.Result_OK, new Intent());
		assertEquals("", ((EditText) a.findViewById(R.id.iccid_txt)).getText().toString());
		assertEquals("1", prefs.getPreferenceStringValue("isregister", ""));
	}

	/** An account registered by SIM whose SIM is gone: the home screen removes the accounts and the app asks for a registration. */
	@Test
	public void accountsOfAMissingSimAreRemovedAndRegistrationOpens() throws Exception {
		register("61234506");
		prefs.setPreferenceStringValue("useairsimiccid", "1"); // as the SIM registration leaves it, and no SIM's ICCID is found
		host.launch(startup.class);
		assertTrue(host.await(() -> host.top() instanceof register_acc));
		DBAdapter db = new DBAdapter(host.app).open();
		assertEquals(0, db.getListAccounts().size());
		db.close();
	}

	/** The same, after the app was closed with back and opened again: the check is the open home screen's. */
	@Test
	public void simCheckAfterTheAppWasOpenedAgainLogsOut() throws Exception {
		register("61234510");
		host.launch(startup.class);
		host.back();
		host.click("ok"); // "Exit the app?"
		assertTrue(host.await(() -> host.top() == null)); // the app is closed
		host.launch(startup.class);
		prefs.setPreferenceStringValue("useairsimiccid", "1");
		assertTrue(host.await(() -> host.top() instanceof register_acc));
	}

	/** The app's SIM card entry screen holds the entry: a typed ICCID opens the SIM registration with it. */
	@Test
	public void iccidEntryScreenOpensTheSimRegistration() {
		host.launch(ICCIDHomeActivity.class);
		host.type("iccid_txt", ICCID);
		host.click("iccid_submit");
		assertTrue(host.top() instanceof ICCIDInfoActivity);
		assertEquals(ICCID, host.top().getIntent().getStringExtra("iccid"));
	}

	@Test
	public void iccidOfWrongLengthIsRefusedAtTheEntry() {
		FragmentActivity a = entry();
		((EditText) a.findViewById(R.id.iccid_txt)).setText(ICCID.substring(1));
		a.findViewById(R.id.iccid_submit).performClick();
		host.step();
		assertEquals(null, shadowOf(a).peekNextStartedActivityForResult());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// (the entry's own activity is none of the host's screens: its box is read directly)
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show)).getText().toString().contains(a.getString(R.string.iccidlenerr)));
	}
}
