package com.Valbetor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.Valbetor.service.SipService;
import com.Valbetor.start.AppHost;
import com.Valbetor.stubs.SipEngine;
import com.Valbetor.ui.InCallActivity2;
import com.Valbetor.utils.Ringer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncomingRingTest {
	/** J13: a call coming in to SipService rings the phone's ringtone; hanging up stops it. */
	@Test
	public void incomingCallRingsUntilHungUp() {
		AppHost host = new AppHost(null); // the phone has a ringtone to play and the ring volume up
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		host.app.startService(new Intent(host.app, SipService.class));
		host.step();

		SipEngine.incomingCall("\"Bob\" <sip:8801002@127.0.0.1>");
		host.step();
		Ringer ringer = host.service(SipService.class, null).ringer;
		assertTrue(ringer.isRinging());
		assertTrue(host.await(() -> ringer.ringtone.isPlaying(), 5000)); // the ringer thread plays it
		assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
		assertTrue(host.top() instanceof InCallActivity2);

		host.click("incall_hangup");
		assertFalse(ringer.isRinging());
		assertFalse(ringer.ringtone.isPlaying());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	/** A ringing call shows the caller's number and is answered: the ringing stops and the call is confirmed. */
	@Test
	public void incomingCallIsAnswered() {
		AppHost host = new AppHost(null);
		host.app.startService(new Intent(host.app, SipService.class));
		host.step();
		SipEngine.incomingCall("<sip:85261234567@127.0.0.1>");
		host.step();
		assertTrue(host.texts(), host.texts().contains("[incall_number] 85261234567\n"));
		host.click("Answer");
		assertFalse(host.service(SipService.class, null).ringer.isRinging());
		assertEquals(SipEngine.CALL_CONFIRMED, SipEngine.getCallState("<sip:85261234567@127.0.0.1>"));
	}
}
