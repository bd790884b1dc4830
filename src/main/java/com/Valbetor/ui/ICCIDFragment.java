/*
 * Runs a SIM registration screen. It works out a dialing code from the SIM, network or another
 * installed package's shared preferences, fills the form, and sends a registration request to a
 * bound service after two confirmation dialogs. In onCreate, GetSIMMCC yields a country letter
 * code, and a database row for that code sets g_contury, currency, language and showcountryname.
 * onViewCreated then fills the form and can replace g_contury again. The service is bound in
 * onStart and unbound in onStop, and requests go out only while both mhttpgetIsBound and
 * mService_home_http are set. Replies arrive in httpClientHandler_home, which on success saves the
 * account to preferences, starts SipHome and finishes the host activity.
 */
package com.Valbetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.LoginErrorshowDialog;
import com.Valbetor.utils.MD51;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the ICCID registration form; the page-change callbacks it implements are left
 * empty.
 */
public class ICCIDFragment extends Fragment implements ViewPager.OnPageChangeListener {
	public static final String THIS_FILE = "ICCIDFragment";
	/**
	 * Form fields, looked up from the activity in onViewCreated; they are null until then, so the
	 * handler and dialogs must only run after the view exists.
	 */
	public TextView phonenumber_txt,activecode_txt,email_txt,country_txt;

	public String currency="";
	public String language="";
	public String currencysymbol="";
	public String devicesid="";
	public String showcountryname="";
	/**
	 * Dialing code without the leading plus, such as "852". It is set in GetSIMMCC, in onCreate
	 * from the database, in onViewCreated from stored preferences, and when the country picker
	 * returns, so the last of these wins.
	 */
	public String g_contury="852";
	/**
	 * Read from the activity intent extra "iccid" in onViewCreated; null if the extra is absent.
	 */
	public String g_iccid="";
	
	/**
	 * Result of bindService; it gates both sending requests and unbinding.
	 */
	public boolean mhttpgetIsBound = false;
	
	public ProgressDialog uploadphonebookDialog = null;
	public PreferencesProviderWrapper cfprefProviderWrapper;
	
