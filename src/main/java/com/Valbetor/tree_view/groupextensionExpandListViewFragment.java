/*
 * Shows contacts grouped under expandable headers, with data fetched through a bound background
 * service over Messenger. Binding happens in onResume and unbinding in onPause. On each connection
 * the fragment registers itself and, when needed, asks for the group list (request 200018).
 * Replies arrive in httpClientHandler_dailer, which builds bulletinlist and compares stored
 * per-group hashes to decide whether cached contacts can be reused. A group click moves that group
 * to index 0 and fills it either from the cached "Depts-<GroupID>" JSON through SetChannels or
 * from a server request (200020). Both paths write each contact to DBAdapter and start a
 * DownloadImageTask when the stored picture name differs, and a search box refilters group 0 once
 * typing pauses.
 */
package com.Valbetor.tree_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.HttpDownLoad;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.getimagedownaddr;
import com.Valbetor.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment owns bulletinlist, the adapter and the service binding. Every change to
 * bulletinlist is followed by adapter.notifyDataSetChanged because the adapter is built on that
 * same list.
 */
public class groupextensionExpandListViewFragment extends Fragment {

	/**
	 * Log tag used by every Log.d call in this file, including those inside the inner classes.
	 */
	public static final String THIS_FILE = "groupextensionExpandListViewFragment";	 
    /**
     * Created in onActivityCreated around bulletinlist; it must exist before any click, text
     * change or service reply calls notifyDataSetChanged.
     */
    public groupextensionExpandableListViewAdapter adapter;
    /**
     * The view found in onActivityCreated; group and child clicks, expandGroup and collapseGroup
     * all go through it.
     */
    public ExpandableListView listview;
    /**
     * The groups shown in the list. Index 0 is the group that clicks move to the top, that replies
     * expand, and that the search box filters.
     */
    public List<extension> bulletinlist;
    /**
     * Search field; its text is the keyword passed to SetChannels when the debounced filter runs.
     */
    public EditText edittext_contactindex = null;
	/**
	 * Clear icon; it is visible only while the search field holds text.
	 */
	public ImageView edittext_contactindex_clear;
	
	/**
	 * Tied to the looper of the thread that constructs the fragment. It runs the delayed filter
	 * checks, and onDestroy clears them.
	 */
	public Handler handler = new Handler();
	/**
	 * Prefix for picture download URLs, read in onActivityCreated and joined with GroupID and the
	 * picture name in DownloadImageTask.
	 */
	public String InfsPri = ""; 
	/**
	 * Local folder prefix; downloaded pictures are saved under it in one subfolder per GroupID.
	 */
	public String ImageLoader_filepath = "";
	/**
	 * Time of the most recent text change, compared by each delayed filter check to detect that
	 * typing has paused.
	 */
	public long press_time = 0;
	
	/** 连接后台服务 begin**/	 	
    public boolean mhttpgetIsBound = false;
 	/**
 	 * Passed as replyTo on every message, so the service's answers land in
 	 * httpClientHandler_dailer.handleMessage.
 	 */
 	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null,
     * sendMessageToService drops the request.
     */
    public Messenger mService_callingcard_dailer = null;
	
 	/**
 	 * Built in onCreate. It holds the keys "Depts-<GroupID>", "GroupPhoneListSHA256-<GroupID>",
 	 * "showgroupid", "GroupList", "updateGroupPIC" and "PhoneNo".
 	 */
 	public PreferencesProviderWrapper prefProviderWrapper;
 	/**
 	 * The what codes used with the service: 1 registers, 2 unregisters, 3 carries a request, and 4
 	 * is the reply type handled here.
 	 */
 	public static final int MSG_REGISTER_CLIENT 				= 1;
 	public static final int MSG_UNREGISTER_CLIENT 				= 2;
 	public static final int MSG_SET_INT_VALUE					= 3;
 	public static final int MSG_SET_STRING_VALUE				= 4;
 	public static int GET_HTTP_DATA_STATE = 0;
	/** 连接后台服务 end**/

	public String  g_GroupID = "1";
	//标记联系人是否请求过数据
	public boolean have_req_data = false;
    /**
     * Only inflates the layout. View lookups wait until onActivityCreated, where they go through
     * the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup continer,
            Bundle savedInstanceState) {
        Log.d(THIS_FILE, "onCreateView:");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.groupextensionfrmg,continer,false);
        return view;
    }

	/**
	 * Wires the search box, the list and its click listeners. initData runs first, so bulletinlist
	 * already exists when the adapter is built on it.
	 */
	@SuppressLint("NewApi")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(THIS_FILE, "onActivityCreated:");
        // Picture URL prefix and local save folder, both computed once per activity creation.
        InfsPri = getimagedownaddr.GetdownAddr(getActivity());
        ImageLoader_filepath = getimagedownaddr.GetSaveLoacalAddr(getActivity());
        
