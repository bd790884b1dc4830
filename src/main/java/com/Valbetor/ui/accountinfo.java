/*
 * Shows the stored account number, the balance, the linked phone numbers and three add-on service
 * rows, and lets the user choose one linked number as the display number. onCreate binds to
 * httpgetdataserver. Once connected, the screen registers its own Messenger and sends the
 * phone-info request (200010). Each request goes out as MSG_SET_INT_VALUE, with the request id in
 * arg1 and a String array in obj. Replies come back to httpClientHandler_dailer as
 * MSG_SET_STRING_VALUE, carrying a "requestid" and a JSON string under "str1". The reply handler,
 * the row click listener and PhoneLinkAdapter all share listItem_linkphone and DisplayNo, which
 * decide row order and which row is highlighted.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class accountinfo extends Activity implements  View.OnClickListener
{
	/**
	 * Created in onCreate before the bind starts, so it exists when the connection callback reads
	 * "PhoneNo". Replies also use it to persist "DisplayNo".
	 */
	public PreferencesProviderWrapper prefProviderWrapper ;
	/**
	 * Overwritten by the "PhoneNo" field of a successful 200010 reply. Methods that need the
	 * account number read it from preferences into locals of the same name instead.
	 */
	public String PhoneNo="";
	public String CountryCode ="";
    public static final String THIS_FILE = "accountinfo";
    /**
     * Refilled from ANDROID_ID and app_name1 before each request is built, so both fields hold the
     * latest values when passed to the Send_ methods.
     */
    public String UDID = "";
    public String AppName = "";
    /**
     * Holds the return value of bindService. It gates sendMessageToService and
     * doUnbindhttpgetService, and stays true after a disconnect so unbinding still happens.
     */
    public boolean mhttpgetIsBound = false;
	/**
	 * Set as replyTo on every outgoing message, so the service's replies reach
	 * httpClientHandler_dailer. That handler uses the looper of the thread that constructs the
	 * activity.
	 */
	public  final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. Every send checks it
	 * first.
	 */
	public android.os.Messenger mService_callingcard_dailer = null;
	static public int GET_HTTP_DATA_STATE = 0;
	/**
	 * Runs on the main thread after onCreate has returned, so the list, the adapter and
	 * prefProviderWrapper already exist when the first request goes out.
	 */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() 
	{
		
        public void onServiceConnected(ComponentName arg0, IBinder arg1) 
        {
        	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
            mService_callingcard_dailer = new android.os.Messenger(arg1);
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
             try 
             {
                  // Registration must reach the service before any request, so that it knows where
                  // to reply. The bundle tags this client with ModuleName "accountinfo".
                  Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                  msg.replyTo = httpdailerMessenger;
              	  String ModuleName = "accountinfo";
                  Bundle b = new Bundle();  
	              b.putString("ModuleName", ModuleName);  
	              msg.setData(b); 
                  mService_callingcard_dailer.send(msg);
                  UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    		      AppName = getString(R.string.app_name1);;
    		      String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo","");
    		      // The first data load is started here, on connection, so nothing is requested
    		      // until the binding succeeds.
    		      Send_GetPhoneInfo_Req(PhoneNo, UDID, AppName);
                  
             }
             catch (RemoteException e) 
             {
                  
             }
            
       }

       // Only the Messenger is cleared. mhttpgetIsBound keeps its value, so onDestroy still
       // unbinds.
       public void onServiceDisconnected(ComponentName arg0) 
      {
                    
           mService_callingcard_dailer = null;
     }
     };
        
    /**
     * Message codes shared with the service. Requests go out as MSG_SET_INT_VALUE, replies are
     * handled as MSG_SET_STRING_VALUE, and the other two mark registration.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_INT_VALUE = 3;
    public static final int MSG_SET_STRING_VALUE = 4;
    public ListView ringsetting_listview = null;
    
    /**
     * The adapter's backing list. Each entry maps "PhoneNo" and "PhoneType" to strings. The list
     * object itself is never replaced, only cleared and refilled, because the adapter holds this
     * exact reference.
     */
    public ArrayList<HashMap<String, Object>> listItem_linkphone = null;
    public PhoneLinkAdapter listItem_linkphone_Adapter  = null;
    
    /**
     * The number currently chosen for display. Replies 200010 and 200011 set it. PhoneLinkAdapter
     * colours the matching row red, and list rebuilds move that row to index 0.
     */
    public String DisplayNo ="";
   
    
    
    /**
     * Fills the account number from preferences, starts the bind, wires the three buttons, and
     * attaches an initially empty list to the adapter. The rows only appear once the 200010 reply
     * arrives.
     */
    public void onCreate (Bundle savedInstanceState)
    {
    	 super.onCreate(savedInstanceState);
         this.setContentView(R.layout.accountinfo);
 
         prefProviderWrapper = new PreferencesProviderWrapper(this);
         // Shows "" when no "PhoneNo" preference has been stored yet.
         TextView am = (TextView) this.findViewById(R.id.account_number);
         String AccountNo= prefProviderWrapper.getPreferenceStringValue("PhoneNo","");
         am.setText(AccountNo);
         
        UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	AppName = getString(R.string.app_name1);;
    	Log.d(THIS_FILE, "onCreate UDID:"+UDID+" AppName:"+AppName+" PhoneNo:"+AccountNo+" CountryCode:"+CountryCode);
         
        doBindhttpgetService();
 	   	findViewById(R.id.goback).setOnClickListener(this);
 	   	findViewById(R.id.buttonclean).setOnClickListener(this);
 	   	findViewById(R.id.moneyout).setOnClickListener(this);
 	   	
 	   	ringsetting_listview = (ListView) this.findViewById(R.id.ringsetting_listview);
 	    this.listItem_linkphone = new ArrayList<HashMap<String, Object>>();
 	    
 	    // Rows are filled by the getView override below, which reads the "PhoneNo" and "PhoneType"
 	    // map keys directly.
 	    listItem_linkphone_Adapter = new PhoneLinkAdapter(this, listItem_linkphone, R.layout.linkphonesitem,
			    new String[]{"contactIcon","name","number","operate_option"},
				new int[]{R.id.contactIcon,R.id.name,R.id.phonenumber,R.id.operate_option}
		);
		
		ringsetting_listview.setAdapter(listItem_linkphone_Adapter);
		
		ringsetting_listview.setOnItemClickListener(new  AdapterView.OnItemClickListener() 
   	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				  // A tap on a row opens a confirmation for that row's number. Nothing changes
				  // until the user presses OK and the 200011 reply comes back.
				  if(position>=0 && position<=listItem_linkphone.size())
				  {
					  HashMap<String, Object> map = listItem_linkphone.get(position);
				      String PhoneNo= (String) map.get("PhoneNo");
				      String PhoneType= (String) map.get("PhoneType");
				      
				      
				      // The number is passed twice: msg_str is what gets sent on OK, and showmsg
				      // is what gets put into the prompt text.
				      Dialog setdisplayno_dialog= new SetDisplayNoDialog(accountinfo.this,PhoneNo,PhoneNo); 
				      Window dialogWindow = setdisplayno_dialog.getWindow();
				      // Touches outside the dialog are ignored, so the dialog closes only through
				      // its buttons or the back key.
				      setdisplayno_dialog.setCanceledOnTouchOutside(false);
				      setdisplayno_dialog.show();
				  }
			}
		});
   	    
    }
 
    public void onResume()
    {
    	super.onResume(); 
    
	}
    
    /**
     * Unbinding runs before super.onDestroy, so the unregister message is sent while the Messenger
     * is still usable.
     */
    public void onDestroy ()
    {
    	doUnbindhttpgetService();
    	super.onDestroy();
    }
    
    /**
     * buttonclean opens leavereason. moneyout opens register_acc with extra "isregister" = "1".
     * Both then finish this screen, so back does not return here. goback only finishes.
     */
    public void onClick(View v)
    {
    	int mymenuid = v.getId();
    	System.out.println("getid="+mymenuid);
    	switch(mymenuid)
    	{
	      case R.id.buttonclean:
	       {
	    	   Intent intent = new Intent();
	    	   intent.setClass(accountinfo.this, leavereason.class);
	    	   startActivity(intent);
	    	   
	    	   finish();
	    	   break;
	       }
	      case R.id.moneyout:
	       {
	    	   
	    	   Intent intent = new Intent();
	    	   intent.putExtra("isregister","1");
	    	   intent.setClass(accountinfo.this, register_acc.class);
	    	   startActivity(intent);
	    	   
	    	   finish();
	    	   break;
	       }
	      case R.id.goback:
	       {
	    	   finish();
	 		   break;
	       }
    	}
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		 System.out.println("login onActivityResult--->");
		 super.onActivityResult(requestCode, resultCode, intent);
		
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	Log.d(THIS_FILE, "onKeyDown keyCode:"+keyCode+" event:"+event);
    	return super.onKeyDown(keyCode, event);
    }
    
    private boolean isDigit(String strNum) 
    { 
    	 // Requires the whole string to be one or more ASCII digits: "0123" matches, while "" and
    	 // "12a" do not.
    	 Pattern pstr = Pattern.compile("[0-9]{1,}"); 
    	 Matcher mstr =  pstr.matcher(strNum); 
    	 return mstr.matches();
    }
    
    public void doBindhttpgetService()
	{
    	Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
    	// Binds through the application context, so the unbind call below must use the same
    	// context.
    	mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, 
    						   httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
    	Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	}
    
    public void doUnbindhttpgetService()
	{
    	Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
    	// Sends the unregister message first, so the service stops replying to this Messenger,
    	// then unbinds. The flag is reset afterwards, so a second call does nothing.
    	if (mhttpgetIsBound)
		{
    		if (mService_callingcard_dailer != null)
    		{
             try 
			 {
               Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
               msg.replyTo = httpdailerMessenger;
               mService_callingcard_dailer.send(msg);
             }
             catch (RemoteException e) 
			 {
			 }
    		}
    		if( mConnection_callingcard_http!=null && mhttpgetIsBound)
    			getApplicationContext().unbindService(mConnection_callingcard_http);
    		mhttpgetIsBound = false;
    	}
	}
    
    private void sendMessageToService(int intvaluetosend, String[] msgtosend) 
   	{
   		// When not bound or not yet connected, the request is dropped without notice, and a
   		// RemoteException is swallowed too.
   		if (mhttpgetIsBound) 
   		{
   	        if (mService_callingcard_dailer != null) 
   			{
   	            try
   				{
   	       	    	Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
   	                // arg1 carries the request id that the reply echoes back as "requestid"; obj
   	                // carries the parameter array.
   	                Message msg = Message.obtain(null,
   	                                               MSG_SET_INT_VALUE, intvaluetosend, 0, msgtosend);
   	                msg.replyTo = httpdailerMessenger;
   	                mService_callingcard_dailer.send(msg);
   	            }
   				catch (RemoteException e) 
   				{
   	            }
   	        }
   		}
   	}
    
    /**
     * Array layout shared by all three Send_ methods: 0 is the URL resource, 1 the account phone,
     * 2 UDID, 3 app name, 4 Concast.GetLanAndCurrency(). Here 5 is the card number, and slots 6 to
     * 9 stay null. A progress box opens first and is dismissed when any string reply arrives.
     */
    public void Send_CardNum_req(String DialPadNo,String CardNum,String UDID,String AppName)
    {
        CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait), false, null);
        String[] getarr = new String[10];
         getarr[0] = getResources().getString(R.string.httpurl_str_othe);
         getarr[1] = DialPadNo;
         getarr[2] = UDID;
         getarr[3] = AppName;
         getarr[4] = Concast.GetLanAndCurrency();
         getarr[5] = CardNum;
         
         Log.d(THIS_FILE, "MSG_VALBETOR_GetSettlement getarr:"+getarr);
         // request id of the card number request
         sendMessageToService(200007, getarr);
    }
    
    /**
     * Same layout as above with slots 5 to 9 left null. Its reply fills the balance, the linked
     * phone list and the service rows.
     */
    public void Send_GetPhoneInfo_Req(String DialPadNo,String UDID,String AppName)
    {
    	 CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait), false, null);
         String[] getarr = new String[10];
         getarr[0] = getResources().getString(R.string.httpurl_str_othe);
         getarr[1] = DialPadNo;
         getarr[2] = UDID;
         getarr[3] = AppName;
         getarr[4] = Concast.GetLanAndCurrency();
         
         Log.d(THIS_FILE, "Send_GetPhoneInfo_Req getarr:"+getarr);
         // request id of the phone info request
         sendMessageToService(200010, getarr);
        
    }
    
    /**
     * Slot 5 carries the number chosen as the new display number. The reply is handled under
     * requestid "200011".
     */
    public void Send_SetDisplayNo(String DialPadNo,String CallingNo,String UDID,String AppName)
    {
    	 CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait), false, null);
         String[] getarr = new String[10];
         getarr[0] = getResources().getString(R.string.httpurl_str_othe);
         getarr[1] = DialPadNo;
         getarr[2] = UDID;
         getarr[3] = AppName;
         getarr[4] = Concast.GetLanAndCurrency();
         getarr[5] = CallingNo;
         
         Log.d(THIS_FILE, "Send_SetDisplayNo getarr:"+getarr);
         // request id of the display number request
         sendMessageToService(200011, getarr);
    }

    /**
     * Declared as an inner class, so it can reach the activity's prefProviderWrapper and
     * Send_SetDisplayNo directly.
     */
    public class SetDisplayNoDialog extends Dialog implements View.OnClickListener
    {
    	public Context context = null;
    	public String errMsg = "";
    	public String msg_str = "";
    	public String showmsg;
    	
    	public SetDisplayNoDialog(Context context, String msg_str, String showmsg)
    	{
    		super(context);
    		this.context = context;
    		this.msg_str = msg_str;
    		this.showmsg = showmsg;
    		Log.d(THIS_FILE, "SetDisplayNoDialog msg_str:--"+msg_str+" showmsg:"+showmsg);
    	}
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState)
    	{
    		super.onCreate(savedInstanceState);
    		// requestWindowFeature has to run before setContentView, or the window feature cannot
    		// be applied.
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		setContentView(R.layout.setdisplayno);
    		
    		WindowManager.LayoutParams params = getWindow().getAttributes();
    		Button ok = (Button) findViewById(R.id.login_hihi_ok);
    		Button cancel = (Button) findViewById(R.id.login_cancel);
    		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    		cancel.setOnClickListener(this);
    		ok.setOnClickListener(this);
    		
    		TextView msgView = (TextView) findViewById(R.id.error_msg_show);
    		// String.replace swaps every "xxx" in the account_confirmsetdisplayno text for the
    		// number shown.
    		msgView.setText(accountinfo.this.getResources().getString(R.string.account_confirmsetdisplayno).replace("xxx", showmsg));
    		
    		Log.d(THIS_FILE, " getHeight:--"+((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
    		Log.d(THIS_FILE, " getWidth:--"+((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
    		
    		// The context is cast to Activity, so this dialog needs an Activity, here
    		// accountinfo.this. The width is 95% of the screen width: a 1080 px screen gives
    		// (int)(1026.0) = 1026 px.
    		double screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    		params.width = (int) (screenWidth * 0.95);
    		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    		Log.d(THIS_FILE, " height:--"+params.height+" width:"+params.width);
    		getWindow().setAttributes(params);
    	}
    	
    	@Override
    	public void onClick(View v)
    	{
    		// OK sends the request with the stored "PhoneNo" as the account and msg_str as the new
    		// display number. Both buttons then dismiss the dialog. The list itself only changes
    		// once the 200011 reply arrives.
    		int id = v.getId();
    		if(id == R.id.login_hihi_ok)
    		{
    			accountinfo.this.UDID = Settings.Secure.getString(accountinfo.this.getContentResolver(), Settings.Secure.ANDROID_ID);
    			accountinfo.this.AppName = accountinfo.this.getString(R.string.app_name1);
    			String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo","");
    			Send_SetDisplayNo(PhoneNo, msg_str, accountinfo.this.UDID, accountinfo.this.AppName);
    		}
    		dismiss();
    	}
    }

    /**
     * Runs on the handler's looper, so it can touch views and listItem_linkphone directly. Only
     * MSG_SET_STRING_VALUE is handled here; every other code goes to the base Handler.
     */
    public class httpClientHandler_dailer extends Handler
   	{

       	 public void handleMessage(Message msg) 
   		 {
   	        
   	            switch (msg.what) 
   				{
   	                case MSG_SET_STRING_VALUE:
   	                	
   	                	
   	                	Log.d(THIS_FILE, "testhttp getresult result "+
   							"   Balance $"+msg.getData().getString("balance")+
   							"  Charge $"+msg.getData().getString("charge")+
   							"  requestid-"+msg.getData().getString("requestid")+
   							"  Min.Rate-"+msg.getData().getString("rate")+
   							"  AreaName-"+msg.getData().getString("areacode")+
   							"  MaxTalkTime-"+msg.getData().getString("min")+
   							"  ErrorCode-"+msg.getData().getString("errorcode")+
   							"  NewAccount-"+msg.getData().getString("newAccount"));
						    
   	                	
						    Log.d(THIS_FILE, "handleMessage result ErrorCode :"+msg.getData().getString("errorcode"));
	                	    
	                	    
	                	    // The progress box is dismissed before the request id is checked, so
	                	    // every string reply closes it, whichever request it answers.
	                	    CustomProgress.dimiss();
	                	    
	                	 
				        	String requestid;
				        	requestid = msg.getData().getString("requestid");
				        	
				        	// In each branch, RetCode "-1" and RetMessage "Failed" stay in place
				        	// when a key is missing or the JSON fails to parse. Only RetCode "00",
				        	// compared ignoring case, counts as success.
				        	if(requestid.equals("200011"))
				        	{
				        
				        		String str1 = msg.getData().getString("str1");
				        		
				        		Log.d(THIS_FILE, ">MSG_VALBETOR_SetDisplayNo_Req str:"+str1);
						   
				        		String RetCode="-1";
				        		String RetMessage="Failed";
				        		JSONObject jsonnumber = null;
				        		try 
				        		{
				        			jsonnumber = new JSONObject(str1);
				        			if( !jsonnumber.isNull("RetCode") )
				        			{
				        				RetCode = jsonnumber.getString("RetCode");
				        			}
				        		
				        			if( !jsonnumber.isNull("RetMessage") )
				        			{
									        RetMessage = jsonnumber.getString("RetMessage");
								     
				        			}
				        			
				        			if( !jsonnumber.isNull("DisplayNo") )
				        			{
				        				// This is written before RetCode is checked, so a returned
				        				// DisplayNo is stored and used for highlighting even when
				        				// the call reports failure.
				        				DisplayNo = jsonnumber.getString("DisplayNo");
				        				prefProviderWrapper.setPreferenceStringValue("DisplayNo",DisplayNo);
									}
				        		} 
				        		catch (JSONException e) 
				        		{
				        			e.printStackTrace();
				        		}
				        		
				        		
				        		if(RetCode!=null && RetCode.equalsIgnoreCase("00"))
			   				 	{
				        			// The current rows are copied, the first row whose number
				        			// equals DisplayNo is moved to the front, and the result is
				        			// written back into the same list object. For example, rows A,
				        			// B, C with DisplayNo C become C, A, B.
				        			ArrayList<HashMap<String, Object>> listItem_mew = new ArrayList<HashMap<String, Object>> ();
				        			  
				        			listItem_mew.addAll(listItem_linkphone);	  
				        			// move the display number to the top of the list
				        			for(int i=0;DisplayNo!=null && DisplayNo.length()>0 && i<listItem_mew.size();i++)
				        			{
				        				HashMap<String, Object> map = (HashMap<String, Object>) listItem_mew.get(i);
				        				String PhoneNo= (String) map.get("PhoneNo");
				        				if(PhoneNo!=null && PhoneNo.equalsIgnoreCase(DisplayNo))
				        				{
				        					listItem_mew.remove(i);
				        					listItem_mew.add(0, map);
				        					break;
				        				}
				        				
				        			}
				        			
				        			listItem_linkphone.clear();
				        			listItem_linkphone.addAll(listItem_mew);
				        			listItem_mew = null;
				        			
				        		        
				        			// Redraws the rows, so the red highlight follows the new
				        			// DisplayNo.
				        			listItem_linkphone_Adapter.notifyDataSetChanged();
				        			
				        			// The re-register action is broadcast only after a successful
				        			// change.
				        			Intent intent = new Intent("com.Valbetor.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
									sendBroadcast(intent);
									
				        		}
								else
				        		{
				        			
				        			// On failure, the server's RetMessage, or "Failed", is shown
				        			// through MsgErrorshowDialog with code 1001.
				        			Dialog myDialog= new MsgErrorshowDialog(accountinfo.this,RetMessage,1001); 
								    Window dialogWindow = myDialog.getWindow();
								    myDialog.show();
				        			
				        		}
				        	}
				        	else if(requestid.equals("200010"))
				        	{
				        		
				        		
				        	
					            String str1 = msg.getData().getString("str1");
					            
					            
					            
					            Log.d(THIS_FILE, ">MSG_VALBETOR_GetPhoneInfo_Req str:"+str1);  
						   
					            JSONArray arry_LinkPhones = null;
					            JSONArray arry_AddServieces = null;
					            
					            // Balance shows "0" when the reply lacks it. The other defaults
					            // follow the same pattern as in the 200011 branch.
					            String Balance="0";
					            String RetCode="-1";
					            String RetMessage="Failed";
					            JSONObject jsonnumber = null;
					            try 
					            {
					            	jsonnumber = new JSONObject(str1);
						            if( !jsonnumber.isNull("LinkPhones") )
						            {
						            	arry_LinkPhones = jsonnumber.getJSONArray("LinkPhones");
						            }
						            	
						            if( !jsonnumber.isNull("DisplayNo") )
						            {
						            	DisplayNo = jsonnumber.getString("DisplayNo");
						            	prefProviderWrapper.setPreferenceStringValue("DisplayNo",DisplayNo);
						            }
										
						            	
						            if( !jsonnumber.isNull("Balance") )
						            {
						            	Balance = jsonnumber.getString("Balance");
						            }
											
						        		if( !jsonnumber.isNull("PhoneNo") )
						        		{
						        			// Assigns the activity field, not a local.
						        			PhoneNo = jsonnumber.getString("PhoneNo");
										}
						            	
							        	if( !jsonnumber.isNull("RetCode") )
							        	{
							        	    RetCode = jsonnumber.getString("RetCode");
										}
														
							        	if( !jsonnumber.isNull("RetMessage") )
							        	{
							        	    RetMessage = jsonnumber.getString("RetMessage");
										}
						        		
						        		if( !jsonnumber.isNull("AddServieces") )
						        		{
							        	    arry_AddServieces = jsonnumber.getJSONArray("AddServieces");
							        	}
														
					            }
					            catch (JSONException e) 
					            {
					            	e.printStackTrace();
					            }
					            
					            if(RetCode!=null && RetCode.equalsIgnoreCase("00"))
					   	     	{
					            	
					            // On success, the balance text, the linked phone rows and the
					            // service rows are updated in that order. On failure, only the
					            // error dialog is shown and the old values stay on screen.
					            TextView sb = (TextView) accountinfo.this.findViewById(R.id.mybalance);    	
					            sb.setText(Balance);
					            
					            
					            
					            // The list is emptied and each link phone is added again. The one equal to
					            // DisplayNo (ignoring case) goes to index 0, and the rest are
					            // appended in reply order. A missing PhoneNo or PhoneType becomes
					            // "".
					            listItem_linkphone.clear();
					            // The list view is told the rows are gone before they are added
					            // again.
					            listItem_linkphone_Adapter.notifyDataSetChanged();
					            for( int i=0;arry_LinkPhones!=null && i<arry_LinkPhones.length(); i++ )
					            {
					            	HashMap<String, Object> map = new HashMap<String, Object>();
					            	
	                    	        JSONObject json_data;
	                    	        String PhoneNo="";
	                    	        String PhoneType="";
	                    	        try 
	                    	        {
	                    	        	json_data = arry_LinkPhones.getJSONObject(i);
							
	                    	        	if( !json_data.isNull("PhoneNo") )
	                    	        	{
											PhoneNo = json_data.getString("PhoneNo");
	                    	        	}
	                    	        						    	
	                    	        	if( !json_data.isNull("PhoneType") )
	                    	        	{
	                    	        		PhoneType = json_data.getString("PhoneType");
	                    	        	}
	                    	        	
	                    	        	map.put("PhoneNo", PhoneNo);
	                    	        	map.put("PhoneType", PhoneType);
	                    	        	
	                    	        	// A row is placed first only when its number equals
	                    	        	// DisplayNo. If several rows match, the last match ends up
	                    	        	// at index 0.
	                    	        	if(DisplayNo!=null && PhoneNo!=null && DisplayNo.equalsIgnoreCase(PhoneNo))
	                    	        	{
	                    	        		listItem_linkphone.add(0, map);
	                    	        	}
	                    	        	else
	                    	        	{
	                    	        		listItem_linkphone.add(map);
	                    	        	}
	                    	        } 
	                    	        catch (JSONException e) 
	                    	        {
	                    	 	        e.printStackTrace();
	                    	        }
	                    	        
	                    	        // Once more than two rows exist, the list is set to
	                    	        // MATCH_PARENT with weight 1, so it takes the remaining space.
	                    	        // This cast needs a LinearLayout parent. With two rows or
	                    	        // fewer, the layout from XML stays as it is.
	                    	        if(listItem_linkphone.size()>2)
	                    	        {
	                    	        	LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ringsetting_listview.getLayoutParams();  
	                    	        	param.height = (int) LinearLayout.LayoutParams.MATCH_PARENT; 
	                    	        	param.width = (int) LinearLayout.LayoutParams.MATCH_PARENT; 
	                    	        	param.weight = 1.0f;
	                    	        	ringsetting_listview.setLayoutParams(param);  
	                    	        }
	        		 
					            
					             // Runs once for each entry, so the view refreshes as rows are
					             // added.
					             listItem_linkphone_Adapter.notifyDataSetChanged();
					            	
					            }
					            
					            // Each add-on entry whose ServiecType is "S", "C" or "R" (ignoring
					            // case) fills one fixed name/status pair of views. Other types are
					            // ignored. A later entry of the same type overwrites an earlier
					            // one.
					            for( int i=0;arry_AddServieces!=null && i<arry_AddServieces.length(); i++ )
					            {
					        	        JSONObject json_data;
					        	        String ServiecName="";
					        	        String ServiecType="";
					        	        String ServiecStatus="";
					        	        
					        	        try 
					        	        {
											json_data = arry_AddServieces.getJSONObject(i);
							    
											if( !json_data.isNull("ServiecName") )
											{
												ServiecName = json_data.getString("ServiecName");
											}
																    	
											if( !json_data.isNull("ServiecType") )
											{
												ServiecType = json_data.getString("ServiecType");
											}
																    	
											if( !json_data.isNull("ServiecStatus") )
											{
												ServiecStatus = json_data.getString("ServiecStatus");
											}
													
										    
					    	            // Type "S" fills callsecret and callsecret_status.
					    	            if( ServiecType!=null && ServiecType.equalsIgnoreCase("S"))
					    	            {
					    	            	 TextView s = (TextView) accountinfo.this.findViewById(R.id.callsecret);	
							            	 
					    	            	 s.setText(ServiecName);
							            	 s = (TextView) accountinfo.this.findViewById(R.id.callsecret_status);
							            	 s.setText(ServiecStatus);
					            	 
					    	            }
					    	            
					    	            // Type "C" fills callsecretaire and callsecretaire_status.
					    	            if( ServiecType!=null && ServiecType.equalsIgnoreCase("C"))
					    	            {
					    	            	TextView c = (TextView) accountinfo.this.findViewById(R.id.callsecretaire);	
							            	 
					    	            	c.setText(ServiecName);
					    	            	c = (TextView) accountinfo.this.findViewById(R.id.callsecretaire_status);
					    	            	c.setText(ServiecStatus);
					            	 
					    	            }
					    	            
					    	            // Type "R" fills callrecord and callrecord_status.
					    	            if( ServiecType!=null && ServiecType.equalsIgnoreCase("R"))
					    	            {
					    	            	TextView r = (TextView) accountinfo.this.findViewById(R.id.callrecord);	
							            	 
					    	            	r.setText(ServiecName);
					    	            	r = (TextView) accountinfo.this.findViewById(R.id.callrecord_status);	
					    	            	r.setText(ServiecStatus);
									            	 
					    	            }

					        	        } 
					        	        catch (JSONException e) 
					        	        {
					        	 	        e.printStackTrace();
					        	        }
					            	
					            }
					            
					            
					   	     	}
					   	     	else
					   	     	{
					   	     		
					   	    		 Dialog myDialog= new MsgErrorshowDialog(accountinfo.this,RetMessage,1001); 
									    Window dialogWindow = myDialog.getWindow();
									    myDialog.show();
					   	     		
					   	     	}
					            
				        	}
				        	else if(requestid.equals("200007"))
				        	{
				        		String str1 = msg.getData().getString("str1");
				        		
				        		Log.d(THIS_FILE, ">MSG_VALBETOR_CardNum_req str:"+str1);
				        		
				        		String RetCode="-1";
				        		String RetMessage="Failed";
				        		try
				        		{
				        			JSONObject jsonnumber = new JSONObject(str1);
				        			if( !jsonnumber.isNull("RetCode") )
				        			{
				        				RetCode = jsonnumber.getString("RetCode");
				        			}
				        			
				        			if( !jsonnumber.isNull("RetMessage") )
				        			{
				        				RetMessage = jsonnumber.getString("RetMessage");
				        			}
				        		}
				        		catch (JSONException e)
				        		{
				        			e.printStackTrace();
				        			RetMessage = "Failed";
				        		}
				        		
				        		// Success and failure both show RetMessage in the same dialog, so
				        		// the user sees the server's text either way.
				        		if(RetCode!=null && RetCode.equalsIgnoreCase("00"))
				        		{
				        			Dialog myDialog= new MsgErrorshowDialog(accountinfo.this,RetMessage,1001);
				        			Window dialogWindow = myDialog.getWindow();
				        			myDialog.show();
				        		}
				        		else
				        		{
				        			Dialog myDialog= new MsgErrorshowDialog(accountinfo.this,RetMessage,1001);
				        			Window dialogWindow = myDialog.getWindow();
				        			myDialog.show();
				        		}
				        	}
     
				        	
	                	    
				            break;
							  
   	                default:
   	                     super.handleMessage(msg);
   	            }
   	    }
    };
    
    /**
     * Holds a row's two views in the row's tag, so a recycled row does not repeat findViewById.
     * The private constructor is still reachable from the enclosing class.
     */
    public static class ViewHolder 
	{    
        public ImageView phone_img;
        public TextView phone_number;
        
        private ViewHolder()
        {
        }
    }
    
    /**
     * Overrides getView completely, so row content comes from listItem_linkphone and DisplayNo,
     * not from the mapping given to SimpleAdapter.
     */
    public class PhoneLinkAdapter extends SimpleAdapter
    {
		public Context mcontext;
		
		public PhoneLinkAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.mcontext = context;
		}
		         
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{		    
			ViewHolder holder;
			
	        // Inflation and lookup happen only when there is no recycled view to reuse.
	        if (convertView == null) 
	        {
	        	convertView = LayoutInflater.from(mcontext).inflate(R.layout.linkphonesitem, null);
	            
                holder = new ViewHolder();
                holder.phone_img = (ImageView) convertView.findViewById(R.id.phone_img);
                holder.phone_number = (TextView) convertView.findViewById(R.id.phone_number);
                
                convertView.setTag(holder);
	        } 
	        else 
	        {
                holder = (ViewHolder) convertView.getTag();
            }
	        
	        if(position>=0 && position<=listItem_linkphone.size())
	        {
	        	HashMap<String, Object> map = listItem_linkphone.get(position);
	        	String PhoneNo= (String) map.get("PhoneNo");
	        	String PhoneType = (String) map.get("PhoneType");
				
	        	holder.phone_number.setText(PhoneNo);
	        	
	        	// The number is red when it equals DisplayNo ignoring case, otherwise dark grey,
	        	// rgb(51, 51, 51). Both cases set a colour, so a recycled row never keeps a stale
	        	// highlight.
	        	if(DisplayNo!=null && PhoneNo!=null && PhoneNo.equalsIgnoreCase(DisplayNo))
	        	{
	        		holder.phone_number.setTextColor(Color.RED);
	        	}
	        	else
	        	{
	        		holder.phone_number.setTextColor(Color.rgb(51, 51, 51));
	        	}
	        	
				
				// PhoneType "E" gets calloption_free and "B" gets b_number, both ignoring case.
				// Every other type clears the image, so a reused row does not keep a previous
				// icon.
				if(PhoneType!=null && PhoneType.equalsIgnoreCase("E"))
				{
					holder.phone_img.setImageResource(R.drawable.calloption_free);
				}
				
				else if(PhoneType!=null && PhoneType.equalsIgnoreCase("B"))
				{
					holder.phone_img.setImageResource(R.drawable.b_number);
				}
				else
				{
					holder.phone_img.setImageDrawable(null);
				}

	        
	        }
	        
		    return convertView;  
		}
	}
  
  
}
