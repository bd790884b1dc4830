/*
 * Runs a phone-number verification screen that talks to the httpgetdataserver service through a
 * pair of Messengers. Once the bind completes, the activity registers itself as a client and sends
 * the initial request (200001). Every reply arrives in httpClientHandler_dailer and is routed by
 * its "requestid". A successful send or resend starts a 60-second countdown that re-enables
 * Resend. A successful verify (200003) replaces the stored SIP accounts with one built from the
 * returned credentials, saves preferences, may post the push token on a background thread, and
 * opens SipHome. The code is typed on Dialpadpwd, or filled from an incoming SMS by
 * vscSmsReceiver, which then presses Send itself.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Valbetor.GCMIntentService;
import com.Valbetor.R;
import com.Valbetor.api.SipProfile;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.Proc_Connect_xmpp_Thread;
import com.Valbetor.utils.httpgetdataserver;
import com.Valbetor.widgets.Dialpadpwd;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the Send, Resend, Back and voice buttons, and as the dial
 * pad's key listener. The request fields below are shared by every request method and by the reply
 * handler.
 */
public class verify_passwd extends Activity implements View.OnClickListener, Dialpadpwd.OnDialKeyListener {
	public static final String THIS_FILE = "verify_passwd";
	public static int GET_HTTP_DATA_STATE;
	public static final int REQUEST_GET_COUNTRYCODE = 999;
	/**
	 * Request code for the CallIVR launch, so onActivityResult acts only on that result.
	 */
	public int requestCode1 = 2001;
	/**
	 * Created during construction on the main thread, so countdown runnables posted here run on
	 * the UI thread and may touch views.
	 */
	public Handler mHandler = new Handler();
	public  EditText  edittext_entry_passowrd;
	public  TextView remain_time;
	/**
	 * Seconds left before Resend is re-enabled. It is reset to 60 on each successful send or
	 * resend reply and decremented once per tick by Update_Remain_Time.
	 */
	public long g_remain_time = 60;
	/**
	 * Starts as the "phonenumber" extra and is replaced by the server's PhoneNo on a successful
	 * 200001 or 200003 reply. A success reply without PhoneNo leaves it as "", and the request
	 * methods then return without sending.
	 */
	public String PhoneNo ="";
	public String ProjectCode ="";
	public String CountryCode ="";
	public String UDID ="";
	public String AppName ="";	
	public PreferencesProviderWrapper prefProviderWrapper;
	public Button button_pwd_resend;
	public Button button_pwd_Send;
	public Button voiceverification_pwd;
	/**
	 * Only the value "1" shows the back button and lets the Back key close the screen; null or any
	 * other value blocks Back.
	 */
	public String isregister;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so SMS auto-fill works only while this
	 * activity exists.
	 */
	public vscSmsReceiver SMSvscReceiver;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_passwd);
		
		// ANDROID_ID, sent as slot 4 of every request array and again as devInfo in the push-token
		// body.
		UDID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 
		AppName = getString(R.string.app_name1);
		
		Intent intent = getIntent();
		// Extras may be absent; a null phone number makes every request method return before
		// sending.
		PhoneNo = intent.getStringExtra("phonenumber");
		CountryCode = intent.getStringExtra("countrycode");
		ProjectCode = intent.getStringExtra("projectcode");
		isregister = intent.getStringExtra("isregister");
		// The null check comes first so a missing extra does not throw.
		if(isregister != null && isregister.equals("1") ){
			Button backbutton = (Button) findViewById(R.id.goback);
			backbutton.setVisibility(View.VISIBLE);
			backbutton.setOnClickListener(this);
		}
		   
		SMSvscReceiver = new vscSmsReceiver();
	    // Registered at runtime for SMS_RECEIVED, so messages reach vscSmsReceiver only between
	    // onCreate and onDestroy.
	    registerReceiver(SMSvscReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		Log.d(THIS_FILE,"onCreate UDID:"+UDID+" AppName:"+AppName+" PhoneNo:"+PhoneNo+" CountryCode:"+CountryCode+" ProjectCode:"+ProjectCode);
		button_pwd_resend =(Button)findViewById(R.id.button_pwd_resend) ;   button_pwd_resend.setClickable(false);
		button_pwd_Send =(Button)findViewById(R.id.button_pwd_Send) ;   
		((Button)findViewById(R.id.button_pwd_resend)).setOnClickListener(this);
		((Button)findViewById(R.id.button_pwd_Send)).setOnClickListener(this);
		((Button)findViewById(R.id.voiceverification_pwd)).setOnClickListener(this);
		voiceverification_pwd = ((Button)findViewById(R.id.voiceverification_pwd));
		// This runs after setOnClickListener, which makes a view clickable again. The voice button
		// therefore starts non-clickable until a 200001 reply supplies at least one IVR language.
		voiceverification_pwd.setClickable(false);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		remain_time = (TextView) findViewById(R.id.remain_time);
		// Holds the verification code. The delete button trims it, onTrigger appends to it, and
		// the SMS receiver overwrites it.
		edittext_entry_passowrd = (EditText) findViewById(R.id.edittext_entry_passowrd);		
		Dialpadpwd keyboardView = (Dialpadpwd) findViewById(R.id.dialPad);
        keyboardView.setOnDialKeyListener(this);
        ImageButton	deletenumber = (ImageButton) findViewById(R.id.deletenumber);
		deletenumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deleting from an empty field does nothing; otherwise the last character is
				// dropped, e.g. "482" becomes "48".
				if(edittext_entry_passowrd.getText().length()>0){
					String orgnum =edittext_entry_passowrd.getText().toString();		
					edittext_entry_passowrd.setText(orgnum.substring(0, edittext_entry_passowrd.getText().length() - 1));		
				}
			}
		});
         // Binding is asynchronous, so the first request is sent from onServiceConnected rather
         // than here.
         doBindhttpgetService();
   	}

	/**
	 * Back is consumed (returning true) unless isregister is "1"; every other key goes to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(THIS_FILE,"onKeyDown keyCode:"+keyCode+" event:"+event);	
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(isregister != null && isregister.equals("1") ){
				return super.onKeyDown(keyCode, event);
			}else{
				Log.d(THIS_FILE,"onKeyDown :"+keyCode+" KEYCODE_BACK:"+KeyEvent.KEYCODE_BACK);
				return true;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override	
	public void onDestroy() {
		// Unbinds first, which also sends MSG_UNREGISTER_CLIENT so the service stops replying to
		// this activity's messenger.
		doUnbindhttpgetService();		 //close http service
		try {
			// unregisterReceiver throws if the receiver is not registered; the exception is logged
			// instead of ending onDestroy early.
			unregisterReceiver(SMSvscReceiver);
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
		super.onDestroy();
	}
	 /**
	  * True only for one or more ASCII digits, so "" and "12a" both give false.
	  */
	 private boolean isDigit(String string) { 
	        Pattern pattern = Pattern.compile("[0-9]{1,}"); 
	        return pattern.matcher(string).matches(); 
	 } 
	/**
	 * Routes each tap by view id; ids with no case are ignored.
	 */
	public void onClick(View v) {
		int getid = v.getId();
		System.out.println("getid="+getid);
		switch (getid) {
		case R.id.button_pwd_Send:
			String orgval = edittext_entry_passowrd.getText().toString();
			// Sends whatever has been entered. VerifyNewPhone_Req returns without sending if the
			// code or the phone number is empty.
			VerifyNewPhone_Req(PhoneNo, orgval,  CountryCode,  UDID,  AppName);
			break;
		case R.id.button_pwd_resend:
			Send_ReAddNewPhone_Reg_Req(PhoneNo, ProjectCode,  CountryCode,  UDID,  AppName);
			break;
		// This case can occur only when isregister is "1", because only then is the back button
		// shown and given this listener.
		case R.id.goback:
			finish();
			break;
		case R.id.voiceverification_pwd:
			// The IVR map is put under "ivrlan" both as an extra and inside the bundle; putExtras
			// merges the bundle over it with the same map.
			Intent intent_lan = new Intent(this, CallIVR.class);
			intent_lan.putExtra("ivrlan", ivrmaplag);
			 Bundle bundle = new Bundle();
		     bundle.putSerializable("ivrlan", ivrmaplag);
		     intent_lan.putExtras(bundle);
			// CallIVR's answer comes back to onActivityResult under requestCode1.
			startActivityForResult(intent_lan, requestCode1);
			break;
		default:
			break;
		}		
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("login onActivityResult--->");
		if (requestCode == requestCode1) {
			if (resultCode == 1009) {
				Bundle bundle = data.getExtras();				
				String getarr = null;
				if (bundle == null) {
					return; 
				} else {
					getarr = bundle.getString("selectlan");
				}
				Log.d(THIS_FILE, "requestCode :"+requestCode+" selectlan:"+getarr);
				if(getarr!= null && getarr.length()>0){
					NewPhoneIVR_Req(PhoneNo, getarr, CountryCode, UDID, AppName);
					return;
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * Each call posts one runnable for one second later, and each run calls this again, so the
	  * chain keeps ticking until g_remain_time reaches 0. Starting from 60, the text shows 60 down
	  * to 1 over 60 ticks; the 61st tick finds 0, hides the text and makes Resend clickable.
	  */
	 public void Update_Remain_Time() {
	        new Message();
	        Runnable runnable = new Runnable() {
	            @Override
	            public void run() {
	    			//stop the countdown and enable resend once the counter reaches zero
	    			if(g_remain_time<=0){
	    				 button_pwd_resend.setBackgroundResource(R.drawable.resend);
	    				 button_pwd_resend.setClickable(true);
	    				 remain_time.setVisibility(View.GONE);
	    				return;
	    			}
	    			//prepare the message
	    			String msg =getString(R.string.acc_remain_time) +g_remain_time+getString(R.string.acc_remain_time_sec);
	    			// Decremented after the message is built, so the shown value is the one before
	    			// this tick.
	    			g_remain_time--;
	    			//set the text into remain_time text 
	    		    remain_time.setText(msg);
	         	Update_Remain_Time();
	            }
	        };


	        mHandler.postDelayed(runnable, 1000);
	    }
	
    /**
     * Holds bindService's result; sends and unbinding happen only while it is true.
     */
    public boolean mhttpgetIsBound = false; 
    /** Some action IDs to send and receive a message that indicates the task to run */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_INT_VALUE = 3;
    public static final int MSG_SET_STRING_VALUE = 4;     
    /**
     * Instantiated on the main thread through httpdailerMessenger, so replies are handled on the
     * UI thread and can update views directly.
     */
    public class httpClientHandler_dailer extends Handler { // Handler of replies from the http service.
            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
            	// reply from the http service
            	case MSG_SET_STRING_VALUE:
            		// Logs the reply fields; the pin value is replaced with asterisks in the log.
            		Log.d(THIS_FILE,"testhttp getresult result    Balance $" + msg.getData().getString("balance")  +
                                    "  Charge $" + msg.getData().getString("charge")  + "  requestid-"
                                       + msg.getData().getString("requestid") + "  Min.Rate-" + msg.getData().getString("rate") + "  AreaName-" + msg.getData().getString("areacode") 
                                     +"  MaxTalkTime-" + msg.getData().getString("min")+ "  ErrorCode-" + msg.getData().getString("errorcode") 
                                     + "  NewAccount-" + msg.getData().getString("newAccount")+  "  Requested Pin-" + "***") ;
            			Log.d(THIS_FILE, "handleMessage result ErrorCode :"+msg.getData().getString("errorcode"));
                        // The progress box from the request method is closed before any branch
                        // runs, so it closes for every string reply.
                        CustomProgress.dimiss();
                        // Reply to Send_AddNewPhone_Reg_Req, the initial request sent once the
                        // service is connected.
                        if(msg.getData().getString("requestid").equals("200001")){
	            			String str =msg.getData().getString("str1");                  			
                			Log.d(THIS_FILE, ">MSG_VALBETOR_AddNewPhone_Reg str:"+str);
                			// These defaults mean that missing fields or unparsable JSON take the
                			// failure path and show "Failed".
                			String RetCode ="-1";
                			String RetMessage ="Failed";
                			String getPhoneNo = "";
                			try {
		            			JSONObject json = new JSONObject(str);	            				
		            		    if(!json.isNull("RetCode")){
		            		    	RetCode = json.getString("RetCode");	
		            		    }
		            		    if(!json.isNull("RetMessage")){
		            		    	RetMessage = json.getString("RetMessage");	
		            		    }
		            		    if(!json.isNull("PhoneNo")){
		            		    	getPhoneNo = json.getString("PhoneNo");	
		            		    }
		            		    
		            		    // The IVR list is cleared and rebuilt only when the reply carries
		            		    // "IVRs". Entries lacking a code or a description are skipped, and
		            		    // a repeated IVRCode keeps its last description.
		            		    if(!json.isNull("IVRs")){		            		    	
		            		    	ivrmaplag.clear(); 
		            		    	JSONArray ivrsarray = json.getJSONArray("IVRs");		
		            		    	for(int i=0;i<ivrsarray.length();i++){
		            		    		JSONObject jsonivr = ivrsarray.getJSONObject(i);		            		    	
		            		    		String key = "";
		            		    		String ivrcodedesc = "";
		            		    		if(!jsonivr.isNull("IVRCode")){
		            		    			key = jsonivr.getString("IVRCode");	
		            		    		}
		            		    		if(!jsonivr.isNull("IVRCodeDesc")){
		            		    			ivrcodedesc = jsonivr.getString("IVRCodeDesc");	
		            		    		}
		            		    		//put the ivr lan into it...
		            		    		if(key !=null && key.length() >0 && ivrcodedesc != null && ivrcodedesc.length()>0){
		            		    			ivrmaplag.put(key, ivrcodedesc);		            		    			
		            		    		}		            		    		
		            		    	}
		            		    	
		            		    }
                			} catch (JSONException e) {
		                        e.printStackTrace();
		                    }   
                			
	            			// Success is RetCode "00", compared without case; anything else shows
	            			// RetMessage in an error dialog.
	            			if(RetCode !=null && RetCode.equalsIgnoreCase("00")){
	            				PhoneNo = getPhoneNo;
	            				// The voice option is enabled only when at least one IVR language
	            				// arrived.
	            				if(ivrmaplag.size()>0){
	            					voiceverification_pwd.setClickable(true);
	            					voiceverification_pwd.setBackgroundResource(R.drawable.voice_verify);
	            				}
            					//update the remain_time 
		            			button_pwd_resend.setClickable(false);
				            	remain_time.setVisibility(View.VISIBLE);
			                    button_pwd_resend.setBackgroundResource(R.drawable.resend_dis);
		                        g_remain_time =60;
		                        Update_Remain_Time();
	            		    } else{
	            				//show warn the user
	            				 Dialog dialog = new MsgErrorshowDialog(verify_passwd.this, RetMessage, 1001);
	 							 dialog.getWindow();		 							
	 							dialog.show();
	            			}
                            return;
                         }else if(msg.getData().getString("requestid").equals("200002")){
	            			String str =msg.getData().getString("str1");                  			
                			Log.d(THIS_FILE, ">MSG_VALBETOR_ResendNewPhone_Req str:"+str);
                			String RetCode ="-1";
                			String RetMessage ="Failed";
                			try {
		            			JSONObject json = new JSONObject(str);	            				
		            		    if(!json.isNull("RetCode")){
		            		    	RetCode = json.getString("RetCode");	
		            		    }
		            		    if(!json.isNull("RetMessage")){
		            		    	RetMessage = json.getString("RetMessage");	
		            		    }
                			} catch (JSONException e) {
		                        e.printStackTrace();
		                    }   
                			
	            			if(RetCode !=null && RetCode.equalsIgnoreCase("00")){
            					//update the remain_time 
		            			button_pwd_resend.setClickable(false);
				            	remain_time.setVisibility(View.VISIBLE);
			                    button_pwd_resend.setBackgroundResource(R.drawable.resend_dis);
		                        g_remain_time =60;
		                        Update_Remain_Time();
	            		    } else{
	            				//show warn the user
	            				 Dialog dialog = new MsgErrorshowDialog(verify_passwd.this, RetMessage, 1001);
	 							 dialog.getWindow();		 							
	 							dialog.show();
	            			}
                            return;
                         }else if(msg.getData().getString("requestid").equals("200003")){
	            			String str =msg.getData().getString("str1");                  			
                			Log.d(THIS_FILE, ">MSG_VALBETOR_VerifyNewPhone_Req str:"+str);
                			String RetCode ="-1";
                			String RetMessage ="Failed";
                			String SIPUser = "";
                			String SIPPWD = "";
                			String getPhoneNo = "";
                			try {
		            			JSONObject json = new JSONObject(str);	            				
		            		    if(!json.isNull("RetCode")){
		            		    	RetCode = json.getString("RetCode");	
		            		    }
		            		    if(!json.isNull("RetMessage")){
		            		    	RetMessage = json.getString("RetMessage");	
		            		    }
		            		    if(!json.isNull("PhoneNo")){
		            		    	getPhoneNo = json.getString("PhoneNo");	
		            		    }
		            		    
		            		    if(!json.isNull("SIPUser")){
		            		    	SIPUser = json.getString("SIPUser");	
		            		    }
		            		    if(!json.isNull("SIPPWD")){
		            		    	SIPPWD = json.getString("SIPPWD");	
		            		    }		            		    
                			} catch (JSONException e) {
		                        e.printStackTrace();
		                    }
	            			if(RetCode !=null && RetCode.equalsIgnoreCase("00")){
					                String SuserName = SIPUser;
					            	String Spassword = SIPPWD;
					            	PhoneNo = getPhoneNo;
					                	// If opening the database throws SQLException, the handler
					                	// returns with no dialog and no account change.
					                	SQLException exception=  null;
					                	DBAdapter dbAdapter = new DBAdapter(verify_passwd.this);
					                	try {
					                		dbAdapter.open();
				    					}catch (SQLException e) {
				    							exception =e;
				    						}
					                	if(exception != null){
					                		return;
					                	}
					                	
					                	// The current accounts are listed before any deletion; the
					                	// profile from getAccount(-1L) is filled in below and
					                	// inserted as a new row.
					                	List<SipProfile> listaccount = dbAdapter.getListAccounts();
					                		SipProfile account = dbAdapter.getAccount(-1L);
					                		
					                		//remove all existing accounts before adding the new one
					                		for (SipProfile accountpr : listaccount) {
						                			dbAdapter.deleteAccount(accountpr);
					                		}
					                	String proxyAddr = getString(R.string.sipproxyaddr);
					                	Log.d(THIS_FILE, "MSG_VALBETOR_VerifyNewPhone_Req SuserName :"+SuserName);
					                	Log.d(THIS_FILE, "MSG_VALBETOR_VerifyNewPhone_Req sipproxy :"+proxyAddr);
					                	Log.d(THIS_FILE, "MSG_VALBETOR_VerifyNewPhone_Req countrycode :"+CountryCode);
					                	account.display_name =SuserName;

					                	// Built from the bare user name, e.g. user 1234 and proxy
					                	// P give "<sip:1234@P>". Both acc_id and username are
					                	// rebuilt with the call prefix further down.
					                	account.acc_id = "<sip:" + Uri.encode(SuserName).trim() + "@" + proxyAddr + ">";
										String regUri = "sip:" + proxyAddr;
										account.reg_uri = regUri;
										account.proxies = new String[] { regUri };
										account.realm = "*";
										account.username = SuserName;
										account.data = Spassword;
										account.scheme = "Digest";
										account.datatype = 0;
										account.transport = 3;
										account.wizard = "BASIC";
										//Save back the Phone Number
										prefProviderWrapper.setPreferenceStringValue("PhoneNo",PhoneNo);
										// Save the UserName and Password and Sip Account
										prefProviderWrapper.setPreferenceStringValue("username",account.username);
										prefProviderWrapper.setPreferenceStringValue("password",account.data);
										// a running chat connection logs in again as the new account
										Proc_Connect_xmpp_Thread.relogin(account.username, account.data);
										//save the display name
										prefProviderWrapper.setPreferenceStringValue("display_name",account.username);
										//Save the ProxyServer
										prefProviderWrapper.setPreferenceStringValue("server",proxyAddr);
										//save the countrycode
										prefProviderWrapper.setPreferenceStringValue("countrycode",CountryCode);									
										// With an empty or missing "callprefix" the account is
										// unchanged. With prefix "00" and user 1234, username
										// becomes "001234" and acc_id becomes "<sip:001234@P>",
										// since Uri.encode covers prefix and user together.
										String callprefix = prefProviderWrapper.getPreferenceStringValue("callprefix", "");
										account.username = callprefix + account.username;
										account.display_name = callprefix + account.display_name;							
										account.acc_id = "<sip:" + Uri.encode(callprefix+SuserName).trim() + "@" + proxyAddr
												+ ">";
					                    // insertAccount's row id is cast to int and used to mark
					                    // the new account active before the database is closed.
					                    account.id = (int) dbAdapter.insertAccount(account);
					                    dbAdapter.setAccountActive(account.id, true);
					                    dbAdapter.close();						 
				                	 	
						                //register the push token with the server
									    String UserName = prefProviderWrapper.getPreferenceStringValue("username", "none");
										String registrationId = prefProviderWrapper.getPreferenceStringValue("registrationId", "none");	  
								   	    Log.i(THIS_FILE, "registrationId******************************:"+registrationId);
								   	    // The push token is posted only when a registrationId has
								   	    // been stored; "none" is the default when the key is
								   	    // absent.
								   	    if(!registrationId.equalsIgnoreCase("none")){
								   	    	String serverUrl = "";
								   	    		getResources().getString(R.string.httpurl_str);
								   	    		getResources().getString(R.string.http_req_head);
								   	    	    // The endpoint is the httpurl_checkfreecall string
								   	    	    // with "regNTSToken" appended.
								   	    	    serverUrl = getResources().getString(R.string.httpurl_checkfreecall)+"regNTSToken";
								   	    		
								   	    		HashMap<String, String> url_parm = new HashMap<String, String>(); 
							   	    		url_parm.put("oURL", serverUrl);
											//parse the JSON Object into String
											JSONObject finalResult = new JSONObject();
											JSONObject getobjson = new JSONObject();
											try {
												getobjson.put("devToken", registrationId);
												getobjson.put("devInfo", Settings.Secure.getString(verify_passwd.this.getContentResolver(), Settings.Secure.ANDROID_ID));
												getobjson.put("devType", "A");
												getobjson.put("calling", UserName);												
												finalResult.put("regNTSToken", getobjson);
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
								   	    	// Final copies so the anonymous Runnable can capture
								   	    	// them.
								   	    	final String jsonbody =finalResult.toString();
								   	    	final String oURL =serverUrl;
										 	// The POST runs on its own thread because Android
										 	// rejects network I/O on the main thread. Any failure
										 	// is only printed; there is no retry, and this screen
										 	// does not wait for the result.
										 	Runnable n = new Runnable() {
									            public void run() {
													Log.i(THIS_FILE, "GCMIntentService.sendhttp******************************oURL:"+oURL);
													try {
														GCMIntentService.Check_FreeCall_SendPostHttp_req(oURL, jsonbody,verify_passwd.this);
													} catch (ClientProtocolException e1) {
														e1.printStackTrace();
													} catch (IOException e1) {
														e1.printStackTrace();
													} catch (KeyManagementException e1) {
														e1.printStackTrace();
													} catch (NoSuchAlgorithmException e1) {
														e1.printStackTrace();
													} catch (KeyStoreException e1) {
														e1.printStackTrace();
													} catch (URISyntaxException e1) {
														e1.printStackTrace();
													} catch (Exception e) {
														e.printStackTrace();
													}
										        }
									       	};
											new Thread(n).start();
										}
									    //re-register the account and open the Home UI
									    Intent service = new Intent("com.Valbetor.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
									    sendBroadcast(service);
			            			 	Intent intent = new Intent();
			            				intent.setClass(verify_passwd.this, SipHome.class);
			            				// NEW_TASK with CLEAR_TASK starts SipHome in a fresh task
			            				// with the old back stack removed; finish() then closes
			            				// this screen as well.
			            				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			            				startActivity(intent);
			            				//close the activity now
			            				finish();
						}else{						     
							//show the error
							 Dialog dialog = new MsgErrorshowDialog(verify_passwd.this, RetMessage, 1001);
							 dialog.getWindow();		 							
							dialog.show();
						}	
						return;
				}else if(msg.getData().getString("requestid").equals("200004")){
        			String str =msg.getData().getString("str1");                  			
        			Log.d(THIS_FILE, ">MSG_VALBETOR_NewPhoneIVR_Req str:"+str);
        			String RetCode ="-1";
        			String RetMessage ="Failed";
        			try {
	            			JSONObject json = new JSONObject(str);	            				
	            		    if(!json.isNull("RetCode")){
	            		    	RetCode = json.getString("RetCode");	
	            		    }
	            		    if(!json.isNull("RetMessage")){
	            		    	RetMessage = json.getString("RetMessage");	
	            		    }
        			} catch (JSONException e) {
                        e.printStackTrace();
                    }   	
        			//show warn the user
        				 Dialog dialog = new MsgErrorshowDialog(verify_passwd.this, RetMessage, 1001);
						 dialog.getWindow();		 							
						dialog.show();            			
                    return;
				}
                        // Any other requestid ends here with no action beyond the dismissed
                        // progress box.
                        break;
                default:
                        // Unknown "what" codes go to the base Handler.
                        super.handleMessage(msg);
                }
            }
    }

    /**
     * Set as replyTo on every outgoing message, so the service's replies reach
     * httpClientHandler_dailer.
     */
    public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer()); 
    /**
     * The service side of the link. It is null until the bind connects and again after a
     * disconnect; while null, sends are skipped.
     */
    public Messenger mService_callingcard_dailer = null;       
	/**
	 * IVR code mapped to its description, filled from the 200001 reply and passed to CallIVR.
	 */
	public HashMap<String, Object> ivrmaplag =new HashMap<String, Object>();  
    public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
    	// Registers this client under the name THIS_FILE and immediately sends the initial
    	// request. The framework calls this again if the service reconnects after a crash, so the
    	// initial request would then be repeated.
    	public void onServiceConnected(ComponentName className, IBinder service) {
    			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
    			mService_callingcard_dailer = new Messenger(service);	
    			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
                try {
                        Message msg = Message.obtain(null,
                                        MSG_REGISTER_CLIENT);
                        msg.replyTo = httpdailerMessenger;
                        Bundle b = new Bundle();
                        b.putString("ModuleName", THIS_FILE);
                        msg.setData(b);
                        mService_callingcard_dailer.send(msg);
                        // Sent only after the registration message succeeds; a RemoteException
                        // from either send skips it.
                        Send_AddNewPhone_Reg_Req(PhoneNo, ProjectCode,  CountryCode,  UDID,  AppName);
                        
                } catch (RemoteException e) {
                        // The service has crashed; nothing to do here.
                }

        }

        public void onServiceDisconnected(ComponentName className) {
                // Clearing the messenger makes later sends no-ops until the service connects
                // again.
                mService_callingcard_dailer = null;
        }
    };

    public void doBindhttpgetService() {
    		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
    		// Bound through the application context, so unbinding must use the same context, as
    		// doUnbindhttpgetService does.
    		mhttpgetIsBound= getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_callingcard_http,Context.BIND_AUTO_CREATE);
    		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);

    }
    public void doUnbindhttpgetService() {
            Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
            // The flag is reset at the end, so a second call does nothing.
            if (mhttpgetIsBound) {
                    // Unregister from the service before unbinding.
                    if (mService_callingcard_dailer != null) {
                            try {
                                    Message msg = Message.obtain(null,
                                                    MSG_UNREGISTER_CLIENT);
                                    msg.replyTo = httpdailerMessenger;
                                    mService_callingcard_dailer.send(msg);
                            } catch (RemoteException e) {
                            }
                    }
                    // Detach our existing connection.
                    if (mConnection_callingcard_http != null) {
                            if(mhttpgetIsBound == true){
                                    getApplicationContext().unbindService(
                                                    mConnection_callingcard_http);
                            }
                    }
                    mhttpgetIsBound = false;
            }
    }
    /**
     * Sends cmd as arg1 and the request array as obj. It does nothing if the service is not bound
     * or not yet connected, and a RemoteException is ignored.
     */
    private void sendMessageToService(int cmd, String[] getparm) {
            if (mhttpgetIsBound) {
                    if (mService_callingcard_dailer != null) {
                            try {
            					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
                                    Message msg = Message.obtain(null, MSG_SET_INT_VALUE,cmd, 0,getparm);
                                    msg.replyTo = httpdailerMessenger;
                                    mService_callingcard_dailer.send(msg);
                            } catch (RemoteException e) {
                            }
                    }
            }
    }
    /**
     * Same as sendMessageToService, but also attaches msgbundle as the message data when it is
     * given.
     */
    private void sendMessageToService_for_ValbeTor(int cmd, String[] getparm,Bundle msgbundle) {
            if (mhttpgetIsBound) {
                    if (mService_callingcard_dailer != null) {
                            try {
                            	Log.d(THIS_FILE, "sendMessageToService_for_ValbeTor  type:"+cmd);
                                    Message msg = Message.obtain(null, MSG_SET_INT_VALUE,cmd, 0,getparm);
                                    msg.replyTo = httpdailerMessenger;
                                    if(msgbundle !=null){
                                    	msg.setData(msgbundle);
                                    }
                                    mService_callingcard_dailer.send(msg);
                            } catch (RemoteException e) {
                            }
                    }
            }
    }

    /**
     * The orgpass slot carries the IVR language chosen in CallIVR; the request is skipped if that
     * value or the phone number is empty.
     */
    public void NewPhoneIVR_Req(String phone, String orgpass, String cellcode, String UDID, String AppName) {
    	Log.d(THIS_FILE, "NewPhoneIVR_Req getarr:"+phone+" ProjectCode:"+ProjectCode);
		if((orgpass == null || orgpass.length() == 0)|| phone == null ||phone.length()==0){
			return;
		}
		// Shown as non-cancelable; the reply handler dismisses it.
		CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait),false,null);
		// Slot layout shared by all four request methods: 0 base URL, 1 country code, 2 phone, 3
		// the method's code value, 4 UDID, 5 AppName, 6 Concast.GetLanAndCurrency(); slots 7 to 9
		// stay null.
		String[] getval =new String[10];
		getval[0]	= getResources().getString(R.string.httpurl_str_othe);
		getval[2]	= phone;
		getval[1]	= cellcode;
		getval[3]	= orgpass;
		getval[4]	= UDID;
		getval[5]	= AppName;
		getval[6]	= Concast.GetLanAndCurrency();
		Log.d(THIS_FILE, "MSG_VALBETOR_NewPhoneIVR_Req getarr:"+getval);
		sendMessageToService(200004, getval);

	}
	/**
	 * Sends the entered code as slot 3 under request 200003; both the code and the phone number
	 * must be non-empty.
	 */
	public void VerifyNewPhone_Req(String phone, String orgpass, String cellcode, String UDID, String AppName) {
		Log.d(THIS_FILE, "VerifyNewPhone_Req getarr:"+phone+" ProjectCode:"+ProjectCode);
		if((orgpass == null || orgpass.length() == 0)|| phone == null ||phone.length()==0){
			return;
		}
		CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait),false,null);
		String[] getval =new String[10];
		getval[0]	= getResources().getString(R.string.httpurl_str_othe);
		getval[2]	= phone;
		getval[1]	= cellcode;
		getval[3]	= orgpass;
		getval[4]	= UDID;
		getval[5]	= AppName;
		getval[6]	= Concast.GetLanAndCurrency();
		Log.d(THIS_FILE, "VerifyNewPhone_Req getarr:"+getval);
		sendMessageToService(200003, getval);

	}
	/**
	 * Resend path (200002), with ProjectCode in slot 3; only the phone number is checked.
	 */
	public void Send_ReAddNewPhone_Reg_Req(String phone, String ProjectCode, String cellcode, String UDID, String AppName) {
		Log.d(THIS_FILE, "Send_ReAddNewPhone_Reg_Req getarr:"+phone+" ProjectCode:"+ProjectCode);
		if(phone == null ||phone.length()==0){
			return;
		}
		CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait),false,null);
		String[] getval =new String[10];
		getval[0]	= getResources().getString(R.string.httpurl_str_othe);
		getval[2]	= phone;
		getval[1]	= cellcode;
		getval[3]	= ProjectCode;
		getval[4]	= UDID;
		getval[5]	= AppName;
		getval[6]	= Concast.GetLanAndCurrency();
		Log.d(THIS_FILE, "Send_ReAddNewPhone_Reg_Req getarr:"+getval);
		sendMessageToService(200002, getval);
	}

	/**
	 * Initial request (200001), called from onServiceConnected once the client is registered.
	 */
	public void Send_AddNewPhone_Reg_Req(String phone, String ProjectCode, String cellcode, String UDID, String AppName) {
		Log.d(THIS_FILE, "Send_AddNewPhone_Reg_Req getarr:"+phone+" ProjectCode:"+ProjectCode);
		if(phone == null ||phone.length()==0){
			return;
		}
		CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait),false,null);
		String[] getval =new String[10];
		getval[0]	= getResources().getString(R.string.httpurl_str_othe);
		getval[2]	= phone;
		getval[1]	= cellcode;
		getval[3]	= ProjectCode;
		getval[4]	= UDID;
		getval[5]	= AppName;
		getval[6]	= Concast.GetLanAndCurrency();
		Log.d(THIS_FILE, "Send_AddNewPhone_Reg_Req getarr:"+getval);
		sendMessageToService(200001, getval);
	}
	//Check if numeric of the string
	public boolean isNumeric(String str){  
	     // Zero or more digits, so "" also counts as numeric, while "12a" does not.
	     Pattern pattern = Pattern.compile("[0-9]*");  
	     Matcher isNum = pattern.matcher(str);  
	     if( !isNum.matches() )  {  
	         return false;  
	     }  
	     return true;  
	 }
		/**
		 * For each message part, picks a code and puts it in the code field. If the body has a
		 * ':', the trimmed text after the first ':' is used; otherwise the first space-separated
		 * all-digit token is used. For example, "Code: 4821" gives "4821", and "Code 4821 valid"
		 * also gives "4821".
		 */
		public class vscSmsReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// ---retrieve the SMS message received---
				prefProviderWrapper.getPreferenceStringValue("username", "none").equals("none");
					// "pdus" holds one raw PDU per message part, and each part is parsed on its
					// own, so a split SMS is handled piece by piece.
					Object[] pdus = (Object[]) extras.get("pdus");
					SmsMessage[] msgs = new SmsMessage[pdus.length];
					for (int n=0; n < pdus.length; n++) {
						msgs[n] = SmsMessage.createFromPdu((byte[]) pdus[n]);
						// Skips parsing when the field has not been set up.
						if(edittext_entry_passowrd!=null){
							String orgMsg = msgs[n].getMessageBody().toString();
							//Split the Input
							Log.d(THIS_FILE, "SMSReceiver orgMsg:"+orgMsg);
							String split[] = orgMsg.split(" ");
							String Getpassword_ct = null;
							for(int i_t=0;i_t<split.length;i_t++){
								Log.d(THIS_FILE, "SMSReceiver getarray:"+split[i_t]);
								if(isNumeric(split[i_t])){
									Getpassword_ct = split[i_t];
									break;
								}
							}
							// A colon takes priority over the numeric-token result found above.
							int iIndex_start = orgMsg.indexOf(":", 0);
							if(iIndex_start >=0){
								String password_str = orgMsg.substring(iIndex_start+1, orgMsg.length()).trim();
								edittext_entry_passowrd.setText(password_str);
								if(password_str.length()>0){
									// callOnClick runs onClick, which sends the code through
									// VerifyNewPhone_Req; nothing is sent if the text after the
									// colon is empty.
									button_pwd_Send.callOnClick();
								}
								Log.d(THIS_FILE, "SMSReceiver password_str:"+password_str);
							}else if(Getpassword_ct !=null){
								String password_str = Getpassword_ct.trim();
								edittext_entry_passowrd.setText(password_str);
								// Presses Send for the token found without a colon.
								button_pwd_Send.callOnClick();
								Log.d(THIS_FILE, "SMSReceiver Getpassword_ct:"+password_str);
							}
						}
					}					
			}
		}       
	}
	@Override
	public void onTrigger(int keyCode, int dialTone) {
		Log.e(THIS_FILE, "keyCode :" + keyCode+" dialTone:"+dialTone);
		String temprrrr = dialTone+"";	
		String keyChar;
		switch (dialTone) {
		case 10:
			keyChar = "*";
			break;
		case 11:
			keyChar = "#";
			break;
		default:
			keyChar = temprrrr;
			break;
		}
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        edittext_entry_passowrd.append(keyChar+"");	
		
	}

}