	/**
	 * Passed as replyTo on every message to the service, so replies are delivered to
	 * httpClientHandler_home on the Looper of the thread that built this fragment.
	 */
	public final Messenger httphomeMessenger = new Messenger(new httpClientHandler_home());
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; null means requests are not
	 * sent.
	 */
	public Messenger mService_home_http = null;
	/**
	 * Message codes shared with the service: requests go out as MSG_SET_INT_VALUE, and only
	 * MSG_SET_STRING_VALUE replies are handled.
	 */
	public static final int GET_HTTP_DATA_STATE = 0;
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	
	@SuppressLint("NewApi")
	public String GetSIMMCC(Context context){
		TelephonyManager telephonyManager;
		String mcc="454";
		//for honkong
		String countrycode="HK";
		try{			
  	    telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
  	    if (telephonyManager!=null)
  	    {
          String networkOperator = telephonyManager.getNetworkOperator();
          // The operator string is MCC followed by MNC, so at least five characters are needed
          // before taking the first three as the MCC.
          if (networkOperator!=null&&networkOperator.length()>=5) {
             mcc = networkOperator.substring(0, 3);    		        
             Log.d(THIS_FILE, "GetSIMMCC telephonyManager  mcc:"+mcc); 
          }
  	    }
  	    
  	    // SubscriptionManager.from and getActiveSubscriptionInfoList exist only from API 22, so
  	    // older devices keep the network-operator MCC.
  	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
  	    {
  	      SubscriptionManager localSubscriptionManager = SubscriptionManager.from(context);
  	      List<SubscriptionInfo> subscriptInfoList=localSubscriptionManager.getActiveSubscriptionInfoList();
	      if(subscriptInfoList!=null)
	      {
	    		
	    		int arraySize=subscriptInfoList.size();
	    		if(arraySize>=1)
	    		{		
	    			for(int i=0;i<arraySize;i++)
	    			{
		    		    SubscriptionInfo sInfo = subscriptInfoList.get(i);  
	    			    String subscriptionInfoStr=sInfo.toString();
	    			    // Only the first subscription with an MCC from 100 to 1000 whose text form
	    			    // contains "mSubStatus=1" is used; the break stops at that first match.
	    			    if (sInfo!=null&&sInfo.getMcc()>=100&&sInfo.getMcc()<=1000&&subscriptionInfoStr!=null&&subscriptionInfoStr.indexOf("mSubStatus=1")>=0)
	    			    {
		    		        mcc=""+sInfo.getMcc();
		              
		    		        Log.d(THIS_FILE, "GetSIMMCC SubscriptionManager "+" mcc:"+mcc);
		    		        break;
	    			    }   		        
	    			}
	    		}	    	   
	      }    	    
  	    } 
        Log.d(THIS_FILE, "GetSIMMCC SubscriptionManager "+" mcc:"+mcc);        
	    
  	    // Falls back to "454" when no usable MCC was found, so the mapping below always has a
  	    // value.
  	    if (mcc==null||mcc.length()<3) mcc="454";
	    if (mcc.equalsIgnoreCase("454")) 
	    {
	    	countrycode="HK";
	    }
	    else
	    if (mcc.equalsIgnoreCase("525")) 
	    {
	    	//for singapore
	    	countrycode="SG";	    		    	
	    }
	    else
	    {
		    	//for america
		    	countrycode="US";  	
	    }
  	    
	          // Reads the other package's shared preferences. If that package is missing,
	          // NameNotFoundException skips to the catch block and the MCC-based code is returned
	          // with g_contury unchanged.
	          Context context2 = getActivity().createPackageContext("com.airsimroam", Context.CONTEXT_IGNORE_SECURITY);      
	          SharedPreferences sp = context2.getSharedPreferences("airsimshare", Context.MODE_PRIVATE);
	          String airsimprefcountrycode=sp.getString("countrycode","");	
	          // Falls back to the local "countrycode_roam" preference when the other package has
	          // no stored country code.
	          if (airsimprefcountrycode.length()==0) airsimprefcountrycode=cfprefProviderWrapper.getPreferenceStringValue("countrycode_roam", "");
	    
          
          // g_contury is overwritten even with an empty string. In that case no branch below
          // matches, because the last one needs a non-empty value, and the MCC-based letter code
          // stands.
          g_contury=airsimprefcountrycode;
          if (g_contury!=null&&g_contury.equals("852")) 
          {
        	  //Honkong
        	  countrycode="HK"; 
          }
          else
          if (g_contury!=null&&g_contury.equals("65")) 
          {
        	  countrycode="SG";
          }
          else
        	  if (g_contury!=null&&g_contury.length()>0&& !g_contury.equals("852")&&!g_contury.equals("65")) 
        	  {
        		  countrycode="US";
        	  }
        	     	  
	    } catch (PackageManager.NameNotFoundException e) {
		      Log.i(THIS_FILE, "***************NameNotFoundException e:"+e);
	    }  	    
	      Log.d(THIS_FILE, "GetSIMMCC result  mcc:"+countrycode);  	    
		return countrycode;
    }

