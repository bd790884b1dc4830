/*
 * Shows a list of notification items fetched through a bound messenger service and lets each row
 * expand to show its content. onCreate builds the list, its adapter and the item-click handler,
 * then binds to httpgetdataserver. When the connection arrives, the activity registers its reply
 * messenger and sends request 200014 with the stored phone number, device id, app name and
 * language/currency string. Replies with what 4 are handled on the main thread: a RetCode of "00"
 * turns each JSON item into a row map, and any other code shows an error dialog. Tapping a row's
 * arrow flips its "showcontent" flag by emptying the list and refilling it after a short delay,
 * and onDestroy unregisters and unbinds.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.ImageView;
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

public class notification_info extends Activity implements View.OnClickListener {
	public static int GET_HTTP_DATA_STATE;

	public static final String THIS_FILE = "notification_info";
	public PreferencesProviderWrapper prefProviderWrapper;
	public String PhoneNo = "";
	public String CountryCode = "";
	/**
	 * Filled from Settings.Secure.ANDROID_ID in onCreate and again in onServiceConnected, so each
	 * request sends the current value.
	 */
	public String UDID = "";
	public String AppName = "";

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so the
	 * no-argument Handler uses the main looper and may touch the adapter directly.
	 */
	public class httpClientHandler_dailer extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The value 4 equals MSG_SET_STRING_VALUE; replies with any other what fall through to
			// the default Handler behaviour.
			case 4:
				Log.d(THIS_FILE,
						"testhttp getresult result    Balance $"
								+ msg.getData().getString("balance")
								+ "  Charge $"
								+ msg.getData().getString("charge")
								+ "  requestid-"
								+ msg.getData().getString("requestid")
								+ "  Min.Rate-" + msg.getData().getString("rate")
								+ "  AreaName-"
								+ msg.getData().getString("areacode")
								+ "  MaxTalkTime-"
								+ msg.getData().getString("min")
								+ "  ErrorCode-"
								+ msg.getData().getString("errorcode")
								+ "  NewAccount-"
								+ msg.getData().getString("newAccount"));
				Log.d(THIS_FILE,
						"handleMessage result ErrorCode :"
								+ msg.getData().getString("errorcode"));
				// The progress box opened by Send_Notification_Req is closed before requestid is
				// checked, so it closes for every what-4 reply, not only for 200014.
				CustomProgress.dimiss();
				Bundle bundle;
				// Only replies tagged with the request code that Send_Notification_Req passes to
				// the service are parsed; others are only logged.
				if (msg.getData().getString("requestid")
						.equals("200014")) {
					// These defaults decide the outcome when parsing fails: if the JSON text is
					// invalid, ErrorCode stays "-1" and the dialog says "Failed". If RetCode "00"
					// was read but Items is not an array, the exception leaves items null, so no
					// rows are added and the adapter is still notified.
					String ErrorMessage = "Failed";
					String ErrorCode = "-1";
					JSONArray items = null;
					bundle = msg.getData();
					String newvalstr = bundle.getString("str1");
					Log.d(THIS_FILE,
							">MSG_VALBETOR_Notification_Req str:"
									+ newvalstr);
					try {
						JSONObject jsonObject = new JSONObject(newvalstr);

						if (!jsonObject.isNull("RetCode")) {
							ErrorCode = jsonObject.getString("RetCode");
						}
						if (!jsonObject.isNull("RetMessage")) {
							ErrorMessage = jsonObject.getString("RetMessage");
						}
						if (!jsonObject.isNull("Items")) {
							items = jsonObject.getJSONArray("Items");
						}
					} catch (JSONException e1) {
						e1.printStackTrace(); 
					}
					// Success is a case-insensitive "00"; any other code, including the default
					// "-1", goes to the error dialog.
					if (ErrorCode != null
							&& ErrorCode.equalsIgnoreCase("00")) {
						// The null test sits in the loop condition, so a success reply without
						// Items adds zero rows.
						for (int i = 0; items != null && i < items.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject;
							// Each field starts as "", so a missing or null key stores an empty
							// string and getView's String casts never see null for these keys.
							String ItemIsNew = "";
							String ItemPubilshDate = "";
							String ItemPriority = "";
							String ItemLink = "";
							String ItemContent = "";
							String ItemName = "";
							String ItemDesc = "";

							try {
								jsonObject = items.getJSONObject(i);
								if (!jsonObject.isNull("ItemIsNew")) {
									ItemIsNew = jsonObject
											.getString("ItemIsNew");
								}
								if (!jsonObject.isNull("ItemPubilshDate")) {
									ItemPubilshDate = jsonObject
											.getString("ItemPubilshDate");
								}
								if (!jsonObject.isNull("ItemPriority")) {
									ItemPriority = jsonObject
											.getString("ItemPriority");
								}
								if (!jsonObject.isNull("ItemContent")) {
									ItemContent = jsonObject
											.getString("ItemContent");
								}
								if (!jsonObject.isNull("ItemLink")) {
									ItemLink = jsonObject.getString("ItemLink");
								}
								if (!jsonObject.isNull("ItemName")) {
									ItemName = jsonObject.getString("ItemName");
								}
								if (!jsonObject.isNull("ItemDesc")) {
									ItemDesc = jsonObject.getString("ItemDesc");
								}
								map.put("ItemIsNew", ItemIsNew);
								map.put("ItemPubilshDate", ItemPubilshDate);
								map.put("ItemPriority", ItemPriority);
								map.put("ItemContent", ItemContent);
								map.put("ItemName", ItemName);
								map.put("ItemDesc", ItemDesc);
								// Every new row starts collapsed: "0" means content hidden, and
								// update_list flips it between "0" and "1".
								map.put("showcontent", "0");
								map.put("ItemLink", ItemLink);
								// The map is added only after every field is read, so an item that
								// throws is left out entirely. Rows are appended to whatever the
								// list already holds.
								listItem_notification.add(map);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// One notify after the loop redraws all the rows added by this reply.
						listItem_notificationAdapter.notifyDataSetChanged();
					} else {
						// The message is the server's RetMessage when present, otherwise "Failed".
						Dialog logindialog = new MsgErrorshowDialog(
								notification_info.this, ErrorMessage, 1001);
						logindialog.getWindow();

						logindialog.show();

					}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	public void onClick(View v) {
		int getid;
		getid = v.getId();
		System.out.println("getid=" + getid);
		switch (getid) {
		// Only the back button is handled; any other id is ignored.
		case R.id.goback:
			this.finish();
			break;

		default:
			break;
		}
	}

	public void onResume() {

		super.onResume();

	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		System.out.println("login onActivityResult--->");

		super.onActivityResult(requestCode, resultCode, result);
	}

	public void onDestroy() {
		// Unregistering and unbinding before super.onDestroy stops further replies from reaching
		// this handler for a finished activity.
		doUnbindhttpgetService();

		super.onDestroy();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_info);
		prefProviderWrapper = new PreferencesProviderWrapper(this);

		// This local value is only used in the log line; onServiceConnected reads the preference
		// again when it builds the request.
		String phoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
		UDID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		AppName = this.getString(R.string.app_name1);

		Log.d(THIS_FILE, "onCreate UDID:" + UDID + " AppName:" + AppName
				+ " PhoneNo:" + phoneNo + " CountryCode:" + CountryCode);
		// Binding is asynchronous and its callback is delivered on the main thread after onCreate
		// returns, so the lists and adapter created below exist before any reply can fill them.
		doBindhttpgetService();
		findViewById(R.id.goback).setOnClickListener(this);
		notification_listview = (ListView) this
				.findViewById(R.id.notification_listview);
		// listItem_notification is the adapter's backing list and is also read directly by
		// getView, the reply handler and the click handlers. listItem_tmp is scratch space for the
		// expand toggle.
		listItem_notification = new ArrayList<HashMap<String, Object>>();
		listItem_tmp = new ArrayList<HashMap<String, Object>>();
		listItem_notificationAdapter = new NotificationAdapter(this,
				listItem_notification, R.layout.linkphonesitem, new String[] {
						"contactIcon", "name", "number", "operate_option" },
				new int[] { R.id.contactIcon, R.id.name, R.id.phonenumber,
						R.id.operate_option });
		notification_listview.setAdapter(listItem_notificationAdapter);

		// A row opens supprorthttp with its ItemName as title and ItemLink as url only when the
		// link is non-empty; the bounds test skips positions outside the current list.
		notification_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0
						&& position < listItem_notification.size()) {
					HashMap<String, Object> objcet = listItem_notification
							.get(position);
					String linkurl = (String) objcet.get("ItemLink");
					String title = (String) objcet.get("ItemName");
					if (linkurl != null && linkurl.length() > 0) {
						Intent CheckRateurl = new Intent(notification_info.this,
								supprorthttp.class);
						CheckRateurl.putExtra("title", title);
						CheckRateurl.putExtra("url", linkurl);
						startActivity(CheckRateurl);
					}
				}

			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(THIS_FILE, "onKeyDown keyCode:" + keyCode + " event:" + event);
		return super.onKeyDown(keyCode, event);
	}

	private boolean isDigit(String password) {
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher(password);

		return matcher.matches();
	}

	/**
	 * Stays null until onServiceConnected and is reset by onServiceDisconnected; sends made while
	 * it is null are dropped.
	 */
	public Messenger mService_callingcard_dailer = null;
	/**
	 * Holds the bindService result, which doUnbindhttpgetService checks before unbinding.
	 */
	public boolean mhttpgetIsBound = false;

	public void doBindhttpgetService() {
		Log.d(THIS_FILE,
				"doBindhttpgetService httpgetdataserver.class");
		// The application context is used here, and unbindService must be called on that same
		// context, which doUnbindhttpgetService does.
		mhttpgetIsBound = getApplicationContext().bindService(
				new Intent(this, httpgetdataserver.class),
				mConnection_callingcard_http,
				Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE,
				"doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
	}

	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE,
				"doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_callingcard_dailer != null) {
				try {
					// The replyTo messenger matches the one given at registration, so the service
					// can tell which client is leaving.
					Message msg = Message.obtain(null,
							MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			// Detach our existing connection.
			if (mConnection_callingcard_http != null && mhttpgetIsBound) {
				getApplicationContext().unbindService(
						mConnection_callingcard_http);
			}
			// Clearing the flag makes a second call, or a later sendMessageToService, do nothing.
			mhttpgetIsBound = false;
		}
	}

	public final Messenger httpdailerMessenger = new Messenger(
			new httpClientHandler_dailer());
	/**
	 * onServiceConnected registers first, with ModuleName set to THIS_FILE, and only then sends
	 * the notification request. The request therefore goes out each time the connection is
	 * established.
	 */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			Log.d(THIS_FILE,
					">>>>>>>>>>>>>>>mConnection_callingcard_http try");

			mService_callingcard_dailer = new Messenger(service);

			Log.d(THIS_FILE,
					">>>>>>>>>>>>>>>onServiceConnected done");

			try {
				Message msg = Message.obtain(null,
						MSG_REGISTER_CLIENT);

				msg.replyTo = httpdailerMessenger;

				Bundle data = new Bundle();

				data.putString("ModuleName", THIS_FILE);

				msg.setData(data);
				mService_callingcard_dailer.send(msg);
				UDID = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
				AppName = notification_info.this
						.getString(R.string.app_name1);
				// Reads the "PhoneNo" preference with "" as default; an empty value is still sent.
				String phoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				
				Send_Notification_Req(phoneNo, UDID, AppName);

			} catch (RemoteException e) {

			}

		}

		public void onServiceDisconnected(ComponentName className) {
			// mhttpgetIsBound stays true, so doUnbindhttpgetService will still unbind, but no
			// message is sent until a new connection arrives.
			mService_callingcard_dailer = null;

		}

	};

	/**
	 * Codes for the what field: 1 registers, 2 unregisters, 3 carries outgoing requests, and 4 is
	 * the what expected on replies.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;

	//获取 Notification
	public void Send_Notification_Req(String PhoneNo, String UDID, String AppName) {
		// Shows the wait box that the reply handler dismisses.
		CustomProgress.show(this, getResources().getString(
				R.string.http_req_box_wait), false, null);
		// The array holds ten slots but only indexes 0 to 4 are filled; the rest stay null. Index
		// 0 is the request URL string resource and index 4 the language/currency value from
		// Concast.
		String getarr[] = new String[1 + 8 + 1];
		getarr[0] = this.getResources().getString(R.string.httpurl_str_othe);
		getarr[1] = PhoneNo;
		getarr[2] = UDID;
		getarr[3] = AppName;
		getarr[4] = Concast.GetLanAndCurrency();

		Log.d(THIS_FILE, "Send_SetDisplayNo getarr:" + getarr);
		// 200014 travels as arg1, and the reply handler matches the "requestid" it gets back
		// against the same code.
		sendMessageToService(200014,
				getarr);
	}
	public ArrayList<HashMap<String, Object>> listItem_tmp = null;
	public ArrayList<HashMap<String, Object>> listItem_notification = null;
	public NotificationAdapter listItem_notificationAdapter = null;
	public ListView notification_listview = null;
	/**
	 * getView reads listItem_notification itself instead of the adapter's data argument; both
	 * refer to the list passed in onCreate, so positions agree.
	 */
	public class NotificationAdapter extends SimpleAdapter{
		public Context mcontext;
		
		public NotificationAdapter( Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
	           // Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only
	           // when a row view is first inflated.
	           if(convertView == null){
	                convertView = LayoutInflater.from(mcontext).inflate(R.layout.notificationtem, null);
	                holder = new  ViewHolder();
	                holder.date =(TextView) convertView.findViewById(R.id.date);
	                holder.title = (TextView) convertView.findViewById(R.id.title);
	                holder.showcontent = (ImageView) convertView.findViewById(R.id.showcontent);
	                holder.content = (TextView) convertView.findViewById(R.id.content);
	                convertView.setTag(holder);
	            }else{
	                holder =(ViewHolder)convertView.getTag();
	            }
	           // For an out-of-range position the view is returned unchanged, keeping whatever a
	           // recycled view last showed.
	           if(position >= 0 && position < listItem_notification.size()){
					HashMap<String, Object> map1 = listItem_notification.get(position);
					String content = (String)map1.get("ItemContent");
					String title = (String)map1.get("ItemName");
					String date = (String)map1.get("ItemPubilshDate");
					String showcontent = (String)map1.get("showcontent");
					holder.date.setText(date);
					holder.content.setText(content);
					holder.title.setText(title);
					// "0" shows the down arrow and hides the content; any other value shows the up
					// arrow and the content.
					if(showcontent.equals("0")){
						holder.showcontent.setImageResource(R.drawable.arrowdn1);
						holder.content.setVisibility(View.GONE);
						}
					else{ 
						holder.showcontent.setImageResource(R.drawable.arrowup1);
						holder.content.setVisibility(View.VISIBLE);
						}
					// The arrow's tag holds the current position, and a new listener is attached
					// at each bind, so a recycled arrow always acts on the row it now shows.
					holder.showcontent.setTag(position);		
					holder.showcontent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer)v.getTag();
							if(index >= 0 && index < listItem_notification.size()){
							// The toggle copies every row map into listItem_tmp, empties the
							// displayed list and redraws it empty; update_list then flips the flag
							// and refills it. Example: tapping row 2 while its flag is "0" leaves
							// the list blank for about 50 ms, then row 2 reappears with "1", the
							// up arrow and its content visible.
							listItem_tmp.clear();
							listItem_tmp.addAll(listItem_notification);
							listItem_notification.clear();
							listItem_notificationAdapter.notifyDataSetChanged();
							update_list(index);
							}
						}
					});
	           }
		 return convertView;
		}
		  
	}
	/**
	 * Caches the four views of one row so getView can fill a recycled row without looking them up
	 * again.
	 */
	public static class ViewHolder{
		 public TextView date;
	        public TextView title;
	        public ImageView showcontent;
	        public TextView content;

	        private ViewHolder() {}
	    }
	/**
	 * Builds a message with what MSG_SET_INT_VALUE, arg1 set to the request code and obj set to
	 * the parameter array. It is dropped without notice when not bound or before the service
	 * messenger has arrived.
	 */
	private void sendMessageToService(int flag, String[] paras) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE,
							"sendMessageToService httpgetdataserver.class");
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE,  flag,
							0, paras);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}
	/**
	 * Created on the main thread with the activity, so runnables posted here run on the main
	 * thread.
	 */
	public Handler mHandler = new Handler();
	//update data
	public void update_list(int position){
		  Message message;
		  message = new Message();
			Runnable runnable = new Runnable() {
				public void run() {
					if(position >= 0 && position < listItem_tmp.size()){
					// The flag moves "1" to "0" and any other value to "1"; the map is the same
					// object that was in the displayed list, so the change shows once it is
					// re-added.
					if(listItem_tmp.get(position).get("showcontent").equals(new String("1")))
						listItem_tmp.get(position).put("showcontent","0");
					else
						listItem_tmp.get(position).put("showcontent","1");
					// The refill is correct only because the click handler emptied
					// listItem_notification first; otherwise every row would appear twice.
					listItem_notification.addAll(listItem_tmp);
					listItem_notificationAdapter.notifyDataSetChanged();
					}
				}
			};
			// Runs after 50 ms, after the empty-list redraw posted by notifyDataSetChanged.
			mHandler.postDelayed(runnable, 50);
	}
}
