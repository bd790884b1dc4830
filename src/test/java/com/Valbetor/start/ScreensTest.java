/*
 * Checks two paths outside calling. An SMS delivered through AppHost ends as a toast. The privacy
 * screen leads to login, and login's OK finishes the privacy activity with result code 18 and an
 * intent carrying the username and the SIP proxy address.
 */
package com.Valbetor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.Valbetor.ui.login;
import com.Valbetor.ui.readprivacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The receivers and the screens around the start. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void receivedSmsIsShownInAToast() {
		AppHost host = new AppHost(null);
		host.deliverSms("+85291234567", "hello");
		// startsWith allows further text after the message body.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SMS from +85291234567 :hello"));
	}

	@Test
	public void privacyThenLoginHandsTheAccountBack() {
		AppHost host = new AppHost(null);
		Activity privacy = host.launch(readprivacy.class);
		host.click("continue_btn");
		assertTrue(host.top() instanceof login);
		host.type("login_username", "8801");
		host.type("login_password", "secret");
		host.type("login_countrycode", "852");
		host.click("login_ok");
		assertTrue(privacy.isFinishing());
		assertEquals(18, shadowOf(privacy).getResultCode());
		assertEquals("8801", shadowOf(privacy).getResultIntent().getStringExtra("username"));
		// The proxy address was never typed on the login screen; the app supplies it, here
		// 127.0.0.1.
		assertEquals("127.0.0.1", shadowOf(privacy).getResultIntent().getStringExtra("sipproxyipaddr"));
	}
}
