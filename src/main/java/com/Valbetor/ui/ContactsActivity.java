/*
 * Shows two contact lists and lets the user search them and start calls, chats or messages from
 * them. The first list holds server-matched contacts: they are read from DBAdapter by
 * get_vsc_phone_book, shown through phonebookSimpleAdapter and filtered in memory. The second is
 * the device phone book, queried through MyAsyncQueryHandler and shown through ListAdapter.
 * Requests go to the bound httpgetdataserver through Messengers as codes 31, 33, 42 and 44, and
 * the replies come back to httpClientHandler_contact tagged with a requestid. An upload (42) leads
 * to a match request (44), whose reply rebuilds the matched list. Startup is ordered: onCreate
 * posts Init_Contact_data, which binds the service last, and mHandler then registers the receivers
 * and sends 31; broadcasts this activity sends to itself carry the UI refreshes from worker
 * threads.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.DB_DATA_OP;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.LoginErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.SyncImageLoader;
import com.Valbetor.utils.drawimagetools;
import com.Valbetor.utils.httpgetdataserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the contacts known to the server and the contacts of the device
 * phone book, and lets the user search and call them.
 */

public class ContactsActivity extends Activity {

	/**
	 * Starts as this activity. Init_Contact_data replaces it with the parent activity when one
	 * hosts this screen, and onBackPressed forwards to it when it is a SipHome.
	 */
	public Activity contextToBindTo = this;
	public ListView SunlinebookListView_ = null;

	public PreferencesProviderWrapper prefProviderWrapper;
	public String username;
	public String usernumber;
	public String useraddr = " " ;
	public String userpicid = "0";
	/**
	 * Holds the result of bindService. sendMessageToService and doUnbindhttpgetService do nothing
	 * while it is false.
	 */
	public boolean mhttpgetIsBound = false;

	/**
	 * Set as replyTo on every message sent to the service, so replies arrive at
	 * httpClientHandler_contact. That handler is built while the activity is constructed, so it
	 * runs on that thread's looper.
	 */
	public final Messenger httpcontactMessenger = new Messenger(
			new httpClientHandler_contact());

	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected. Requests sent while it
	 * is null are dropped without notice.
	 */
	public Messenger mService_contact_list = null;
	public EditText enter_phone_name_indx = null;
	public Button contact_vsc_btn = null;
	public Button contact_all_btn = null;
	public Button contact_groups_btn = null;
	public ImageButton contact_cancel_btn = null;
	/**
	 * Timestamp shared by several debounces: the double back press and the refresh button (2000 ms
	 * each), updateallphonebookinfo broadcasts (2000 ms), and list item clicks (800 ms). Because
	 * the timestamp is shared, one of these actions can swallow another that follows within its
	 * window.
	 */
	public long frist_press = 0;
	public static final String THIS_FILE = "ContactsActivity";

	/**
	 * Created on the first "show" request and only shown or hidden after that. onDestroy dismisses
	 * it.
	 */
	public ProgressDialog uploadphonebookDialog = null;

	public static final int UPDATE_MENU = 31;
	/**
	 * 0 means the phone book list is visible and typing runs a provider query. 1 means the matched
	 * list is visible and typing filters it in memory. The two tab buttons set it.
	 */
	public int g_isvsc = 0;
	public Context mContext = null;
	public DBAdapter all_database = null;
	/**
	 * Keeps the last search text per tab under the keys "allbook" and "vscbook", so switching tabs
	 * restores the text.
	 */
	public HashMap<String, Object> lastserach = new HashMap<String, Object>();

	/**
	 * The full matched list, with index header rows included; listItem_contact is the possibly
	 * filtered copy that the adapter displays.
	 */
	public ArrayList<HashMap<String, Object>> listItem_vsc_contact;
	/**
	 * Scratch copy of the full matched list, used only while a search filter is applied.
	 */
	public ArrayList<HashMap<String, Object>> g_listItem_back_switch;
	/**
	 * The list object wrapped by listItemAdapter. It is refilled with clear and addAll, never
	 * replaced, so the adapter keeps seeing it.
	 */
	public ArrayList<HashMap<String, Object>> listItem_contact;
	public phonebookSimpleAdapter listItemAdapter;

	/**
	 * Filled by getPhoneContacts with name and number maps whose numbers keep a leading plus.
	 * SendALLContactListToServer reads it to build the upload.
	 */
	public ArrayList<HashMap<String, Object>> list_org_phone = new ArrayList<HashMap<String, Object>>();
	/**
	 * Maps phone number to display name from the phone book and is handed to
	 * GetPhoneBook.Resetuserlist. userlistrepeat is only ever cleared here.
	 */
	public HashMap<String, Object> userlist = new HashMap<String, Object>();
	public HashMap<String, Object> userlistrepeat = new HashMap<String, Object>();
	/**
	 * Placeholder text that addImageSpan covers entirely with an image span.
	 */
	public String emj_string = "{EMJ}";

	public AsyncQueryHandler asyncQuery;

	public SyncImageLoader syncImageLoader;

	/**
	 * Protocol codes for the service Messenger. MSG_SET_INT_VALUE carries a request code in arg1,
	 * and mHandler also reuses that value as its own local message code.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;

	public static final String NAME = "name";

	/**
	 * Phone number.
	 */
	public static final String NUMBER = "number";

	/**
	 * Sort key string.
	 */
	public static final String SORT_KEY = "sort_key";
	
	/**
	 * Column position of "lookup" within PHONES_PROJECTION_all.
	 */
	public static final int LOOKUP_KEY_INDEX = 4;
	
	public static final int GET_HTTP_DATA_STATE = 0;

	/**
	 * Dispatches service replies by the "requestid" string. The blocks are separate if statements,
	 * so a return inside one stops every later block for that message. Only MSG_SET_STRING_VALUE
	 * is handled; any other code goes to the base Handler.
	 */
	public class httpClientHandler_contact extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_STRING_VALUE:

				Log.d(THIS_FILE, "testhttp getresult result    Balance $"
						+ msg.getData().getString("balance") + "  Charge $"
						+ msg.getData().getString("charge") + "  pbupdate  "
						+ msg.getData().getString("pbupdate") + "  Min.Rate-"
						+ msg.getData().getString("rate") + "  AreaName-"
						+ msg.getData().getString("areacode")
						+ "  MaxTalkTime-" + msg.getData().getString("min")
						+ "  ErrorCode-" + msg.getData().getString("errorcode")
						+ "  requestid-"
						+ msg.getData().getString("requestid") + "  Phone-"
						+ msg.getData().getString("phone")
						+ "  phonematch-"
						+ msg.getData().getString("phonematch")
						+ "  NewAccount-"
						+ msg.getData().getString("newAccount")
						+ "  Requested Pin-"
						+ "***");

				// Only the 42 branch replaces a missing or empty code, turning it into "-1" so
				// Integer.valueOf can parse it and the table is left as is.
				String ret_error = msg.getData().getString("errorcode");

