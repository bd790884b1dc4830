/*
 * Drives the home tab, where a user types or scans a SIM card ICCID and submits it. onCreate
 * applies the saved language and can open a promotional page, and onViewCreated loads the currency
 * and language settings and calls SetUI. SetUI wires the click handlers and pre-fills the ICCID
 * from another package's shared settings or from local copies. Between onStart and onStop the
 * fragment binds to httpgetdataserver and talks to it through Messengers, registering on connect
 * and unregistering before unbinding. A 20-character ICCID launches ICCIDInfoActivity, and an OK
 * result from it marks the user as registered in preferences.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.Valbetor.R;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.LoginErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TabFragmentHome extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener{
	public static final String THIS_FILE = "TabFragmentHome";
	public String currency="";
	public String language="";
	public String currencysymbol = "";
	public static ArrayList<String>  Filelist = new ArrayList<String>();
	public EditText iccid_txt;
	/**
	 * These request codes go to startActivityForResult, and onActivityResult uses them to tell the
	 * submit result (1000) from the scan result (1001).
	 */
	public int iccid_req_ret = 1000;
	public int iccid_scan_req_msg = 1001;

	 public PreferencesProviderWrapper cfprefProviderWrapper;
	 public String airsim_image_filepath=Environment.getExternalStorageDirectory().toString() + "/.airsim/";
	 
    public int select_index = 0;
    
    
	public boolean haveupdateapn = false;
	 /**
	  * This flag is static, so every instance shares it. onViewCreated sets it, onDestroyView
	  * clears it, and httpClientHandler_home reads it so that service replies arriving while there
	  * is no view are dropped.
	  */
	 public static boolean have_createview = false;
		public Handler mHandler1 = new Handler();	
 
		public int[] imgIdArray;

	  public ImageView[] mImageViews; 

		
		public ImageView[] tips; 
		public int Scrollindx = 0;
		public boolean isadd = true;
	/**
	 * Runs before the view exists. The language preference falls back to the locale-derived value
	 * from GetLanAndCurrency, and Concast.switchLanguage runs only when that value is non-empty. A
	 * non-empty promourl preference opens supprorthttp with that URL right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
    	cfprefProviderWrapper = new PreferencesProviderWrapper(getActivity());
        language =cfprefProviderWrapper.getPreferenceStringValue("language", GetLanAndCurrency());
    	
		 String promourl = cfprefProviderWrapper.getPreferenceStringValue("promourl", "");
		 if(language != null && language.length()>0)
		 {
				Concast.switchLanguage(language, getActivity());			
		 }
		 if(promourl.length()>0)
		 {
  			    
			    Intent send_intent = new Intent();
				send_intent.putExtra("url", promourl);
				send_intent.putExtra("title", "AIRSIM");
				send_intent.setClass(getActivity(), supprorthttp.class);
			    
		    	startActivity(send_intent);
		 }
 
       
    	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Handles two request codes. A scan (1001) that returns Concast.Result_OK with data puts the
	 * returned iccid extra into the text field. A submit (1000) that returns Result_OK rereads the
	 * language, clears the entered ICCID and stores isregister as "1". Any other code or result is
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(iccid_scan_req_msg== requestCode)
		{
			  if (resultCode == Concast.Result_OK && data != null) {
				  String iccid ="";
	  			  iccid = data.getStringExtra("iccid");
	  			  
	  			        iccid_txt.setText(iccid);
			  }
	
		}else
		{
			if (requestCode == iccid_req_ret && resultCode == Concast.Result_OK)
			{
				System.out.println("TabFragmentHome onActivityResult1 language:"+language);
				
				 language =cfprefProviderWrapper.getPreferenceStringValue("language", "");
				 System.out.println("TabFragmentHome onActivityResult2 language:"+language);
				
				 
				 iccid_txt.getText().clear();
				 
				 String token = cfprefProviderWrapper.getPreferenceStringValue("token", "");
		        	
	        	 String registrationId=cfprefProviderWrapper.getPreferenceStringValue("registrationId", "");;
				 
	        	cfprefProviderWrapper.setPreferenceStringValue("isregister", "1");
	        	
	        	
			}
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
		// The flag is cleared before super runs, so httpClientHandler_home ignores any service
		// reply that arrives from this point on.
		have_createview = false;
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
 

	/**
	 * Binding here and unbinding in onStop ties the service connection to the started period, so
	 * every onStart makes a fresh binding.
	 */
	@Override
	public void onStart() {
		super.onStart();
		/* register httpget service */
		doBindhttpgetService();
	}

	@Override
	public void onStop() {
		super.onStop();
		doUnbindhttpgetService();
	}

	/**
	 * Sets have_createview first. It then keeps the soft keyboard hidden and resizes the window
	 * for it, and reads currency and symbol, keeping the current values as defaults, and language,
	 * defaulting to empty, before calling SetUI.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		have_createview = true;
		super.onViewCreated(view, savedInstanceState);
		
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
        currency =cfprefProviderWrapper.getPreferenceStringValue("currency", currency);
        language =cfprefProviderWrapper.getPreferenceStringValue("language", "");
        currencysymbol = cfprefProviderWrapper.getPreferenceStringValue("symbol", currencysymbol);
        SetUI();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView;
 
			contentView = inflater.inflate(R.layout.iccidfragmenthome, container,
				false);
	
		return contentView;
	}
	/**
	 * Makes this fragment the click listener for both no-ICCID links, the scan icon and the submit
	 * button, then fills iccid_txt. All five values read are written to the log whichever source
	 * they came from.
	 */
	public void SetUI()
	{
		  ((TextView)getActivity().findViewById(R.id.iccid_no_exists)).setOnClickListener(this);
		  ((TextView)getActivity().findViewById(R.id.iccid_no_exists_buy)).setOnClickListener(this);
		  ((ImageView)getActivity().findViewById(R.id.iccid_sacn)).setOnClickListener(this);
		
		  iccid_txt = (EditText) getActivity().findViewById(R.id.iccid_txt);
		  ((Button)getActivity().findViewById(R.id.iccid_submit)).setOnClickListener(this);
		  
		  try {
			    // read the roaming app's shared settings, falling back to the locally stored copy
			    Context othercontext = getActivity().createPackageContext("com.airsimroam", Context.CONTEXT_IGNORE_SECURITY);
	        	SharedPreferences gotherprefs = othercontext.getSharedPreferences("airsimshare", Context.MODE_PRIVATE);
	        	String iccid = gotherprefs.getString("iccid", ""); 
	        	String activecode = gotherprefs.getString("activecode", ""); 
	        	String countrycode=gotherprefs.getString("countrycode", "");
	        	String email = gotherprefs.getString("email", "");
	        	String contact=gotherprefs.getString("contact","");
	        	 
	        	// The fallback replaces all five values together and only when iccid is empty. A
	        	// stored iccid next to an empty email therefore keeps the empty email.
	        	if(iccid.length()==0)
	        	{
		        	  iccid = cfprefProviderWrapper.getPreferenceStringValue("iccid_roam", "");
		        	  countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode_roam", "");
		        	  activecode = cfprefProviderWrapper.getPreferenceStringValue("activecode_roam", "");	
		        	  email = cfprefProviderWrapper.getPreferenceStringValue("email_roam", "");
		        	  contact = cfprefProviderWrapper.getPreferenceStringValue("contact_roam", "");	        		  
	        	}
	        	
	        	iccid_txt.setText(iccid);
				
	        	Log.i(THIS_FILE, "***************iccid:"+iccid+" activecode:"+activecode+" countrycode:"+countrycode+" email:"+email+" contact:"+contact);
	        	
	        } catch (PackageManager.NameNotFoundException e) {
	        	Log.i(THIS_FILE, "***************NameNotFoundException e:"+e);
	        }

	}
	

	//服务器访问数据
	public boolean mhttpgetIsBound=false;
    
    /**
     * Binds through the application context with BIND_AUTO_CREATE, which creates the service if
     * needed. The returned flag only says that the bind was accepted; mService_home_http is set
     * later, in onServiceConnected.
     */
    public void doBindhttpgetService() {
    	Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
    
    	mhttpgetIsBound = getActivity().getApplicationContext().bindService(new Intent(getActivity(), httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
    	Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
    }
    /**
     * Does nothing unless a bind succeeded. If the Messenger is already connected, it first sends
     * MSG_UNREGISTER_CLIENT with the same reply Messenger used at registration, then unbinds and
     * resets the flag, so a second call does nothing.
     */
    public void doUnbindhttpgetService() {
    	Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
        if (mhttpgetIsBound) {
            if (mService_home_http != null) {
                try {
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = httphomeMessenger;
                    mService_home_http.send(msg);
                } catch (RemoteException e) {
                	
                }
            } 
            if(mConnection_callingcard_http!=null &&mhttpgetIsBound){
            	getActivity().getApplicationContext().unbindService(mConnection_callingcard_http);
            }
            mhttpgetIsBound = false;

        }
    }

    /**
     * Sends MSG_SET_INT_VALUE with value as arg1 and params as obj. The message is dropped without
     * notice when the fragment is not bound or before onServiceConnected has supplied the service
     * Messenger.
     */
    private void sendMessageToService(int value, String[] params) {
        if (mhttpgetIsBound && mService_home_http != null) {
            try {
                Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
                Message msg = Message.obtain(null, MSG_SET_INT_VALUE, value, 0, params);
                msg.replyTo = httphomeMessenger;
                mService_home_http.send(msg);
            } catch (RemoteException e) {
            	
            }
        }
    }

//	 公共信息返回
	public ProgressDialog uploadphonebookDialog = null;
	/**
	 * This Messenger goes into replyTo of every message sent to the service, so replies reach
	 * httpClientHandler_home on the thread that created this fragment.
	 */
	public final Messenger httphomeMessenger = new Messenger(new httpClientHandler_home());
	/** Messenger for communicating with service. */
	public Messenger mService_home_http = null;
	/** Class for interacting with the main interface of the service. */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {

	    // Wraps the binder in a Messenger and registers at once with MSG_REGISTER_CLIENT. The
	    // message carries a ModuleName of TabFragmentHome in its data bundle.
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service){

	    	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
            mService_home_http = new Messenger(service);
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
      
            try {
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = httphomeMessenger;
                Bundle data =new Bundle();
    			data.putString("ModuleName", "TabFragmentHome");
    			msg.setData(data);	
    			
                mService_home_http.send(msg);
            } catch (RemoteException e) {
        
            }

       	 	String token = cfprefProviderWrapper.getPreferenceStringValue("token", "");
	     }
		@Override
		public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService_home_http = null;
            
         }
	};
	public Handler mhomeHandler = new Handler();


	/**
	 * Dispatches on the view id. The scan icon starts an activity under request code 1001, and
	 * both no-ICCID views open the URL held in the noexistbuy string.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.iccid_sacn:
		{
			  Intent intent = new Intent();
			  startActivityForResult(intent, iccid_scan_req_msg);
		}
		
			break;
			
		case R.id.iccid_no_exists:
		case R.id.iccid_no_exists_buy:	
			  Uri uri = Uri.parse(getString(R.string.noexistbuy));  
			  Intent intent2=new Intent(Intent.ACTION_VIEW, uri);  
			  startActivity(intent2);
			break;

		case  R.id.iccid_submit:
		{
			// Spaces are stripped before the length test. "8986 0000 0000 0000 0000" is 24
			// characters long, counts as 20 and passes, while any other stripped length shows the
			// error dialog.
			if(iccid_txt.getText().toString().replaceAll(" ", "").length()!=20)
			{

				String errormsg = getActivity().getResources().getString(R.string.noiccid);
			    
	    		   // Empty input gets the noiccid message, and non-empty input of the wrong length
	    		   // gets iccidlenerr instead.
	    		   if(iccid_txt.getText().length()!=0)
	    		   {
	    			      errormsg = getActivity().getResources().getString(R.string.iccidlenerr);
	    		   }
	    		   
		    		 final Dialog dlg = new LoginErrorshowDialog(getActivity(),errormsg,22);   
		    		 @SuppressWarnings("deprecation")
					Window activityWindow = dlg.getWindow();
				 	 dlg.setCanceledOnTouchOutside(false);
		    		 activityWindow.setWindowAnimations(R.style.updowntylelogin);
		    		 dlg.show();
			    	    		
			 }else
			 {

					Intent send_intent = new Intent();
			
					// ICCIDInfoActivity receives the same space-stripped value that passed the
					// length check.
					send_intent.putExtra("iccid",iccid_txt.getText().toString().replaceAll(" ", ""));
				    send_intent.setClass(getActivity(), ICCIDInfoActivity.class);
				    
				    startActivityForResult(send_intent, iccid_req_ret);
					
			 }
		}

		break;
		}
	}
	
	
	/**
	 * Maps the device locale to a language code. Only the zh language yields Chinese: CN gives
	 * zh-Hans, HK or TW gives zh-Hant, and zh with any other country gives en, as does every other
	 * language. For zh_TW, the HK test first sets en and the TW test then sets zh-Hant.
	 */
	public String GetLanAndCurrency()
    {
		 	String language="";
	    	String tempcountry = Locale.getDefault().getCountry();   
    	    String templanguage = Locale.getDefault().getLanguage();
    	    if(templanguage != null && templanguage.equalsIgnoreCase("zh"))
			{
    	    	language = "zh-Hant";

    	    	if(tempcountry != null && tempcountry.equalsIgnoreCase("HK"))
    			{
    				language = "zh-Hant";
    			}else
    			{
    				language = "en";
    			}
    			
    			if(tempcountry != null && tempcountry.equalsIgnoreCase("TW"))
    			{
    				language = "zh-Hant";
    			}
    			
    			if(tempcountry != null && tempcountry.equalsIgnoreCase("CN"))
    			{
    				language = "zh-Hans";    				
    			}
			}else
			{
				language = "en";
				
			}
    	    
		   if(templanguage != null)
		   {
				templanguage.equalsIgnoreCase("en");
		   }
		   if(templanguage != null)
		   {
				templanguage.equalsIgnoreCase("ja");
		   }
			
		   if(templanguage != null)
		   {
				templanguage.equalsIgnoreCase("vi");
		   }

		   if(templanguage != null)
		   {
				templanguage.equalsIgnoreCase("id");
		   }
		   
		   return language;
    }
	
	
	
    /**
     * Handles replies from the service. Everything is ignored while have_createview is false.
     * MSG_SET_STRING_VALUE only logs the balance and error code from the data bundle, with the pin
     * masked, and any other code goes to the default Handler.
     */
    public class httpClientHandler_home extends Handler 
    {
    	   
        @Override
        public void handleMessage(Message msg) 
        {
           
        	if(!have_createview)
        	{
        		return;
        	}
            if(msg.what == MSG_SET_STRING_VALUE)
            {

            	Log.d(THIS_FILE, "testhttp getresult result    Balance $"+msg.getData().getString("balance")+"  ErrorCode-"+msg.getData().getString("errorcode")
            			+"  Requested Pin-"+"***"
            			);

            }
            else
            	super.handleMessage(msg);
       }
   }
    /**
     * Copies the given map, so later additions or removals in the caller's map do not reach it,
     * and a null map yields an empty one. run is empty, so each subclass supplies the work.
     */
    public abstract  class httptumblRunnable implements Runnable{
		public HashMap<String, Object> httpmap = null;
	    
	    public httptumblRunnable(HashMap<String, Object> map)
	    {
	    	httpmap = new HashMap<String, Object>();
	    	if(map != null)
	    	{
	    		httpmap.putAll(map);
	    	}
	    }
		@Override
		public void run() {

		}
	}  
    /**
     * These are the what codes for messages exchanged with httpgetdataserver: register and
     * unregister the reply Messenger, send a request, and receive a string result.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT=2;
	public static final int MSG_SET_INT_VALUE=3;
	public static final int MSG_SET_STRING_VALUE=4;
    public static final int GET_HTTP_DATA_STATE = 0;

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
				
	}
	 
}
