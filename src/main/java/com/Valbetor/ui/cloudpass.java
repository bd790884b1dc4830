/*
 * Hosts three tabbed panes (group extension, bulletin board, purchasing), each filled by its own
 * fragment, and talks to a bound background HTTP service through Messengers. onCreate clears a
 * local download folder, binds the service, wires click handlers and adds the group-extension
 * fragment as the first pane. Once the service connects, the activity registers its reply
 * Messenger under a module name. The request methods pack string arrays into messages tagged with
 * a numeric request id. Replies come back to the inner Handler, which parses the JSON and either
 * appends rows to listItem_more or shows an error dialog.
 */
package com.Valbetor.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Valbetor.R;
import com.Valbetor.tree_view.SimpleExpandListViewFragment;
import com.Valbetor.tree_view.groupextensionExpandListViewFragment;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.OperationFileHelper;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.getimagedownaddr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that handles clicks for its own buttons; every listener registered in onCreate points
 * back to onClick.
 */
public class cloudpass extends FragmentActivity implements View.OnClickListener {
	public static final String THIS_FILE = "cloudpass";
	public PreferencesProviderWrapper prefProviderWrapper;
	public Button groupextension,purchasing,bulletinboard;
	public LinearLayout cloud_content_ly, cloud_content_ly1, cloud_content_ly2;
	/**
	 * Set to true only inside onServiceConnected after the register message is sent.
	 */
	public boolean have_req_data = false;
	public String PhoneNo = "", UDID = "", AppName = "";
	public SimpleExpandListViewFragment fragmentexpand = null;
	public purchase_frgm fragment_buy = null;
	public groupextensionExpandListViewFragment roupextensionExpandList = null;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always show the toast.
	 */
	public long frist_press = 0;
	public static int GET_HTTP_DATA_STATE = 0;
	/**
	 * Message "what" codes used with the service: REGISTER when connecting, SET_INT_VALUE for
	 * outgoing requests, and SET_STRING_VALUE for the replies that handleMessage parses.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	/**
	 * Holds the return value of bindService, so onDestroy unbinds and sendMessageToService sends
	 * only when binding was accepted.
	 */
	public boolean mhttpgetIsBound = false;
	/**
	 * Wraps the reply handler; it is set as replyTo on every outgoing message so the service knows
	 * where to send results.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; sendMessageToService
	 * checks it before each send.
	 */
	public Messenger mService_callingcard_dailer = null;
	/**
	 * Parsed rows from both reply types go into this one list, and later replies are added after
	 * earlier ones.
	 */
	public ArrayList<HashMap<String, Object>> listItem_more = null;