	  /**
	   * Receives the replies of httpgetdataserver, such as the registration result.
	   */
	  public class httpClientHandler_home extends Handler {
	        @Override
	        public void handleMessage(Message msg) {
	        	// Only string-value replies are handled; every other message goes to the default
	        	// Handler behaviour.
	        	switch (msg.what) {
	        	case MSG_SET_STRING_VALUE:
	          		Log.d(THIS_FILE,"testhttp getresult result    Balance $"+msg.getData().getString("balance")+"  ErrorCode-"+msg.getData().getString("errorcode")+"  Requested Pin-"+"***");		
	          		String errcode=msg.getData().getString("errorcode");
	          		// Dismisses the progress shown by Iccid_register_req for every string reply,
	          		// before the request id is checked.
	          		CustomProgress.dimiss();
	          		String thisrequestid=msg.getData().getString("requestid");
	          		// 10001 is the id that Iccid_register_req sends as arg1, so only registration
	          		// replies are parsed here.
	          		if (thisrequestid.equals("10001"))
	          		{
	              		// str1 carries the response body. When it is null the handler returns
	              		// silently, with the progress already dismissed.
	              		String ret=msg.getData().getString("str1");	              		
	              		if (ret==null)
	              		{
	              			return ;
	              		}
	              		Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER ret length:"+ret.length());
	              		try
	              		{
	              		   // Expected shape is
	              		   // {"response":{"result":0,"auth":{"token":"..."},"account":"..."}}. If
	              		   // "response" is missing or null, neither success nor a dialog follows.
	              		   JSONObject jsonobj=new JSONObject(ret);
	              		   if (!jsonobj.isNull("response"))
	              		   {
	              		       JSONObject responsejsonobj=jsonobj.getJSONObject("response"); 
		              		   // A result of 0 is success; any other value shows the server's
		              		   // message.
		              		   if (responsejsonobj.getInt("result")==0)
		              		   {
		              			  String token="";
		              			   JSONObject authjsonobj=responsejsonobj.getJSONObject("auth");
		              			   token=authjsonobj.getString("token");
		              			   String account=responsejsonobj.getString("account");
		                           // Copies the current registrationId into lastregistrationId, so
		                           // the id used at registration time is kept.
		                           String lastregistrationId=cfprefProviderWrapper.getPreferenceStringValue("registrationId","");
		                           cfprefProviderWrapper.setPreferenceStringValue("account", account);  
		                           cfprefProviderWrapper.setPreferenceStringValue("lastregistrationId", lastregistrationId);
		                           cfprefProviderWrapper.setPreferenceStringValue("devicesid", devicesid);
		                           // Marks the device as registered and saves the form values. The
		                           // contact is the dialing code joined to the typed number
		                           // without a separator, for example "852" and "12345678" give
		                           // "85212345678".
		                           cfprefProviderWrapper.setPreferenceStringValue("isregister", "1");
	            		           cfprefProviderWrapper.setPreferenceStringValue("iccid",g_iccid);  
		            		       cfprefProviderWrapper.setPreferenceStringValue("token",token);              
			            		   cfprefProviderWrapper.setPreferenceStringValue("countrycode", g_contury);	              			   
			            		   cfprefProviderWrapper.setPreferenceStringValue("email", email_txt.getText().toString());	              			   
			            		   cfprefProviderWrapper.setPreferenceStringValue("contact", g_contury+phonenumber_txt.getText().toString());	              			   
			            		   cfprefProviderWrapper.setPreferenceStringValue("language", language);	              			   
			            		   cfprefProviderWrapper.setPreferenceStringValue("currency", currency);	              			   
		            		   
		              			   try
		              			   {
		   	        	         // Reads the other package's stored ICCID, or the local
		   	        	         // "iccid_roam" value if that is empty. When it equals the
		   	        	         // registered ICCID, a flag is set to "1"; a missing package only
		   	        	         // logs.
		   	        	         Context context = getActivity().createPackageContext("com.airsimroam", Context.CONTEXT_IGNORE_SECURITY);      
			        	         SharedPreferences sp = context.getSharedPreferences("airsimshare", Context.MODE_PRIVATE);
			        	         String iccidairsim=sp.getString("iccid", "");	   
			        	         if (iccidairsim.length()==0) iccidairsim=cfprefProviderWrapper.getPreferenceStringValue("iccid_roam", "");
			        	         
			        	         if (iccidairsim!=null&&iccidairsim.equals(g_iccid))
			        	         {
			        	           cfprefProviderWrapper.setPreferenceStringValue("useairsimiccid", "1");
			        	         }
			        	         Log.i(THIS_FILE, "***************iccidairsim:"+iccidairsim+" g_iccid:"+g_iccid);	   
		              			   } catch (PackageManager.NameNotFoundException e1) {
		              			    Log.i(THIS_FILE, "***************NameNotFoundException e:"+e1);	      		
		              			   }		              			   
			                 	   Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER sipaccount:"+g_contury+phonenumber_txt.getText().toString());
			              	 	   Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER token received");
			                 	   Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER g_iccid:"+g_iccid);
			                 	   Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER account:"+account);
			                 	   
			       					// Opens SipHome with the same dialing code plus number as the
			       					// SIP account, then returns Result_OK to the caller and closes
			       					// this screen.
			       					Intent intent=new Intent();
			       					intent.putExtra("sipaccount", g_contury+phonenumber_txt.getText().toString());
			       					intent.setClass(getActivity(), SipHome.class);
			       					startActivity(intent);			                 	   
			       					
			     					// The activity's own launching intent is handed back as the
			     					// result data.
			     					Intent intentBack = getActivity().getIntent();  
			     					getActivity().setResult(Concast.Result_OK, intentBack);  
			     					getActivity().finish(); 						                        
		              		   }
		              		   else
		              		   {
		              			   // Uses the server's displaytxt when present, otherwise the text
		              			   // "failed".
		              			   String displaytxt="failed";
		              			   if (!responsejsonobj.isNull("displaytxt")) displaytxt=responsejsonobj.getString("displaytxt");
		              			   
		            					Dialog customdialog=new LoginErrorshowDialog(ICCIDFragment.this.getActivity(),displaytxt,22);
		            					Window mywindow=customdialog.getWindow();
		            					customdialog.setCanceledOnTouchOutside(false);
								        mywindow.setWindowAnimations(R.style.updowntylelogin);
		            					customdialog.show();      
		              	    		
		              		   }
	              		   }
		              	} catch (JSONException e12) {
		              		// Missing keys such as "auth", "token" or "account", or a body that is
		              		// not JSON, raise JSONException and show the generic "failed" dialog.
		              		e12.printStackTrace();
		              		Dialog errdialog=new LoginErrorshowDialog(ICCIDFragment.this.getActivity(),"failed",22);
		              		errdialog.setCanceledOnTouchOutside(false);
		              		errdialog.show();
		              	}	              		
	          		}
	        		break;
	        	default:
	 	            super.handleMessage(msg);
	        	}
	        	
	        }
	    }
	  
