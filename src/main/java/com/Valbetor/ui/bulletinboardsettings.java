/*
 * Hosts an announcement_frgm fragment in cloud_content_ly1 and talks to the httpgetdataserver
 * service through a pair of Messengers. onCreate binds the service with the application context.
 * Once it connects, onServiceConnected wraps the binder and registers httpdailerMessenger under a
 * ModuleName; onDestroy later unregisters and then unbinds. The request methods show a progress
 * dialog and send a string array tagged with a request id. The reply reaches
 * httpClientHandler_dailer, which hides the progress, reads the JSON for that request id and shows
 * an error dialog unless RetCode is 00.
 */
package com.Valbetor.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Valbetor.R;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class bulletinboardsettings extends FragmentActivity implements View.OnClickListener {
	
	public static final String THIS_FILE = "bulletinboardsettings";
	/**
	 * Codes shared with the service: 1 and 2 register and unregister this client, requests go out
	 * with what 3, and replies are handled when what is 4.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	public String PhoneNo="";
	public String UDID="";
	public String AppName="";

	public boolean have_req_data=false;

	public static int GET_HTTP_DATA_STATE;

	public LinearLayout cloud_content_ly1;
	/**
	 * Created in onCreate and added as the fragment shown in cloud_content_ly1.
	 */
	public announcement_frgm roupextensionExpandList=null;

	public PreferencesProviderWrapper prefProviderWrapper;

	public void onClick(View v) {
		int id = v.getId();
		System.out.println("getid=" + id);
		switch (id) {
		
			case R.id.goback:
				finish();
				break;
		}
	}

	@Override
	public void onPause() {
		Log.d(THIS_FILE,"onPause onPause");
		super.onPause();
	}
	public void onRestart() {
		Log.d(THIS_FILE,"onRestart");
        super.onRestart();
    }
	public void onStart() { 
		Log.d(THIS_FILE,"onStart"); 
        super.onStart(); 
    }
	public void onStop() { 
		Log.d(THIS_FILE,"onStop");
        super.onStop(); 
    }
	public void onResume() {
		super.onResume();
		Log.d(THIS_FILE,"onResume");
	}

	public void onDestroy() {
		// Unregistering before unbinding tells the service to stop replying to httpdailerMessenger
		// while the connection still exists; a RemoteException means the service is already gone
		// and is ignored. Unbinding uses the application context because that context did the
		// binding in onCreate.
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
			getApplicationContext().unbindService(mConnection_callingcard_http);
			mhttpgetIsBound = false;
		}
		super.onDestroy();
	}
	public ArrayList<HashMap<String, Object>> listItem_more = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulletinboardsettings);
		listItem_more = new ArrayList<HashMap<String, Object>>();

		prefProviderWrapper = new PreferencesProviderWrapper(this);
		UDID = android.provider.Settings.Secure.getString(
    			this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		AppName=getString(R.string.app_name1);
		Log.d(THIS_FILE,"onCreate UDID:"+UDID+" AppName:"+AppName+" PhoneNo:"+PhoneNo);
		
		cloud_content_ly1 = (LinearLayout)findViewById(R.id.cloud_content_ly1);
		// The returned flag gates both sending and unbinding; BIND_AUTO_CREATE starts the service
		// if needed, and the connection arrives later in onServiceConnected, not during onCreate.
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		
		View goBack = findViewById(R.id.goback);
		goBack.setOnClickListener(this);	
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		if (roupextensionExpandList == null) {
			roupextensionExpandList=new announcement_frgm();
		}
		// After a recreation the fragment manager restores the earlier fragment into this
		// container, so a new one is added only when the container is empty, avoiding two stacked
		// copies.
		if(getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1)==null){
			fragmentTransaction.add(R.id.cloud_content_ly1,roupextensionExpandList);
		}	
		fragmentTransaction.commit();
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		Log.d(THIS_FILE,"onKeyDown keyCode:"+keyCode+" event:"+event);
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * True only when the whole string is one or more ASCII digits, so a sign, space or empty
	 * string fails.
	 */
	private boolean isDigit(String strNum) {
	      Pattern pattern = Pattern.compile("[0-9]{1,}");
	      return pattern.matcher((CharSequence) strNum).matches();
	 }
	/**
	 * Built while the activity is constructed on the main thread with no explicit Looper, so
	 * replies run on the UI thread where the dialogs below can be shown.
	 */
	public class httpClientHandler_dailer extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_STRING_VALUE: {
				Log.d(THIS_FILE, "testhttp getresult result    Balance $"
						+ msg.getData().getString("balance") + "  Charge $"
						+ msg.getData().getString("charge") + "  requestid-"
						+ msg.getData().getString("requestid") + "  Min.Rate-"
						+ msg.getData().getString("rate") + "  AreaName-"
						+ msg.getData().getString("areacode") + "  MaxTalkTime-"
						+ msg.getData().getString("min") + "  ErrorCode-"
						+ msg.getData().getString("errorcode") + "  NewAccount-"
						+ msg.getData().getString("newAccount"));
				Log.d(THIS_FILE,
						"handleMessage result ErrorCode :"
								+ msg.getData().getString("errorcode"));
				CustomProgress.dimiss();
				// Defaults for a reply that cannot be parsed or lacks RetCode or RetMessage: the
				// error dialog then reads Failed.
				String errorcode="-1";
				String str="Failed";
				// Request 200020 comes from GroupPhoneList_req; its branch ends with break, so the
				// 200018 check below is skipped.
				if(msg.getData().getString("requestid").equals("200020")){
					// group member request returned
					String str1ret=msg.getData().getString("str1");
					Log.d(THIS_FILE,">MSG_VALBETOR_GroupPhoneList_req str:"+str1ret);
					
					try {
						JSONObject json = new JSONObject(str1ret);	
						if(!json.isNull("RetCode")){
							errorcode=json.getString("RetCode");
						}
						if(!json.isNull("RetMessage")){
							str=json.getString("RetMessage");
						}
						if(!json.isNull("Menus")){
							json.getJSONArray("Menus");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only RetCode 00, in any case, counts as success; e.g. RetCode 01 with
					// RetMessage x shows a dialog reading x.
					if(errorcode==null||!errorcode.equalsIgnoreCase("00")){
						Dialog alertDialog =new MsgErrorshowDialog(bulletinboardsettings.this,
								str,
								1001);
		                alertDialog.getWindow();
		                alertDialog.show();
					}
					break;
				}
				// Request 200018 comes from Send_GetGroupPhoneList and is checked the same way.
				if(msg.getData().getString("requestid").equals("200018")){
					String str1ret=msg.getData().getString("str1");
					Log.d(THIS_FILE,">MSG_VALBETOR_GetGroupPhoneList str:"+str1ret);
					
					try {
						JSONObject json = new JSONObject(str1ret);
						if(!json.isNull("RetCode")){
							errorcode=json.getString("RetCode");
						}
						if(!json.isNull("RetMessage")){
							str=json.getString("RetMessage");
						}
						if(!json.isNull("GroupList")){
							json.getJSONArray("GroupList");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(errorcode==null||!errorcode.equalsIgnoreCase("00")){
						Dialog alertDialog =new MsgErrorshowDialog(bulletinboardsettings.this,
								str,
								1001);
		                alertDialog.getWindow();
		                alertDialog.show();
					}
				}

				break;
			}
			// Any other what value goes to the base Handler.
			default:
				super.handleMessage(msg);
			}
		}
	}

	/** Messenger for communicating with service. */
	public Messenger mService_callingcard_dailer = null;
	/**
	 * Sent as replyTo on every message so the service knows where to answer.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());

	public boolean mhttpgetIsBound = false;

	/**
	 * onServiceConnected may run well after onCreate; until then mService_callingcard_dailer is
	 * null and sendMessageToService sends nothing.
	 */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			// We are communicating with the service using a Messenger, so here
			// we get a client-side representation of that from the raw IBinder object.
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
			
			try {
				Message msg = Message.obtain(null,
						MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle bundle1 = new Bundle();
				// ModuleName names this screen to the service together with its reply Messenger.
				bundle1.putString("ModuleName", THIS_FILE);

				msg.setData(bundle1);
				mService_callingcard_dailer.send(msg);
				UDID = android.provider.Settings.Secure.getString(
		    			bulletinboardsettings.this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				AppName=getString(R.string.app_name1);
				have_req_data=true;
				
			prefProviderWrapper.getPreferenceStringValue("PhoneNo","");
			UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			AppName=getString(R.string.app_name1);
			have_req_data=true;
			prefProviderWrapper.getPreferenceStringValue("PhoneNo","");

			} catch (RemoteException e) {
				// The service has crashed before we could do anything with it;
				// nothing to do here.
			}
		}

		// Clearing the Messenger stops further sends; mhttpgetIsBound stays true, so onDestroy
		// still unbinds.
		public void onServiceDisconnected(ComponentName className) {
			// Called when the connection with the service has been
			// unexpectedly disconnected.
			mService_callingcard_dailer = null;

		}
	};

	/*
	 * Send the value to the service
	 */
	private void sendMessageToService(int msgtype, String[] str1) {
		// A request goes out only when binding succeeded and the service is connected; otherwise
		// nothing is sent and no reply comes. The request id rides in arg1 and the parameter array
		// in obj.
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
					Message msg = Message.obtain(null, 3, msgtype, 0, str1);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					
				}
			}
		}
	}


	
	public void GroupPhoneList_req(String seckey,String groupID,String phone_type,String page) {
		CustomProgress.show(this, getResources()
				.getString(R.string.http_req_box_wait), false, null);
		// Slot 0 holds the server URL string resource and slots 1 to 5 the parameters in a fixed
		// order; slots 6 to 9 stay null.
		String[] getarr = new String[10];
		getarr[0] = getResources().getString(
				R.string.httpurl_str_othe);
		getarr[1]=seckey;
		getarr[2]=groupID;
		getarr[3]=phone_type;
		getarr[4]=Concast.GetLanAndCurrency();
		getarr[5]=page;
		Log.d(THIS_FILE,"GroupPhoneList_req getarr:"+getarr);
		sendMessageToService(200020, getarr);
	}
	
	public void Send_GetGroupPhoneList(String seckey, String user,String orderno) {
		CustomProgress.show(this, getResources()
				.getString(R.string.http_req_box_wait), false, null);
		// Same layout as GroupPhoneList_req but with four parameters after the URL, leaving slots
		// 5 to 9 null; sent as request 200018.
		String[] getarr = new String[10];
		getarr[0] = getResources().getString(
				R.string.httpurl_str_othe);
		getarr[1]=seckey;
		getarr[2]=user;
		getarr[3]=orderno;
		getarr[4]=Concast.GetLanAndCurrency();
		Log.d(THIS_FILE,"Send_GetGroupPhoneList getarr:"+getarr);
		sendMessageToService(200018, getarr);
	}
}
