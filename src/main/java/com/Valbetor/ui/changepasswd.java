package com.Valbetor.ui;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;

import com.Valbetor.R;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for changing the account password. It takes a receiving number, the old password and the
 * new one twice, then sends the request to httpgetdataserver over a Messenger. The reply comes
 * back on httpClientHandler_dailer.
 */
public class changepasswd extends Activity implements View.OnClickListener
{
	static public final String THIS_FILE = "changepasswd";
	
	static public int GET_HTTP_DATA_STATE = 0;
	public PreferencesProviderWrapper prefProviderWrapper;
	public EditText receivenumber;
	public EditText newpassword;
	public EditText newpassword2;
	public EditText oldpassword;
	public String Country_Code = "X";
	public String isregister;
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		System.out.println("getid="+id);
		switch (id)
		{
			case R.id.goback:
				finish();
				break;
			case R.id.ok:
				// All four fields must be filled in; otherwise the tap does nothing and shows no
				// message.
				if((receivenumber.getText().length() == 0)||(newpassword.getText().length() == 0)||(newpassword2.getText().length() == 0)||(oldpassword.getText().length() == 0))
				{
					return;
				}
				// The new password must be typed the same way twice. After this check, only
				// newpassword2 is sent.
				if(newpassword.getText().toString().equals(newpassword2.getText().toString()) == false)
				{
					MsgErrorshowDialog confirmDialog = new MsgErrorshowDialog(changepasswd.this,getString(R.string.purchase_pwderr), 1001);
					confirmDialog.getWindow();
					confirmDialog.show();
					return;
				}

				String android_id = Settings.Secure.getString(changepasswd.this.getContentResolver(),Settings.Secure.ANDROID_ID);
				String ApplicationName = getString(R.string.app_name1);
				String phoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				// The stored phone number goes out as the account, the Android ID as the device ID
				// and the app name as the phone ID.
				Changedpasswd_Req_Req(phoneno,android_id,ApplicationName,receivenumber.getText().toString(),newpassword2.getText().toString(),oldpassword.getText().toString());
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters and unbinds before the activity is torn down, so the service connection does
		// not outlive it.
		doUnbindhttpgetService();
		super.onDestroy();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepasswd);
		//save data provider
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);

		Button backbutt = (Button)findViewById(R.id.goback);
		receivenumber = (EditText)findViewById(R.id.receivenumber);
		oldpassword = (EditText)findViewById(R.id.oldpassword);
		newpassword = (EditText)findViewById(R.id.newpassword);
		newpassword2 = (EditText)findViewById(R.id.newpassword2);

		doBindhttpgetService();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(THIS_FILE, "onKeyDown keyCode:"+keyCode + " event:"+event);
		
		return super.onKeyDown(keyCode, event);
	}
	
	 public boolean mhttpgetIsBound=false;
	 public void doBindhttpgetService() {
	        // Establish a connection with the service, using an explicit class name.
			Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
	        // Bound through the application context, so the unbind in doUnbindhttpgetService must
	        // use the same context. A false result makes sendMessageToService send nothing.
	        mhttpgetIsBound = getApplicationContext().bindService(new Intent(changepasswd.this, 
	        		httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
			Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	}
	    
	/**
	* http get commands.
	*/
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE       = 3;
	public static final int MSG_SET_STRING_VALUE    = 4;
	
	/**
	 * Handler of result messages sent back by the service.
	 */
	public class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//result messenge from Service
			case MSG_SET_STRING_VALUE:
				// Password and PIN are printed as *** in this line rather than their values.
				Log.d(THIS_FILE,"testhttp getresult result    Balance $"+msg.getData().getString("balance")+"  Charge $"+msg.getData().getString("charge")+"  requestid-"+msg.getData().getString("requestid")+"  Min.Rate-"+msg.getData().getString("rate")
						+"  AreaName-"+msg.getData().getString("areacode")+"  MaxTalkTime-"+msg.getData().getString("min")+"  ErrorCode-"+msg.getData().getString("errorcode")+"  password-"
						+"***"+"  NewAccount-"+msg.getData().getString("newAccount")+"  Requested Pin-"+"***");
				Log.d(THIS_FILE,"handleMessage result ErrorCode :"+msg.getData().getString("errorcode"));
				// The progress dialog is closed for every string reply, including replies for
				// other request IDs.
				CustomProgress.dimiss();				
				// Only replies for request 200034, the code Changedpasswd_Req_Req sends, are
				// parsed.
				if(msg.getData().getString("requestid").equals("200034"))
				{
					String str = msg.getData().getString("str1");
					Log.d(THIS_FILE,">MSG_VALBETOR_Changedpasswd_Req str:"+str);
					// These defaults stand when the body is not valid JSON or a key is missing or
					// null.
					String RetCode = "-1";
					String RetMessage = "Failed";
					JSONObject jsnobject;
					try {
						jsnobject = new JSONObject(str);
						if(jsnobject.isNull("RetCode") == false){
							RetCode = jsnobject.getString("RetCode");
						}
						if(jsnobject.isNull("RetMessage") == false){
							RetMessage = jsnobject.getString("RetMessage");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// RetCode "00", in any letter case, marks success. Both outcomes show the
					// server's RetMessage in the same dialog.
					if(RetCode != null && RetCode.equalsIgnoreCase("00"))
					{
						MsgErrorshowDialog confirmDialog = new MsgErrorshowDialog(changepasswd.this,RetMessage, 1001);
						confirmDialog.getWindow();
						confirmDialog.show();
					}
					else
					{
					MsgErrorshowDialog confirmDialog = new MsgErrorshowDialog(changepasswd.this,RetMessage, 1001);
					confirmDialog.getWindow();
					confirmDialog.show();
					}
				}			
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	/**
	* Communicate with the service.we want to send a message to the service.
	* As part of the object we construct with a Messenger, a reference to
	* our Handler object. When the service receives a message it calls handleMessage() 
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	public Messenger mService_callingcard_dailer = null;
	
	/**
	 *Class for interacting with the main interface of the service.
	 *        If connection has been established with the service, we have a Messenger to communicate with the service.
	 *		  As part of it, send a message (registerClient) to the service to register this activity
	 */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				// Registers first, naming this module, so the service has a replyTo for later
				// results.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle myBundle = new Bundle();
				myBundle.putString("ModuleName", "changepasswd");  //Tell the service who is trying to use the interface
				msg.setData(myBundle);
				mService_callingcard_dailer.send(msg);
				String andriodid = Settings.Secure.getString(changepasswd.this.getContentResolver(),Settings.Secure.ANDROID_ID);
				
				String appname = changepasswd.this.getString(R.string.app_name1);
				String phoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do anything with it
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been unexpectedly disconnected - process crashed.
			mService_callingcard_dailer = null;
		
		}
	};
	
    public void doUnbindhttpgetService() {
        Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
        if (mhttpgetIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService_callingcard_dailer != null) {
                try {
                    // Unregisters with the same replyTo Messenger that was registered.
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = httpdailerMessenger;
                    mService_callingcard_dailer.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Detach our existing connection.
            if ((mConnection_callingcard_http != null)&&(mhttpgetIsBound == true)) {
            	getApplicationContext().unbindService(mConnection_callingcard_http);
            }
            // Reset so a second call does not unbind again.
            mhttpgetIsBound = false;
            
        }
    }
    /**
     * Send string values to httpgetdataserver via the service.
     */
    private void sendMessageToService(int flag, String args[]) {
        if (mhttpgetIsBound && (mService_callingcard_dailer != null)) {
            try {
				Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
                // The request code goes in arg1 and the argument array in obj.
                Message msg = Message.obtain(null, MSG_SET_INT_VALUE, flag, 0, args);
                msg.replyTo = httpdailerMessenger;
                mService_callingcard_dailer.send(msg);
            } catch (RemoteException e) {
                // In this case we are simply representing a connection to an existing service that has been
                // unexpectedly disconnected -- but there is nothing we can do about it here.
            }
        }
    }
    
    public void Changedpasswd_Req_Req(String PEMWEB_AccNo,String PEMWEB_DeviceID,String PEMWEB_PhoneID,String PEMWEB_NewNumber,String PEMWEB_NewPass,String PEMWEB_OldPass)
	{
		// Returns before the progress dialog is shown, so nothing is left open to dismiss.
		if(PEMWEB_NewNumber == null || PEMWEB_NewNumber.length() == 0)
		{
			return;
		}
		if(!mhttpgetIsBound || mService_callingcard_dailer == null)
		{
			return;
		}
		// Dismissed only in handleMessage, when a string reply arrives.
		CustomProgress.show(this, getResources()
				.getString(R.string.http_req_box_wait),
				false, null);
		
		// Slots are 0 httpurl_str_othe, 1 account, 2 device ID, 3 phone ID, 4
		// Concast.GetLanAndCurrency(), 5 new number, 6 new password and 7 old password. Slots 8
		// and 9 stay null.
		String str [] = new String[10];
		str[0] = getResources().getString(R.string.httpurl_str_othe);
		str[1] = PEMWEB_AccNo;
		str[2] = PEMWEB_DeviceID;
		str[3] = PEMWEB_PhoneID;
		str[4] = Concast.GetLanAndCurrency();

		str[5] = PEMWEB_NewNumber;
		str[6] = PEMWEB_NewPass;
		str[7] = PEMWEB_OldPass;
		
		Log.d(THIS_FILE,"GetFeeRate_Req Changedpasswd_Req_Req:"+str);
		changepasswd.this.sendMessageToService(200034, str);
	}
}
