/*
 * Shows news channels fetched from a background service as an expandable list, where each channel
 * is a group and its items are children, and keeps each item's read flag in a local SQLite table.
 * onCreate opens the database and binds to httpgetdataserver. When the binding connects, the
 * activity registers its Messenger and sends request 200015. The reply handler parses the JSON
 * channel list, reconciles it with the stored read flags and refreshes the adapter, which reads
 * news_group_list and childData; these two lists are filled in step and must stay the same length.
 * Tapping an item marks it read and opens its link or its text in another activity, while onScroll
 * drives a floating copy of the topmost expanded group's header. onDestroy unregisters, unbinds,
 * drops pending badge updates and closes the database.
 */
package com.Valbetor.ui;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class news extends Activity
		implements View.OnClickListener, AbsListView.OnScrollListener {
	public static final String THIS_FILE = "news";
	public static final int GET_HTTP_DATA_STATE = 0;

	/**
	 * Group rows, one map per channel holding ChannelName, ChannelDesc and type; index i pairs
	 * with childData index i, and the adapter relies on both lists growing together.
	 */
	public List<HashMap<String, Object>> news_group_list = new ArrayList<HashMap<String, Object>>();// 定义父目录容器变量，注意类型必须是Hashmap，这样才能在后续的BaseExpandableListAdapter重写类中方便取出
	/**
	 * Item maps per channel, built in the reply handler, where every key getChildView reads with
	 * toString is always filled, defaulting to an empty string.
	 */
	public List<List<HashMap<String, Object>>> childData = new ArrayList<List<HashMap<String, Object>>>();// 子目录容器变量，第一重List代表父级容器，第二重List代表子级容器，该容器中的对象是Object

	public ExpandableAdapter expandAdapter;// 类型名称备注：BaseExpandableListAdapter为扩展列表专用的Adapter，无法用普通Adapter的实现代码
	public ExpandableListView expandableList;
	public ImageView tubiao;
	/**
	 * Group the floating bar stands for; it is -1 until a group expands, and onScroll skips the
	 * margin update while it is -1.
	 */
	public int the_group_expand_position = -1;
	/**
	 * Number of expanded groups, kept equal to ids.size() by the expand and collapse listeners;
	 * onScroll shows the floating bar only when it is above zero.
	 */
	public int count_expand = 0;
	/**
	 * Used as a set of expanded group positions: key and value are both the position, so expanding
	 * the same group twice leaves one entry.
	 */
	public Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
	public LinearLayout view_flotage = null;
	public TextView group_content = null;
	/**
	 * Height of a group header row, measured in onScroll when the top row is a group; it is zero
	 * until then, and while it is zero onScroll returns early.
	 */
	public int indicatorGroupHeight = 0;
	public PreferencesProviderWrapper prefProviderWrapper;
	
	/**
	 * Result of bindService; it gates both sending requests and unbinding.
	 */
	public boolean mhttpgetIsBound = false;
	/**
	 * Message codes exchanged with httpgetdataserver: register and unregister this client, send a
	 * request with its id in arg1, and receive a string reply.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	/**
	 * Receives the service's replies and is passed as replyTo on every message sent to the
	 * service.
	 */
	public final Messenger httpMutliBandMessenger = new Messenger(
	    new httpClientHandler_Mutli_Band());
	/**
	 * Set in onServiceConnected and cleared on disconnect; while it is null, requests are dropped
	 * silently.
	 */
	public Messenger mService_Mutli_band = null;
	/**
	 * Runs the delayed badge updates posted from getGroupView, and is cleared in onDestroy.
	 */
	public Handler handler = new Handler();
	/**
	 * Stays null when opening the database failed in onCreate.
	 */
	public DBAdapter databasenews = null;
	@Override
	public void onDestroy() {
		super.onDestroy();
		try
		{
			// The binding was made on the application context, so it outlives the activity unless
			// it is undone here.
			doUnbindhttpgetService();
		}
		catch (Exception e) 
		{
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
		// Drops pending badge runnables, so none of them query the database after it is closed
		// below.
		handler.removeCallbacksAndMessages(null);
		if(databasenews != null){
			databasenews.close();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Wires the list listeners and the floating header. It must run after expandableList is
	 * assigned in onCreate, because every listener here is set on that view.
	 */
	public void initView() {
		Button gohome = (Button) findViewById(R.id.gohome);
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				news.this.finish();
			}
		});

		// 即点及父项触发事件，星号(*)等会显示某项值的符号前的值都为父项目录位置序号，序号都是第一个位置为0，后面自动累加为1等。
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (groupPosition >= 0 &&
						groupPosition < news_group_list.size())// 目录范围限定为容器长度，防止groupPosition Value超出
					Log.d(THIS_FILE, " onGroupClick groupPosition*****************************:"
							+ groupPosition);

				// Returning false lets the list do its own expand or collapse; the click is only
				// logged.
				return false;
			}
		});

		// 展开项目录监听事件，GroupExpand 目录展开，GroupCollapse 目录折叠。
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Records the most recently expanded group and adds it to the expanded set.
				the_group_expand_position = groupPosition;
				ids.put(groupPosition, groupPosition);
				count_expand = ids.size();
			}
		});
		expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Removes the group from the expanded set and scrolls its header back into view.
				ids.remove(groupPosition);
				expandableList.setSelectedGroup(groupPosition);// 关闭即跳回被关闭项
				count_expand = ids.size();
			}
		});

		view_flotage = (LinearLayout) findViewById(R.id.topGroup);
		// Tapping the floating bar hides it, collapses the group it shows and jumps to that
		// group's header.
		view_flotage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				view_flotage.setVisibility(View.GONE);
				expandableList.collapseGroup(the_group_expand_position);
				expandableList.setSelectedGroup(the_group_expand_position);

			}
		});
		group_content = (TextView) findViewById(R.id.content_001);
		tubiao = (ImageView) findViewById(R.id.tubiao);
		tubiao.setBackgroundResource(R.drawable.btn_browser2);
		// This activity's onScroll positions the floating bar.
		expandableList.setOnScrollListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		databasenews = new DBAdapter(news.this);
		try {
			// On SQLException the adapter is discarded and databasenews stays null.
			databasenews.open();
		} catch (SQLException e) {
			
			databasenews = null;
			
		}
		Button gohome = (Button) findViewById(R.id.gohome);
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				news.this.finish();
			}
		});
		
		news_group_list = new ArrayList<HashMap<String, Object>>();
		// Binding is asynchronous, so the news request is sent from onServiceConnected rather than
		// here.
		doBindhttpgetService();
		expandAdapter = new ExpandableAdapter(this);
		expandableList = (ExpandableListView) findViewById(R.id.list);

		// Define HeaderView
		View v = new View(this);
		// The empty header view is added before setAdapter, which older platform versions require.
		// It takes flat position 0, so firstVisibleItem 0 in onScroll means the list is at its
		// top.
		expandableList.addHeaderView(v);
		expandableList.setAdapter(expandAdapter);
		expandableList.setGroupIndicator(null);
		initView();
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed; the returned flag is true only if the bind
	 * request was accepted.
	 */
	public void doBindhttpgetService() {
		mhttpgetIsBound = getApplicationContext().bindService(
				new Intent(news.this, httpgetdataserver.class),
				mConnection_News_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE,
				"doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
	}

	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_Mutli_band != null) {
				try {
					// Tells the service to forget this client's replyTo messenger before the
					// binding goes away; a crashed service is ignored.
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpMutliBandMessenger;
					mService_Mutli_band.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			// Unbinding uses the same application context as bindService, because the connection
			// must match.
			getApplicationContext().unbindService(mConnection_News_http);
			mhttpgetIsBound = false;
		}
	}

	public ServiceConnection mConnection_News_http = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_News_http try");
			mService_Mutli_band = new Messenger(service);

			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpMutliBandMessenger;
				Bundle data = new Bundle();
				data.putString("ModuleName", THIS_FILE);

				msg.setData(data);
				mService_Mutli_band.send(msg);
				// The request inputs are the device's ANDROID_ID, the app_name1 string resource
				// and the stored PhoneNo preference, which defaults to an empty string.
				String id = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
				String appname = getString(R.string.app_name1);
				String phoneno = prefProviderWrapper
						.getPreferenceStringValue("PhoneNo", "");
				Send_News_Req(phoneno, id, appname);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do
				// anything with it
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService_Mutli_band = null;
		}
	};

	/**
	 * Sends a request as MSG_SET_INT_VALUE, with the request id in arg1 and the argument array as
	 * obj. If the activity is not bound or not yet connected, nothing is sent and no error is
	 * raised.
	 */
	private void sendMessageToService(int ReqType, String[] getarr) {
		if (mhttpgetIsBound) {
			if (mService_Mutli_band != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class getarr:" + getarr);
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE,
							ReqType, 0, getarr);
					msg.replyTo = httpMutliBandMessenger;
					mService_Mutli_band.send(msg);
				} catch (RemoteException e) {

				}
			}
		}
	}

	/**
	 * Returns true only when the whole string is one or more digits 0-9, so an empty string gives
	 * false.
	 */
	private boolean isDigit(String str) {
		return Pattern.compile("[0-9]{1,}").matcher(str).matches();
	}

	/**
	 * Handles service replies on the thread whose looper was current when the activity was
	 * constructed.
	 */
	public class httpClientHandler_Mutli_Band extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SET_STRING_VALUE:
				// These fields are read only for the log line below, which masks the PIN.
				String balance = msg.getData().getString("balance");
				String rate = msg.getData().getString("rate");
				String requestid = msg.getData().getString("requestid");
				String charge = msg.getData().getString("charge");
				String min = msg.getData().getString("min");
				String areacode = msg.getData().getString("areacode");
				String errorcode = msg.getData().getString("errorcode");
				String newAccount = msg.getData().getString("newAccount");
				Log.d(THIS_FILE, "testhttp getresult result    Balance $"
						+ balance + "  Charge $" + charge + "  Min.Rate-"
						+ rate + "  AreaName-" + areacode + "  MaxTalkTime-" + min
						+ "  ErrorCode-" + errorcode
						+ "  NewAccount-" + newAccount 
						+ "  Requested Pin-***");
				
				String jsonresult = "";
				JSONArray jsArrList = null;
				String strresult = msg.getData().getString("str1");
				// Any string reply dismisses the wait dialog shown by Send_News_Req, even a reply
				// to another request id.
				CustomProgress.dimiss();
				// Only the reply to request 200015, which Send_News_Req sends, is parsed; replies
				// with other ids only close the dialog.
				if(requestid.equals("200015")){
					// Starts as -1, so a reply without RetCode fails the 00 check below.
					jsonresult = "-1";
					Log.d(THIS_FILE, ">MSG_VALBETOR_News_Req str:" + strresult);
					try {
						JSONObject responseJson = new JSONObject(strresult);
						if (!responseJson.isNull("RetCode")) {
							jsonresult = responseJson.getString("RetCode");
						}
						if (!responseJson.isNull("RetMessage")) {
							// RetMessage is read but its value is discarded.
							responseJson.getString("RetMessage");
						}
						if (!responseJson.isNull("Channels")) {
							jsArrList = responseJson.getJSONArray("Channels");
						}
					} catch (JSONException e1) {
						// A parse failure leaves jsArrList null, so the list on screen keeps its
						// old contents.
						e1.printStackTrace();
					} 
					// Only the success code 00 together with at least one channel replaces the
					// data; in every other case nothing changes.
					if(jsonresult!=null&&jsonresult.equalsIgnoreCase("00")&& 
							jsArrList!=null&& jsArrList.length()!=0)
					{
						//清除所有已有数据
						news.this.news_group_list.clear();
						news.this.childData.clear();
						JSONObject responseJson;
						String channelName, channelDesc;
						String strID;
						String strIsNew;
						String strPubilshDate;
						String strPriority;
						String strContent;
						String strLink;
						String strName;
						String strDesc;
						JSONArray ItemArrList = null;
						// For one channel at a time, maps each stored item id to its read flag; it
						// is cleared and refilled from the database for every channel.
						HashMap<String, String> itemidIsReadMap = new HashMap<String,String>();
						for (int i = 0; i < jsArrList.length(); i++) {
							try {
								responseJson = jsArrList.getJSONObject(i);
								if (!responseJson.isNull("ChannelName")) {
									channelName = responseJson
											.getString("ChannelName");
								}
								else{
									channelName = "";
								}
								if (!responseJson.isNull("ChannelDesc")) {
									channelDesc = responseJson
											.getString("ChannelDesc");
								}
								else{
									channelDesc = "";
								}
								if (!responseJson.isNull("Items")) {
									ItemArrList = responseJson
											.getJSONArray("Items");
								}
								else{
									ItemArrList = null;
								}
								itemidIsReadMap.clear();
								//Get News database record
								Cursor newscursor = databasenews.GetNews_By_id(channelName);
								if(newscursor == null){
									return ;
								}
								newscursor.moveToFirst();
					
								int j = 0;
								// Columns 2 and 3 are read by index as the item id and the read
								// flag, so this depends on the column order of the GetNews_By_id
								// query; a null flag is stored as an empty string.
								for(j = 0; j < newscursor.getCount(); j++)
								{
									String newsid = "";
									newsid = newscursor.getString(2);
									String isreadString = newscursor.getString(3);
									if(isreadString == null){
										isreadString = "";
									}
									
									itemidIsReadMap.put(newsid, isreadString);
									newscursor.moveToNext();
								}
								newscursor.close();
								// The group is added before its items are parsed. After this point
								// no JSONException can escape the outer try, so childData gets a
								// matching entry for every group.
								HashMap<String, Object> groupmap = new HashMap<String, Object>();
								groupmap.put("ChannelName", channelName);
								groupmap.put("ChannelDesc", channelDesc);
								groupmap.put("type", "group");
								news.this.news_group_list.add(groupmap);
								List<HashMap<String, Object>> childMapInData = new ArrayList<HashMap<String, Object>>();
								
								int j2 = 0;
								// A channel without Items gets an empty child list, which hides
								// its expand icon in getGroupView.
								while (ItemArrList != null
										&& j2 < ItemArrList.length()) {
									HashMap<String, Object> childMapInList = new HashMap<String, Object>();

									try {
										responseJson = ItemArrList
												.getJSONObject(j2);
										// Each missing or null field becomes an empty string, so
										// the adapter's toString calls always find a value.
										if (!responseJson.isNull("ItemID")) {
											strID = responseJson
													.getString("ItemID");
										}
										else{
											strID = "";
										}
										if (!responseJson.isNull("ItemIsNew")) {
											strIsNew = responseJson
													.getString("ItemIsNew");
										}
										else{
											strIsNew = "";
										}
										if (!responseJson.isNull("ItemPubilshDate")) {
											strPubilshDate = responseJson
													.getString("ItemPubilshDate");
										}
										else{
											strPubilshDate = "";
										}
										if (!responseJson.isNull("ItemPriority")) {
											strPriority = responseJson
													.getString("ItemPriority");
										}
										else{
											strPriority = "";
										}
										if (!responseJson.isNull("ItemContent")) {
											strContent = responseJson
													.getString("ItemContent");
										}
										else{
											strContent = "";
										}
										
										if (!responseJson.isNull("ItemLink")) {
											strLink = responseJson
													.getString("ItemLink");
										}
										else{
											strLink = "";
										}
										if (!responseJson.isNull("ItemName")) {
											strName = responseJson
													.getString("ItemName");
										}
										else{
											strName = "";
										}
										if (!responseJson.isNull("ItemDesc")) {
											strDesc = responseJson
													.getString("ItemDesc");
										}
										else{
											strDesc = "";
										}
										//Check isRead
										String isreadStr = itemidIsReadMap.get(strID);
										if(isreadStr!= null && isreadStr.equalsIgnoreCase("Y")){
											//已读
											childMapInList.put("isread", "Y");
											itemidIsReadMap.remove(strID);
										}
										else{
											if(isreadStr != null && isreadStr.length() != 0){
												itemidIsReadMap.remove(strID);
											}
											else{
												//database empty, new news
												HashMap<String, Object> newsmap = new HashMap<String, Object>();
												newsmap.put("ItemID", strID);
												newsmap.put("channelID", channelName);
												databasenews.InsertNews(newsmap);
											}
											childMapInList.put("isread", "N");
										}
										childMapInList
												.put("channelID", channelName);
										childMapInList
												.put("ItemID", strID);
										childMapInList
												.put("ItemIsNew", strIsNew);
										childMapInList 
										.put("ItemPubilshDate", strPubilshDate);
										childMapInList 
										.put("ItemPriority", strPriority);
										childMapInList 
										.put("ItemContent", strContent);
										childMapInList 
										.put("ItemName", strName);
										childMapInList 
										.put("ItemDesc", strDesc);
										//Default 不显示内容
										childMapInList.put("showcontent", "0");
										childMapInList 
										.put("ItemLink", strLink);
										childMapInData.add(childMapInList);
									} catch (JSONException e) {
										Log.d(THIS_FILE,
												">MSG_VALBETOR_News_Req JSONException:"
														+ e);
										e.printStackTrace();
									}
									j2++;
								}
								//Delete news which is not exit in service
								if(itemidIsReadMap.size()>0){
									Set<String> keys = itemidIsReadMap.keySet();
									
									//使用database事务操作
									databasenews.db.beginTransaction();
									for(Iterator<String> it = keys.iterator(); it.hasNext();)
									{
										String key = it.next();
										databasenews.DelNews_By_id(key, channelName);
									}
									databasenews.db.setTransactionSuccessful();
									databasenews.db.endTransaction();
								}
								// Added last, so the entry lines up with the group added above.
								news.this.childData.add(childMapInData);
							} catch (JSONException e) {
								Log.d(THIS_FILE,
										">MSG_VALBETOR_News_Req JSONException:"
												+ e);
								e.printStackTrace();
							}
						}
						// The adapter is refreshed once, after all channels are rebuilt.
						BaseExpandableListAdapter tempadpater = news.this.expandAdapter;
						if(tempadpater!=null){
							tempadpater.notifyDataSetChanged();
						}
						Log.d(THIS_FILE,
								">MSG_VALBETOR_News_Req childData:" + childData);
						Log.d(THIS_FILE,
								">MSG_VALBETOR_News_Req news_group_list:"
										+ news_group_list);
					}
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/*************************************
	 * 自定义类
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * Every adapter method range-checks its positions against the activity's lists and returns
		 * an empty value or 0 for positions outside them; the methods use the outer activity
		 * instance directly.
		 */
		public news exlistview;// 定义列表视图变量
		public int mHideGroupPos = -1;

		public ExpandableAdapter(news app_st) {
			this.exlistview = app_st;
		}

		/**
		 * Returns the item's name as text, or an empty string for a position outside childData.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			if (groupPosition >= 0
					&& groupPosition < childData.size()
					&&
					childPosition >= 0
					&& childPosition < childData.get(groupPosition).size()) {
				return childData.get(groupPosition).get(childPosition)
						.get("ItemName").toString();
			} else {
				return "";
			}
		}

		/**
		 * Child ids are plain positions within the group.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Inflates new_childitem only when no recycled view is given, then rebinds every field,
		 * the badge and the click listener, because a recycled view may still show another item.
		 */
		public View getChildView(final int groupPosition,
				final int childPosition, boolean arg2, View convertView,
				ViewGroup arg4) {
			if (convertView == null) {
				LayoutInflater infalter = (LayoutInflater) news.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalter.inflate(R.layout.new_childitem, null);
			}
			
			if (groupPosition >= 0
					&& groupPosition < childData.size()
					&&
					childPosition >= 0
					&& childPosition < childData.get(groupPosition).size()) {
				TextView cluetext = (TextView) convertView
						.findViewById(R.id.child_text);// 获取当前view下一级的组件，此处为子级TextView组件
				cluetext.setText(childData.get(groupPosition).get(childPosition)
						.get("ItemName").toString());

				TextView desctext = (TextView) convertView
						.findViewById(R.id.child_text2);// 获取当前view下一级的组件，此处为子级TextView组件
				desctext.setText(childData.get(groupPosition).get(childPosition)
						.get("ItemDesc").toString());

				TextView datetext = (TextView) convertView
						.findViewById(R.id.child_date);// 获取当前view下一级的组件，此处为子级TextView组件
				String datastring = childData.get(groupPosition)
						.get(childPosition).get("ItemPubilshDate").toString();
				// Keeps the text before the first space, so "A B" becomes "A"; with no space, or a
				// space at index 0, the string is kept whole.
				int index = datastring.indexOf(" ");
				if(index>0)
					datastring = datastring.substring(0, index);
				datetext.setText(datastring);

				final String content = (String) childData.get(groupPosition)
						.get(childPosition).get("ItemContent");
				LinearLayout layout_child = null;
				layout_child = (LinearLayout) convertView.findViewById(R.id.childlayout);
				final TextView badge_txt =  (TextView) convertView.findViewById(R.id.badge_txt);
				// The badge shows N for an unread item and is hidden once isread is Y.
				badge_txt.setText("N");
				String isread = (String) childData.get(groupPosition)
						.get(childPosition).get("isread");
				if (isread != null && isread.equalsIgnoreCase("N")){
					badge_txt.setVisibility(View.VISIBLE);
				}else{
					badge_txt.setVisibility(View.GONE);
				}
				HashMap<String, Object> map_child = childData.get(groupPosition)
						.get(childPosition);// 取列表中项某项对象值
				
				// The tag is a copy of the item map plus its group and child positions, so the
				// click handler can find and update the live entry in childData.
				HashMap<String, Object>clickmap = new HashMap<String, Object>();
				clickmap.putAll(map_child);
				clickmap.put("childPosition", childPosition);
				clickmap.put("groupPosition", groupPosition);
				layout_child.setTag(clickmap);
				layout_child.setOnClickListener(new View.OnClickListener() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						
						HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
						Log.d(THIS_FILE," setOnChildClickListener click  map:" + map);
						if (map == null)
						{
							return;
						}
						String ItemName = map.get("ItemName").toString();
						String ItemLink = map.get("ItemLink").toString();
						String isread = (String) map.get("isread");
						String itemid = (String) map.get("ItemID");
						String channelid = (String) map.get("channelID");
						// Only an unread item changes state. The live map is set to Y, the
						// database row is updated and the list redraws, which removes the badge
						// and re-queries the group's count.
						if(isread!=null && isread.equalsIgnoreCase("N")){
							//改变当前读取项的状态
							int childpos = (Integer) map.get("childPosition");
							int groupPos = (Integer) map.get("groupPosition");
							// Positions are checked again because a newer reply may have rebuilt
							// childData since the tag was set.
							if(groupPos < 0 || 
									groupPos >= childData.size()
									||
									childpos < 0
									|| childpos >= childData.get(groupPos).size()){
								return;
							}
							childData.get(groupPos).get(childpos).put("isread", "Y");
							//更新到sqlite
							databasenews.updateNews_By_id(itemid, channelid);
							expandAdapter.notifyDataSetChanged();
							
						}
						if(ItemLink != null && ItemLink.length()!=0
								&& ItemLink != null && ItemLink.indexOf("http") < 0 )
						{
							ItemLink = "http://" + ItemLink;
						}
						// A link opens supprorthttp with a title and a url; with no link, the item
						// text is shown in showtext instead.
						if (ItemLink != null && ItemLink.length() > 0) {
							Intent LinkIntent = new Intent(
								news.this, supprorthttp.class);

							LinkIntent.putExtra("title", ItemName);
							LinkIntent.putExtra("url", ItemLink);
							startActivity(LinkIntent);
						} else {
							String content = map.get("ItemContent").toString();
							Intent showTextIntent = new Intent(news.this,
									showtext.class);
							showTextIntent.putExtra("title", ItemName);
							showTextIntent.putExtra("content", content);
							startActivity(showTextIntent);
						}
					}
				}
						);
			}

			return convertView;
		}

		/**
		 * Checks the position against news_group_list but reads childData, relying on both lists
		 * having the same length.
		 */
		public int getChildrenCount(int groupPosition) {// 父级容器中的多少个子级
			if (groupPosition >= 0
					&& groupPosition < news_group_list.size())
			{
				return childData.get(groupPosition).size();// 传入参数为父级ID，返回该ID对应的子级项ID容量数，以数目为准

			} else {
				return 0;
			}
		}

		/**
		 * Channel name of the group, used as the header title and as the channel id for the badge
		 * query.
		 */
		public Object getGroup(int groupPosition) {
			if (groupPosition >= 0
					&& groupPosition < news_group_list.size()) {
				return news_group_list.get(groupPosition)
						.get("ChannelName").toString();// 返回Objects对应下标值数据，在后续处理中set给父项标题TextView
			} else {
				return "";
			}
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public int getGroupCount() {
			return news_group_list.size();// 对应Object中List项个数
		}

		public void hideGroup(int groupPosition) {
			mHideGroupPos = groupPosition;
		}

		/**
		 * Rebinds the header title, description, unread badge and expand icon; the guard checks
		 * the position against both lists.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,// 父列表中的item（即标题项）的渲染
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) news.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.news_group_item, null);
			}
			
			if (groupPosition >= 0
					&& groupPosition < news_group_list.size()
					&&
					groupPosition >= 0
					&& groupPosition < childData.size()) {
				CheckBox text2 = (CheckBox) convertView
						.findViewById(R.id.isdisable_group_chk);
				TextView t1 = (TextView) convertView
						.findViewById(R.id.content_001);
				t1.setText(getGroup(groupPosition).toString());
				TextView t2 = (TextView) convertView
						.findViewById(R.id.content_002);
				t2.setText(news_group_list.get(groupPosition).get("ChannelDesc").toString());

				final TextView unread_message = (TextView) convertView.findViewById(R.id.badge_txt);
				// The badge is hidden at once and filled in 100 ms later by a database query on
				// the handler's thread. For example, 0 rows keeps it hidden, 7 rows shows 7 and
				// 150 rows shows 99.
				unread_message.setVisibility(View.GONE);
				handler.postDelayed(new updateimageRunnable(unread_message, getGroup(groupPosition).toString()){
					
					@Override
					public void run() {
						//进行界面显示刷新
						Cursor newscursor = databasenews.GetNewsNewMsg_By_channelID(this.ChannelName);
						if(newscursor == null){
							badge_txt.setVisibility(View.GONE);
							return ;
						}
						if(newscursor.getCount() > 0){
							badge_txt.setText(newscursor.getCount()+"");
							if(newscursor.getCount() > 99){
								badge_txt.setText("99");
							}
							badge_txt.setVisibility(View.VISIBLE);
						}
						else{
							badge_txt.setVisibility(View.GONE);
						}
						newscursor.close();
					}
					
					
				}, 100);
				ImageView tubiao = (ImageView) convertView.findViewById(R.id.tubiao);
				// The expand icon is hidden for a channel with no items.
				if(childData.get(groupPosition).size()==0)
				{
					tubiao.setVisibility(View.GONE);
				}
				else
				{
					tubiao.setVisibility(View.VISIBLE);
				}
				if (isExpanded) {// 判断当前是展开项还是折叠项
					tubiao.setImageResource(R.drawable.btn_browser2);
				} else {
					tubiao.setImageResource(R.drawable.btn_browser);
				}
			}
			return convertView;
		}

		/**
		 * Children are not selectable; their clicks are handled by the listener that getChildView
		 * sets on childlayout.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public boolean hasStableIds() {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	/**
	 * 点击返回键的操作
	 */
	public long frist_press = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Keeps the floating group bar in step with the list: it names the group at the top, is
	 * visible only while that group is expanded, and moves up as the next group's header arrives.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {// 若当前显示区域第一项是容器项0，则自动隐藏
			view_flotage.setVisibility(View.GONE);
		}
		// 探测可见首行号
		int position = view.pointToPosition(0, 0);
		if (position != AbsListView.INVALID_POSITION) {
			final long pos = expandableList.getExpandableListPosition(position);
			final int childPos = ExpandableListView.getPackedPositionChild(pos);
			final int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			// When the top row is a group header rather than a child, its height becomes the basis
			// for the push-up effect.
			if (childPos == AdapterView.INVALID_POSITION) {
				// 获取视图高度
				indicatorGroupHeight = expandableList.getChildAt(position
						- expandableList.getFirstVisiblePosition()).getHeight();
			}
			if (indicatorGroupHeight == 0) {
				return;
			}
	         // While any group is expanded, the bar takes the name of the top row's group and is
	         // visible only if that group is expanded.
	         if (count_expand > 0)
	         {
	             the_group_expand_position=groupPos;
	             group_content.setText((String)news_group_list.get(groupPos).get("ChannelName"));
					if (the_group_expand_position==groupPos && expandableList.isGroupExpanded(groupPos))
			            view_flotage.setVisibility(View.VISIBLE);
			        else
			            view_flotage.setVisibility(View.GONE);
	         }
	         if (count_expand == 0)
	        	 view_flotage.setVisibility(View.GONE);
		}
		if (the_group_expand_position == -1) {
			return;
		}

		// Worked example: with a header height of 60 and the next group's header top at 45, height
		// is 45 and topMargin is -(60-45) = -15, so the bar moves up 15 px. When the row below
		// still belongs to the same group, height is 60 and the margin is 0.
		int height = getHeight();
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view_flotage
				.getLayoutParams();
		// 悬浮视图的margin跟随下一组的位置偏移，实现分组切换时的悬浮效果
		mlp.topMargin = -(indicatorGroupHeight - height);
		view_flotage.setLayoutParams(mlp);
	}

	/**
	 * Probes the row just below the bar's height. If that row belongs to a group other than
	 * the_group_expand_position, returns the row's top; otherwise returns the full header height.
	 */
	private int getHeight() {

		final int childHeightOfGroupLayout = indicatorGroupHeight;
		int pos = expandableList.pointToPosition(0, childHeightOfGroupLayout);
		if (pos != AbsListView.INVALID_POSITION) {
			final long pack = expandableList.getExpandableListPosition(pos);
			final int group = ExpandableListView.getPackedPositionGroup(pack);
			if (group != this.the_group_expand_position) {
				View v = expandableList.getChildAt(pos
						- expandableList.getFirstVisiblePosition());
				return v.getTop();
			}
		}
		return childHeightOfGroupLayout;

	}
	/**
	 * Base for the delayed badge update: it carries the badge view and the channel name, so the
	 * anonymous run() in getGroupView can use them.
	 */
	abstract public class updateimageRunnable implements Runnable{

		public TextView badge_txt;
		public String ChannelName = "";
		public updateimageRunnable(TextView unread_message, String channelName) {
			badge_txt = unread_message;
			ChannelName = channelName;
		}

		
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Shows a wait dialog, which the reply handler dismisses, then sends request 200015 with a
	 * 10-slot array. The slots hold the httpurl_str_othe string resource, the phone number, the
	 * device id, the third argument and Concast.GetLanAndCurrency(); slots 5 to 9 stay null.
	 */
	public void Send_News_Req(String phoneno, String id, String softversion)
	{
		CustomProgress.show(this,
				news.this.getResources()
						.getString(R.string.http_req_box_wait),
				false, null);
		String[] getnews = new String[10];
		getnews[0] = getResources().getString(R.string.httpurl_str_othe);
		getnews[1] = phoneno;
		getnews[2] = id;
		getnews[3] = softversion;
		getnews[4] = Concast.GetLanAndCurrency();
		Log.d(THIS_FILE, "MSG_VALBETOR_News_Req getarr:" + getnews);
		sendMessageToService(200015, getnews);
	}
}
