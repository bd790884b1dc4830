/*
 * Drives the FCM service through the host's `onMessageReceived` and `onNewToken` as a phone would,
 * then checks what the app did in response. It checks the posted notifications, the `gcmcall` and
 * `registrationId` preferences, and whether SIP registration came up again. `MiscBase.up` builds
 * the back end and host first, since JUnit runs a superclass's `@Before` before this one. After
 * that, `fcm()` builds the service once per test. Each `push` is followed by `host.step`, so work
 * the service posts or starts has run before the assertions read the notification list.
 */
package com.Valbetor.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.Valbetor.R;
import com.Valbetor.java.MyFirebaseMessagingService;
import com.Valbetor.java.MyJobService;
import com.Valbetor.stubs.SipEngine;
import com.Valbetor.ui.GetPhoneBook;
import com.Valbetor.ui.startup;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Pushes (FCM) as the host delivers them: a call push, a text push, the repeat guard, a token refresh; the job service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends MiscBase {
	MyFirebaseMessagingService fcm;
	ShadowNotificationManager notes;

	@Before
	public void fcm() {
		// A static, so it outlives a test; setting it to 0 gives every test the same starting
		// value.
		MyFirebaseMessagingService.rev_gcm_time = 0;
		// Creates the service the first time and makes it bindable; a second call with the same
		// class returns the running instance.
		fcm = host.service(MyFirebaseMessagingService.class, new Intent(host.app, MyFirebaseMessagingService.class));
		// The shadow keeps every posted notification, so `size()` counts them and `lastText` reads
		// the newest.
		notes = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * `kv` alternates key and value, so an odd count throws at `kv[i + 1]`; `from` is always set
	 * as the sender.
	 */
	void push(String... kv) {
		Bundle b = new Bundle();
		b.putString("from", "123456");
		for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
		fcm.onMessageReceived(new RemoteMessage(b));
		host.step();
	}

	/**
	 * On an empty list `get(-1)` throws, so call it only after a push that posts.
	 */
	String lastText() {
		List<Notification> all = notes.getAllNotifications();
		return all.get(all.size() - 1).extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void callPushPostsTheCallNotificationAndSipServiceRegistersAgain() throws Exception {
		String user = register("61234506"); // saved after SipService came up: nothing registered yet
		assertFalse(GetPhoneBook.sip_connect);
		// A `tel:` payload with type `RING` counts as a call push.
		push("vscmessage", "tel:85261234599", "vscmessagetype", "RING");
		assertEquals(1, notes.size());
		assertEquals(host.app.getString(R.string.youhaveacall), lastText());
		Notification n = notes.getAllNotifications().get(0);
		assertEquals(startup.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// `await` keeps stepping the host, for up to 30 s, until registration is reported.
		assertTrue(host.await(() -> GetPhoneBook.sip_connect));
		assertEquals(SipEngine.REG_OK, SipEngine.getRegistration("<sip:" + user + "@127.0.0.1>"));
	}

	@Test
	public void textPushPostsTheMessage() {
		push("vscmessage", "Your top-up arrived");
		assertEquals("Your top-up arrived", lastText());
		assertEquals("0", prefs.getPreferenceStringValue("gcmcall", "0"));
		push("vscmessage", "dropped call", "vscmessagetype", "DROP"); // no notification
		assertEquals(1, notes.size());
	}

	@Test
	public void textPushOnASilentPhoneAlsoRegistersAgain() throws Exception {
		register("61234507");
		((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		push("vscmessage", "You missed a call", "vscmessagetype", "ALERT");
		assertEquals("You missed a call", lastText());
		// On a silent phone the flag becomes `"1"`, while the plain text push above leaves the
		// default `"0"`.
		assertEquals("1", prefs.getPreferenceStringValue("gcmcall", ""));
		assertTrue(host.await(() -> GetPhoneBook.sip_connect));
	}

	@Test
	public void callPushesWithinSixSecondsOfTheLastCountOnce() {
		push("vscmessage", "tel:1", "vscmessagetype", "RING");
		// The condition never holds, so this only lets about 2 s pass, with the shadow clock
		// advanced by each real sleep.
		host.await(() -> false, 2000);
		push("vscmessage", "tel:1", "vscmessagetype", "VIDEO");
		assertEquals(1, notes.size());
		// The third push comes about 6.5 s after the first but only 4.5 s after the dropped one.
		// Its notification therefore shows that the window runs from the last counted push.
		host.await(() -> false, 4500);
		push("vscmessage", "tel:1", "vscmessagetype", "RING");
		assertEquals(2, notes.size());
	}

	@Test
	public void notificationOnlyPushIsACall() {
		Bundle b = new Bundle();
		// A notification-only payload with no `vscmessage` key still gets the call text.
		b.putString("gcm.n.e", "1");
		b.putString("gcm.n.body", "Incoming call");
		fcm.onMessageReceived(new RemoteMessage(b));
		host.step();
		assertEquals(host.app.getString(R.string.youhaveacall), lastText());
	}

	@Test
	public void refreshedTokenIsKept() {
		fcm.onNewToken("token-2");
		assertEquals("token-2", prefs.getPreferenceStringValue("registrationId", ""));
	}

	@Test
	public void jobDispatcherRunsTheJobService() throws Exception {
		// `scheduleJob` is private, so it is reached by reflection.
		Method schedule = MyFirebaseMessagingService.class.getDeclaredMethod("scheduleJob");
		schedule.setAccessible(true);
		schedule.invoke(fcm);
		host.step();
		assertTrue(host.started.contains(MyJobService.class.getName()));
		// `step` drops any service whose `isStoppedBySelf` is set, so `isRunning` turns false.
		assertFalse(host.isRunning(MyJobService.class)); // the job ended at once: the service stopped itself
	}
}
