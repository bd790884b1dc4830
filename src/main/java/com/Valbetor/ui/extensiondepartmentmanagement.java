/*
 * Lets the user list, add and delete departments by sending requests through a bound HTTP service.
 * onCreate binds the service, and once onServiceConnected fires the activity registers its reply
 * Messenger and sends request 200035 to fetch the lists. Replies arrive in
 * httpClientHandler_dailer, which refills the drop-down suggestions in Productlist_show and the
 * department rows in listItem_linkphone, then refreshes both adapters. Adding sends request 200036
 * with the typed name in the add array. Deleting needs a row to be selected first, then a
 * confirmation dialog sends 200036 with the name in the delete array, and a successful 200036
 * reply triggers a fresh 200035 fetch.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity and service client in one class: UDID, AppName and the stored phone number are read
 * again right before each request, and all replies are handled on the thread that created the
 * activity.
 */
public class extensiondepartmentmanagement extends Activity implements View.OnClickListener {

	public static final String THIS_FILE="extensiondepartmentmanagement";
	
	
	/**
	 * Created in a field initializer, so delayed tasks run on the thread that built the activity.
	 */
	public Handler mHandler = new Handler();	
	public PreferencesProviderWrapper prefProviderWrapper=null;
	/**
	 * UDID and AppName are overwritten before every request; CountryCode is only written to the
	 * log here.
	 */
	public String PhoneNo="",CountryCode="",UDID="",AppName="";
	public AutoCompleteTextView producttype_txt;
	/**
	 * Backs adapte_ext_dep directly, so it is cleared and refilled in place rather than replaced;
	 * a new list would leave the adapter showing the old one.
	 */
	public List<String> Productlist_show =new ArrayList<String>();

	
	/**
	 * Holds the result of bindService; both sending and unbinding check it.
	 */
	public boolean mhttpgetIsBound;
	/**
	 * Passed as replyTo on every message, so the service's answers land in
	 * httpClientHandler_dailer.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	/**
	 * Null until onServiceConnected and set back to null on disconnect; while null, requests are
	 * dropped.
	 */
	public Messenger mService_callingcard_dailer = null;
	
	public ArrayAdapter<String> adapte_ext_dep;
	/**
	 * One map per existing department with keys DeptName and EnableDel; the list adapter keeps
	 * this instance, so it is refilled in place.
	 */
	public ArrayList<HashMap<String, Object>> listItem_linkphone = null;
	public PhoneLinkAdapter listItem_linkphone_Adapter = null;
	/**
	 * Position of the highlighted row, or -1 for none; getView shows the delete control only on
	 * this row.
	 */
	public int select_idx = -1;
	
	
	
