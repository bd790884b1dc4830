/*
 * Shows and edits a group's bulletin board: a list of channels, each with a description and zero
 * or more items, loaded from and saved to a server through a bound Messenger-based service.
 * Creation binds the service. Once connected, the fragment registers its reply Messenger and asks
 * for channel templates (request 200041), and that reply in turn starts the load of the group's
 * current channels and items (request 200042). Replies arrive in httpClientHandler_dailer, which
 * fills the shared state: g_mapchaneel and Productlist_show for the channel picker,
 * g_exist_chaneel for the channels present, and listItems for the rows drawn by
 * announcementExpandableListViewAdapter. Row buttons, the two dialog classes and the results of
 * bulletinboard_item_add_edit change listItems and g_exist_chaneel in place, and the save button
 * turns both into one JSON request (200043).
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Valbetor.R;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.HttpDownLoad;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.RunInOtherThread;
import com.Valbetor.utils.SyncImageLoader;
import com.Valbetor.utils.drawimagetools;
import com.Valbetor.utils.getimagedownaddr;
import com.Valbetor.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up its widgets through the hosting activity rather than its own root view, and implements
 * OnClickListener for the add-channel and save buttons only.
 */
public class announcement_frgm extends Fragment  implements OnClickListener{
	public static int GET_HTTP_DATA_STATE;
	public static final String THIS_FILE = "announcement_frgm";
	/**
	 * Created in onActivityCreated. The reply handler, the dialogs and onActivityResult call
	 * notifyDataSetChanged on it after each change to listItems.
	 */
	public announcementExpandableListViewAdapter ext_table_Adapter;
	
	public  ListView listview_grouplist;
	/**
	 * Backs the channel picker's dropdown and wraps Productlist_show directly. Clearing or
	 * refilling that list and then calling notifyDataSetChanged changes the choices shown.
	 */
	public  ArrayAdapter<String> adapte_ext_dep;
	/**
	 * Description field paired with the picker: it is filled from g_mapchaneel when a template is
	 * picked and read when a channel is added.
	 */
	public  EditText channeldesc;
	public AutoCompleteTextView producttype_txt;
	public String InfsPri="";
	/**
	 * Created on the main thread when the fragment is constructed, so posts to it from the worker
	 * thread in downimg run on the UI thread.
	 */
	public Handler handler=new Handler();
	public PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * Folder prefix for downloaded images; downimg appends the group id and a slash to it.
	 */
	public String ImageLoader_filepath; 
	/**
	 * Background looper thread, started in onCreate and quit in onDestroy; downimg posts downloads
	 * to its handler.
	 */
	public RunInOtherThread  runInOutherThread;
	public drawimagetools drawimage;
	/**
	 * One map per displayed row, kept so that rows of one channel sit next to each other and the
	 * adapter can show a channel header where the name changes. A row whose ItemID is "-1" stands
	 * for a channel with no item yet. Other rows carry the item fields. getView adds a "position"
	 * key holding the row's current index.
	 */
	public ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();   //此集合各项目名单列表 
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell an
	 * edit result from an add result.
	 */
	public int Edit_use_info=10001;
	public int Add_use_info=10002;
	/**
	 * Index of the row last tapped, or -1 for none. getView highlights that row and shows its
	 * delete and edit icons, but only when it holds a real item.
	 */
	public int onclick_all_index=-1;
	public int oper_position=-1;
	/**
	 * Group id from the last list reply; copied into rows added locally and sent with the save
	 * request.
	 */
	public String g_GroupID="";
	/**
	 * Picker choices: the custom-entry label first, then each template name in reply order.
	 */
	public List<String> Productlist_show = new ArrayList<String>();
	/**
	 * Template channel name to template description, from the template reply; used only to prefill
	 * the description when a name is picked.
	 */
	public HashMap<String, Object> g_mapchaneel = new HashMap<String, Object>();  //解析出参数//记录所有频道
	/**
	 * Channel name to description for every channel currently in the group. Save iterates this
	 * map, not listItems, to decide which channels to send, so a channel must be here to be saved
	 * and each name can appear only once.
	 */
	public HashMap<String, Object> g_exist_chaneel = new HashMap<String, Object>();  //解析出参数//记录已存在频道
	//********************http get data************************************
	/** Flag indicating whether we have called bind on the service. */
    public boolean mhttpgetIsBound;
    /** Messenger for communicating with the service. */
    public Messenger mService_callingcard_dailer = null;
    /** Messenger that receives the replies of the service. */
    public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
    /**
     * Command to the service to register a client, receiving callbacks
     * from the service.  The Message's replyTo field must be a Messenger of
     * the client where callbacks should be sent.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    /**
     * Command to the service to unregister a client, to stop receiving callbacks
     * from the service.  The Message's replyTo field must be a Messenger of
     * the client as previously given with MSG_REGISTER_CLIENT.
     */
    public static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * Command to the service to run a request; arg1 carries the request id
     * and obj the request parameters.
     */
    public static final int MSG_SET_INT_VALUE = 3;
    /**
     * Reply of the service carrying the result data of a request.
     */
    public static final int MSG_SET_STRING_VALUE = 4;
    /**
     * Class for interacting with the main interface of the service.
     */
    public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
        // Runs on the main thread once the bind succeeds. It registers httpdailerMessenger so the
        // service has somewhere to send replies, then starts the load chain with the template
        // request; the list request follows from the template reply.
        public void onServiceConnected(ComponentName className,
                IBinder service) {
        	
        	Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_callingcard_http try");
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            mService_callingcard_dailer = new Messenger(service);
            Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");

            try {
                Message msg = Message.obtain(null,
                        MSG_REGISTER_CLIENT);
                // Without replyTo the service would have no Messenger to answer on, and
                // httpClientHandler_dailer would never see replies.
                msg.replyTo = httpdailerMessenger;
                // register with the name of this module
                Bundle data = new Bundle();
            	// The service receives this module name together with the reply Messenger at
            	// registration.
            	data.putString("ModuleName", "announcement_frgm");
            	msg.setData(data);
            	
                mService_callingcard_dailer.send(msg);
                
                // Device id, app name and stored phone number identify the caller in each request
                // that follows.
                String UDID = Settings.Secure.getString(announcement_frgm.this.getActivity().getContentResolver(),  
                        Settings.Secure.ANDROID_ID); 
    			String AppName = announcement_frgm.this.getString(R.string.app_name1);
    			String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
    			
    			// prefProviderWrapper is set in onCreate after bindService is called. This use
    			// depends on the connection callback being delivered after onCreate returns, as it
    			// is posted to the main thread.
    			GetGroupRSSCTemplate( PhoneNo, UDID, AppName);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even
                // do anything with it; we can count on soon being
                // disconnected (and then reconnected if it can be restarted)
                // so there is no need to do anything here.
            }

        }