	  /**
	   * On connect, wraps the binder in a Messenger and registers this fragment with
	   * MSG_REGISTER_CLIENT, sending its reply Messenger and the module name THIS_FILE. A
	   * RemoteException leaves the Messenger set but unregistered.
	   */
	  public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
	        public void onServiceConnected(ComponentName className, IBinder service) {
	        	Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_callingcard_http try");				
	            mService_home_http = new Messenger(service);
	        	Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");				
				try {						
	                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
	                msg.replyTo = httphomeMessenger;
	                Bundle bb=new Bundle();
	                bb.putString("ModuleName", THIS_FILE);
	                msg.setData(bb);			                
	                mService_home_http.send(msg);
	            } catch (RemoteException e) {
	                // Give up right away
	            }      
	        	
	        }
	        // Clearing the Messenger makes sendMessageToService and doUnbindhttpgetService skip
	        // sending.
	        public void onServiceDisconnected(ComponentName className) {
	            mService_home_http = null;
	        }
	    };	
	

	  
	  /**
	   * Tells the service to drop this client before unbinding, then clears the bound flag. When
	   * nothing is bound, the whole method does nothing.
	   */
	  public void doUnbindhttpgetService() {
		  
		  Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");				  
	        if (mhttpgetIsBound) {
	        	
	            // If we have received the service, and hence registered with it, then now is the time to unregister.
	            if (mService_home_http != null) {
	                try {
	                    Message msg = Message.obtain(null,
	                            MSG_UNREGISTER_CLIENT);
	                    msg.replyTo = httphomeMessenger;
	                    mService_home_http.send(msg);
	                } catch (RemoteException e) {
	                    // There is nothing special we need to do if the
	                    // service has crashed.
	                }
	            }
	            // Detach our existing connection.
	            if (mConnection_callingcard_http != null)
	            {
	            	if (mhttpgetIsBound)
		            {
	            	    // Unbinds through the application context because doBindhttpgetService
	            	    // bound through it; the two contexts must match.
	            	    getActivity().getApplicationContext().unbindService(mConnection_callingcard_http);
		            }
	            }
	            mhttpgetIsBound = false;

	        }
	    }	  
	
	  /**
	   * bindService returns false when the service cannot be bound; the flag then stays false and
	   * requests are not sent.
	   */
	  public void doBindhttpgetService() {
		  Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");		
		  mhttpgetIsBound=getActivity().getApplicationContext().bindService(new Intent(getActivity(), 
					httpgetdataserver.class), mConnection_callingcard_http,  Context.BIND_AUTO_CREATE);
		  
		  Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);		
	  }	  
	  
	  /**
	   * Sends the request id as arg1 and the string array as obj. If the service is not bound or
	   * not yet connected, the request is dropped without any reply reaching the handler.
	   */
	  private void sendMessageToService(int Msgtype,String[] array) {
		  
		  if (mhttpgetIsBound) {
	            if (mService_home_http != null) {
	                try {
	                	Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class");				
	     					
     					Message msg = Message.obtain(null, MSG_SET_INT_VALUE, Msgtype, 0,array);
	 					msg.replyTo = httphomeMessenger;
     					mService_home_http.send(msg);
	                } catch (RemoteException e) {
	                }
	            }
		  }
	  }	  
	  


	    /**
	     * Returns only a language tag: "zh-Hant" for Chinese in HK or TW, "zh-Hans" for Chinese in
	     * CN, and "en" otherwise, including Chinese in other regions.
	     */
	    public String GetLanAndCurrency()
		{
	    	String lancurrency="en";
	        String countryname = Locale.getDefault().getCountry();
	        String laname = Locale.getDefault().getLanguage();	    
	        
	        if (laname!=null&&laname.equalsIgnoreCase("zh"))
	        {
	        	// Chinese only for Hong Kong, Taiwan and mainland China
	        	if (countryname!=null) if (countryname.equalsIgnoreCase("HK")) lancurrency="zh-Hant";
	        	if (countryname!=null) if (countryname.equalsIgnoreCase("TW")) lancurrency="zh-Hant";
	        	if (countryname!=null) if (countryname.equalsIgnoreCase("CN")) lancurrency="zh-Hans";
	        }
	        
	        if (laname!=null) laname.equalsIgnoreCase("en");
	        if (laname!=null) laname.equalsIgnoreCase("ja");
	        if (laname!=null) laname.equalsIgnoreCase("vi");
	        if (laname!=null) laname.equalsIgnoreCase("id");
	        
			return lancurrency;
			
		}
	    
 
		/**
		 * Time of the last accepted press, used to ignore repeated taps.
		 */
		public long first_press=0;
		/**
		 * First confirmation dialog, titled with "+code number". OK opens promptssendnumber, and
		 * any other click closes it.
		 */
		public class promptsverrfynumber extends Dialog implements android.view.View.OnClickListener{
			public Context context=null;
			public String errMsg="";
			public String title="";
			
			public promptsverrfynumber(Context context,String text,String title)
			{
				super(context);
				this.context=context;
				errMsg=text;
				this.title=title;
				
			}			
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.promptsverrfynumber);
				
                // Window attributes are fetched, edited and written back by setAttributes, which
                // is what applies the new width.
                android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
				
				Button btn_last_login_ok=(Button)findViewById(R.id.login_hihi_ok);
				Button btn_last_cancel=(Button)findViewById(R.id.login_cancel);
				
				// A transparent window background lets only the layout's own drawing show around
				// the content.
				this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);                
				btn_last_cancel.setOnClickListener(this);
				btn_last_login_ok.setOnClickListener(this);

				TextView errorMsgTV=(TextView)findViewById(R.id.error_msg_show);
				TextView errorMsgTVtitle=(TextView)findViewById(R.id.error_msg_show1);
				

				errorMsgTVtitle.setText(this.title);
				errorMsgTV.setText(errMsg);
				Log.d(THIS_FILE," getHeight:--" + ((Activity)this.context).getWindowManager().getDefaultDisplay().getHeight());		
				Log.d(THIS_FILE," getWidth:--" + ((Activity)this.context).getWindowManager().getDefaultDisplay().getWidth());		
		        
		        // Width is 95% of the display width, truncated to int; a 1080-pixel display gives
		        // 1026.
		        int screenWidthPixels = (int) (((Activity)this.context).getWindowManager().getDefaultDisplay().getWidth() * 0.95);

	            params.width=screenWidthPixels;
	            params.height=WindowManager.LayoutParams.WRAP_CONTENT;
				Log.d(THIS_FILE," height:--" + params.height + " width:" + params.width);		
	            
		        this.getWindow().setAttributes(params);				
		       
			}
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				    // Shows the second dialog, titled "(code) number", before dismissing this one,
				    // so one dialog stays visible throughout.
				    case R.id.login_hihi_ok:
				    {
						String errMsg= getActivity().getResources().getString(R.string.registersendnumber);
					    Dialog customdialog=new promptssendnumber(ICCIDFragment.this.getActivity(),errMsg,"("+g_contury+") "+phonenumber_txt.getText().toString());
		            	Window qrwindow=customdialog.getWindow();
		            	customdialog.setCanceledOnTouchOutside(false);
		            	customdialog.show();   									
				    	dismiss();
				    }
				    break;
				    case R.id.login_cancel:
				    {
				    	dismiss();
				    }
				    break;
					default:
			        	dismiss();
						break;
				
				}
			}			
		}
		
		
		/**
		 * Second confirmation dialog; OK sends the registration request built from the current
		 * form values.
		 */
		public class promptssendnumber extends Dialog implements android.view.View.OnClickListener{
			public Context context=null;
			public String errMsg="";
			public String title="";
			
			public promptssendnumber(Context context,String text,String title)
			{
				super(context);
				this.context=context;
				errMsg=text;
				this.title=title;
				
			}			
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.promptssendnumber);
				
                android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
				
				Button btn_last_login_ok=(Button)findViewById(R.id.login_hihi_ok);
				Button btn_last_cancel=(Button)findViewById(R.id.login_cancel);
				
				this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);                
				btn_last_cancel.setOnClickListener(this);
				btn_last_login_ok.setOnClickListener(this);

				TextView errorMsgTV=(TextView)findViewById(R.id.error_msg_show);
				TextView errorMsgTVtitle=(TextView)findViewById(R.id.error_msg_show1);				

				errorMsgTVtitle.setText(this.title);
				errorMsgTV.setText(errMsg);
				Log.d(THIS_FILE," getHeight:--" + ((Activity)this.context).getWindowManager().getDefaultDisplay().getHeight());		
				Log.d(THIS_FILE," getWidth:--" + ((Activity)this.context).getWindowManager().getDefaultDisplay().getWidth());		
		        
		        int screenWidthPixels = (int) (((Activity)this.context).getWindowManager().getDefaultDisplay().getWidth() * 0.95);

	            params.width=screenWidthPixels;
	            params.height=WindowManager.LayoutParams.WRAP_CONTENT;
				Log.d(THIS_FILE," height:--" + params.height + " width:" + params.width);		
	            
		        this.getWindow().setAttributes(params);				
		       
			}
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				    case R.id.login_hihi_ok:
				    {
						// Empty string when no registrationId has been stored.
						String registrationId=cfprefProviderWrapper.getPreferenceStringValue("registrationId","");
						
					    // Field values are read at tap time, so edits made while the dialogs were
					    // open are included.
					    Iccid_register_req(g_iccid,activecode_txt.getText().toString(),phonenumber_txt.getText().toString(),email_txt.getText().toString(),g_contury,currency,language,
			            		 devicesid,registrationId);
						
						// The dialog closes even when Iccid_register_req returns early because of
						// its two-second throttle.
						promptssendnumber.this.dismiss();
				    }
				    break;
				    case R.id.login_cancel:
				    {
				    	promptssendnumber.this.dismiss();
				    }
				    break;
					default:
						promptssendnumber.this.dismiss();
						break;
				
				}
			}			
		}
		
		
		
		
		/**
		 * onActivityResult matches this same value, 999, as a literal.
		 */
		public static final int  REQUEST_GET_COUNTRYCODE =999;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	    	  // Keeps the soft keyboard hidden at start and resizes the window when it does open.
	    	  getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	    	  cfprefProviderWrapper =new PreferencesProviderWrapper(getActivity());
	    	  
				// Looks up the row whose prefix matches the letter code from GetSIMMCC. Column 2
				// becomes g_contury, column 1 the plain name, and columns 4 and 5 the names used
				// for the two Chinese tags.
				DBAdapter dba=new DBAdapter(getActivity());
	            try
	            {
				dba.open();
				
				String SimCountryIso=GetSIMMCC(ICCIDFragment.this.getActivity());
				Cursor c=dba.GetCountryCode_By_prefix(SimCountryIso);
				Log.d(THIS_FILE,"GetCountryCode_By_prefix  c:"+c+" SimCountryIso:"+SimCountryIso);
				if(c!=null)
				{
					if(c.getCount()>0)
					{
						c.moveToFirst();
						
						 String countryname=c.getString(1);
						 String countrycode=c.getString(2);
						 String countrynamezh=c.getString(4);
						 String countrynamezhs=c.getString(5);
						 
						 // Replaces the dialing code that GetSIMMCC just wrote with the database
						 // value.
						 g_contury=countrycode;
						 if (countryname!=null)
						 {
						 // Removes every "---" and every apostrophe from the name; the regex "\\'"
						 // matches a plain apostrophe.
						 countryname=countryname.replaceAll("---", "");
						 countryname=countryname.replaceAll("\\'", "");
						 }
						 Log.d(THIS_FILE,"GetCountryCode_By_prefix  countrycode:"+countrycode+" countryname:"+countryname+" countrynamezh:"+countrynamezh+" countrynamezhs:"+countrynamezhs);
						 
					     // "852" gives HKD, "65" gives SGD, and every other code gives USD.
					     if (g_contury.equals("852")) 
					     {
					   	     currencysymbol="HK$";
					   	     currency="HKD";
					     }
					     else 
					     if (g_contury.equals("65")) 
					     {
					   	     currencysymbol="S$";
					   	     currency="SGD";
					     }
					     else 					     
					     {
					   	     currencysymbol="US$";
					   	     currency="USD";
					     }					     
					     
						 language= GetLanAndCurrency();
						 // The label is the dialing code, a space and the name in the chosen
						 // language, such as "65 " plus the name from column 1 for "en".
						 if (language.equalsIgnoreCase("zh-Hant")) showcountryname=countrycode+" "+countrynamezh;
						 else
						 if (language.equalsIgnoreCase("zh-Hans")) showcountryname=countrycode+" "+countrynamezhs;
						 else showcountryname=countrycode+" "+countryname;
						 
					}
					// The cursor is closed only when the lookup returned one.
					c.close();
				}
				dba.close();
	        	
	            }
				catch (SQLException sqe)
	    		{
	        	}

		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
			switch(requestCode) { 
			case 999:
				
		         // Only a result code of 100 from the country picker is treated as a selection;
		         // other results leave the current country in place.
		         if (resultCode==100)
		         {
		        	 // A null code would fail both equals checks and select USD.
		        	 String countrycode1=imageReturnedIntent.getStringExtra("countrycode");
				     String countryname=imageReturnedIntent.getStringExtra("countryname");   
				     Log.d(THIS_FILE,"onActivityResult requestCode:"+requestCode+" countrycode1:"+countrycode1+" countryname:"+countryname); 
				     
				     if (countryname!=null)
				     {
			   	     countryname=countryname.replaceAll("---", "");
			   	     countryname=countryname.replaceAll("'", "");
				     }
			   	   			   	     
			   	     // country_txt is null before onViewCreated, and in that case the picked
			   	     // country is ignored.
			   	     if (country_txt!=null)
			   	     {
			   		     g_contury=countrycode1;
			   		     if ("852".equals(g_contury)) { currencysymbol="HK$"; currency="HKD"; }
			   		     else if ("65".equals(g_contury)) { currencysymbol="S$"; currency="SGD"; }
			   		     else { currencysymbol="US$"; currency="USD"; }
			   		     country_txt.setText(countrycode1+" "+countryname);
			   		     showcountryname=countrycode1+" "+countryname;	    			   		     
			   	     }
		         }				 
				break;
			}
		}
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}
		@Override
		public void onDetach() {
			super.onDetach();
		}
		@Override
		public void onLowMemory() {
			super.onLowMemory();
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int position) {

		}
		@Override
		public void onPause() {
			super.onPause();
		}
		@Override
		public void onResume() {
			super.onResume();
		}
		@Override
		public void onStart() {
			super.onStart();
			
			// Binding in onStart and unbinding in onStop keep the service connection to the
			// visible period, so a reply arriving after onStop is not delivered here.
			doBindhttpgetService();
		}
		@Override
		public void onStop() {
			super.onStop();
			doUnbindhttpgetService();
		}
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			// The ICCID being registered comes from the activity's launch intent.
			Intent i=getActivity().getIntent();
    		g_iccid=i.getStringExtra("iccid");	
			
			Button Iccid_register_btn_touch=(Button)getActivity().findViewById(R.id.request_btn);
			Iccid_register_btn_touch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// The device id is the MD5 of ANDROID_ID; it is computed and stored on every
					// tap, before the throttle check.
					String andID = Settings.Secure.getString(ICCIDFragment.this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
					devicesid=MD51.getMD5(andID);
					Log.d(THIS_FILE, "onViewCreated devicesid:"+devicesid);
					cfprefProviderWrapper.setPreferenceStringValue("devicesid", devicesid);
					
					long second_press=System.currentTimeMillis();    
					// Taps within one second of first_press are ignored. Only the no-country path
					// and Iccid_register_req update first_press, so a tap right after a request is
					// also ignored.
					if(second_press-first_press<1000)
					{
						return;
					}					
					
					// With no dialing code, the error dialog is shown and the throttle is
					// restarted.
					if (g_contury==null||g_contury.length()==0)
					{
						first_press=System.currentTimeMillis();
					
						String errMsg= getActivity().getResources().getString(R.string.nocountry);
						Dialog customdialog=new LoginErrorshowDialog(ICCIDFragment.this.getActivity(),errMsg,22);
		            	Window qrwindow=customdialog.getWindow();
		            	customdialog.setCanceledOnTouchOutside(false);
				        qrwindow.setWindowAnimations(R.style.updowntylelogin);	    	            	
		            	customdialog.show();    						
						
						return;
						
					}
					// Dialing codes "86" and "853" are billed in HKD, overriding the USD chosen
					// earlier.
					if (g_contury.equals("86")||g_contury.equals("853")) 
				    {
				  	  currencysymbol="HK$";
				  	  currency="HKD";
				    }	 					
					
	                // Starts the two-step confirmation, titled with the code and number, for
	                // example "+852 12345678".
	                Dialog customdialog=new promptsverrfynumber(ICCIDFragment.this.getActivity(),getActivity().getResources().getString(R.string.registerverifynumber),"+"+g_contury+" "+phonenumber_txt.getText().toString());
	            	Window qrwindow=customdialog.getWindow();
	            	customdialog.setCanceledOnTouchOutside(false);
	            	customdialog.show(); 
			}});
			
			
			// These lookups run after the click listener is set, which works because the listener
			// reads the fields only when tapped.
			phonenumber_txt=(TextView)getActivity().findViewById(R.id.phonenumber_txt);
			activecode_txt=(TextView)getActivity().findViewById(R.id.activecode_txt);
			email_txt=(TextView)getActivity().findViewById(R.id.email_txt);
			country_txt=(TextView)getActivity().findViewById(R.id.country_txt);				
			

			Button back_btn=(Button)getActivity().findViewById(R.id.goback);
			back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			

			// Opens the country picker; its choice returns through onActivityResult with
			// REQUEST_GET_COUNTRYCODE.
			country_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent i = new Intent (getActivity(), CountryCode_name.class);
					// makes it so that the data came back to me
					startActivityForResult(i, REQUEST_GET_COUNTRYCODE);    		   		
				}
			} );	
			
			// Prefills the form from the other package's shared preferences. If its active code or
			// country code is empty, all four values are taken from the local "_roam" preferences
			// instead.
			try {
		          Context context = getActivity().createPackageContext("com.airsimroam", Context.CONTEXT_IGNORE_SECURITY);      
		          SharedPreferences sp = context.getSharedPreferences("airsimshare", Context.MODE_PRIVATE);
		          
		          String iccid=sp.getString("iccid", "");
		          String activecode=sp.getString("activecode", "");
		          String countrycode=sp.getString("countrycode", ""); 
		          String email=sp.getString("email", "");	
		          String phonenumber=sp.getString("contact", "");	
		          if (activecode.length()==0||countrycode.length()==0)
		          {
			          countrycode=cfprefProviderWrapper.getPreferenceStringValue("countrycode_roam",""); 
			          activecode=cfprefProviderWrapper.getPreferenceStringValue("activecode_roam","");
			          email=cfprefProviderWrapper.getPreferenceStringValue("email_roam","");	  
			          phonenumber=cfprefProviderWrapper.getPreferenceStringValue("contact_roam","");	
		          }		          
		         
		          activecode_txt.setText(activecode);
		          email_txt.setText(email);
		          phonenumber_txt.setText(phonenumber);
		          // The field shows the code with a leading plus, while g_contury keeps the bare
		          // digits. g_contury is replaced here even when the code is empty.
		          country_txt.setText("+"+countrycode);	
		          g_contury=countrycode;
		          Log.i(THIS_FILE, "***************iccid:"+iccid+" activecode:"+activecode+" countrycode:"+countrycode+" email:"+email+" contact:"+phonenumber);		
			    } catch (PackageManager.NameNotFoundException e) {
			      Log.i(THIS_FILE, "***************NameNotFoundException e:"+e);
			      String countrycode=cfprefProviderWrapper.getPreferenceStringValue("countrycode_roam","");
			      activecode_txt.setText(cfprefProviderWrapper.getPreferenceStringValue("activecode_roam",""));
			      email_txt.setText(cfprefProviderWrapper.getPreferenceStringValue("email_roam",""));
			      phonenumber_txt.setText(cfprefProviderWrapper.getPreferenceStringValue("contact_roam",""));
			      if (countrycode.length()>0) {
			          country_txt.setText("+"+countrycode);
			          g_contury=countrycode;
			      }
			    }					
			
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, 
				Bundle savedInstanceState) {
			
			// Inflated without attaching; the fragment manager adds the view to the container.
			View v = inflater.inflate(R.layout.iccidfragment, container, false);
			return v;
		}
		
		/**
		 * Ignores calls within two seconds of first_press, then restarts that window, shows the
		 * wait progress and sends request 10001 to the service. The handler's 10001 branch
		 * receives the reply.
		 */
		public void Iccid_register_req(String iccid,String active,String phonenumber,String email,String countrycode,
				                       String currency,String language,String devicesid,String registrationId)
		{	
			long current_press=System.currentTimeMillis();    
			if(current_press-first_press<2000)
			{
				return;
			}		
			first_press=System.currentTimeMillis();			
			
			CustomProgress.show(getActivity(), getResources().getString(R.string.http_req_box_wait),false,null);						
			// Ten items in a fixed order: request URL, ICCID, active code, phone number, email,
			// dialing code, currency, language, device id and registration id.
			String[] array=new String[]{getResources().getString(R.string.httpurl_airsim),iccid,active,phonenumber,
					         email,countrycode,currency,language,
	                          devicesid,registrationId};  	    			       
            
			Log.d(THIS_FILE,"Iccid_register_req");		
			sendMessageToService(10001,array);				
		}

		
}
