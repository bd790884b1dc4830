/*
 * Shows group expiry details read from stored preferences and keeps a Messenger link to the
 * httpgetdataserver service for card requests. onCreate fills three TextViews from preferences and
 * binds the service. Once connected, the activity registers its own Messenger so replies reach
 * httpClientHandler_dailer. Send_CardNum_req shows a progress box and sends a request array tagged
 * 200007. The handler dismisses the progress box, parses RetCode and RetMessage from the JSON
 * reply and shows the message in a dialog. onDestroy unregisters from the service and unbinds.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class remaindays extends Activity implements View.OnClickListener{
	public static final String THIS_FILE = "remaindays";
	public PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * onResume refreshes UDID and AppName while this stays false.
	 */
	public boolean have_req_data = false;
	public TextView myaccount;
	public String PhoneNo = "";
	public String CountryCode = "";
	public String UDID="";
	public String AppName="";
	/**
	 * Holds bindService's return value; it gates unregistering, unbinding and every send.
	 */
	public boolean mhttpgetIsBound = false;
    public static int GET_HTTP_DATA_STATE;
    /**
     * Passed as replyTo on every message, so service replies arrive in httpClientHandler_dailer;
     * the handler is built during construction on the main thread and runs there.
     */
    public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
    /**
     * Null until onServiceConnected and again after a disconnect; every send path checks it first.
     */
    public Messenger mService_callingcard_dailer = null;
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * Requests go out as MSG_SET_INT_VALUE, and replies are read only when they arrive as
     * MSG_SET_STRING_VALUE.
     */
    public static final int MSG_SET_INT_VALUE = 3;
    public static final int MSG_SET_STRING_VALUE = 4;
	
    public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, android.os.IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
		try {
				// Registers this activity under the ModuleName THIS_FILE, with its reply Messenger
				// attached.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;								
				Bundle bundlepin = new Bundle();
				bundlepin.putString("ModuleName", THIS_FILE);
				msg.setData(bundlepin);
				mService_callingcard_dailer.send(msg);		
				prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do anything with it
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been unexpectedly disconnected - process crashed.
			mService_callingcard_dailer = null;
		}
	};
	
	public void doBindhttpgetService() {
		Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");  		
		// Binds through the application context, because unbindService must be called on the same
		// context that registered the connection.
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this,httpgetdataserver.class),mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);		    
	}

	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					// Unregisters first so the service drops this replyTo before the connection is
					// released.
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
			if ((mConnection_callingcard_http != null) && mhttpgetIsBound) {
				getApplicationContext().unbindService(mConnection_callingcard_http);
			}
			// Reset so a second call does nothing.
			mhttpgetIsBound = false;
		}
	}
	
	/**
	 * Sends nothing, with no notice, when the service is not bound or not yet connected; only a
	 * RemoteException dismisses the progress box here.
	 */
	private void sendMessageToService(int msgWhatIntValue, String[] arr) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
					// arg1 carries the request code, such as 200007, and obj carries the string
					// array.
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE,msgWhatIntValue, 0, arr);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					Log.d(THIS_FILE, "sendMessageToService send failed");
					CustomProgress.dimiss();
				}
			}
		}
	}
	
	public class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_STRING_VALUE:			   
			{	Bundle bb = msg.getData();
			Log.d(THIS_FILE, "testhttp getresult result    Balance $"+ bb.getString("balance") 
						      +"  Charge $"      +bb.getString("charge")
						      +"  requestid-"+bb.getString("requestid")
						      +"  Min.Rate-"     +bb.getString("rate")
						      +"  AreaName-"     +bb.getString("areacode")
						      +"  MaxTalkTime-"  +bb.getString("min")
						      +"  ErrorCode-"    +bb.getString("errorcode")
						      +"  NewAccount-"   +bb.getString("newAccount"));
		

				Log.d(THIS_FILE, "handleMessage result ErrorCode :" +bb.getString("errorcode"));
				// The progress box is dismissed for every string reply, before the request id is
				// checked.
				CustomProgress.dimiss();
				// Only replies tagged with request id "200007" are parsed.
				if(bb.getString("requestid").equals("200007")){
					String getresult = bb.getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_CardNum_req str:"+ getresult);
					String ret = "-1";
					String errormsg = "Failed";
					try {
						JSONObject obj= new JSONObject(getresult);
						 // ret keeps "-1" and errormsg keeps "Failed" when a key is absent or
						 // null, or when the JSON cannot be parsed.
						 if(!obj.isNull("RetCode")) ret = obj.getString("RetCode"); 
						 if(!obj.isNull("RetMessage")) errormsg = obj.getString("RetMessage");
					} catch (JSONException e) {
						e.printStackTrace();
					} 					
					// Success ("00", compared ignoring case) and failure both show the RetMessage
					// text in a MsgErrorshowDialog with code 1001.
					if(ret!=null&&ret.equalsIgnoreCase("00")){
						final Dialog Progressdialog = new MsgErrorshowDialog(remaindays.this,errormsg,1001);
						Progressdialog.getWindow();
						Progressdialog.show();
					}else{
						final Dialog Progressdialog = new MsgErrorshowDialog(remaindays.this,errormsg,1001);
						Progressdialog.getWindow();
						Progressdialog.show();
					}
					
				}
			}
			break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	public void Send_CardNum_req(String cardnum,String loginname,String transid,String phone){
		CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait),
				false, null);
		// Ten slots, of which 0 to 5 are filled and the rest stay null. Slot order differs from
		// parameter order: loginname goes to slot 5 and transid to slot 2.
		String[] getarr = new String[10];
		getarr[0] = getResources().getString(R.string.httpurl_str_othe);
		getarr[1] = cardnum;						
		getarr[2] = transid;
		getarr[3] = phone;
		getarr[4] = Concast.GetLanAndCurrency();
		getarr[5] = loginname;		
		Log.d(THIS_FILE, "MSG_VALBETOR_GetSettlement getarr:"+ getarr);
		// The tag 200007 is the request id the handler later matches.
		sendMessageToService(200007,getarr);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		System.out.println("getid=" + id);
		switch(id){
			case R.id.goback:
				finish();
				break;
			case R.id.cardrecharge:
				// Re-reads the device ANDROID_ID and the app name when recharge is tapped.
				UDID = android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
				AppName = getString(R.string.app_name1);	
				prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");				
				break;
		}
	}
	
	public void onResume() {
		super.onResume();
		if (!have_req_data) {
			UDID = android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		    AppName = getString(R.string.app_name1);
		    prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
		}
	}
	
	public void onDestroy() {
		// Unbinds before super.onDestroy so the connection is released while the activity is still
		// valid.
		doUnbindhttpgetService();
		super.onDestroy();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remaindays);	
		
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		UDID = android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
	    AppName = getString(R.string.app_name1);
	    Log.d(THIS_FILE,
	    	      "onCreate UDID:" + UDID
	    	     +" AppName:" + AppName
	    	     +" PhoneNo:" + PhoneNo 
	    	     +" CountryCode:" + CountryCode 
		    );
	   
	    // The connection arrives asynchronously, so any request sent before onServiceConnected
	    // runs is dropped by sendMessageToService.
	    doBindhttpgetService();	
	    

		
		findViewById(R.id.goback).setOnClickListener(remaindays.this);
		TextView textview_data=findViewById(R.id.remaindays);
		// Each field falls back to an empty string when its preference key is missing.
		textview_data.setText(prefProviderWrapper.getPreferenceStringValue("GroupExpiredDate",""));
		String groupname = prefProviderWrapper.getPreferenceStringValue("GroupName","");
		TextView textview_data1=findViewById(R.id.groupname);
		textview_data1.setText(groupname);
		String desaexpired = prefProviderWrapper.getPreferenceStringValue("GroupDessaExpiredDate","");
		TextView textview_data2=findViewById(R.id.groupdessa);
		textview_data2.setText(desaexpired);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		return super.onKeyDown(keyCode, event);
	}

	private boolean isDigit(String number) {
		// matches() requires the whole string to be digits: "123" gives true, while "12a" and ""
		// give false.
		Pattern p = Pattern.compile("[0-9]{1,}");
		Matcher m = p.matcher(number);
		return m.matches();
	}
	
}
