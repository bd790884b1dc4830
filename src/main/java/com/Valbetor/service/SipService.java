package com.Valbetor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.Valbetor.api.SipProfile;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.stubs.SipEngine;
import com.Valbetor.ui.GetPhoneBook;
import com.Valbetor.ui.InCallActivity2;
import com.Valbetor.ui.vschome;
import com.Valbetor.utils.CallLogHelper;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.Ringer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SIP side of the app. While running it registers the active accounts of the DB with the SIP
 * engine (GetPhoneBook.sip_connect tells whether one is registered), and it takes the app's SIP
 * broadcasts: re-register, account (de)activated, proxy changed, make a call, answer, hang up, bring
 * the call back, close the stack. An incoming call rings (Ringer) until it is answered or hung up. It
 * also plays the call records briefint asks for (ACTION_RECORD_PLAYER) and reports their progress to it.
 */
public class SipService extends Service {
	public static final String THIS_FILE = "SipService";
	public static final String ACTION_SIP_CAN_BE_STOPPED = "com.Valbetor.service.ACTION_SIP_CAN_BE_STOPPED";
	public static final String ACTION_CLOSE_SIP_STACK = "com.Valbetor.phone.ACTION_CLOSE_SIP_STACK";
	public static final String HUNGUP = "com.Valbetor.service.HUNGUP";
	public static final String ANSWER = "com.Valbetor.service.ANSWER";
	public static final String UPDATE_SIP_PROXY_ADDR = "com.Valbetor.service.UPDATE_SIP_PROXY_ADDR";
	public static final String ACTION_BACK_CALL_PROCESS = "com.Valbetor.service.ACTION_BACK_CALL_PROCESS";
	/** cmd 0 plays the file fileaddr, cmd 2 stops (other commands are the chat screen's). */
	public static final String ACTION_RECORD_PLAYER = "com.Valbetor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER";
	/** cmd "0" with Duration when playing starts, then cmd "9" with Duration, currentposition and Playend (1 at the end) each second. */
	public static final String ACTION_RECORD_PLAYER_STATUS = "com.Valbetor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS";

	/** What the screens reach through the binder (Dialer.service). */
	public interface ISipService {
		void app_acc_set_srtp(int mode) throws RemoteException;
	}

	public class SipBinder extends Binder implements ISipService {
		@Override
		public void app_acc_set_srtp(int mode) {
			SipEngine.setSrtp(mode);
		}
	}