        // Only drops the Messenger, so sendMessageToService drops requests until a new connection
        // arrives. mhttpgetIsBound stays true, so doUnbindhttpgetService still unbinds.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService_callingcard_dailer = null;


        }
    };
    
	public announcement_frgm() {
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		// The layout is inflated here. Its views are looked up later through getActivity() in
		// onActivityCreated, when this view is already part of the activity.
		return inflater.inflate(R.layout.announcement_frgm, container, false);
	} 
	 
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState); 
		channeldesc=(EditText)getActivity().findViewById(R.id.channeldesc);
		producttype_txt=(AutoCompleteTextView)getActivity().findViewById(R.id.producttype_txt);
		// This listener is replaced further down by the anonymous one that opens the dropdown.
		producttype_txt.setOnClickListener(this);
		

		getActivity().findViewById(R.id.adddep).setOnClickListener(this);
		getActivity().findViewById(R.id.save_bulletin).setOnClickListener(this);
		//set auto text
		adapte_ext_dep = new ArrayAdapter<String>(this.getActivity(), R.layout.auto_ext_depart_item, Productlist_show);
    	producttype_txt.setAdapter(adapte_ext_dep);
    	adapte_ext_dep.notifyDataSetChanged();
    	
    	// Picking a name prefills the description from g_mapchaneel. Picking the custom-entry
    	// label switches the field to free typing.
    	producttype_txt.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(THIS_FILE,"producttype_txt position:"+position+" PrductName:"+producttype_txt.getText().toString()+" g_mapchaneel:"+g_mapchaneel);
				String PrductName = producttype_txt.getText().toString();
				String ext_customize = getString(R.string.ext_customize);
				
				// Gives null for the custom label or any name not among the templates, which
				// leaves the description empty.
				String ProductName_desc = (String) g_mapchaneel.get(PrductName) ;
				channeldesc.setText(ProductName_desc);
				if(ext_customize.equals(PrductName)){
					// Emptying the shared list and removing the adapter and both click listeners
					// leaves a plain text field, so the typed text becomes the new channel's name.
					// Nothing in this class restores the dropdown afterwards.
					Productlist_show.clear();

					adapte_ext_dep.notifyDataSetChanged();
			    	
					producttype_txt.setFocusable(true);
					producttype_txt.setEnabled(true);
					
					getActivity().findViewById(R.id.producttype_img).setOnClickListener(null);
					producttype_txt.setOnClickListener(null);
					
					producttype_txt.setAdapter(null);
					producttype_txt.setText("");
			    	
			    	
					channeldesc.setText("");
					
				}
				// The keyboard is hidden only when the field is attached to a window, because
				// hideSoftInputFromWindow needs its window token.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				        Context.INPUT_METHOD_SERVICE);
				boolean isOpen=true;
				isOpen=imm.isActive();
				//isOpen若返回true，则表示输入法打开 
				if(producttype_txt.getWindowToken()!=null){
					imm.hideSoftInputFromWindow(producttype_txt.getWindowToken(),0);
				}
				
				
			}
    	});
    	
    	// The arrow image opens the dropdown. The keyboard is hidden first only when there are
    	// choices to show, so with an empty list the keyboard stays up for typing.
    	getActivity().findViewById(R.id.producttype_img).setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				if(Productlist_show.size()>0){
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					        Context.INPUT_METHOD_SERVICE);
					boolean isOpen=true;
					isOpen=imm.isActive();
					//isOpen若返回true，则表示输入法打开 
					if(producttype_txt.getWindowToken()!=null){
						imm.hideSoftInputFromWindow(producttype_txt.getWindowToken(),0);
					}
				}
				
				producttype_txt.showDropDown();
			}
    	});
		// Same behaviour as the arrow image, for taps on the field itself.
		producttype_txt.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				if(Productlist_show.size()>0){
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					        Context.INPUT_METHOD_SERVICE);
					boolean isOpen=true;
					isOpen=imm.isActive();
					//isOpen若返回true，则表示输入法打开 
					if(producttype_txt.getWindowToken()!=null){
						imm.hideSoftInputFromWindow(producttype_txt.getWindowToken(),0);
					}
				}

				producttype_txt.showDropDown();
			}
    	});
    	
		listview_grouplist=(ListView)getActivity().findViewById(R.id.listview_grouplist);
		
		// getView inflates R.layout.announcement_item and fills it itself without calling super,
		// so rows are not drawn through this key-to-id mapping.
		String colNames[] = new String[] { "contactIcon", "name",
				"number", "operate_option" };
		
		int[] layoutIds = new int[] { R.id.contactIcon, R.id.name,
				R.id.phonenumber, R.id.operate_option };
		// The adapter holds listItems itself, so its row count follows every change made to that
		// list object.
		ext_table_Adapter = new announcementExpandableListViewAdapter(this.getActivity(),listItems, R.layout.linkphonesitem, colNames, layoutIds);
		listview_grouplist.setAdapter(ext_table_Adapter);

		
		listview_grouplist.setOnItemClickListener(new OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Tapping a row only records its index. notifyDataSetChanged rebinds the rows so
				// getView moves the highlight and the option icons to it.
				onclick_all_index = position;
				ext_table_Adapter.notifyDataSetChanged();
			}

		});
		
	}
	@Override  
	public void onAttach(Activity activity) { 
		super.onAttach(activity); 
	} 

	@Override  
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// Binding starts before prefProviderWrapper and the worker thread exist; the connection
		// callback that uses them comes later.
		doBindhttpgetService();
		prefProviderWrapper=new PreferencesProviderWrapper(this.getActivity());
		InfsPri=getimagedownaddr.GetdownAddr(this.getActivity());
		
		// Started here so its handler is ready before downimg can post to it; onDestroy quits its
		// looper.
		runInOutherThread = new RunInOtherThread();
		runInOutherThread.start();
		ImageLoader_filepath = getimagedownaddr.GetSaveLoacalAddr(this.getActivity());
		drawimage = new drawimagetools(this.getActivity());

	} 
	@Override  
	public void onDestroy() { 
		super.onDestroy();
		// Unregisters and unbinds first, then stops the worker looper so the thread can end.
		doUnbindhttpgetService();
		runInOutherThread.getHandler().getLooper().quit();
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
	}  

	@Override  
	public void onStop() { 
		super.onStop(); 
	}


	public void doBindhttpgetService() {
    // Establish a connection with the service.  We use an explicit
    // class name because we want a specific service implementation.
		Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
	    // Binds through the application context, so the binding is not tied to the activity;
	    // doUnbindhttpgetService unbinds through the same context. The stored result records
	    // whether the bind request was accepted.
	    mhttpgetIsBound = getActivity().getApplicationContext().bindService(new Intent(getActivity(),httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
	    Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	}
	
	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
	    // Sends the unregister message only if a connection was received, then unbinds. Clearing
	    // the flag makes a second call do nothing.
	    if (mhttpgetIsBound) {
	        // If we have received the service, and hence registered with
	        // it, then now is the time to unregister.
	        if (mService_callingcard_dailer != null) {
	            try {
	                Message msg = Message.obtain(null,
	                        MSG_UNREGISTER_CLIENT);
	                msg.replyTo = httpdailerMessenger;
	                mService_callingcard_dailer.send(msg);
	            } catch (RemoteException e) {
	                // There is nothing special we need to do if the service
	                // has crashed.
	            }
	        }
	        // Detach our existing connection.
	        if(mConnection_callingcard_http!=null&&mhttpgetIsBound)
	        	getActivity().getApplicationContext().unbindService(mConnection_callingcard_http);
	        mhttpgetIsBound = false;
	    }
	}
	//**************************************************************
	private void sendMessageToService(int message_type,String[] arr) {
        // Requests are dropped without notice while unbound or before the connection callback.
        // Otherwise the request id goes in arg1 and the parameter array in obj, and replyTo routes
        // the answer to httpClientHandler_dailer.
        if (!mhttpgetIsBound || mService_callingcard_dailer == null)
        {
            
        } else {
            try {
            	Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class");
                Message msg = Message.obtain(null,
                        MSG_SET_INT_VALUE, message_type, 0, arr);
                msg.replyTo = httpdailerMessenger;
                mService_callingcard_dailer.send(msg);
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service
                // has crashed.
            }
        }
	}
	
    /**
     * Asks for the group's channels and items. Slots 0 to 5 hold the request URL, phone number,
     * device id, app name, the value of Concast.GetLanAndCurrency() and the session token, and
     * slots 6 to 9 stay null. The reply with requestid 200042 rebuilds listItems and
     * g_exist_chaneel.
     */
    public void GetLeaderGroupRSS(String PhoneNo,String UDID,String AppName ){
    	
    	String[] getarr = new String[10];
		// The progress box stays up until httpClientHandler_dailer receives a reply and dismisses
		// it.
		CustomProgress.show(this.getActivity(), getResources().getString(R.string.http_req_box_wait), false,null);
		
		String sessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
		getarr[0]=getResources().getString(R.string.httpurl_str_othe);  //请求url
		getarr[1]=PhoneNo; //
		getarr[2]=UDID; //
		getarr[3]=AppName; //
		getarr[4]=Concast.GetLanAndCurrency(); //语言

		getarr[5]=sessionToken; //令牌
		
		Log.d(THIS_FILE,"GetLeaderGroupRSS getarr:"+getarr);
		sendMessageToService( 200042,  getarr);  //MSG_VALBETOR_GetLeaderGroupRSS
    }

    
	/**
	 * Asks for the channel templates with the same six parameters. Its reply fills the picker and
	 * then calls GetLeaderGroupRSS, and the list load is started only from that reply, so
	 * templates arrive first.
	 */
	public void GetGroupRSSCTemplate(String PhoneNo,String UDID,String AppName ){
    	
    	String[] getarr = new String[10];
		CustomProgress.show(this.getActivity(), getResources().getString(R.string.http_req_box_wait), false,null);
		
		String sessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
		getarr[0]=getResources().getString(R.string.httpurl_str_othe);  //请求url
		getarr[1]=PhoneNo; //
		getarr[2]=UDID; //
		getarr[3]=AppName; //
		getarr[4]=Concast.GetLanAndCurrency(); //语言
		getarr[5]=sessionToken; //令牌
		
		Log.d(THIS_FILE,"MSG_VALBETOR_GetGroupRSSCTemplate getarr:"+getarr);
		sendMessageToService( 200041,  getarr);  //MSG_VALBETOR_GetGroupRSSCTemplate
    }

    /**
     * Sends the save document built by onClick. Slot 0 is the URL and slot 1 the whole JSON text,
     * so the account fields travel inside the JSON rather than in slots of their own.
     */
    public void SetGroupRSS(JSONObject jsonobj){
		Log.d(THIS_FILE,"SetLeaderPhoneList jsonobj:"+jsonobj.optJSONObject("RSSJson"));
		
		String[] getarr = new String[10];
		
		CustomProgress.show(this.getActivity(), getResources().getString(R.string.http_req_box_wait), false,null);
		
		String sessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
		getarr[0]=getResources().getString(R.string.httpurl_str_othe);  //请求url
		getarr[1]=jsonobj.toString(); //
		
		Log.d(THIS_FILE,"SetGroupRSS getarr:"+getarr);
		sendMessageToService( 200043,  getarr);  //MSG_VALBETOR_SetGroupRSS

	};
	
/******************************按钮单击事件********************/
	public void onClick(View v) {
		// Handles only the add-channel and save buttons; the picker, the rows and the dialogs have
		// their own listeners.
		int vid=v.getId();
		System.out.println("getid="+vid);
		switch (vid) {
		case R.id.adddep: {

			// An empty name, or a name already in g_exist_chaneel, adds nothing, which keeps
			// channel names unique.
			if(producttype_txt.getText().length()==0)return;
			if(g_exist_chaneel.get(producttype_txt.getText().toString())!=null)return;

			// The typed description is stored in g_exist_chaneel, which is what save sends.
			// The new row shows the typed description in its ChannelDesc.
			g_exist_chaneel.put(producttype_txt.getText().toString(), channeldesc.getText().toString());
			
			// The new channel goes in as a single placeholder row (ItemID "-1") at the top of the
			// list. This gives it its own header, and items can be attached to it through its add
			// button.
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("ChannelDesc", channeldesc.getText().toString());
			map.put("ChannelName", producttype_txt.getText().toString());
			map.put("GroupID", g_GroupID);
			map.put("ItemID", "-1");
			listItems.add(0, map);
			
			// Clearing both fields makes room for the next name. After a custom entry the picker
			// stays in free-typing mode.
			producttype_txt.getText().clear();
			channeldesc.getText().clear();
			ext_table_Adapter.notifyDataSetChanged();

			
			break;
		}
		// Builds one document from g_exist_chaneel and listItems and hands it to SetGroupRSS.
		case R.id.save_bulletin:
		{

			String UDID = Settings.Secure.getString(this.getActivity().getContentResolver(),  
	                Settings.Secure.ANDROID_ID); 
			String AppName = getString(R.string.app_name1);
			String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			String sessiontoken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
        	
        	// Shape sent: the account fields and GroupID at the top, then RSSJson.Channels, with
        	// one object per g_exist_chaneel entry holding ChannelName, ChannelDesc and an Items
        	// array.
        	JSONObject jsonobj2 = new JSONObject();
    		try {
				jsonobj2.put("PhoneNo",PhoneNo);
				jsonobj2.put("UDID",UDID);
				jsonobj2.put("AppName",AppName);
				jsonobj2.put("Lang",Concast.GetLanAndCurrency());
				jsonobj2.put("Token",sessiontoken);
				jsonobj2.put("GroupID",g_GroupID);
        		JSONObject RSSJson = new JSONObject();
        		JSONArray channels = new JSONArray();
        		// Channels come out in HashMap iteration order, which need not match the order on
        		// screen.
        		Iterator it_map = g_exist_chaneel.keySet().iterator();
        		while(it_map!=null&&it_map.hasNext()){
            		JSONObject channelinfo = new JSONObject();
            		String map_ChannelName = (String) it_map.next();
            		String map_ChannelDesc = (String) g_exist_chaneel.get(map_ChannelName);
            		channelinfo.put("ChannelName", map_ChannelName);
            		channelinfo.put("ChannelDesc",map_ChannelDesc);
            		JSONArray Items = new JSONArray();
            		// Scans every row for each channel, so items keep their list order within a
            		// channel.
            		for(int j=0; j<listItems.size(); j++){
            			HashMap<String, Object> map = listItems.get(j);
            			String map_channel_name = (String) map.get("ChannelName");
            			if(map_channel_name.equals(map_ChannelName)){


                    		JSONObject Iteminfo = new JSONObject();

            				String map_ItemID = (String) map.get("ItemID");
	            			String map_ItemDesc = (String) map.get("ItemDesc");
	            			String map_ItemName = (String) map.get("ItemName");
	            			String map_ItemLink = (String) map.get("ItemLink");
	            			String map_ItemContent = (String) map.get("ItemContent");
	            			String map_ItemPriority = (String) map.get("ItemPriority");
	            			String map_ItemPubilshDate = (String) map.get("ItemPubilshDate");
	            			
	            			// Only rows with a real item id and a non-empty ItemName are sent.
	            			// Placeholder rows add nothing, so a channel with no items goes out
	            			// with an empty Items array. Rows added from the item screen carry
	            			// ItemID "0" and pass this test.
	            			if(!map_ItemID.equals("-1")&&map_ItemID!=null&&map_ItemID.length()!=0){
                    			if(map_ItemName!=null&&map_ItemName.length()!=0){
    	            				Iteminfo.put("ItemDesc",map_ItemDesc);
    	            				Iteminfo.put("ItemID",map_ItemID);
    	            				Iteminfo.put("ItemName",map_ItemName);
    	            				Iteminfo.put("ItemLink",map_ItemLink);
    	            				Iteminfo.put("ItemContent",map_ItemContent);
    	            				Iteminfo.put("ItemPriority",map_ItemPriority);
    	            				Iteminfo.put("ItemPubilshDate",map_ItemPubilshDate);    				

                	            	Items.put(Iteminfo);
    	            			}
	            			}
            				
            			}
            		}

            		channelinfo.put("Items", Items);
            		channels.put(channelinfo);
            	
            	
        		}
        		RSSJson.put("Channels", channels);
        		jsonobj2.put("RSSJson",RSSJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	// A JSONException stops filling the document part way, but the document is still sent
        	// with whatever was added before the failure.
        	SetGroupRSS( jsonobj2);

			break;
		}
		
		}
	}
		
	
	/**
	 * Downloads an image on the worker thread into a folder named after groupId, then decodes it
	 * on the main thread and sets a rounded copy on groupImg, since views must be touched there.
	 * Nothing is shown if the download returns null or the file does not decode.
	 */
	public void downimg(final ImageView groupImg,final String   imgUrl,final String groupId){
			runInOutherThread.getHandler().post(new Runnable() {
			
			
			@Override
			public void run() {

				// FileAddress is used below relative to the same folder, so the decode path joins
				// ImageLoader_filepath, groupId, a slash and FileAddress again.
				String FileAddress = HttpDownLoad.downloadPicByhttp(imgUrl, ImageLoader_filepath+groupId+"/", "group_image");
				if(FileAddress!=null){
					handler.post(new Runnable() {

						@Override
						public void run() {

							Bitmap bitmap = BitmapFactory.decodeFile(ImageLoader_filepath+groupId+"/"+FileAddress);
							if(bitmap==null)return;
							Log.d(THIS_FILE," downimg *****************************:FileAddress"+ImageLoader_filepath+FileAddress);

							groupImg.setImageBitmap(SyncImageLoader.toRoundCorner(bitmap, 150));


						}
						});
				}
			}
		});
	}

	/**
	 * Receives service replies on the main thread, since it is created there without an explicit
	 * looper. Each reply with what 4 first closes the progress box and is then routed by its
	 * requestid string; the JSON answer is in str1.
	 */
	public class httpClientHandler_dailer extends Handler
    {
    	
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			//case 4:balance,charge,requestid,password,newAccount,areacode,rate,min,pin
			case 4:


				Log.d(THIS_FILE,"testhttp getresult result    Balance $"+msg.getData().getString("balance")+"  Charge $"+msg.getData().getString("charge")+"  requestid-"+msg.getData().getString("requestid")+"  Min.Rate-"+msg.getData().getString("rate")+"  AreaName-"+msg.getData().getString("areacode")+"  MaxTalkTime-"+msg.getData().getString("min")+"  ErrorCode-"+msg.getData().getString("errorcode")+"  NewAccount-"+msg.getData().getString("newAccount"));
				
				Log.d(THIS_FILE, "handleMessage result ErrorCode :"+msg.getData().getString("errorcode"));
				CustomProgress.dimiss();

				if(msg.getData().getString("requestid").equals("200042")){  //MSG_VALBETOR_GetLeaderGroupRSS
					String str =msg.getData().getString("str1");
					Log.d(THIS_FILE,">MSG_VALBETOR_GetLeaderGroupRSS str:"+str);
					JSONObject json = null;
					// Defaults used when a field is missing or the text does not parse, so a bad
					// reply ends in the failure branch with the message "Failed".
					String RetCode = "-1";
					String RetMessage = "Failed";
					String GroupID = "";
					JSONObject RSSJson = null;
					

					try {
						json = new JSONObject(str);
						if(!json.isNull("RetCode"))
							RetCode = json.getString("RetCode");

						if(!json.isNull("RetMessage"))
							RetMessage = json.getString("RetMessage");
						
		    			if(!json.isNull("GroupID"))
							GroupID = json.getString("GroupID");

		    		
		    			if(!json.isNull("RSSJson"))
		    				RSSJson = json.getJSONObject("RSSJson");

		    			// Stored while parsing is still going on, so the group id is updated even
		    			// when the reply turns out to be a failure.
		    			g_GroupID = GroupID;

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					

	             	// Success needs RetCode "00" in any letter case and a Channels array. Rows are
	             	// built in a new list and copied into listItems at the end, so the adapter
	             	// sees only the finished list.
	             	if(RetCode!=null&&RetCode.equalsIgnoreCase("00")&&RSSJson!=null&&!RSSJson.isNull("Channels")){
	                 		ArrayList<HashMap<String, Object>> getlist = new ArrayList();
	                 		getlist.clear();

	                 		// g_exist_chaneel is rebuilt from the reply, so channels added locally
	                 		// and not yet saved are dropped from it.
	                 		g_exist_chaneel.clear();
	             			
	             			JSONArray channels = null;
	             			try {
	             				channels = RSSJson.getJSONArray("Channels");
							} catch (JSONException e) {
								e.printStackTrace();
							}

	             			for( int i=0;channels!=null&&i<channels.length();i++){
	             				JSONObject channelinfo;
	             				try {
	             					channelinfo = channels.getJSONObject(i);
	             					String channels_ChannelName = "";
	             					String channels_ChannelDesc = "";
	             					JSONArray channels_items = null;
	             					if(!channelinfo.isNull("ChannelName"))
	             						channels_ChannelName = channelinfo.getString("ChannelName");
	             					if(!channelinfo.isNull("ChannelDesc"))
	             						channels_ChannelDesc = channelinfo.getString("ChannelDesc");
	             					if(!channelinfo.isNull("Items"))
	             						channels_items = channelinfo.getJSONArray("Items");
		             				
		             				
		                     		// Each channel is recorded before its items. A channel whose
		                     		// Items key is missing therefore still gets saved later even
		                     		// though it has no row on screen.
		                     		g_exist_chaneel.put(channels_ChannelName,channels_ChannelDesc);
		             				
	             					// An empty Items array yields one placeholder row, so the
	             					// channel still shows its header. A missing Items key yields
	             					// no row at all, because the loop below is guarded by the null
	             					// check.
	             					if(channels_items!=null&&channels_items.length()==0){
	        		             		HashMap<String, Object> map = new HashMap<String, Object>();

	        		         			map.put("ChannelDesc",channels_ChannelDesc);
	        		         			map.put("ChannelName", channels_ChannelName);
	        		         			map.put("GroupID", GroupID);
	        		         			map.put("ItemID", "-1");
	        		         			getlist.add(map);
	             						
	             					}else{
	             						for( int j=0;channels_items!=null&&j<channels_items.length();j++){
	             							HashMap<String, Object> map = new HashMap<String, Object>();
	             							JSONObject itemsinfo = channels_items.getJSONObject(j);

	             							String items_ItemID = "";
	             							String items_ItemIsNew = "";
	             							String items_ItemPubilshDate = "";
	             							
	             							if(!itemsinfo.isNull("ItemID"))
	             								items_ItemID = itemsinfo.getString("ItemID");
				
	             							if(!itemsinfo.isNull("ItemDisplay"))
	             								items_ItemIsNew = itemsinfo.getString("ItemDisplay");
											
	             							if(!itemsinfo.isNull("ItemPubilshDate"))
	             								items_ItemPubilshDate = itemsinfo.getString("ItemPubilshDate");
											
	             							String items_ItemPriority = "";
	             							String items_ItemContent = "";
	             							String items_ItemLink = "";
	             							String items_ItemName = "";
	             							String items_ItemDesc = "";

											if(!itemsinfo.isNull("ItemPriority"))
	             								items_ItemPriority = itemsinfo.getString("ItemPriority");
	             							
											if(!itemsinfo.isNull("ItemContent"))
	             								items_ItemContent = itemsinfo.getString("ItemContent");

											if(!itemsinfo.isNull("ItemLink"))
	             								items_ItemLink = itemsinfo.getString("ItemLink");

											if(!itemsinfo.isNull("ItemName"))
	             								items_ItemName = itemsinfo.getString("ItemName");

											if(!itemsinfo.isNull("ItemDesc"))
	             								items_ItemDesc = itemsinfo.getString("ItemDesc");

	             							
	             							map.put("ChannelDesc",channels_ChannelDesc);
			         			            map.put("ChannelName", channels_ChannelName);
			         			            map.put("GroupID", GroupID);
	         			                    map.put("ItemID", items_ItemID);//ItemID
	         			                    map.put("ItemIsNew", items_ItemIsNew);//ItemIsNew
	             							map.put("ItemPubilshDate", items_ItemPubilshDate);
	             							map.put("ItemPriority", items_ItemPriority);
	             							map.put("ItemContent", items_ItemContent);
	         			                 	map.put("showcontent", "0");
	         			                 	map.put("ItemLink", items_ItemLink);
	         			                 	map.put("ItemName", items_ItemName);
	         			                 	map.put("ItemDesc", items_ItemDesc);
					
	                         			            getlist.add(map);
	             						}
	             						
	             					}


		                     	
	             				} catch (JSONException e) {
	             					e.printStackTrace();
	             				}
	             				
	             			}
	                   // A JSONException inside one channel skips the rest of that channel; rows
	                   // already added for it stay in the list.
	                   listItems.clear();
	                   listItems.addAll(getlist);
					   ext_table_Adapter.notifyDataSetChanged();
	                     

					   
					   Log.d(THIS_FILE,">MSG_VALBETOR_GetLeaderGroupRSS listItems:"+listItems);
	             	}else{
            		// On failure the list is emptied and the reply message shown, while
            		// g_exist_chaneel and g_mapchaneel keep their previous contents.
            		listItems.clear();
                    ext_table_Adapter.notifyDataSetChanged();
					   
					   Log.d(THIS_FILE,">MSG_VALBETOR_GetLeaderGroupRSS listItems:"+listItems);

                        Dialog dailog=new  MsgErrorshowDialog(getActivity(),RetMessage,1001);
		        		dailog.getWindow(); 
		        		dailog.show();

	             	}
				}else if(msg.getData().getString("requestid").equals("200041")){  //MSG_VALBETOR_GetGroupRSSCTemplate
					String str =msg.getData().getString("str1");
					Log.d(THIS_FILE,">MSG_VALBETOR_GetGroupRSSCTemplate str:"+str);
					JSONObject json = null;
					String RetCode = "-1";
					String RetMessage = "Failed";
					JSONArray ChannelTemplates = null;

					try {
						json = new JSONObject(str);
						if(!json.isNull("RetCode"))
							RetCode = json.getString("RetCode");

						if(!json.isNull("RetMessage"))
							RetMessage = json.getString("RetMessage");
						
		    			if(!json.isNull("ChannelTemplates"))
		    				ChannelTemplates = json.getJSONArray("ChannelTemplates");
		    		

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					

             	// A success without ChannelTemplates shows the error dialog, as does any other
             	// RetCode, and in both cases the list load is not started.
             	if(RetCode!=null&&RetCode.equalsIgnoreCase("00")){
             		if(ChannelTemplates!=null){
                 		List<String> getlist = new ArrayList();
                 		// The custom-entry label is put ahead of the template names, so it is
                 		// always the first choice after a successful template reply.
                 		String ext_customize = getString(R.string.ext_customize);
                 		getlist.add(ext_customize);   //add define
                 		
                 		g_mapchaneel.clear();
             			for( int i=0;ChannelTemplates!=null&&i<ChannelTemplates.length();i++){
             				JSONObject ChannelTemplatesinfo;
                 			try {
                 				ChannelTemplatesinfo = ChannelTemplates.getJSONObject(i);
                 				String ChannelName = "";
                 				String ChannelDesc = "";
		             				if(!ChannelTemplatesinfo.isNull("ChannelName"))
		             					ChannelName = ChannelTemplatesinfo.getString("ChannelName");
		                     		
		             				if(!ChannelTemplatesinfo.isNull("ChannelDesc"))
		             					ChannelDesc = ChannelTemplatesinfo.getString("ChannelDesc");
   
                     		// A repeated template name overwrites the earlier description but
                     		// still appears twice among the choices.
                     		g_mapchaneel.put(ChannelName,ChannelDesc);

                         	getlist.add(ChannelName);
                         	
                 			} catch (JSONException e) {
								e.printStackTrace();
							}
             				
             			}
                    // Refills the list the adapter wraps instead of replacing it, so the adapter
                    // keeps seeing the same list object.
                    Productlist_show.clear();
				    Productlist_show.addAll(getlist);
			    	adapte_ext_dep.notifyDataSetChanged();

				{
				    String UDID = Settings.Secure.getString(announcement_frgm.this.getActivity().getContentResolver(),  
			                Settings.Secure.ANDROID_ID); 
					String AppName = announcement_frgm.this.getString(R.string.app_name1);
					String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
					
					// Starts the second request of the load chain only after the template choices
					// are in place.
					GetLeaderGroupRSS( PhoneNo, UDID, AppName);
				}
             		}else{
                     Dialog dailog=new  MsgErrorshowDialog(getActivity(),RetMessage,1001);
		        		dailog.getWindow(); 
		        		dailog.show();

             		}
            

          
             	}else{
                     Dialog dailog=new  MsgErrorshowDialog(getActivity(),RetMessage,1001);
		        		dailog.getWindow(); 
		        		dailog.show();

             	}
				
				}else if(msg.getData().getString("requestid").equals("200043")){  //MSG_VALBETOR_SetGroupRSS
					String str =msg.getData().getString("str1");
					Log.d(THIS_FILE,">MSG_VALBETOR_SetGroupRSS str:"+str);
					JSONObject json = null;
					String RetCode = "-1";
					String RetMessage = "Failed";

					try {
						json = new JSONObject(str);
						if(!json.isNull("RetCode"))
							RetCode = json.getString("RetCode");

						if(!json.isNull("RetMessage"))
							RetMessage = json.getString("RetMessage");

					} catch (JSONException e) {
						Log.d(THIS_FILE,">MSG_VALBETOR_SetGroupRSS e:"+e);
						e.printStackTrace();
					}
					
					

            		// Both outcomes show the reply message in the same dialog. listItems and
            		// g_exist_chaneel are left as they were, whether the save succeeded or not.
            		if(RetCode!=null&&RetCode.equalsIgnoreCase("00")){
                        Dialog dailog=new  MsgErrorshowDialog(getActivity(),RetMessage,1001);
		        		dailog.getWindow(); 
		        		dailog.show();

						
					} else {
                        Dialog dailog=new  MsgErrorshowDialog(getActivity(),RetMessage,1001);
		        		dailog.getWindow(); 
		        		dailog.show();
						
					}
				} 

				break;

			// Any other message kind goes to the base Handler.
			default:
				
			    super.handleMessage(msg);
				break;
			}
		}
    	
    }
	
	/*********designed  dialog*****/

	public class SetDelItemDialog extends Dialog implements
			android.view.View.OnClickListener {
		public Context context = null;
		public String errMsg = "";
		public HashMap<String, Object> map = new HashMap<String, Object>();
		public String project;

		/**
		 * Confirmation dialog for a delete. project "1" removes the whole channel of map, and any
		 * other value removes the single item at the index stored in map under "position".
		 */
		public SetDelItemDialog(Context context,HashMap<String, Object> map,String project) {
			super(context);
			this.context = context;
			this.map=map;
			this.project=project;

			Log.d(THIS_FILE,"SetDelItemDialog msg_str:--"+map+" project:"+project);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title bar is removed and the background made transparent so only the layout's
			// own frame shows. The window is then set to 95% of the display width, for example
			// 1026 px on a 1080 px display, with a height that wraps the content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.bulletin_del_item);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Button button_confirm, button_cancel;
			
			button_confirm = (Button) findViewById(R.id.login_hihi_ok);
			button_cancel = (Button) findViewById(R.id.login_cancel);

			window.setBackgroundDrawableResource(android.R.color.transparent);

			button_cancel.setOnClickListener(this);
			button_confirm.setOnClickListener(this);

			TextView msg_text = (TextView) findViewById(R.id.error_msg_show);

			Log.d(THIS_FILE, " getHeight:--" + ((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--" + ((Activity) context).getWindowManager().getDefaultDisplay().getWidth());

			lp.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.95); // 宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			
			Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);

			window.setAttributes(lp);

		}
		

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_cancel:
				dismiss();
				break;
			case R.id.login_hihi_ok:{
				// Channel delete: removes the channel from g_exist_chaneel and every row whose
				// ChannelName matches, so it is neither shown nor saved.
				if(project.equals("1")){
		   			ArrayList<HashMap<String, Object>> getlistItems = new ArrayList<HashMap<String, Object>>();   //此集合各项目名单列表
		   			// Works on a copy and copies the result back into listItems, so the adapter
		   			// keeps the same list object.
		   			getlistItems.addAll(listItems);
					
		   			String this_ChannelName = (String) map.get("ChannelName");
		   			g_exist_chaneel.remove(this_ChannelName);
		   			
		   			ArrayList<HashMap<String, Object>> del_getlistItems = new ArrayList<HashMap<String, Object>>();
		   		
		   			// Matches are collected first and removed in a second loop, so the scan never
		   			// removes from the list it is walking.
		   			for(int i=0;i<getlistItems.size();i++){
		   				HashMap<String, Object> map =getlistItems.get(i);
		   				String cur_ChannelName = (String) map.get("ChannelName");
		   				if(cur_ChannelName.equals(this_ChannelName)){
		   					del_getlistItems.add(map);
		   				}
		   			}
		   			for(HashMap<String, Object> map : del_getlistItems){
		   				getlistItems.remove(map);
		   			}
		   			
					listItems.clear();
					listItems.addAll(getlistItems);
					ext_table_Adapter.notifyDataSetChanged();
				}else{
		   			ArrayList<HashMap<String, Object>> getlistItems = new ArrayList<HashMap<String, Object>>();
		   			getlistItems.addAll(listItems);
					
	   			
	   				String this_ChannelName = (String) map.get("ChannelName");
	   				
			   		// Item delete uses the row index stored by getView; an index outside the list
			   		// makes the click do nothing.
			   		int this_oper_position = (Integer) map.get("position");
			   		if(this_oper_position<0||this_oper_position>=getlistItems.size())
			   			return;
		   			String nextChannelName = "";
		   			if((this_oper_position+1)<getlistItems.size()){
		   				HashMap<String, Object> nextmap =getlistItems.get(this_oper_position+1);
		   				nextChannelName = (String) nextmap.get("ChannelName");
		   			}
		   			String prevChannelName = "";
		   			if(this_oper_position>0){
		   				HashMap<String, Object> prevmap =getlistItems.get(this_oper_position-1);
		   				prevChannelName = (String) prevmap.get("ChannelName");
		   			}
		   			
		   			// If a neighbouring row belongs to the same channel, the row is removed.
		   			// Otherwise it is the channel's only row and becomes its placeholder with
		   			// ItemID "-1", so the header stays and save skips it. Example: with rows
		   			// News(0), News(1), Sports(2), deleting 1 removes it because row 0 is News,
		   			// and deleting 2 keeps it as a Sports placeholder because row 1 is News and
		   			// there is no row 3.
		   			if(prevChannelName.equalsIgnoreCase(this_ChannelName)||(nextChannelName.equalsIgnoreCase(this_ChannelName))){  //两边相等就删除本条
			   			getlistItems.remove(this_oper_position);
		   			}else{//无匹配就更改属性
			   			HashMap<String, Object> map =getlistItems.get(this_oper_position);
			   			map.put("ItemID", "-1");
			   		}

						
					listItems.clear();
					listItems.addAll(getlistItems);
					ext_table_Adapter.notifyDataSetChanged();
				}
				
				dismiss();
				}
				break;
			default:
				dismiss();
			}
		}


		
	}

	
	public class Edit_Preject_Dialog extends Dialog implements
			android.view.View.OnClickListener {
		public Context context = null;
		public String errMsg = "";
		public HashMap<String, Object> map = new HashMap<String, Object>();
		public String showmsg;

		/**
		 * Dialog for entering a new channel description. map carries the tapped row, and showmsg
		 * is only logged.
		 */
		public Edit_Preject_Dialog(Context context,HashMap<String, Object> map,String showmsg) {
			super(context);
			this.context = context;
			this.map=map;
			this.showmsg=showmsg;

			Log.d(THIS_FILE,"SetDelUserDialog msg_str:--"+map+" showmsg:"+showmsg);
		}

		public EditText  project_desc_edt;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Same window setup as SetDelItemDialog: no title, a transparent background and 95% of
			// the display width.
			setContentView(R.layout.edit_project_desc);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Button button_confirm, button_cancel;
			
			button_confirm = (Button) findViewById(R.id.login_hihi_ok);
			button_cancel = (Button) findViewById(R.id.login_cancel);

			window.setBackgroundDrawableResource(android.R.color.transparent);

			button_cancel.setOnClickListener(this);
			button_confirm.setOnClickListener(this);
			
			project_desc_edt=(EditText)findViewById(R.id.project_desc_edt);

			Log.d(THIS_FILE, " getHeight:--" + ((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--" + ((Activity) context).getWindowManager().getDefaultDisplay().getWidth());

			lp.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.95); // 宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			
			Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);

			window.setAttributes(lp);

		}
		
		@Override
		public void onStop() {
			super.onStop();

		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_cancel:
				dismiss();
				break;
			case R.id.login_hihi_ok:{
				{
		   			// This row's ChannelDesc and the channel's g_exist_chaneel entry change.
		   			// Other rows of the channel keep their description.
		   			int this_oper_position = (Integer) map.get("position");
		   			// The row is read from listItems at the stored index rather than taken from
		   			// map itself, so the change lands on whatever row holds that index now.
		   			if(this_oper_position<0||this_oper_position>=listItems.size())
		   				return;
					{

					HashMap<String, Object> map =listItems.get(this_oper_position);
			   			map.put("ChannelDesc", project_desc_edt.getText().toString());
			   			g_exist_chaneel.put((String) map.get("ChannelName"), project_desc_edt.getText().toString());

						
		 				ext_table_Adapter.notifyDataSetChanged();
					}
					
					// The keyboard is hidden before dismissing so it does not stay up over the
					// fragment.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					        Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
					    imm.hideSoftInputFromWindow(project_desc_edt.getWindowToken(), 0);
					} 

					dismiss();
				}
				}
				break;
			default:
				dismiss();
			}
		}


		
	}


	//get map data
