package com.Valbetor.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.Valbetor.R;
import com.Valbetor.start.AppHost;
import com.Valbetor.ui.about;
import com.Valbetor.ui.accountinfo;
import com.Valbetor.ui.callforward;
import com.Valbetor.ui.checkrate;
import com.Valbetor.ui.customerservice;
import com.Valbetor.ui.more;
import com.Valbetor.ui.news;
import com.Valbetor.ui.notification_info;
import com.Valbetor.ui.void_setting;
import com.Valbetor.ui.webviewvideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SipHome's more and call-forwarding tabs, and the side menu of the more tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends MiscBase {

	@Test
	public void moreTabShowsTheServerMenusAndOpensThem() throws Exception {
		register("61234501");
		// Tab 3 is the more tab, which the next assertion confirms.
		home(3);
		assertTrue(host.shown() instanceof more);
		// Texts are matched in the host's "[view id] text" form, here a menu title from the
		// server's menu list.
		assertTrue(shows("[title_grid] My bills"));
		host.click("Rates");
		Activity page = host.top();
		assertTrue(page instanceof webviewvideo);
		assertEquals("http://127.0.0.1:18080/page/rates", page.getIntent().getStringExtra("url"));
		assertTrue(host.texts().contains("[webviewvideo_title] Rates"));
		host.click("webviewvideo_back");
		host.click("My bills"); // a single-sign-on menu: request 200017 with its MenuID, its RetURL opens
		assertTrue(host.await(() -> host.top() instanceof webviewvideo));
		// Only the start of the address is fixed; the value after t= comes from the single-sign-on
		// reply and is not checked.
		assertTrue(host.top().getIntent().getStringExtra("url").startsWith("http://127.0.0.1:18080/page/sso?menu=2&t="));
		assertTrue(host.texts().contains("[webviewvideo_title] My bills"));
	}

	@Test
	public void helpOnBalanceAndCloudTabsOpensTheHelpPage() throws Exception {
		register("61234506");
		home(0); // startup stores the shipped help settings
		// The same help check runs on the balance tab (img_button0) and the cloud tab
		// (img_button2), with back returning to the home screen before the next tab.
		for (String tab : new String[] { "img_button0", "img_button2" }) {
			host.click(tab);
			host.await(() -> !host.texts().contains("-- dialog --")); // the tab's request box
			host.click("help");
			assertTrue(host.top() instanceof com.Valbetor.ui.supprorthttp);
			assertEquals("http://127.0.0.1:18080/page/help", host.top().getIntent().getStringExtra("url"));
			host.back();
		}
	}

	@Test
	public void chatsAndContactsOpenedFromMoreGoBackToIt() throws Exception {
		register("61234506");
		home(3);
		for (String entry : new String[] { "Chats", "Contacts" }) {
			host.click(entry);
			host.back();
			assertTrue(entry, host.shown() instanceof more);
		}
		// Leaving Chats and Contacts with back must not send a broadcast carrying the
		// close-SIP-stack action.
		assertFalse(AppHost.broadcast(i -> "com.Valbetor.phone.ACTION_CLOSE_SIP_STACK".equals(i.getAction())));
	}

	@Test
	public void sideMenuOpensEachEntry() throws Exception {
		register("61234502");
		home(3);
		host.click("sidemanuel");
		// The side menu shows the registered number, and back closes it before the loop opens each
		// entry in turn.
		assertTrue(host.texts().contains("[user_number] " + phone));
		host.back();
		// Each pair gives a side-menu row id and the activity class that tapping it must put on
		// top.
		Object[][] entries = { { "ly_acc_info", accountinfo.class }, { "ly_ratecheck", checkrate.class }, { "ly_setting", void_setting.class },
				{ "ly_anouncement", notification_info.class }, { "ly_recentnews", news.class }, { "ly_customerservice", customerservice.class },
				{ "ly_about", about.class } };
		for (Object[] e : entries) {
			sideMenu((String) e[0]);
			assertEquals(e[1], host.top().getClass());
			assertTrue(host.await(() -> !host.texts().contains("-- dialog --"))); // its request box
			if (e[1] == notification_info.class) assertTrue(shows("Service notice")); // request 200014
			if (e[1] == news.class) { // (news can't be left before its reply and badge updates: they read the DB it closes)
				assertTrue(shows("Valbetor news"));
				// A condition that never holds makes await run for its whole given span, letting
				// news finish its reply and badge work.
				host.await(() -> false, 300);
			}
			host.top().finish();
			// After the screen is finished and the host is stepped, the more tab must be showing
			// again before the next entry is opened.
			host.step();
			assertTrue(host.shown() instanceof more);
		}
		sideMenu("ly_spending_info"); // GetSettlementlog.aspx: the spending page
		assertTrue(host.await(() -> host.top() instanceof webviewvideo));
		Activity page = host.top();
		// The spending page address carries the account's own phone number as its phone parameter.
		assertEquals("http://127.0.0.1:18080/page/ledger?phone=" + phone, page.getIntent().getStringExtra("url"));
		assertEquals(page.getString(R.string.side_speeding), page.getIntent().getStringExtra("title"));
	}

	/** Account info's "Register another number": once the new number is verified, the home screen is the new account's. */
	@Test
	public void registeringAnotherNumberOpensTheHomeOfTheNewNumber() throws Exception {
		register("61234508");
		home(0);
		assertTrue(shows("[myaccount] " + phone));
		sideMenu("ly_acc_info");
		assertTrue(host.await(() -> !host.texts().contains("-- dialog --"))); // its request box
		host.click("Register another number");
		host.type("ed_phonenumber", "61234509");
		host.click("next_bt");
		// The test waits until the back end has issued an SMS code for the new number, then
		// delivers an SMS carrying that code.
		assertTrue(host.await(() -> backend.lastSmsCode("85261234509") != null));
		host.deliverSms("+85200000000", "Your Valbetor code is " + backend.lastSmsCode("85261234509"));
		assertTrue(host.await(() -> host.top() instanceof com.Valbetor.ui.SipHome));
		host.click("img_button0");
		// Switching to the balance tab shows the new account's number, proving the home screen now
		// belongs to it.
		assertTrue(shows("[myaccount] 85261234509"));
	}

	@Test
	public void callForwardingTabTurnsForwardingOnAndOffAndQueriesIt() throws Exception {
		register("61234503");
		// Tab 4 is the call-forwarding tab.
		home(4);
		Activity tab = host.shown();
		assertTrue(tab instanceof callforward);
		// Each step pairs a button label with the string resource the result box must show: on,
		// query while on, off, then query while off.
		String[][] steps = { { "Forwarding on", tab.getString(R.string.enablecallforwordsucc) }, { "Query forwarding", tab.getString(R.string.checkcallforwordenable) },
				{ "Forwarding off", tab.getString(R.string.disablecallforwordsucc) }, { "Query forwarding", tab.getString(R.string.checkcallforworddisable) } };
		for (String[] s : steps) {
			host.click(s[0]);
			assertTrue(s[0], shows("[error_msg_show] " + s[1]));
			// The box is dismissed with login_hihi_ok so that the next step starts with no dialog
			// open.
			host.click("login_hihi_ok");
		}
		// Four clicks must produce exactly four requests whose names end in CallForward, one per
		// step.
		assertEquals(4, backend.requests().stream().filter(r -> r.endsWith("CallForward")).count());
	}

	@Test
	public void customerServiceCallsEmailsAndSendsTheLog() throws Exception {
		register("61234504");
		home(3); // startup stores the shipped service settings
		sideMenu("ly_customerservice");
		assertTrue(host.texts().contains("[servicecall_txt] " + host.app.getString(R.string.ServiceCallDisplay)));
		android.webkit.WebView web = (android.webkit.WebView) host.find("webview_123");
		// The embedded page loads the address held in R.string.QARss.
		assertEquals(host.app.getString(R.string.QARss), web.getUrl());
		// a page whose certificate fails: the box offers only cancel, and the load is cancelled
		boolean[] proceededCancelled = new boolean[2];
		// The anonymous handler records whether proceed or cancel was called; the error argument
		// is null because the client is called by hand.
		org.robolectric.Shadows.shadowOf(web).getWebViewClient().onReceivedSslError(web, new android.webkit.SslErrorHandler() {
			@Override public void proceed() { proceededCancelled[0] = true; }
			@Override public void cancel() { proceededCancelled[1] = true; }
		}, null);
		android.app.AlertDialog box = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is hidden, so cancel is the only choice the box offers.
		assertFalse(box.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE);
		box.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the cancel click's handler run before the flags are checked.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(proceededCancelled[1] && !proceededCancelled[0]);
		host.find("serviceemail").performClick();
		// The mail goes out through a chooser, whose EXTRA_INTENT holds the SEND intent addressed
		// to R.string.ServiceEmail.
		Intent mail = org.robolectric.Shadows.shadowOf(host.app).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(host.app.getString(R.string.ServiceEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		host.click("sendlogtoserver");
		assertTrue(host.top() instanceof com.Valbetor.ui.logemailui);
		host.click("logemailui_back");
		host.click("servicecall");
		Activity call = host.top();
		assertTrue(call instanceof com.Valbetor.ui.incall_main_wait);
		assertEquals(host.app.getString(R.string.ServiceCall), call.getIntent().getStringExtra("Callnumber"));
		// The service call screen gets the number from R.string.ServiceCall and a calltype extra
		// of "8".
		assertEquals("8", call.getIntent().getStringExtra("calltype"));
	}

	@Test
	public void settingsSetChatFontSizeAndPhotoAndVideoQuality() throws Exception {
		register("61234505");
		home(3);
		sideMenu("ly_setting");
		host.click("void_setting_chat");
		assertTrue(host.top() instanceof com.Valbetor.ui.chatsetting);
		// Each triple gives the setting row to open, the option to pick, and the text the row must
		// then show.
		String[][] picks = { { "chatsetting_font_size_layout", "fontsizesetting_small_layout", "[chatsetting_font_size_value] Small" },
				{ "chatsetting_image_quality_layout", "photoquality_normal_layout", "[chatsetting_image_quality_value] Normal" },
				{ "chatsetting_video_quality_layout", "videoquality_large_layout", "[chatsetting_video_quality_value] High" } };
		for (String[] p : picks) {
			host.click(p[0]);
			host.click(p[1]);
			assertTrue(p[2], host.texts().contains(p[2]));
		}
		// Picking small font sets SipHome.fontStyle to 2 and stores "2". Normal photo quality
		// stores "2", and high video quality stores "1".
		assertEquals(2, com.Valbetor.ui.SipHome.fontStyle);
		assertEquals("2", prefs.getPreferenceStringValue("font_size", ""));
		assertEquals("2", prefs.getPreferenceStringValue("photo_quality", ""));
		assertEquals("1", prefs.getPreferenceStringValue("video_quality", ""));
	}
}