	private final IBinder binder = new SipBinder();
	/** The registered accounts, in DB priority order; calls go out from the first. */
	private final List<SipProfile> registered = new ArrayList<SipProfile>();
	/** Registrar host:port sent by UPDATE_SIP_PROXY_ADDR; empty uses each account's own. */
	private String proxy = "";
	private PreferencesProviderWrapper prefs;
	/** Rings for an incoming call. */
	public Ringer ringer;
	/** The call record playing, or null. */
	private MediaPlayer player;
	private final Handler handler = new Handler();
	/** The call in progress for the call log: the remote party's number, its type (1 answered, 2 placed) and when it began (ms). */
	private String callNumber;
	private int callType;
	private long callBegan;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(THIS_FILE, "onReceive " + action);
			if (action.endsWith("_MAKE_CALL")) {
				makeCall(intent.getStringExtra("number"), intent.getStringExtra("name"));
			} else if (HUNGUP.equals(action)) {
				stopRinging();
				logCall();
				SipEngine.hangupAll();
			} else if (ANSWER.equals(action)) {
				stopRinging();
				String remote = SipEngine.getCurrentCall();
				if (remote != null) noteCall(remote, 1);
				SipEngine.answer(remote);
			} else if (ACTION_RECORD_PLAYER.equals(action)) {
				int cmd = intent.getIntExtra("cmd", -1);
				if (cmd == 0 || cmd == 2) stopRecord();
				if (cmd == 0) playRecord(intent.getStringExtra("fileaddr"));
			} else if (ACTION_BACK_CALL_PROCESS.equals(action)) {
				if (SipEngine.getCurrentCall() != null) showCall(SipEngine.getCurrentCall(), null);
			} else if (ACTION_CLOSE_SIP_STACK.equals(action) || ACTION_SIP_CAN_BE_STOPPED.equals(action)) {
				closeStack();
				stopSelf();
				// the screens that close with the app listen for this one
				if (ACTION_CLOSE_SIP_STACK.equals(action)) sendBroadcast(new Intent(ACTION_SIP_CAN_BE_STOPPED));
			} else {
				if (UPDATE_SIP_PROXY_ADDR.equals(action)) proxy = intent.getStringExtra("sipproxy_address1");
				registerAccounts();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = new PreferencesProviderWrapper(this);
		ringer = new Ringer(this);
		// an incoming call rings (the caller's own ringtone from the phone book, else the default) and shows
		SipEngine.incomingListener = new SipEngine.IncomingListener() {
			public void onIncomingCall(String remoteContact) {
				ringer.ring(remoteContact, Settings.System.DEFAULT_RINGTONE_URI.toString());
				showCall(remoteContact, null);
			}
		};
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "com.Valbetor.service.ACTION_SIP_ACCOUNT_RE_REGISTER",
				"com.Valbetor.service.ACCOUNT_ACTIVE_CHANGED", UPDATE_SIP_PROXY_ADDR, ACTION_SIP_CAN_BE_STOPPED,
				ACTION_CLOSE_SIP_STACK, "com.Valbetor.service.ACTION_HOME_PROCESS_MAKE_CALL",
				"com.Valbetor.phone.ACTION_XMPP_CHAT_MAKE_CALL", HUNGUP, ANSWER, ACTION_BACK_CALL_PROCESS, ACTION_RECORD_PLAYER }) {
			filter.addAction(action);
		}
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		registerAccounts();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		SipEngine.incomingListener = null;
		closeStack();
		stopRecord();
		super.onDestroy();
	}

	/** Ends every call and unregisters every account. */
	private void closeStack() {
		stopRinging();
		SipEngine.shutdown();
		registered.clear();
		GetPhoneBook.sip_connect = false;
	}

	/** Stops the ringtone and sets the audio mode back from the ringtone's. */
	private void stopRinging() {
		ringer.stopRing();
		((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
	}

	/** Plays the call record file and tells briefint its length, then its position each second. */
	private void playRecord(String file) {
		player = new MediaPlayer();
		try {
			player.setDataSource(file);
			player.prepare();
		} catch (IOException e) {
			Log.e(THIS_FILE, "record " + file, e);
			stopRecord();
			return;
		}
		player.start();
		sendBroadcast(new Intent(ACTION_RECORD_PLAYER_STATUS).putExtra("cmd", "0").putExtra("Duration", player.getDuration()));
		handler.post(progress);
	}

	private final Runnable progress = new Runnable() {
		public void run() {
			boolean end = !player.isPlaying();
			sendBroadcast(new Intent(ACTION_RECORD_PLAYER_STATUS).putExtra("cmd", "9").putExtra("Duration", player.getDuration())
					.putExtra("currentposition", player.getCurrentPosition()).putExtra("Playend", end ? 1 : 0));
			if (end) stopRecord();
			else handler.postDelayed(this, 1000);
		}
	};

	private void stopRecord() {
		handler.removeCallbacks(progress);
		if (player != null) player.release();
		player = null;
	}

	/** Registers every active account of the DB, in place of the ones registered before. */
	private void registerAccounts() {
		for (SipProfile acc : registered) SipEngine.unregister(acc.acc_id);
		registered.clear();
		DBAdapter db = new DBAdapter(this);
		try {
			db.open();
			for (SipProfile acc : db.getListAccounts(true)) {
				String registrar = proxy != null && proxy.length() > 0 ? "sip:" + proxy : acc.reg_uri;
				int code = SipEngine.register(acc.acc_id, registrar, acc.username, acc.data);
				Log.d(THIS_FILE, "register " + acc.acc_id + " at " + registrar + ": " + code);
				if (code == SipEngine.REG_OK) registered.add(acc);
			}
		} catch (SQLException e) {
			Log.e(THIS_FILE, "accounts", e);
		} finally {
			db.close();
		}
		vschome.havestart = 1;
		prefs.setPreferenceStringValue("reqregisteracc", "0");
		GetPhoneBook.sip_connect = !registered.isEmpty();
	}

	/** Calls number from the first registered account and opens the in-call screen. */
	private void makeCall(String number, String name) {
		if (number == null || registered.isEmpty() || !SipEngine.makeCall(registered.get(0).acc_id, number)) {
			Log.e(THIS_FILE, "no call to " + number + ", registered accounts: " + registered.size());
			return;
		}
		prefs.setPreferenceStringValue("calloutreceive", "1");
		noteCall(number, 2);
		showCall(number, name);
	}

	/** Notes the call with remote (a number or a "&lt;sip:number@host&gt;" address) of type as begun now. */
	private void noteCall(String remote, int type) {
		int i = remote.indexOf("<sip:");
		callNumber = i >= 0 ? remote.substring(i + 5, remote.indexOf("@", i)) : remote;
		callType = type;
		callBegan = System.currentTimeMillis();
	}

	/** Writes the noted call, with its talk time, into the app's call log (as xmppsetting.ProcessMissCall writes a missed one). */
	private void logCall() {
		if (callNumber == null) return;
		String displayName = GetPhoneBook.GetuernameBynumber(callNumber);
		if (displayName == null) displayName = callNumber;
		String remoteContact = "<sip:" + callNumber + "@reg01.voip.example:443>";
		DBAdapter db = new DBAdapter(this).open();
		db.insertCallLog(CallLogHelper.logValuesForCall(this, remoteContact, displayName, callBegan,
				(System.currentTimeMillis() - callBegan) / 1000, callType));
		db.close();
		callNumber = null;
	}

	private void showCall(String number, String name) {
		startActivity(new Intent(this, InCallActivity2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("number", number).putExtra("name", name));
	}
}
