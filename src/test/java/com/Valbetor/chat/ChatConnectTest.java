package com.Valbetor.chat;

import static org.junit.Assert.assertTrue;

import com.Valbetor.api.SipProfile;
import com.Valbetor.start.AppHost;
import com.Valbetor.ui.SipHome;
import com.Valbetor.utils.Proc_Connect_xmpp_Thread;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatConnectTest extends ChatTestBase {
	@Override
	boolean login() { return false; }

	@Test
	public void theHomeScreenConnectsTheChatOnceTheAccountExists() throws Exception {
		SipProfile acc = new SipProfile();
		acc.acc_id = "<sip:" + ME + "@127.0.0.1>";
		acc.reg_uri = "sip:127.0.0.1";
		acc.username = ME;
		acc.data = "pw1";
		db.insertAccount(acc);
		Robolectric.buildActivity(SipHome.class).setup();
		await(() -> server.isOnline(ME) && Proc_Connect_xmpp_Thread.Xmppsetting_handle.have_loging == 1);
		assertTrue(AppHost.broadcast(i -> "succ".equals(i.getStringExtra("registerstatue"))));
	}
}