        //通讯录检索图标
        initData();
        // Both views are looked up through the activity, so their ids must be unique in the
        // activity's view hierarchy.
        edittext_contactindex_clear = (ImageView) getActivity().findViewById(R.id.edittext_contactindex_clear);
        edittext_contactindex = (EditText) getActivity().findViewById(R.id.edittext_contactindex);
        // Starts hidden because the field starts empty.
        edittext_contactindex_clear.setVisibility(View.GONE);
        edittext_contactindex_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 
				// Clearing the text fires afterTextChanged. That hides this icon and schedules a
				// refilter with an empty keyword, which restores the full contact list.
				edittext_contactindex.getText().clear();
			}
		});
        
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // stay empty.
        edittext_contactindex.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Reads the field itself instead of s, which gives the same text.
				if(edittext_contactindex.getText().toString().length()>0){
					edittext_contactindex_clear.setVisibility(View.VISIBLE);
				}else{
					edittext_contactindex_clear.setVisibility(View.GONE);
				}
				// Debounce: each change records its time and posts a check 500 ms later, and a
				// check filters only if 300 ms have passed since the last change. With changes at
				// 0 and 250 ms, the check at 500 sees 250 ms and skips, while the one at 750 sees
				// 500 ms and runs.
				press_time = System.currentTimeMillis();
				//输入停止后再按关键字过滤当前组
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						long press_time2 = System.currentTimeMillis();
						if ((press_time2 - press_time >= 300)) {
							
							// Only group 0 is filtered, since group clicks always move the chosen
							// group to that index.
							if (bulletinlist.size()>0) {
								
								extension body = bulletinlist.get(0);
								// The keyword is applied to the full cached JSON, not to the items
								// currently shown. An empty cache makes SetChannels return null,
								// which becomes an empty list below.
								String jsonstring = prefProviderWrapper.getPreferenceStringValue("Depts-"+body.GroupID, "");
								{
									ArrayList<HashMap<String, Object>> children = new ArrayList<HashMap<String, Object>>();
									try {
										// Besides filtering, SetChannels writes every matching
										// contact to the database and may start picture downloads.
										children = SetChannels(jsonstring, edittext_contactindex.getText().toString(), body.GroupID);
									} catch (JSONException e) {
										e.printStackTrace();
									}	
									// Covers both a null return (no cached JSON) and a
									// JSONException, which leaves the initial list in place.
									if (children == null) {
										children = new ArrayList<HashMap<String, Object>>();
									}
									// Group 0's Items list is emptied and refilled in place
									// instead of being replaced.
									bulletinlist.get(0).Items.clear();
									bulletinlist.get(0).Items.addAll(children);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}, 500);
			}
		});
        
        listview = (ExpandableListView) getActivity().findViewById(R.id.tree_view_simple);
    	// The adapter is built on bulletinlist, so later changes to it become visible on
    	// notifyDataSetChanged.
    	adapter = new groupextensionExpandableListViewAdapter(bulletinlist, getActivity());
    	// A null indicator removes the default expand arrow from group rows.
    	listview.setGroupIndicator(null); //去掉icon 
        listview.setAdapter(adapter);
        // Row highlight drawable for pressed items.
        listview.setSelector(R.drawable.builtgroup);
        
        //设置父组点击打开或关闭子组
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  
			// Picks one of two paths for the clicked group: a server request, or the cached JSON.
			// Any group not already first is moved to index 0. Positions outside bulletinlist
			// return false and leave default handling in place.
			@Override
		    public boolean onGroupClick(
		        ExpandableListView parent, View v, int groupPosition, long id) {
		    	
		    	Log.d(THIS_FILE, "groupextensionExpandListViewFragment onGroupClick groupPosition*****************************:"+groupPosition);
		    	// Guards the bulletinlist.get calls below against a stale or out-of-range
		    	// position.
		    	if(groupPosition<0)
		    	{
		    		return false;
		    	}
		    	if(groupPosition>=bulletinlist.size())
		    	{
		    		return false;
		    	}
		    	//请求联系人数据
				String androidid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				// The version argument sent to the service comes from a string resource.
				String version = getString(R.string.app_name1);
				// Stored phone number, sent in slot 1 of the request array.
				String sphoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				//得到被点击组的联系人号码信息
				String GetPhoneList_str = prefProviderWrapper.getPreferenceStringValue("Depts-"+bulletinlist.get(groupPosition).GroupID, "");	
				//没有联系人项、联系人组已更新或本地没有数据，就去服务器请求联系人数据
				if ((bulletinlist.get(groupPosition).Items==null)||(bulletinlist.get(groupPosition).ischanged=="1")||(GetPhoneList_str.length()==0)) 
				{			
					// Server path. It is taken when the group has no Items, is flagged changed by
					// the 200018 reply, or has no cached Depts JSON, and it is taken for group 0
					// as well.
					Log.d(THIS_FILE, "groupextensionExpandListViewFragment GroupPhoneList_req groupPosition*****************************:"+groupPosition+" g_GroupID:"+g_GroupID);
					
					// g_GroupID also serves as the fallback GroupID when a 200020 reply omits one.
					g_GroupID = bulletinlist.get(groupPosition).GroupID;
					// Example: a click on C in [A, B, C] collapses all three, clears the search,
					// empties A's items and reorders the list to [C, A, B].
					if(groupPosition != 0){
						
						//通知组合集被点击，并挪到最上
						for(int index = 0; index < bulletinlist.size(); index++){
							// Collapsing by index before the reorder keeps groups from staying
							// expanded at positions that now hold other groups.
							listview.collapseGroup(index);
						}
						//清空输入
						edittext_contactindex.setText("");
						//最后的内容必须将可见项清空再显示
						extension tmp_extension = bulletinlist.get(groupPosition);
						bulletinlist.get(0).Items.clear();
						//挪到最上方
						bulletinlist.remove(tmp_extension);
						// Putting the group at index 0 means the reply handler's expandGroup(0)
						// opens the group that was clicked.
						bulletinlist.add(0, tmp_extension);
						//刷新组合集显示
						adapter.notifyDataSetChanged();
					}
					//最后选中的值存起来
					prefProviderWrapper.setPreferenceStringValue("showgroupid", g_GroupID);
					// Shows a progress dialog and sends request 200020. The 200020 branch of
					// handleMessage fills the group whose GroupID matches and then expands index
					// 0.
					GroupPhoneList_req(sphoneno, androidid, version, g_GroupID);			
				}
				else
				{
					// Cached path: Items exist, the group is not flagged changed, and
					// "Depts-<GroupID>" holds JSON.
					g_GroupID = bulletinlist.get(groupPosition).GroupID;
					Log.d(THIS_FILE, "groupextensionExpandListViewFragment g_GroupID groupPosition*----------**:"+groupPosition+" g_GroupID:"+g_GroupID);
					// When the group is already at index 0 nothing is rebuilt, and the click falls
					// through to the default expand or collapse.
					if(groupPosition != 0){
						//切换成被选中的对象；先折叠所有子视图
						for(int index = 0; index < bulletinlist.size(); index++){
							// Collapse everything before the reorder, as in the server path.
							listview.collapseGroup(index);
						}
						//最后选中的值存起来
						prefProviderWrapper.setPreferenceStringValue("showgroupid", g_GroupID);
						//清空输入
						edittext_contactindex.setText("");
						// Keeps the object itself, so remove and add below move the same instance.
						extension body = bulletinlist.get(groupPosition);
						ArrayList<HashMap<String, Object>> children = new ArrayList<HashMap<String, Object>>();
						try {
							// An empty keyword keeps every contact. This call also refreshes
							// database rows and may start downloads.
							children = SetChannels(GetPhoneList_str, "", g_GroupID);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A JSONException leaves the empty list created above, so the group opens
						// with no contacts instead of failing.
						if (children == null) {
							children = new ArrayList<HashMap<String, Object>>();
						}
						// This group gets a fresh list object, while group 0 elsewhere is refilled
						// in place.
						body.Items = children;
						//最后的内容必须将可见项清空再显示  
						bulletinlist.get(0).Items.clear();
						//调到最上面去
						bulletinlist.remove(body);
						bulletinlist.add(0, body);
						// The reorder must be published before expandGroup, so that index 0
						// already refers to the moved group.
						adapter.notifyDataSetChanged();
						//打开列表,里面必须存在数据
						if(bulletinlist.size()>0){
							// The second argument animates the expansion.
							listview.expandGroup(0, true);
						}
					}
				}
				// A click on group 0 stays unconsumed, so ExpandableListView still does its default
				// expand or collapse; a moved group is consumed, since index 0 is expanded instead.
				return groupPosition != 0;
		    }
		});

        //记录被点击的子项并刷新显示
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
        	
  		   // Records the tapped child index in a static field on the adapter and redraws. Only the
  		   // child position is stored, not the group. Returning false lets the list carry on with
  		   // its default child handling.
  		   @Override
  		   public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
  			
			   // Static, so the value is shared by every adapter instance.
			   groupextensionExpandableListViewAdapter.onclick_all_index = childPosition;
			   if (adapter!=null)
			   {
				   adapter.notifyDataSetChanged();				   
			   }
  			   Log.d(THIS_FILE, "groupextensionExpandListViewFragment setOnChildClickListener   childPosition*****************************:"+childPosition
  					  + " groupPosition:"+groupPosition);
  		    // Not consuming the click leaves the default behaviour in place.
  		    return false;
  		   }
  		  });
  }

    /**
     * Uses the Activity overload; it only logs.
     */
    @Override
    public void onAttach(Activity mactivity) {
    	
    	Log.d(THIS_FILE, "onAttach onAttach:");
    	// super must run here, as the Fragment lifecycle requires.
    	super.onAttach(mactivity);

    }
    
    
    /**
     * Runs before onActivityCreated and onResume, so prefProviderWrapper exists before the first
     * bind and the first click.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Reset on each creation, so the first service connection after creation always asks for
        // the group list.
        have_req_data = false;
        // getActivity is available here because onCreate follows onAttach.
        prefProviderWrapper = new PreferencesProviderWrapper(getActivity());
        
    }

    /**
     * Drops pending filter checks so they do not run against views after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
    	
        Log.d(THIS_FILE, "onDestroy onDestroy:");
        
        super.onDestroy();
        // A null token removes every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only logs; view references stay in their fields.
     */
    @Override
    public void onDestroyView() {
    	
        Log.d(THIS_FILE, "onDestroyView onDestroyView:");
        
        super.onDestroyView();
    }

    /**
     * Only logs before the default detach.
     */
    @Override
    public void onDetach() {
    	
        Log.d(THIS_FILE, "onDetach onDetach:");
        super.onDetach();
    }

    /**
     * No caches are released here.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        
    }
    
    /**
     * Unbinds on every pause. Together with onResume this means each resume gets a new connection
     * and a new onServiceConnected call.
     */
    @Override
    public void onPause() {
    	
        Log.d(THIS_FILE, "doUnbindhttpgetService onPause:");
        doUnbindhttpgetService();
        super.onPause();
    }
    
    /**
     * Binds before the default resume. The connection arrives later, in onServiceConnected.
     */
    @Override
    public void onResume() {
    	
        Log.d(THIS_FILE, "doBindhttpgetService onResume:");
        doBindhttpgetService();
        super.onResume();
    }

    /**
     * Only logs.
     */
    @Override
    public void onStart() {
    	
        Log.d(THIS_FILE, "onStart onStart:");
        super.onStart();
    }

    /**
     * Only logs; the binding is already released in onPause.
     */
    @Override
    public void onStop() {
    	
        Log.d(THIS_FILE, "onStop onStop:");
        super.onStop();
    }

    /**
     * Gives bulletinlist an empty list before the adapter is created on it.
     */
    private void initData(){
    	
    	bulletinlist = new ArrayList<extension>();
    }
    
  //json转Channels
    public ArrayList<HashMap<String, Object>> SetChannels(String jsonstring, String matchstring, String GroupID) throws JSONException {
    	
		// Turns the cached Depts JSON into one map per contact, keeping only contacts whose number
		// or name contains matchstring. For each kept contact it also syncs a database row and may
		// start a picture download. It returns null for a null or empty string and throws
		// JSONException when the top level is not an array.
		if (jsonstring!=null) {
		
			// Callers turn this null into an empty list.
			if(jsonstring.length()==0)
			{
				return null;
			}
		
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>SetChannels matchstring:"+matchstring);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>SetChannels jsonstring:"+jsonstring);

			// Expected shape: an array of departments, each with DeptName and a Phones array of
			// contact objects.
			JSONArray json = new JSONArray(jsonstring);
			
			ArrayList<HashMap<String, Object>> news_group_list = new ArrayList<HashMap<String, Object>>();
			
			news_group_list.clear();
			
			// The database is opened once per call. If opening fails, parsing continues without
			// any database or download work.
			DBAdapter mDbsunline = new DBAdapter(getActivity());
			try {
				mDbsunline.open();
			} catch (SQLException e) {
				
				mDbsunline = null;
			}
			
			// A malformed department is logged and skipped without stopping the loop.
			for (int i = 0; i < json.length(); i++) {
	
				try {
					JSONObject obj = json.getJSONObject(i);
					String DeptName = "";
					JSONArray jsonArray = null; 
					if (!obj.isNull("DeptName")) { 
						
						DeptName = obj.getString("DeptName");
					}			
					if (!obj.isNull("Phones"))
					{				
						jsonArray = obj.getJSONArray("Phones");
					}
					
					Log.d(THIS_FILE, ">>>>>>>>>>>>>>>SetChannels DeptName:"+DeptName);
					// The null check in the guard makes a department without Phones contribute
					// nothing.
					for(int ii=0; (jsonArray!=null)&&(ii<jsonArray.length()); ii++)
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
						
						try { 						
							
						// A malformed contact is logged and skipped, and the rest of the
						// department still loads.
						JSONObject objtwo = jsonArray.getJSONObject(ii);
					
							
						// Each field defaults to an empty string, so a missing or null key never
						// puts null into the map.
						String PhoneNo = "";
						String PhoneName = "";
						String PhoneAlias = "";
						String PhoneExt = "";
						String ShowFlag = "";
						String PhonePic = "";
						
						if (!objtwo.isNull("PhoneNo")) { 
							
							PhoneNo = objtwo.getString("PhoneNo");
						}
						if (!objtwo.isNull("PhoneName")) { 
							
							PhoneName = objtwo.getString("PhoneName");
						}
						if (!objtwo.isNull("PhoneAlias")) { 
							
							PhoneAlias = objtwo.getString("PhoneAlias");
						}
						if (!objtwo.isNull("PhoneExt")) { 
							
							PhoneExt = objtwo.getString("PhoneExt");
						}
						if (!objtwo.isNull("PhonePic")) { 
							
							PhonePic = objtwo.getString("PhonePic");
						}
						if (!objtwo.isNull("ShowFlag")) { 
							
							ShowFlag = objtwo.getString("ShowFlag");
						}
						
						//号码和名字都不匹配关键字就跳过
						if ((matchstring != null)&&(matchstring.length() > 0)&&(PhoneNo.indexOf(matchstring) < 0)) {
							
							if ((PhoneName.toUpperCase().indexOf(matchstring.toUpperCase()) < 0)) {
								
								continue;
							}
						}
						
						// The same map goes into the result list and to Insertcludeinfo.
						// showcontent always starts as "0".
						map.put("GroupID", GroupID);
						map.put("DeptName", DeptName);
						
						map.put("PhoneNo", PhoneNo);
						map.put("PhoneName", PhoneName);
						map.put("PhoneAlias", PhoneAlias);
						map.put("PhoneExt", PhoneExt);
						map.put("ShowFlag", ShowFlag);

						map.put("PhonePic", PhonePic);
						map.put("showcontent", "0");
						
						// The contact is added before the database step, so the continue below
						// skips only the database and download work.
						news_group_list.add(map);

	                	//db 操作要开
	                	if (mDbsunline != null) {
							
	                		// Looks up an existing row for this number.
	                		Cursor cur1 = mDbsunline.Getcludeinfo_By_id(PhoneNo);	                		
							if (cur1 != null && cur1.getCount() > 0) {
								
								cur1.moveToFirst();
								
								// The string in column 6 is tested as a suffix of PhonePic. For
								// example "b.png" matches "dir/b.png", and then the row is kept
								// with no download.
								String imgname_histroy = cur1.getString(6);
								//相等即为同一图片，不用去下载
								if (PhonePic != null && imgname_histroy != null) 
									if (PhonePic.endsWith(imgname_histroy)) {
									cur1.close();
									continue;
								}
								// Otherwise the old row is removed before the insert below, so
								// this path leaves one fresh row per number.
								mDbsunline.Delcludeinfo_By_PhoneName(PhoneNo);
							}
	                		// A cursor with no rows is still open and is closed here.
	                		if (cur1 != null) 
	                    		cur1.close();
							// The value returned by the insert travels with the task and is passed
							// back to updateCludeinfo_By_id when the picture arrives.
							long result = mDbsunline.Insertcludeinfo(map);
							// One task per contact whose picture needs fetching. Its URL comes
							// from the constructor fields, not from the execute argument.
							DownloadImageTask test = new DownloadImageTask(GroupID, PhonePic, PhoneNo, result);
							test.execute(PhonePic);
							Log.d(THIS_FILE, ">SetChannels Insertcludeinfo map:"+map+" result:"+result);
						}
					}
					catch (JSONException e) {
						
						Log.d(THIS_FILE, ">SetChannels JSONException:"+e);
						e.printStackTrace();
					}
				}
				} 
				catch (JSONException e) {
					
					Log.d(THIS_FILE, ">SetChannels JSONException:"+e);
					e.printStackTrace();
				}
			}
			
			// Closes the connection only if it was opened successfully.
			if (mDbsunline != null) {
				
				if (mDbsunline.isOpen()) 
					mDbsunline.close();
			}
			
			// An empty list, not null, when every contact is filtered out or none exist.
			return news_group_list;
		}
		
		// Reached only for a null jsonstring.
		return null;
	}
    
    /** 与后台service绑定 begin **/	
    public void doBindhttpgetService() {
    	
         // Binding uses the application context, which is the same context unbindService must use.
         // BIND_AUTO_CREATE starts the service if needed. The return value only means the bind was
         // accepted; the Messenger arrives later, in onServiceConnected.
         Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
     	 mhttpgetIsBound = getActivity().getApplicationContext().bindService(new Intent(getActivity(), httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
     	Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
     }
     /**
      * Sends an unregister message so the service can drop this fragment's replyTo, then unbinds.
      * Resetting the flag makes a second call do nothing.
      */
     public void  doUnbindhttpgetService() {
    	 Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
     	if (mhttpgetIsBound) {	
     		// If we have received the service, and hence registered with it, then now is the time to unregister.
             if (mService_callingcard_dailer != null) {
                 try {
                     // Carries replyTo so the service can tell which registered client is leaving.
                     Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                     msg.replyTo = httpdailerMessenger;
                     mService_callingcard_dailer.send(msg);
                 } catch (RemoteException e) {
                     // There is nothing special we need to do if the service has crashed.
                 }
             }// Detach our existing connection.
                 
             if(mConnection_callingcard_http != null)
             {
            	 if (mhttpgetIsBound) {
						
            		 // The same application context used in doBindhttpgetService; a different
            		 // context would not match the binding.
            		 getActivity().getApplicationContext().unbindService(mConnection_callingcard_http);
            	 }
             }
         	
             // mService_callingcard_dailer keeps its value, but sendMessageToService also checks
             // this flag, so no requests go out until the next bind.
             mhttpgetIsBound = false;
     	}	
     }
     
	 /** 与后台service绑定 end **/
	/**
	 * Send data to the service.
	 */
	private void sendMessageToService(int intvaluetosend, String [] stringvaluetosend) {
		
		// The message is dropped, and the progress dialog dismissed, when not bound or before
		// onServiceConnected has set the Messenger. The request code goes in arg1 and the string array in obj.
		if (mhttpgetIsBound && (mService_callingcard_dailer != null)) {
			
			// arg1 carries the request code, such as 200018 or 200020, which the service echoes
			// back as "requestid".
			try {
	        	Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
	            Message msg = Message.obtain(null, MSG_SET_INT_VALUE, intvaluetosend, 0, stringvaluetosend);
	            msg.replyTo = httpdailerMessenger;
	            mService_callingcard_dailer.send(msg);
	            // On success the progress dialog stays up until handleMessage dismisses it when
	            // the reply arrives.
	            return;
	   	     } 
	   		 catch (RemoteException e) {
	   		}
		}
		// Reached when not bound, when not yet connected, or when the send fails, so the dialog
		// shown by the caller does not stay up.
		CustomProgress.dimiss();
	}
	
	/**
	 * Asks for the group list (code 200018). The reply's 200018 branch rebuilds bulletinlist.
	 */
	public void Send_GetGroupPhoneList(String sip, String androidid, String version) {
	
		// Shown before sending; it is dismissed either by the reply or by sendMessageToService
		// when the send cannot happen.
		CustomProgress.show(getActivity(), getResources().getString(R.string.http_req_box_wait), false, null);
		// Ten slots; slots 0 to 4 are filled and the rest stay null.
		String[] getarr = new String[10];
		// Slot 0 is the request URL taken from a string resource.
		getarr[0] = getResources().getString(R.string.httpurl_str_othe);
		getarr[1] = sip;
		getarr[2] = androidid;
		getarr[3] = version;
		getarr[4] = Concast.GetLanAndCurrency();
		Log.d(THIS_FILE, "Send_GetGroupPhoneList getarr:"+getarr);
    	// The request code 200018 comes back as "requestid" and selects the matching branch in
    	// handleMessage.
    	sendMessageToService(200018, getarr);
	}
	
	/**
	 * Asks for one group's contacts (code 200020). The array has the same layout as
	 * Send_GetGroupPhoneList plus GroupID in slot 5.
	 */
	public void GroupPhoneList_req(String sip, String androidid, String version, String GroupID) {
		
		CustomProgress.show(getActivity(), getResources().getString(R.string.http_req_box_wait), false, null);
		String[] getarr = new String[10];
		getarr[0] = getResources().getString(R.string.httpurl_str_othe);
		getarr[1] = sip;
		getarr[2] = androidid;
		getarr[3] = version;
		getarr[4] = Concast.GetLanAndCurrency();
		
		// The server reply may carry its own GroupID; when it doesn't, the handler falls back to
		// g_GroupID.
		getarr[5] = GroupID;
		Log.d(THIS_FILE, "GroupPhoneList_req getarr:"+getarr);
    	sendMessageToService(200020, getarr);
	}
	
	//连接后台 httpdaile 服务--------------
	 /**
	  * Connection to the background http service.
	  */
	 public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		
	     // Wraps the binder in a Messenger and registers this fragment with a "ModuleName" extra.
	     // It then requests the group list if none has been loaded since onCreate or if
	     // "updateGroupPIC" is anything other than "0".
	     @Override
	     public void onServiceConnected(ComponentName className, IBinder service) {
	     	
	     	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
	     	
	    	 // This is called when the connection with the service has been
	         // established, giving us the service object we can use to
	         // interact with the service.
	         mService_callingcard_dailer = new Messenger(service);
	         Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
	         try 
	         {
	         	//通知service 记录dailer's Messenger
		        Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
		        // Without replyTo the service would have nowhere to send replies.
		        msg.replyTo = httpdailerMessenger;
		        
	             Bundle data_test = new Bundle();
	             // Labels this client in the registration message.
	             data_test.putString("ModuleName", "groupextensionExpandListViewFragment");
	             msg.setData(data_test);
		        
		        mService_callingcard_dailer.send(msg);
		        
		        // Defaults to "0" when the key has never been written.
		        String update_GroupPIC = prefProviderWrapper.getPreferenceStringValue("updateGroupPIC", "0");
				Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected updateGroupPIC:"+update_GroupPIC);
		      //没有请求过数据或需要更新组图标时，请求数据
	       	if(!have_req_data||!update_GroupPIC.equals("0"))
	       	{
	       		// Reset before the request, so the forced refresh happens once per setting.
	       		prefProviderWrapper.setPreferenceStringValue("updateGroupPIC", "0");
				String androidid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				String version = getString(R.string.app_name1);
				String sphoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				Send_GetGroupPhoneList(sphoneno, androidid, version); 	
	       	}
		   } 
	       catch (RemoteException e) {
	          // In this case the service has crashed before we could even do anything with it
	        }
	     }

	     // Only the Messenger is cleared. mhttpgetIsBound stays true, so requests are dropped
	     // until the system reconnects or onPause unbinds.
	     @Override
	     public void onServiceDisconnected(ComponentName className) {
	         // This is called when the connection with the service has been
	         // unexpectedly disconnected -- that is, its process crashed.
	         mService_callingcard_dailer = null;
	     }
	 };
	
	 /**
	  * Handler of incoming messages from the service.
	  */
	 public class httpClientHandler_dailer extends Handler {
	     /**
	      * Only MSG_SET_STRING_VALUE is handled. Its bundle holds "requestid" and a JSON string in
	      * "str1", and the requestid selects the branch: 200020 fills one group's contacts, 200018
	      * rebuilds the group list.
	      */
	     @Override
	     public void handleMessage(Message msg) {
	     	
	         switch (msg.what) {
	         
	             case MSG_SET_STRING_VALUE:
	            	
	            	 // Logs every bundle key the reply may hold; only errorcode, requestid and
	            	 // str1 are used below.
	            	 Log.d(THIS_FILE, "testhttp getresult result"+"    Balance $"+msg.getData().getString("balance")+
	            			 "  Charge $"+msg.getData().getString("charge") +
	            			 "  requestid-"+msg.getData().getString("requestid")+
	                		 "  Min.Rate-"+msg.getData().getString("rate")+
	                		 "  AreaName-"+msg.getData().getString("areacode")+
	                		 "  MaxTalkTime-"+msg.getData().getString("min")+
	            			 "  ErrorCode-"+msg.getData().getString("errorcode")+
	            			 "  NewAccount-"+msg.getData().getString("newAccount"));
	            	 Log.d(THIS_FILE, "handleMessage result ErrorCode :"+msg.getData().getString("errorcode"));
	            	 // Dismissed for every reply, whether it succeeds or fails.
	            	 CustomProgress.dimiss();	            	 
	            	 if(msg.getData().getString("requestid").equals("200020"))
	            	 {
	            		 
	            		 HashMap<String, Object> item = new HashMap<String, Object>();
	            		 String getstr1 = msg.getData().getString("str1");
		            		Log.d(THIS_FILE, ">MSG_VALBETOR_GroupPhoneList_req str:"+getstr1);
	                	 // Defaults to a failure code, so a reply that is missing or cannot be
	                	 // parsed changes nothing.
	                	 String RetCode = "-1";
	                	 JSONArray Depts_jsonarry = null;
	                	 // Replaced below either by the reply's GroupID or by g_GroupID.
	                	 String GroupID = "1";
	                	 
	                	 
	      		       	try {
	    		    		// Expected shape: {RetCode, RetMessage, GroupID, GroupListJson:
	    		    		// {Depts: [...]}}.
	    		    		JSONObject personJson = new JSONObject(getstr1);
	    		    		if (!personJson.isNull("RetCode")) {
	    		                 RetCode = personJson.getString("RetCode");
	    		             }
	    		             if (!personJson.isNull("RetMessage")) {
	    		                 personJson.getString("RetMessage");
	    		             }
	    		             if (!personJson.isNull("GroupID")) {
	    		            	 GroupID = personJson.getString("GroupID");
	    		            }	
	    		            else
	    		            {
	    		            	// Falls back to the group most recently clicked.
	    		            	GroupID = g_GroupID;
	    		            }
	    		             JSONObject RequestBody = null;
	    		             if (!personJson.isNull("GroupListJson")) {
	    		                 RequestBody = personJson.getJSONObject("GroupListJson");
	    		             }
	    		             
	    		             if (RequestBody!= null) {
	    		            	 
	    		            	 if (!RequestBody.isNull("Depts")) {
	    		            		 
	    		            		 Depts_jsonarry = RequestBody.getJSONArray("Depts");
	    		    		       }
	    		            }
	    					
	    				} catch (JSONException e) {
	    					// A parse error keeps the defaults set above, so the reply counts as
	    					// failed.
	    					e.printStackTrace();
	    				}
	      		       	
	      		       	if (RetCode!=null) {
		      		        	
		      		        	// Only "00", matched without regard to case, counts as success.
		      		        	// Unlike 200018, a failure here shows no dialog.
		      		        	if (RetCode.equalsIgnoreCase("00")) {
		      		        		
		                	         // break leaves the switch, so an empty Depts array keeps the
		                	         // old cache and the screen as they were.
		                	         if((Depts_jsonarry==null)||(Depts_jsonarry.length()==0))
		                	         {
		                	        	 break;
		                	         }
		                	         
		                	         // Caches the array under the key that the click path and the
		                	         // search filter read.
		                	         prefProviderWrapper.setPreferenceStringValue("Depts-"+GroupID, Depts_jsonarry.toString());
		                	         
		                 		     //检查更新图片
		                	    	 
		                	    	 ArrayList<HashMap<String, Object>> news_group_list = new ArrayList<HashMap<String, Object>>();
		                	    	 // The loop below matches SetChannels with an empty keyword
		                	    	 // and also performs the database and download step.
		                	    	 news_group_list.clear();

		                	    	 // If opening fails it becomes null, and the contacts are
		                	    	 // still parsed and shown.
		                	    	 DBAdapter mDbsunline = new DBAdapter(getActivity());
		                	    	 
		                	    			try {
		                	    				mDbsunline.open();
		                	    			} catch (SQLException e) {
		                	    				
		                	    				mDbsunline = null;
		                	    			}
		                			// A malformed department is logged and skipped.
		                			for (int i = 0; i < Depts_jsonarry.length(); i++) {
		                						JSONObject obj;
		                						String DeptName = "";
		                						
		                						try {
		                							obj = Depts_jsonarry.getJSONObject(i);
		                							
		                							if (!obj.isNull("DeptName")) { 
		                								
		                								DeptName = obj.getString("DeptName");
		                							}

		                			                JSONArray childrenstr = null;
		                							if (!obj.isNull("Phones"))
		                							{				
		                								childrenstr = obj.getJSONArray("Phones");
		                							}
		                							
		                							 // The null check makes a department without Phones
		                							 // add nothing.
		                							 for(int ii=0; (childrenstr!=null)&&(ii<childrenstr.length()); ii++)
		                							 {
		                								// Each contact map carries the same keys that
		                								// SetChannels produces.
		                								HashMap<String, Object> map = new HashMap<String, Object>();

													     try {
													     
								                		JSONObject objtwo = childrenstr.getJSONObject(ii);
								                			
							                			// Fields default to empty strings, so absent keys
							                			// never become null in the map.
							                			String PhoneNo = "";
							                			String PhoneName = "";
							                			String PhoneAlias = "";
							                			String PhoneExt = "";
							                			String ShowFlag = "";
							                			String PhonePic = "";
							                			
							                			if (!objtwo.isNull("PhoneNo")) { 
							                				
							                				PhoneNo = objtwo.getString("PhoneNo");
							                			}
							                			
							                			if (!objtwo.isNull("PhoneName")) { 
							                				
							                				PhoneName = objtwo.getString("PhoneName");
							                			}
							                			if (!objtwo.isNull("PhoneAlias")) { 
							                				
							                				PhoneAlias = objtwo.getString("PhoneAlias");
							                			}
							                			if (!objtwo.isNull("PhoneExt")) { 
							                				
							                				PhoneExt = objtwo.getString("PhoneExt");
							                			}
							                			if (!objtwo.isNull("PhonePic")) { 
							                				
							                				PhonePic = objtwo.getString("PhonePic");
							                			}
							                			if (!objtwo.isNull("ShowFlag")) { 
							                				
							                				ShowFlag = objtwo.getString("ShowFlag");
							                			}
							                			
						                			    map.put("GroupID", GroupID);
							                			map.put("DeptName", DeptName);
							                			
							                			map.put("PhoneNo", PhoneNo);
							                			map.put("PhoneName", PhoneName);
							                			map.put("PhoneAlias", PhoneAlias);
							                			map.put("PhoneExt", PhoneExt);						                			
							                			map.put("ShowFlag", ShowFlag);
							                			
							                			map.put("PhonePic", PhonePic);
							                			map.put("showcontent", "0");
							                													                					                
							                			// Added to the list before the database step, so the
							                			// continue below does not drop it.
							                			news_group_list.add(map);
							                			
							                			//db 操作要开
						                			if (mDbsunline != null) {
						                				
						                				// A stored name that is a suffix of PhonePic means
						                				// the picture is current and no new row or download
						                				// is needed.
						                				Cursor cur = mDbsunline.Getcludeinfo_By_id(PhoneNo);	                				
						                				if (cur != null && cur.getCount() > 0) {
						                					
						                					cur.moveToFirst();
						                					
						                					String imgname_histroy = cur.getString(6);
						                					//相等即为同一图片，不用去下载
						                					if (PhonePic != null && imgname_histroy != null) 
						                						if (PhonePic.endsWith(imgname_histroy)) {
						                						cur.close();
						                						continue;
						                					}
						                					// The stale row is removed before a new one is
						                					// inserted.
						                					mDbsunline.Delcludeinfo_By_PhoneName(PhoneNo);
						                				}
						                				
						                				if (cur!= null) 
						                	                cur.close();
						                				// The row value is handed to the task, which passes
						                				// it back when it saves the decoded picture.
						                				long result = mDbsunline.Insertcludeinfo(map);
						                				DownloadImageTask test = new DownloadImageTask(GroupID, PhonePic, PhoneNo, result);
						             					test.execute(PhonePic);
						            					Log.d(THIS_FILE, ">MSG_VALBETOR_GroupPhoneList_req Insertcludeinfo map:"+map);
						            					
						                			}
												
							                		} catch (JSONException e) {
							                		
							                			Log.d(THIS_FILE, ">MSG_VALBETOR_GroupPhoneList_req JSONException:"+e);
							                			e.printStackTrace();
							                		}
											    }
		                							
		                							Log.d(THIS_FILE, ">MSG_VALBETOR_GroupPhoneList_req children:"+news_group_list);
		                						} catch (JSONException e) {
		                							
		                							Log.d(THIS_FILE, ">MSG_VALBETOR_GroupPhoneList_req JSONException:"+e);
		                							e.printStackTrace();
		                						}
		                					}
		                			
		                			// Closed only if the open above succeeded.
		                			if (mDbsunline != null) {
										
		                				if (mDbsunline.isOpen()) {
		                					
		                					mDbsunline.close();
		                				}
									}
		                			
		                				//把联系人加入到对应的组
		                				for(int jjj=0; jjj<bulletinlist.size(); jjj++)
		                				{			                					
		                					// Fills the first group whose GroupID matches. If none
		                					// matches, the contacts are cached in preferences but
		                					// not displayed.
		                					extension body = bulletinlist.get(jjj);
		                					Log.d(THIS_FILE, ">MSG_VALBETOR_GroupPhoneList_req body.GroupID:"+body.GroupID+" GroupID:"+GroupID);
		                					
		                					if(body.GroupID.equals(GroupID))
		                					{
		                						// Saves the group's latest hash as known, so the
		                						// next 200018 reply sees no change and keeps
		                						// ischanged at "0".
		                						prefProviderWrapper.setPreferenceStringValue("GroupPhoneListSHA256-"+GroupID, body.SHA256);
		                						body.ischanged = "0";
		                						// Group items are filled in place, as in the search
		                						// filter.
		                						bulletinlist.get(jjj).Items.clear();
		                						bulletinlist.get(jjj).Items.addAll(news_group_list);
		                						adapter.notifyDataSetChanged();
		                						break;
		                					}
		                				}
		                				
		                				if(bulletinlist.size()>0){
				                			// Expands index 0, which holds the requested group
				                			// because the click moved it there before sending.
				                			listview.expandGroup(0, true);
		                				}
			                			
			                		Log.d(THIS_FILE, ">MSG_VALBETOR_GroupPhoneList_req news_group_list:"+news_group_list);
		  		       }
	      		     }
                  }	            	 
	            	 else if(msg.getData().getString("requestid").equals("200018"))
		                 {
	            		 	// Expected shape: {RetCode, RetMessage, GroupList: [{GroupID,
	            		 	// GroupName, GroupPhoneListSHA256, GroupMaqueue, GroupPIC}]}.
	            		 	String getstr1 = msg.getData().getString("str1");
	            		Log.d(THIS_FILE, ">MSG_VALBETOR_GetGroupPhoneList *****************************str:"+getstr1);
	                	 String RetCode = "-1";
	                	 // This text appears in the error dialog when the reply has no RetMessage.
	                	 String RetMessage = "Failed";
	                	 JSONArray request_item_jsonarry = null;
	                	 
	      		       	try {
	    		    		JSONObject personJson = new JSONObject(getstr1);
	    		    		if (!personJson.isNull("RetCode")) {
	    		                 RetCode = personJson.getString("RetCode");
	    		             }
	    		             if (!personJson.isNull("RetMessage")) {
	    		                 RetMessage = personJson.getString("RetMessage");
	    		             }
	    		             
	    		             if (!personJson.isNull("GroupList")) {
	    		            	 request_item_jsonarry = personJson.getJSONArray("GroupList");
		    		         }
	    		             
	    				} catch (JSONException e) {
	    					
	    					// A parse error leaves RetCode at "-1", which leads to the error
	    					// dialog below.
	    					e.printStackTrace();
	    				}
	      		       	
		      		        	// Marks the list as loaded, so later reconnections skip the
		      		        	// request unless "updateGroupPIC" asks for one.
		      		        	if ((RetCode!=null) && RetCode.equalsIgnoreCase("00")) {
		      		        		
		      		        		have_req_data = true;
		      		        		
		                	         if (request_item_jsonarry != null) {
		                	        	 // Caches the raw group array as a whole.
		                	        	 prefProviderWrapper.setPreferenceStringValue("GroupList", request_item_jsonarry.toString());
		                	         }
		                	         List<extension> items = new ArrayList<extension>();
		                	         
			                			// The guard also stops at once when GroupList was absent.
			                			for (int i = 0; (request_item_jsonarry!= null)&&(i < request_item_jsonarry.length()); i++) {
			                								
			                				
			                				HashMap<String, Object> map = new HashMap<String, Object>();
			                								
			                				try {
			                					JSONObject obj = request_item_jsonarry.getJSONObject(i);
			                					String GroupID = "";
			                												
			                					if (!obj.isNull("GroupID")) {
			                								
			                						GroupID = obj.getString("GroupID");
			                					}
			                					
			                					 String GroupName = "";
			                					if (!obj.isNull("GroupName")) {
			                								
			                						GroupName = obj.getString("GroupName");
			                					}
			                					
			                					 String GroupPhoneListSHA256 = "";
			                					if (!obj.isNull("GroupPhoneListSHA256")) {
			                								
			                						GroupPhoneListSHA256 = obj.getString("GroupPhoneListSHA256");
			                					}
			                					
			                					
			                					 String GroupMaqueue = "";
			                					if (!obj.isNull("GroupMaqueue")) {
			                								
			                						GroupMaqueue = obj.getString("GroupMaqueue");
			                					}
			                					
			                					
			                					 String GroupPIC = "";
			                					if (!obj.isNull("GroupPIC")) {
			                								
			                						GroupPIC = obj.getString("GroupPIC");
			                					}
			                					
			                					
			                					
			                					// Each group starts with ischanged "0" and, unless
			                					// it is the shown group, no items.
			                					extension body = new extension();
			                					body.GroupName = GroupName;
			                					body.GroupID = GroupID;
			                					body.SHA256 = GroupPhoneListSHA256;
			                					body.GroupMaqueue = GroupMaqueue;
			                					body.GroupPIC = GroupPIC;
			                								
			                					// The fallback is a single space. A group never seen
			                					// before therefore counts as changed unless the
			                					// reply's hash is also a single space.
			                					String oldGroupPhoneListSHA256 = prefProviderWrapper.getPreferenceStringValue("GroupPhoneListSHA256-"+GroupID, " ");
											    
			                					ArrayList<HashMap<String, Object>> children = new ArrayList<HashMap<String, Object>>();						
			                					body.ischanged = "0";
			                					
			                					// The GroupID saved on the most recent group click.
			                					String showgroupid = prefProviderWrapper.getPreferenceStringValue("showgroupid", "");
			                					       					
			                					//当前显示的组：联系人列表未变就用本地数据，否则标记为已更新
			                					if(showgroupid.equals(GroupID)){
						                			     	// For the shown group, an unchanged hash rebuilds
						                			     	// its contacts from cache, which also resyncs the
						                			     	// database and pictures. A different hash flags it
						                			     	// so the next click fetches from the server.
						                			     	if ((GroupPhoneListSHA256!=null) && oldGroupPhoneListSHA256.equalsIgnoreCase(GroupPhoneListSHA256)) {
						                			     		
	                					    		
	                					    		String jsonstring = prefProviderWrapper.getPreferenceStringValue("Depts-"+GroupID, "");
	                					    		
	                				    			children = SetChannels(jsonstring, "", GroupID);
	                						
	                				    			if (children == null) {
	                										
	                				    					children = new ArrayList<HashMap<String, Object>>();
	                				    				}				    							    						
			                					    		
			                					    		body.ischanged = "0";
						                			     	}
						                			     	else {
						                			     		
						                			     		body.ischanged = "1";
						                			     	}
				                				}
				                				else if ((GroupPhoneListSHA256!=null) && !oldGroupPhoneListSHA256.equalsIgnoreCase(GroupPhoneListSHA256)) {
				                					// Other groups are flagged only when their hash
				                					// differs. When they are not flagged, a click uses
				                					// the cached JSON if one exists.
				                					body.ischanged = "1";
				                				}
			                					
			                					// Stored after the comparison so the check above
			                					// always sees the previous hash; a changed group's
			                					// hash is stored when its contacts arrive (200020).
			                					if ("0".equals(body.ischanged))
			                						prefProviderWrapper.setPreferenceStringValue("GroupPhoneListSHA256-"+GroupID, GroupPhoneListSHA256);
			                					// An empty list for every group except an unchanged
			                					// shown one.
			                					body.Items = children;
			                					items.add(body);
			                					
			                				} catch (JSONException e) {
			                					
			                					// A malformed group entry is skipped.
			                					e.printStackTrace();
			                				}
			                				
			                				// This runs inside the loop, so the displayed list is
			                				// rebuilt after each entry and holds every parsed
			                				// group once the loop ends.
			                				bulletinlist.clear();	
			                				bulletinlist.addAll(items);
			                    	    	adapter.notifyDataSetChanged();
			                			}

		  		       }
		  		       else {
		  		        	
		  		        	// Reached for any RetCode other than "00", including the default "-1".
		  		        	Activity parentActivity = getActivity();
		  		            MsgErrorshowDialog shippingDetailDialog = new MsgErrorshowDialog(parentActivity, RetMessage, 1001);
		  		            shippingDetailDialog.getWindow();
		  		            shippingDetailDialog.show();
		  		       }	                    	     		     	
	                }
	                 // Ends the MSG_SET_STRING_VALUE case after either requestid branch, or after
	                 // neither when requestid matches no known code.
	                 break;
	                 
	             // Any other what code is passed to Handler's default handling.
	             default:
	                 super.handleMessage(msg);
	         }
	     }
	} 
	
	
	/**
	 * An inner class, so it reads InfsPri and ImageLoader_filepath from the fragment while the
	 * download runs.
	 */
	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		
		/**
		 * GroupID picks both the URL path segment and the local subfolder.
		 */
		public String GroupID;
		public String GroupPIC;
		public String PhoneNo;
		/**
		 * The value Insertcludeinfo returned for this contact, used when the picture is saved.
		 */
		public long result;
		// taken while the fragment is attached: the download may end after the screen is gone
		public Context appcontext = getActivity().getApplicationContext();
		/**
		 * Stores the values that doInBackground and onPostExecute use. The argument later given to
		 * execute is not read.
		 */
		public DownloadImageTask(String GroupID, String GroupPIC, String PhoneNo, long result) {
			
			this.GroupID = GroupID;
			this.GroupPIC = GroupPIC;
			this.PhoneNo = PhoneNo;
			this.result = result;
		}

		@Override
		public Bitmap doInBackground(String... urls) {

			// Example: for GroupID 7 and GroupPIC p.png, the URL is InfsPri followed by "7/p.png".
			String urldisplay = InfsPri + GroupID + "/" + GroupPIC;
			Log.d(THIS_FILE, "doInBackground imgname_url:" + urldisplay);
			// Saves into the group's subfolder and returns the file name, which the next two lines
			// append to that folder path.
			String FileName = HttpDownLoad.downloadPicByhttp(urldisplay, ImageLoader_filepath+GroupID+"/", "group_image");
			Log.d(THIS_FILE, "doInBackground FileAddress:" + ImageLoader_filepath + GroupID + "/" + FileName);
			// decodeFile returns null when the file is missing or not an image, and that null is
			// passed on to onPostExecute.
			Bitmap bitmap = BitmapFactory.decodeFile(ImageLoader_filepath + GroupID + "/" + FileName);

			return bitmap;
		}

		@Override
		public void onPostExecute(Bitmap result) {

			//保存到数据库中
		
			DBAdapter mDbsunline = new DBAdapter(appcontext);
			try {
			
				mDbsunline.open();
				// Saves the decoded picture against the contact's number and the value returned by
				// the earlier insert.
				mDbsunline.updateCludeinfo_By_id(PhoneNo, result, this.result);
				mDbsunline.close();
			} catch (SQLException e) {
				
			}
		}   
	}
}
