/*
 * Runs the app's tabbed home screen: it builds five tabs that custom image buttons and text labels
 * switch between, starts SipService on a worker thread, and listens for the init-data and stop
 * broadcasts. Each onResume starts a foreground check that re-posts itself every 10 s. On the
 * first resume it loads accounts and opens the registration screen (request 109) when none exist.
 * Every resume then broadcasts ACTION_INIT_DATA, which this class's own receiver handles by
 * reloading accounts and starting the chat connection. The registration result rebuilds the single
 * SIP account in the database and the preferences, and ParseConfi turns a bracket-tagged
 * configuration string into static fields, preferences and a proxy-update broadcast.
 */
package com.Valbetor.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.api.SipProfile;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.service.Init_date_Service;
import com.Valbetor.service.SipService;
import com.Valbetor.ui.prefs.PrefsFast;
import com.Valbetor.utils.BadgeView;
import com.Valbetor.utils.Compatibility;
import com.Valbetor.utils.CustomDistribution;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.PreferencesWrapper;
import com.Valbetor.utils.Proc_Connect_xmpp_Thread;
import com.Valbetor.wizards.BasePrefsWizard;
import com.Valbetor.wizards.WizardUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Many fields are public static, so values written by ParseConfi, the phone-state listener or
 * startSipService outlive a single instance and can be read from other classes in the same
 * process.
 */
@SuppressWarnings("deprecation")
public class SipHome extends TabActivity {
	public PreferencesWrapper prefWrapper;
	public TabHost tabHost;
	public static final String THIS_FILE = "SIP_HOME";

	public static final String LAST_KNOWN_ANDROID_VERSION_PREF = "last_known_aos_version";
	public static final String LAST_KNOWN_VERSION_PREF = "last_known_version";

	/**
	 * Preference key that postStartSipService sets to true when the distribution shows its first
	 * setting screen, so first-run parameters are applied only once.
	 */
	public static final String HAS_ALREADY_SETUP = "has_already_setup";

	/**
	 * Request code for the distribution wizard opened from the menu; onActivityResult has no
	 * branch for it, so its result reaches only the superclass.
	 */
	public static final int REQUEST_EDIT_DISTRIBUTION_ACCOUNT = 0;
	/**
	 * Menu item ids matched by onOptionsItemSelected.
	 */
	public static final int ACCOUNTS_MENU = 2;
	public static final int PARAMS_MENU = 3;
	public static final int CLOSE_MENU = 4;
	public static final int HELP_MENU = 5;
	public static final int DISTRIB_ACCOUNT_MENU = 6;
	public PreferencesProviderWrapper prefProviderWrapper;
	public ImageButton closemeun;
	public static ImageButton img_button1;
	public ImageButton img_button0;
	public ImageButton img_button2;
	public ImageButton img_button3;
	public ImageButton img_button4;
	public TextView img_txt0;
	public TextView img_txt1;
	public TextView img_txt2;
	public TextView img_txt3;
	public TextView img_txt4;
	public PopupWindow mPopupWindow = null;
	/**
	 * Created in SetRadioClick on the first resume, anchored to img_button0 and hidden at once;
	 * clicking img_button0 hides it again.
	 */
	public static BadgeView badge_misscall;

	public Intent initdataintent = null;
	/**
	 * Stopped as a service and cleared in onDestroy when it is non-null.
	 */
	public static Intent recorderplayerintent;

	public boolean has_tried_once_to_activate_account = false;

	/**
	 * Filled by ParseConfi in "host:port" form and also saved to the preferences and broadcast
	 * with UPDATE_SIP_PROXY_ADDR.
	 */
	public static String sipproxy_address1 = "";
	public static String sipproxy_address2 = "";
	/**
	 * Raw text from the XMPPPRI, XMPPSEC and XMPPPORT tags, left empty when the tag is missing.
	 */
	public static String xmpp_address1 = "";
	public static String xmpp_address2 = "";
	public static String xmppchat_address1 = "";
	public static String xmppchat_address2 = "";
	public static String xmpp_port = "";
	/**
	 * Compared in prepare_start_infoabc with the size of the loaded phone-book list; a list of
	 * exactly this size does not trigger a reload broadcast.
	 */
	public static int contatcnum = 10;

	/**
	 * Parsed from the SENDLOG tag and written to the "log_level" preference at the end of
	 * ParseConfi.
	 */
	public static int g_log_level = 0;
	/**
	 * Set to 1 by every ParseConfi call that gets a non-empty string.
	 */
	public static int g_start_sip = 0;
	/**
	 * Built lazily by startSipService and used there as the lock around startService;
	 * disconnectAndQuit sets it to null, so the next start creates a new Intent.
	 */
	public static Intent serviceIntent;