public class announcementExpandableListViewAdapter extends
		SimpleAdapter {

	public Context mcontext;
	/**
	 * Rows are bound from listItems in getView. data is passed here so SimpleAdapter's row count
	 * follows the same list.
	 */
	public announcementExpandableListViewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

		mcontext=context;
		
	}

	
	/**
	 * Each row shows a channel header where the channel changes, the channel description, and the
	 * item's name and description. The tapped row of a real item also shows delete and edit icons.
	 * The row map is stored as the tag of its buttons, so their listeners, and the dialogs or
	 * activity they open, work on that row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View handleicon = convertView;
		
		// A recycled view keeps its ViewHolder in its tag, so the findViewById lookups happen only
		// when a row is first inflated.
		if (handleicon == null) {
			handleicon=LayoutInflater.from(mcontext).inflate(R.layout.announcement_item, null);
			holder = new ViewHolder();
			
			holder.title_icon=(ImageView)handleicon.findViewById(R.id.contactIcon);
			holder.username=(TextView)handleicon.findViewById(R.id.name);
			holder.phonealias=(TextView)handleicon.findViewById(R.id.phonealias);
			holder.deptname=(TextView)handleicon.findViewById(R.id.deptname);
			holder.channeldesc=(TextView)handleicon.findViewById(R.id.channeldesc);
			holder.add_user=(ImageView)handleicon.findViewById(R.id.add_user);
			holder.chl_edit=(ImageView)handleicon.findViewById(R.id.chl_edit);
			holder.chl_del=(ImageView)handleicon.findViewById(R.id.chl_del);
			holder.free_call=(ImageView)handleicon.findViewById(R.id.free_call);
			holder.pay_call=(ImageView)handleicon.findViewById(R.id.pay_call);

			
			holder.call_options_ly=(LinearLayout)handleicon.findViewById(R.id.call_options_ly);
			holder.userinfo_ly=(LinearLayout)handleicon.findViewById(R.id.userinfo_ly);
			holder.show_use_info_rl=(RelativeLayout)handleicon.findViewById(R.id.show_use_info_rl);
			holder.dep_ly=(LinearLayout)handleicon.findViewById(R.id.dep_ly);
			
			handleicon.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		int count=listItems.size();
		// Guards against an index beyond listItems; the view is then returned without binding.
		if(position<0||position>=count)return handleicon;
		
		HashMap<String,Object> map=(HashMap<String,Object>)listItems.get(position);
		String phoneno=(String) map.get("PhoneNo");
		String ItemName = (String) map.get("ItemName");
		String ItemDesc = (String) map.get("ItemDesc");
		String ChannelName = (String) map.get("ChannelName");
		String ChannelDesc = (String) map.get("ChannelDesc");

		// Stores the current index in the row map itself. The dialogs and onActivityResult read it
		// back to find the row, and it is refreshed on each bind.
		map.put("position", position);
		holder.chl_del.setTag(map);
		holder.chl_del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map =(HashMap<String, Object>) v.getTag();

				// The channel delete button passes "1" and removes the whole channel; the item
				// delete icon further down passes "0".
				Dialog dailog=new  SetDelItemDialog(getActivity(),map,"1");
				dailog.getWindow(); 
				dailog.show();				
			}
		});

		holder.chl_edit.setTag(map);
		holder.chl_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map =(HashMap<String, Object>) v.getTag();

				Dialog dailog=new  Edit_Preject_Dialog(getActivity(),map,"");
				dailog.getWindow(); 
				dailog.show();				
			}
		});
		
		// Reset on every bind because a recycled view may have been hidden for a placeholder row.
		holder.show_use_info_rl.setVisibility(View.VISIBLE);
		
		holder.add_user.setTag(map);

		// Opens the item screen in add mode for this row. onActivityResult then inserts the result
		// after this row, or puts it in place of the row if it is a placeholder.
		holder.add_user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				map =(HashMap<String, Object>) v.getTag();
				Intent intent = new Intent(); 

				int oper_position = (Integer) map.get("position");

				String DeptName = (String) map.get("DeptName");
				// The flag is written into the row map from listItems before it is put in the
				// bundle, so that row keeps operationtype afterwards.
				map.put("operationtype", "add");
				
		   		Bundle bundle = new Bundle();
		   		bundle.putSerializable("map", map);
		   		intent.putExtras(bundle);
		   		
				intent.setClass(getActivity(), bulletinboard_item_add_edit.class);
				startActivityForResult(intent, Add_use_info);
			}
		});
		String ItemID = (String) map.get("ItemID");

		// Highlight and option icons only for the selected row, and never for a placeholder. Views
		// are recycled, so the else branch resets visibility, colour and images.
		if(onclick_all_index==position && ItemID!=null&&!ItemID.equals("-1")){
			holder.call_options_ly.setVisibility(View.VISIBLE);
			handleicon.setBackgroundColor(Color.rgb(155, 247, 247));

			holder.call_options_ly.setVisibility(View.VISIBLE);
			
			holder.free_call.setImageResource(R.drawable.sel_del);
			holder.pay_call.setImageResource(R.drawable.sel_edit);

		 	// Tags keyed by view id hold the row map for the two option icons, apart from each
		 	// view's plain tag.
		 	holder.free_call.setTag(R.id.free_call,map);
		 	holder.free_call.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					map =(HashMap<String, Object>) v.getTag(R.id.free_call);

					// Deletes this single item through SetDelItemDialog with "0".
					Dialog dailog=new  SetDelItemDialog(getActivity(),map,"0");
					dailog.getWindow(); 
					dailog.show();
					Log.d(THIS_FILE, " True onClick..."+v);
				}
			});
		 	holder.pay_call.setTag(R.id.pay_call,map);
		 	holder.pay_call.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					map =(HashMap<String, Object>) v.getTag(R.id.pay_call);

						Intent intent = new Intent(); 

					Bundle bundle = new Bundle();
					// Opens the item screen in update mode; the map it returns replaces this row
					// in onActivityResult.
					map.put("operationtype", "update");
					bundle.putSerializable("map", map);
					intent.putExtras(bundle);
							intent.setClass(getActivity(), bulletinboard_item_add_edit.class);
							startActivityForResult(intent, Edit_use_info);

					Log.d(THIS_FILE, " True onClick..."+v);
				}
			});
			
		}else{
			holder.call_options_ly.setVisibility(View.GONE);
			handleicon.setBackgroundColor(Color.WHITE);
			holder.free_call.setImageBitmap(null);
			holder.pay_call.setImageBitmap(null);
		}
		 
		if(ItemID!=null&&ItemID.equals("-1")){
			holder.show_use_info_rl.setVisibility(View.GONE);
		}
		Log.d(THIS_FILE, " True onClick...ChannelName:"+ChannelName);

		// The header is shown on the first row and wherever ChannelName differs from the row
		// above; for example, News, News, Sports shows it on rows 0 and 2. If either name is null
		// the header is hidden.
		if(position==0){
			holder.dep_ly.setVisibility(View.VISIBLE);
		}else{
			HashMap<String,Object> pre_map=(HashMap<String,Object>)listItems.get(position-1);
			String pre_DeptName = (String) pre_map.get("ChannelName");
			if(pre_DeptName!=null&&ChannelName!=null&&(!pre_DeptName.equals(ChannelName)))
				holder.dep_ly.setVisibility(View.VISIBLE);  //当部门不同 ...显示部门标头
			else
				holder.dep_ly.setVisibility(View.GONE);
		}
		
		holder.channeldesc.setText(ChannelDesc);
		holder.deptname.setText(ChannelName);
		holder.phonealias.setText(ItemDesc);
		holder.username.setText(ItemName);

		return handleicon;
	}



	
	
}
/**
 * Caches one row's views. The private constructor is still reachable from getView because both are
 * nested in the same outer class.
 */