				// Reply to the phone book upload. A zero code clears the matched table, keeping
				// blacklisted numbers aside first; with pbupdate "1" the handler then asks for the
				// match lists (44).
				if (msg.getData().getString("requestid").equals("42")) {
					if (ret_error == null || ret_error.length() == 0)
						ret_error = "-1";
					// Integer.valueOf turns both "0" and "000" into 0, so either form of success
					// clears the table.
					if (Integer.valueOf(ret_error) == 0) {
						DBAdapter db = new DBAdapter(ContactsActivity.this);
						try {
							db.open();
							// the rows are made anew by 44: their blacklist marks are put back then
							for (contactbody c : db.getListBlackContacts()) if ("1".equals(c.isblacklist)) blacknumbers.add(c.usernumber);
							db.deleteAllvscContact();
							db.close();
						} catch (SQLException e) {

						}
					}
					// The refresh button is enabled again as soon as the upload reply arrives,
					// whatever its code.
					contact_cancel_btn.setClickable(true);
					contact_cancel_btn.setEnabled(true);

					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						Log.d(THIS_FILE, "", e);
					}
					// Without pbupdate "1" the handler stops here, so no 44 request is sent and no
					// later block runs for this message.
					if (!msg.getData().getString("pbupdate").equals("1")) {
						return;
					}
					Log.d(THIS_FILE,
							"GetContactList username :"
									+ prefProviderWrapper
											.getPreferenceStringValue(
													"username", "none"));
					String domain = prefProviderWrapper
							.getPreferenceStringValue("username", "none");
					if (domain != "none") {
						String username = domain;
						int msgstate = 44;
						// Only the first two of the five slots are filled, with the server address
						// and the account name; the others stay null.
						String[] msg_body = new String[5];
						String httpurl = getResources().getString(
								R.string.httpurl_str);
						msg_body[0] = httpurl;
						msg_body[1] = username;
						Log.d(THIS_FILE,
								"handleMessage send contactlist to  31 server ");
						sendMessageToService(msgstate, msg_body);
					}

				}

				// Reply to the request sent at connect time and from mHandler. With pbupdate "1"
				// it asks for the list of matched numbers (33).
				if (msg.getData().getString("requestid").equals("31")) {
					contact_cancel_btn.setClickable(true);
					contact_cancel_btn.setEnabled(true);

					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						Log.d(THIS_FILE, "", e);
					}
					if (!msg.getData().getString("pbupdate").equals("1")) {
						return;
					}
					Log.d(THIS_FILE,
							"GetContactList username :"
									+ prefProviderWrapper
											.getPreferenceStringValue(
													"username", "none"));
					String domain = prefProviderWrapper
							.getPreferenceStringValue("username", "none");
					if (domain != "none") {
						String username = domain;
						int msgstate = 33;
						String[] msg_body = new String[5];
						String httpurl = getResources().getString(
								R.string.httpurl_str);
						msg_body[0] = httpurl;
						msg_body[1] = username;
						Log.d(THIS_FILE,
								"handleMessage send contactlist to  31 server ");
						sendMessageToService(msgstate, msg_body);
					}
				}

				// Reply 32 is only logged; no request follows from it.
				if (msg.getData().getString("requestid").equals("32")) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						Log.d(THIS_FILE, "", e);
					}

					Log.d(THIS_FILE,
							"GetContactList username :"
									+ prefProviderWrapper
											.getPreferenceStringValue(
													"username", "none"));
					String domain = prefProviderWrapper
							.getPreferenceStringValue("username", "none");
					if (domain != "none") {
						getResources().getString(R.string.httpurl_str);
						Log.d(THIS_FILE,
								"handleMessage send contactlist to 33 server ");
					}
				}

				// Reply 33 with code "000": "phone" holds comma-separated numbers, and each
				// becomes a matched contact row.
				if (msg.getData().getString("requestid").equals("33")
						&& ret_error.equals("000")) {

					String phonename = msg.getData().getString("phone");

					if (phonename == null || phonename.length() == 0) {
						return;
					}

					DBAdapter db = new DBAdapter(ContactsActivity.this);
					try {
						db.open();
					} catch (SQLException e) {
						return;
					}

					Log.d(THIS_FILE, "PhoneN:" + phonename);
					// For example "123,456" gives two rows. Each takes its name from the phone
					// book when the number is known there, and otherwise uses the number as its
					// name.
					String Phone_new[] = phonename.split(",");
					for (int i = 0; i < Phone_new.length; i++) {
						Log.d(THIS_FILE, "--" + Phone_new[i]);
						contactbody contact = new contactbody();

						String username = GetPhoneBook
								.GetuernameBynumber(Phone_new[i]);
						if (username != null)
							contact.SetUsername(username);
						else
							contact.SetUsername(Phone_new[i]);
						Log.d(THIS_FILE, "username:" + username + " number:"
								+ Phone_new[i]);
						contact.SetUserNumber(Phone_new[i]);

						db.insertContact(contact);
					}

					db.close();
					// The displayed list is rebuilt from the table only when support_Valbetor is
					// nonzero.
					if (SipHome.support_Valbetor != 0) {
						get_vsc_phone_book();
					}
					// Copies the field into a local before the null check, so the check and the
					// call use the same object.
					phonebookSimpleAdapter adapter_temp = listItemAdapter;
					if (adapter_temp != null)
						adapter_temp.notifyDataSetChanged();

					Log.d(THIS_FILE, "phone:" + msg.getData().getString("phone"));
				}

				// Reply 44 with code "000": "phone" and "phonematch" are parallel comma-separated
				// lists of reversed numbers.
				if (msg.getData().getString("requestid").equals("44")
						&& ret_error.equals("000")) {

					String phonename = msg.getData().getString("phone");
					String phonenumber = msg.getData().getString("phonematch");

					if (phonename == null || phonename.length() == 0) {
						return;
					}
					String calling_process_prefex = prefProviderWrapper
							.getPreferenceStringValue("callprefix", "");
					DBAdapter db = new DBAdapter(ContactsActivity.this);
					try {
						db.open();
					} catch (SQLException e) {
						return;
					}

					Log.d(THIS_FILE, "PhoneN:" + phonename);
					String Phone_new[] = phonename.split(",");
					String Phone_number[] = phonenumber.split(",");

					// the server sends both lists with every number reversed
					for (int i = 0; i < Phone_new.length
							&& i < Phone_number.length; i++) {
						Phone_new[i] = new StringBuffer(Phone_new[i])
								.reverse().toString();
						Phone_number[i] = new StringBuffer(Phone_number[i])
								.reverse().toString();

						// Strips the callprefix preference from the front of the matched number,
						// so prefix "00" turns "0085212" into "85212". An empty prefix matches at
						// index 0, and substring(0) leaves the number unchanged.
						if (calling_process_prefex != null
								&& Phone_number[i] != null
								&& Phone_number[i]
										.indexOf(calling_process_prefex) == 0) {
							Phone_number[i] = Phone_number[i]
									.substring(calling_process_prefex.length());
						}

						// Only numbers that have a phone book name get a mapping row. Unknown
						// numbers are only logged.
						String username = GetPhoneBook
								.GetuernameBynumber(Phone_new[i]);
						if (username == null) {
							username = Phone_new[i];
						} else
							db.InsertUserContactMapingname(username,
									Phone_new[i], Phone_number[i]);
						Log.d(THIS_FILE, "--phone:" + Phone_new[i]
								+ " matchphone:" + Phone_number[i]
								+ " username:" + username);
					}
					// Puts back the blacklist marks collected in the 42 reply, then empties the
					// list so the marks are applied once.
					for (String n : blacknumbers) db.updateVscContactBlackList(n, "1");
					blacknumbers.clear();
					db.close();
					get_vsc_phone_book();
					phonebookSimpleAdapter adapter_temp = listItemAdapter;
					if (adapter_temp != null)
						adapter_temp.notifyDataSetChanged();
					Log.d(THIS_FILE, "phone:" + msg.getData().getString("phone"));
					// Asks the home screen, by broadcast, to fetch the roster now that matches
					// have changed.
					SendNotifShow_Get_roster("get_roster_contact");

				}

				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * Binds through the application context, and BIND_AUTO_CREATE starts the service if needed.
	 * Registration with the service happens later, in onServiceConnected.
	 */
	public void doBindhttpgetService() {
		mhttpgetIsBound = getApplicationContext().bindService(
				new Intent(ContactsActivity.this, httpgetdataserver.class),
				mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="
				+ mhttpgetIsBound);
	}

	/**
	 * Unregisters with the same reply Messenger the service registered, then unbinds and clears
	 * the flag so a second call does nothing.
	 */
	public void doUnbindhttpgetService() {

		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");

		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_contact_list != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpcontactMessenger;
					mService_contact_list.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}

			getApplicationContext().unbindService(mConnection_callingcard_http);
			mhttpgetIsBound = false;
		}
	}

	/**
	 * Puts the request code in arg1 and the String array in obj, with replyTo set so the answer
	 * reaches httpClientHandler_contact.
	 */
	private void sendMessageToService(int msgstate, String[] msg_body) {

		if (mhttpgetIsBound) {
			if (mService_contact_list != null) {
				try {
					Log.d(THIS_FILE,
							"sendMessageToService httpgetdataserver.class proc http request");
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE,
							msgstate, 0, msg_body);
					msg.replyTo = httpcontactMessenger;
					mService_contact_list.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * On connect, registers this module by name, then sends request 31 if the account is known.
	 * The same request is also sent from mHandler because that one is dropped when the service is
	 * not yet connected.
	 */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");

			mService_contact_list = new Messenger(service);

			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");

			try {
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpcontactMessenger;
				Bundle bundle = new Bundle();
				bundle.putString("ModuleName", THIS_FILE);
				msg.setData(bundle);
				mService_contact_list.send(msg);
			} catch (RemoteException e) {
			}
			if (sip_localuser.length() > 0) {
				String[] msg_body = new String[5];
				msg_body[0] = getResources().getString(R.string.httpurl_str);
				msg_body[1] = sip_localuser;
				sendMessageToService(31, msg_body);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			mService_contact_list = null;

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled only when a parent activity hosts this screen. The first press shows a hint; a
		// second press within 2000 ms broadcasts the request to close the SIP stack.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			if (System.currentTimeMillis() - frist_press > 2000) {
				frist_press = System.currentTimeMillis();
				Toast.makeText(this, R.string.press_back_key, Toast.LENGTH_SHORT)
						.show();
				return true;

			} else {
				Intent close_broadcast = new Intent(
						"com.Valbetor.phone.ACTION_CLOSE_SIP_STACK");
				sendBroadcast(close_broadcast);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On the "getphonebook" broadcast, asks the service for the matched numbers (33). mHandler
	 * registers this receiver and onPause unregisters it.
	 */
	public BroadcastReceiver contact_get_phone_msg = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, final Intent intent) {
			Log.d(THIS_FILE,
					" contact_get_phone_msg*************************************************");

			Log.d(THIS_FILE,
					"GetContactList username :"
							+ prefProviderWrapper.getPreferenceStringValue(
									"username", "none"));
			String domain = prefProviderWrapper.getPreferenceStringValue(
					"username", "none");
			if (domain != "none") {
				String username = domain;
				int msgstate = 33;
				String[] msg_body = new String[5];
				String httpurl = getResources().getString(R.string.httpurl_str);
				msg_body[0] = httpurl;
				msg_body[1] = username;

				Log.d(THIS_FILE,
						"handleMessage send contactlist to 33 server ");
				sendMessageToService(msgstate, msg_body);
			}

		}
	};

	/**
	 * Closes this screen when the service broadcasts that SIP can be stopped.
	 */
	public BroadcastReceiver applicationclose = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, final Intent intent) {
			finish();
			Log.d(THIS_FILE, " ContactsActivity applicationclose");

		}
	};

	/**
	 * Listens on the same action that the SendNotif methods here broadcast, so worker threads
	 * reach the UI through it. It dispatches on the "type" extra, stays registered from
	 * Init_Contact_data until onDestroy, and does nothing for "changephonebook".
	 */
	public BroadcastReceiver changephonebook_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			phonebookSimpleAdapter adapter_temp = null;
			String type = intent.getStringExtra("type");
			intent.getStringExtra("registerstatue");
			if (type == null)
				return;
			if (type.equalsIgnoreCase("changeAllbook")) {
				adapter_temp = listItemAdapter;
				if (adapter_temp != null)
					adapter_temp.notifyDataSetChanged();

			} else if (type.equalsIgnoreCase("updateallphonebookinfo")) {
				// Throttled to one icon load per 2000 ms; requests inside the window are ignored,
				// not queued.
				if (System.currentTimeMillis() - frist_press < 2000) {
					return;
				}
				frist_press = System.currentTimeMillis();
				final int start = intent.getIntExtra("start", 0);
				final int end = intent.getIntExtra("end", 0);

				// Runs on a new thread and writes loaded bitmaps into the shared row maps under
				// "usericonbmp". It then broadcasts changeAllbook so the adapter refresh happens
				// back in this receiver.
				Runnable truerunnable = new Runnable() {
					public void run() {
						String username, phonenumber;
						Bitmap bmp;
						if (listItem_contact != null&& listItem_contact.size() > 0) {
							Log.d(THIS_FILE, "updateallphonebookinfo start:"+ start + " end:" + end);
							// Rejects ranges that reach the end of the list. With 10 rows, start 2
							// and end 9 pass, while end 10 returns at once.
							if (start > listItem_contact.size()|| end >= listItem_contact.size()){
								return;
							}
							
							// The end position is exclusive: start 2 and end 5 load rows 2, 3 and
							// 4.
							if (start >= 0 && end > 0 && end > start) {
								for (int j = start; j < end; j++) {
									HashMap<String, Object> item = listItem_contact.get(j);
									phonenumber = (String) item.get("number");
									username = (String) item.get("name");

									bmp = (Bitmap) item.get("usericonbmp");
									// A bitmap already cached in the row is kept. Otherwise the
									// icon is looked up by number, then by name.
									if (bmp == null) {
										bmp = DB_DATA_OP.getPhoneContactsBynumber(ContactsActivity.this,phonenumber);
										if (bmp == null) {
											bmp = DB_DATA_OP.getPhoneContactsIconByname(ContactsActivity.this, username);
										}
										if (bmp != null)
											listItem_contact.get(j).put("usericonbmp", bmp);

									}

								}
							}
							SendNotifShow_changeAllbook("changeAllbook");
						}
					}
				};
				new Thread(truerunnable).start();

			} else if (type.equalsIgnoreCase("changeSunlinebook")) {

				if (SipHome.support_Valbetor != 0) {
					get_vsc_phone_book();
				}

			} else if (type.equalsIgnoreCase("showdialprogresscontact")) {

				// "show" creates the progress dialog on first use and shows it; "hide" hides it
				// without dismissing it, so it can be shown again.
				String action = intent.getStringExtra("action");
				if (action != null && action.equalsIgnoreCase("show")) {
					if (uploadphonebookDialog == null) {
						uploadphonebookDialog = ProgressDialog
								.show(ContactsActivity.this,
										"",
										getResources().getString(
												R.string.load_phonebook), true,
										false);
					}
					if (uploadphonebookDialog != null) {
						uploadphonebookDialog.show();
					}
				} else if (action != null && action.equalsIgnoreCase("hide")) {
					if (uploadphonebookDialog != null) {
						uploadphonebookDialog.hide();
					}
				}

			} else if (type.equalsIgnoreCase("changephonebook")) {

			}

		}
	};
	/**
	 * Adapter of the phone book list. Each completed provider query replaces it.
	 */
	public ListAdapter adapter;

	/**
	 * Installs a scroll listener on the matched list that, when scrolling stops, broadcasts the
	 * first and last visible positions as updateallphonebookinfo. A ListView keeps one scroll
	 * listener, so this replaces onScrollListener_vsc.
	 */
	public void setAllphonebooksco() {

		SunlinebookListView_.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				currentFirstVisibleItem = firstVisibleItem;
				currentVisibleItemCount = visibleItemCount;
				currentTotalItemCount = totalItemCount;

			}
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					int listviewposion = arg0.getFirstVisiblePosition();
					int listviewTopposion = arg0.getChildAt(0).getTop();
					
					int listviewlastposion = arg0.getLastVisiblePosition();
					Log.d(THIS_FILE, "SCROLL_STATE_IDLE scrollState:" + arg1
							+ " listviewposion:" + listviewposion
							+ " listviewlastposion:" + listviewlastposion 
							+ " listviewTopposion:" + listviewTopposion);
					int start=listviewposion;
					int end=listviewlastposion;
					// The visible range travels by broadcast to changephonebook_Receiver, which
					// loads the icons off the main thread.
					SendNotifShow_UpdateValbetorBook("updateallphonebookinfo",start,end);
					
				}

				if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

					Log.d(THIS_FILE, "SCROLL_STATE_FLING scrollState:" + arg1);
				}

				if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					int listviewposion = arg0.getFirstVisiblePosition();
					int listviewTopposion = arg0.getChildAt(0).getTop();
					int listviewlastposion = arg0.getLastVisiblePosition();

					Log.d(THIS_FILE, "SCROLL_STATE_TOUCH_SCROLL scrollState:" + arg1
							+ " listviewposion:" + listviewposion
							+ " listviewlastposion:" + listviewlastposion 
							+ " listviewTopposion:" + listviewTopposion);

				}
			}

		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the layout and preferences are set up here. All list, receiver and service setup is
		// posted through PostHandlerContact_init, so it runs after onCreate returns.
		mContext = this;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_list);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		PostHandlerContact_init(1);

	}
	/**
	 * Views of one list_item row in the phone book list. getView builds a new holder each time
	 * instead of caching it.
	 */
	public static class ViewHolder_all {
		public TextView alpha;
		public ImageView imageView;
		public TextView name;
		public TextView number;
		public ImageView topxcallicon;

		private ViewHolder_all() {
		}
	}

	
	/**
	 * Builds a VIEW intent that opens the given file path as a PDF in a new task, starts it at
	 * once, and also returns it.
	 */
	public Intent getPdfFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/pdf");
		Log.d(THIS_FILE, "getPdfFileIntent path:" + param);
		this.startActivity(intent);
		return intent;
	}

	/**
	 * Bitmaps keyed by URL, held through weak keys. isCached also requires a non-null value,
	 * because a key can be present with a null bitmap.
	 */
	public class ImageCache extends WeakHashMap<String, Bitmap> {
		public static final long serialVersionUID = 1L;

		public boolean isCached(String url) {
			return containsKey(url) && get(url) != null;
		}
	}

	/**
	 * Runs provider queries on a worker thread and delivers the results to onQueryComplete on the
	 * thread that created it. Every override except onQueryComplete only forwards to the base
	 * class.
	 */
	public class MyAsyncQueryHandler extends AsyncQueryHandler {
		
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		public Handler createHandler(Looper looper) {
			return super.createHandler(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		@Override
		public void onDeleteComplete(int token, Object cookie, int result) {
			super.onDeleteComplete(token, cookie, result);
		}

		@Override
		public void onInsertComplete(int token, Object cookie, Uri uri) {
			super.onInsertComplete(token, cookie, uri);
		}

		@Override
		public void onUpdateComplete(int token, Object cookie, int result) {
			super.onUpdateComplete(token, cookie, result);
		}

		/**
		 * Reads columns by position: 1 name, 2 number, 3 sort key, 4 photo id and 5 contact id.
		 * Both the full load and the name search use token 0 and this same column order.
		 */
		@Override
		public void onQueryComplete(int token, Object cookie, Cursor cursor) {

			Log.i(THIS_FILE, "onQueryComplete dsd******** token token:" + token);

			if (null != cursor && cursor.getCount() > 0) {
				Log.i(THIS_FILE, "onQueryComplete ******************* cookie begin:"+ cookie);

				cursor.moveToFirst();

				ArrayList<HashMap<String, Object>> listItem_all_contact =new ArrayList<HashMap<String, Object>>();
				
				listItem_all_contact.clear();
				HashMap<String, String> user_details = new  HashMap<String, String>();
				user_details.clear();
				for (int i = 0; i < cursor.getCount(); i++) {
					 //用户名
					String name;
		       	 	//号码
					String number ;
					String sort_key ;
					long photoid ;
					long contactid;
					cursor.moveToPosition(i);
					name = cursor.getString(1);
					number = cursor.getString(2);
					sort_key = cursor.getString(3);
					photoid = cursor.getLong(4);
					contactid = cursor.getLong(5);
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("name", name);
					item.put("sort_key", sort_key);
					item.put("photoid", photoid);
					item.put("contactid", contactid);
					// Rows missing a name or number are dropped. Spaces and plus signs are
					// removed, so "+852 1234" becomes "8521234".
					if (number != null && name != null) {
						if(number.indexOf(" ")>= 0){
							number= number.replaceAll(" ", "");
						}
						if( number.indexOf("+")>= 0){
							number= number.replaceAll("\\+", "");
						}
						item.put("number", number); 
						// keep only the first entry of each number
						String username =(String) user_details.get(number);
						// Because rows arrive sorted by sort key, the first name seen for a number
						// wins. Rows "Ann" and "Bob" that share 8521234 keep only Ann.
						if(username==null){
							user_details.put(number,name);
							listItem_all_contact.add(item);
						}
						
					}
				}
				user_details.clear();
				// If every row is filtered out, the previous adapter stays on screen. A query with
				// no rows at all installs an empty adapter.
				if (listItem_all_contact.size() > 0) {
					setAdapter1(listItem_all_contact);
				}
				Log.i(THIS_FILE, "onQueryComplete ******************** cookie end:"+ cookie+ " listItem_all_contact:"+ listItem_all_contact.size());

				// Clearing is harmless here, because ListAdapter copied the rows into its own
				// list.
				listItem_all_contact.clear();

			} else {
				setAdapter1(new ArrayList<HashMap<String, Object>>());
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Builds the adapter from ContentValues rows using the second constructor and attaches it.
	 */
	private void setAdapter(List<ContentValues> list) {
		adapter = new ListAdapter(this, list);

		phonebook_listview_all.setAdapter(adapter);
	}

	/**
	 * Attaches onScrollListener, which drives image loading, before setting the new adapter on the
	 * phone book list.
	 */
	private void setAdapter1(ArrayList<HashMap<String, Object>> list) {
		Log.d(THIS_FILE, "setAdapter1 listItem_all_contact:" + list.size());
		
		adapter = new ListAdapter(this, list);
		phonebook_listview_all.setOnScrollListener(onScrollListener);
		phonebook_listview_all.setAdapter(adapter);

	}

	/**
	 * alphaIndexer maps each section letter to the first position that carries it, and sections
	 * holds those letters sorted. This drives the fast-scroll index and the letter headers.
	 */
	public class ListAdapter extends BaseAdapter implements SectionIndexer {
		public LayoutInflater inflater;
		public List<ContentValues> list;
		public HashMap<String, Integer> alphaIndexer;
		public String[] sections;
		public ArrayList<HashMap<String, Object>> listItem_all_contact = new ArrayList<HashMap<String, Object>>();

		public ListAdapter(Context context,
				ArrayList<HashMap<String, Object>> listcontact) {
			
			inflater = LayoutInflater.from(context);

			this.listItem_all_contact = new ArrayList<HashMap<String, Object>>();
			
			if (listcontact!= null) 
				{
				listItem_all_contact.addAll(listcontact);
			}
			alphaIndexer = new HashMap<String, Integer>();
			// Sort keys "anna", "Bob", "alex" give A at 0 and B at 1; "alex" does not move A.
			// Sorting gives {"#", "A", ...} when a "#" key exists, since '#' sorts before letters.
			for (int i = 0; i < listcontact.size(); i++) {
				String string = (String) listcontact.get(i).get("sort_key");
				String currentstring = getAlpha(string);
				if (!alphaIndexer.containsKey(currentstring)) {
					alphaIndexer.put(currentstring, i);
				}
			}
			Log.d(THIS_FILE, "Getpath1 wholeID id :" + alphaIndexer);
			Set<String> sectionletters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionletters);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}
		/**
		 * Indexes sections from the ContentValues list. getCount and getView use
		 * listItem_all_contact, which this constructor leaves empty.
		 */
		public ListAdapter(Context context, List<ContentValues> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			for (int i = 0; i < list.size(); i++) {
				String string = list.get(i).getAsString("sort_key");
				String currentstring = getAlpha(string);
				if (!alphaIndexer.containsKey(currentstring)) {
					alphaIndexer.put(currentstring, i);
				}
			}
			Set<String> sectionletters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionletters);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
			
		
		}

		@Override
		public int getCount() {
			return  listItem_all_contact.size();
		}
		@Override
		public Object getItem(int i) {
			return listItem_all_contact.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Item ids are simply positions.
			return i;
		}

		/**
		 * Tags the row view with its position. The image listeners look rows up by that tag, so a
		 * recycled view now tagged for another row drops a late result.
		 */
		@Override
		public View getView(int position, View convertview, ViewGroup arg2) {
			ViewHolder_all viewHolder = new ViewHolder_all();
			if (convertview == null) {
				convertview = inflater.inflate(R.layout.list_item, null);
			}
			convertview.setTag(position);
			viewHolder.alpha = (TextView) convertview
					.findViewById(R.id.alpha);
			viewHolder.name =(TextView) convertview.findViewById(R.id.name);
			viewHolder.imageView = (ImageView) convertview.findViewById(R.id.imageView);
			viewHolder.number = (TextView) convertview.findViewById(R.id.number);
			viewHolder.topxcallicon = (ImageView) convertview.findViewById(R.id.topxcallicon);
			
			HashMap<String, Object> item = new HashMap<String, Object>();
			
			String name = null;
			String number = null;
			item= listItem_all_contact.get(position);
			name= (String)item.get("name");
			number= (String)item.get("number");

			//set name
			viewHolder.name.setText(name);
			
			//set number
			viewHolder.number.setText(number);
			// Unboxed as Long. onQueryComplete stores both values with cursor.getLong, so they are
			// Long objects.
			long contactId = (Long) item.get("contactid");
			long photoId = (Long) item.get("photoid");
			
			String currentStr = getAlpha((String) listItem_all_contact.get(position).get("sort_key"));
			// Row 0 is compared with " ", which getAlpha never returns, so the first row always
			// shows its letter header.
			String previousStr = (position - 1) >= 0 ? getAlpha((String) listItem_all_contact.get(position - 1).get("sort_key")) : " ";
			 viewHolder.topxcallicon.setVisibility(View.GONE);
			// show the letter header only on the first entry of each letter
			if (!previousStr.equals(currentStr)) {
				
				viewHolder.alpha.setVisibility(View.VISIBLE);
				viewHolder.alpha.setText(currentStr);
				
			} else {
				viewHolder.alpha.setVisibility(View.GONE);
		
			}
			
			Bitmap contactPhoto;
			try {
				// Looks up the photo by contact id and photo id. If found, it is rounded with
				// radius 150 and the method returns early.
				contactPhoto = SyncImageLoader.loadImageFromUrl(""+contactId, photoId);
				if (contactPhoto != null) {
					viewHolder.imageView.setImageBitmap(SyncImageLoader.toRoundCorner(contactPhoto, 150));
					return convertview;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Without a photo, the row gets the default background with text drawn on it.
			contactPhoto =BitmapFactory.decodeResource(getResources(), R.drawable.contact_bg);
			drawimagetools drawHelper = new drawimagetools(ContactsActivity.this);

			
			contactPhoto = drawHelper.drawTextToBitmap2(contactPhoto,
					"HK");
			viewHolder.imageView.setImageBitmap(SyncImageLoader.toRoundCorner(contactPhoto, 150));

			return convertview;
		}
		
		/**
		 * A section index past the end maps to position 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section >= sections.length) {
				return 0;
			}
			String name = sections[section];
			return alphaIndexer.get(name);
		}

		@Override
		public int getSectionForPosition(int postion) {
			if(postion >= listItem_all_contact.size()) return 0;
			String name = getAlpha((String) listItem_all_contact.get(postion).get("sort_key"));
			for (int i = 0; i < sections.length; i++) {
				if (sections[i].equals(name)) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
	}

	/**
	 * Takes the first non-blank character: a Latin letter comes back uppercased and anything else
	 * becomes "#". So " bob" gives "B", "9abc" gives "#", and null or blank gives "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}


	public ListView phonebook_listview_all = null;
	/**
	 * Set to 1 when a full phone book load is queued, after which PostHandlerphonebookdata_init
	 * returns at once. Only the refresh button sets it back to 0.
	 */
	public int is_contact_load;
	/** Blacklisted numbers kept from the upload (42) to the matching rows it brings (44). */
	public ArrayList<String> blacknumbers = new ArrayList<String>();
	/**
	 * Positions within PHONES_PROJECTION_all. LOOKUP_KEY_INDEX covers the fifth column.
	 */
	public static final int PHONES_DISPLAY_NAME_INDEX = 0;
	public static final int PHONES_NUMBER_INDEX = 1;
	public static final int PHONES_PHOTO_ID_INDEX = 2;
	public static final int PHONES_CONTACT_ID_INDEX  = 3;
	
	/**
	 * Columns read by getPhoneContacts; the fifth, "lookup", must be present because rows without
	 * it are skipped.
	 */
	public static final String[] PHONES_PROJECTION_all = new String[] { "display_name", "data1",
		"photo_id", "contact_id", "lookup"};
	
	public static final String[] PHONES_PROJECTION = new String[] { "display_name", "data1",
			"photo_id", "contact_id" };
	
	/**
	 * Finds the matched-list row by the position tag set in phonebookSimpleAdapter.getView. A
	 * result for a row no longer on screen is dropped.
	 */
	public SyncImageLoader.OnImageLoadListener imageLoadListener_vsc = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Bitmap bitmap) {
			View view = SunlinebookListView_.findViewWithTag(t);
			if (view != null&&bitmap != null) {
				
				ImageView iconview  = (ImageView) view.findViewById(R.id.contactIcon);			
				iconview .setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}
			
		}
		@Override
		public void onError(Integer t) {
			View view = SunlinebookListView_.findViewWithTag(t);
			if (view != null) {
				ImageView iconview  = (ImageView) view.findViewById(R.id.contactIcon);
				iconview .setBackgroundResource(R.drawable.contact_headr);
			}
			
		}
		
	};
	
	/**
	 * Locks the image loader while the list flings or is dragged, so no images load during
	 * scrolling. When scrolling stops, loading resumes for the visible rows.
	 */
	public AbsListView.OnScrollListener onScrollListener_vsc = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				Log.d(THIS_FILE, "SCROLL_STATE_FLING");
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
				loadImage_vsc();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	/**
	 * Sets the loaded photo on the phone book row. When the database is open, it also shows the
	 * topxcallicon marker if the row's number, stripped of commas, spaces, dashes and plus signs,
	 * is found by GetusernameByname.
	 */
	public SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Bitmap bitmap) {
			View view = phonebook_listview_all.findViewWithTag(t);
			if (view != null) {
				if (bitmap != null) {
					
					ImageView iconview  = (ImageView) view.findViewById(R.id.imageView);
					iconview .setImageBitmap(bitmap);
				}
				Cursor cursor_isxbtnuser = null;	
				if (all_database!=null && all_database.isOpen()) {				
			
					ImageView indicon  =  (ImageView) view.findViewById(R.id.topxcallicon);
					
					TextView topxcallicon  = (TextView) view.findViewById(R.id.number);
				// Takes the number from the row's text view, not from the data, so it is the
				// number as displayed.
				String number = topxcallicon.getText().toString();
				if (number == null)
					number = "";
				if (number.indexOf(",") >= 0) {
					number = number.replaceAll(",", "");
				}
				if (number.indexOf(" ") >= 0) {
					number = number.replaceAll(" ", "");
				}
				if (number.indexOf("-") >= 0) {
					number = number.replaceAll("-", "");
				}
				if (number.indexOf("+") >= 0) {
					number = number.replaceAll("\\+", "");
				}
				String username = number;
				cursor_isxbtnuser = all_database.GetusernameByname(username);
				if (cursor_isxbtnuser != null&& cursor_isxbtnuser.getCount() > 0) {
					indicon.setVisibility(View.VISIBLE);
					cursor_isxbtnuser.close();
				}
			}
				
			}
			
		}
		@Override
		public void onError(Integer t) {
			View view = phonebook_listview_all.findViewWithTag(t);
			if (view != null) {
				ImageView iconview  = (ImageView) view.findViewById(R.id.imageView);
				iconview .setImageResource(R.drawable.contact_headr);
				
			}
			
		}
		
	};

	public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				Log.d(THIS_FILE, "SCROLL_STATE_FLING");
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
				
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	
	/**
	 * Last values reported by the scroll listener installed in setAllphonebooksco.
	 */
	public int currentFirstVisibleItem;
	public int currentVisibleItemCount;
	public int currentTotalItemCount;
	/**
	 * Clamps the last visible position to the list size. For example, visible rows 0 to 12 with 10
	 * items give a load range of 0 to 9.
	 */
	public void loadImage_vsc() {
		int start = SunlinebookListView_.getFirstVisiblePosition();
		int end = SunlinebookListView_.getLastVisiblePosition();
		if (end >= listItem_contact.size()) {
			end = listItem_contact.size() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();

	}
	/**
	 * Same clamping for the phone book list, using the adapter's row count.
	 */
	public void loadImage() {
		int start = phonebook_listview_all.getFirstVisiblePosition();
		int end = phonebook_listview_all.getLastVisiblePosition();
		if (end >= adapter.getCount()) {
			end = adapter.getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();

	}
	/**
	 * Finds a matched row whose number or mapped number equals the given one, ignoring case. It
	 * returns the mapped number unless that is null or "no"; an empty string means no usable
	 * mapping, which Call_Process_Dialog uses to pick its layout.
	 */
	private String HaveExistInDB(String phonenumber) {
		for (int i = 0; i < listItem_vsc_contact.size(); i++) {
			HashMap<String, Object> onloudcontact_map = listItem_vsc_contact.get(i);
			String getphonenumber = (String) onloudcontact_map.get("number");
			String mapphone = (String) onloudcontact_map.get("mapnumber");
			Log.i(THIS_FILE, "HaveExistInDB  getphonenumber:"+ getphonenumber);
			if ((getphonenumber != null && getphonenumber.equalsIgnoreCase(phonenumber))|| (mapphone != null && mapphone.equalsIgnoreCase(phonenumber))) {
				if (mapphone != null && !mapphone.equalsIgnoreCase("no")) {
					return (String) onloudcontact_map.get("mapnumber");
				}
				return "";
			}
		}

		return "";
	}
	/**
	 * Reads the device phone book, cleans the numbers, and fills list_org_phone for the upload and
	 * userlist for GetPhoneBook. It runs on the upload thread, and a nonzero needsendnotif
	 * broadcasts changephonebook when done.
	 */
	public void getPhoneContacts( int needsendnotif) {
		
		Log.i(THIS_FILE, " getPhoneContacts " );
		 
		String countrycode = prefProviderWrapper.getPreferenceStringValue("countrycode", "none");
		countrycode = countrycode.trim();		
		
		list_tmp_all.clear();
		userlist.clear();
		userlistrepeat.clear();
		list_org_phone.clear();
		
		Integer.valueOf(getResources().getString(R.string.phonebookfristreadrow)).intValue();
		// At most 300 cursor rows are examined, and rows skipped for an empty number count toward
		// the limit.
		int replytxtreadcount = 300;
		
		ContentResolver resolver = mContext.getContentResolver();
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,PHONES_PROJECTION_all, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext() && (replytxtreadcount > 0)) {
				replytxtreadcount -= 1;
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				
				if(TextUtils.isEmpty(phoneNumber)) continue;
				
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				if(contactName == null) contactName = "";
				if(phoneNumber == null) phoneNumber = "";

				phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				String lookupkey = phoneCursor.getString(LOOKUP_KEY_INDEX);
				// Rows without a lookup key are skipped entirely.
				if(lookupkey != null
						&& lookupkey != null)
				{
					Log.i(THIS_FILE, " getPhoneContacts phoneNumber:"+ phoneNumber+" contactName:"+ contactName);

					// Commas in names become spaces, because the upload joins names with commas.
					if (contactName.indexOf(",") >= 0) {
						contactName = contactName.replaceAll(",", " ");
					}
					if (contactName.indexOf("\\'") >= 0) {
						contactName = contactName.replaceAll("\\'", "");
					}

					if (phoneNumber.indexOf(",") >= 0) {
						phoneNumber = phoneNumber.replaceAll(",", "");
					}
					if (phoneNumber.indexOf("-") >= 0) {
						phoneNumber = phoneNumber.replaceAll("-", "");
					}
					if (phoneNumber.indexOf(" ") >= 0) {
						phoneNumber = phoneNumber.replaceAll(" ", "");
					}

					// Records whether a plus was present before it is removed. "+852 (12) 34-56"
					// becomes "+852123456" in list_org_phone and "852123456" in the sort list.
					int pluscount = phoneNumber.indexOf("+");
					if (phoneNumber.indexOf("\\'") >= 0) {
						phoneNumber = phoneNumber.replaceAll("\\'", "");
					}
					if (phoneNumber.indexOf("(") >= 0) {
						phoneNumber = phoneNumber.replaceAll("\\(", "");
					}
					if (phoneNumber.indexOf(")") >= 0) {
						phoneNumber = phoneNumber.replaceAll("\\)", "");
					}
					HashMap<String, Object> map = new HashMap<String, Object>();

					// 将联系人姓名放入map中
					map.put(NAME, contactName);
					if (pluscount < 0) {
						// A number that is not all digits keeps only its first run of digits:
						// "12a34" becomes "12".
						if (!isDigit(phoneNumber)) {
							phoneNumber=getNumbers(phoneNumber);
						}
						map.put(NUMBER, phoneNumber);
					} else {
						phoneNumber = phoneNumber.replaceAll("\\+", "");
						if (!isDigit(phoneNumber)) {
							phoneNumber=getNumbers(phoneNumber);
						}
						map.put(NUMBER, "+" + phoneNumber);
					}
					list_org_phone.add(map);
					
					// A single leading 0 is dropped only from the copy used for sorting and
					// userlist; "0212345" becomes "212345", while list_org_phone keeps the 0.
					if (phoneNumber.indexOf("0") == 0) 
						phoneNumber = phoneNumber.replaceFirst("0", "");

					list_tmp_all.add(new Content_body(contactName, phoneNumber, lookupkey, 2131165275L,
							2131165560L, ""));
				}
			}
			phoneCursor.close();
		}	

		// 以下为加入 索引字母行和没有联系人的字母的地方。
		for (int i = 0; i < 26 && list_tmp_all.size() > 0; i++) {
			char letter = (char) ('A' + i);
			if (haveexistchar_all(String.valueOf(letter)) == 1) {
				list_tmp_all.add(new Content_body(String.valueOf(letter), "del",
						"", 0, 0, ""));
			}
		}
		userlist.clear();
		userlistrepeat.clear();
		ContentComparator comp = new ContentComparator();
		Collections.sort(list_tmp_all, comp);
		// Builds number-to-name pairs. A name that is only the number gives way to a later real
		// name ("123" then "Ann" keeps Ann); otherwise the first name wins, and header rows share
		// the single key "del".
		for (int i = 0; i < list_tmp_all.size(); i++) {
			Content_body temp = list_tmp_all.get(i);
			String value = (String) userlist.get(temp.phonenumber);
			if (value != null && !temp.phonenumber.equalsIgnoreCase("del")) {
				if (value.equalsIgnoreCase(temp.phonenumber))
					userlist.put(temp.phonenumber, temp.username);
			} else
				userlist.put(temp.phonenumber, temp.username);
		}

		// GetPhoneBook holds this mapping for the rest of the app, and its name list is cleared
		// alongside.
		GetPhoneBook.Resetuserlist(userlist);
		GetPhoneBook.user_namelist.clear();
		list_tmp_all.clear();
			
		if(needsendnotif !=0) SendNotifDailphone_book_change();
	}

	/**
	 * Rebuilds the matched list from the database: it fixes names, adds letter headers, sorts, and
	 * publishes the rows to GetPhoneBook and, when an adapter exists, to the displayed lists. It
	 * returns 0 in every case, including when the database cannot be opened.
	 */
	public int get_vsc_phone_book() {
		Log.d(THIS_FILE, "get_vsc_phone_book  change_it................");
			
		list_tmp_vsc.clear();
		
		 ArrayList<HashMap<String, Object>> vsc_list = new ArrayList<HashMap<String, Object>>();
		 vsc_list.clear();
		DBAdapter db = new DBAdapter(this);
		try {
			db.open();
		} catch (SQLException e) {

			return 0;
		}

		for (contactbody c_body : db.getListContacts()) {
			// An empty name is replaced by the number, and rows without a number are skipped.
			if (c_body.username == null|| c_body.username.length() == 0)
				c_body.username = c_body.usernumber;
			if(c_body.usernumber == null ||c_body.usernumber.length() == 0) continue;
				
			// A row whose name is just its number takes the phone book name, when the phone book
			// knows one.
			if (c_body.usernumber.equalsIgnoreCase(c_body.username)) {
				String username_temp = GetPhoneBook.GetuernameBynumber(c_body.usernumber);
				if (username_temp != null&& !username_temp.equalsIgnoreCase(c_body.usernumber))
					c_body.username = username_temp;
			}

			// useraddr becomes the match number, which is later exposed under "mapnumber" and read
			// by HaveExistInDB.
			list_tmp_vsc.add(new Content_body(c_body.username,
					c_body.usernumber, c_body.useraddr, 2131165552L,
					2131165560L, c_body.roster));
			Log.d(THIS_FILE, "contact :" + c_body.id);
			Log.d(THIS_FILE, "contact :" + c_body.username);
			Log.d(THIS_FILE, "contact :" + c_body.usernumber);
		}

		db.close();
		// 以下为加入 索引字母行和没有联系人的字母的地方。
		for (int i = 0; i < 26 && list_tmp_vsc.size() > 0; i++) {
			char letter = (char) ('A' + i);
			if (haveexistchar_vsc(String.valueOf(letter)) == 1) {
				list_tmp_vsc.add(new Content_body(String.valueOf(letter), "del",
						"", 0, 0, ""));
			}
		}
		ContentComparator comp = new ContentComparator();
		Collections.sort(list_tmp_vsc, comp);
		for (int i = 0; i < list_tmp_vsc.size(); i++) {
			Content_body temp = list_tmp_vsc.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 将联系人姓名放入map中
			map.put("name", temp.username);
			map.put("number", temp.phonenumber);
			map.put("mapnumber", temp.matchphonenumber);
			map.put("roster", temp.roster_msg);
			vsc_list.add(map);
			
		}
		
		GetPhoneBook.Resetvsc_contact(vsc_list);
		list_tmp_vsc.clear();
		phonebookSimpleAdapter adapter_temp = listItemAdapter;
		// On the first call from Init_Contact_data the adapter does not exist yet, so only
		// GetPhoneBook is updated. mHandler calls this method again once the lists are still empty
		// and the adapter exists.
		if (adapter_temp!=null) {
			synchronized(adapter_temp) {
			listItem_vsc_contact.clear();
			listItem_vsc_contact.addAll(vsc_list);
			listItem_contact.clear();
			listItem_contact.addAll(listItem_vsc_contact);
			vsc_list.clear();
			
			 listItemAdapter.notifyDataSetChanged();
			}	
		}
	
		return 0;
	}

	/**
	 * Each cleanup step runs inside one try block, so an exception in one step skips the steps
	 * after it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			doUnbindhttpgetService();
			if (all_database != null && all_database.isOpen()) {
				all_database.close();
			}
			all_database = null;
			if (uploadphonebookDialog != null) {
				uploadphonebookDialog.dismiss();
			}
			if (changephonebook_Receiver != null) {
				unregisterReceiver(changephonebook_Receiver);
				changephonebook_Receiver = null;
			}
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Views of one contact_item row in the matched list.
	 */
	public static class ViewHolder  {
		public LinearLayout contact_line;
		public ImageView index_icon;
		public TextView phonenumber;
		public TextView rostermsg;
		public ImageView title_icon;
		public TextView username;
	}
	
	/**
	 * Wraps listItem_contact, and getView is fully overridden. Rows are read back through
	 * listItemAdapter.getItem and bounded by listItem_contact, which is the same list.
	 */
	public class phonebookSimpleAdapter extends SimpleAdapter{
		public Context mcontext;
		
		public phonebookSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView  = LayoutInflater.from(mcontext).inflate(R.layout.contact_item, null);
			}
			 // 检查范围之内
             if (position < 0 || position >= listItem_contact.size()) {
                     return convertView;
             }
			final ViewHolder viewholder = new ViewHolder();
			
			viewholder.contact_line = (LinearLayout) convertView.findViewById(
					R.id.contact_line);
			viewholder.title_icon = (ImageView) convertView.findViewById(
					R.id.contactIcon);
			viewholder.username = (TextView) convertView.findViewById(
					R.id.name);
			viewholder.phonenumber = (TextView) convertView
					.findViewById(R.id.phonenumber);
			viewholder.index_icon = (ImageView) convertView
					.findViewById(R.id.operate_option);

			viewholder.rostermsg = (TextView) convertView
							.findViewById(R.id.show_roster_msg);
			// The position tag lets imageLoadListener_vsc find this row when its icon arrives.
			convertView.setTag(Integer.valueOf(position));

			
			Map<String, Object> item = (Map<String, Object>) listItemAdapter.getItem(position);
			
			String usenumber = (String) item.get("number");
			String username = (String) item.get("name");
			
			Log.d(THIS_FILE, "ListItemContact_All_Adapter:" + usenumber+ "  name:" + username);
			// "del" marks an index letter row
			if (usenumber.equalsIgnoreCase("del")) {
				// Header rows get white text on gray with no number, icon or roster line. Most
				// properties are set in both branches because a view can be reused between a
				// header and a contact.
				viewholder.username.setTextColor(Color.WHITE);
				
				viewholder.contact_line.setClickable(true);
				convertView.setBackgroundColor(Color.GRAY);
				viewholder.title_icon.setBackgroundColor(0x00FFFFFF);
				viewholder.index_icon.setBackgroundColor(0x00FFFFFF);
				
				viewholder.username.setText((String)item.get("name"));
				viewholder.phonenumber.setVisibility(View.GONE);
				viewholder.title_icon.setVisibility(View.GONE);
				viewholder.rostermsg.setVisibility(View.GONE);
				
				Log.d("mySimpleAdapter", 
						"mySimpleAdapter:" + usenumber+"  position:"+position);
			} else {
				viewholder.username.setTextColor(Color.BLACK);
				viewholder.contact_line.setClickable(false);
				convertView.setBackgroundColor(Color.WHITE);
				viewholder.title_icon.setBackgroundResource(R.drawable.contact_headr);
				viewholder.username.setText((String)item.get("name"));
				viewholder.phonenumber.setText((String) item.get("number"));
				viewholder.phonenumber.setVisibility(View.VISIBLE);
				viewholder.title_icon.setVisibility(View.VISIBLE);
				viewholder.index_icon.setVisibility(View.GONE);
				// Shows the roster line only when the row carries non-empty roster text.
				String roster_msg = (String) item.get("roster");
				if(roster_msg != null && roster_msg.length() > 0)
				{
					viewholder.rostermsg.setText(roster_msg);
					viewholder.rostermsg.setVisibility(View.VISIBLE);
				}
				else
					viewholder.rostermsg.setVisibility(View.GONE);
					String usenumber1 = usenumber;
					String username1 = username;
					// The icon is requested under the key number + "[vsc]" + name, and the result
					// comes back by position.
					syncImageLoader.loadImage(position, usenumber1+"[vsc]"+username1,
							imageLoadListener_vsc);
				
			}
			
			return convertView;
		}
	}
	
	 /**
	  * Tells listeners the phone book changed. This activity's own receiver ignores the
	  * "changephonebook" type.
	  */
	 public int SendNotifDailphone_book_change()
	    {
	    	Log.d(THIS_FILE, "SendNotifDailphone_book_change:");
	    	Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
	        intent.putExtra("type", "changephonebook" );
	    	sendBroadcast(intent);
	        return 0;	
	    }
	    
	    /**
	     * Sends the Sendphonebook type with loadphonebase "1" and the given action. This
	     * activity's receiver does not handle that type.
	     */
	    public int SendNotifToHome_phonebook_onloud_change(String type)
	    {
	    	Log.d(THIS_FILE, "SendNotifToHome_phonebook_onloud_change send phone book notify");
	        Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
	        intent.putExtra("type", "Sendphonebook" );
	        intent.putExtra("loadphonebase", "1" );
	        intent.putExtra("action", type );
	    	sendBroadcast(intent);
	        return 0;	
	    }
	    /**
	     * Lets the upload thread show or hide the progress dialog through the receiver, which runs
	     * on the main thread.
	     */
	    public int SendNotifShow_processDial_contact(String Action)
	    {
	    	Log.d(THIS_FILE, "SendNotifShow_processDial_contact action:" + Action);
	        Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
	        intent.putExtra("type", "showdialprogresscontact" );
	        intent.putExtra("action", Action );
	        sendBroadcast(intent);
	        return 0;
	        
	    }


	/**
	 * A sortable row used while building either list; getKey returns the display name.
	 */
	public class Content_body {
		public String username;
		public String phonenumber;
		public String matchphonenumber;
		public long titlepicid;
		public long indexpicid;
		public String roster_msg;
		public Content_body(String username, String phonenumber,
				String matchphonenumber, long titlepicid,
				long indexpicid,String sroster_msg) {
			this.username = username;
			this.phonenumber = phonenumber;
			this.matchphonenumber = matchphonenumber;
			this.titlepicid = titlepicid;
			this.indexpicid = indexpicid;
			this.roster_msg = sroster_msg;
		}

		public String getKey() {
			return username;
		}
	}

	/**
	 * Orders rows by name, ignoring case. A null name on either side yields -1.
	 */
	public class ContentComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			Content_body content1 = (Content_body) object1;
			Content_body content2 = (Content_body) object2;

			if (content1.getKey() == null || content2.getKey() == null)
				return -1;
			if (content1.getKey().compareToIgnoreCase(content2.getKey()) > 0)
				return 1;
			if (content1.getKey().compareToIgnoreCase(content2.getKey()) == 0)
				return 0;
			return -1;
		}
	}

	/**
	 * Scratch lists cleared at the start and end of each rebuild. list_tmp_all is used by
	 * getPhoneContacts on the upload thread, and list_tmp_vsc by get_vsc_phone_book.
	 */
	public List<Content_body> list_tmp_vsc = new ArrayList<Content_body>();
	public List<Content_body> list_tmp_all = new ArrayList<Content_body>();

	/**
	 * Returns 1 if any name starts with the letter, ignoring case, so "bob" matches "B". The
	 * search stops with 0 at the first null name.
	 */
	private int haveexistchar_vsc(String key_x) {
		String cmp_key;
		for (int i = 0; i < list_tmp_vsc.size(); i++) {
			Content_body temp = list_tmp_vsc.get(i);
			cmp_key = temp.getKey();
			if (cmp_key == null || key_x == null)
				return 0;
			if (cmp_key.toUpperCase().indexOf(key_x.toUpperCase()) != 0)
				continue;
			else
				return 1;
		}
		return 0;
	}
		
	/**
	 * Same prefix test as haveexistchar_vsc, over the phone book rows.
	 */
	private int haveexistchar_all(String key_x) {
			String cmp_key;
			for (int i = 0; i < list_tmp_all.size(); i++) {
				Content_body temp = list_tmp_all.get(i);
				cmp_key = temp.getKey();
				if (cmp_key == null || key_x == null)
					return 0;
				if (cmp_key.toUpperCase().indexOf(key_x.toUpperCase()) != 0)
					continue;
				else
					return 1;
			}
			return 0;
		}
	/**
	 * Shows an exit prompt. OK broadcasts the SIP stack close without dismissing the dialog;
	 * cancel only dismisses it.
	 */
	private void showCustomMessage(final String ok_string,final  Context ctx) {
		final Dialog lDialog = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_okcanceldialogview);

		String title_app = ctx.getResources().getString(R.string.Alert_string);
		String ok = ctx.getResources().getString(R.string.ok_btn);
		String cannel = ctx.getResources().getString(R.string.cancel_btn);
		String exit_string = ctx.getResources().getString(R.string.exit_string);
		// 设置窗口属性
		((TextView) lDialog.findViewById(R.id.dialog_title)).setText(title_app);
		((TextView) lDialog.findViewById(R.id.dialog_message))
				.setText(exit_string);
		((Button) lDialog.findViewById(R.id.ok)).setText(ok);
		((Button) lDialog.findViewById(R.id.cancel)).setText(cannel);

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
						{
							Intent close_broadcast = new Intent(
									"com.Valbetor.phone.ACTION_CLOSE_SIP_STACK");
							sendBroadcast(close_broadcast);
							
							Log.e(THIS_FILE, "setOnClickListener ACTION_CLOSE_SIP_STACK close " );

						}

					}
				});

		// 显示对话框
		lDialog.show();
	}
	/**
	 * Applies a maximum number length per country code and allows up to 8 digits for any other
	 * code. With code "852", "12345678" gives true and "123456789" gives false; an empty code
	 * gives false.
	 */
	private boolean CheckIsAddprefix(String user_number) {
		if(user_number == null) return false;
		String countrycodeTemp = prefProviderWrapper.getPreferenceStringValue("countrycode",
				"").trim();
		if (countrycodeTemp == null || countrycodeTemp.length() == 0)
			return false;
		if (countrycodeTemp.equals("1") && user_number.length() <= 10)
			return true;
		else if (countrycodeTemp.equals("886") && user_number.length() <= 9)
			return true;
		else if (countrycodeTemp.equals("86") && user_number.length() <= 11)
			return true;
		else if (countrycodeTemp.equals("852") && user_number.length() <= 8)
			return true;
		else if (countrycodeTemp.equals("81") && user_number.length() <= 9)
			return true;
		else if (countrycodeTemp.equals("92") && user_number.length() <= 11)
			return true;
		else if (user_number.length() <= 8)
			return true;		
		
		else
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.e(THIS_FILE, "On  onSaveInstanceState"+ " outState:"+ outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle outState) {
		Log.e(THIS_FILE, "On  onRestoreInstanceState" + ":" + outState);
		super.onRestoreInstanceState(outState);
	}

	/**
	 * The first onResume comes before the posted init has finished and does nothing. Later ones
	 * re-send MSG_SET_INT_VALUE, which registers again the receivers that onPause removed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(g_data_init_finish)
		{
			if(enter_phone_name_indx != null)
			{
	 			enter_phone_name_indx.setVisibility(View.VISIBLE);
	 			enter_phone_name_indx.setCursorVisible(true);
			}
		 	SendHandlerMsg(MSG_SET_INT_VALUE);
		}
		
	}

	@Override
	public void onPause() {
		// Hides the soft keyboard, then unregisters the two receivers that mHandler registered.
		// changephonebook_Receiver stays registered until onDestroy.
		super.onPause();
		TextView edittext_contactindex =(TextView) findViewById(R.id.edittext_contactindex);
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(edittext_contactindex != null )
	    {
			if(edittext_contactindex.getWindowToken() != null)
			imm.hideSoftInputFromWindow(edittext_contactindex.getWindowToken(), 0);
	    }

		try {
			 
			unregisterReceiver(contact_get_phone_msg);
			unregisterReceiver(applicationclose);
			 
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
	}

	@Override
	public void onBackPressed() {
		// When hosted in SipHome, forwards the back press and stops the SipHome service intent.
		// Otherwise it just finishes.
		if (contextToBindTo != null && contextToBindTo instanceof SipHome) {
			((SipHome) contextToBindTo).onBackPressed();
			if(SipHome.serviceIntent!=null)
				 stopService(SipHome.serviceIntent);
			SipHome.serviceIntent = null;
		} else {
			finish();
		}
	}

	/**
	 * Uses Integer.parseInt: "12" gives true, and "2147483648" gives false because it overflows
	 * int.
	 */
	public static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True only for parsable text that contains a dot: "1.5" gives true, "15" and "abc" give
	 * false.
	 */
	public static boolean isDouble(String value) {
		try {
			Double.parseDouble(value);
			if (value.contains("."))
				return true;
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isNumber(String value) {
		return isInteger(value);
	}

	/**
	 * True only when the whole string is one or more digits, so "" gives false.
	 */
	private boolean isDigit(String strNum) {
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher((CharSequence) strNum);
		return matcher.matches();
	}

	/**
	 * Returns the first run of digits, or "" if there is none: "ab12cd34" gives "12".
	 */
	private String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			String temp_str = matcher.group(0);		
			return temp_str;
		}
		return "";

	}
	
	/**
	 * The receiver reacts to changeAllbook by refreshing listItemAdapter.
	 */
	public int SendNotifShow_changeAllbook(String Action)
    {
    	Log.d(THIS_FILE, "SendNotifShow_changeAllbook action:" + Action);
        Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("type", "changeAllbook" );
        intent.putExtra("action", Action );
        sendBroadcast(intent);
        return 0;
        
    }
	/**
	 * Puts the action in both "type" and "action". The receiver reads "start" and "end" when the
	 * type is updateallphonebookinfo.
	 */
	public int SendNotifShow_UpdateValbetorBook(String Action,int start,int end)
    {
    	Log.d(THIS_FILE, "SendNotifShow_UpdateValbetorBook action:" + Action);
        Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("type", Action );
        intent.putExtra("action", Action );
        intent.putExtra("start", start );
        intent.putExtra("end", end );
        sendBroadcast(intent);
        return 0;
        
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// Runs the phone book upload on a new thread.
		case UPDATE_MENU: {
			HandlerThread httpthread = new HandlerThread("GetContactHandlerThread ");
			
			httpthread.start();
			Bundle b = new Bundle();
			b.putInt("start", 1);
			b.putString("getbalhttp", "getbalhttp");
			SendALLContactListToServer tObject = new SendALLContactListToServer();
			Thread thread = new Thread(tObject);
			thread.start(); 
		}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(THIS_FILE, " onActivityResult:" + requestCode + " resultCode:"+ resultCode);
	}
	public boolean g_data_init_finish = false;
	/**
	 * Opens the database used by the phone book image listener, wires both lists, the search box
	 * and the buttons, registers the change receiver, and binds the service last. It sets
	 * g_data_init_finish when done.
	 */
	public void Init_Contact_data() {
		DBAdapter db = new DBAdapter(this);
		// The field is set before open and cleared if open fails. imageLoadListener checks both
		// null and isOpen.
		all_database = db;
		try {
			db.open();
		} catch (SQLException e) {
			all_database= null;
		}

		phonebook_listview_all =  (ListView) findViewById(R.id.phonebook_listview_all);
		
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());

		 syncImageLoader = new SyncImageLoader(this);
		 
		 phonebook_listview_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.d(THIS_FILE, "listItem_All_contact");
				 if(adapter != null && adapter.listItem_all_contact != null && adapter. listItem_all_contact.size() > arg2)
				 {
					HashMap<String, Object> item = adapter.listItem_all_contact.get(arg2);
					String username = (String) item.get("name");
					String usernumber = (String) item.get("number");
					Log.d(THIS_FILE, "listItem_All_contact onItemClick  arg3:"+arg3);
					// Clicks within 800 ms of the last recorded press are ignored.
					if (System.currentTimeMillis() - frist_press < 800) {
						return;
					}
					if (usernumber == null)
						usernumber = "";
					if (usernumber.indexOf(",") >= 0) {
						usernumber = usernumber.replaceAll(",", "");
					}
					if (usernumber.indexOf(" ") >= 0) {
						usernumber = usernumber.replaceAll(" ", "");
					}
					if (usernumber.indexOf("-") >= 0) {
						usernumber = usernumber.replaceAll("-", "");
					}
					frist_press = System.currentTimeMillis();

					// the user may not call the own account
					if (sip_localuser.equalsIgnoreCase(usernumber)
							|| sip_localuser
									.equalsIgnoreCase(countrycode_g + usernumber)
							|| sip_localuser.equalsIgnoreCase("+" + usernumber)
							|| sip_localuser.equalsIgnoreCase("+"
									+ countrycode_g + usernumber)) {
						// For example, with account "85212345678", country code "852" and number
						// "12345678", the second form matches, so the self-call error dialog is
						// shown.
						String show_str = getResources().getString(
								R.string.cannotuseself);
						Dialog ad = new LoginErrorshowDialog(
								ContactsActivity.this, show_str, 22);
						ad.getWindow().setWindowAnimations(
								R.style.updowntylelogin);
						ad.show();
						return;
					}

					Intent intent = new Intent(ContactsActivity.this,
							call_ui.class);
					Bundle bundle = new Bundle();
					bundle.putString("sendname", username);
					bundle.putString("usernumber", usernumber);

					intent.putExtras(bundle);
					// The call goes through the prefix-check dialog with the cleaned number and
					// the name.
					Dialog ad = new call_check_add_prefix(
							ContactsActivity.this, usernumber, username, 0, 0);
					ad.setCanceledOnTouchOutside(false);
					ad.getWindow();
					ad.show();
				 }
			}
		});
		// When a parent activity hosts this screen, back handling is sent to that parent.
		if(ContactsActivity.this.getParent() != null) contextToBindTo = ContactsActivity.this.getParent();

			// Without support_Valbetor, the group controls are hidden.
			if(SipHome.support_Valbetor == 0) {
				 LinearLayout contact_groups = (LinearLayout)findViewById(R.id.LinerLayout_oper_contact);
				 contact_groups.setVisibility(View.GONE);
			 }

			 registerReceiver(changephonebook_Receiver, new IntentFilter(
							 "com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME"));
			 
			 SunlinebookListView_ = (ListView)findViewById(R.id.phonebook_listview);
			 SunlinebookListView_.setOnScrollListener(onScrollListener_vsc);
			 
			 SunlinebookListView_.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						Log.d(THIS_FILE, "onListItemClick position:" + arg2+" id:"+arg3+" View:"+arg1);
						
							TextView tv_name = (TextView) arg1.findViewById(R.id.name);
							TextView tv_number = (TextView) arg1.findViewById(R.id.phonenumber);
							
							// Uses the same 800 ms debounce as the phone book list. Name and
							// number come from the row's text views.
							if (System.currentTimeMillis() - frist_press < 800) {
								return;
							}
							frist_press = System.currentTimeMillis();
							
							Intent intent = new Intent(ContactsActivity.this,
									call_ui.class);
						
							//获取联系人姓名和电话号码
							Bundle bundle = new Bundle();
							bundle.putString("sendname", tv_name.getText().toString());
							bundle.putString("usernumber", tv_number.getText().toString());

							intent.putExtras(bundle);
							startActivity(intent);

					}
				});
			 
				 // Both lists must exist before the first rebuild and before the adapter is
				 // created, because the adapter wraps listItem_contact itself and later refills
				 // reach the screen through notifyDataSetChanged.
				 listItem_contact = new ArrayList<HashMap<String, Object>>();
				 listItem_vsc_contact = new ArrayList<HashMap<String, Object>>();
				 listItem_contact.clear();
				 if(SipHome.support_Valbetor != 0) get_vsc_phone_book();
				 listItemAdapter = new phonebookSimpleAdapter(
						 ContactsActivity.this,
						listItem_contact,// 数据源
						R.layout.contact_item,// ListItem的XML实现
						// 动态数组与ImageItem对应的子项
						new String[] {  "contactIcon", "name", "number", "operate_option"},
						new int[] {  R.id.contactIcon,R.id.name, R.id.phonenumber, R.id.operate_option});

				contact_vsc_btn = (Button) findViewById(R.id.contact_vsc);
				contact_all_btn = (Button) findViewById(R.id.contact_all);
				contact_groups_btn = (Button) findViewById(R.id.contact_groups);
				contact_cancel_btn =  (ImageButton) findViewById(R.id.contact_cancel);

				enter_phone_name_indx = (EditText) findViewById(R.id.edittext_contactindex);
				g_listItem_back_switch = new ArrayList<HashMap<String, Object>>();
				 
				enter_phone_name_indx.setOnKeyListener(new View.OnKeyListener() {      
				    @Override  
				    public boolean onKey(View view, int keyCode, KeyEvent event) {  
				       Log.d(THIS_FILE, "onKey keyCode:" + keyCode + " getAction:" + event.getAction()+" event:"+event);	
				        
				        return false;          
				    }       
				});
				edittext_contactindex_clear = (ImageView)findViewById(R.id.edittext_contactindex_clear);
				edittext_contactindex_clear.setVisibility(View.GONE);
				edittext_contactindex_clear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enter_phone_name_indx.getText().clear();
					}

});
				
				
				final HashMap<String, Object> map_maping = new HashMap<String, Object>();
				enter_phone_name_indx.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						
					}
					
					
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						
						String str = enter_phone_name_indx.getText().toString();
						if(str.length()>0) edittext_contactindex_clear.setVisibility(View.VISIBLE);
						else edittext_contactindex_clear.setVisibility(View.GONE);
						// In the phone book tab, typing runs a provider name query and saves the
						// text under "allbook".
						if(g_isvsc == 0)
						{
							PostHandlermatchphonebook(str);
							lastserach.put("allbook", str);
							return;
						}
						
						// In the matched tab, rows are filtered in memory. Searching "an li" keeps
						// "Ann Lim" through CheckIsMapingNumber, even though the text is not a
						// substring of the name.
						lastserach.put("vscbook", str);
						synchronized(listItem_contact)
						{
							g_listItem_back_switch.clear();
							g_listItem_back_switch.addAll(listItem_vsc_contact);
							listItem_contact.clear();
							map_maping.clear();	
							if(str != null&& str.length()>0)
							{
								for (HashMap<String, Object> item : g_listItem_back_switch) {
									
									String name = (String) item.get("name");
									if (name != null) {
										if(map_maping.get(name) == null)
										{
											String upperString = str.toUpperCase();
											if ((name.toUpperCase().indexOf(str.toUpperCase()) >= 0)||CheckIsMapingNumber(upperString,name))
											{
												listItem_contact.add(item);											
												map_maping.put("name_user",name);
											} 
										}
										
									}
								}
							
							}else
							{
								// Empty text restores the full matched list.
								listItem_contact.addAll (listItem_vsc_contact);
							}
							
							
							g_listItem_back_switch.clear();
						}
						listItemAdapter.notifyDataSetChanged();
					}
				});
				listItemAdapter.notifyDataSetChanged();
			 	SunlinebookListView_.setAdapter(listItemAdapter);

				findViewById(R.id.contact_groups).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				// Ignores presses within 2000 ms, starts the upload thread, and resets
				// is_contact_load so the phone book list is queried again.
				findViewById(R.id.contact_cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Bundle b = new Bundle();
						b.putInt("start", 1);
						b.putString("getbalhttp", "getbalhttp");
						
						if (System.currentTimeMillis() - frist_press < 2000) {
							return;
						}
						frist_press = System.currentTimeMillis();
						Log.i(THIS_FILE, "SendALLContactListToServer frist_press:"
								+ frist_press);
						SendALLContactListToServer tObject = new SendALLContactListToServer();

						new Thread(tObject).start();
						is_contact_load = 0;
						PostHandlerphonebookdata_init(1);
					}
				});
				// Shows the matched list. setText fires afterTextChanged with g_isvsc already 1,
				// so the saved search is filtered again.
				findViewById(R.id.contact_all).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						g_isvsc = 1;
						synchronized(listItem_contact)
						{
							listItem_contact.clear();
							listItem_contact.addAll(listItem_vsc_contact);
						}
						String str = (String) lastserach.get("vscbook");
						if(str != null)
							enter_phone_name_indx.setText(str) ;
						else
							enter_phone_name_indx.setText("") ;
						SunlinebookListView_.setVisibility(View.VISIBLE);
						phonebook_listview_all.setVisibility(View.GONE);
						
						listItemAdapter.notifyDataSetChanged();
						 
						contact_all_btn.setTextColor(Color.WHITE);
						contact_all_btn.setBackgroundResource(R.drawable.contact_light_left_bg);
						contact_vsc_btn.setBackgroundResource(R.drawable.contact_def_right_bg);
						contact_vsc_btn.setTextColor(Color.BLACK);
						contact_vsc_btn.setClickable(true);
						contact_all_btn.setClickable(false);
					}
				});
				// Shows the phone book list. setText fires afterTextChanged with g_isvsc 0, so the
				// saved text, or an empty one that matches every name, runs a provider query.
				findViewById(R.id.contact_vsc).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						g_isvsc = 0;
						String str = (String) lastserach.get("allbook");
						if(str != null)
							enter_phone_name_indx.setText(str) ;
						else
							enter_phone_name_indx.setText("") ;
						SunlinebookListView_.setVisibility(View.GONE);
						phonebook_listview_all.setVisibility(View.VISIBLE);
						contact_vsc_btn.setBackgroundResource(R.drawable.contact_allvsc_list);
						contact_vsc_btn.setTextColor(Color.WHITE);
						contact_all_btn.setClickable(true);
						contact_vsc_btn.setClickable(false);
						contact_all_btn.setBackgroundResource(R.drawable.cantact_def_bg);
						contact_all_btn.setTextColor(Color.BLACK);
						PostHandlerphonebookdata_init(1);
					}
				});
				
				
				// Starts with the matched-tab button highlighted.
				contact_all_btn.setBackgroundResource(R.drawable.contact_light_left_bg);
				contact_vsc_btn.setBackgroundResource(R.drawable.contact_def_right_bg);
				// The binding comes last, so onServiceConnected finds the lists and sip_localuser
				// already set up.
				doBindhttpgetService();
				g_data_init_finish =true;
	}
	/**
	 * After 50 ms, runs the init, then the MSG_SET_INT_VALUE step that registers receivers and
	 * sends 31, then queues the full phone book load.
	 */
	public void PostHandlerContact_init(final int msg_g) {
		Message Msg = new Message();
		Msg.what = msg_g;
		Runnable truerunnable;
		truerunnable = new Runnable() {
			public void run() {
				Init_Contact_data();
				SendHandlerMsg(MSG_SET_INT_VALUE);
				PostHandlerphonebookdata_init(1);
			}
		};
		mHandler.postDelayed(truerunnable, 50);
	}
	
	/**
	 * Queries phone rows whose display name contains the text, so "an" finds "Joanna". Each
	 * keystroke posts its own query after 100 ms; every result replaces the adapter, so the last
	 * query to finish decides the list.
	 */
	public void PostHandlermatchphonebook(final String localstr) {
		if(localstr == null) return;
		Runnable truerunnable;
		truerunnable = new Runnable() {
			public void run() {
				 String selection = null;
				 selection = "display_name  like ?";
				 String[] selectionArgs = new String[] { "%" + localstr + "%" };
				 
				 String[] projection = new String[] {
				 "_id", "display_name", "data1",
				 "sort_key", "photo_id", "contact_id" };
				 asyncQuery.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			        		projection, selection, selectionArgs,
							"sort_key COLLATE LOCALIZED asc");
			}
		};
		mHandler.postDelayed(truerunnable, 100);
	}
	
	/**
	 * Queues at most one full phone book query until is_contact_load is reset.
	 */
	public void PostHandlerphonebookdata_init(final int msg_g) {
		if (is_contact_load == 1) {
			return;
		}
		is_contact_load = 1;
		Message Msg = new Message();
		Msg.what = msg_g;

		Runnable truerunnable;
		truerunnable = new Runnable() {
			public void run() {
				String[] PHONES_projection = new String[] {
						"_id",
						"display_name",
						"data1",
						"sort_key", 
						"photo_id","contact_id" };
				
				 asyncQuery.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			        		PHONES_projection, null, null,
							"sort_key COLLATE LOCALIZED asc");
				
			}
		};
		mHandler.postDelayed(truerunnable, 100);
	}

	/**
	 * Created during construction, so it runs on the main thread. Code 3 or 5 reads the account
	 * and country code, registers two receivers, requests 31, and rebuilds the matched list if it
	 * is still empty; onPause undoes the registrations.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_INT_VALUE:
			case 5: {
				sip_localuser = prefProviderWrapper.getPreferenceStringValue("username", "");
				countrycode_g = prefProviderWrapper.getPreferenceStringValue("countrycode", "");
				registerReceiver(contact_get_phone_msg, new IntentFilter(
						"com.Valbetor.phone.getphonebook"));
				if (sip_localuser.length() > 0) {
					String[] msg_body = new String[5];
					msg_body[0] = getResources().getString(R.string.httpurl_str);
					msg_body[1] = sip_localuser;
					sendMessageToService(31, msg_body);
				}
				registerReceiver(applicationclose, new IntentFilter(
						"com.Valbetor.service.ACTION_SIP_CAN_BE_STOPPED"));
				if(listItem_vsc_contact == null || listItem_vsc_contact.size() == 0)
				{if(SipHome.support_Valbetor != 0) get_vsc_phone_book();}
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Queues the given code on mHandler, so its work runs after the current callback ends.
	 */
	public void SendHandlerMsg(final int msg_g) {
		Message Msg = new Message();
		Msg.what = msg_g;
		mHandler.sendMessage(Msg);
	}
	/**
	 * Empty until mHandler reads the preferences. onServiceConnected sends request 31 only when it
	 * is set.
	 */
	public String sip_localuser = "";
	public String countrycode_g = "";
	
	/**
	 * Requires every space-separated word to occur in the name: "AN LI" matches "Ann Lim", while
	 * "AN X" stops at X and fails. A double space yields an empty word, which indexOf finds at 0.
	 */
	public boolean CheckIsMapingNumber(String upperString, String Name) {

		String[] words;
		int wordscount=0;
		if (upperString == null|| Name == null)
			return false;
		// every word of the search text must occur in the name
		words = upperString.split(" ");
		for (int j = 0; j < words.length; j++) {
			String workupper = words[j].toUpperCase();
			String nameupper = Name.toUpperCase();
			if (! (nameupper.indexOf(workupper) >= 0))
				break;
			wordscount +=1;
		}
		if(wordscount == words.length)
			return true;
		
		return false;
	}
	public ImageView edittext_contactindex_clear;
	
	
	/**
	 * Appends emj_string with the whole text covered by the drawable at its own size, aligned to
	 * the baseline.
	 */
	private void addImageSpan(){  
        // 创建SpannableString对象  
        SpannableString spannableString = new SpannableString(emj_string);  
   
        // 通过资源ID获取Drawable对象  
        Drawable darwable = getResources().getDrawable(R.drawable.search_emj1);
        // 设置显示图片的大小  
        darwable.setBounds(0, 0, darwable.getIntrinsicWidth(), darwable.getIntrinsicHeight());  
        // ImageSpan对象确定Drawable对象  
        ImageSpan imageSpan = new ImageSpan(darwable,ImageSpan.ALIGN_BASELINE);
        
        spannableString.setSpan(imageSpan, 0, emj_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        enter_phone_name_indx.append(spannableString);  
   }  
	
	
	
	/**
	 * Call choices for one contact. The paid and free buttons broadcast a call with calltype "2"
	 * or "1", chat opens chat_session, and each of these also finishes the activity.
	 */
	public class Chat_Call_Dialog extends Dialog implements
			android.view.View.OnClickListener {
		public Context context = null;
		public String name = "";
		public String number = "";

		public Chat_Call_Dialog(Context context) {
			super(context);
			this.context = context;
		}

		public Chat_Call_Dialog(Context context, final String username,final  String usernumber) {
			super(context);
			this.context = context;
			this.number = usernumber;
			this.name = username;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chat_call_chare: {
				Intent intent_call = new Intent("com.Valbetor.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_call.putExtra("number", number);
				intent_call.putExtra("calltype", "2");

				ContactsActivity.this.sendBroadcast(intent_call);
				dismiss();
				ContactsActivity.this.finish();
			}
				break;
			case R.id.chat_call_chat: {
				Intent intent = new Intent(ContactsActivity.this, chat_session.class);

				Bundle bundle = new Bundle();
				bundle.putString("sendname", name);
				bundle.putString("usernumber", number);

				intent.putExtras(bundle);
				startActivity(intent);
				dismiss();
				ContactsActivity.this.finish();
			}
				break;
			case R.id.chat_call_cancel: {
				dismiss();
			}
				break;
			case R.id.chat_call_free: {
				Intent intent_call = new Intent("com.Valbetor.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_call.putExtra("number", number);
				intent_call.putExtra("calltype", "1");

				ContactsActivity.this.sendBroadcast(intent_call);
				dismiss();
				ContactsActivity.this.finish();
			}
				break;
			default:
				dismiss();
				break;

			}

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.chat_call_options);

			Button chat_call_chare = (Button) findViewById(R.id.chat_call_chare);
			chat_call_chare.setOnClickListener(this);
			Button chat_call_free = (Button) findViewById(R.id.chat_call_free);
			chat_call_free.setOnClickListener(this);

			Button chat_call_chat = (Button) findViewById(R.id.chat_call_chat);
			chat_call_chat.setOnClickListener(this);
			Button chat_call_cancel = (Button) findViewById(R.id.chat_call_cancel);
			chat_call_cancel.setOnClickListener(this);
			
			dismiss();

		}

		@Override
		public void onStart() {
			super.onStart();
			dismiss();
		}
	}
	
	
	/**
	 * Per-contact actions. The mapped number found by HaveExistInDB decides the layout, which
	 * buttons are active, and whether actions go to the mapped number or fall back to SMS and
	 * email.
	 */
	public class Call_Process_Dialog extends Dialog implements
			android.view.View.OnClickListener {

		public String name = "";
		public String number = "";
		public int havevscuser = 1;
		public TextView call_process_username = null;
		public EditText call_process_usernumber = null;
		public String mapnumber = "";

		public Call_Process_Dialog(Context context) {
			super(context);
		}

		public Call_Process_Dialog(Context context, String userName, String Number) {
			super(context);
			number = Number;
			name = userName;
			// An empty number falls back to the name.
			if (Number == null || Number.length() == 0)
				number = userName;

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.call_process_options);
			// An empty mapping switches the dialog to the second layout.
			mapnumber = HaveExistInDB(number);

			if (mapnumber == null || mapnumber.length() == 0) {
				setContentView(R.layout.call_process_options2);
			}

			// 调整Dialog的大小
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			Log.d(THIS_FILE," getHeight:--" + getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE," getWidth:--" + getWindowManager().getDefaultDisplay().getWidth());
			lp.height = getWindowManager().getDefaultDisplay().getHeight();
			lp.width = getWindowManager().getDefaultDisplay().getWidth();
			
			// Sizes the dialog to 67% of the screen height and 90% of its width, so a 1280 by 720
			// screen gives 857 by 648.
			lp.height = (int) (lp.height * 0.67);
			lp.width = (int) (lp.width * 0.9);
			Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);
			getWindow().setAttributes(lp);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			call_process_username = (TextView) findViewById(R.id.call_process_username);
			call_process_usernumber = (EditText) findViewById(R.id.call_process_usernumber);
			call_process_username.setText(name);

			ImageButton imagebtn = (ImageButton) findViewById(R.id.call_process_user_icon);
			Bitmap contactPhoto = DB_DATA_OP.getPhoneContactsBynumber(ContactsActivity.this, number);
			if(contactPhoto==null)
			{
				contactPhoto = DB_DATA_OP.getPhoneContactsIconByname(ContactsActivity.this, name);
			}
			// Finds the photo by number, then by name, scales it to 200 by 200, and rounds it with
			// radius 100.
			if (contactPhoto!=null) {
				imagebtn.setImageBitmap(SyncImageLoader.toRoundCorner(ThumbnailUtils.extractThumbnail(contactPhoto, 200, 200,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT), 100));
			} else {
				contactPhoto = BitmapFactory.decodeResource(getResources(),R.drawable.contact_bg);
				String attempt_name;
				drawimagetools drawHelper = null;
					drawHelper = new drawimagetools(
							ContactsActivity.this);

					// initials of the first two words of the name
					if (name!=null&&  name.length() > 0) {
						// "Ann Lim" gives "AL" and "Ann" gives "A"; an empty name gives "U".
						attempt_name = name.substring(0, 1);
						String[] Temps = name.split(" ");
						if (Temps.length >= 2 && Temps[1].length() > 0)
							attempt_name += Temps[1].substring(0, 1);
					} else {
						attempt_name = "U";
					}
					contactPhoto = drawHelper.drawTextToBitmap2(contactPhoto,
							attempt_name);
				
				imagebtn.setImageBitmap(SyncImageLoader.toRoundCorner(contactPhoto, 150));
			}
			

			ImageButton imagebtn_free_call = (ImageButton) findViewById(R.id.call_process_free_call);
			imagebtn_free_call.setOnClickListener(this);
			ImageButton imagebtn_paid_call = (ImageButton) findViewById(R.id.call_process_paid_call);
			imagebtn_paid_call.setOnClickListener(this);

			ImageButton imagebtn_mobile_call = (ImageButton) findViewById(R.id.call_process_mobile_call);
			imagebtn_mobile_call.setOnClickListener(this);

			ImageButton imagebtn_chat = (ImageButton) findViewById(R.id.call_process_chat);
			imagebtn_chat.setOnClickListener(this);

			ImageButton imagebtn_call_back = (ImageButton) findViewById(R.id.call_process_call_back);
			imagebtn_call_back.setOnClickListener(this);
			
			ImageButton imagebtn_cancel = (ImageButton) findViewById(R.id.call_process_cancel);
			imagebtn_cancel.setOnClickListener(this);

			// Without a mapping, the free-call button and label are hidden and the chat label
			// reads as email. The paid call and cancel buttons follow the connection flags.
			if (mapnumber == null || mapnumber.length() == 0) {
				havevscuser = 0;
				imagebtn_free_call.setVisibility(View.INVISIBLE);
				TextView call_process_free_txt = (TextView) findViewById(R.id.call_process_free_txt);
				call_process_free_txt.setText(R.string.contact_user_sms);
				call_process_free_txt.setVisibility(View.INVISIBLE);
				
				TextView call_process_chat_txt = (TextView) findViewById(R.id.call_process_chat_txt);
				call_process_chat_txt.setText(R.string.contact_user_emai);
				
				if(GetPhoneBook.sip_connect == false)
				{
					imagebtn_paid_call.setImageResource(R.drawable.calldisable);
					imagebtn_paid_call.setEnabled(false);
				}
				if(SipHome.support_hihi == 1)
				{
					TextView paid_txt = (TextView) findViewById(R.id.call_process_paid_call_txt);
					paid_txt.setText(R.string.call_process_hihi_call);
				}
				if(SipHome.support_sendsms ==1 && GetPhoneBook.chat_connect == false)
				{
					imagebtn_cancel.setEnabled(false);
				}
			} else {
				// With a mapping, the dialog acts on the mapped number, and buttons whose
				// connection is down are disabled.
				number = mapnumber;
				if (GetPhoneBook.chat_connect == false) {
					imagebtn_chat.setImageResource(R.drawable.chatdisable);
					imagebtn_chat.setEnabled(false);
					
				}
				if (GetPhoneBook.sip_connect == false) {
					imagebtn_paid_call.setImageResource(R.drawable.calldisable);

					imagebtn_paid_call.setEnabled(false);
					imagebtn_free_call
							.setImageResource(R.drawable.userdisable);

					imagebtn_free_call.setEnabled(false);
				}

				if (SipHome.support_sendsms == 1&&GetPhoneBook.chat_connect == false
						) {
					imagebtn_mobile_call.setEnabled(false);
				}

			}

			call_process_usernumber.setText(number);

			// Edits in the number field change the number that every button uses.
			call_process_usernumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					number = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
			});

			ImageButton callback = (ImageButton) findViewById(R.id.call_process_close_icon);
			callback.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Without a mapping, opens an SMS composer with the invite text. With one, it
			// broadcasts a calltype "1" call, using the chat action when support_home is 0.
			case R.id.call_process_free_call: {
				if (havevscuser == 0) {
					
					String smssendbody = getResources().getString(
							R.string.send_sms_body);
					Uri uri = Uri.parse("smsto:" + number);
					Intent intent_sendsms = new Intent(Intent.ACTION_SENDTO, uri);
					intent_sendsms.putExtra("sms_body", smssendbody);
					startActivityForResult(intent_sendsms, 1002);
					dismiss();

				} else {
					Intent intent_call = new Intent("com.Valbetor.service.ACTION_HOME_PROCESS_MAKE_CALL");
					if (SipHome.support_home == 0)
						intent_call = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_MAKE_CALL");

					intent_call.putExtra("number", number);
					intent_call.putExtra("calltype", "1");
					ContactsActivity.this.sendBroadcast(intent_call);
					dismiss();
				}

			}
				break;

			// Broadcasts calltype "1005" with both number and name.
			case R.id.call_process_mobile_call: {
				Intent intent_call = new Intent("com.Valbetor.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_call.putExtra("number", number);
				intent_call.putExtra("name", name);
				intent_call.putExtra("calltype", "1005");
				ContactsActivity.this.sendBroadcast(intent_call);
				dismiss();
			}
				break;

			// Broadcasts a calltype "2" call, using the chat action when support_home is 0.
			case R.id.call_process_paid_call: {
				Intent intent_call = new Intent("com.Valbetor.service.ACTION_HOME_PROCESS_MAKE_CALL");
				if (SipHome.support_home == 0)
					intent_call = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_MAKE_CALL");
				intent_call.putExtra("number", number);

				intent_call.putExtra("calltype", "2");
				ContactsActivity.this.sendBroadcast(intent_call);
				dismiss();
			}
				break;
			// Without a mapping, opens an email chooser with the invite text. With one, it opens
			// chat_session with the name and number.
			case R.id.call_process_chat: {
				if (this.havevscuser == 0) {
					dismiss();
					Intent it = new Intent(Intent.ACTION_SEND);				
					String[] tos = {""};
					String[] ccs = { "" };
					it.putExtra(Intent.EXTRA_EMAIL, tos);
					it.putExtra(Intent.EXTRA_CC, ccs);
					String subject = getResources().getString(
							R.string.emailsubject);
					it.putExtra(Intent.EXTRA_TEXT, getResources().getString(
							R.string.emailscontext));
					it.putExtra(Intent.EXTRA_SUBJECT, subject);
					it.setType("message/rfc822");
					startActivityForResult(Intent.createChooser(it, "Choose Email Client"),1001);
					dismiss();
				} else {
					Intent intent = new Intent(ContactsActivity.this, chat_session.class);

					Bundle bundle = new Bundle();
					bundle.putString("sendname", name);
					bundle.putString("usernumber", number);
					

					intent.putExtras(bundle);
					startActivity(intent);
					dismiss();

				}

			}
				break;
			
			// The callback number preference defaults to the account name, and it must be longer
			// than one character; otherwise an error dialog is shown.
			case R.id.call_process_call_back: {
				Intent intent_callback = new Intent(
						ContactsActivity.this, callback.class);
				Bundle bundle = new Bundle();
				bundle.putString("callback", "true");
				String domain= prefProviderWrapper
						.getPreferenceStringValue("username", "");
				String callbackNumber = prefProviderWrapper
						.getPreferenceStringValue("callbackname",
								domain);
				if (callbackNumber != null && callbackNumber.length() > 1) {
					bundle.putString("calling", callbackNumber);
					bundle.putString("called", number);

					intent_callback.putExtras(bundle);
					startActivity(intent_callback);
					dismiss();
				} else {
					String show_str = getResources().getString(
							R.string.callback_no_user);
					Dialog ad = new LoginErrorshowDialog(
							ContactsActivity.this, show_str,
							22);
					ad.getWindow().setWindowAnimations(
							R.style.updowntylelogin);
					ad.show();
				}

			}
				break;
			case R.id.call_process_cancel:
			{
				// Without a mapping and with support_sendsms, opens chat_session in SMS mode
				// before dismissing.
				if (havevscuser == 0) {
					if(SipHome.support_sendsms ==1 )
					{
						Intent intent = new Intent(ContactsActivity.this, chat_session.class);
						Bundle bundle = new Bundle();
						bundle.putString("sendname", name);
						bundle.putString("usernumber", number);
						bundle.putString("SMS", "1");
							
						intent.putExtras(bundle);
						startActivity(intent);	
					}
				}
				dismiss();
			}
			break;
			default: {
				dismiss();
			}
				break;
			}
		}
	}
	

	 /**
	  * Runs off the main thread. It shows progress by broadcast, rereads the phone book, stores
	  * names and reversed numbers in GetPhoneBook.all_phone_list, sends request 42, and hides
	  * progress again.
	  */
	 @SuppressWarnings("unchecked")
		public class SendALLContactListToServer implements Runnable {
			public ArrayList<HashMap<String, Object>> delItemlist = new ArrayList<HashMap<String, Object>>();

			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> finaladdItemlist = new ArrayList<HashMap<String, Object>>();
				finaladdItemlist.clear();
				SendNotifShow_processDial_contact("show");

				// Runs on this worker thread and refills list_org_phone before it is copied.
				getPhoneContacts(1);
				
				finaladdItemlist.addAll(list_org_phone);

				
				HashMap<String, Object> sendHttpUserMap = new HashMap<String, Object>();

				Log.d(THIS_FILE, "SendALLContactListToServer username :"
						+ prefProviderWrapper.getPreferenceStringValue(
								"username", "none"));
				String domain = prefProviderWrapper.getPreferenceStringValue(
						"username", "none");
				String countrycode = prefProviderWrapper
						.getPreferenceStringValue("countrycode", "none");
				String appid = prefProviderWrapper.getPreferenceStringValue(
						"appid", "");
				String callprefix = prefProviderWrapper
						.getPreferenceStringValue("callprefix", "");
				countrycode.trim();
				if (domain != "none") {
					String username = domain;
					int msgstate = 42;
					String[] msg_body = new String[5];
					sendHttpUserMap.clear();
					String httpurl = getResources().getString(
							R.string.httpurl_str);
					msg_body[0] = httpurl;
					msg_body[1] = username;
					
					StringBuffer phonematch_buffer = new StringBuffer();
					StringBuffer org_phone_buffer = new StringBuffer();

					// Entries missing a name or number are skipped. "+852123" is stored as
					// "852123" and uploaded reversed as "321258".
					for (HashMap<String, Object> userinfo : finaladdItemlist) {

						String username_coment = (String) userinfo.get("name");
						String useNumber_coment = (String) userinfo.get("number");
						
						if (username_coment == null|| useNumber_coment == null)
							continue;
						useNumber_coment.indexOf("+");
						String useNumber_coment2 = useNumber_coment.replaceAll(
								"\\+", "");
						sendHttpUserMap.put(useNumber_coment2, username_coment);
						// numbers are sent reversed
						String useNumber_coment3 = new StringBuffer(useNumber_coment2).reverse().toString();
												

						phonematch_buffer.append(username_coment + ",");
						org_phone_buffer.append(useNumber_coment3 + ",");
						

					}
					// GetPhoneBook keeps the unreversed numbers mapped to names.
					GetPhoneBook.Resetuserlist(sendHttpUserMap);
					StringBuffer sbuffer = new StringBuffer();
					sbuffer.append(phonematch_buffer.toString().trim());
					// The layout is names joined with commas, then " \n", then reversed numbers.
					// Ann 12 and Bob 34 give "Ann,Bob, \n21,43,".
					sbuffer.append(" \n");
					
					GetPhoneBook.all_phone_list.delete(0, GetPhoneBook.all_phone_list.length());
					GetPhoneBook.all_phone_list.append(sbuffer);
					GetPhoneBook.all_phone_list.append(org_phone_buffer);
					
					
					// Safe to clear, because StringBuffer.append copied the characters into
					// all_phone_list.
					sbuffer.delete(0, sbuffer.length());
					org_phone_buffer.delete(0, org_phone_buffer.length());
					
					// The third slot carries the path "contact/contactlist.db" under external
					// storage, and the directory is created if missing.
					String contactlistPath = "";
					String sdcardPath = Environment.getExternalStorageDirectory()
							.toString();
					contactlistPath = sdcardPath + "/contact/";
					File tempFile = new File(contactlistPath);
					if (!tempFile.exists()) {
						tempFile.mkdirs();
					}
					contactlistPath += "contactlist.db";
					msg_body[2] = contactlistPath;
					Log.d(THIS_FILE, "handleMessage all number:" + msg_body[2]);
					Log.d(THIS_FILE, "handleMessage send list:"
							+ GetPhoneBook.all_phone_list.toString());
					// The 42 reply is handled in httpClientHandler_contact, which chains to
					// request 44.
					sendMessageToService(msgstate, msg_body);
	
					SendNotifToHome_phonebook_onloud_change("contact");
				} else {
					Log.d(THIS_FILE, "handleMessage not account contactlist t ");
				}
				finaladdItemlist.clear();
				// Runs whether or not an account was set, so the progress dialog is always hidden.
				SendNotifShow_processDial_contact("hide");

			}
		}
	 
	 /**
	  * Sends the get_roster type, which this activity's receiver does not handle.
	  */
	 public int SendNotifShow_Get_roster(String Action)
	    {
	    	Log.d(THIS_FILE, "SendNotifShow_Get_roster action:" + Action);
	        Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
	        intent.putExtra("type", "get_roster" );
	        intent.putExtra("action", Action );
	        sendBroadcast(intent);
	        return 0;
	        
	    }
}
