/*
 * Android screen that turns call forwarding on or off, or checks its state, by passing requests to
 * a bound background service and showing its JSON answer in a dialog. onCreate prepares a hidden
 * progress dialog, reads preferences, wires the buttons and binds the service. Once the connection
 * arrives, the service's binder is wrapped in a Messenger and this screen registers its own reply
 * Messenger. Each button sends request code 101, 102 or 103 with the username and device ID. The
 * inner handler receives the reply, hides the progress dialog and reports the result. onDestroy
 * unregisters and unbinds.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import com.Valbetor.R;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.LoginErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫转移：开启、关闭、查询
 */

public class callforward extends Activity implements View.OnClickListener {


	/**
	 * Serves as the log tag and as the "ModuleName" sent when registering with the service.
	 */
	public static final String THIS_FILE = "callforward";
	/** Messenger for communicating with the service. */
	public Messenger mService_callingcard_dailer = null;

	/**
	 * Created in onCreate; every request button reads "username" from it at click time.
	 */
	public PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * Holds the return value of bindService; it gates both sending requests and unbinding.
	 */
	public boolean mhttpgetIsBound = false; // 用于通知是否绑定了

	public static final int GET_HTTP_DATA_STATE = 0;

	/**
	 * Message "what" codes shared with the service: register and unregister both carry this
	 * screen's reply Messenger in replyTo.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;

	/**
	 * Outgoing requests use MSG_SET_INT_VALUE, with the request code in arg1 and the string array
	 * in obj; answers arrive as MSG_SET_STRING_VALUE.
	 */
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;

	/**
	 * One dialog is reused: it is shown on each request, hidden on each reply and dismissed in
	 * onDestroy.
	 */
	public ProgressDialog uploadphonebookDialog = null;

