/*
 * Shows a waiting screen for an outgoing call and starts that call. onCreate reads the number,
 * display name and call type from the launching intent. It fills the name, number and picture from
 * the local database or the phone's contacts, and posts the number to a call-feature service whose
 * reply turns SRTP on or off. It then either runs a subscription check first (call types "1" and
 * "1005") or places the call straight away. Call_makecall retries on the main-thread handler until
 * GetPhoneBook.sip_connect is true, then broadcasts a make-call intent. Close_ui polls the shared
 * "calloutreceive" preference and closes the screen once it reads "1"; otherwise the Call_hungup
 * runnable ends the wait after 20 seconds.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valbetor.GCMIntentService;
import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.models.CallerInfo;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.ContactsAsyncHelper;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class incall_main_wait extends Activity implements View.OnClickListener{
	public static final String THIS_FILE = "incall_main_wait";
	/**
	 * Number being called. onCreate may drop the 0 that follows the country code, and the
	 * paid-call dialog swaps its prefix before retrying.
	 */
	public String Callnumber = null;
	/**
	 * Call type from the intent. "1" and "1005" trigger the subscription check, and the paid-call
	 * dialog sets it to "2".
	 */
	public String gCalltype = null;
	public String showname = null;
	public PreferencesProviderWrapper cfprefProviderWrapper;
	
	public ImageView call_process_user_icon;
	public TextView call_process_username,call_process_usernumber;
	/**
	 * Filled from preferences near the end of onCreate and read by the paid-call dialog. The
	 * prefix stripping in onCreate uses local variables with the same names instead.
	 */
	public String FreeCallPrefix = "";
	public String PaidCallPrefix = "";
	public DBAdapter databaseONE;
	
	/**
	 * Holds the pending 20-second timeout so that onDestroy and Close_ui can cancel it. Close_ui
	 * sets it to null once the call is received.
	 */
	public Runnable Call_hungup = null;
	public final int LOAD_CALLER_INFO = 0;
	
	
    /**
     * The handler is created during activity construction, so it runs on the main thread. The
     * worker code and the delayed runnables below all post their UI work here.
     */
    public Handler mHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
		        // The switch reads arg1, which obtainMessage(what, obj) leaves at 0. Because
		        // LOAD_CALLER_INFO is also 0, every message sent in this class lands in that case.
		        switch (msg.arg1) {
		            case LOAD_CALLER_INFO:
		            	 Log.i(THIS_FILE,"LOAD_CALLER_INFO :0" );
		            	 CallerInfo ci = (CallerInfo) msg.obj;
		            	 // The photo is loaded asynchronously into the icon, with the default
		            	 // drawable used when there is none, while the name is set at once.
		            	 ContactsAsyncHelper.updateImageViewWithContactPhotoAsync(
		            			 incall_main_wait.this,call_process_user_icon,ci,R.drawable.contact_default_icon_big);
		            	 call_process_username.setText(ci.name);
		            	 break;
		            	 
		            default:
		        }
		    }
    };
	
    /**
     * The "Callnumber" extra must be present, because indexOf is called on it during the prefix
     * stripping below.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.in_call_mainwait);
        databaseONE = new DBAdapter(this);
        ImageView speakerButton = (ImageView) this.findViewById(R.id.speakerButton12);	
        ImageView muteButton = (ImageView) findViewById(R.id.muteButton1);
        ImageView dialpadButton = (ImageView) findViewById(R.id.dialpadButton);
        ImageView transferButton = (ImageView) findViewById(R.id.outgoing_callButton);
        transferButton.setVisibility(View.GONE);
        speakerButton.setEnabled(false);
	muteButton.setEnabled(false);
	dialpadButton.setEnabled(false);
	
        cfprefProviderWrapper = new PreferencesProviderWrapper(this);
		Callnumber =  getIntent().getStringExtra("Callnumber");
		showname =  getIntent().getStringExtra("showname");
		// Without a display name, the number itself is shown and stored in the "showname"
		// preference.
		if(showname==null)
		{
			showname =Callnumber;
		}
		cfprefProviderWrapper.setPreferenceStringValue("showname", showname);
		gCalltype = getIntent().getStringExtra("calltype");
		cfprefProviderWrapper.setPreferenceStringValue("reqregisteracc", "1");
	   	
		Intent intent = new Intent("com.Valbetor.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
		Log.d(THIS_FILE, "onCreate  Callnumber:" +Callnumber+" gCalltype:" +gCalltype);
		call_process_usernumber =(TextView) this.findViewById(R.id.call_process_usernumber);		
		call_process_username =(TextView) this.findViewById(R.id.call_process_username);
		call_process_username.setText(showname);
		call_process_usernumber.setText(Callnumber);
		
		String PhoneNo = cfprefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
		String FreeCallPrefix =cfprefProviderWrapper.getPreferenceStringValue("FreeCallPrefix", "F5711E");
		String PaidCallPrefix =cfprefProviderWrapper.getPreferenceStringValue("PaidCallPrefix", "515460");
		String videocallprefix = cfprefProviderWrapper.getPreferenceStringValue("videocallprefix", "");
		// Each prefix is removed only where it leads the number. With the default free prefix,
		// "F5711E123" becomes "123", and that is the
		// number sent as CalledNum.
		String Outcallnum = Callnumber;
		// The prefixes are removed in order (video, free, paid), and each one only if it leads
		// what the previous step left.
		if(Outcallnum.indexOf(videocallprefix)==0)
		{
			Outcallnum=Outcallnum.substring(videocallprefix.length());
		}
		if(Outcallnum.indexOf(FreeCallPrefix)==0)
		{
			Outcallnum=Outcallnum.substring(FreeCallPrefix.length());
		}
		if(Outcallnum.indexOf(PaidCallPrefix)==0)
		{
			Outcallnum=Outcallnum.substring(PaidCallPrefix.length());
		}
		Log.d(THIS_FILE, " Outcallnum: " + Outcallnum + " FreeCallPrefix:" + FreeCallPrefix );

		// The icon is green when the original number starts with the free prefix, or with the
		// video prefix if one is configured. The length check keeps an unset video prefix from
		// matching every number.
		if((Callnumber!=null)&&((Callnumber.indexOf(FreeCallPrefix)==0)||((videocallprefix.length()>0)&&(Callnumber.indexOf(videocallprefix)==0))))
		{
			ImageView imageviewisfree = (ImageView) this.findViewById(R.id.isfreecall);
			imageviewisfree.setImageResource(R.drawable.valbetor_green);
		}
		else
		{
			ImageView imageviewisfree = (ImageView) this.findViewById(R.id.isfreecall);
			imageviewisfree.setImageResource(R.drawable.valbetor_red);	
		}
		String httpurl_team = getResources().getString(R.string.httpurl_str);

		String httpurl_req = httpurl_team+"CallSpecialFunction.aspx";
		
		JSONObject json = new JSONObject();
		try {
			json.put("PhoneNo",PhoneNo);
			json.put("CalledNum",Outcallnum);
			json.put("UDID",((Settings.Secure.getString(getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID))) ); 
			json.put("AppName",getString(R.string.app_name1));
			json.put("Lang",Concast.GetLanAndCurrency());
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		// The request is also kept in the httpurl_req and json_body fields, which ChechisFreeCall
		// overwrites later.
		String json_body = json.toString();
		this.httpurl_req = httpurl_req;
		this.json_body = json_body;
		
		// Relaxes the thread policy; the POST below runs on a worker thread.
		// StrictMode is only touched when the SDK level is above 9.
		if (Build.VERSION.SDK_INT > 9) {
	     StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	     StrictMode.setThreadPolicy(policy);
		}
 		// The POST runs on a worker thread with the request built above, so ChechisFreeCall
 		// cannot overwrite it, and the reply is parsed on the main thread.
		final String special_url = httpurl_req;
		final String special_body = json_body;
 		new Thread() {
			public void run() {
				try {
					// SendPostHttp blocks only this worker thread. A null or empty reply is passed
					// on and ignored by parse_call_special_feature1.
					final String ret = GCMIntentService.SendPostHttp(special_url,special_body,incall_main_wait.this);
					Log.d(THIS_FILE, " parse_call_special_feature1 SendPostHttp  ret: " + ret);
					incall_main_wait.this.runOnUiThread(new Runnable() {
						public void run() {
							incall_main_wait.this.parse_call_special_feature1(ret);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
 		}.start();
       
		call_process_user_icon =(ImageView) findViewById(R.id.call_process_user_icon);

		new Thread( ) {
		        public void run() {
		        	  Log.i(THIS_FILE,"cachedRemoteUri abc :" + Callnumber);
		        	  CallerInfo ci = CallerInfo.getCallerInfo(incall_main_wait.this, Callnumber);
		              if(ci !=null ){
		            	  if(ci.contactExists ) {
		            		  mHandler.sendMessage(mHandler.obtainMessage(LOAD_CALLER_INFO, (Object)ci));
		            	  }
		            }
		        }
		};
		
		String PhonePic = null;
		String PhoneName = null;
		String GroupID= null;
		String PhoneExt = null;
		// A separate adapter is opened for this lookup. If open throws SQLException, cc stays null
		// and the lookup is skipped.
		DBAdapter database = new DBAdapter(this);
		try 
		{
			database.open();	
		} 
		catch (SQLException e) 
		{
			database = null;
		}			
		Cursor cc = (database!=null) ? database.Getcludeinfo_By_id(Callnumber) : null;	
		byte[] PicByte = null;
		Bitmap bmp = null;	
		if(cc !=null)	
		{
			Log.d(THIS_FILE, "Getcludeinfo_By_id****************************  getCount:" +cc.getCount()+" Callnumber:" +Callnumber);
			// Columns are read by position (1, 3, 5, 6 and 8), so these indexes must match the
			// column order that Getcludeinfo_By_id returns.
			cc.moveToFirst();		
			if(cc.getCount()>0)	
			{	
				GroupID = cc.getString(1);	
				PhoneName = cc.getString(3);	
				PhoneExt = cc.getString(5);	
				PhonePic = cc.getString(6);	
				PicByte = cc.getBlob(8);	
				Log.d(THIS_FILE, "Getcludeinfo_By_id****************************  GroupID:" +GroupID+" PhoneName:" +PhoneName+" PhonePic:" +PhonePic+" Callnumber:" +Callnumber+" PhoneExt :" + PhoneExt);
				// A non-empty extension replaces the number shown, and the stored name replaces
				// the display name even when that name is null.
				if((PhoneExt!=null)&&(PhoneExt.length()>0))
				{
					call_process_usernumber.setText(PhoneExt);
				}
				call_process_username.setText(PhoneName);
				if(PicByte!=null)
				{
					Bitmap imge =  null;	
					// decodeByteArray returns null for bytes it cannot decode, which leaves bmp
					// null so that the contacts fallback below runs.
					imge = BitmapFactory.decodeByteArray(PicByte, 0, PicByte.length);	
					bmp = imge;
					if(imge != null)
					{
						call_process_user_icon.setImageBitmap(imge);	
					}
				} 
			}
			cc.close();
		}
		Bitmap photo = bmp;

		// No stored picture: fall back to the phone's contacts, also trying the number with a 0 after the country code
		if(photo == null ){
			// This lookup runs synchronously inside onCreate; only the resulting UI update is
			// posted through mHandler.
			CallerInfo ci = CallerInfo.getCallerInfo(incall_main_wait.this, Callnumber);
			if(ci !=null && ci.contactExists ) {
				mHandler.sendMessage(mHandler.obtainMessage(LOAD_CALLER_INFO, (Object)ci));
			}
			else
			{
				String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode", "");
				if(Callnumber.indexOf(countrycode)==0)
				{
					// Tries the local form of the number. For example, country code "44" and
					// number "44123" give "440123".
					String newnumber = countrycode + "0" + Callnumber.substring(countrycode.length());
					CallerInfo ci1 = CallerInfo.getCallerInfo(incall_main_wait.this, newnumber);
					if(ci1 !=null && ci1.contactExists ) {
						mHandler.sendMessage(mHandler.obtainMessage(LOAD_CALLER_INFO, (Object)ci1));
					}
				}
			}
		}	
		
		// Reset before polling starts, so that a "1" left from an earlier call does not make
		// Close_ui close the screen on its first check.
		cfprefProviderWrapper.setPreferenceStringValue("calloutreceive", "0");
		this.FreeCallPrefix = cfprefProviderWrapper.getPreferenceStringValue("FreeCallPrefix", "F5711E");
		this.PaidCallPrefix = cfprefProviderWrapper.getPreferenceStringValue("PaidCallPrefix", "515460");
		Log.i(THIS_FILE, "cachedRemoteUri Callnumber :" + Callnumber+" FreeCallPrefix:"+this.FreeCallPrefix+" PaidCallPrefix:"+this.PaidCallPrefix);
		if(Callnumber.equalsIgnoreCase("Unknown") == false)
		{
			String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode", "");
			// Reverses the form tried above: with country code "44", "440123" becomes "44123".
			if(Callnumber.indexOf(countrycode+"0")==0)
			{ 
				Callnumber = countrycode + Callnumber.substring(countrycode.length()+1);
			}
			// Types "1" and "1005" wait for the subscription check, and parse_call_special_feature
			// places the call only on success. Any other type is placed after 500 ms.
			if((gCalltype!=null)&&gCalltype.equalsIgnoreCase("1"))
			{
				ChechisFreeCall(Callnumber);
			}
			else if((gCalltype!=null)&&gCalltype.equalsIgnoreCase("1005"))
			{
				ChechisFreeCall(Callnumber);
			}
			else
				Call_makecall(Callnumber,gCalltype,500);
		}
    	// Both timers run on mHandler: the 20-second give-up, and a poll that starts after 2
    	// seconds and then repeats every second.
    	Call_hungup();
		this.Close_ui(2000);
    }	
    
    public void onClick(View v) {
		final int id = v.getId();
    	switch (id) {		
    	case 0: {
    		break;
    		}
    	}
    }
	
	/**
	 * Back is consumed, so it does not leave this screen. The screen closes through Close_ui, the
	 * timeout or the dialog's cancel button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
                
                case KeyEvent.KEYCODE_BACK: {
                	return true;
                }
                
        }
        return super.onKeyDown(keyCode, event);
    }
 
    /**
     * Cancels the pending timeout so that it cannot fire after destruction. The polling runnables
     * check isFinishing before they call or reschedule.
     */
    public void onDestroy() {
		super.onDestroy();
		if((this.Call_hungup!=null))
		{
			mHandler.removeCallbacks(this.Call_hungup);
		}
	}
    
    /**
     * The argument is only logged. The broadcast always carries type "call_noresponse", and the
     * method always returns 0.
     */
    public int SendNotifToHome_callfail(String result){
    	Log.d(THIS_FILE, "SendNotifToHome_callfail  code:"+result);
   	Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");

    	intent.putExtra("type", "call_noresponse");
    	sendBroadcast(intent);
    	
        return 0;
    }
    
	public void Call_hungup()
	{
        Message msg = new Message();   	
        // Runs only if Close_ui has not removed it first. It reports no response, sends HUNGUP
        // only when calloutreceive is "1", and then finishes the activity.
        this.Call_hungup = new Runnable() {
			public void run() { 
				incall_main_wait.this.SendNotifToHome_callfail("call_noresponse");
				Intent intent = new Intent("com.Valbetor.service.HUNGUP");
				String calloutreceive =incall_main_wait.this.cfprefProviderWrapper.getPreferenceStringValue("calloutreceive", "0");
				if( (calloutreceive!=null)&&(calloutreceive.equalsIgnoreCase("1")))
				{
					incall_main_wait.this.sendBroadcast(intent);
				}
				incall_main_wait.this.finish();
			}
        };
        mHandler.postDelayed(this.Call_hungup, 20000);
	}
        
	
	public void Call_makecall(final String number ,final String calltype, int delay)
	{
        Message msg = new Message();   	
        Runnable makecall = new Runnable() {
			public void run() { 
				// Keeps retrying every 3000 ms until sip_connect becomes true, and stops once the
				// activity is finishing.
				if(incall_main_wait.this.isFinishing()) return;
				if(GetPhoneBook.sip_connect == false )
				{
					incall_main_wait.this.Call_makecall(number,calltype,3000);
				}
				else
					incall_main_wait.this.make_call(number,calltype);
			}
        };
        mHandler.postDelayed(makecall, delay);
	}
	
	 public void make_call(String number,String calltype)
	 {
		// All leading zeros are removed, so "0044123" becomes "44123".
		if((number!=null)&&(number.indexOf("0")==0))
		{
			number = number.replaceAll("^(0+)", "");
		}
	
		Intent intent = new Intent("com.Valbetor.service.ACTION_HOME_PROCESS_MAKE_CALL");
		// A support_home value of 0 selects the chat service's make-call action; any other value
		// keeps the home-process action.
		if(SipHome.support_home == 0)
		{
			intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_MAKE_CALL");
		}
		intent.putExtra("number", number);
		intent.putExtra("calltype", calltype);
		sendBroadcast(intent);
	}

	// Polls until the call has been received, then closes this screen
	public void Close_ui(int timewait)
	{
        Message msg = new Message();   	
        Runnable makecall = new Runnable() {
			public void run() { 
				// Once the preference reads "1", the timeout is cancelled and the activity
				// finishes.
				String calloutreceive =incall_main_wait.this.cfprefProviderWrapper.getPreferenceStringValue("calloutreceive", "0");
				if((calloutreceive!=null)&&(calloutreceive.equalsIgnoreCase("1")))
				{
					if((incall_main_wait.this.Call_hungup!=null)){
						incall_main_wait.this.mHandler.removeCallbacks(incall_main_wait.this.Call_hungup);
					}
					
					incall_main_wait.this.Call_hungup = null;
					incall_main_wait.this.finish();
				}
				// After finish(), isFinishing is true and polling stops; otherwise the preference
				// is checked again in 1000 ms.
				if(!incall_main_wait.this.isFinishing()) incall_main_wait.this.Close_ui(1000);
			}
        };
        mHandler.postDelayed(makecall, timewait);
	}

	public String httpurl_req = "";
	public String json_body = "";
	public void ChechisFreeCall(String Callnum)
	{
		String httpurl_team = getResources().getString(R.string.httpurl_checkfreecall);
		String httpurl_req = httpurl_team+"checkValbetorSubs";
		JSONObject json_ = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			// Produces the body {"checkValbetorSubs":{"called":Callnum}}.
			json.put("called",Callnum);
			json_.put("checkValbetorSubs", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json_body = json_.toString();		
		this.httpurl_req = httpurl_req;
		this.json_body = json_body;
		
		if (Build.VERSION.SDK_INT > 9) {
	     StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	     StrictMode.setThreadPolicy(policy);
		}
		// The url and body are copied into finals, so the worker thread posts this exact request
		// even if the fields change later.
		final String check_url = this.httpurl_req;
		final String check_body = this.json_body;
 		new Thread() {
			public void run() {
				try {
					final String ret = GCMIntentService.Check_FreeCall_SendPostHttp_req(check_url,check_body,incall_main_wait.this);
					Log.d(THIS_FILE, " Check_FreeCall_SendPostHttp_req ret: " + ret);
					incall_main_wait.this.runOnUiThread(new Runnable() {
						public void run() {
							// A reply that arrives after the screen began finishing is dropped, so
							// no call or dialog follows a closing screen.
							if(!incall_main_wait.this.isFinishing())
								parse_call_special_feature(ret);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
 		}.start();
	
	}
	
	public void parse_call_special_feature1(String ret)
	{
		// Only the SRTP field changes anything. A null or empty reply, or invalid JSON, leaves the
		// SRTP mode as it was.
		if((ret==null)||(ret.length()==0))return;
		Log.d(THIS_FILE, " parse_call_special_feature ret: " + ret);

		JSONObject jsonObj;
		String RetCode = "";
		String SRTP = "";
		String Recording = "";
		String VideoCall = "";
		try {
			jsonObj = new JSONObject(ret);
			if(jsonObj.isNull("RetCode")==false)
				RetCode = jsonObj.getString("RetCode");
			if(jsonObj.isNull("SRTP")==false)
				SRTP = jsonObj.getString("SRTP");
				if(jsonObj.isNull("Recording")==false)
					Recording = jsonObj.getString("Recording");
				if(jsonObj.isNull("VideoCall")==false)
					VideoCall = jsonObj.getString("VideoCall");
			ImageView imageviewisfree = (ImageView) this.findViewById(R.id.issrtp);
			ImageView imageviewisrecording = (ImageView) this.findViewById(R.id.isserverrecord);
			// "Y" in any case, with the issrtp view in the layout, sets SRTP mode 2 on
			// Dialer.service. Any other value, including a missing field, sets mode 0, but only if
			// that view and the service both exist.
			if((SRTP!=null)&&SRTP.equalsIgnoreCase("Y")&&(imageviewisfree!=null))
			{
				try
				{
					System.out.println("app_acc_set_srtp---incall main---------------------------------app_acc_set_srtp mode:" + 2);
					if(Dialer.service != null){
						Dialer.service.app_acc_set_srtp(2);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					if((imageviewisfree!=null)&&(Dialer.service != null)){
						Dialer.service.app_acc_set_srtp(0);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
	}
	
	public void parse_call_special_feature(String ret)
	{
		if((ret==null)||(ret.length()==0))return;
		Log.d(THIS_FILE, " parse_call_special_feature ret: " + ret);

		JSONObject jsonObj;
		String status = "";
		try {
			jsonObj = new JSONObject(ret);
			JSONObject subJObj;
			if(jsonObj.isNull("checkValbetorSubsResponse")==false)
			{
				subJObj = jsonObj.getJSONObject("checkValbetorSubsResponse");
				if(subJObj.isNull("return")==false)
					status = subJObj.getString("return");
			}
			
			// The call proceeds only on {"checkValbetorSubsResponse":{"return":"000000:Success"}}.
			// Any other reply offers the paid-call dialog, and malformed JSON places no call.
			if((status!=null)&&status.equalsIgnoreCase("000000:Success"))
			{
				Call_makecall(Callnumber,gCalltype,500);
			}
			else
			{
				final String errcode = getResources().getString(R.string.canusepaidcall);
				// The dialog is an inner class of this activity, so its buttons act directly on
				// this activity's Callnumber and gCalltype.
				Dialog errpshowDialog = new userpaidcallpshowDialog(this,errcode,1021);
				errpshowDialog.getWindow();			
				errpshowDialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

	 /**
	  * Asks whether to retry the call as a paid call. OK switches the call type and prefix and
	  * redials, while Cancel closes the whole waiting screen.
	  */
	 public class userpaidcallpshowDialog extends Dialog implements android.view.View.OnClickListener{
	    	public userpaidcallpshowDialog(Context context,String errcode,int type) {
	    		super(context);
	    		this.context = context;
	    		this.errcode = errcode;
	    		this.type = type;
	    	}	
	    	public Context context=null;
	    	public String errcode = "";
	    	public String errMsg = "";
	    	public int type;
	    	public void onCreate(Bundle savedInstanceState) {
	    		super.onCreate(savedInstanceState);
	    		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		setContentView(R.layout.userpaidcall);
	    		Window wi = this.getWindow();
	    		WindowManager.LayoutParams p = wi.getAttributes();
	    		Button 	caseed_hihi_ok = (Button) findViewById(R.id.login_hihi_ok);
	    		Button 	caseed_hihi_cancel = (Button) findViewById(R.id.login_hihi_cancel);
	    		
	    		caseed_hihi_ok.setOnClickListener(this);
	    		caseed_hihi_cancel.setOnClickListener(this);
	    		TextView errmegshow = (TextView) findViewById(R.id.error_msg_show);
	    		
	    		// A null errcode leaves the shown message empty.
	    		if(errcode!=null)
	    		{
	    			errMsg = errcode;
	    		}
		    	errmegshow.setText(errMsg);
				Log.d(THIS_FILE, " getHeight:--" + incall_main_wait.this.getWindowManager().getDefaultDisplay().getHeight());
				Log.d(THIS_FILE, " getWidth:--" + incall_main_wait.this.getWindowManager().getDefaultDisplay().getWidth());
				// The dialog width is 95% of the display; on a 720-pixel-wide display, (int)(720 *
				// 0.95) = 684. The height wraps the content.
				p.width =  (int) (incall_main_wait.this.getWindowManager().getDefaultDisplay().getWidth() * 0.95);
				p.height =  WindowManager.LayoutParams.WRAP_CONTENT;
				Log.d(THIS_FILE, " height:--" + p.height+" width:"+p.width );
				wi.setAttributes(p);
			}
			@Override
			public void onClick(View v) {
			final	int oi = v.getId();
			switch (oi) {
   	    		case R.id.login_hihi_ok:
					gCalltype = "2";
					// replaceFirst treats FreeCallPrefix as a regular expression and replaces its
					// first match wherever it occurs. With the default prefixes, "F5711E123"
					// becomes "515460123", and this retry skips the subscription check.
					Callnumber = Callnumber.replaceFirst(FreeCallPrefix,PaidCallPrefix);
					Call_makecall(Callnumber,gCalltype,500);
					
			    	dismiss();
					break;
   	    		case R.id.login_hihi_cancel:
			    	dismiss();
					// Cancel ends the waiting screen as well as the dialog, and onDestroy then
					// removes the 20-second timeout.
					finish();
					break;
			    default:
					break;
			}
			}
	  }
	 
}
