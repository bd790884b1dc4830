package com.Valbetor.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.Valbetor.R;
import com.Valbetor.service.SipService;
import com.Valbetor.stubs.BackendServer;
import com.Valbetor.stubs.ContactsProviderStub;
import com.Valbetor.stubs.SipEngine;
import com.Valbetor.stubs.XmppServer;
import com.Valbetor.ui.startup;
import com.Valbetor.utils.Ringer;
import com.Valbetor.utils.xmppsetting;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the stand-in servers (HTTP back end on 18080, XMPP on 443),
 * launches the app's launcher (or the screen -Dscreen=CLASS, with string extras -Dextra.NAME=VALUE)
 * under Robolectric with AppHost doing the phone's part, and prints what the screen holds. Then it
 * takes commands on standard input: type ID TEXT, click ID|TEXT, pick ID N (row N of a drop-down),
 * scroll ID N (list ID is swiped until its row N is the first shown),
 * back, sms PHONE (the network delivers the back end's last code to that phone), incoming USER (a
 * SIP call from USER comes in), open (the app's icon is tapped), contact NUMBER NAME (the phone book
 * gets a contact), simapp [ICCID] (the SIM app is installed holding ICCID, or removed), show, quit.
 */
public class StartApp {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(Session.class);
		for (Failure f : r.getFailures()) System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		@Test
		public void run() throws Exception {
			BackendServer backend = new BackendServer(BackendServer.DEFAULT_PORT);
			XmppServer xmpp = new XmppServer(Integer.getInteger("xmppport", 443));
			backend.start();
			System.out.println("recharge cards (USD 10, 20, 50): " + backend.issueCard(10) + " " + backend.issueCard(20) + " " + backend.issueCard(50));
			String iccid = "89852000000000000025";
			System.out.println("SIM card (ICCID, activation code): " + iccid + " " + backend.addSimCard(iccid, null));
			xmpp.start();
			try {
				AppHost.xmpp = xmpp; // the host's chat server is this one
				AppHost host = new AppHost(backend);
				Intent start = new Intent(host.app, Class.forName(System.getProperty("screen", "com.Valbetor.ui.startup")).asSubclass(Activity.class));
				for (String p : System.getProperties().stringPropertyNames()) {
					if (p.startsWith("extra.")) start.putExtra(p.substring(6), System.getProperty(p));
				}
				host.launch(start);
				show(host);
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
					String[] w = line.trim().split("\\s+", 3);
					try {
						if (w[0].equals("type")) host.type(w[1], w.length > 2 ? w[2] : "");
						else if (w[0].equals("click")) host.click(line.trim().substring(6));
						else if (w[0].equals("pick")) host.pick(w[1], Integer.parseInt(w[2]));
						else if (w[0].equals("scroll")) host.scroll(w[1], Integer.parseInt(w[2]));
						else if (w[0].equals("back")) host.back();
						else if (w[0].equals("sms")) host.deliverSms("+85200000000", "Your Valbetor code is " + backend.lastSmsCode(w[1]));
						else if (w[0].equals("incoming")) SipEngine.incomingCall("<sip:" + w[1] + "@127.0.0.1>");
						else if (w[0].equals("missed")) xmpp.send("notifier", xmppsetting.username, "XmppNotifierMissCall", "msgtype[1]caller[" + w[1] + "]datetime[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "]");
						else if (w[0].equals("picture")) picture(host, xmpp, w[1]);
						else if (w[0].equals("open")) host.launch(startup.class);
						else if (w[0].equals("contact")) ContactsProviderStub.add(host.app.getContentResolver(), w[2], w[1]);
						else if (w[0].equals("simapp")) simApp(host, w.length > 1 ? w[1] : null);
						else if (!w[0].equals("show")) System.out.println("commands: type ID TEXT | click ID|TEXT | pick ID N | scroll ID N | back | sms PHONE | incoming USER | missed USER | picture USER | open | contact NUMBER NAME | simapp [ICCID] | show | quit");
						host.await(() -> false, 1500); // lets the replies of the next moment arrive
					} catch (RuntimeException e) {
						System.out.println(e);
					}
					show(host);
				}
			} finally {
				backend.stop();
				xmpp.stop();
			}
		}

		/** The SIM app, another package on the phone: installed with ICCID in its shared "airsimshare", which the app reads, or (null) removed. */
		private void simApp(AppHost host, String iccid) throws Exception {
			ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
			if (iccid == null) {
				pm.deletePackage("com.airsimroam");
				return;
			}
			PackageInfo p = new PackageInfo();
			p.packageName = "com.airsimroam";
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = p.packageName;
			p.applicationInfo.dataDir = Files.createTempDirectory("airsim").toString();
			pm.installPackage(p);
			host.app.createPackageContext(p.packageName, 0).getSharedPreferences("airsimshare", Context.MODE_PRIVATE).edit().putString("iccid", iccid).commit();
		}

		/** Another phone, chat user `from`, sends a picture: it stores a 320x240 photo on the file server (a PUT, as the app's upload) and sends its picture message. */
		private void picture(AppHost host, XmppServer xmpp, String from) throws Exception {
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.rgb(40, 120, 200));
			photo.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
			String url = host.app.getString(R.string.file_proxyaddress) + new SimpleDateFormat("/yyyy/MM/").format(new Date()) + "pic" + System.currentTimeMillis();
			HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
			put.setRequestMethod("PUT");
			put.setDoOutput(true);
			put.getOutputStream().write(jpg.toByteArray());
			if (put.getResponseCode() != 200) throw new IllegalStateException("file server: " + put.getResponseCode());
			xmpp.send(from, xmppsetting.username, null, "ImageorVideo", "subject", "6", "filetype", "jpg", "filesize", "" + jpg.size(), "fileurl", url, "thumbnailurl", url);
		}

		private void show(AppHost host) {
			System.out.println("==== " + (host.top() == null ? "(app closed)" : host.shown().getClass().getSimpleName()));
			if (host.top() != null) System.out.print(host.texts());
			if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			Ringer ringer = host.isRunning(SipService.class) ? host.service(SipService.class, null).ringer : null;
			if (ringer != null && ringer.ringtone != null && ringer.ringtone.isPlaying()) System.out.println("(the phone rings)");
		}
	}
}