	/**
	 * Started in onCreate to copy logcat lines to the log file; onDestroy interrupts it, stops it
	 * and sets it to null.
	 */
	public static LogcatProcessor loghandle;
	public static final String MESSAGE_KEY_ONE = "msg";
	/**
	 * Time in milliseconds of the last accepted home-tab click; it starts at 0, so the first click
	 * always passes the one-minute gate.
	 */
	public long frist_get_configure = 0;
	/**
	 * Epoch seconds when getServiceinf first saw the app in the background while the phone was
	 * idle; 0 means in the foreground, in a call, or not yet measured.
	 */
	public long backgroundtime = 0;
	/**
	 * Becomes non-null during the first onResume, which keeps that one-time setup block from
	 * running again for this instance.
	 */
	public HandlerThread CheckHandlerThread = null;
	/**
	 * Created together with mTimerTask_gcm on the first full init-data broadcast; their being
	 * non-null keeps that branch from running again, and onDestroy cancels both.
	 */
	public Timer mTimer_gcm = null;
	public TimerTask mTimerTask_gcm = null;
	/**
	 * Columns read from the contacts phone table in prepare_start_infoabc.
	 */
	public final String[] PHONES_PROJECTION_all = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER };
	/**
	 * Created on the main thread when the activity is constructed, so foreground checks posted to
	 * it run on the UI thread; onDestroy removes every pending callback.
	 */
	public Handler Check_isforegroundHandler = new Handler();
	public int havestartdialer = 0;
	/**
	 * Becomes "yes" once the registration result has created an account.
	 */
	public String haveregister = "no";
	/**
	 * Set to 1 while the registration screen is opened from onResume and back to 0 after a
	 * successful registration result.
	 */
	public int startlogin = 0;
	public static String countrycode_g = "";
	/**
	 * Value of the OPTIONSCALL tag, "0" when the tag is missing.
	 */
	public static String issendoptions = "0";
	public Timer mTimer_dialer;
	public TimerTask mTimer_task_dialer;
	/**
	 * Value of the OPTIONSREG tag, "0" when the tag is missing.
	 */
	public static String sendoptime_dual = "";
	/**
	 * ParseConfi sets this from ENBQOS and enableqossendtime from QOSTIME.
	 */
	public static String enableqossend = "";
	public static String enableqossendtime = "";
	public static int startgcm = 0;
	/**
	 * Read as integers from string resources in onCreate, where support_home is forced to 0;
	 * support_hihi equal to 1 makes the registration result use TLS proxies and show the welcome
	 * dialog.
	 */
	public static int support_ec = 0;
	public static int support_home = 0;
	public static int support_Valbetor = 0;
	public static int support_hihi = 0;
	public static int fontStyle = 0;
	public static int support_sendsms = 0;
	public static int support_fxone_ = 0;
	/**
	 * Any other state sets 3; getServiceinf counts background time only while this is 0.
	 */
	public static int tel_status = 0;// 0 idle 1 ringing 2 offhook
	public static long downallsticker = 0;
	public static long downonesticker = 0;

	/**
	 * Set from character 4 of the SERPROFILE tag; a profile shorter than 10 characters leaves it
	 * unchanged.
	 */
	public static boolean paidcall_disable = false;

	/**
	 * Only logs when connected; doUnBindinitdataService sets this field to null after unbinding,
	 * so a second unbind call does nothing.
	 */
	public ServiceConnection mConnection_init_data = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_init_date try");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/** The app closes with the SIP stack (ACTION_SIP_CAN_BE_STOPPED), as ContactsActivity does. */
	public BroadcastReceiver applicationclose = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Handles ACTION_INIT_DATA, which onResume sends on every resume and onActivityResult sends
	 * with conf "1" after creating an account.
	 */
	public BroadcastReceiver init_data_recover = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SipHome.this.getResources().getString(R.string.pres_share_name);
			// A "gcmcall" value of 1 resets vschome.havestart and asks the service to register the
			// account again; a stored value that is not a number makes Integer.valueOf throw.
			if (Integer.valueOf(prefProviderWrapper.getPreferenceStringValue(
					"gcmcall", "0")) == 1) {
				Intent reRegisterIntent = new Intent(
						"com.Valbetor.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
				vschome.havestart = 0;
				SipHome.this.sendBroadcast(reRegisterIntent);
			}
			// Cleared on every broadcast, so each stored request causes one re-registration.
			prefProviderWrapper.setPreferenceStringValue("gcmcall", "0");
			Log.d(THIS_FILE, "init_data_recover .................");

			// The conf "1" broadcast stops here, after the gcmcall handling but before the account
			// reload and the chat start.
			String conf = intent.getStringExtra("conf");
			if (conf != null && conf.equals("1")) {
				return;
			}
			// Accounts are reloaded only when none are loaded yet.
			if (GetPhoneBook.GetAccountNumber() <= 0) {
				GetPhoneBook.GetAccountList(SipHome.this);
			}
			StartxmppService();
			// Both fields are set right below, so this block runs once per activity instance.
			if (mTimer_gcm == null && mTimerTask_gcm == null) {
				// A separate thread waits one second and then reads the display metrics, keeping
				// the wait off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						DisplayMetrics metrics = new DisplayMetrics();
						SipHome.this.getWindowManager().getDefaultDisplay()
								.getMetrics(metrics);
					}
				}).start();
				mTimer_gcm = new Timer();
				mTimerTask_gcm = new TimerTask() {
					@Override
					public void run() {
					}
				};
			}
		}
	};

	/**
	 * Copies the whole stream into path + "ring.mp3" in 1 KB chunks and closes both streams; path
	 * is joined without a separator, so "/music/" gives "/music/ring.mp3" while "/music" gives
	 * "/musicring.mp3".
	 */
	public int Savefile(InputStream instream, String path) throws IOException {

		File basedir = new File(path);
		if (!basedir.exists()) {
			basedir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(path + "ring.mp3");

		byte[] b = new byte[1024];
		int nbb;
		while ((nbb = instream.read(b)) != -1) {
			fos.write(b, 0, nbb);
		}
		fos.flush();
		fos.close();
		instream.close();
		return 0;
	}

	/**
	 * Reads the whole input into memory first and only then writes path + "ring.mp3"; a read error
	 * ends the copy early, and whatever was read so far is still written.
	 */
	private int SaveFileTopm3(InputStream fileInputStream, String Path)
			throws IOException {

		Log.i(THIS_FILE, "SaveFileTopm3:" + fileInputStream.toString());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int nbb;

		try {
			while ((nbb = fileInputStream.read(b)) != -1) {
				bos.write(b, 0, nbb);
			}
			fileInputStream.close();
		} catch (IOException e) {
		}

		Log.i(THIS_FILE, "SaveFileTopm3:" + Path);
		FileOutputStream fos = null;
		try {
			File basedir = new File(Path);
			if (!basedir.exists()) {
				basedir.mkdirs();
			}
			fos = new FileOutputStream(Path + "ring.mp3");
			fos.write(bos.toByteArray());
			fos.close();
			Log.d(THIS_FILE, "fos:" +fos.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bos.close();
		return 0;
	}

	/**
	 * Returns File.exists for the path and logs which case was found.
	 */
	public boolean fileexists(String path) {

		Log.i(THIS_FILE, "fileexists:" + path);
		File file = new File(path);
		if (file.exists()) {
			Log.i(THIS_FILE, "fileexists exists:" + path);
			return true;
		} else {
			Log.i(THIS_FILE, "fileexists not exists:" + path);
			return false;
		}

	}

	private void StartConfigService() {
		Runnable r = new StartXmppRunnable() {
			public void run() {
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Needs a stored username longer than two characters that is not "none" in any case: "ab"
	 * returns early, "abc" goes on to the chat connection.
	 */
	private void StartxmppService() {
		String xmpp_user_name = prefProviderWrapper.getPreferenceStringValue(
				"username", "none");

		if (xmpp_user_name == null
				|| xmpp_user_name.equalsIgnoreCase("none")
				|| xmpp_user_name.length() <= 2)
			return;

		Runnable r = new StartXmppRunnable() {
			public void run() {
				// connects and then keeps the chat connection alive on this thread; once started
				// (isstart 1), a later call returns at once while the connection is up
				new Proc_Connect_xmpp_Thread(SipHome.this, 1).run();
			}
		};

		// The connection work runs on its own thread, since this is called from a broadcast
		// receiver that runs on the main thread.
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Tells the home components that the phone book changed, using ACTION_XMPP_CHAT_STATUS_HOME
	 * with type "changephonebook".
	 */
	public int SendNotifDailphone_book_change() {
		Log.d(THIS_FILE, "SendNotifDailphone_book_change:");
		Intent broadcast = new Intent(
				"com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		broadcast.putExtra("type", "changephonebook");
		sendBroadcast(broadcast);
		return 0;
	}

	/**
	 * Compares the loaded phone-book list with the device's contact phone rows and broadcasts a
	 * reload when the list is empty, or when it is smaller than the row count and not equal to
	 * contatcnum. Example: list 5, rows 20, contatcnum 10 sends the broadcast; list 10 with the
	 * same rows does not.
	 */
	private void prepare_start_infoabc() {
		Cursor phoneCursor = null;
		// query phone numbers from the contacts
		phoneCursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION_all, null, null, null);
		// The content resolver can return null, for example when the provider is unavailable, so
		// nothing is compared.
		if (phoneCursor == null)
			return;
		Log.d(THIS_FILE,
				"init_data_recover getList_q().size():"
						+ GetPhoneBook.getList_q().size()
						+ " phoneCursor.getCount():"
						+ phoneCursor.getCount()
						+ " contatcnum:" + contatcnum);
		if (((GetPhoneBook.getList_q().size() < phoneCursor
				.getCount()) && contatcnum != GetPhoneBook
				.getList_q().size()) || GetPhoneBook.getList_q().size() == 0) {

			// The cursor is closed in both branches before anything is broadcast.
			phoneCursor.close();

			SendNotifToHome_phonebook_onloud_change("Siphome");

			new Phonebooknumber() {

				@Override
				public void run() {
					SendNotifToHome_phonebook_onloud_change("Siphome");
				}
			};

		} else {
			phoneCursor.close();
		}

	}

	/**
	 * Asks the home components to load the phone book, with loadphonebase "0" and the caller's tag
	 * in "action".
	 */
	public int SendNotifToHome_phonebook_onloud_change(String fromwhere) {
		Log.d(THIS_FILE, "SendNotifToHome_phonebook_onloud_change send phone book notify");
		Intent broadcast = new Intent(
				"com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		broadcast.putExtra("type", "Sendphonebook");
		broadcast.putExtra("loadphonebase", "0");
		broadcast.putExtra("action", fromwhere);
		sendBroadcast(broadcast);
		return 0;
	}

	/**
	 * Welcome dialog showing the PIN between two resource strings, sized to 95% of the screen
	 * width.
	 */
	public class hihiwelcomDialog extends Dialog implements
			android.view.View.OnClickListener {

		public Context context = null;
		public String Pin = "";

		public hihiwelcomDialog(Context context, String a) {
			super(context);
			this.context = context;
			this.Pin = a;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.showwelcomhihi);
			// The window attributes are read before the size is changed and are applied again with
			// setAttributes at the end.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			((Button) findViewById(R.id.wel_hihi_ok)).setOnClickListener(this);

			TextView show_msg = ((TextView) findViewById(R.id.welcom_msg_show));
			show_msg.setText(context.getResources().getString(
					R.string.hihi_welcomtext1)
					+ Pin
					+ context.getResources().getString(
							R.string.hihi_welcomtext2));

			CheckBox ischecked = (CheckBox) findViewById(R.id.isshowagain);

			Log.d(THIS_FILE, " getHeight:--"
					+ SipHome.this.getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--"
					+ SipHome.this.getWindowManager().getDefaultDisplay().getWidth());
			// The width is truncated to an int: a display 1080 px wide gives 1026.
			params.width = (int) (SipHome.this.getWindowManager().getDefaultDisplay()
					.getWidth() * 0.95);

			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			Log.d(THIS_FILE, " height:--" + params.height + " width:"
					+ params.width);

			getWindow().setAttributes(params);
		}

		@Override
		public void onClick(View v) {
			// Every click on a view handled here dismisses the dialog; the OK button is the only
			// view given this listener.
			switch (v.getId()) {
			default:
				dismiss();
				break;
			case R.id.wel_hihi_ok:
				dismiss();
				break;
			}

		}

	}

	
	/**
	 * Reads tags written as NAME[value] from one string. Each tag is found at its first
	 * occurrence, and its value is the text between the first '[' and the first ']' after that
	 * point. Example: "SIPPRI[host1]SIPSEC[host2]SIPPORT[5061,5060]" gives address1 "host1:5061"
	 * and address2 "host2:5060". Values go into static fields, provider preferences and an
	 * UPDATE_SIP_PROXY_ADDR broadcast; a non-numeric SENDLOG value or port makes Integer.parseInt
	 * throw before anything is saved.
	 */
	public void ParseConfi(String strstr) {

		String errorcode_level = "";
		String boundary_sipproxy_address_frist = "";
		String boundary_xmpp_address_frist = "";
		String boundary_sipproxy_address_second = "";
		String boundary_xmpp_address_second = "";
		String boundary_sipproxy_port = "";
		String boundary_xmpp_port = "";
		String sendoptiontimes = "";
		String sendoptions = "0";
		String sendosiptimes = "";
		String enqueqossend = "0";
		String enableqostime = "0";
		String serprofile = "";

		// A null or empty string leaves every field and preference unchanged.
		if (strstr == null || strstr.length() == 0) {
			return;
		}

		String SENDLOG = "SENDLOG[";
		// Only the first SENDLOG tag counts; a missing tag gives level "0".
		int idx3 = strstr.indexOf(SENDLOG, 0);
		if (idx3 >= 0) {// <SENDLOG> has params
			int idx2 = strstr.indexOf("[", idx3);
			int idx4 = strstr.indexOf("]", idx3);
			errorcode_level = strstr.substring(idx2 + 1, idx4);

		} else {
			errorcode_level = "0";
		}

		String SIPPRI = "SIPPRI[";
		int idx31 = strstr.indexOf(SIPPRI, 0);
		if (idx31 >= 0) {// <SIPPRI> has params
			int idx21 = strstr.indexOf("[", idx31);
			int idx41 = strstr.indexOf("]", idx31);
			boundary_sipproxy_address_frist = strstr.substring(idx21 + 1, idx41);

		} else {
			boundary_sipproxy_address_frist = "0";
		}

		String SIPSEC = "SIPSEC[";
		int idx32 = strstr.indexOf(SIPSEC, 0);
		if (idx32 >= 0) {// <SIPSEC> has params
			int idx22 = strstr.indexOf("[", idx32);
			int idx42 = strstr.indexOf("]", idx32);
			boundary_sipproxy_address_second = strstr.substring(idx22 + 1, idx42);

		} else {
			boundary_sipproxy_address_second = "0";
		}

		String SIPPORT = "SIPPORT[";
		int idx33 = strstr.indexOf(SIPPORT, 0);
		if (idx33 >= 0) {// <SIPPORT> has params
			int idx23 = strstr.indexOf("[", idx33);
			int idx43 = strstr.indexOf("]", idx33);
			boundary_sipproxy_port = strstr.substring(idx23 + 1, idx43);

		} else {
			boundary_sipproxy_port = "0";
		}
		// Entries are not trimmed, so each one must be bare digits for the parseInt call below.
		String sipproxy_port[] = boundary_sipproxy_port.split(",");

		g_log_level = Integer.parseInt(errorcode_level);
		g_start_sip = 1;

		// Port 443 is the default for both proxies until the SIPPORT loop replaces it.
		sipproxy_address1 = boundary_sipproxy_address_frist.trim()
				+ ":443";

		sipproxy_address2 = boundary_sipproxy_address_second.trim();
		// Any "443" in the second host, as in "host2:443", keeps it as it is; otherwise ":443" is
		// appended.
		if (sipproxy_address2.indexOf("443") < 0)
			sipproxy_address2 = boundary_sipproxy_address_second.trim()
					+ ":443";
		// Later ports win: "5061,5063" leaves address1 ending in ":5063".
		for (int i = 0; i < sipproxy_port.length; i++) {
			Log.d(THIS_FILE, "port" + i + ":" + sipproxy_port[i]);
			// odd ports go to the first proxy, even ports to the second
			int port_int = Integer.parseInt(sipproxy_port[i]);
			if (port_int % 2 == 1) {

				sipproxy_address1 = boundary_sipproxy_address_frist.trim()
						+ ":" + port_int;
			} else {

				sipproxy_address2 = boundary_sipproxy_address_second.trim()
						+ ":" + port_int;
			}
		}

		String XMPPPRI = "XMPPPRI[";
		int idx34 = strstr.indexOf(XMPPPRI, 0);
		if (idx34 >= 0) {// <XMPPPRI> has params
			int idx24 = strstr.indexOf("[", idx34);
			int idx44 = strstr.indexOf("]", idx34);
			boundary_xmpp_address_frist = strstr.substring(idx24 + 1, idx44);

		} else {
			boundary_xmpp_address_frist = "";
		}
		// The XMPP values are stored exactly as written between the brackets, with no trimming or
		// default port.
		xmpp_address1 = boundary_xmpp_address_frist;

		String XMPPSEC = "XMPPSEC[";
		int idx35 = strstr.indexOf(XMPPSEC, 0);
		if (idx35 >= 0) {// <XMPPSEC> has params
			int idx25 = strstr.indexOf("[", idx35);
			int idx45 = strstr.indexOf("]", idx35);
			boundary_xmpp_address_second = strstr
					.substring(idx25 + 1, idx45);

		} else {
			boundary_xmpp_address_second = "";
		}
		xmpp_address2 = boundary_xmpp_address_second;

		String XMPPPORT = "XMPPPORT[";
		int idx36 = strstr.indexOf(XMPPPORT, 0);
		if (idx36 >= 0) {// <XMPPPORT> has params
			int idx26 = strstr.indexOf("[", idx36);
			int idx46 = strstr.indexOf("]", idx36);
			boundary_xmpp_port = strstr.substring(idx26 + 1, idx46);

		} else {
			boundary_xmpp_port = "";
		}
		xmpp_port = boundary_xmpp_port;

		String OPTIONSCALL = "OPTIONSCALL[";
		int idx37 = strstr.indexOf(OPTIONSCALL, 0);
		if (idx37 >= 0) {// <OPTIONSCALL> has params
			int idx27 = strstr.indexOf("[", idx37);
			int idx47 = strstr.indexOf("]", idx37);
			sendoptions = strstr.substring(idx27 + 1, idx47);

		} else {
			sendoptions = "0";
		}
		issendoptions = sendoptions;
		String OPTIONSREG = "OPTIONSREG[";
		int idx38 = strstr.indexOf(OPTIONSREG, 0);
		if (idx38 >= 0) {// <OPTIONSREG> has params
			int idx28 = strstr.indexOf("[", idx38);
			int idx48 = strstr.indexOf("]", idx38);
			sendoptiontimes = strstr.substring(idx28 + 1, idx48);

		} else {
			sendoptiontimes = "0";
		}

		String SIPREG = "SIPREG[";
		int idx39 = strstr.indexOf(SIPREG, 0);
		if (idx39 >= 0) {// <SIPREG> has params
			int idx29 = strstr.indexOf("[", idx39);
			int idx49 = strstr.indexOf("]", idx39);
			sendosiptimes = strstr.substring(idx29 + 1, idx49);

		} else {
			sendosiptimes = "";
		}
		// The tag in the string is spelled "ENBQOS[", not like the variable name.
		String ENQUEQOS = "ENBQOS[";
		int idx40 = strstr.indexOf(ENQUEQOS, 0);
		if (idx40 >= 0) {// <ENBQOS> has params
			int idx30 = strstr.indexOf("[", idx40);
			int idx50 = strstr.indexOf("]", idx40);
			enqueqossend = strstr.substring(idx30 + 1, idx50);

		} else {
			enqueqossend = "0";
		}
		String QOSTIME = "QOSTIME[";
		int idx51 = strstr.indexOf(QOSTIME, 0);
		if (idx51 >= 0) {// <QOSTIME> has params
			int idx53 = strstr.indexOf("[", idx51);
			int idx52 = strstr.indexOf("]", idx51);
			enableqostime = strstr.substring(idx53 + 1, idx52);

		} else {
			enableqostime = "";
		}

		String SERPROFILE = "SERPROFILE[";
		int idx61 = strstr.indexOf(SERPROFILE, 0);
		if (idx61 >= 0) {// <SERPROFILE> has params
			int idx71 = strstr.indexOf("[", idx61);
			int idx81 = strstr.indexOf("]", idx61);
			serprofile = strstr.substring(idx71 + 1, idx81);

		} else {
			serprofile = "0000000000";
		}
		// With the default "0000000000", character 4 is '0' and paid calls stay enabled;
		// "0000100000" disables them.
		if (serprofile.length() >= 10) {
			// position 4 flags paid calls as disabled

			support_sendsms = 0;
			if (serprofile.charAt(4) == '1') {
				paidcall_disable = true;
			} else {
				paidcall_disable = false;
			}
		}

		sendoptime_dual = sendoptiontimes;

		// The parsed values and the whole raw string (key "config") are stored so they can be read
		// after a restart.
		prefProviderWrapper.setPreferenceStringValue(
				"sipproxy_address1", sipproxy_address1);
		prefProviderWrapper.setPreferenceStringValue(
				"sipproxy_address2", sipproxy_address2);
		prefProviderWrapper.setPreferenceStringValue("sendosiptimes",
				sendosiptimes);
		prefProviderWrapper.setPreferenceStringValue("enableqossend",
				enqueqossend);
		prefProviderWrapper.setPreferenceStringValue("SERPROFILE", serprofile);
		prefProviderWrapper.setPreferenceStringValue("config", strstr);
		prefProviderWrapper.setPreferenceStringValue("enableqossendtime",
				enableqostime);

		PreferencesWrapper Settingprefs = new PreferencesWrapper(SipHome.this);

		PreferencesProviderWrapper preProviderWrapper = new PreferencesProviderWrapper(
				SipHome.this);
		preProviderWrapper.setPreferenceStringValue(
				"sipproxy_address1", sipproxy_address1);
		preProviderWrapper.setPreferenceStringValue(
				"sipproxy_address2", sipproxy_address2);

		// Sends the two new proxy addresses in one broadcast so they can be picked up without
		// rereading the preferences.
		Intent publishIntent = new Intent(
				"com.Valbetor.service.UPDATE_SIP_PROXY_ADDR");
		publishIntent.putExtra("sipproxy_address1", sipproxy_address1);
		publishIntent.putExtra("sipproxy_address2", sipproxy_address2);
		sendBroadcast(publishIntent);

		enableqossend = enqueqossend;
		enableqossendtime = enableqostime;

		Log.e(THIS_FILE, "SipHome.paidcall_disable publishIntent : "
				+ paidcall_disable + " publishIntent:" + publishIntent);

		Log.e(THIS_FILE, "sendoptiontimes: " + sendoptiontimes);
		Log.e(THIS_FILE, "sendoptions: " + sendoptions);
		Log.e(THIS_FILE, "errorcode_level: " + errorcode_level);
		Log.e(THIS_FILE, "xmpp_port_frist: " + boundary_xmpp_port);
		Log.e(THIS_FILE, "xmpp_address_frist: " + boundary_xmpp_address_frist);
		Log.e(THIS_FILE, "xmpp_address_second: "
				+ boundary_xmpp_address_second);
		Log.e(THIS_FILE, "sipproxy_port: " + boundary_sipproxy_port);
		Log.e(THIS_FILE, "sipproxy_address_frist: "
				+ boundary_sipproxy_address_frist);
		Log.e(THIS_FILE, "sipproxy_address_second: "
				+ boundary_sipproxy_address_second);
		Log.e(THIS_FILE, "sipproxy_address1: " + sipproxy_address1);
		Log.e(THIS_FILE, "sipproxy_address2: " + sipproxy_address2);

		// The server's level replaces the "5" that onCreate writes to "log_level".
		Settingprefs.setPreferenceStringValue("log_level", "" + g_log_level);

	}

	/**
	 * Adds the five tabs in index order 0 to 4 (storedbalance, Dialer, cloudpass, more,
	 * callforward) with tags tabhome to tabhome4; it must run after setContentView because it
	 * looks up the buttons and labels in that layout.
	 */
	public void SetTabHost() {
		img_txt0 = (TextView) findViewById(R.id.img_txt0);
		img_txt1 = (TextView) findViewById(R.id.img_txt1);
		img_txt2 = (TextView) findViewById(R.id.img_txt2);
		img_txt3 = (TextView) findViewById(R.id.img_txt3);
		img_txt4 = (TextView) findViewById(R.id.img_txt4);

		img_button0 = (ImageButton) findViewById(R.id.img_button0);
		img_button1 = (ImageButton) findViewById(R.id.img_button1);
		img_button2 = (ImageButton) findViewById(R.id.img_button2);
		img_button3 = (ImageButton) findViewById(R.id.img_button3);
		img_button4 = (ImageButton) findViewById(R.id.img_button4);
		closemeun = (ImageButton) findViewById(R.id.closemeun);

		tabHost = getTabHost();

		Intent intent_home = new Intent(SipHome.this, storedbalance.class);
		tabHost.addTab(tabHost.newTabSpec("tabhome").setIndicator("tabhome")
				.setContent(intent_home));

		Intent intent_dialer = new Intent(SipHome.this, Dialer.class);
		tabHost.addTab(tabHost.newTabSpec("tabhome1").setIndicator("tabhome1")
				.setContent(intent_dialer));

		Intent intent_phonebook = new Intent(SipHome.this, cloudpass.class);
		tabHost.addTab(tabHost.newTabSpec("tabhome2").setIndicator("tabhome2")
				.setContent(intent_phonebook));

		Intent intent_more = new Intent(SipHome.this, more.class);
		tabHost.addTab(tabHost.newTabSpec("tabhome3").setIndicator("tabhome3")
				.setContent(intent_more));

		Intent intent_callf = new Intent(SipHome.this, callforward.class);
		tabHost.addTab(tabHost.newTabSpec("tabhome4").setIndicator("tabhome4")
				.setContent(intent_callf));

	}

	public class ChangeTelstatusRunnable implements Runnable {

		@Override
		public void run() {

		}
	}

	/**
	 * The caller's map is copied, so later changes to it do not reach this runnable; a null map
	 * gives an empty one.
	 */
	public abstract class getConfRunnable implements Runnable {
		public HashMap<String, Object> httpmap = null;

		public getConfRunnable(HashMap<String, Object> httpmap2) {
			this.httpmap = new HashMap<String, Object>();
			if (httpmap2 != null) {
				this.httpmap.putAll(httpmap2);
			}
		}
	}
	public abstract class Phonebooknumber implements Runnable {

		@Override
		public void run() {

		}
	}

	/**
	 * Base runnable with an empty run; StartxmppService overrides run to connect the chat service.
	 */
	public class StartXmppRunnable implements Runnable {
		@Override
		public void run() {

		}

	}

	// re-checks the service state once a minute
	public class Check_Program_status extends Handler {
		/**
		 * Counter that starts at 50 and is incremented into each message, so the first re-posted
		 * message carries age1 51.
		 */
		public int i = 50;

		public Check_Program_status() {
			super();
		}

		/**
		 * Use this constructor with a background Looper: handleMessage sleeps 60 s, which would
		 * block the UI if it ran on the main looper.
		 */
		public Check_Program_status(Looper L) {
			super(L);
		}

		/**
		 * Each message checks the background time, waits a minute and then sends a new message to
		 * this handler, so the loop runs for as long as its looper does.
		 */
		@Override
		public void handleMessage(Message msg) {
			getServiceinf(SipHome.this);
			try {
				Thread.sleep(60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			msg = this.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("age1", ++i);
			b.putString("name1", "duchangqing" + i);
			msg.setData(b);
			msg.sendToTarget();
		}
	}

	/**
	 * prefWrapper is created before super.onCreate, and prefProviderWrapper before the tabs and
	 * the service start, because later steps read both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(THIS_FILE, "On Create SIPHOME");
		prefWrapper = new PreferencesWrapper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		String xx = "123213,dsd";
		String b = xx.replaceAll(",", "");
		Log.e(THIS_FILE, "contactName :" + b);
		Log.e(THIS_FILE, "12323 :" + isDigit("12323213"));
		Log.e(THIS_FILE, "contactName :" + isDigit(b));

		Log.e(THIS_FILE, "getNumbers :" + getNumbers("123213'dsd"));
		Log.e(THIS_FILE,
				"12321231413asdasddsd :" + getNumbers("12321231413asdasddsd"));

		prefProviderWrapper = new PreferencesProviderWrapper(this);

		String support_chat = getResources().getString(R.string.support_chat);
		getResources().getString(R.string.support_home);

		String support_esound = getResources()
				.getString(R.string.support_Valbetor);
		String support_xxhello = getResources().getString(
				R.string.support_hihi);

		// The resource strings must hold integers, or Integer.valueOf throws while the activity is
		// being created.
		support_ec = Integer.valueOf(getResources().getString(
				R.string.support_ec));
		support_home = 0;
		support_Valbetor = Integer.valueOf(support_esound);
		support_hihi = Integer.valueOf(support_xxhello);

		// get logcat log file
		loghandle = new LogcatProcessor() {
			@Override
			public void onNewline(String line) {
				// Each logcat line is appended to the "Valbetor-pjsipjni" log file.
				Log.writeLogtoFile("", "Valbetor-pjsipjni", line);
			}

			@Override
			public void onError(String message, Throwable throwable) {
			}
		};
		loghandle.start();
		// Every create starts at level "5" until ParseConfi writes the server's level.
		prefWrapper.setPreferenceStringValue("log_level", "5");
		
		String contactName = "0000123213dsd";
		String newName = contactName.replaceFirst("^0*", "");
		 Log.e(THIS_FILE, "contactName 000 :" + newName);

		// The tabs must exist before the current tab is selected by tag below.
		SetTabHost();

		startSipService();

		// The Dialer tab is shown first.
		tabHost.setCurrentTabByTag("tabhome1");

		// Both receivers are registered here and unregistered in onDestroy.
		registerReceiver(init_data_recover, new IntentFilter(
				"com.Valbetor.phone.ACTION_INIT_DATA"));
		registerReceiver(applicationclose, new IntentFilter(
				"com.Valbetor.service.ACTION_SIP_CAN_BE_STOPPED"));

	}

	/**
	 * Shows the pressed image on the one button matching op and the normal image on the other
	 * four, returning -1 for op outside 0 to 4 and 0 otherwise. Example: op 3 gives more_dis on
	 * img_button3. Button 2 uses the contact images and button 4 the chat images.
	 */
	public int Sethostdrawable(int op) {

		if (op < 0 || op > 4)
			return -1;

		// All ten drawables are loaded from resources on every call.
		Drawable img_button_dis = getResources().getDrawable(
				R.drawable.gohome_press);
		Drawable img_button_normal = getResources().getDrawable(
				R.drawable.gohome);
		Drawable dialer_normal = getResources().getDrawable(R.drawable.godailer1);
		Drawable dialer_dis = getResources().getDrawable(R.drawable.godailer_press);

		Drawable cloudpass_normal = getResources().getDrawable(
				R.drawable.chat_off);
		Drawable cloudpass_dis = getResources().getDrawable(R.drawable.chat_on);

		Drawable more_normal = getResources().getDrawable(R.drawable.setting_off);
		Drawable more_dis = getResources().getDrawable(R.drawable.setting_on);
		
		Drawable callforward_normal = getResources().getDrawable(
				R.drawable.contact_off);
		Drawable callforward_dis = getResources().getDrawable(R.drawable.contact_on);

		if (op == 0) {

			img_button0.setImageDrawable(img_button_dis);
			img_button1.setImageDrawable(dialer_normal);
			img_button2.setImageDrawable(callforward_normal);
			img_button3.setImageDrawable(more_normal);
			img_button4.setImageDrawable(cloudpass_normal);
		}

		if (op == 1) {

			img_button0.setImageDrawable(img_button_normal);
			img_button1.setImageDrawable(dialer_dis);
			img_button2.setImageDrawable(callforward_normal);
			img_button3.setImageDrawable(more_normal);
			img_button4.setImageDrawable(cloudpass_normal);

		}

		if (op == 2) {

			img_button0.setImageDrawable(img_button_normal);
			img_button1.setImageDrawable(dialer_normal);
			img_button2.setImageDrawable(callforward_dis);
			img_button3.setImageDrawable(more_normal);
			img_button4.setImageDrawable(cloudpass_normal);
		}

		if (op == 3) {

			img_button0.setImageDrawable(img_button_normal);
			img_button1.setImageDrawable(dialer_normal);
			img_button2.setImageDrawable(callforward_normal);
			img_button3.setImageDrawable(more_dis);
			img_button4.setImageDrawable(cloudpass_normal);
		}

		if (op == 4) {

			img_button0.setImageDrawable(img_button_normal);
			img_button1.setImageDrawable(dialer_normal);
			img_button2.setImageDrawable(callforward_normal);
			img_button3.setImageDrawable(more_normal);
			img_button4.setImageDrawable(cloudpass_dis);
		}
		return 0;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 100 from request 200 marks the app as quitting and closes this screen.
		if (requestCode == 200 && resultCode == 100) {
			prefWrapper.setQuit(true);
			disconnectAndQuit();
		}

		if (requestCode == 109) {

			// An empty username means no account exists after registration, so the home screen
			// closes.
			String account_id = prefProviderWrapper
					.getPreferenceStringValue("username", "");
			if (account_id != null && account_id.length() != 0) {

				// Result 12 and result 19 close the home screen; result 18 carries new account
				// data.
				if (resultCode == 12) {
					finish();
				} else if (resultCode == 18) {
					CustomDistribution.supportMessaging();
					// Selects a tab from the action of the Intent that started this activity.
					selectTabWithAction(getIntent());
					DBAdapter db = new DBAdapter(this);
					// If the database cannot be opened, the result is dropped and no account is
					// written.
					try {
						db.open();
					} catch (SQLException e) {
						return;
					}

					List<SipProfile> accountlist = db.getListAccounts();

					// The profile returned for id -1 is filled in below and inserted as a new row.
					SipProfile account_old = db.getAccount((long) (-1));

					Bundle bundle = data.getExtras();
					String type = bundle.getString("ListenB");
					String SuserName = bundle.getString("username");
					String Spassword = bundle.getString("password");
					String sipdomain = bundle.getString("sipproxyipaddr");
					String sipdomainport1 = bundle.getString("sipproxyipaddr1");
					String sipdomainport2 = bundle.getString("sipproxyipaddr2");
					String SIpPin = bundle.getString("PIN");
					String Scountrycode = bundle.getString("countrycode");
					// Missing extras become empty strings, so the built URIs never contain the
					// text "null".
					if (SuserName == null) {
						SuserName = "";
					}
					if (Spassword == null) {
						Spassword = "";
					}
					if (sipdomain == null) {
						sipdomain = "";
					}
					if (SIpPin == null) {
						SIpPin = "";
					}
					if (Scountrycode == null) {
						Scountrycode = "";
					}
					// Every stored account is deleted first, so the insert below leaves exactly
					// one.
					for (SipProfile sipProfile : accountlist) {
						db.deleteAccount(sipProfile);
					}

					// A proxy address parsed by ParseConfi replaces the domain from the
					// registration result.
					if (sipproxy_address1 != null
							&& sipproxy_address1.length() > 0) {
						sipdomain = sipproxy_address1;
					}
					if (sipproxy_address2 != null
							&& sipproxy_address2.length() > 0) {

					}
					Log.d(THIS_FILE, "onActivityResult SuserName :" + SuserName);
					Log.d(THIS_FILE, "onActivityResult sipproxy :" + sipdomain);
					Log.d(THIS_FILE, "onActivityResult countrycode :"
							+ Scountrycode);
					account_old.display_name = SuserName;
					// Example: user "user1" and domain "host1:5061" give "<sip:user1@host1:5061>";
					// Uri.encode escapes characters such as spaces in the name.
					account_old.acc_id = "<sip:" + Uri.encode(SuserName).trim()
							+ "@" + sipdomain + ">";
					account_old.reg_uri = "sip:" + sipdomain;
					account_old.proxies = new String[] { "sip:" + sipdomain };
					// With support_hihi equal to 1, the single proxy gets ";transport=tls"
					// appended.
					if (support_hihi == 1) {
						account_old.proxies = new String[] { "sip:" + sipdomain
								+ ";transport=tls" };
					}
					account_old.realm = "*";
					account_old.username = SuserName;// username;
					account_old.data = Spassword;// password;
					account_old.scheme = "Digest";
					account_old.datatype = 0;
					account_old.transport = 3;
					account_old.wizard = "BASIC";

					// The name, password and server are saved to both preference stores before the
					// call prefix is added, so the preferences keep the bare user name.
					prefWrapper.setPreferenceStringValue(
							"username", account_old.username);
					prefWrapper.setPreferenceStringValue(
							"password", account_old.data);
					prefWrapper.setPreferenceStringValue(
							"display_name",
							account_old.username);
					prefWrapper.setPreferenceStringValue("server",
							sipdomain);

					prefProviderWrapper.setPreferenceStringValue(
							"username", account_old.username);
					prefProviderWrapper.setPreferenceStringValue(
							"password", account_old.data);
					// a running chat connection logs in again as the new account
					Proc_Connect_xmpp_Thread.relogin(account_old.username, account_old.data);
					prefProviderWrapper.setPreferenceStringValue(
							"display_name",
							account_old.username);
					prefProviderWrapper.setPreferenceStringValue(
							"server", sipdomain);

					prefProviderWrapper.setPreferenceStringValue(
							"countrycode", Scountrycode);

					// "PIN" holds "username:pin" and "PINnumber" the PIN alone.
					prefProviderWrapper.setPreferenceStringValue(
							"PIN", account_old.username + ":"
									+ SIpPin);
					prefProviderWrapper.setPreferenceStringValue("PINnumber",
							SIpPin);

					String account_callprefix = prefProviderWrapper
							.getPreferenceStringValue("callprefix", "");
					// Only the database copy gets the prefix: prefix "00" and user "user1" give
					// username "00user1" and acc_id "<sip:00user1@host1:5061>".
					account_old.username = account_callprefix
							+ account_old.username;
					account_old.display_name = account_callprefix
							+ account_old.display_name;

					account_old.acc_id = "<sip:"
							+ Uri.encode(account_callprefix + SuserName)
									.trim() + "@" + sipdomain + ">";
					// The new row id becomes the profile id, which setAccountActive and
					// GetPhoneBook.updateAccount then use.
					account_old.id = (int) db.insertAccount(account_old);
					GetPhoneBook.updateAccount(account_old);

					// The support_hihi path asks for re-registration and shows the welcome dialog;
					// the other path marks the new account active in the database.
					if (support_hihi == 1) {
						sendBroadcast(new Intent(
								"com.Valbetor.service.ACTION_SIP_ACCOUNT_RE_REGISTER"));
						hihiwelcomDialog mhihiwelcomDialog = new hihiwelcomDialog(
								SipHome.this,SIpPin );
						mhihiwelcomDialog.getWindow().setWindowAnimations(
								R.style.updowntylelogin);
						mhihiwelcomDialog.show();
					} else {
						db.setAccountActive(account_old.id, true);
					}
					login.login_run = "stop";
					haveregister = "yes";
					db.close();
					startlogin = 0;
					Log.d(THIS_FILE, "onActivityResult SuserName :"
							+ account_old.username);
					// conf "1" makes init_data_recover stop before it reloads accounts or starts
					// the chat connection.
					Intent publishIntent = new Intent(
							"com.Valbetor.phone.ACTION_INIT_DATA");
					publishIntent.putExtra("conf", "1");
					sendBroadcast(publishIntent);

				} else if (resultCode == 19) {
					finish();
				}

			} else {
				finish();
				return;
			}
		}
        // The superclass gets every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * startService runs on a thread named "StartSip" and is synchronized on the shared static
	 * Intent, so calls from onCreate and from the foreground check take turns; postStartSipService
	 * then runs on that same thread.
	 */
	private void startSipService() {
		if (serviceIntent == null) {
			serviceIntent = new Intent(this, SipService.class);
		}
		Log.d(THIS_FILE, "startService serviceIntent :" + serviceIntent);
		new Thread("StartSip") {
			@Override
			public void run() {
				Log.d(THIS_FILE, "startService startSipService run");

				synchronized (serviceIntent) {
					startService(serviceIntent);
				}
				postStartSipService();
			}
		}.start();
	}

	/**
	 * Runs on the StartSip thread after startService; it records that the first setup was done and
	 * applies first-run parameters once.
	 */
	private void postStartSipService() {

		Log.d(THIS_FILE, "postStartSipService");

		if (!CustomDistribution.showFirstSettingScreen()) {
			// Check is there is defined preferences
			if (!prefWrapper.hasAlreadySetup()) {
				new Intent(SipHome.this, PrefsFast.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} else {
			// True when setup had not been done yet; it is read before the flag is set on the next
			// line.
			boolean hasAlreadySetup = !prefWrapper.hasAlreadySetup();

			prefWrapper.setPreferenceBooleanValue(HAS_ALREADY_SETUP, true);
			if (hasAlreadySetup) {
				Compatibility.setFirstRunParameters(prefWrapper);
			}
		}

		has_tried_once_to_activate_account = false;

		int oldversion = 0;
		if (oldversion == 0) {
			has_tried_once_to_activate_account = true;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		Log.e(THIS_FILE, "On Pause SIPHOME");
		super.onPause();

	}

	@Override
	public void onResume() {
		Log.d(THIS_FILE, "On Resume SIPHOME");
		super.onResume();

		// Each resume starts a new check chain after one second, because the chain stops once the
		// app leaves the foreground.
		Check_Foreground(1000);

		// Clears the count shown on the launcher icon.
		ShortcutBadger.removeCount(getApplicationContext());

		// Unless InCallActivity2.isactive is 3, the service is asked about the call in progress
		// with checkisactive "isactive".
		if (InCallActivity2.isactive != 3) {
			Intent publishIntent = new Intent(
					"com.Valbetor.service.ACTION_BACK_CALL_PROCESS");
			publishIntent.putExtra("checkisactive", "isactive");
			sendBroadcast(publishIntent);
		}

		// Runs once per instance, because CheckHandlerThread is set inside this block.
		if (CheckHandlerThread == null) {
			if (GetPhoneBook.GetAccountNumber() <= 0) {// in case not loadaccount
				GetPhoneBook.GetAccountList(this);// get account info
				if (GetPhoneBook.GetAccountNumber() <= 0) {// no account set, register
					startlogin = 1;
					Intent data = new Intent();
					data.setClass(this, register_acc.class);
					// Opens the registration screen; its result arrives in onActivityResult under
					// request 109.
					startActivityForResult(data, 109);

				}

			}

			CheckHandlerThread = new HandlerThread("handler_thread_for getbalance");
			SetRadioClick();
			// Unless the user chose to prevent screen rotation, the sensor decides the
			// orientation.
			if (!prefWrapper.getPreferenceBooleanValue("prevent_screen_rotation")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

		}

		// Sent without conf, so init_data_recover takes its full path on every resume.
		sendBroadcast(new Intent("com.Valbetor.phone.ACTION_INIT_DATA"));
		prefWrapper.setQuit(false);
		Log.e(THIS_FILE, "WE CAN NOW start SIP service");
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectTabWithAction(intent);
	}

	/**
	 * The match is case-insensitive: CALLLOG and DIALER select tab 1 (Dialer), CALLBACK selects
	 * tab 2, and MESSAGES selects tab 2 only when messaging is supported. Null or unknown actions
	 * leave the current tab.
	 */
	private void selectTabWithAction(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.Valbetor.phone.action.CALLLOG".equalsIgnoreCase(action)) {
				getTabHost().setCurrentTab(1);

			} else if ("com.Valbetor.phone.action.DIALER".equalsIgnoreCase(action)) {
				getTabHost().setCurrentTab(1);

			} else if ("com.Valbetor.phone.action.CALLBACK".equalsIgnoreCase(action)) {
				getTabHost().setCurrentTab(2);

			} else if ("com.Valbetor.phone.action.MESSAGES".equalsIgnoreCase(action)) {
				if (CustomDistribution.supportMessaging()) {
					getTabHost().setCurrentTab(2);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTimer_gcm != null) {
			mTimer_gcm.cancel();
		}

		if (mTimerTask_gcm != null) {
			mTimerTask_gcm.cancel();
		}

		// Removing the handler's callbacks stops the foreground check chain.
		Check_isforegroundHandler.removeCallbacksAndMessages(null);

		if (loghandle != null) {
			loghandle.interrupt();
			loghandle.stopCatter();
			loghandle = null;
		}

		// Unregisters the receivers registered in onCreate.
		if (init_data_recover != null) {
			unregisterReceiver(init_data_recover);
		}
		unregisterReceiver(applicationclose);

		if (recorderplayerintent != null) {
			stopService(recorderplayerintent);
			recorderplayerintent = null;
		}

		Log.d(THIS_FILE, "---DESTROY SIP HOME END---");

	}

	/**
	 * Back is consumed and shows the exit confirmation instead of closing at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCustomMessage("");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Translucent confirmation dialog: Cancel only dismisses it, while OK closes this screen and
	 * broadcasts ACTION_SIP_CAN_BE_STOPPED.
	 */
	private void showCustomMessage(String Msg) {
		final Dialog lDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_okcanceldialogview);

		String title = getResources().getString(R.string.Alert_string);
		String ok_string = getResources().getString(R.string.ok_btn);
		String cancel_string = getResources().getString(R.string.cancel_btn);
		String message = getResources().getString(R.string.exit_string);

		((TextView) lDialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) lDialog.findViewById(R.id.dialog_message)).setText(message);
		((Button) lDialog.findViewById(R.id.ok)).setText(ok_string);
		((Button) lDialog.findViewById(R.id.cancel)).setText(cancel_string);

		((Button) lDialog.findViewById(R.id.cancel))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						lDialog.dismiss();
					}
				});
		((Button) lDialog.findViewById(R.id.ok))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// onBackPressed already finishes this activity; the broadcast then reaches
						// applicationclose too, and the UI thread pauses 300 ms before the final
						// quit.
						onBackPressed();

						Intent publishIntent = new Intent(
								"com.Valbetor.service.ACTION_SIP_CAN_BE_STOPPED");
						sendBroadcast(publishIntent);
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							Log.e(THIS_FILE, "error : ", e);
						}
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

						disconnectAndQuit();

						lDialog.dismiss();
					}
				});

		lDialog.show();

	}

	/**
	 * prefProviderWrapper is set in onCreate, so back after creation goes through
	 * disconnectAndQuit, which also clears the static serviceIntent.
	 */
	@Override
	public void onBackPressed() {
		if (prefProviderWrapper != null) {
			Log.d(THIS_FILE, "On back pressed ! ");
			disconnectAndQuit();
		} else {
			finish();
		}
	}

	private void populateMenu(Menu menu) {
		CustomDistribution.getCustomDistributionWizard();
		CustomDistribution.distributionWantsOtherAccounts();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case DISTRIB_ACCOUNT_MENU: {
			WizardUtils.WizardInfo wizard = CustomDistribution
					.getCustomDistributionWizard();

			DBAdapter database = new DBAdapter(this);
			database.open();
			// When the profile has id -1, no EXTRA_UID is passed to the wizard.
			SipProfile account = database.getAccountForWizard(wizard.id);
			database.close();

			Intent it = new Intent(this, BasePrefsWizard.class);
			if (account.id != -1) {
				it.putExtra(Intent.EXTRA_UID, (int) account.id);
			}
			it.putExtra("wizard", account.wizard);
			startActivityForResult(it, REQUEST_EDIT_DISTRIBUTION_ACCOUNT);
			return true;
		}
		case ACCOUNTS_MENU: {
			Intent it = new Intent(this, AccountsList.class);
			startActivity(it);
			return true;
		}
		case PARAMS_MENU: {
			Intent it = new Intent(SipHome.this, mainsetting.class);
			startActivity(it);
			return true;
		}
		case HELP_MENU: {
			return true;
		}
		// Marks the app as quitting before closing the screen.
		case CLOSE_MENU: {
			Log.d(THIS_FILE, "CLOSE");
			prefWrapper.setQuit(true);
			disconnectAndQuit();
			return true;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the static serviceIntent to null so the next startSipService builds a new one, then
	 * finishes this activity.
	 */
	private void disconnectAndQuit() {
		Log.d(THIS_FILE, "siphome True disconnection...");
		serviceIntent =null;

		SipHome.this.finish();
	}

	public static void start_dail() {

	}

	/**
	 * Removes only the space character ' ' and keeps tabs and other whitespace: "1 23 4" becomes
	 * "1234"; a null str throws NullPointerException.
	 */
	public static String trimAll(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char th = str.charAt(i);
			if (th != ' ') {
				sb.append(th);
			}
		}
		return sb.toString();
	}

	/**
	 * Binds through the application context with BIND_AUTO_CREATE, so the service is created if it
	 * is not running.
	 */
	public void doBindinitdataService() {

		getApplicationContext().bindService(
				new Intent(SipHome.this, Init_date_Service.class),
				mConnection_init_data, Context.BIND_AUTO_CREATE);
	}

	public void doUnBindinitdataService() throws RemoteException {
		Log.d(THIS_FILE, "doUnBindinitdataService httpgetdataserver.class");
		if (mConnection_init_data != null) {
			unbindService(mConnection_init_data);
			mConnection_init_data = null;
		}

	}

	/**
	 * Maps the phone call state to tel_status: idle 0, ringing 1, off-hook 2, anything else 3.
	 */
	public class MyPhoneStateListener extends PhoneStateListener {
		public String result = "";

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				new ChangeTelstatusRunnable() {

					public void run() {
						tel_status = 0;
						super.run();
					}
				};

				tel_status = 0;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				tel_status = 1;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				tel_status = 2;
				break;
			default:
				tel_status = 3;
				break;
			}
			Log.d(THIS_FILE, "MyPhoneStateListener result:" + result + "\n");
			super.onCallStateChanged(state, incomingNumber);
		}
		}

	/**
	 * True when the top activity of the most recent task belongs to this package; the foreground
	 * check and getServiceinf both rely on it.
	 */
	private boolean isRunningForeground(Context context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		String currentPackageName = info.topActivity.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName
						.equals(context.getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * True when a process named like this package has foreground importance; a null process list
	 * gives false.
	 */
	private boolean isAppOnForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which is treated as not in the foreground.
		if (appProcesses == null)
			return false;

		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans every running service for the class name as a literal string, so this string must
	 * change if SipService is moved or renamed.
	 */
	private boolean isServiceRunning(Context context) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if ("com.Valbetor.service.SipService"
					.equals(runningServiceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * While the app is in the background and the phone is idle, this records the first background
	 * second and broadcasts ACTION_CLOSE_SIP_STACK once 1800 s have passed. Example: first seen at
	 * 1000 s, checked at 2800 s gives 1800, so it broadcasts and restarts the window at 2800, with
	 * the next close due at 4600. Foreground or a phone call resets the time to 0.
	 */
	private void getServiceinf(Context context) {
		Calendar call = Calendar.getInstance();
		if (!isRunningForeground(context) && tel_status == 0) {
			Log.d(THIS_FILE,
					"isRunningForeground:" + isRunningForeground(context)
							+ "\n");
			Log.d(THIS_FILE,
					"isAppOnForeground:" + isAppOnForeground(context) + "\n");
			Log.d(THIS_FILE, "isServiceRunning:" + isServiceRunning(context)
					+ "\n");

			// Only the first background check sets the starting time; later checks measure from
			// it.
			if (backgroundtime == 0) {
				backgroundtime = call.getTimeInMillis() / 1000;

			}

			Log.d(THIS_FILE, "backgroundtime:" + backgroundtime + "\n");
			Log.d(THIS_FILE, "call.getTimeInMillis:"
					+ call.getTimeInMillis() / 1000 + "\n");

			// close the SIP stack after 30 minutes in the background
			if (call.getTimeInMillis() / 1000 - backgroundtime >= 1800) {
				Log.d(THIS_FILE, "ACTION_SIP_CAN_BE_STOPPED backgroundtime:"
						+ backgroundtime + "\n");
				// Restarting the window keeps the close broadcast to once every 30 minutes of
				// background time.
				backgroundtime = call.getTimeInMillis() / 1000;

				Intent publishIntent = new Intent(
						"com.Valbetor.phone.ACTION_CLOSE_SIP_STACK");
				// Trying to close
				context.sendBroadcast(publishIntent);

			}
		} else {
			backgroundtime = 0;
		}

	}

	/**
	 * True only when the whole string is ASCII digits, at least one: "12323213" is true, "" and
	 * "12a" are false.
	 */
	public boolean isDigit(String str) {
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher((CharSequence) str);
		return matcher.matches();
	}

	/**
	 * Returns the first run of digits or "" when there is none: "123213'dsd" gives "123213" and
	 * "abc" gives "".
	 */
	public String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}

	/**
	 * Runs the check once after delayMillis. While this package's task is on top, the check
	 * re-posts itself every 10 s. The first time the package is not on top, the chain ends, and
	 * the next onResume starts it again after 1 s. onDestroy ends it too.
	 */
	public void Check_Foreground(int delayMillis) {
		Runnable runnable = new Runnable() {
			public void run() {

				if (isRunningForeground(SipHome.this)) {
					// open sip service
					String SuserName = prefProviderWrapper
							.getPreferenceStringValue("username",
									"");

					// The SIP service is started again only when it is not connected, a username
					// is stored, and SipService is not in the running-services list.
					if (GetPhoneBook.sip_connect == false && SuserName.length() >0){
						if(isServiceRunning(SipHome.this) == false){
							startSipService();
						}

					}

					// With "useairsimiccid" set to "1", an ICCID must exist in another package's
					// shared preferences or in the "iccid_roam" preference, or the accounts are
					// removed.
					String useairsimiccid = prefProviderWrapper
							.getPreferenceStringValue("useairsimiccid","0");
					if (useairsimiccid != null && useairsimiccid.equals("1")) {
						Context ctx = null;
						String checkiccid = "";
						boolean havelogout= false;
						try {

							// CONTEXT_IGNORE_SECURITY lets this read the other package's
							// "airsimshare" preferences.
							ctx = createPackageContext("com.airsimroam",
									Context.CONTEXT_IGNORE_SECURITY);
							SharedPreferences localEditor = ctx
									.getSharedPreferences("airsimshare",
											Context.MODE_PRIVATE);
							checkiccid = localEditor.getString("iccid", "");
							// An empty ICCID there falls back to the "iccid_roam" value stored by
							// this app.
							if (checkiccid.length() == 0)
								checkiccid = prefProviderWrapper.getPreferenceStringValue("iccid_roam", "");
							if (checkiccid == null || checkiccid.length()< 1) {
								havelogout = true;
							}
							
							Log.i(THIS_FILE, " Check_Foreground ********airsimshare******iccid:"
									+checkiccid);
						} catch (PackageManager.NameNotFoundException e) {
							// A missing package counts as logged out as well.
							Log.i(THIS_FILE, "***************NameNotFoundException e:" + e);
							havelogout = true;
						}
						Log.i(THIS_FILE, " Check_Foreground **************havelogout:"
								+havelogout);
						// Logging out removes all accounts, finishes this screen, clears the flag
						// and opens the startup screen; the flag reset and the restart happen only
						// if the database calls succeed.
						if(havelogout)
						{

							DBAdapter db = new DBAdapter(SipHome.this);
							try {
								db.open();
								db.removeAllAccounts();
								db.close();
								SipHome.this.finish();
								prefProviderWrapper.setPreferenceStringValue(
										"useairsimiccid", "0");
								Intent intent1 = new Intent();
								intent1.setClass(SipHome.this,
										startup.class);
								startActivity(intent1);

							} catch (SQLException e) {
							}

						}

					}
					// Reached only while in the foreground, so the chain stops the first time the
					// check finds the app in the background.
					Check_Foreground(10 * 1000);
				}
			}
		};
		Check_isforegroundHandler.postDelayed(runnable, delayMillis);
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.e(THIS_FILE, ">>>>>>>>>>>>>>>onUserLeaveHint");
	}

	/**
	 * Binds each tab button and its label to the same tab tag and highlight, and creates the
	 * missed-call badge on img_button0.
	 */
	private void SetRadioClick() {
		badge_misscall = new BadgeView(this, img_button0);
		badge_misscall.setBadgePosition(2);
		badge_misscall.hide();

		img_button0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				tabHost.setCurrentTabByTag("tabhome");
				Sethostdrawable(0);

				badge_misscall.hide();

				// Example: clicks at 0 s and 30 s, where the second returns early; a click at 70 s
				// is accepted and moves the timestamp.
				long cursms = System.currentTimeMillis();
				// at most once per minute
				if ((cursms - frist_get_configure) < 1 * 60 * 1000) {
					return;
				}
				frist_get_configure = System.currentTimeMillis();
			}

		});
		img_button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("tabhome1");
				Sethostdrawable(1);

			}

		});
		img_button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				tabHost.setCurrentTabByTag("tabhome2");
				Sethostdrawable(2);
			}

		});
		img_button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("tabhome3");
				Sethostdrawable(3);

			}

		});
		img_button4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("tabhome4");
				Sethostdrawable(4);

			}
		});

		img_txt0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				tabHost.setCurrentTabByTag("tabhome");
				Sethostdrawable(0);

				// The label uses the same one-minute gate and timestamp as img_button0.
				long cursms = System.currentTimeMillis();
				// at most once per minute
				if ((cursms - frist_get_configure) < 1 * 60 * 1000) {
					return;
				}
				frist_get_configure = System.currentTimeMillis();

			}

		});
		img_txt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("tabhome1");
				Sethostdrawable(1);

			}

		});
		img_txt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				tabHost.setCurrentTabByTag("tabhome2");
				Sethostdrawable(2);
			}

		});
		img_txt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("tabhome3");
				Sethostdrawable(3);

			}

		});
		img_txt4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("tabhome4");
				Sethostdrawable(4);

			}
		});

	}

}
