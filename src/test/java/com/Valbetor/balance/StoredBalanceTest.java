/*
 * Exercises the balance screen, storedbalance, against the local back end from BalanceEnv. Most
 * tests open it through open(), which waits for its first data load. They then recharge, transfer,
 * buy or navigate, and check server balances, request counts, reply boxes and started activities.
 * One test reaches the same screen the way a user does, through registration and the home screen's
 * first tab, driven by AppHost. The controller is kept in ctl so that the After method can pause,
 * stop and destroy the activity. GoogleBillingUtil.endConnection runs after every test.
 */
package com.Valbetor.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.billing.GoogleBillingUtil;
import com.Valbetor.start.AppHost;
import com.Valbetor.ui.CountryCode_name;
import com.Valbetor.ui.SipHome;
import com.Valbetor.ui.accountinfo;
import com.Valbetor.ui.checkrate;
import com.Valbetor.ui.sidemanuelbox;
import com.Valbetor.ui.startup;
import com.Valbetor.ui.storedbalance;
import com.Valbetor.ui.supprorthttp;
import com.Valbetor.ui.verify_passwd;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;

/** The balance tab (SipHome's first tab): balance, catalogue, card, transfer, payment page, Google Play. */
@RunWith(RobolectricTestRunner.class)
public class StoredBalanceTest extends BalanceEnv {
	/**
	 * Set only by open(). homeScreenBalanceTab leaves it null, so close() skips it there.
	 */
	ActivityController<storedbalance> ctl;

	storedbalance open() {
		// setup() runs create, start and resume. The wait below then covers the first server
		// request, which sets have_req_data when its reply is handled.
		ctl = Robolectric.buildActivity(storedbalance.class).setup();
		storedbalance a = ctl.get();
		until(() -> a.have_req_data);
		return a;
	}

	@After
	public void close() {
		// Tears the activity down so its receivers and service binding do not carry over into the
		// next test.
		if (ctl != null)
			ctl.pause().stop().destroy();
	}

	/** The home screen's first tab, reached as the user does: registration, then the tab's button. */
	@Test
	public void homeScreenBalanceTab() {
		AppHost host = new AppHost(server);
		host.launch(startup.class);
		// Registration goes through the real screens: the number, then the SMS code from the
		// server typed digit by digit on the keypad buttons, whose ids are the digits.
		host.type("ed_phonenumber", "91230001");
		host.click("next_bt");
		// The verification screen is accepted only once no dialog is shown, so the code is not
		// typed while the request is still running.
		assertTrue(host.await(() -> host.top() instanceof verify_passwd && !host.texts().contains("-- dialog --")));
		for (char c : server.lastSmsCode("85291230001").toCharArray())
			host.click(String.valueOf(c));
		host.click("button_pwd_Send");
		assertTrue(host.await(() -> host.top() instanceof SipHome));
		// The credit is made after registration and before the tab opens, so the first load reads
		// 15.00.
		server.credit("85291230001", 15);
		host.click("img_button0");
		storedbalance b = (storedbalance) host.shown();
		assertTrue(host.await(() -> b.have_req_data && !host.texts().contains("-- dialog --")));
		assertEquals("15.00", ((TextView) b.findViewById(R.id.mybalance)).getText().toString());
		assertEquals("85291230001", b.myaccount.getText().toString());
		assertEquals("Top-up credit", b.producttype_txt.getAdapter().getItem(0));
		assertFalse(waitBoxUp());
		// Opening the tab sends exactly one GetSettlement request.
		assertEquals(1, sent("GetSettlement"));
	}

	@Test
	public void cardRecharge() {
		storedbalance a = open();
		// The server issues a card worth 20. Recharging with it raises the balance from 0 to 20.
		String card = server.issueCard(20);
		a.cardnumber.setText(card);
		a.findViewById(R.id.cardrecharge).performClick();
		assertTrue(replyBox().startsWith("Recharged USD 20.00"));
		assertEquals(20, server.balance(phone), 0.001);
		// the same card again: the server's refusal is shown
		a.cardnumber.setText(card);
		a.findViewById(R.id.cardrecharge).performClick();
		assertEquals("Invalid or used recharge card", replyBox());
		assertFalse(waitBoxUp());
	}