	/* Registers this module with the http service once it is bound */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			// Wraps the service binder so messages can now be delivered; requests sent before this
			// point are dropped by sendMessageToService.
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				// The register message carries the reply Messenger and a "ModuleName" bundle entry
				// equal to THIS_FILE, which lets the service identify this client.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle bundle = new Bundle();
				bundle.putString("ModuleName", THIS_FILE);
				msg.setData(bundle);
				mService_callingcard_dailer.send(msg);
				// ANDROID_ID is a per-device string from Settings.Secure, read again here
				// alongside the app name for later requests.
				UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				AppName = getString(R.string.app_name1);
				have_req_data = true;
				prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				AppName = getString(R.string.app_name1);
				have_req_data = true;
				prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the Messenger is cleared; mhttpgetIsBound stays true, so onDestroy still
			// unbinds.
			mService_callingcard_dailer = null;
		}
	};

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id; ids with no matching case do nothing beyond the debug
		// print.
		int id = v.getId();
		System.out.println("getid=" + id);
		switch (id) {
			case R.id.plus1:
				Intent intent;
				intent = new Intent(cloudpass.this, cloudmanager.class);
				startActivity(intent);
				break;
			case R.id.sidemanuel:
				// The side menu dialog uses the leftshow window animation and closes when the user
				// touches outside it.
				Dialog set_dialog = new sidemanuelbox(this, "", 1001);
				set_dialog.getWindow().setWindowAnimations(R.style.leftshow);
				set_dialog.setCanceledOnTouchOutside(true);
				set_dialog.show();
				break;
			case R.id.help:
				// The help page URL comes from the "GroupHelp" preference; when it is unset, an
				// empty string is passed to supprorthttp.
				String grouphelpurl = prefProviderWrapper.getPreferenceStringValue("GroupHelp", "");
				intent = new Intent(this, supprorthttp.class);
				intent.putExtra("title", getResources().getString(R.string.help));
				intent.putExtra("url", grouphelpurl);
				startActivity(intent);
				break;
			case R.id.groupextension:
				// Each tab case shows only its own container and hides the other two, then gives
				// its button the selected background with white text while the other buttons get
				// their normal background with dark grey text (51,51,51).
				cloud_content_ly2.setVisibility(View.VISIBLE);
				cloud_content_ly1.setVisibility(View.GONE);
				cloud_content_ly.setVisibility(View.GONE);
				groupextension.setBackgroundResource(R.drawable.call_history_bt_bg_sel);
				groupextension.setTextColor(Color.rgb(255, 255, 255));
				bulletinboard.setBackgroundResource(R.drawable.cloud_center_bg);
				bulletinboard.setTextColor(Color.rgb(51, 51, 51));
				purchasing.setBackgroundResource(R.drawable.contact_bt_bg);
				purchasing.setTextColor(Color.rgb(51, 51, 51));
				prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// The fragment instance is created once and kept in the field, so later taps reuse
				// it.
				if (roupextensionExpandList == null) {
					roupextensionExpandList = new groupextensionExpandListViewFragment();
				}
				// The fragment is placed only while the container is empty, so tapping the same
				// tab again keeps the fragment that is already shown.
				if (getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly2) == null) {
					fragmentTransaction.replace(R.id.cloud_content_ly2, roupextensionExpandList);
				}
				// Commit still runs when nothing was queued; commit schedules the transaction
				// instead of running it at once.
				fragmentTransaction.commit();
				break;
			case R.id.bulletinboard:
				cloud_content_ly.setVisibility(View.VISIBLE);
				cloud_content_ly1.setVisibility(View.GONE);
				cloud_content_ly2.setVisibility(View.GONE);
				groupextension.setBackgroundResource(R.drawable.call_history_bt_bg);
				groupextension.setTextColor(Color.rgb(51, 51, 51));
				bulletinboard.setBackgroundResource(R.drawable.cloud_center_bg_sel);
				bulletinboard.setTextColor(Color.rgb(255, 255, 255));
				purchasing.setBackgroundResource(R.drawable.contact_bt_bg);
				purchasing.setTextColor(Color.rgb(51, 51, 51));
				FragmentManager fragmentManager1 = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
				// Same create-once pattern as the group-extension tab, here for the bulletin board
				// fragment in cloud_content_ly.
				if (fragmentexpand == null) {
					fragmentexpand = new SimpleExpandListViewFragment();
				}
				if (getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly) == null) {
					fragmentTransaction1.replace(R.id.cloud_content_ly, fragmentexpand);
				}
				fragmentTransaction1.commit();
				UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				AppName = getString(R.string.app_name1);
				prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				break;
			case R.id.purchasing:
				cloud_content_ly1.setVisibility(View.VISIBLE);
				cloud_content_ly.setVisibility(View.GONE);
				cloud_content_ly2.setVisibility(View.GONE);
				groupextension.setBackgroundResource(R.drawable.call_history_bt_bg);
				groupextension.setTextColor(Color.rgb(51, 51, 51));
				bulletinboard.setBackgroundResource(R.drawable.cloud_center_bg);
				bulletinboard.setTextColor(Color.rgb(51, 51, 51));
				purchasing.setBackgroundResource(R.drawable.contact_bt_bg_sel);
				purchasing.setTextColor(Color.rgb(255, 255, 255));
				FragmentManager fragmentManager2 = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
				// Same create-once pattern for the purchase fragment in cloud_content_ly1.
				if (fragment_buy == null) {
					fragment_buy = new purchase_frgm();
				}
				if (getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1) == null) {
					fragmentTransaction2.replace(R.id.cloud_content_ly1, fragment_buy);
				}
				fragmentTransaction2.commit();
				UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				AppName = getString(R.string.app_name1);
				prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				break;
		}
	}

	@Override
	public void onPause() {
		Log.d(THIS_FILE, "onPause onPause");
		super.onPause();
	}

	@Override
	public void onRestart() {
		Log.d(THIS_FILE, "onRestart");
		super.onRestart();
	}

	@Override
	public void onStart() {
		Log.d(THIS_FILE, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d(THIS_FILE, "onStop");
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(THIS_FILE, "onResume");
	}


	@Override
	public void onDestroy() {
		// Unbinds through the application context, the same context used for bindService in
		// onCreate; binding and unbinding must use the same context.
		if (mhttpgetIsBound) getApplicationContext().unbindService(mConnection_callingcard_http);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudpass);
		// Every creation of this activity recursively deletes the local image download directory.
		String localpath_dir = getimagedownaddr.GetSaveLoacalAddr(cloudpass.this);
		File file = new File(localpath_dir);
		OperationFileHelper.RecursionDeleteFile(file);//删除文件
		listItem_more = new ArrayList<HashMap<String, Object>>();
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		// Binding goes through the application context with BIND_AUTO_CREATE, which starts the
		// service if it is not running; the connection callback fires later, asynchronously.
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, com.Valbetor.utils.httpgetdataserver.class), mConnection_callingcard_http, BIND_AUTO_CREATE);
		UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		AppName = getString(R.string.app_name1);
		Log.d(THIS_FILE, "onCreate UDID:" + UDID + " AppName:" + AppName + " PhoneNo:" + PhoneNo);
		findViewById(R.id.sidemanuel).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		cloud_content_ly = (LinearLayout) findViewById(R.id.cloud_content_ly);
		cloud_content_ly1 = (LinearLayout) findViewById(R.id.cloud_content_ly1);
		cloud_content_ly2 = (LinearLayout) findViewById(R.id.cloud_content_ly2);
		groupextension = (Button) findViewById(R.id.groupextension);
		purchasing = (Button) findViewById(R.id.purchasing);
		bulletinboard = (Button) findViewById(R.id.bulletinboard);
		findViewById(R.id.plus1).setOnClickListener(this);
		findViewById(R.id.groupextension).setOnClickListener(this);
		findViewById(R.id.bulletinboard).setOnClickListener(this);
		findViewById(R.id.purchasing).setOnClickListener(this);
		// Sets up the first pane: the group-extension fragment goes into cloud_content_ly2.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (roupextensionExpandList == null) {
			roupextensionExpandList = new groupextensionExpandListViewFragment();
		}
		// After the activity is recreated, the fragment manager restores the earlier fragment, so
		// this check skips the add and stops a second copy from being stacked.
		if (getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly2) == null) {
			fragmentTransaction.add(R.id.cloud_content_ly2, roupextensionExpandList);
		}
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(THIS_FILE, "onKeyDown keyCode:" + keyCode + " event:" + event);
		// Two presses are needed to close: a press more than 2000 ms after the last toast shows
		// the toast again, and a press within 2000 ms sends the close broadcast. Example: presses
		// at t=10000 and t=11500 differ by 1500 ≤ 2000, so the second one broadcasts. Both paths
		// consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - frist_press > 2000) {
				frist_press = System.currentTimeMillis();
				Toast.makeText(cloudpass.this, R.string.press_back_key, Toast.LENGTH_SHORT).show();
				return true;
			} else {
				// Only a broadcast is sent here; this method does not call finish().
				sendBroadcast(new Intent("com.Valbetor.phone.ACTION_CLOSE_SIP_STACK"));
				return true;
			}
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/*-----@ 读取http丛服务端回传的数据-------------*/
	public class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SET_STRING_VALUE:
					Log.d(THIS_FILE, "testhttp getresult " +
							"result    Balance $" + msg.getData().getString("balance") +
							"  Charge $" + msg.getData().getString("charge") +
							"  requestid-" + msg.getData().getString("requestid") +
							"  Min.Rate-" + msg.getData().getString("rate") +
							"  AreaName-" + msg.getData().getString("areacode") +
							"  MaxTalkTime-" + msg.getData().getString("min") +
							"  ErrorCode-" + msg.getData().getString("errorcode") +
							"  NewAccount-" + msg.getData().getString("newAccount")
					);
					// Only SET_STRING_VALUE replies are parsed; the fields logged above are read
					// only for logging.
					Log.d(THIS_FILE, "handleMessage result ErrorCode :" + msg.getData().getString("errorcode"));
					// The wait dialog shown by the request methods is dismissed for every string
					// reply, before the request id is checked.
					CustomProgress.dimiss();
					// Request id 200020 is the id that GroupPhoneList_req sends, and 200018 is the
					// id that Send_GetGroupPhoneList sends.
					if (msg.getData().getString("requestid").equals("200020")) {
						// These defaults stay when the JSON fails to parse or lacks the keys,
						// which leads to the error dialog with the text "Failed".
						String retcode1 = "-1", retmsg = "Failed";
						String str1 = msg.getData().getString("str1");
						JSONArray jarry_rows = null;
						JSONObject jsonObject1;
						Log.d(THIS_FILE, ">MSG_VALBETOR_GroupPhoneList_req str:" + str1);
						try {
							jsonObject1 = new JSONObject(str1);
							if (!jsonObject1.isNull("RetCode")) {
								retcode1 = jsonObject1.getString("RetCode");
							}
							if (!jsonObject1.isNull("RetMessage")) {
								retmsg = jsonObject1.getString("RetMessage");
							}
							// A missing "Menus" array leaves jarry_rows null; a success code with
							// no array then adds no rows.
							if (!jsonObject1.isNull("Menus")) {
								jarry_rows = jsonObject1.getJSONArray("Menus");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Success is the RetCode "00", compared without regard to case; any other
						// code, including the default "-1", goes to the error dialog.
						if (retcode1 != null && retcode1.equalsIgnoreCase("00")) {
							for (int i = 0; jarry_rows != null && i < jarry_rows.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								try {
									JSONObject jwho = jarry_rows.getJSONObject(i);
									// Each menu field is stored as an empty string when it is null
									// or absent, so every map has all five keys.
									map.put("MenuID", jwho.isNull("MenuID") ? "" : jwho.getString("MenuID"));
									map.put("MenuName", jwho.isNull("MenuName") ? "" : jwho.getString("MenuName"));
									map.put("MenuIcon", jwho.isNull("MenuIcon") ? "" : jwho.getString("MenuIcon"));
									map.put("MenuLink", jwho.isNull("MenuLink") ? "" : jwho.getString("MenuLink"));
									map.put("NeedSSO", jwho.isNull("NeedSSO") ? "" : jwho.getString("NeedSSO"));
									listItem_more.add(map);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}//end for
						} else {//操作失败返回提示
							// Shows the server's RetMessage, or "Failed" when none was parsed.
							Dialog set_dialog = new MsgErrorshowDialog(cloudpass.this, retmsg, 1001);
							set_dialog.getWindow();
							set_dialog.show();
						}
					} else if (msg.getData().getString("requestid").equals("200018")) {
						String retcode1 = "-1", retmsg = "Failed";
						String str1 = msg.getData().getString("str1");
						JSONArray jarry_rows = null;
						JSONObject jsonObject1;
						Log.d(THIS_FILE, ">MSG_VALBETOR_GetGroupPhoneList str:" + str1);
						try {
							jsonObject1 = new JSONObject(str1);
							if (!jsonObject1.isNull("RetCode")) {
								retcode1 = jsonObject1.getString("RetCode");
							}
							if (!jsonObject1.isNull("RetMessage")) {
								retmsg = jsonObject1.getString("RetMessage");
							}
							// Group replies read their rows from "GroupList" and use the same
							// defaults and success rule as the menu branch.
							if (!jsonObject1.isNull("GroupList")) {
								jarry_rows = jsonObject1.getJSONArray("GroupList");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (retcode1 != null && retcode1.equalsIgnoreCase("00")) {
							for (int i = 0; jarry_rows != null && i < jarry_rows.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								try {
									JSONObject jwho = jarry_rows.getJSONObject(i);
									String GroupID = "";
									if (!jwho.isNull("GroupID")) {
										GroupID = jwho.getString("GroupID");
									}
									String GroupName = "";
									if (!jwho.isNull("GroupName")) {
										GroupName = jwho.getString("GroupName");
									}
									// The hash string is stored exactly as the server sent it; no
									// hashing happens here.
									String GroupPhoneListSHA256 = "";
									if (!jwho.isNull("GroupPhoneListSHA256")) {
										GroupPhoneListSHA256 = jwho.getString("GroupPhoneListSHA256");
									}
									String GroupMaqueue = "";
									if (!jwho.isNull("GroupMaqueue")) {
										GroupMaqueue = jwho.getString("GroupMaqueue");
									}
									String GroupPIC = "";
									if (!jwho.isNull("GroupPIC")) {
										GroupPIC = jwho.getString("GroupPIC");
									}
									map.put("GroupID", GroupID);
									map.put("GroupName", GroupName);
									map.put("GroupPhoneListSHA256", GroupPhoneListSHA256);
									map.put("GroupMaqueue", GroupMaqueue);
									map.put("GroupPIC", GroupPIC);
									listItem_more.add(map);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}//end for
						} else {//操作失败返回提示
							Dialog set_dialog = new MsgErrorshowDialog(cloudpass.this, retmsg, 1001);
							set_dialog.getWindow();
							set_dialog.show();
						}
					}
					break;
				default:
					// Message codes other than SET_STRING_VALUE fall through to the base Handler.
					super.handleMessage(msg);
			}
		}
	}

	/**
	 * Returns true only when the whole string is one or more ASCII digits: "123" is true, while ""
	 * and "12a" are false. The pattern is compiled on every call.
	 */
	private boolean isDigit(String suffix) {
		String regex = "[0-9]{1,}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(suffix);
		return m.matches();
	}

	/**
	 * Sends only when the bind was accepted and the service is connected; otherwise the request is
	 * silently dropped. The message puts the request id in arg1, 0 in arg2 and the argument array
	 * in obj.
	 */
	private void sendMessageToService(int subcmd_id, String[] arr) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE, subcmd_id, 0, arr);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Shows the wait dialog, which handleMessage dismisses. The array has 10 slots: 0 is the URL
	 * from resources, 1 the device id, 2 the app name, 3 the group, 4 the language/currency string
	 * from Concast and 5 the member; slots 6 to 9 stay null.
	 */
	public void GroupPhoneList_req(String UDID, String appName, String group, String memeber1) {
		CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait), false, null);
		String[] getarr = new String[10];
		getarr[0] = getResources().getString(R.string.httpurl_str_othe);
		getarr[1] = UDID;
		getarr[2] = appName;
		getarr[3] = group;
		getarr[4] = Concast.GetLanAndCurrency();
		getarr[5] = memeber1;
		Log.d(THIS_FILE, "GroupPhoneList_req getarr:" + getarr);
		sendMessageToService(200020, getarr);
	}

	/**
	 * Same packing as GroupPhoneList_req, but only slots 0 to 4 are filled, with oldsha in slot 3,
	 * and the request id is 200018.
	 */
	public void Send_GetGroupPhoneList(String UDID, String AppName, String oldsha) {
		CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait), false, null);
		String[] getarr = new String[10];
		getarr[0] = getResources().getString(R.string.httpurl_str_othe);
		getarr[1] = UDID;
		getarr[2] = AppName;
		getarr[3] = oldsha;
		getarr[4] = Concast.GetLanAndCurrency();
		Log.d(THIS_FILE, "Send_GetGroupPhoneList getarr:" + getarr);
		sendMessageToService(200018, getarr);
	}
}
