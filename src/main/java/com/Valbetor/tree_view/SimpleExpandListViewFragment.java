/*
 * Shows server-fed groups of channels and items in an expandable list, fetched through a bound
 * service over Messenger messages. On resume the fragment binds the service; once connected it
 * registers a reply Messenger and, until one group-list reply succeeds, sends request 200021. The
 * reply handler rebuilds bulletinlist. Each group whose SHA256 differs from the stored one, or
 * whose channels have no cached JSON, gets a delayed 200022 request; the others are rebuilt from
 * cached JSON by SetChannels. SetChannels also keeps the SQLite read flags in step with the JSON.
 * A 200022 reply fills one group's channel list in place, and the service is unbound on pause.
 */
package com.Valbetor.tree_view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleExpandListViewFragment extends Fragment {

	public static final String THIS_FILE = "SimpleExpandListViewFragment";
	public static int GET_HTTP_DATA_STATE;
	/**
	 * Group rows shown by the adapter. Replies refill this same list with clear and addAll rather
	 * than replacing it, because the adapter was built with this reference.
	 */
	public List<Bulletin> bulletinlist;
	public ExpandableListView listview;

	/**
	 * Static, so the reply handler can call notifyDataSetChanged on whichever adapter the latest
	 * onActivityCreated built.
	 */
	public static SimpleExpandableListViewAdapter adapter;
	
	/**
	 * Stays null when open throws SQLException; SetChannels then returns null instead of touching
	 * the database.
	 */
	public DBAdapter databasebullet=null;
	public PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * Runs the delayed per-group channel requests; onDestroy clears its queue.
	 */
	public Handler handler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(THIS_FILE, "onCreateView:");
		return inflater.inflate(R.layout.activity_tree_view_simple, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(THIS_FILE, "onActivityCreated:");
		// Must run before the adapter is built so the adapter receives a non-null, empty list that
		// later replies fill.
		initData();
		// Looked up through the activity, which works because onActivityCreated runs after
		// onCreateView has inflated the layout into the activity's hierarchy.
		listview = (ExpandableListView) getActivity().findViewById(R.id.tree_view_simple);
		adapter = new SimpleExpandableListViewAdapter(bulletinlist,getActivity());
		// A null indicator hides the default expand arrow.
		listview.setGroupIndicator(null);
		listview.setAdapter(adapter);
		listview.setSelector(R.drawable.builtgroup);
		
	listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			Log.d(THIS_FILE, "SimpleExpandListViewFragment onGroupClick groupPosition*****************************:" + groupPosition);
			// Out-of-range positions are ignored; returning false still lets the list apply its
			// default expand or collapse.
			if((groupPosition<0)||(groupPosition>=bulletinlist.size()))
				return false;
			final String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
			final String App_id = getString(R.string.app_name1);

			String phoneno=prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			 // A group with no channels yet, or marked changed, has its ID kept in g_GroupID so a
			 // 200022 reply without a GroupID is matched to it. The method returns false either
			 // way, so the group still expands.
			 if ( (bulletinlist.get(groupPosition).ChannelsList==null)
						 || (bulletinlist.get(groupPosition).ChannelsList.size()==0)
						 || (bulletinlist.get(groupPosition).ischanged=="1")) {

				 g_GroupID = bulletinlist.get(groupPosition).GroupID;
			}
			return false;
		}
		
	});
	listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Log.d(THIS_FILE, "SimpleExpandListViewFragment setOnChildClickListener   childPosition*****************************:" + childPosition + " groupPosition:"+groupPosition);
			// Returning false leaves child clicks to the list's default handling.
			return false;
		}
		
	});
	
}

	@Override
	public void onAttach(Activity activity) {
		Log.d(THIS_FILE, "onAttach onAttach:");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on each creation so the first service connection afterwards fetches the group list
		// again.
		have_req_data=false;
		prefProviderWrapper= new PreferencesProviderWrapper(getActivity());

		 databasebullet= new DBAdapter(getActivity());
		 try
		{
		// Opened once here and closed in onDestroy; every SetChannels call and the group cleanup
		// in the reply handler use this connection.
		databasebullet.open();
		}
	catch(SQLException e)
	{
		databasebullet= null;
	}
	}

	@Override
	public void onDestroy() {
		Log.d(THIS_FILE, "onDestroy onDestroy:");
		super.onDestroy();
		// Drops pending delayed Send_Rss_req runnables, which call getActivity and getString and
		// would run after the fragment is gone.
		handler.removeCallbacksAndMessages(null);
		if(databasebullet != null)
		databasebullet.close();
	}

	@Override
	public void onDestroyView() {
		Log.d(THIS_FILE, "onDestroyView onDestroyView:");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.d(THIS_FILE, "onDetach onDetach:");
		super.onDetach();
	}

	@Override
	public void onLowMemory() {
		Log.d(THIS_FILE, "onLowMemory onLowMemory:");
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		Log.d(THIS_FILE, "doUnbindhttpgetService onPause:");
		// Paired with the bind in onResume, so the service is only registered while the fragment
		// is resumed.
		doUnbindhttpgetService();
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(THIS_FILE, "doBindhttpgetService onResume:");
		doBindhttpgetService();
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.d(THIS_FILE, "onStart onStart:");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d(THIS_FILE, "onStop onStop:");
		super.onStop();
	}
	
	private void initData() {
		// Starts empty; only a successful 200021 reply adds groups.
		bulletinlist = new ArrayList<Bulletin>();
	}
	
	
	/**
	 * True only when the whole string is one or more ASCII digits: "123" matches, "12a" and "" do
	 * not.
	 */
	private boolean isDigit(String strNum) {
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher((CharSequence) strNum);
        return matcher.matches();
    }


	/**
	 * Turns one group's channel JSON array into Channels objects whose Items are maps of item
	 * fields, and reconciles the database with it. It returns null for empty JSON, an empty
	 * GroupID, a missing or closed database, or a null cursor. A top-level string that is not a
	 * JSON array throws JSONException; a channel or item that fails to parse is logged and left
	 * out. Stored items and channels that the JSON no longer lists are deleted.
	 */
	public List<Channels> SetChannels(String jsonstring,String GroupID) throws JSONException {
		Log.d(THIS_FILE, "SetChannels" + " jsonstring:" + jsonstring + " GroupID:" + GroupID);
		List<Channels> ChannelList=null;
		int j;
		if((jsonstring==null)||(jsonstring.length()==0))//nothing string return
			return null;
		if((databasebullet==null)||(!databasebullet.isOpen()))//no sqllite return
			return null;
		if((GroupID==null)||(GroupID.length()==0))//no GroupID return
			return null;
		
	    // BulletFlag maps ItemID to stored read flag for the current channel. ChannelBulletFlag
	    // maps stored channel keys of the group, and whatever keys remain after the loop are the
	    // stale channels.
	    HashMap<String,String> BulletFlag=new HashMap<String,String>();
	    HashMap<String,String> ChannelBulletFlag=new HashMap<String,String>();
	    String str_channelName_old,str_BulletFlag_old;
	    ChannelBulletFlag.clear();
	    BulletFlag.clear();
	    
	    //get the stored channels of this group from database
	    Cursor cursor;
	    cursor=databasebullet.Getbullet_By_groupid1(GroupID);
	    if(cursor==null)
	    	return null;
	    cursor.moveToFirst();
	    for(j=0;j<cursor.getCount();j++){
	    	str_channelName_old =cursor.getString(0);
	    	str_BulletFlag_old = cursor.getString(1);//ChannelName
	    	// Rows with an empty key are never entered, so the stale-channel pass cannot delete
	    	// them.
	    	if((str_BulletFlag_old!=null)&&(str_BulletFlag_old.length()>0))
	    		ChannelBulletFlag.put(str_BulletFlag_old, str_channelName_old);
	    	cursor.moveToNext();
	    }
	    cursor.close();

			JSONArray channel_objs = new JSONArray(jsonstring);
			ChannelList=new ArrayList<Channels>();
			List itemList;
			JSONObject obj;
			String ChannelName,ChannelDesc;
			JSONArray items;

			for (int i = 0; i < channel_objs.length(); i++) {
			try {
				obj = channel_objs.getJSONObject(i);
				if(!obj.isNull("ChannelName")){
					ChannelName=obj.getString("ChannelName");
				}else{
					ChannelName="";
				}
				// Removed before the rest of the entry is parsed, so a channel whose entry later
				// throws is missing from the result while its stored rows are kept.
				ChannelBulletFlag.remove(ChannelName);//channel still present, keep it
				if(!obj.isNull("ChannelDesc")){
					ChannelDesc=obj.getString("ChannelDesc");
				}else{
					ChannelDesc="";
				}
				
				if(!obj.isNull("Items")){
					items = obj.getJSONArray("Items");
				}else{
					items=null;
				}
				
				// Rebuilt for every channel so ItemIDs of one channel are never deleted under
				// another channel's name.
				BulletFlag.clear();
			    //get the stored items of this channel from database
			    cursor=databasebullet.Getbullet_By_channelid(GroupID,ChannelName);
			    // A null cursor here abandons the whole result, although item deletions already
			    // done for earlier channels stay in the database.
			    if(cursor==null)
			    	return null;
			    cursor.moveToFirst();
			    BulletFlag.clear();
			    for(j=0;j<cursor.getCount();j++){
			    	str_channelName_old =cursor.getString(2);//ItemID
			    	str_BulletFlag_old = cursor.getString(3);//isread
			    	// Null flags become empty strings, so the later equalsIgnoreCase and length
			    	// checks never see null.
			    	if(str_BulletFlag_old==null)
			    		str_BulletFlag_old="";
			    	BulletFlag.put(str_channelName_old, str_BulletFlag_old);
			    	cursor.moveToNext();
			    }
			    cursor.close();
					
				
				Channels channel = new Channels();
				channel.ChannelName = ChannelName;
				channel.ChannelDesc = ChannelDesc;
				channel.GroupID = GroupID;
				itemList = new ArrayList();
				// A missing Items array leaves the loop at zero passes and the channel with an
				// empty item list.
				for (int k = 0; items!=null&&k < items.length(); k++) {
					HashMap<String, Object> bullet = new HashMap<String, Object>();
					try {
					JSONObject objj;
					String ItemID,ItemIsNew,ItemPubilshDate,ItemPriority,ItemContent,ItemLink,ItemName,ItemDesc;
					objj = items.getJSONObject(k);
					if(!objj.isNull("ItemID")){
						ItemID=objj.getString("ItemID");
					}else{
						ItemID="";
					}
					if(!objj.isNull("ItemIsNew")){
						ItemIsNew=objj.getString("ItemIsNew");
					}else{
						ItemIsNew="";
					}
					if(!objj.isNull("ItemPubilshDate")){
						ItemPubilshDate=objj.getString("ItemPubilshDate");
						if((ItemPubilshDate!=null)&&(ItemPubilshDate.length()>0)){
							// The source pattern reads date and time, then takes the digits after
							// '+' as milliseconds. The output keeps only date, hours and minutes.
							SimpleDateFormat sdf_from = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss+SSS");
							SimpleDateFormat sdf_to = new SimpleDateFormat( "yyyy-MM-dd HH:mm");
							Date result_time;
							try {
								// "GMT00:00" is not a recognized custom ID, and TimeZone falls
								// back to GMT for unknown IDs, so parsing happens in GMT either
								// way.
								sdf_from.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
								result_time = sdf_from.parse(ItemPubilshDate);
								System.out.println("result_time="+result_time);
								//convert the publish date to GMT-8
								sdf_to.setTimeZone(TimeZone.getTimeZone("GMT-8"));
								ItemPubilshDate=sdf_to.format(result_time.getTime());
								// Items whose publish time, cut to the minute, is still after now
								// (a reserved release) are skipped. They are neither shown nor
								// inserted, and because their ItemID stays in BulletFlag, any stored
								// row for them is deleted after the loop.
								if(sdf_to.parse(ItemPubilshDate).getTime()>System.currentTimeMillis()){
									continue;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}else{
						ItemPubilshDate="";						
					}
					if(!objj.isNull("ItemPriority")){
						ItemPriority=objj.getString("ItemPriority");
					}else{
						ItemPriority="";
					}
					if(!objj.isNull("ItemContent")){
						ItemContent=objj.getString("ItemContent");
					}else{
						ItemContent="";
					}
					if(!objj.isNull("ItemLink")){
						ItemLink=objj.getString("ItemLink");
					}else{
						ItemLink="";
					}
					if(!objj.isNull("ItemName")){
						ItemName=objj.getString("ItemName");
					}else{
						ItemName="";
					}
					if(!objj.isNull("ItemDesc")){
						ItemDesc=objj.getString("ItemDesc");
					}else{
						ItemDesc="";
					}
					
					// "Y" in any case shows the item as read. Any other non-empty flag shows it
					// unread. No entry or an empty flag inserts a row and shows it unread. Only
					// the first two cases remove the ItemID from BulletFlag. For example, stored
					// {A:"Y", B:"N"} with JSON items A and C shows A read and C unread, inserts C
					// and leaves B for deletion.
					String str_BulletFlag=BulletFlag.get(ItemID);
					if((str_BulletFlag!=null) && (str_BulletFlag.equalsIgnoreCase("Y"))){//have readed
						bullet.put("isread", "Y");
						BulletFlag.remove(ItemID);
					}else{//not read yet
						if((str_BulletFlag!=null)&&(str_BulletFlag.length()!=0))
						{
							BulletFlag.remove(ItemID);
						}else{//if no this item, add it to database.
								HashMap<String, Object> bulletvalue = new HashMap<String, Object>();
								
								bulletvalue.put("ItemID", ItemID);
								bulletvalue.put("GroupID", GroupID);
								bulletvalue.put("channelID", ChannelName);
								// New rows carry only ItemID, GroupID and channelID, the channel
								// key being the channel name.
								databasebullet.Insertbullet(bulletvalue);
						}
						
						bullet.put("isread", "N");
					}
					
					bullet.put("ChannelName", ChannelName);
					bullet.put("GroupID", GroupID);
					bullet.put("ItemID", ItemID);
					bullet.put("ItemIsNew", ItemIsNew);
					
					bullet.put("ItemPubilshDate", ItemPubilshDate);
					bullet.put("ItemPriority", ItemPriority);
					bullet.put("ItemContent", ItemContent);
					bullet.put("ItemName", ItemName);
					bullet.put("ItemDesc", ItemDesc);
					bullet.put("showcontent", "0");
					bullet.put("ItemLink", ItemLink);

					itemList.add(bullet);
					} catch (JSONException e) {
						Log.d(THIS_FILE, ">SetChannels JSONException:" + e);
						e.printStackTrace();
					}
				}
				  // All leftover ItemIDs of this channel are deleted inside one transaction, so
				  // they commit together.
				  if(BulletFlag.size()>0){//remove items no longer sent by the server
				    	  Set<String> rid = BulletFlag.keySet();
				    	  String key;
				    	  databasebullet.db.beginTransaction();
				    	  for(Iterator<String> iterator = rid.iterator() ;iterator.hasNext();)
				    	  {
				    		  key = (String) iterator.next();

				    		  databasebullet.Delbullet_By_id(key,GroupID,ChannelName);
				    	  }
				    	  databasebullet.db.setTransactionSuccessful();
				    	  databasebullet.db.endTransaction();
				      }
				// Reached only when the channel entry parsed without JSONException; otherwise the
				// channel is skipped.
				channel.Items = itemList;
				ChannelList.add(channel);				
				Log.d(THIS_FILE, ">SetChannels" + " children:" + itemList + " ChannelName:" + ChannelName);
			} catch (JSONException e) {
				Log.d(THIS_FILE, ">SetChannels JSONException:" + e);
					e.printStackTrace();
			}
	}
			    	  // Channels stored for this group that the JSON no longer holds are deleted.
			    	  if(ChannelBulletFlag.size()>0){
				    	  Set<String> rid = ChannelBulletFlag.keySet();
				    	  String key;
				    	  // All stale channels of the group are deleted in a single transaction.
				    	  databasebullet.db.beginTransaction();
				    	  for(Iterator<String> iterator = rid.iterator() ;iterator.hasNext();)
				    	  {
				    		  key = (String) iterator.next();

				    		  databasebullet.Delbullet_By_channelid(key,GroupID);
				    	  }
				    	  databasebullet.db.setTransactionSuccessful();
				    	  databasebullet.db.endTransaction();
				      }
		
// Non-null on this path, but empty when the array held no usable channel.
return ChannelList;
	}


	/**
	 * Messenger to the service. It is null until onServiceConnected and after a disconnect, and
	 * sendMessageToService checks it before each send.
	 */
	public Messenger mService_callingcard_dailer = null;
	/**
	 * Result of bindService. It gates unbinding and sending, and is reset to false after unbind.
	 */
	public boolean mhttpgetIsBound=false;
	/**
	 * Set as replyTo on every outgoing message so service replies reach httpClientHandler_dailer
	 * on the looper of the thread that built the fragment.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	
	/**
	 * REGISTER is sent on connect and UNREGISTER on unbind. SET_INT_VALUE carries a request id in
	 * arg1 and a String array in obj. SET_STRING_VALUE is the reply type handled below.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;

	// Handler of incoming messages from service.
	public class httpClientHandler_dailer extends Handler{
		@Override
        public void handleMessage(Message msg) {
			// Only reply messages are handled; any other code goes to the default Handler.
			switch (msg.what){
			case MSG_SET_STRING_VALUE:
				// Password and pin are masked with "***" so they never reach the log.
				Log.d(THIS_FILE, "testhttp getresult result" + "    " + "Balance $"+msg.getData().getString("balance") + "  " + "Charge $"+
						msg.getData().getString("charge")+"  " + "requestid-"+
						msg.getData().getString("requestid")+"  " + "Min.Rate-"+
						msg.getData().getString("rate")+"  " + "AreaName-"+
						msg.getData().getString("areacode")+"  " + "MaxTalkTime-"+
						msg.getData().getString("min")+"  " + "ErrorCode-"+
						msg.getData().getString("errorcode")+"  " + "password-"+
						"***"+"  " + "NewAccount-"+
						msg.getData().getString("newAccount")+"  " + "Requested Pin-"+
						"***"
						);

		     Log.d(THIS_FILE, "handleMessage result ErrorCode :" + msg.getData().getString("errorcode"));
			 
			 // Dismissed on every reply, although only Send_GetRss shows the progress box.
			 CustomProgress.dimiss();

			// The reply's requestid tells which request it answers: 200022 is one group's
			// channels, 200021 is the group list.
			if (msg.getData().getString("requestid").equals("200022")){
             String strtemp;
             
             int i;
             
           String str = msg.getData().getString("str1");
           Log.d(THIS_FILE, ">MSG_VALBETOR_Rss_req str:"+str);
           String retCode = "-1";
           String retMessage = "Failed";
           JSONArray RSSList=null;
           JSONObject obj=null;
           // Stays "1" only if the reply text fails to parse before GroupID is read; otherwise it
           // comes from the reply or falls back to g_GroupID.
           String GroupID="1";
   		   try {
		       JSONObject jsonObject = new JSONObject(str);
		       if (!jsonObject.isNull("RetCode")) {
		    	   retCode = jsonObject.getString("RetCode");
		       }
		       if(!jsonObject.isNull("RetMessage")){
		    	   retMessage = jsonObject.getString("RetMessage");
		       }	   
		       if(!jsonObject.isNull("GroupID")){
		    	   GroupID = jsonObject.getString("GroupID");
		       }else
		    	   GroupID = g_GroupID;
		       if(!jsonObject.isNull("RSSJson")){
		    	   obj = jsonObject.getJSONObject("RSSJson");
			       if(!obj.isNull("Channels")){
			    	   RSSList = obj.getJSONArray("Channels");
			       } 
		       }
		       
		      } catch (JSONException e) {
		        e.printStackTrace();
		      }	 
		  	  int cout_news_group;
		  	  List<Channels> news_group_list=null;
		  	  // Only RetCode "00" with a non-empty channel array changes anything; any other reply
		  	  // leaves the group's current channels as they are.
		  	  if((retCode!=null)&&(retCode.equalsIgnoreCase("00"))&&(RSSList!=null)&&(RSSList.length()!=0)){
		  		    // The raw channel JSON is cached first, so a later group list with the same
		  		    // hash can rebuild the group offline through SetChannels.
		  		    prefProviderWrapper.setPreferenceStringValue("Channels-"+GroupID, RSSList.toString());
		  				try {
		  					news_group_list =SetChannels(RSSList.toString(), GroupID);
						} catch (JSONException e) {
							e.printStackTrace();
						}
		  				if(news_group_list==null)
		  					news_group_list=new ArrayList<Channels>();
		  	    		// Finds the first group with this ID. It stores that group's hash from the
		  	    		// latest group list, then swaps the channel contents in place so the
		  	    		// adapter sees them.
		  	    		for(i=0;i<bulletinlist.size();i++){
		  				Bulletin transdest = bulletinlist.get(i);
		  				Log.d(THIS_FILE, ">MSG_VALBETOR_Rss_req body.GroupID:"+transdest.GroupID + " GroupID:" + GroupID);
		  				if(transdest.GroupID.equals(GroupID)){
		  					bulletinlist.get(i).ischanged="0";
		  					prefProviderWrapper.setPreferenceStringValue("SHA256-"+GroupID, transdest.SHA256);
		  					
		  					bulletinlist.get(i).ChannelsList.clear();
		  					bulletinlist.get(i).ChannelsList.addAll(news_group_list);
		  					
		  					adapter.notifyDataSetChanged();
		  					break;
		  				}
		  	    		}

		  			// Logs each parsed channel.
		  			cout_news_group=news_group_list.size();
		  	    	for (i=0;i< cout_news_group;i++)
		      	  {
		  			 strtemp=news_group_list.get(i).toString();
		  			Log.d(THIS_FILE, ">MSG_VALBETOR_Rss_req news_group_list:"+strtemp);
		  			  }
		  	    }
		  	    
		}else if (msg.getData().getString("requestid").equals("200021")){
             String strtemp;
             
             int i,j;
           String str = msg.getData().getString("str1");
           Log.d(THIS_FILE, ">MSG_VALBETOR_GetRss str:"+str);
           String retCode = "-1";
           String retMessage = "Failed";
           JSONArray RSSList=null;
           JSONObject obj;
   		  try {
      		 JSONObject jsonObject = new JSONObject(str);
	       if (!jsonObject.isNull("RetCode")) {
	    	   retCode = jsonObject.getString("RetCode");
	       }
	       if(!jsonObject.isNull("RetMessage")){
	    	   retMessage = jsonObject.getString("RetMessage");
	       }	   
	       if(!jsonObject.isNull("RSSList")){
	    	   RSSList = jsonObject.getJSONArray("RSSList");
	       }
	      } catch (JSONException e) {
	        e.printStackTrace();
	        RSSList=null;
	      }	 
	  	  // On success have_req_data stops later reconnects from refetching the list; on failure
	  	  // an error dialog shows retMessage, which is "Failed" when the reply had none.
	  	  if((retCode!=null)&&(retCode.equalsIgnoreCase("00"))){
		  				have_req_data=true;//data has been received from the server
		  				if(RSSList!=null)
		  					prefProviderWrapper.setPreferenceStringValue("RSSList", RSSList.toString());
		  				
					    // Starts as every group ID in the database; IDs still present after the
					    // loop are groups the server dropped.
					    HashMap<String,String> groupid_BulletFlag_old=new HashMap<String,String>();
					    groupid_BulletFlag_old.clear();
					    
					    //groups not in the new json will be removed from database.
					    Cursor cursor=databasebullet.Getbulletallgroupid();
					    // A null cursor ends handling here, before bulletinlist is touched.
					    if(cursor==null)
					    	return;
					    cursor.moveToFirst();
					    for(j=0;j<cursor.getCount();j++){
					    	strtemp =cursor.getString(0);//GroupID
					    	if((strtemp!=null)&&(strtemp.length()>0))
					    		groupid_BulletFlag_old.put(strtemp, strtemp);
					    	cursor.moveToNext();
					    }
					    cursor.close();

						List<Bulletin> bulletinlist1 = new ArrayList<Bulletin>();
		  				Bulletin bulletin;
		  	    	String str_group_name;

		  	    		// With no RSSList the loop does nothing, so the list is emptied and every
		  	    		// stored group is deleted below.
		  	    		for (i=0;(RSSList!=null)&&(i< RSSList.length());i++)
		  	    	{
		  	    			try {
		  	    				obj = RSSList.getJSONObject(i);
		  	    				final String str_group_ID;
		  	    				if(!obj.isNull("GroupID")){
		  	    					str_group_ID = obj.getString("GroupID");
		  	    				}else{
		  	    					str_group_ID = "";
		  	    				}
		  	    				
		  	    				if(!obj.isNull("SHA256")){
		  	    					strtemp = obj.getString("SHA256");
		  	    				}else{
		  	    					strtemp = "";
		  	    				}
		  	    				

		  	    				if(!obj.isNull("GroupName")){
		  	    					str_group_name = obj.getString("GroupName");
		  	    				}else{
		  	    					str_group_name = "";
		  	    				}
		  	    				
		  	    				
		  	    				groupid_BulletFlag_old.remove(str_group_ID);
		  	    				
					    		bulletin = new Bulletin();
								bulletin.GroupName = str_group_name;
								bulletin.GroupID = str_group_ID;
								bulletin.SHA256 = strtemp;
		  	    				
						        // "nochanged" stands in when no hash was ever saved for this
						        // group. The cache is used only when the stored hash equals the
						        // new one, ignoring case, and cached channel JSON exists.
						        String currentsha256=prefProviderWrapper.getPreferenceStringValue("SHA256-"+str_group_ID, "nochanged");
								List<Channels> news_group_list1 = new ArrayList<Channels>();
								String channelstr= prefProviderWrapper.getPreferenceStringValue("Channels-"+str_group_ID, "");

		  	    				if ((strtemp==null) || (!currentsha256.equalsIgnoreCase(strtemp))||(channelstr.length()==0)){
		  	    					//group changed or not cached: request its channels from the server
		  	    				handler.postDelayed(new Runnable() {
		  	    	    			@Override
		  	    	    			public void run() {

		  	    	    		    final String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
		  	    	    		    final String App_id1 = getString(R.string.app_name1);
		  	    	    		    
		  	    	    		    final String mNumber=prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
		  	    	    		    Send_Rss_req(mNumber,android_id,App_id1,str_group_ID);		  	    	    			
		  	    	    			}
		  	    	    		}, 1000);
		  	    	    		
		  	    				// The group shows no channels until its 200022 reply fills this
		  	    				// same list.
		  	    				bulletin.ischanged = "0";
	  							
		  						}else{//unchanged, use the cached channels
	  								// Cached text that is not a JSON array throws JSONException,
	  								// which skips the whole group so it is absent from the new
	  								// list.
	  								news_group_list1 = SetChannels(channelstr, str_group_ID);
				  						if(news_group_list1==null)
				  							news_group_list1 = new ArrayList<Channels>();
				  						bulletin.ischanged = "0";
				  						// A requested group's new hash is saved only when its channel
				  						// reply succeeds, so a lost reply forces a request next time.
				  						prefProviderWrapper.setPreferenceStringValue("SHA256-"+str_group_ID, strtemp);
				  				}

		  					bulletin.ChannelsList = news_group_list1;
	  						bulletinlist1.add(bulletin);
		  	    			} catch (JSONException e) {
		  	    				e.printStackTrace();
		  	    			}
		  	    	}
		  	    	// Refilled in place to keep the adapter's list reference.
		  	    	bulletinlist.clear();
		  	    	bulletinlist.addAll(bulletinlist1);
		  	    	adapter.notifyDataSetChanged();

		  				
			    	  if(groupid_BulletFlag_old.size()>0){//remove groups no longer sent by the server
			    	  Set<String> rid = groupid_BulletFlag_old.keySet();
			    	  String key;
			    	  // Groups the server dropped are deleted together in one transaction.
			    	  databasebullet.db.beginTransaction();
			    	  for(Iterator<String> iterator = rid.iterator() ;iterator.hasNext();)
			    	  {
			    		  key = (String) iterator.next();

			    		  databasebullet.Delbullet_By_groupid(key);
			    	  }
			    	  databasebullet.db.setTransactionSuccessful();
			    	  databasebullet.db.endTransaction();
			    	  }
	    	  }	else{
	    		  final MsgErrorshowDialog  MsgErrorChoyoudialog=new MsgErrorshowDialog(getActivity(),retMessage,1001);
	   	       MsgErrorChoyoudialog.getWindow();
	   	       MsgErrorChoyoudialog.show();		    	  	    	
		    	  }
		    	  
		  	    }
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * On connect it stores the service Messenger, registers the reply Messenger, and asks for the
	 * group list while no successful list reply has arrived.
	 */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
	        // This is called when the connection with the service has been
	        // established, giving us the service object we can use to
	        // interact with the service.
	        mService_callingcard_dailer = new Messenger(service);
	        Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
          		try {
          			// Registration goes first, with replyTo set, so the service has somewhere to
          			// send replies to the requests that follow.
          			Message msg = Message.obtain(null,MSG_REGISTER_CLIENT);
          			msg.replyTo = httpdailerMessenger;
          			Bundle b = new Bundle();
          			b.putString("ModuleName", THIS_FILE);
						msg.setData(b);
          			mService_callingcard_dailer.send(msg);
				if(!have_req_data){
				    final String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
				    final String App_id1 = getString(R.string.app_name1);
				    
				    final String mNumber=prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				    Send_GetRss(mNumber,android_id,App_id1);
    			}
    		} catch (RemoteException e) {
// In this case the service has crashed before we could even do anything with it
            	}
	    }
	    // Only the Messenger is dropped; mhttpgetIsBound stays true, so onPause still unbinds.
	    public void onServiceDisconnected(ComponentName className) {
	        // This is called when the connection with the service has been
	        // unexpectedly disconnected -- that is, its process crashed.
	        mService_callingcard_dailer = null;
	    }
	};
    
	public void doBindhttpgetService() {
        // Establish a connection with the service.
    		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
    	// Bound through the application context so the binding does not belong to the activity;
    	// BIND_AUTO_CREATE creates the service if it is not running. A false result leaves every
    	// later send a no-op.
    	mhttpgetIsBound = getActivity().getApplicationContext().bindService(new Intent(getActivity(), 
        		httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
    	Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
 	}

    public void doUnbindhttpgetService() {
    	Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
			// Does nothing unless a bind succeeded, so calling it twice is harmless.
			if (mhttpgetIsBound) {
				// If we have received the service, and hence registered with it,
				// then now is the time to unregister.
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
				if ((mConnection_callingcard_http != null)&&(mhttpgetIsBound)){
					getActivity().getApplicationContext().unbindService(
							mConnection_callingcard_http);					}
				// Cleared so a repeated call neither unregisters nor unbinds again.
				mhttpgetIsBound = false;
			}
	}
    
	
	  /**
	   * Drops the request silently when not bound or not yet connected, and swallows
	   * RemoteException. A Send_GetRss before onServiceConnected, for instance, sends nothing.
	   */
	  private void sendMessageToService(int value,String[] getarr) {
	    	if (mhttpgetIsBound) {
		        if (mService_callingcard_dailer != null) {
		            try { 
		    		    Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
		                // arg1 carries the request id and obj the parameter array; arg2 is unused.
		                Message msg = Message.obtain(null, MSG_SET_INT_VALUE, value, 0,getarr);
		                msg.replyTo = httpdailerMessenger;
		                mService_callingcard_dailer.send(msg);
		            } catch (RemoteException e) {
		            }
		        }
		    }
	    }

	 /**
	  * Asks for the group list as request 200021 and shows a progress box that the next reply
	  * dismisses. Slots 0 to 4 hold the URL string, phone number, device ID, app ID and the
	  * Concast value; slots 5 to 9 stay null.
	  */
	 public void Send_GetRss(final String mNumber,final String devices,final String appid) {
				CustomProgress.show(getActivity(), getResources().getString(R.string.http_req_box_wait), false, null);
		 	
				String[] getarr = new String[10];
				getarr[0]=getResources().getString(R.string.httpurl_str_othe);
				getarr[1]=mNumber;
				getarr[2]=devices;
				getarr[3]=appid;
				getarr[4]=Concast.GetLanAndCurrency();		
			 Log.d(THIS_FILE, "Send_GetRss getarr:" + getarr);
				sendMessageToService(200021, getarr); 
	    }

	 	/**
	 	 * Fallback GroupID for 200022 replies that carry none; updated by group clicks.
	 	 */
	 	public String g_GroupID="1";
		public boolean have_req_data=false;
		
		 /**
		  * Requests one group's channels as 200022, using the same array layout as Send_GetRss
		  * plus the group ID in slot 5, and shows no progress box.
		  */
		 public void Send_Rss_req(final String mNumber,final String devices,final String appid,final String groupid) {
				String[] getarr = new String[10];
				getarr[0]=getResources().getString(R.string.httpurl_str_othe);
				getarr[1]=mNumber;
				getarr[2]=devices;
				getarr[3]=appid;
				getarr[4]=Concast.GetLanAndCurrency();				
				getarr[5]=groupid;
				 Log.d(THIS_FILE, "Send_Rss_req getarr:" + getarr);
				sendMessageToService(200022, getarr); 
		    }

}