	@Override
	public void onDestroy() {

		// Unregistering comes before super.onDestroy so the service drops this screen's reply
		// Messenger while the activity still exists.
		doUnbindhttpgetService();

		if (null != uploadphonebookDialog) {
			uploadphonebookDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Click handling branches on the view id; the three request buttons differ only in the
		// request code sent.
		int id = v.getId();
		System.out.println("getid=" + id);

		if (id == R.id.groupchat_chatwatch) {
			finish();
		}  else if (id == R.id.opencallforword) {
			// With no stored username, the click does nothing: no request is sent and no progress
			// dialog appears.
			String username=prefProviderWrapper.getPreferenceStringValue("username", "");
			if(username.length()<=0)
			{
				return ;
			}

			// Five slots are allocated but only indexes 0 to 2 are filled, so slots 3 and 4 stay
			// null.
			String httpurl[] = new String[5];
			httpurl[0] = this.getResources().getString(R.string.httpurl_str_othe);
			httpurl[1] =username ;
			// Identifies the device by the Settings.Secure ANDROID_ID.
			httpurl[2] =android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			// Code 101 is the enable request; the handler treats a reply with requestid "101" as
			// its result.
			sendMessageToService(101, httpurl);

			if (null != uploadphonebookDialog) {
				uploadphonebookDialog.show();
			}
		} else if (id == R.id.closecallforword) {
			String username=prefProviderWrapper.getPreferenceStringValue("username", "");
			if(username.length()<=0)
			{
				return ;
			}

			String httpurl1[] = new String[5];
			httpurl1[0] = this.getResources().getString(R.string.httpurl_str_othe);
			httpurl1[1] =username ;
			httpurl1[2] =android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// Code 102 is the disable request, matched by requestid "102" in the handler.
			sendMessageToService(102, httpurl1);

			if (null != uploadphonebookDialog) {
				uploadphonebookDialog.show();
			}
		} else if (id == R.id.querycallforword) {
			String username=prefProviderWrapper.getPreferenceStringValue("username", "");
			if(username.length()<=0)
			{
				return ;
			}

			String httpurl2[] = new String[5];
			httpurl2[0] = this.getResources().getString(R.string.httpurl_str_othe);
			httpurl2[1] =username ;
			httpurl2[2] =android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// Code 103 is the query request, matched by requestid "103" in the handler.
			sendMessageToService(103, httpurl2);

			if (null != uploadphonebookDialog) {
				uploadphonebookDialog.show();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.callforword);

		// The dialog is indeterminate and cancelable, so the user can dismiss a long wait with the
		// back key.
		uploadphonebookDialog = ProgressDialog.show(this, "", "Waiting..", true, true);

		// It is hidden straight away so that the click handlers can show the same instance later.
		uploadphonebookDialog.hide();

		prefProviderWrapper = new PreferencesProviderWrapper(this);

		findViewById(R.id.groupchat_chatwatch).setOnClickListener(this);
		findViewById(R.id.opencallforword).setOnClickListener(this);
		findViewById(R.id.closecallforword).setOnClickListener(this);
		findViewById(R.id.querycallforword).setOnClickListener(this);


		Intent callintent = new Intent();

		// The back button becomes visible only when the "showreback" extra equals "1", ignoring
		// case; otherwise the layout's default visibility stays.
		String showreback=getIntent().getStringExtra("showreback");
		if(null!=showreback  &&  showreback.equalsIgnoreCase("1"))
		{
			((Button)findViewById(R.id.groupchat_chatwatch)).setVisibility(View.VISIBLE);
		}

		// Binding is the last step, so preferences and listeners are ready before any reply can
		// arrive.
		doBindhttpgetService();
	}

	public void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		// Flag 1 is BIND_AUTO_CREATE; binding goes through the application context, so unbinding
		// must use it too.
		mhttpgetIsBound = this.getApplicationContext().bindService(new Intent(this, httpgetdataserver.class),
				mConnection_callingcard_http, 1);

		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
	}

	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		// When not bound this does nothing, and because the flag is cleared at the end, a repeated
		// call is also a no-op.
		if (mhttpgetIsBound) {
			// If we have received the service, and registered with it, then
			// now is the time to unregister.
			if (mService_callingcard_dailer != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			// Detach our existing connection.
			if (mConnection_callingcard_http != null && mhttpgetIsBound) {
				getApplicationContext().unbindService(mConnection_callingcard_http);
			}
			mhttpgetIsBound = false;
		}
	}

	private void sendMessageToService(int data, String[] str) {
		// Binding is asynchronous, so a click made before onServiceConnected, or after a
		// disconnect, is dropped without notice.
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					// 给service发送消息
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
					// Example: the enable button produces what=3, arg1=101, arg2=0 and obj set to
					// the string array.
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE, data, 0, str);
					// replyTo routes the service's answer to httpClientHandler_dailer.
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			// From here on, sendMessageToService can reach the service.
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				// 注册消息类型
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);