	/** Country from the picker, number, amount, then the confirm box's OK. */
	void transfer(storedbalance a, String amount, String number) {
		// Picking a country starts CountryCode_name. Its result, fed back with request code 100,
		// sets the label to name(code).
		a.countrycode_txt.performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(CountryCode_name.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, 100, new Intent().putExtra("countrycode", "852").putExtra("countryname", "Hong Kong"));
		assertEquals("Hong Kong(852)", a.countrycode_txt.getText().toString());
		a.receivenumber.setText(number);
		a.transferamount.setText(amount);
		a.findViewById(R.id.moneyout).performClick();
		TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show);
		// Worked example of the expected confirmation: "069876543" loses its leading zero and
		// "85269876543" its leading 852, so both give "Transfer 12 to 85269876543?".
		assertEquals("Transfer " + amount + " to 852" + number.replaceAll("^0*", "").replaceFirst("^852", "") + "?", confirm.getText().toString());
		// Only the confirm box's OK button sends the transfer request.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick();
	}

	@Test
	public void transferBalance() throws Exception {
		String other = register("852", "69876543")[0];
		server.credit(phone, 30);
		storedbalance a = open();
		transfer(a, "12", "069876543");
		assertTrue(replyBox().startsWith("USD 12.00 sent to " + other));
		// Worked example: 30 minus 12 leaves 18 with the sender, and the receiver has 12.
		assertEquals(18, server.balance(phone), 0.001);
		assertEquals(12, server.balance(other), 0.001);
		transfer(a, "100", "69876543");
		// 100 is more than the remaining 18, so the transfer is refused and the receiver stays at
		// 12.
		assertEquals("Insufficient balance", replyBox());
		assertEquals(12, server.balance(other), 0.001);
	}

	/** A receiver typed with the picked country code in front: the transfer still arrives. */
	@Test
	public void transferToNumberTypedWithCountryCode() throws Exception {
		String other = register("852", "69876543")[0];
		server.credit(phone, 30);
		storedbalance a = open();
		// The number is typed with the picked country code in front, and the transfer still
		// reaches the registered number.
		transfer(a, "12", "852" + "69876543");
		assertTrue(replyBox().startsWith("USD 12.00 sent to " + other));
		assertEquals(18, server.balance(phone), 0.001);
		assertEquals(12, server.balance(other), 0.001);
	}

	@Test
	public void buyThroughPaymentPage() {
		storedbalance a = open();
		pick(a.producttype_txt, "Top-up credit");
		pick(a.price_txt, "USD 10.00");
		a.findViewById(R.id.deduct_buy_img).performClick();
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(supprorthttp.class.getName(), page.getComponent().getClassName());
		assertEquals(a.getString(R.string.payment_pay), page.getStringExtra("title"));
		String url = page.getStringExtra("url");
		// The payment page's URL carries the order id after the first '=', and paying that order
		// credits the USD 10.00 top-up.
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/pay?order="));
		assertTrue(server.payOrder(url.substring(url.indexOf('=') + 1)));
		assertEquals(10, server.balance(phone), 0.001);
	}

	/** With no Play store here the purchase ends unpaid; only a purchase handed over by the test is credited. */
	@Test
	public void buyThroughGooglePlay() throws Exception {
		storedbalance a = open();
		pick(a.producttype_txt, "Top-up credit");
		pick(a.price_txt, "USD 20.00");
		a.findViewById(R.id.valbetor_buy_img).performClick();
		assertNotNull(a.googleBillingUtil);
		// A condition that is already true just runs the main looper once, so any queued work
		// happens before the asserts.
		until(() -> true);
		// With no Play store present, nothing is sent to the server and no screen is started.
		assertEquals(0, sent("INAPPS_Purchase"));
		assertNull(shadowOf(a).getNextStartedActivity());

		// The purchase handed over directly has purchaseState 0. The server credits it with the
		// product's 20 and answers with a reply box.
		a.googleBillingUtil.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(
				new Purchase("{\"productId\":\"valbetor_topup_20\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}", "sig")));
		assertTrue(replyBox().startsWith("Purchase credited"));
		assertEquals(20, server.balance(phone), 0.001);
	}

	@Test
	public void pendingPurchaseIsNotCredited() throws Exception {
		storedbalance a = open();
		pick(a.producttype_txt, "Top-up credit");
		pick(a.price_txt, "USD 20.00");
		a.findViewById(R.id.valbetor_buy_img).performClick();
		// purchaseState 4 is treated as pending: no INAPPS_Purchase is sent, no wait box is shown,
		// and the balance stays at 0.
		a.googleBillingUtil.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(
				new Purchase("{\"productId\":\"valbetor_topup_20\",\"purchaseState\":4,\"purchaseToken\":\"t2\"}", "sig")));
		until(() -> true);
		assertFalse(waitBoxUp());
		assertEquals(0, sent("INAPPS_Purchase"));
		assertEquals(0, server.balance(phone), 0.001);
	}

	@Test
	public void helpSideMenuAndDoubleBack() {
		// Stored before open(), so the help button opens this page.
		new PreferencesProviderWrapper(app).setPreferenceStringValue("SettlmentHelp", "http://127.0.0.1:18080/page/help");
		storedbalance a = open();
		a.findViewById(R.id.help).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(supprorthttp.class.getName(), help.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/page/help", help.getStringExtra("url"));
		a.findViewById(R.id.sidemanuel).performClick();
		// The side menu is a sidemanuelbox dialog. Its rows start accountinfo and checkrate while
		// it stays the latest dialog, so both rows can be clicked in turn.
		assertTrue(ShadowDialog.getLatestDialog() instanceof sidemanuelbox);
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_acc_info).performClick();
		assertEquals(accountinfo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_ratecheck).performClick();
		assertEquals(checkrate.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		ShadowDialog.getLatestDialog().dismiss();
		// The first back press is consumed and sends no close broadcast. Only the second press
		// broadcasts ACTION_CLOSE_SIP_STACK.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(AppHost.broadcast(i -> "com.Valbetor.phone.ACTION_CLOSE_SIP_STACK".equals(i.getAction())));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppHost.broadcast(i -> "com.Valbetor.phone.ACTION_CLOSE_SIP_STACK".equals(i.getAction())));
	}

	/** The back end answering nothing (its port held by a socket that hangs up): the service's failure reply closes the wait box. */
	@Test
	public void failedRequestClosesWaitBox() throws Exception {
		storedbalance a = open();
		// The back end is stopped, and its port is taken by a socket that accepts each connection
		// and closes it at once, so every request fails.
		server.stop();
		try (ServerSocket dead = new ServerSocket()) {
			// Lets the bind succeed right after the server released the same port.
			dead.setReuseAddress(true);
			dead.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080));
			Thread t = new Thread(() -> {
				try {
					// accept() throws once try-with-resources closes the socket, which ends this
					// loop. The daemon flag keeps the thread from holding the JVM open.
					while (true)
						dead.accept().close();
				} catch (IOException e) {
					// closed
				}
			});
			t.setDaemon(true);
			t.start();
			a.cardnumber.setText("123");
			a.findViewById(R.id.cardrecharge).performClick();
			// The wait box is up while the request runs. The failure reply starting with "Failed"
			// is shown and closes it.
			assertTrue(waitBoxUp());
			assertTrue(replyBox().startsWith("Failed"));
			assertFalse(waitBoxUp());
		}
	}

	@After
	public void endBilling() {
		GoogleBillingUtil.endConnection();
	}
}
