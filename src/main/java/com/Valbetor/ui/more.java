/*
 * Shows a grid of tiles: three fixed local screens plus menu entries fetched from a bound HTTP
 * service. onResume binds the service, and onPause unregisters and unbinds it. On the first
 * connection, the activity registers its reply Messenger and sends menu request 200016 while a
 * progress box is shown. Replies arrive in httpClientHandler_dailer, which turns the menu JSON
 * into GridGroup tiles in listItem_db_grid, the list the adapter, handler and click listener all
 * share. A tile either carries a ready Intent or a request map; tapping a map tile sends request
 * 200017, and its reply opens the returned URL titled with sso_title.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valbetor.R;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.SyncImageLoader;
import com.Valbetor.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class more extends Activity implements View.OnClickListener {
	/**
	 * Message "what" codes for the service; only the register and unregister codes are used by
	 * name, and request messages use the literal 3, the same value as MSG_SET_INT_VALUE.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	public static final String THIS_FILE = "more";
	/**
	 * Set on the first service connection only, so later rebinds after onResume do not fetch the
	 * menu again for this activity instance.
	 */
	public boolean have_req_data = false;
	public String PhoneNo = "";
	public String UDID = "";
	public String AppName = "";
	/**
	 * Written when a sign-on tile is tapped and read when the 200017 reply arrives; a second tap
	 * before that reply replaces the title the page will show.
	 */
	public String sso_title = "";
	
	public static int GET_HTTP_DATA_STATE;
   
	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * count as older than 2 seconds.
	 */
	public long frist_press = 0;
 
	/**
	 * The same list object backs the adapter, so entries added here appear after
	 * notifyDataSetChanged; positions are shared with the click listener and getView.
	 */
	public List<GridGroup> listItem_db_grid = new ArrayList<GridGroup>();
	
	public GridviewDBSimpleAdapter grid_Adapter1;
	public GridView mGriddbView;
	public SyncImageLoader syncImageLoader;
	public SyncImageLoader syncImagedbLoader;
	/**
	 * Finds the grid cell by the position tag set in getView; if that cell is off screen or holds
	 * another position, findViewWithTag returns null and the bitmap is dropped.
	 */
	public SyncImageLoader.OnImageLoadListener imageLoadListener_db_grid = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer position, Bitmap bitmap) {
			Log.d(THIS_FILE, "imageLoadListener_grid  postion:"+position);
			View view = mGriddbView.findViewWithTag(position);
			if(view != null&&bitmap!=null) {
				ImageView iconView = (ImageView) view.findViewById(R.id.img_view);
				iconView.setImageBitmap(bitmap);
			}
		}
		
		@Override
		public void onError(Integer position) {
			mGriddbView.findViewWithTag(position);
		}
	};
	public boolean mhttpgetIsBound=false;
	/**
	 * Sent as replyTo on every message to the service, so all replies come back to
	 * httpClientHandler_dailer.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	/**
	 * Set in onServiceConnected and cleared on disconnect; while null, every send is skipped.
	 */
	public Messenger mService_callingcard_dailer=null;

	public class httpClientHandler_dailer extends Handler {
		@Override
        public void handleMessage(Message msg) {
            // Only what 4 is handled; the reply's Bundle carries requestid, which picks the
            // branch, and str1, which holds the JSON body.
            switch (msg.what) {
			case 4:
				Log.d(THIS_FILE,"testhttp getresult result    Balance $"+msg.getData().getString("balance")+"  "+"Charge $"+msg.getData().getString("charge")
						+"  "+"requestid-"+msg.getData().getString("requestid")+"  "+"Min.Rate-"+msg.getData().getString("rate")
						+"  "+"AreaName-"+msg.getData().getString("areacode")+"  "+"MaxTalkTime-"+msg.getData().getString("min")
						+"  "+"ErrorCode-"+msg.getData().getString("errorcode")
						+"  "+"NewAccount-"+msg.getData().getString("newAccount"));
        		Log.d(THIS_FILE,"handleMessage result ErrorCode :"+msg.getData().getString("errorcode"));
        		CustomProgress.dimiss();
        		// Any what==4 reply dismisses the progress box; the menu reply (200016) fills the
        		// grid, and a single-sign-on reply (200017) opens its RetURL under the tapped menu's name.
        		if( msg.getData().getString("requestid").equals("200017"))
        		{
        			try {
        				JSONObject jsonOject = new JSONObject(msg.getData().getString("str1"));
        				// RetCode is compared case-insensitively; a non-success reply shows
        				// RetMessage, or "Failed" when it is missing.
        				if (jsonOject.optString("RetCode").equalsIgnoreCase("00")) {
        					Intent webviewpro = new Intent(more.this, webviewvideo.class);
        					webviewpro.putExtra("url", jsonOject.optString("RetURL"));
        					webviewpro.putExtra("title", sso_title);
        					startActivity(webviewpro);
        				} else
        					new MsgErrorshowDialog(more.this, jsonOject.optString("RetMessage", "Failed"), 1001).show();
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
        			return;
        		}
        		if( msg.getData().getString("requestid").equals("200016"))
        		{
        			String str1 = msg.getData().getString("str1");
        			//MenuID MenuName  MenuIcon MenuLink  NeedSSO
        			Log.d(THIS_FILE,">MSG_VALBETOR_ActiveMenu_Req --------------str:"+str1);
        			// These defaults survive a parse failure, so a body that is not JSON ends in
        			// the error dialog with "Failed".
        			String RetCode="-1";  //--00 表示成功
        			String RetMessage="Failed";
        			JSONArray Menus=null;   
        			try {
        				JSONObject jsonOject = new JSONObject(str1);
        				if (!jsonOject.isNull("RetCode"))
        					RetCode = jsonOject.getString("RetCode");
        				if (!jsonOject.isNull("RetMessage"))
        					RetMessage = jsonOject.getString("RetMessage");
            			if (!jsonOject.isNull("Menus"))
            				Menus = jsonOject.getJSONArray("Menus");
    				} catch (JSONException e) {
    					Log.d(THIS_FILE,">ActiveMenu_Req ----------- JSONException e:"+e);
    					e.printStackTrace();
    				}
    				Log.d(THIS_FILE,">ActiveMenu_Req ----------- RetCode:"+RetCode);
    				// Any code other than "00" leaves the grid unchanged and shows the error
    				// dialog.
    				if(RetCode==null || RetCode.equalsIgnoreCase("00") == false)
    				{
    					MsgErrorshowDialog msgbox = new MsgErrorshowDialog(more.this,RetMessage,1001);
    					msgbox.getWindow();
    					msgbox.show();
    					return;
    				}
    				
    				Log.d(THIS_FILE,">ActiveMenu_Req ----------- Menus:"+Menus);
    				int count = 0;
    				// If Menus is missing, the loop does not run and only the local tiles remain.
    				// A malformed entry is logged and skipped while the rest still load. Example:
    				// two menus after the three local tiles become positions 3 and 4.
    				for(count=0; Menus != null && count < Menus.length(); count++) 
    				{
    					JSONObject dict = null;
    					HashMap<String, Object> map = new HashMap<String, Object>();
    					try {
    						String MenuID=""; 
            				String MenuName=""; 
            				String MenuIcon=""; 
            				String MenuLink=""; 
            				String NeedSSO=""; 
    						dict = Menus.getJSONObject(count);
    						if (!dict.isNull("MenuID")) 
    							MenuID = dict.getString("MenuID");
    						if (!dict.isNull("MenuName")) 
        						MenuName = dict.getString("MenuName");
    						if (!dict.isNull("MenuIcon")) 
        						MenuIcon = dict.getString("MenuIcon");
    						if (!dict.isNull("MenuLink")) 
        						MenuLink = dict.getString("MenuLink");
    						if (!dict.isNull("NeedSSO")) 
        						NeedSSO = dict.getString("NeedSSO");
    						
    						map.put("MenuID", MenuID);
    						map.put("MenuName", MenuName);
    						map.put("MenuIcon", MenuIcon);
    						map.put("MenuLink", MenuLink);
    						map.put("NeedSSO", NeedSSO);
    						// "Y" in any case makes a tile with no Intent, so a tap goes through
    						// its map. The phone number is read now, so a later change in
    						// preferences does not reach this tile. parm uses slots 0 to 5; the
    						// rest stay null.
    						if(NeedSSO!= null && NeedSSO.equalsIgnoreCase("Y"))
    						{
    							UDID= Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
    			    			AppName = getString(R.string.app_name1);
    			        		String phoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
    			        		String[] parm = new String[10];
    							parm[0] = getResources().getString(R.string.httpurl_str_othe);
    							parm[1] = phoneNo;
    							parm[2] = UDID;
    							parm[3] = AppName;
    							parm[4] = Concast.GetLanAndCurrency();
    							parm[5] = MenuID;
    			        		// GridGroup copies this map, but the parm array itself is shared
    			        		// by reference.
    			        		map.put("httpreqid", 200017);
    			        		map.put("parm", parm);
    			        		// Every server tile gets the same drawable as a placeholder;
    			        		// MenuIcon goes into summary, which getView hands to the image
    			        		// loader as the link.
    			        		GridGroup item = new GridGroup(MenuName,MenuIcon,R.drawable.valbetor_green,map); 
    							listItem_db_grid.add(item);
    						}
    						else
    						{
    
    							// Plain menus get a ready Intent, so a tap opens MenuLink with no
    							// server round trip; a missing link is passed as "".
    							Intent webviewpro = new Intent(more.this, webviewvideo.class);   	
    							webviewpro.putExtra("url", MenuLink);
    							webviewpro.putExtra("title", MenuName);
    							GridGroup item = new GridGroup(MenuName,MenuIcon,R.drawable.valbetor_green, webviewpro, map); 
    							listItem_db_grid.add(item);
    						}
    						Log.d(THIS_FILE,">GridGroup ----------- map:"+map);
    					} catch (JSONException e) {
    						Log.d(THIS_FILE,">JSONException ----------- e:"+e);
    						e.printStackTrace();
    					}
            		}
    				// Needed because the list is changed directly rather than through the adapter.
    				// A second 200016 reply would append its menus again.
    				grid_Adapter1.notifyDataSetChanged();
        			return;
        		}
				// Other request IDs only dismiss the progress box.
				break;
			default:
				super.handleMessage(msg);
				break;
			}
				
		}
		
	}
	
	@Override
	public void onPause() {
		Log.d(THIS_FILE,"onPause onPause");
		super.onPause();
		// Pairs with the bind in onResume, so the service is held only while the screen is in the
		// foreground.
		doUnbindhttpgetService();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(THIS_FILE, "onResume");
		// Binding is asynchronous; the menu request goes out from onServiceConnected, not here.
		doBindhttpgetService();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Created in onCreate; read for PhoneNo when building requests and for QARss in the help
	 * button.
	 */
	public PreferencesProviderWrapper prefProviderWrapper;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.more);
        listItem_more = new ArrayList<HashMap<String,Object>>();
        
        prefProviderWrapper = new PreferencesProviderWrapper(this);
        
        UDID= Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		AppName = getString(R.string.app_name1);
		Log.d(THIS_FILE,"onCreate UDID:"+UDID+" AppName:"+AppName+" PhoneNo:"+PhoneNo);
		
		findViewById(R.id.sidemanuel).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		//gridview 数据显示
		mGriddbView = (GridView) findViewById(R.id.gridview_conf_db);
		mGriddbView.setVisibility(View.VISIBLE);
		mGriddbView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter wraps the same list before the local tiles are added, so those tiles take
		// positions 0 to 2 ahead of any server menus.
		grid_Adapter1 = new GridviewDBSimpleAdapter(more.this, listItem_db_grid);
		// the app's own screens, beside the server's menus
		listItem_db_grid.add(new GridGroup(getString(R.string.more_chats), "", R.drawable.chat_on, new Intent(more.this, xmpp_client.class), null));
		listItem_db_grid.add(new GridGroup(getString(R.string.more_contacts), "", R.drawable.contact_on, new Intent(more.this, ContactsActivity.class), null));
		listItem_db_grid.add(new GridGroup(getString(R.string.more_stickers), "", R.drawable.search_emj1,
				new Intent(more.this, stricker_show.class).putExtra("strickertype", "stricker"), null));
		
		mGriddbView.setAdapter(grid_Adapter1);
		// Must exist before the first getView, which runs at layout after onCreate returns.
		syncImagedbLoader = new SyncImageLoader(more.this);
		
		mGriddbView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if(position<0 || position >= listItem_db_grid.size() )
					return;
				GridGroup gridgroup = listItem_db_grid.get(position);
				// An Intent takes priority. Only sign-on tiles reach the else branch, and those
				// always hold httpreqid 200017 and a parm array.
				if(gridgroup.intent != null)
				{
					startActivity( gridgroup.intent);
				}
				else
				{
				if( gridgroup.map == null)
					return;
				int httpReqID = (Integer) gridgroup.map.get("httpreqid");
				String[] parm = null;
				parm =  (String[]) gridgroup.map.get("parm");
				if (parm != null)
				{
					// Stored before sending, so the reply handler can label the page it opens.
					sso_title = gridgroup.title;
					// No progress box is shown here, and the request is dropped silently if the
					// service is not bound or not yet connected.
					sendMessageToService(httpReqID,parm);
				}
				}
			}
		});
    }
    
    public void onClick(View v) {
    	int id = v.getId();
    	System.out.println("getid="+id);
    	Dialog dialog = null;
		switch (id)
		{
			case R.id.sidemanuel:
				dialog = new sidemanuelbox(more.this,"",1001);
				dialog.getWindow().setWindowAnimations(R.style.leftshow);// 添加动画 
				dialog.setCanceledOnTouchOutside(true); // Sets whether this dialog is canceled when touched outside the window's bounds. If setting to true, the dialog is set to be cancelable if not already set.
				dialog.show();
				break;
			case R.id.help:
				{
					// An unset QARss yields "", which is still passed as the page URL.
					String url = prefProviderWrapper.getPreferenceStringValue("QARss","");
					Intent helpelivp = new Intent(more.this, supprorthttp.class);
					helpelivp.putExtra("title", getResources().getString(R.string.help));
					helpelivp.putExtra("url", url);
					startActivity( helpelivp);
				}
				break;
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(THIS_FILE, "onKeyDown keyCode:"+keyCode+" event:"+event);
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// First press only shows a hint; a second press within 2 seconds closes the SIP stack
				if((System.currentTimeMillis()- frist_press)>2000)
				{
					frist_press = System.currentTimeMillis();
					Toast.makeText(more.this, R.string.press_back_key, Toast.LENGTH_SHORT).show();
				}
				else
				{
					sendBroadcast(new Intent("com.Valbetor.phone.ACTION_CLOSE_SIP_STACK"));
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	  
	  /**
	   * One grid tile: title, summary used as the icon link, a placeholder drawable, and either an
	   * Intent to start or a request map to send.
	   */
	  public class GridGroup {
			public String title;
			public String summary="";
			public int icon;
			public Intent intent;
			public HashMap<String, Object> map = null;

			public GridGroup(int title, int summary,int icon, Intent intent) {
				this.title = getString(title);
				this.summary = getString(summary);
				this.icon = icon;
				this.intent = intent;
			}
			
			public GridGroup(String title,String summary,int icon, Intent intent, HashMap<String, Object> map) {
				this.title = title;
				this.summary = summary;
				this.icon = icon;
				this.intent = intent;
				// The map is copied so later changes to the caller's map do not alter the tile;
				// its values are still shared.
				if (map != null) {
					this.map = new HashMap<String, Object>();
					this.map.putAll(map);
				}
			}
			public GridGroup(String title,String summary,int icon, HashMap<String, Object> map) {
				this.title = title;
				this.summary = summary;
				this.icon = icon;
				this.intent = null;
				if (map != null) {
					this.map = new HashMap<String, Object>();
					this.map.putAll(map);
				}
			}
	  }
	
		/**
		 * Binds tiles to mainsettinggrid_item, reading listItem_db_grid directly by position.
		 */
		public class GridviewDBSimpleAdapter extends ArrayAdapter<GridGroup>
		{
			public Context mcontext;
	
			public GridviewDBSimpleAdapter(Context context, List<GridGroup> objects) 
			{
				super(context, R.layout.mainsettinggrid_item, objects);
				mcontext = context;
			}
			@Override
			public GridGroup getItem(int position)
			{
				return super.getItem(position);
			}
			@Override
	      	public View getView(int position, View convertView, ViewGroup parent) 
	        {
	            View rowview = null;
	            
				// A recycled cell is reused; the placeholder set below replaces the previous
				// tile's bitmap until the loader answers.
				if ((convertView == null))
				{
					LayoutInflater inflater = LayoutInflater.from(mcontext);
		            rowview = inflater.inflate(R.layout.mainsettinggrid_item,null);
				}
				else
				{
		            rowview = convertView;
				}
				ImageView iconView = (ImageView) rowview.findViewById(R.id.img_view);
				TextView titleView = (TextView) rowview.findViewById(R.id.title_grid);
	            GridGroup item = listItem_db_grid.get(position);
	            iconView.setImageResource(item.icon);
	            titleView.setText(item.title);
	            HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("UserPhotoLink", item.summary);//http链接
				// This tag is how imageLoadListener_db_grid finds the cell again when the image
				// arrives.
				rowview.setTag(position);

				syncImagedbLoader.loadImage1(position, map, imageLoadListener_db_grid);
				return rowview;
	        }
		}
	
	// True if the string consists only of digits
	private boolean isDigit(String strNum) {  
        Pattern pattern = Pattern.compile("[0-9]{1,}");  
        return pattern.matcher(strNum).matches(); 
	   } 
	
	public ArrayList<HashMap<String, Object>> listItem_more = null;
	/**
	 * Binds through the application context with BIND_AUTO_CREATE; mhttpgetIsBound holds
	 * bindService's result, and the connection callback comes later.
	 */
	public void doBindhttpgetService() 
	{
		// Establish a connection with the service.
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(more.this, 
				httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	}
	public void doUnbindhttpgetService() 
	{
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		// Sends unregister with the same replyTo before unbinding, so the service can drop this
		// Messenger; RemoteException is ignored. Clearing the flag makes a second call do nothing.
		if (mhttpgetIsBound) {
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
			if (mConnection_callingcard_http != null&&mhttpgetIsBound )
				getApplicationContext()
						.unbindService(mConnection_callingcard_http);
			mhttpgetIsBound = false;
		}
	}
	/**
	 * Builds what 3 with the request ID in arg1 and the parameter array in obj; with no binding or
	 * no connected service, the message is dropped without notice.
	 */
	private void sendMessageToService(int message, String[] parm) 
	{
		if (mhttpgetIsBound) 
		{
			if (mService_callingcard_dailer != null) 
			{
				try {
					Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class");
					Message msg = Message.obtain(null,
							3, message, 0, parm);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}
	/**
	 * On connect, wraps the binder in a Messenger and registers with ModuleName "more", then sends
	 * the menu request once per instance.
	 */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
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
				
				if(have_req_data == false)
				{
					UDID= Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			    	AppName = getString(R.string.app_name1);
			    	have_req_data = true;
			    	String phoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
	    			Send_ActiveMenu_Req(phoneNo,UDID,AppName);
				}
			} catch (RemoteException e) {
				// The service has crashed before we could use it; nothing to do here.
			}
		}

		// Sends are skipped until the service reconnects; mhttpgetIsBound stays true, so onPause
		// still unbinds.
		public void onServiceDisconnected(ComponentName className) {
			// Called when the connection with the service has been
			// unexpectedly lost.
			mService_callingcard_dailer = null;
		}
	};
	
	/**
	 * The parameters shadow the fields of the same names, so the field PhoneNo is not updated
	 * here. parm layout is 0 base URL, 1 phone, 2 device ID, 3 app name, 4 language and currency;
	 * sign-on requests add the menu ID at 5. The progress box stays until a what 4 reply dismisses
	 * it.
	 */
	public void Send_ActiveMenu_Req(String PhoneNo,String UDID,String AppName)
	{
		CustomProgress.show(more.this,getResources().getString(R.string.http_req_box_wait), false,null);
		String[] parm = new String[10];
		parm[0] = getResources().getString(R.string.httpurl_str_othe);
		parm[1] = PhoneNo;
		parm[2] = UDID;
		parm[3] = AppName;
		parm[4] = Concast.GetLanAndCurrency();
		Log.d(THIS_FILE,"Send_ActiveMenu_Req getarr:"+parm);
		sendMessageToService(200016,parm);/* 发送请求 */
	}
}