				msg.replyTo = httpdailerMessenger;
				// The bundle tells the service which module is registering.
				Bundle b = new Bundle();
				b.putString("ModuleName", THIS_FILE);
				msg.setData(b);
				mService_callingcard_dailer.send(msg);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do
				// anything with it; we can count on soon being disconnected
				// (and then reconnected if it can be restarted) so there is no
				// need to do anything here.
			}

		}

		// Only the Messenger is cleared; mhttpgetIsBound stays true, so later requests are skipped
		// until a reconnect sets the Messenger again.
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService_callingcard_dailer = null;

		}
	};

	/**
	 * Handler of incoming messages from service.
	 */
	public class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Only MSG_SET_STRING_VALUE is handled; every other code falls through to the base
			// Handler.
			switch (msg.what) {
				case MSG_SET_STRING_VALUE:
					// The logged line masks the PIN as "***".
					Log.d(THIS_FILE, "testhttp getresult result" + "    Balance $" + msg.getData().getString("balance")
							+ "  Charge $" + msg.getData().getString("charge") + "  Min.Rate-"
							+ msg.getData().getString("rate") + "  AreaName-" + msg.getData().getString("areacode")
							+ "  MaxTalkTime-" + msg.getData().getString("min") + "  ErrorCode-"
							+ msg.getData().getString("errorcode") + "  NewAccount-"
							+ msg.getData().getString("newAccount") + "  Requested Pin-"
							+ "***");

					String errorcode = msg.getData().getString("errorcode");
					if (null != uploadphonebookDialog) {
						uploadphonebookDialog.hide();
					}

					// A requestid other than 101, 102 or 103 only hides the progress dialog and
					// shows no result.
					String requestid = msg.getData().getString("requestid");
					if (requestid.equals("101")) {
						String jsoncontrl = msg.getData().getString("str1");


						try {
							// The reply body comes from "str1"; malformed JSON or a missing
							// "proxy_status_code" throws JSONException, which is printed, and no
							// result dialog appears.
							JSONObject jsonObj = new JSONObject(jsoncontrl);
							int proxy_status_code = jsonObj.getInt("proxy_status_code");
							String string_r= getResources().getString(R.string.enablecallforwordsucc);
							// A status code of 0 means success; any other value selects the
							// failure text.
							if (0 == proxy_status_code) {
								string_r= getResources().getString(R.string.enablecallforwordsucc);
							} else {
								string_r= getResources().getString(R.string.enablecallforwordfail);
							}
							LoginErrorshowDialog mLoginErrorshowDialog=new LoginErrorshowDialog(callforward.this,string_r,22);
							mLoginErrorshowDialog.getWindow().setWindowAnimations(R.style.updowntylelogin);
							mLoginErrorshowDialog.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (requestid.equals("102")) {
						String jsoncontrl = msg.getData().getString("str1");

						try {
							JSONObject jsonObj = new JSONObject(jsoncontrl);
							int proxy_status_code = jsonObj.getInt("proxy_status_code");
							String string_r= getResources().getString(R.string.disablecallforwordsucc);
							if (0 == proxy_status_code) {
								string_r= getResources().getString(R.string.disablecallforwordsucc);
							} else {
								string_r= getResources().getString(R.string.disablecallforwordfail);
							}
							LoginErrorshowDialog mLoginErrorshowDialog=new LoginErrorshowDialog(callforward.this,string_r,22);
							mLoginErrorshowDialog.getWindow().setWindowAnimations(R.style.updowntylelogin);
							mLoginErrorshowDialog.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (requestid.equals("103")) {
						String jsoncontrl = msg.getData().getString("str1");
						try {
							JSONObject jsonObj = new JSONObject(jsoncontrl);
							int proxy_status_code = jsonObj.getInt("proxy_status_code");
							// The failure text is the default, kept when the status code is
							// non-zero or "result_desc" is absent or JSON null.
							String string_r=getResources().getString(R.string.checkcallforwordfail);
							if (0 == proxy_status_code ) {
								// The description maps case-insensitively: "enabled" and
								// "disabled" pick their state texts, while "mtcfu_not_allowed" or
								// any unknown value gives the not-supported text. For example,
								// {"proxy_status_code":0,"result_desc":"Enabled"} shows
								// checkcallforwordenable.
								if(jsonObj.isNull("result_desc")==false)
								{
									string_r = jsonObj.getString("result_desc");

									String stringid=getResources().getString(R.string.checkcallforwordnotsupport);
									if(string_r.equalsIgnoreCase("mtcfu_not_allowed"))
									{
										stringid=getResources().getString(R.string.checkcallforwordnotsupport);
									}else if(string_r.equalsIgnoreCase("enabled"))
									{
										stringid=getResources().getString(R.string.checkcallforwordenable);
									}else if(string_r.equalsIgnoreCase("disabled"))
									{
										stringid=getResources().getString(R.string.checkcallforworddisable);
									}

									string_r=stringid;
								}else
								{
									string_r=getResources().getString(R.string.checkcallforwordfail);
								}
							} else {
								string_r=getResources().getString(R.string.checkcallforwordfail);
							}
							LoginErrorshowDialog mLoginErrorshowDialog=new LoginErrorshowDialog(callforward.this,string_r,22);
							mLoginErrorshowDialog.getWindow().setWindowAnimations(R.style.updowntylelogin);
							mLoginErrorshowDialog.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;

				default:
					super.handleMessage(msg);
					break;
			}
		}
	}

	/**
	 * Built during construction, so the handler runs on the thread that created the activity, and
	 * this single Messenger is the replyTo for register, requests and unregister.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());

}
