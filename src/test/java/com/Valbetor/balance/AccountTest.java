package com.Valbetor.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.start.AppHost;
import com.Valbetor.ui.CountryCode_name;
import com.Valbetor.ui.accountinfo;
import com.Valbetor.ui.checkrate;
import com.Valbetor.ui.deleteacc;
import com.Valbetor.ui.leavereason;
import com.Valbetor.ui.profilemanament;
import com.Valbetor.ui.register_acc;
import com.Valbetor.ui.supprorthttp;
import com.Valbetor.utils.PreferencesProviderWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Account info and display number, rates, password, profile links. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BalanceEnv {

	static String rowNumber(accountinfo a, int i) {
		return (String) ((HashMap<?, ?>) a.listItem_linkphone.get(i)).get("PhoneNo");
	}

	@Test
	public void accountInfoAndDisplayNumber() throws Exception {
		server.credit(phone, 7);
		String other = register("852", "69876543")[0]; // another number verified from this device
		accountinfo a = Robolectric.buildActivity(accountinfo.class).setup().get();
		until(() -> a.listItem_linkphone.size() == 2);
		assertEquals(phone, ((TextView) a.findViewById(R.id.account_number)).getText().toString());
		assertEquals("7.00", ((TextView) a.findViewById(R.id.mybalance)).getText().toString());
		assertEquals("Secure call", ((TextView) a.findViewById(R.id.callsecret)).getText().toString());
		assertEquals("Off", ((TextView) a.findViewById(R.id.callsecretaire_status)).getText().toString());
		assertEquals(phone, rowNumber(a, 0));
		assertEquals(other, rowNumber(a, 1));

		ListView list = a.ringsetting_listview;
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show);
		assertTrue(prompt.getText().toString().contains(other));
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick();
		until(() -> AppHost.broadcast(i -> "com.Valbetor.service.ACTION_SIP_ACCOUNT_RE_REGISTER".equals(i.getAction())));
		assertEquals(1, sent("SetDisplayNo_Req"));
		assertEquals(other, new PreferencesProviderWrapper(app).getPreferenceStringValue("DisplayNo", ""));
		accountinfo b = Robolectric.buildActivity(accountinfo.class).setup().get(); // the next 200010 shows it as the display number
		until(() -> b.listItem_linkphone.size() == 2);
		assertEquals(other, b.DisplayNo);
		assertEquals(other, rowNumber(b, 0));
	}

	@Test
	public void leaveTheAccountOrRegisterAnother() {
		accountinfo a = Robolectric.buildActivity(accountinfo.class).setup().get();
		a.findViewById(R.id.buttonclean).performClick();
		assertEquals(leavereason.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		accountinfo b = Robolectric.buildActivity(accountinfo.class).setup().get();
		b.findViewById(R.id.moneyout).performClick();
		Intent reg = shadowOf(b).getNextStartedActivity();
		assertEquals(register_acc.class.getName(), reg.getComponent().getClassName());
		assertEquals("1", reg.getStringExtra("isregister"));
	}

	@Test
	public void rateLookupByCountry() {
		checkrate a = Robolectric.buildActivity(checkrate.class).setup().get();
		until(() -> a.listItem_rate.size() == 2);
		assertEquals("USD", ((TextView) a.findViewById(R.id.currency)).getText().toString());
		assertEquals("Hong Kong", a.listItem_rate.get(0).get("AreaName"));

		a.findViewById(R.id.producttype_txt).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(CountryCode_name.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, 100, new Intent().putExtra("countrycode", "86").putExtra("countryname", "China---"));
		assertEquals("China", ((AutoCompleteTextView) a.findViewById(R.id.producttype_txt)).getText().toString());
		until(() -> a.listItem_rate.size() == 2);
		assertEquals("0.015", a.listItem_rate.get(0).get("Fee"));
		ListView list = a.findViewById(R.id.rate_listview);
		assertEquals("China", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.areaname_txt)).getText().toString());

		shadowOf(a).receiveResult(pick, 100, new Intent().putExtra("countrycode", "999").putExtra("countryname", "Nowhere"));
		assertEquals("No rates for this country", replyBox());
		assertEquals(0, a.listItem_rate.size());
	}

	@Test
	public void profileLinks() {
		new PreferencesProviderWrapper(app).setPreferenceStringValue("username", "85261234567");
		profilemanament a = Robolectric.buildActivity(profilemanament.class).setup().get();
		a.findViewById(R.id.checkrate).performClick();
		Intent rates = shadowOf(a).getNextStartedActivity();
		assertEquals(supprorthttp.class.getName(), rates.getComponent().getClassName());
		// id = MD5 hex of "ch34p" + user name
		assertTrue(rates.getStringExtra("url").contains("checkrate?id=" + org.apache.commons.codec.digest.DigestUtils.md5Hex("ch34p85261234567") + "&language="));
		a.findViewById(R.id.online_account).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.deleteaccount).performClick();
		Intent del = shadowOf(a).getNextStartedActivity();
		assertEquals(deleteacc.class.getName(), del.getComponent().getClassName());
		deleteacc d = Robolectric.buildActivity(deleteacc.class, del).setup().get();
		assertEquals(((TextView) a.findViewById(R.id.deleteaccount)).getText().toString(), ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
		d.findViewById(R.id.goback).performClick();
		assertTrue(d.isFinishing());
		assertFalse(a.isFinishing());
	}
}
