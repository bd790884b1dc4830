/*
 * Drives the cloud tab's screens under Robolectric against the local back end from BalanceEnv.
 * Each test opens an activity, fills its fields and clicks, then checks the reply box, the next
 * started activity, stored preferences or the server's answers. Groups are mostly created straight
 * through AppHost.op with a paid NewGroupSettlement order, so only the step under test goes
 * through the UI. Login replies carry the token, join code and expiry that later screens read from
 * preferences. A fresh GroupLogin_Req starts a new session, and renewGroup depends on that to make
 * the stored token stale.
 */
package com.Valbetor.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.start.AppHost;
import com.Valbetor.tree_view.SimpleExpandListViewFragment;
import com.Valbetor.tree_view.groupextensionExpandListViewFragment;
import com.Valbetor.ui.changepasswd;
import com.Valbetor.ui.cloudmanager;
import com.Valbetor.ui.cloudpass;
import com.Valbetor.ui.cloudsbuy;
import com.Valbetor.ui.cloudsettings;
import com.Valbetor.ui.purchase_frgm;
import com.Valbetor.ui.remaindays;
import com.Valbetor.ui.supprorthttp;
import com.Valbetor.utils.PreferencesProviderWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

/** The cloud tab: new group purchase, group manager, settings, renewal, remaining days. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends BalanceEnv {

	/** A paid new group owned by owner; returns its join code. */
	String newGroup(String owner, String acct) throws Exception {
		// The payment URL ends with the order id after its first '='. Paying that id through the
		// server activates the group, and the login that follows returns the group's join code.
		String url = AppHost.op("NewGroupSettlement", "p1", owner, "p5", "GROUP_NEW", "p6", "30D", "p7", "0", "p8", acct, "p9", "pass123").getString("PaymentURL");
		assertTrue(server.payOrder(url.substring(url.indexOf('=') + 1)));
		return login(acct).getString("GroupJoinPWD");
	}

	/**
	 * Logs the registered user in to the group with the fixed password pass123. As renewGroup
	 * shows, each call starts a new session, so a token stored earlier stops being accepted.
	 */
	JSONObject login(String acct) throws Exception {
		return AppHost.op("GroupLogin_Req", "p1", phone, "p5", acct, "p6", "pass123");
	}

	/**
	 * Polls the looper because the activity starts the next screen only after its request is
	 * answered. peekNextStartedActivity leaves the intent queued, while getNextStartedActivity
	 * removes it, so the next call to started sees the intent after this one.
	 */
	Intent started(android.app.Activity a) {
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void cloudTabAndSubTabs() {
		// Stored before the activity is built, so the help button opens this page.
		new PreferencesProviderWrapper(app).setPreferenceStringValue("GroupHelp", "http://127.0.0.1:18080/page/help");
		cloudpass a = Robolectric.buildActivity(cloudpass.class).setup().get();
		// Clicks wait until the request service bound in BalanceEnv is connected, shown by this
		// field turning non-null.
		until(() -> a.mService_callingcard_dailer != null);
		assertEquals(View.VISIBLE, a.cloud_content_ly2.getVisibility());
		// Each sub-tab changes which content layout is visible: purchasing shows ly1 and hides
		// ly2, and the bulletin board then shows ly and hides ly1.
		a.purchasing.performClick();
		until(() -> a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1) instanceof purchase_frgm);
		assertEquals(View.VISIBLE, a.cloud_content_ly1.getVisibility());
		assertEquals(View.GONE, a.cloud_content_ly2.getVisibility());
		a.bulletinboard.performClick();
		until(() -> a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly) instanceof SimpleExpandListViewFragment);
		assertEquals(View.VISIBLE, a.cloud_content_ly.getVisibility());
		assertEquals(View.GONE, a.cloud_content_ly1.getVisibility());
		a.findViewById(R.id.help).performClick();
		// No request is involved, so the help page's intent is already queued and is read without
		// polling.
		assertEquals("http://127.0.0.1:18080/page/help", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.plus1).performClick();
		assertEquals(cloudmanager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyNewGroup() throws Exception {
		cloudpass a = Robolectric.buildActivity(cloudpass.class).setup().get();
		a.purchasing.performClick();
		until(() -> a.fragment_buy != null && a.fragment_buy.Productlist.contains("New cloud group"));
		purchase_frgm f = a.fragment_buy;
		// The two password fields differ here (pass123 against pass124), so the buy button gets
		// the purchase_pwderr message instead of a payment page.
		f.myaccount.setText("acme");
		f.loginpassword.setText("pass123");
		f.loginpasswordangin.setText("pass124");
		a.findViewById(R.id.valbetor_buy_img).performClick();
		assertEquals(a.getString(R.string.purchase_pwderr), replyBox());
		f.loginpasswordangin.setText("pass123");
		// Both dropdowns have to be chosen through their listeners before the buy button produces
		// an order.
		pick(f.producttype_txt, "New cloud group");
		pick(f.price_txt, "USD 9.90 / 30 days");
		a.findViewById(R.id.valbetor_buy_img).performClick();
		Intent page = started(a);
		assertEquals(supprorthttp.class.getName(), page.getComponent().getClassName());
		assertEquals("VALBETOR PURCHASE", page.getStringExtra("title"));
		String url = page.getStringExtra("url");
		// The group login answers RetCode 28 before the order is paid and 00 after it, so the
		// account only becomes usable on payment.
		assertEquals("28", login("acme").getString("RetCode"));
		assertTrue(server.payOrder(url.substring(url.indexOf('=') + 1)));
		assertEquals("00", login("acme").getString("RetCode"));

		// paid from the balance: refused while it is too low
		server.credit(phone, 5);
		order(f, "acme2");
		a.findViewById(R.id.deduct_buy_img).performClick();
		assertTrue(replyBox().startsWith("Insufficient balance"));
		// After the refusal, no wait box may be left showing.
		assertFalse(waitBoxUp());
	}

	/** Fills the purchase form: a new cloud group for 30 days under acct, password pass123. */
	void order(purchase_frgm f, String acct) {
		// Both password fields match, which is needed to get past the local check that buyNewGroup
		// exercises first.
		f.myaccount.setText(acct);
		f.loginpassword.setText("pass123");
		f.loginpasswordangin.setText("pass123");
		pick(f.producttype_txt, "New cloud group");
		pick(f.price_txt, "USD 9.90 / 30 days");
	}

	/** A group bought, or paid on its page and logged in to, shows in the directory when the cloud tab is back. */
	@Test
	public void boughtAndLoggedInGroupsShowInTheDirectory() throws Exception {
		// USD 50 covers the 9.90 order, so paying from the balance succeeds and opens the paid
		// page.
		server.credit(phone, 50);
		ActivityController<cloudpass> c = Robolectric.buildActivity(cloudpass.class).setup();
		cloudpass a = c.get();
		// The directory fragment sits in cloud_content_ly2. The test waits for its first load so
		// that each later count change comes from the reload on resume.
		groupextensionExpandListViewFragment d = (groupextensionExpandListViewFragment) a.getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly2);
		until(() -> d.have_req_data);
		a.purchasing.performClick();
		until(() -> a.fragment_buy != null && a.fragment_buy.Productlist.contains("New cloud group"));
		purchase_frgm f = a.fragment_buy;
		order(f, "acme");
		a.findViewById(R.id.deduct_buy_img).performClick();
		started(a); // the paid page, then back
		// Pausing and resuming the cloud tab, as coming back from the paid page does, makes the
		// directory reload. Its count goes from 0 to 1 here and to 2 after the second group.
		c.pause().resume();
		until(() -> d.bulletinlist.size() == 1);

		// The second group is paid directly on the server, then logged in to through cloudmanager.
		// There, receivenumber holds the group account and transferamount its password.
		String url = AppHost.op("NewGroupSettlement", "p1", phone, "p5", "GROUP_NEW", "p6", "30D", "p7", "0", "p8", "acme2", "p9", "pass123").getString("PaymentURL");
		assertTrue(server.payOrder(url.substring(url.indexOf('=') + 1)));
		cloudmanager m = Robolectric.buildActivity(cloudmanager.class).setup().get();
		m.receivenumber.setText("acme2");
		m.transferamount.setText("pass123");
		m.findViewById(R.id.moneyout).performClick();
		started(m);
		c.pause().resume();
		until(() -> d.bulletinlist.size() == 2);
	}

	@Test
	public void groupLoginStoresTokenAndOpensSettings() throws Exception {
		newGroup(phone, "acme");
		cloudmanager m = Robolectric.buildActivity(cloudmanager.class).setup().get();
		until(() -> m.listItem_ioinedgroup.size() == 1);
		m.receivenumber.setText("acme");
		// A wrong password gets the server's refusal text in the reply box, and no settings screen
		// is started.
		m.transferamount.setText("bad");
		m.findViewById(R.id.moneyout).performClick();
		assertEquals("Wrong group account or password", replyBox());
		m.receivenumber.setText("acme");
		m.transferamount.setText("pass123");
		m.findViewById(R.id.moneyout).performClick();
		Intent settings = started(m);
		assertEquals(cloudsettings.class.getName(), settings.getComponent().getClassName());
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		String token = prefs.getPreferenceStringValue("sessionToken", "");
		// A successful login stores a 32-character session token, the group name and its expiry in
		// preferences.
		assertEquals(32, token.length());
		assertEquals("acme", prefs.getPreferenceStringValue("GroupName", ""));
		String exp = prefs.getPreferenceStringValue("GroupExpiredDate", "");
		// The stored expiry is the date 30 days ahead at midnight with a +000 offset, kept in the
		// server's own format.
		assertEquals(LocalDate.now().plusDays(30) + "T00:00:00+000", exp);

		// settings: the expiry shown in GMT-8, and its menu
		cloudsettings s = Robolectric.buildActivity(cloudsettings.class, settings).setup().get();
		// Worked example: midnight at +000 on day 30, shown in GMT-8, is 16:00 on day 29, so the
		// label reads that date followed by 16:00.
		assertEquals(LocalDate.now().plusDays(29) + " 16:00", ((TextView) s.findViewById(R.id.remaindays)).getText().toString());
		assertEquals("acme", ((TextView) s.findViewById(R.id.groupname)).getText().toString());
		// Each settings row starts its own screen: renewal opens cloudsbuy, days remaining opens
		// remaindays, and password settings opens changepasswd.
		s.findViewById(R.id.renewal_ly).performClick();
		assertEquals(cloudsbuy.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.daysremaining_ly).performClick();
		Intent days = shadowOf(s).getNextStartedActivity();
		assertEquals(remaindays.class.getName(), days.getComponent().getClassName());
		s.findViewById(R.id.passwdsettings_ly).performClick();
		assertEquals(changepasswd.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		// remaining days: the stored dates as they came
		remaindays r = Robolectric.buildActivity(remaindays.class, days).setup().get();
		// The remaining-days screen shows the stored expiry string unconverted.
		assertEquals(exp, ((TextView) r.findViewById(R.id.remaindays)).getText().toString());
	}

	/**
	 * Fills the change-password form with the group account, the old password and the new one
	 * twice, then presses OK.
	 */
	void fill(changepasswd a, String acct, String oldPwd, String newPwd, String again) {
		((EditText) a.findViewById(R.id.receivenumber)).setText(acct);
		((EditText) a.findViewById(R.id.oldpassword)).setText(oldPwd);
		((EditText) a.findViewById(R.id.newpassword)).setText(newPwd);
		((EditText) a.findViewById(R.id.newpassword2)).setText(again);
		a.findViewById(R.id.ok).performClick();
	}

	/** The settings' password row changes the group account's password (200034). */
	@Test
	public void groupPasswordChange() throws Exception {
		newGroup(phone, "acme");
		cloudsettings s = Robolectric.buildActivity(cloudsettings.class).setup().get();
		s.findViewById(R.id.passwdsettings_ly).performClick();
		changepasswd a = Robolectric.buildActivity(changepasswd.class, shadowOf(s).getNextStartedActivity()).setup().get();
		until(() -> a.mService_callingcard_dailer != null);
		fill(a, "acme", "pass123", "secret77", "secret78");
		// When the two new passwords differ, the screen refuses locally, so no Changedpasswd_Req
		// reaches the server.
		assertEquals(a.getString(R.string.purchase_pwderr), replyBox());
		assertEquals(0, sent("Changedpasswd_Req"));
		fill(a, "acme", "wrong", "secret77", "secret77");
		// A wrong old password is refused by the server, and its text is shown unchanged.
		assertEquals("The old password is wrong", replyBox());
		fill(a, "acme", "pass123", "secret77", "secret77");
		assertEquals("The group password was changed", replyBox());
		// After the change, logging in with the new password returns RetCode 00.
		assertEquals("00", AppHost.op("GroupLogin_Req", "p1", phone, "p5", "acme", "p6", "secret77").getString("RetCode"));
	}

	@Test
	public void expiryShownAsStoredWhenNotInServerFormat() {
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		// A value that is not in the server's timestamp format is shown as stored, and an empty
		// GroupDessaExpiredDate hides its row.
		prefs.setPreferenceStringValue("GroupExpiredDate", "2030-01-02");
		prefs.setPreferenceStringValue("GroupDessaExpiredDate", "");
		cloudsettings s = Robolectric.buildActivity(cloudsettings.class).setup().get();
		assertEquals("2030-01-02", ((TextView) s.findViewById(R.id.remaindays)).getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.group_dessa_ly).getVisibility());
	}

	@Test
	public void joinWithCodeThenQuit() throws Exception {
		// The group is owned by another registered number, so the test user joins as a member with
		// the code.
		String owner = register("852", "67770000")[0];
		String code = newGroup(owner, "acme");
		cloudmanager m = Robolectric.buildActivity(cloudmanager.class).setup().get();
		until(() -> m.mService_callingcard_dailer != null);
		// An unknown code is refused with the server's message, and nothing is added to the joined
		// list.
		m.cardnumber.setText("000000x");
		m.findViewById(R.id.cardrecharge).performClick();
		assertEquals("No group has this join code", replyBox());
		m.cardnumber.setText(code);
		m.findViewById(R.id.cardrecharge).performClick();
		assertEquals("You joined acme", replyBox());
		until(() -> m.listItem_ioinedgroup.size() == 1 && m.joinedgroup_listview.getVisibility() == View.VISIBLE);
		ListView joined = m.joinedgroup_listview;
		// The row is built by the list's adapter and its quit button clicked directly. Leaving
		// hides the joined list and sets updateGroupPIC to "2".
		joined.getAdapter().getView(0, null, joined).findViewById(R.id.quit).performClick();
		assertEquals("You left acme", replyBox());
		until(() -> m.joinedgroup_listview.getVisibility() == View.GONE);
		assertEquals("2", new PreferencesProviderWrapper(app).getPreferenceStringValue("updateGroupPIC", ""));
	}

	@Test
	public void invitationRefusedThenAccepted() throws Exception {
		String owner = register("852", "67770000")[0];
		newGroup(owner, "acme");
		// The owner logs in for a token, then invites the test user (p6) under the name Ann
		// through SetGroupMemberlist.
		String tok = AppHost.op("GroupLogin_Req", "p1", owner, "p5", "acme", "p6", "pass123").getString("Token");
		AppHost.op("SetGroupMemberlist", "p1", owner, "p5", tok, "p6", phone, "p7", "Ann", "p8", "A");
		cloudmanager m = Robolectric.buildActivity(cloudmanager.class).setup().get();
		until(() -> m.listItem_invitedgroup.size() == 1);
		ListView invited = m.invitedgroup_listview;
		// Declining removes the invitation on the server, so it has to be sent again before the
		// accept path can be tested.
		invited.getAdapter().getView(0, null, invited).findViewById(R.id.reject).performClick();
		assertEquals("Invitation from acme declined", replyBox());
		AppHost.op("SetGroupMemberlist", "p1", owner, "p5", tok, "p6", phone, "p7", "Ann", "p8", "A");
		// A new cloudmanager is built so that its first load fetches the second invitation.
		cloudmanager m2 = Robolectric.buildActivity(cloudmanager.class).setup().get();
		until(() -> m2.listItem_invitedgroup.size() == 1 && m2.invitedgroup_ly.getVisibility() == View.VISIBLE);
		m2.invitedgroup_listview.getAdapter().getView(0, null, m2.invitedgroup_listview).findViewById(R.id.add).performClick();
		assertEquals("You joined acme", replyBox());
		// Accepting moves the group into the joined list and hides the invitations layout.
		until(() -> m2.listItem_ioinedgroup.size() == 1 && m2.invitedgroup_ly.getVisibility() == View.GONE);
	}

	/** Renewal with the stored session token: paid from the balance, and refused once the token is stale. */
	@Test
	public void renewGroup() throws Exception {
		newGroup(phone, "acme");
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		// The token from a fresh login is stored as the session that cloudsbuy sends with its
		// requests.
		prefs.setPreferenceStringValue("sessionToken", login("acme").getString("Token"));
		server.credit(phone, 20);
		cloudsbuy b = Robolectric.buildActivity(cloudsbuy.class).setup().get();
		until(() -> b.have_req_data);
		// The balance is shown with two decimals, so a credit of 20 reads 20.00.
		assertEquals("20.00", ((TextView) b.findViewById(R.id.mybalance)).getText().toString());
		assertTrue(b.Productlist.contains("Greeting service"));
		pick(b.producttype_txt, "Cloud group renewal");
		pick(b.price_txt, "USD 9.90 / 30 days");
		b.findViewById(R.id.deduct_buy_img).performClick();
		Intent page = started(b);
		assertEquals(b.getString(R.string.payment_pay), page.getStringExtra("title"));
		// Worked example: 20.00 minus the 9.90 renewal leaves 10.10 on the balance.
		assertEquals(10.1, server.balance(phone), 0.001);
		// The renewal adds 30 days to the first 30, so the expiry moves to 60 days ahead at
		// midnight.
		assertEquals(LocalDate.now().plusDays(60) + "T00:00:00+000", login("acme").getString("GroupExpiredDate"));

		// the login above started a new session: the stored token is stale now
		cloudsbuy c = Robolectric.buildActivity(cloudsbuy.class).setup().get();
		assertEquals("Session expired, please log in to the group again", replyBox());
		// With the stale token, the first load gets the session error in a reply box, and
		// have_req_data stays false.
		assertFalse(c.have_req_data);
	}
}