	/**
	 * Message codes exchanged with the service: register and unregister the reply Messenger, send
	 * a request (request id in arg1, String[] in obj), and receive a reply (MSG_SET_STRING_VALUE).
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	public static int GET_HTTP_DATA_STATE = 0;
	
	
	public ListView deldep_listview = null;
	

	/**
	 * Hides the soft keyboard 100*2 = 200 ms later, and only if suggestions exist when the task
	 * runs.
	 */
	public void PostHandler_CloseKeyPad(int MyTime)
	{
		Message msg = new Message();
		msg.what = MyTime;		
		Runnable task = new Runnable() {
			public void run() {
				if(Productlist_show.size() > 0)
				{
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);				
					in.isActive();
					// hideSoftInputFromWindow needs a window token, which is null while the view
					// is not attached.
					if( producttype_txt.getWindowToken()!=null){
						in.hideSoftInputFromWindow(producttype_txt.getWindowToken(), 0);
					}
				}
			}
		};
		mHandler.postDelayed(task,100*2);   
	}
	
	/**
	 * Dispatches clicks for the back button, the add button and the department field with its
	 * arrow image.
	 */
	public void onClick(View v)
	{
		 int id = v.getId();
		 System.out.println("getid="+id);
		 switch (id)
		 {
		 	case R.id.goback:
			 {
				finish();
				return ;
			 }
		 	case R.id.adddep:
		 	{
		 		// An empty field sends nothing and shows no progress box.
		 		if(producttype_txt.getText().length() == 0 )
		 			return ;
		 		
		 		UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				AppName = getString(R.string.app_name1);
				String phoneNo =  prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			
				String getMessageAdd = producttype_txt.getText().toString();
				
				// The set request always carries both arrays; typing Sales gives addDepts
				// ["Sales"] and deleteDepts [].
				JSONArray deleteDepts = new JSONArray();
				JSONArray addDepts = new JSONArray();
				addDepts.put(getMessageAdd);
		 		
				Send_SetGroupDept(phoneNo,UDID,AppName,deleteDepts.toString(),addDepts.toString());
				// The field is emptied as soon as the request is handed off, before any reply
				// arrives.
				producttype_txt.setText("");
		        break;
		 	}
		 	case R.id.producttype_txt:
		 	case R.id.producttype_img:
		 	{
		 		// The keyboard is hidden only when there are suggestions to show in the drop-down.
		 		if(Productlist_show.size() > 0)
			 	{
			 		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);				
					in.isActive();
					if( producttype_txt.getWindowToken()!=null){
						in.hideSoftInputFromWindow(producttype_txt.getWindowToken(), 0);
					}
			 	}
			   	// Falls into the default branch afterwards, which just returns.
			   	producttype_txt.showDropDown();
		 	}
		 	default:
		 		return ;
		 }		 
		return ;
	}

	/**
	 * Unbinding here unregisters the reply Messenger before the activity goes away.
	 */
	public void onDestroy()
	{
		doUnbindhttpgetService();
		super.onDestroy();
	}
	/**
	 * Binding starts before the views are looked up; the connection callback runs later on the
	 * main thread, after onCreate has set up the views and the adapters.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.extensiondepartmentmanagement);
		
		// Must be set before binding, because onServiceConnected reads the phone number through
		// it.
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		String phoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
		UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		AppName = getString(R.string.app_name1);
		Log.d(THIS_FILE, "onCreate UDID:"+UDID+" AppName:"+AppName+" PhoneNo:" + phoneNo+" CountryCode:"+CountryCode);
		
		doBindhttpgetService();	

		 findViewById(R.id.adddep).setOnClickListener(this);
		 findViewById(R.id.goback).setOnClickListener(this);
		 findViewById(R.id.producttype_img).setOnClickListener(this);
		 producttype_txt = (AutoCompleteTextView) findViewById(R.id.producttype_txt);
		 producttype_txt.setOnClickListener(this);	

		// Empty until the first 200035 reply fills Productlist_show.
		adapte_ext_dep = new ArrayAdapter<String>(this, R.layout.auto_ext_depart_item, Productlist_show);
		producttype_txt.setAdapter(adapte_ext_dep);
		adapte_ext_dep.notifyDataSetChanged();
		
		producttype_txt.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.d(THIS_FILE, "producttype_txt position:"+position+" PrductName:"+producttype_txt.getText().toString());
				String getDepName = producttype_txt.getText().toString();
				
				// "customize" entry switches the field to free text input
				if(getString(R.string.ext_customize).equals(getDepName))
				{
					// Picking the customize entry turns the field into plain text entry for the
					// rest of the activity's life: suggestions cleared, both click listeners
					// removed and the adapter detached, so later replies no longer reach this
					// field.
					Productlist_show.clear();
					adapte_ext_dep.notifyDataSetChanged();
					producttype_txt.setFocusable(true);
					producttype_txt.setEnabled(true);
					(findViewById(R.id.producttype_img)).setOnClickListener(null);
					producttype_txt.setOnClickListener(null);			
					producttype_txt.setAdapter(null);
					producttype_txt.setText("");
				}
				

				// Runs after any pick, customize or not.
				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);				
				in.isActive();
				if( producttype_txt.getWindowToken()!=null){
					in.hideSoftInputFromWindow(producttype_txt.getWindowToken(), 0);
				}
			}    
		 });		
		 
		deldep_listview = (ListView)findViewById(R.id.deldep_listview);	
		listItem_linkphone = new ArrayList<HashMap<String, Object>>(); 
		// getView is overridden below and inflates ext_dep_del itself, so rows are built from that
		// layout and the from/to arrays here do not drive the binding.
		listItem_linkphone_Adapter = new PhoneLinkAdapter(this,
                    listItem_linkphone,
                    R.layout.linkphonesitem,               
                    new String[] {"contactIcon", "name", "number","operate_option"},
                    new int[] {R.id.contactIcon,R.id.name, R.id.phonenumber,R.id.operate_option});
		deldep_listview.setAdapter(listItem_linkphone_Adapter);	
		deldep_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.d(THIS_FILE, "onItemClick arg2 :"+arg2+" arg3:"+arg3);
				// A click only moves the highlight; positions outside the data list are ignored.
				if((arg2 >= 0) && (arg2 < listItem_linkphone.size()))
				{
					select_idx = arg2;
					listItem_linkphone_Adapter.notifyDataSetChanged();
				}
			}    
		 });
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(THIS_FILE,"onKeyDown keyCode:"+keyCode+" event:"+event);
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * True only when the whole string is one or more ASCII digits, so "" and "12a" give false.
	 */
	private boolean isDigit(String strValue) 
	{
		Pattern pattern = Pattern.compile("[0-9]{1,}"); 
		return  pattern.matcher(strValue).matches(); 
	}

	/**
	 * Flag 1 is Context.BIND_AUTO_CREATE; binding through the application context means unbinding
	 * must use that same context, as doUnbindhttpgetService does.
	 */
	public void doBindhttpgetService()
	{
		Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_callingcard_http, 1);
		Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	}
	
	/**
	 * Unregisters first so the service drops this reply Messenger, then unbinds; a crashed service
	 * just skips the unregister.
	 */
	public void doUnbindhttpgetService() {
    	Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
        if (mhttpgetIsBound) {
            if (mService_callingcard_dailer != null) {
                try {
                    Message msg = Message.obtain(null,MSG_UNREGISTER_CLIENT);
                    msg.replyTo = httpdailerMessenger;
                    mService_callingcard_dailer.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has
                    // crashed.
                }
            }
            if(mConnection_callingcard_http != null)
            {
            	if(mhttpgetIsBound)
            	{
            		getApplicationContext().unbindService(mConnection_callingcard_http);
            	}
            }
            // Detach our existing connection.
            
            mhttpgetIsBound = false;
        }
    }
	
	/**
	 * Wraps a request as MSG_SET_INT_VALUE with the request id in arg1 and the parameter array in
	 * obj; a plain String[] in obj can only be delivered by a Messenger within the same process.
	 */
	private void sendMessageToService(int what,String[] msg) {
        // With no binding or no live connection the request is silently dropped.
        if (mhttpgetIsBound) {
            if (mService_callingcard_dailer != null) {
                try {
                	Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class");
                    Message msg_mes = Message.obtain(null,
                            MSG_SET_INT_VALUE, what, 0,msg);
                    msg_mes.replyTo = httpdailerMessenger;
                    mService_callingcard_dailer.send(msg_mes);
                } catch (RemoteException e) {
                    // If the service has crashed, no reply will come, so the
                    // waiting progress box is closed here.
                    CustomProgress.dimiss();
                }
            }
        }
    }
	

	/**
	 * Connection callbacks run on the main thread, which is what makes it possible to touch the
	 * views and the progress box from here.
	 */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_callingcard_http try");
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
        	mService_callingcard_dailer = new Messenger(service);
            
        	Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
            try
            {
	            // The reply Messenger is registered, tagged with ModuleName, before the first
	            // request so that its reply can be routed back.
	            Message msg = Message.obtain(null,
	                      MSG_REGISTER_CLIENT);
	              msg.replyTo = httpdailerMessenger;
	              
	              Bundle bundle_app = new Bundle();
	            	bundle_app.putString("ModuleName", "extensiondepartmentmanagement");
	              msg.setData(bundle_app);
	              mService_callingcard_dailer.send(msg);         
	              
				UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				AppName = getString(R.string.app_name1);
				
				String phoneNo =  prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");

				// First fetch of the lists, with the progress box shown (flag true).
				GetGroupDept_Req(phoneNo,UDID,AppName,true);
            }
            catch (RemoteException e) 
            {
            	
            }
        }

        
        // Only the Messenger is cleared; mhttpgetIsBound stays true, so later sends are skipped by
        // the null check instead.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService_callingcard_dailer = null;
        }
    };
     
    
    /**
     * Handles service replies; each one names its request in the "requestid" bundle entry and
     * carries the JSON body in "str1".
     */
    public class httpClientHandler_dailer extends Handler {
        @Override
        public void handleMessage(Message msg) 
        {        	
        	
        	switch (msg.what) {
            case MSG_SET_STRING_VALUE:
            {
                Log.d(THIS_FILE,"testhttp getresult result    Balance $"+ msg.getData().getString("balance")+"  Charge $"+msg.getData().getString("charge")+"  requestid-"+msg.getData().getString("requestid")+"  Min.Rate-"+msg.getData().getString("rate")+"  AreaName-"+msg.getData().getString("areacode")+"  MaxTalkTime-"+msg.getData().getString("min")+"  ErrorCode-"+msg.getData().getString("errorcode")+"  NewAccount-"+msg.getData().getString("newAccount"));
                
	            Log.d(THIS_FILE,"handleMessage result ErrorCode :"+msg.getData().getString("errorcode"));
	            
	            // The progress box is closed for every string reply, before the body is parsed.
	            CustomProgress.dimiss(); 
	            
	            if(msg.getData().getString("requestid").equals("200036") == true)
	            {
	            	String str = msg.getData().getString("str1");
	            	Log.d(THIS_FILE,">MSG_VALBETOR_SetGroupDept str:"+str);
	            	String retCode,retMessage;
	            	// Both values start as "Failed", so a missing field or unparsable body ends in
	            	// a dialog showing "Failed".
	            	retCode = retMessage = "Failed";
	            	try 
	            	{
	    				JSONObject jsonResult = new JSONObject(str);
	    				 if(!jsonResult.isNull("RetMessage")) {
	    					 retMessage = jsonResult.getString("RetMessage");
	    				 }
	    				 if(!jsonResult.isNull("RetCode")) {
	    					 retCode = jsonResult.getString("RetCode");
	    				 }
	            	} catch (JSONException e) 
	            	{
	    				e.printStackTrace();
	    			}
	            	
	            	// A RetCode of "00" in any case counts as success; for
	            	// {"RetCode":"00","RetMessage":"OK"} the lists are fetched again and "OK" is
	            	// shown.
	            	if(retCode != null && retCode.equalsIgnoreCase("00"))
	            	{
	            		String phoneNo =  prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
	            		// Refetches with flag false, so no progress box is shown for the refresh.
	            		GetGroupDept_Req(phoneNo,UDID,AppName,false);	            		
	            		(new MsgErrorshowDialog(extensiondepartmentmanagement.this, retMessage, 1001)).show();	            		
	            	}
	            	else
	            	{
	            		(new MsgErrorshowDialog(extensiondepartmentmanagement.this, retMessage, 1001)).show();		            		
	            	}
	            }
	            else if(msg.getData().getString("requestid").equals("200035") == true)
	            {
	               	String str = msg.getData().getString("str1");
	            	Log.d(THIS_FILE,">MSG_VALBETOR_GetGroupDept_Req str:"+str);
	            	
	            	// DeptCans holds names offered as suggestions; Depts holds existing
	            	// departments, each with DeptName and EnableDel.
	            	JSONArray DeptCans = null;
	            	JSONArray Depts = null;
	            	String retCode,retMessage;
	            	retCode = retMessage = "Failed";
	            	try 
	            	{
	    				JSONObject jsonResult = new JSONObject(str);
	    				
	    				if(!jsonResult.isNull("DeptCans")) {
	    					DeptCans = jsonResult.getJSONArray("DeptCans");
	    				}
	    				if(!jsonResult.isNull("RetCode")) {
	    					retCode = jsonResult.getString("RetCode");
	    				}	    				
	    				if(!jsonResult.isNull("RetMessage")) {
	    					retMessage = jsonResult.getString("RetMessage");
	    				}	    
	    				
	    				if(!jsonResult.isNull("Depts")) {
	    					Depts = jsonResult.getJSONArray("Depts");
	    				}	    				
	    				
	            	} catch (JSONException e) 
	            	{
	    				e.printStackTrace();
	    			}
	            	if(retCode != null && retCode.equalsIgnoreCase("00"))
	            	{	            		
	            		// Local list that shadows the field; the customize entry always comes
	            		// first, so DeptCans ["A","B"] gives [customize, "A", "B"].
	            		ArrayList<String> Productlist_show = new ArrayList<String>();
	            		Productlist_show.add(getString(R.string.ext_customize));
	            		if(DeptCans != null)
	            		{
	            			// A bad entry is logged and skipped; the rest are still added.
	            			for(int i = 0;(i < DeptCans.length());i++)
	            			{
	            				try {
	            					String DeptCan = DeptCans.getString(i);
	            					Productlist_show.add(DeptCan);
	    						} catch (JSONException e) {
	    							e.printStackTrace();
	    						}
	            			}
	            		}
	            		JSONObject jsonDept;
	            		
	            		ArrayList<HashMap<String, Object>> tmp_listItem = new ArrayList<HashMap<String, Object>>();
	            		if(Depts != null)
	            		{
	            			for(int i = 0;(i < Depts.length());i++)
	            			{
	            				try {
	            					 jsonDept = Depts.getJSONObject(i);
	            					 // Missing keys become empty strings rather than null.
	            					 String DeptName="",EnableDel="";
	            					 if(!jsonDept.isNull("DeptName")) {
	            						 DeptName = jsonDept.getString("DeptName");
	            					 }
	            					 if(!jsonDept.isNull("EnableDel")) {
	            						 EnableDel = jsonDept.getString("EnableDel");
	            					 }
	            					 
	            					 HashMap<String, Object> xml_map = new HashMap<String, Object>();	            					 	            					 
	            					 xml_map.put("DeptName",DeptName);	          
	            					 xml_map.put("EnableDel",EnableDel);
	            					 tmp_listItem.add(xml_map);
		            			} catch (JSONException e)
		            			{
		            				e.printStackTrace();
		            			}
	            			}	            			
	            		}
	            		
	            		// Both lists are refilled in place because the adapters hold these exact
	            		// instances.
	            		listItem_linkphone.clear();
	            		listItem_linkphone.addAll(tmp_listItem);
	            		
	            		// The qualified this reaches the field past the local list with the same
	            		// name.
	            		extensiondepartmentmanagement.this.Productlist_show.clear();
	            		extensiondepartmentmanagement.this.Productlist_show.addAll(Productlist_show);
						
						if(adapte_ext_dep != null)
							adapte_ext_dep.notifyDataSetChanged();	
						if(listItem_linkphone_Adapter != null)
							listItem_linkphone_Adapter.notifyDataSetChanged();	
						
			    		Log.d(THIS_FILE,">MSG_VALBETOR_GetGroupDept_Req listItem_linkphone:"+listItem_linkphone+" DeptCan_list:"+Productlist_show);
	            	}
	            	else
	            	{
	            		(new MsgErrorshowDialog(extensiondepartmentmanagement.this, retMessage, 1001)).show();	
	            	}
	            }
	            break;
            }
            // Any other reply code goes to the base Handler.
            default:
                super.handleMessage(msg);
        }
        
        }
    }
 
	/**
	 * Confirmation dialog for deleting one department; showmsg holds the department name, and
	 * msg_str is only logged.
	 */
	public class SetDelDepDialog extends Dialog implements android.view.View.OnClickListener {
		public String msg_str = "";
		public String showmsg = "";
		public Context context = null;
		public String errMsg = "";
	public SetDelDepDialog(Context mcontext, String msg,String getshowmsg)
	{
		super(mcontext);
		context = mcontext;
		msg_str = msg;
		showmsg = getshowmsg;
		Log.d(THIS_FILE,"SetDisplayNoDialog msg_str:--"+msg_str+" showmsg:"+showmsg);
	}

	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setdeldep);
		WindowManager.LayoutParams params = getWindow().getAttributes();			
		Button ok_bt =(Button)findViewById(R.id.login_hihi_ok);	
		Button cancel_bt =(Button)findViewById(R.id.login_cancel);	
		
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		cancel_bt.setOnClickListener(this);	
		ok_bt.setOnClickListener(this);			
		((TextView)findViewById(R.id.error_msg_show)).setText(getResources().getString(R.string.deldep_confirm).replace("xxx",showmsg));
		Log.d(THIS_FILE," getHeight:--"+((Activity)context).getWindowManager().getDefaultDisplay().getHeight());
		Log.d(THIS_FILE," getWidth:--"+((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
		// The dialog takes 95% of the display width, so a 1080 px wide display gives 1026 px.
		params.width = (int) (((Activity)context).getWindowManager().getDefaultDisplay().getWidth() * 0.95);				           
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Log.d(THIS_FILE," height:--"+params.height+" width:"+params.width);
		
		getWindow().setAttributes(params);
	}			

	public void onClick(View v) {
		 int id = v.getId();
		 switch (id)
		 {		 
		 case 	R.id.login_cancel:
		 {		
				dismiss();
				break;
		 }
		 case 	R.id.login_hihi_ok:
		 {
				// The selection is cleared before sending, so the refreshed list comes back with
				// no highlight.
				select_idx = -1;
					
				// getContentResolver and getString resolve to the enclosing activity here.
				UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				AppName = getString(R.string.app_name1);
				String phoneNo =  prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			
				String getMessageAdd = showmsg;
				
				// The delete path is the mirror of adding: deleteDepts ["name"] and addDepts [].
				JSONArray deleteDepts = new JSONArray();
				JSONArray addDepts = new JSONArray();
				deleteDepts.put(getMessageAdd);
		 		
				Send_SetGroupDept(phoneNo,UDID,AppName,deleteDepts.toString(),addDepts.toString());				
				dismiss();
				break;
		 }
		 // Any other view also closes the dialog.
		 default:
			 {
				dismiss();
			 }
		 }
		 return ;
	}  		
	}
	
	/**
	 * Request 200036 adds or deletes departments. Slots 0 to 7 of the ten-slot array are filled
	 * and the rest stay null. The progress box shown here is dismissed when the reply arrives or
	 * the send fails; nothing is shown or sent while the service is not connected.
	 */
	public void Send_SetGroupDept(String PhoneNo,String UDID,String AppName,String deleteDepts,String addDepts)
	{
		if(!mhttpgetIsBound || mService_callingcard_dailer == null)
			return;
		CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait), false, null);
		String sessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
		
		String urlPath = getResources().getString(R.string.httpurl_str_othe);
		String multilingual_value = Concast.GetLanAndCurrency();	
		
		// Slot layout the service reads: 0 url, 1 phone, 2 device id, 3 app name, 4 language and
		// currency, 5 session token, 6 delete JSON, 7 add JSON.
		String getarr[] = new String[10];
		getarr[0] = urlPath;
		getarr[1] = PhoneNo;
		getarr[2] = UDID;
		getarr[3] = AppName;
		getarr[4] = multilingual_value;		
		getarr[5] = sessionToken;
		getarr[6] = deleteDepts;
		getarr[7] = addDepts;
		Log.d(THIS_FILE,"Send_SetGroupDept getarr:"+getarr);
		sendMessageToService(200036,getarr);
	}
	
	/**
	 * Fetches the department lists (request 200035); flag decides whether the progress box is
	 * shown, and the array follows the same layout as the set request for slots 0 to 5, with slots
	 * 6 to 9 left null.
	 */
	public void GetGroupDept_Req(String PhoneNo,String UDID,String AppName,boolean flag)
	{
		if(flag)
			CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait), false, null);
		
		String sessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
		
		String urlPath = getResources().getString(R.string.httpurl_str_othe);
		String multilingual_value = Concast.GetLanAndCurrency();	

		
		String getarr[] = new String[10];
		getarr[0] = urlPath;
		getarr[1] = PhoneNo;
		getarr[2] = UDID;
		getarr[3] = AppName;		
		getarr[4] = multilingual_value;		
		getarr[5] = sessionToken;
		
		Log.d(THIS_FILE,"GetGroupDept_Req getarr:"+getarr);
		sendMessageToService(200035,getarr);
	}
	
	/**
	 * Caches the two text views of a recycled row so findViewById runs only when a row is
	 * inflated.
	 */
	public static class ViewHolder
	 {
			 public TextView dep_name;
			 public TextView candel;

			 private ViewHolder() {}
	 }
	
	/**
	 * Draws each department row from listItem_linkphone and adds the delete control on the
	 * selected row.
	 */
	public class PhoneLinkAdapter extends SimpleAdapter {
        public Context mcontext;
        public PhoneLinkAdapter(Context context,
                                  List<? extends Map<String,?>> data, int resource,
                                  String[] from, int[] to) {
                         super(context, data, resource, from, to);
                         mcontext = context;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
//首先判断是否已经有该View对象被创建过了，如果有的话，就直接复用
                         if(convertView == null){
                                                 LayoutInflater mInflater = LayoutInflater.from(mcontext);   
                                                 convertView = mInflater.inflate(R.layout.ext_dep_del, null);
                                                 ViewHolder holder=new ViewHolder();
                                                 
                                                 holder.dep_name=(TextView)convertView.findViewById(R.id.dep_name);
                                                 holder.candel=(TextView)convertView.findViewById(R.id.candel);
     
                                                 convertView.setTag(holder);
//将holder对象相convertView对象关联起来
                         }
                         ViewHolder holder=(ViewHolder) convertView.getTag();
                         
                         if((position >= 0) && (position <= listItem_linkphone.size()))
                         {
                        	 HashMap<String, Object> map =(HashMap<String, Object>) listItem_linkphone.get(position);//获得当前行在list中的map对象
                        	 
                        	 String EnableDel = (String)map.get("EnableDel");
                        	 String DeptName = (String)map.get("DeptName");
                        	 holder.dep_name.setText(DeptName);
                        	 
                        	 // Reset on every call because a recycled view may still show the
                        	 // control from another row.
                        	 holder.candel.setVisibility(View.GONE);
                        	 
                        	 Log.d(THIS_FILE,"getView map:"+map);
                        	 
                        	 // Every row starts white; the selected row turns teal (37, 190, 189),
                        	 // and its delete control appears only if EnableDel is "Y" in any
                        	 // case.
                        	 convertView.setBackgroundColor(Color.rgb(255, 255, 255));
                        	 if(select_idx == position)
	                        {
	                        	convertView.setBackgroundColor(Color.rgb(37, 190, 189));
	                        	if((EnableDel != null) && (EnableDel.equalsIgnoreCase("Y") == true))
	                        	{
	                        		holder.candel.setVisibility(View.VISIBLE);
	                        		// The row's map is stored as the tag so the click reads that
	                        		// row's data when it happens.
	                        		holder.candel.setTag(map);
	                        		holder.candel.setOnClickListener(new View.OnClickListener(){
		                            	public void onClick(View arg0) {
		                            		 @SuppressWarnings("unchecked")
		                            		 
		                            		 HashMap<String, Object> get_map = (HashMap<String, Object>)arg0.getTag();
		                            		 String DeptName = (String)get_map.get("DeptName");
		                            		String EnableDel = (String)get_map.get("EnableDel");
		                            		// The flag is checked again from the tag before
		                            		// opening the confirmation dialog with the department
		                            		// name.
		                            		if((EnableDel != null) && (EnableDel.equalsIgnoreCase("Y") == true))
		                            		{
		    	                            	Dialog cc = new SetDelDepDialog(extensiondepartmentmanagement.this,"",DeptName);
		    	            			    	cc.show();
		                            		}		                            		
		                            	}
		                            });
	                        	}
	                        }
                         }
                         return convertView;
        }
}
}