public static class ViewHolder {
	
	
	public ImageView title_icon;
	public TextView username;
	public TextView deptname;   //部门信息
	public TextView phonealias;
	public TextView channeldesc;
	public ImageView add_user;
	public ImageView chl_edit;
	public ImageView chl_del;
	public ImageView free_call;
	public ImageView pay_call;
	
	
	public LinearLayout call_options_ly;
	public LinearLayout userinfo_ly;
	public RelativeLayout show_use_info_rl;
	public LinearLayout dep_ly;

	private ViewHolder() {
	}
}
	/**
	 * Results from bulletinboard_item_add_edit are applied only with resultCode 100. The returned
	 * map carries the "position" key that getView set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
   		Bundle bundle1 = new Bundle();
   		HashMap<String, Object> map = new HashMap<String, Object>();

		// Edit: the returned map replaces the row at its stored index.
		if(Edit_use_info==requestCode && resultCode==100){
	
	   		bundle1 = data.getExtras();
	   		if(bundle1==null)return;
	   		map = (HashMap<String,Object>) bundle1.getSerializable("map");
	   		int pos = (Integer) map.get("position");
	   		if(pos<0||pos>=listItems.size()) return; 
	   		listItems.remove(pos);
	   		listItems.add(pos, map);
	   		
			ext_table_Adapter.notifyDataSetChanged();
		}
		if(Add_use_info==requestCode && resultCode==100){
	   		bundle1 = data.getExtras();
	   		if(bundle1==null)return;
	   		map = (HashMap<String,Object>) bundle1.getSerializable("map");
	   		Log.d(THIS_FILE, " Add_use_info  usermap:"+map);

	   		int pos = (Integer) map.get("position");
	   		if(pos<0||pos>=listItems.size()) return; 
   			String tag_ItemID = (String) map.get("ItemID");
   			// Add: on a placeholder row the result takes its place, and on an item row it is
   			// inserted just after it. Either way it gets ItemID "0", which save treats as a real
   			// item. Example: adding from row 3, an item row, puts the new row at index 4, still
   			// inside that channel's block.
   			if(tag_ItemID!=null&&tag_ItemID.equalsIgnoreCase("-1")){
   				listItems.remove(pos);
   				map.put("ItemID", "0");
   				listItems.add(pos, map);
   			}else{
   				map.put("ItemID", "0");
   				listItems.add(pos+1, map);
   			}

			ext_table_Adapter.notifyDataSetChanged();
		}
	}
	

}
