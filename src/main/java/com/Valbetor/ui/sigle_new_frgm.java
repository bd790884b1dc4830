/*
 * Shows a list of phone entries grouped by department, loads it through a bound background
 * service, and lets the user delete, edit or add entries. In onCreate the fragment binds to
 * httpgetdataserver; once connected it registers httpdailerMessenger and requests the list, and
 * every reply comes back to httpClientHandler_dailer keyed by a "requestid". Edit and add results
 * return through onActivityResult, while delete comes from SetDelUserDialog. Each of these paths
 * records oper_type, oper_position and, for edit and add, g_usermap before sending, and the
 * "200038" reply applies that pending change to listItems. Pictures are decoded from a local
 * folder or downloaded on a worker thread and drawn with rounded corners.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sigle_new_frgm extends Fragment implements View.OnClickListener {
	/**
	 * Used as the log tag and also sent to the service as "ModuleName" when this fragment
	 * registers, so it should not be changed casually.
	 */
	public static final    String	THIS_FILE	     = "sigle_new_frgm";
    /**
     * Remote picture address prefix; downimg is called with InfsPri + GroupID + "/" + PhonePic as
     * the download URL.
     */
    public  String					InfsPri		     = "";
	public PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * Worker thread whose handler runs picture downloads off the UI thread; started in onCreate
	 * and its looper is quit in onDestroy.
	 */
	public RunInOtherThread runInOutherThread;
	/**
	 * Created while the fragment object is constructed, so it posts back to that thread; downimg
	 * relies on this to touch the ImageView after a download finishes.
	 */
	public Handler handler=new Handler();
	/**
	 * Local picture folder; a row's picture is read from ImageLoader_filepath + GroupID + "/" +
	 * PhonePic.
	 */
	public String ImageLoader_filepath;         //本地图片地址
	public static int GET_HTTP_DATA_STATE;

	/**
	 * Helper used by the adapter to draw a row's initials onto a background bitmap.
	 */
	public drawimagetools drawimage;

	/**
	 * Reads listItems directly in getView, so every change to listItems must be followed by
	 * notifyDataSetChanged.
	 */
	public Ext_Table_User_Adapter ext_table_Adapter;
	/**
	 * Rows shown in the list; a row is either a member map (PhoneNo, PhoneName, DeptName and so
	 * on) or a placeholder map with "no_member" = "1" for an empty department.
	 */
	public ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();


	public ListView  listview_grouplist;
	/**
	 * Request codes for single_new_frgm_ext_tab_edit_add, matched again in onActivityResult.
	 */
	public int    Edit_use_info             = 10001;   //修改用户信息
	public int    Add_use_info              = 10002;   //添加用户信息


	/**
	 * Index of the row whose delete/edit options are shown; -1 means no row is expanded. Set by
	 * item clicks and read in getView.
	 */
	public int    onclick_all_index         = -1;
	/**
	 * oper_type and oper_position describe the one pending change; they are set just before
	 * SetLeaderPhoneList and read when the "200038" reply arrives, so a second change sent before
	 * that reply overwrites the first.
	 */
	public int    oper_type                 = -1;    //1:删除  2:修改  3:添加
	public int    oper_position             = -1;    //操作 的位置编号;

	/** Messenger for communicating with service. */
	public Messenger mService_callingcard_dailer = null;
	/** Flag indicating whether we're bound to the service. */
	public boolean    mhttpgetIsBound = false;


	/**
	 * Message "what" values exchanged with the service; replies are handled under the literal 4,
	 * which equals MSG_SET_STRING_VALUE.
	 */
	public static final int MSG_REGISTER_CLIENT	          				= 1;
	public static final int MSG_UNREGISTER_CLIENT         				= 2;
	public static final int MSG_SET_INT_VALUE	          				= 3;
	public static final int MSG_SET_STRING_VALUE		  				= 4;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Only inflates the layout; the views are looked up in onActivityCreated through the
		// activity.
		View v = inflater.inflate(R.layout.single_new_frgm, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Found through getActivity() rather than the returned view, so the list must be part of
		// the activity's hierarchy by this point.
		listview_grouplist = (ListView) getActivity().findViewById(R.id.listview_grouplist);

		ext_table_Adapter = new Ext_Table_User_Adapter(getActivity(), listItems,
				R.layout.linkphonesitem, new String[]{"contactIcon", "name", "number","operate_option"}, new int[]{R.id.contactIcon, R.id.name, R.id.phonenumber,R.id.operate_option});

		listview_grouplist.setAdapter(ext_table_Adapter);
		// A click only records the index and redraws; getView then shows the options for that row
		// and hides them for all the others.
		listview_grouplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				onclick_all_index=position;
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
        // Binding starts here, before the preference wrapper and worker thread are created; the
        // list request itself waits for onServiceConnected.
        doBindhttpgetService();
        prefProviderWrapper = new PreferencesProviderWrapper(getActivity());
        InfsPri		        = getimagedownaddr.GetdownAddr(getActivity());
        runInOutherThread   = new RunInOtherThread();
        // The thread must be running before getView calls downimg, which posts to its handler.
        runInOutherThread.start();
		ImageLoader_filepath=getimagedownaddr.GetSaveLoacalAddr(getActivity());
		drawimage=new drawimagetools(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters and unbinds first, then stops the worker thread's looper; downloads still
		// queued at that point never run.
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

	/**
	 * http调用绑定服务
	 */
	public void doBindhttpgetService() {
		Log.d(THIS_FILE,
				"doBindhttpgetService httpgetdataserver.class");
		// Binds through the application context with BIND_AUTO_CREATE, so the service is created
		// if needed; the returned flag only means the bind was accepted, not that
		// onServiceConnected has run yet.
		mhttpgetIsBound = getActivity().getApplicationContext().bindService(new Intent(getActivity(), httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE,
				"doBindhttpgetService mhttpgetIsBound="
						+ mhttpgetIsBound);
	}

	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE,
				"doUnbindhttpgetService httpgetdataserver.class");
		// Skips everything when no bind is recorded; the unregister message is only sent once a
		// Messenger exists, and the same application context is used to unbind as to bind.
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_callingcard_dailer != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service
					// has crashed.
				}
			}
			// Detach our existing connection.
			if (mConnection_callingcard_http != null
					&& mhttpgetIsBound == true) {
				getActivity().getApplicationContext().unbindService(
						mConnection_callingcard_http);
			}
			// Cleared so that later sendMessageToService calls drop their requests instead of
			// using a stale connection.
			mhttpgetIsBound = false;
		}
	}

	/**
	 * Class for interacting with the main interface of the service.
	 */
	public ServiceConnection                    mConnection_callingcard_http     = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established; register with it and request the phone list.
			Log.d(THIS_FILE,
					">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			// Wraps the service binder so that messages can be sent to it; sendMessageToService
			// stays a no-op until this is set.
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE,
					">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				// Registers with replyTo set so that the service knows where to send results, and
				// passes THIS_FILE as the module name.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
                Bundle b = new Bundle();
				b.putString("ModuleName", THIS_FILE);
				msg.setData(b);
				mService_callingcard_dailer.send(msg);
                // The first list request is sent only after registration, using the device's
                // ANDROID_ID, the app name and the stored "PhoneNo".
                String UDID  =  Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
                String AppName = getString(R.string.app_name1);
                String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
                GetLeaderPhoneList(PhoneNo, UDID, AppName);
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService_callingcard_dailer = null;
		}
	};

	//刷新数据的handler
	public class httpClientHandler_dailer extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Every service reply arrives as what 4 with a Bundle; "requestid" selects the
			// handling and "str1" carries the JSON text.
			switch (msg.what) {

			case 4: {
				Log.d(THIS_FILE,
						"testhttp getresult result    Balance $"
								+ msg.getData().getString("balance")
								+ "  Charge $" + msg.getData().getString("charge")
								+ "  requestid-" + msg.getData().getString("requestid")
								+ "  Min.Rate-" + msg.getData().getString("rate")
								+ "  AreaName-" + msg.getData().getString("areacode")
								+ "  MaxTalkTime-" + msg.getData().getString("min")
								+ "  ErrorCode-" + msg.getData().getString("errorcode")
								+ "  NewAccount-" + msg.getData().getString("newAccount"));
				Log.d(THIS_FILE,"handleMessage result ErrorCode :"+ msg.getData().getString("errorcode"));
				// The progress box is dismissed for any reply, whatever its request id or result.
				CustomProgress.dimiss();
				// "200037" is the reply to GetLeaderPhoneList, and "200038", further on, is the
				// reply to SetLeaderPhoneList.
				if(msg.getData().getString("requestid").equals("200037")){
					String str1      = msg.getData().getString("str1");
					Log.d(THIS_FILE,">MSG_VALBETOR_GetLeaderPhoneList str:"+str1);
					// Defaults hold when the JSON fails to parse or lacks a key, so a parse
					// failure ends in the error dialog showing "Failed".
					String  RetCode  = "-1";
					String  RetMsg   = "Failed";
					String  GroupID  = "";
					JSONObject GroupListJsonObj=null;

					try {
						JSONObject jsonObject = new JSONObject(str1);

						if(!jsonObject.isNull("RetCode")){
							RetCode = jsonObject.getString("RetCode");
						}

						if(!jsonObject.isNull("RetMessage")){
							RetMsg = jsonObject.getString("RetMessage");
						}

						if(!jsonObject.isNull("GroupID")){
							GroupID = jsonObject.getString("GroupID");
						}
						if(!jsonObject.isNull("GroupListJson")){
							GroupListJsonObj = jsonObject.getJSONObject("GroupListJson");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The list is replaced only when RetCode is "00" (in any letter case) and
					// GroupListJson has "Depts"; otherwise the server message is shown and the
					// current rows stay.
					if( RetCode!=null && RetCode.equalsIgnoreCase("00") && GroupListJsonObj!=null && !GroupListJsonObj.isNull("Depts")){
						try {
							// Rows are built into a separate list and copied into listItems only
							// after every department parsed, so a JSONException midway leaves the
							// shown list unchanged.
							ArrayList<HashMap<String, Object>>    listItems1 = new ArrayList<HashMap<String, Object>>();
							listItems1.clear();
							JSONArray   Depts      =  GroupListJsonObj.getJSONArray("Depts");
							for (int i = 0; i < Depts.length(); i++) {
								JSONObject   jsonObj  = Depts.getJSONObject(i);
								// DeptName and Phones are read with getString/getJSONArray, so a
								// department missing either throws and the whole update is
								// dropped, unlike the optional phone fields.
								String DeptName       = jsonObj.getString("DeptName");

								JSONArray    Phones   = jsonObj.getJSONArray("Phones");
								// An empty department still produces one placeholder row so that
								// its header and add button appear; for example Depts [{Sales, 0
								// phones}, {Support, 2 phones}] gives three rows.
								if (Phones.length() == 0){
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("no_member","1");
									map.put("GroupID",GroupID);
									map.put("DeptName",DeptName);
									listItems1.add(map);
								} else {
									for (int j = 0; j < Phones.length(); j++) {
										JSONObject jsonObj1 = Phones.getJSONObject(j);
										// Each phone field defaults to "" when absent or null, so
										// the adapter always reads strings for member rows.
										String ShowFlag = "";
										if (!jsonObj1.isNull("ShowFlag")) {
											ShowFlag = jsonObj1.getString("ShowFlag");
										}
										String PhonePic = "";
										if (!jsonObj1.isNull("PhonePic")) {
											PhonePic = jsonObj1.getString("PhonePic");
										}
										String PhoneExt = "";
										if (!jsonObj1.isNull("PhoneExt")) {
											PhoneExt = jsonObj1.getString("PhoneExt");
										}
										String PhoneAlias = "";
										if (!jsonObj1.isNull("PhoneAlias")) {
											PhoneAlias = jsonObj1.getString("PhoneAlias");
										}
										String PhoneName = "";
										if (!jsonObj1.isNull("PhoneName")) {
											PhoneName = jsonObj1.getString("PhoneName");
										}
										String PhoneNo = "";
										if (!jsonObj1.isNull("PhoneNo")) {
											PhoneNo = jsonObj1.getString("PhoneNo");
										}
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("PhoneNo", PhoneNo);
										map.put("PhoneName", PhoneName);
										map.put("PhoneAlias", PhoneAlias);
										map.put("PhoneExt", PhoneExt);
										map.put("PhonePic", PhonePic);
										map.put("ShowFlag", ShowFlag);
										// GroupID comes from the top level of the reply and is
										// copied into every row; it is used as the picture folder
										// name.
										map.put("GroupID", GroupID);
										map.put("DeptName", DeptName);
										listItems1.add(map);
									}
								}
							}
							// Cleared and refilled in place rather than reassigned, because the
							// adapter holds this same list object.
							listItems.clear();
							listItems.addAll(listItems1);
							ext_table_Adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						MsgErrorshowDialog mshowlogin  =new MsgErrorshowDialog(getActivity(),RetMsg, 1001);
						mshowlogin.getWindow();
						mshowlogin.show();
					}

				} else if(msg.getData().getString("requestid").equals("200038")){
					String str1      = msg.getData().getString("str1");
					Log.d(THIS_FILE,">MSG_VALBETOR_SetLeaderPhoneList str:"+str1);
					String  RetCode  = "-1";
					String  RetMsg   = "Failed";
					String  PhonePic = "";
					try {
						JSONObject jsonObject = new JSONObject(str1);
						// PhonePic in this reply is the picture name the server expects; a long
						// enough value triggers an upload below.
						if(!jsonObject.isNull("PhonePic")){
							PhonePic = jsonObject.getString("PhonePic");
						}

						if(!jsonObject.isNull("RetCode")){
							RetCode = jsonObject.getString("RetCode");
						}

						if(!jsonObject.isNull("RetMessage")){
							RetMsg = jsonObject.getString("RetMessage");
						}
					} catch (JSONException e) {
						Log.d(THIS_FILE,">MSG_VALBETOR_SetLeaderPhoneList e:"+e);
						e.printStackTrace();
					}
					if( RetCode!=null && RetCode.equalsIgnoreCase("00")){
                        // Delete removes the row at the recorded index, but only when that index
                        // is still inside the list.
                        if(oper_type == 1 && oper_position>=0 && oper_position<listItems.size()) {
                            listItems.remove(oper_position);
                            ext_table_Adapter.notifyDataSetChanged();
                        }

						// Edit replaces the row with g_usermap, the copy of the edited values
						// saved in onActivityResult.
						if(oper_type == 2 && oper_position>=0 && oper_position<listItems.size()) {
							listItems.remove(oper_position);
							listItems.add(oper_position,g_usermap);
							ext_table_Adapter.notifyDataSetChanged();
						}

						if(oper_type == 3) {
							String flag  = "";
							// flag is read only for an index in range; if it stays "" the new row
							// is inserted rather than swapped in.
							if(oper_position>=0 && oper_position<listItems.size()) {
								flag = (String) listItems.get(oper_position).get("no_member");
							}

							if(oper_position<listItems.size()) {
								int position1 = oper_position;
							}

							// a placeholder row of an empty department is replaced, otherwise the new row is inserted
							if(flag!=null && flag.equals("1") ){
								listItems.remove(oper_position);
								listItems.add(oper_position,g_usermap);
							} else {
								// Math.min clamps to the end; with 3 rows and oper_position 5 the
								// row goes in at index 3.
								listItems.add(Math.min(oper_position, listItems.size()),g_usermap);
							}
							ext_table_Adapter.notifyDataSetChanged();
						}

						// A name longer than five characters means a picture must follow, so the
						// file saved in FilePath_upload is sent instead of showing the message;
						// otherwise the server message is shown.
						if(PhonePic!=null && PhonePic.length()>5){
							GroupPicUpload(PhonePic, FilePath_upload);
						} else {
							MsgErrorshowDialog mshowlogin  =new MsgErrorshowDialog(getActivity(),RetMsg, 1001);
							mshowlogin.getWindow();
							mshowlogin.show();
						}

					} else {
						MsgErrorshowDialog mshowlogin  =new MsgErrorshowDialog(getActivity(),RetMsg, 1001);
						mshowlogin.getWindow();
						mshowlogin.show();
					}


				}

				break;
			}
			default: {
				// Unknown message types go to the base Handler.
				super.handleMessage(msg);

			}

			}
		}
	}

	/**
	 * Created with the fragment object, so its handler is bound to the thread that constructs the
	 * fragment; it is passed as replyTo on every message.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());

	/**
	 * Send data to the service.
	 * 
	 * @param intvaluetosend
	 *            The intvaluetosend you would like to send.
	 * @param arr
	 *            The data to send as a String arr.
	 */
	private void sendMessageToService(int intvaluetosend, String[] arr) {
		// Requests are dropped silently when the bind was not accepted or the service is not yet
		// connected; no progress box is dismissed in that case.
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE,
							"sendMessageToService httpgetdataserver.class");
					// The request id goes in arg1 and the String array in obj, with
					// MSG_SET_INT_VALUE as the message type.
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE,
							intvaluetosend, 0, arr);
					msg.replyTo = httpdailerMessenger;

					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}
	/**
	 * 第三方接入  获取第三方接入拨打的电话号码列表
     * @param PhoneNo       本机电话号码
     * @param str_udid      手机的唯一标示号
     * @param str_appname   应用名称
     */
    public void GetLeaderPhoneList(String PhoneNo, String str_udid,String str_appname){
        // The progress box stays up until a what-4 reply arrives in the handler.
        CustomProgress.show(getActivity(),getResources().getString(R.string.http_req_box_wait), false, null);

        String	token   	= prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
              // Slots 0 to 5 carry the URL, own number, device id, app name, language/currency and
              // session token; the remaining slots stay null.
              String[] getarr   = new String[10];
              getarr[0] = getResources().getString(R.string.httpurl_str_othe);
              getarr[1] = PhoneNo;
              getarr[2] = str_udid;
              getarr[3] = str_appname;
              getarr[4] = Concast.GetLanAndCurrency();
              getarr[5] = token;
              Log.d(THIS_FILE, "MSG_VALBETOR_GetLeaderPhoneList getarr:"+getarr);
              // The "200037" reply rebuilds listItems in httpClientHandler_dailer.
              sendMessageToService(200037,getarr);
          }
	/**
	 * 设置第三方接口显示的通话号码列表
	 */
	public void SetLeaderPhoneList(JSONObject reqjson){
		Log.d(THIS_FILE, "SetLeaderPhoneList ActionType:" + reqjson.optString("ActionType"));
		CustomProgress.show(getActivity(),getResources().getString(R.string.http_req_box_wait), false, null);

        String	token   	= prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
		String[] getarr   = new String[10];
		// Slot 0 is the URL and slot 1 the whole request as JSON text; the token read above is not
		// placed in the array because the JSON already holds it.
		getarr[0] = getResources().getString(R.string.httpurl_str_othe);
		getarr[1] = reqjson.toString();
		Log.d(THIS_FILE, "SetLeaderPhoneList getarr:"+getarr);
		sendMessageToService(200038, getarr);
	}

	/**
	 * 点击事件响应
	 */
	@Override
	public void onClick(View v) {
		int    getid =  v.getId();
		System.out.println("getid="+getid);
	}

	/**
	 * The URL is stored as the view's tag before the download starts; if the view is reused for
	 * another row, the tag changes and the finished download is ignored.
	 */
	public void downimg(ImageView view, String urlpath,final  String groupid ){
		final  ImageView groupImage = view;
		final  String imgname_url   = urlpath;
		groupImage.setTag(imgname_url);
		runInOutherThread.getHandler().post(new Runnable() {
			public void run() {
				// Runs on the worker thread; a null result means nothing was saved, and nothing is
				// posted back.
				final String FileAddress = HttpDownLoad.downloadPicByhttp(imgname_url,
						ImageLoader_filepath+groupid+"/",
						"group_image");
				if(FileAddress != null){
					handler.post(new Runnable() {
						public void run() {
							// The check and the image update run on the handler's thread, where
							// getView also changes the tag, so the comparison sees the latest row.
							if (!imgname_url.equals(groupImage.getTag())) {
								return;
							}
							// The bitmap is decoded from the folder plus the returned file name; a
							// file that fails to decode leaves the initials image in place.
							Bitmap groupImageBitmap =BitmapFactory.decodeFile(ImageLoader_filepath+groupid+"/"+FileAddress);
							if (null == groupImageBitmap) {
								return;
							}
							Log.d(THIS_FILE, " downimg *****************************:FileAddress" + ImageLoader_filepath+FileAddress);
							groupImageBitmap=SyncImageLoader.toRoundCorner(groupImageBitmap,150);
							groupImage.setImageBitmap(groupImageBitmap);
						}
					});
				}
			}
		});
	}

	public class Ext_Table_User_Adapter extends SimpleAdapter {
		public Context mcontext;

		/**
		 * Keeps the context for inflation in getView; the "from"/"to" mapping given to
		 * SimpleAdapter is not used by getView, which fills the views itself.
		 */
		public Ext_Table_User_Adapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.mcontext = context;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated and looked up once per recycled row and cached in a ViewHolder
			// stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.ext_table_item, null);
				holder      = new ViewHolder();
				holder.title_icon           = (ImageView) convertView.findViewById(R.id.contactIcon);
				holder.username             = (TextView)  convertView.findViewById(R.id.name);
				holder.phonenumber          = (TextView)  convertView.findViewById(R.id.phonenumber);
				holder.phonealias           = (TextView)  convertView.findViewById(R.id.phonealias);
				holder.deptname             = (TextView)  convertView.findViewById(R.id.deptname);
				holder.extensionnumber      = (TextView)  convertView.findViewById(R.id.extensionnumber);
				holder.add_user             = (ImageView) convertView.findViewById(R.id.add_user);

				holder.free_call            = (ImageView) convertView.findViewById(R.id.free_call);
				holder.pay_call             = (ImageView) convertView.findViewById(R.id.pay_call);
				holder.call_options_ly      = (LinearLayout) convertView.findViewById(R.id.call_options_ly);
				holder.userinfo_ly          = (LinearLayout) convertView.findViewById(R.id.userinfo_ly);
				holder.show_use_info_rl     = (RelativeLayout) convertView.findViewById(R.id.show_use_info_rl);
				holder.dep_ly               = (LinearLayout) convertView.findViewById(R.id.dep_ly);
				convertView.setTag(holder);
			} else {
				holder      = (ViewHolder) convertView.getTag();
			}

			// Guards against a position outside the current data; such a view is returned as it
			// is.
			if(!(position>=0 && position<getCount())){
				return convertView;
			}

			Map<String, Object> map   = listItems.get(position);
			String               PhoneNo   = (String) map.get("PhoneNo");
			String               PhoneName = (String) map.get("PhoneName");
			String               PhoneAlias= (String) map.get("PhoneAlias");
			String               DeptName  = (String) map.get("DeptName");
			String               ShowFlag  = (String) map.get("ShowFlag");
			String               PhoneExt  = (String) map.get("PhoneExt");
			String               PhonePic  = (String) map.get("PhonePic");
			String               no_member = (String) map.get("no_member");
			String               GroupID   = (String) map.get("GroupID");
			// The row's own index is stored in its map so that click handlers and the edit screen
			// know which row to change; it is refreshed each time the row is drawn.
			map.put("position",position);

			// The add button is wired on every row, including placeholders; it passes only the
			// department and position, with "operationtype" "add".
			holder.add_user.setTag(map);
			holder.add_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map						    = (HashMap<String, Object>)v.getTag();
					Intent intent  = new Intent();

					int    position       =  (Integer) map.get("position");
					String DeptName       =  (String)  map.get("DeptName");
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("operationtype","add");
					map1.put("DeptName",DeptName);
					map1.put("position",position);
					Bundle bmapuser = new Bundle();
					bmapuser.putSerializable("map",map1);
					intent.putExtras(bmapuser);

					intent.setClass(getActivity(), single_new_frgm_ext_tab_edit_add.class);
					startActivityForResult(intent, Add_use_info);

				}
			});

			// a department without members only shows its header row
			if(no_member!=null && no_member.equals("1")){
				convertView.setBackgroundColor(Color.rgb(129,232,232));
				holder.deptname.setText(DeptName);
				holder.dep_ly.setVisibility(View.VISIBLE);
				holder.show_use_info_rl.setVisibility(View.GONE);
				return convertView;
			}

			holder.show_use_info_rl.setVisibility(View.VISIBLE);
			holder.phonenumber.setVisibility(View.VISIBLE);
			// A missing file or an empty PhonePic gives a null bitmap, which leads to the initials
			// image and a download attempt.
			Bitmap		         groupImageBitmap =BitmapFactory.decodeFile(ImageLoader_filepath+GroupID+"/"+PhonePic);
			if (groupImageBitmap == null ){
				// no local picture yet: show the initials and download the picture
				String lettersForName = "U";
				// Initials come from the first letter of the name plus the first letter of the
				// second word: "Ana Lee" gives "AL", "Ana" gives "A", and an empty name keeps "U".
				if (PhoneName != null && PhoneName.length() > 0) {
					lettersForName = PhoneName.substring(0, 1);
					String[] names = PhoneName.split(" ");
					if (names.length >= 2) {
						String lastName = names[1];
						if (lastName.length() > 0) {
							lettersForName += lastName.substring(0, 1);
						}
					}
				}
				Bitmap toround= BitmapFactory.decodeResource(getResources(),
						R.drawable.contact_bg);

				groupImageBitmap =drawimage.drawTextToBitmap2(toround,lettersForName);
				groupImageBitmap=SyncImageLoader.toRoundCorner(groupImageBitmap,150);


				holder.title_icon.setImageBitmap(groupImageBitmap);
				// Starts a download that may replace the initials later, if the row still shows
				// the same URL.
				downimg(holder.title_icon, InfsPri + GroupID + "/" + PhonePic,GroupID);
			} else {
				groupImageBitmap  = SyncImageLoader.toRoundCorner(groupImageBitmap,150);
				// Clearing the tag stops an older download for this recycled view from overwriting
				// the local picture.
				holder.title_icon.setTag(null);
				holder.title_icon.setImageBitmap(groupImageBitmap);
			}

			// Only the clicked row shows the options; the delete and edit icons reuse the
			// free_call and pay_call views.
			if (onclick_all_index == position) {
				holder.call_options_ly.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.rgb(129,232,232));

				holder.call_options_ly.setVisibility(View.VISIBLE);
				holder.free_call.setImageResource(R.drawable.sel_del);
				holder.pay_call.setImageResource(R.drawable.sel_edit);

				// Stored under the view's own id as key, so it does not clash with other tags on
				// that view.
				holder.free_call.setTag(R.id.free_call,map);
				holder.free_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map                            = (HashMap<String, Object>)arg0.getTag(R.id.free_call);
						// Deletion goes through a confirmation dialog; the request is only sent
						// when the user confirms.
						SetDelUserDialog mshowlogin =new SetDelUserDialog(getActivity(),map, "");
						mshowlogin.getWindow();
						mshowlogin.show();

						Log.d(THIS_FILE, " True onClick..." + arg0);
					}
				});


				holder.pay_call.setTag(R.id.pay_call,map);
				holder.pay_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map                            = (HashMap<String, Object>)arg0.getTag(R.id.pay_call);
						Intent intent  = new Intent();
						Bundle bmapuser = new Bundle();
						// Marks the map itself as an update before sending it to the edit screen,
						// so this row's map also keeps the "operationtype" key.
						map.put("operationtype","update");
						bmapuser.putSerializable("map",map);
						intent.putExtras(bmapuser);
						intent.setClass(getActivity(), single_new_frgm_ext_tab_edit_add.class);
						startActivityForResult(intent, Edit_use_info);
						Log.d(THIS_FILE, " True onClick..." + arg0);
					}
				});
			} else {
				// Rows that are not selected reset their background and option icons, since
				// recycled views may still hold the highlighted state.
				holder.call_options_ly.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.WHITE);
				holder.free_call.setImageBitmap(null);
				holder.pay_call.setImageBitmap(null);
			}

			// The department header shows on the first row and wherever the name differs from the
			// row above; rows Sales, Sales, Support show it on rows 0 and 2.
			if(position == 0) {
				holder.dep_ly.setVisibility(View.VISIBLE);
			} else {
				Map<String, Object> mapbef = (Map<String, Object>) listItems.get(position-1);
				String DeptNamebef         = (String) mapbef.get("DeptName");
				// If either name is null the header is hidden.
				if(DeptNamebef!=null && DeptName!=null && !DeptNamebef.equals((DeptName))){
					holder.dep_ly.setVisibility(View.VISIBLE);
				} else {
					holder.dep_ly.setVisibility(View.GONE);
				}
			}

			holder.deptname.setText(DeptName); 		          // 当前部门名称
			holder.phonealias.setText(PhoneAlias);            //手机别名或或用户名称
			holder.extensionnumber.setText(PhoneExt);         //extension number 是当前用户的 extension 号码



			holder.username.setText(PhoneName);               //用户名称
			holder.phonenumber.setText(PhoneNo);              //电话号码

			return convertView;


		}
	}
	/**
	 * Caches a row's child views so that findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder {
		public ImageView   title_icon;          //头像图片
		public TextView    username;            //用户名称
		public TextView    Phonealias;          //手机别名或或用户名称
		public TextView	   phonenumber;			//电话号码
		public TextView    phonealias;          //手机别名或或用户名称
		public TextView    deptname; 		    // 当前部门名称
		public TextView    extensionnumber;      //extension number 是当前用户的 extension 号码

        public ImageView   add_user;
		public LinearLayout   call_options_ly;
		public ImageView   free_call;
		public ImageView   pay_call;
		public RelativeLayout      show_use_info_rl;

		public LinearLayout dep_ly;
		public LinearLayout userinfo_ly;

		private ViewHolder() {}
	}


	/**
	 * Confirmation dialog for deleting one row; confirming builds a "D" request from the row's
	 * map.
	 */
	public class SetDelUserDialog extends Dialog implements android.view.View.OnClickListener{
		public Context  context		    = null;
		public HashMap<String, Object>  map                = new  HashMap<String, Object>();
		public String   errMsg             = "";
		public String   showmsg;
		public SetDelUserDialog(Context context, HashMap<String,Object> map, String showmsg) {
			super(context);
			this.context 	   =  context;
			this.map           =  map;
			this.showmsg       =  showmsg;
			Log.d(THIS_FILE, "SetDelUserDialog msg_str:--"+ map + " showmsg:" + showmsg);
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.ext_table_del_user);
			WindowManager m = ((Activity)context).getWindowManager();
			// The window attributes are read here, changed below, and applied with setAttributes
			// at the end.
			WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
			Button mLogin_hihi_ok       = (Button) findViewById(R.id.login_hihi_ok);
			Button mLogin_cancel        = (Button) findViewById(R.id.login_cancel);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			mLogin_cancel.setOnClickListener(this);
			mLogin_hihi_ok.setOnClickListener(this);

			TextView error_msg_show     = (TextView)findViewById(R.id.error_msg_show);


			Log.d(THIS_FILE, " getHeight:--"+ m.getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--"+  m.getDefaultDisplay().getWidth());
			// The dialog is 95% of the display width; on a 1080-pixel display that is 1026. A
			// height of -2 is WRAP_CONTENT.
			p.width                     =  (int) (m.getDefaultDisplay().getWidth() * 0.95);    //宽度设置为屏幕的0.95
			p.height                    =  -2;    // height is ideally sized for text input
			Log.d(THIS_FILE, " height:--"+p.height + " width:"+ p.width);
			getWindow().setAttributes(p);     //设置生效
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch(id){

				case R.id.login_cancel: {
					dismiss();
					break;
				}
				case  R.id.login_hihi_ok: {

					// The request's "PhoneNo" is this device's own number from preferences; the
					// row's number goes in "DeptPhoneNo".
					String	token   	= prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
					String  str_udid    =  Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
					String  str_appname = getString(R.string.app_name1);
					String PhoneNo      = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
					JSONObject jsonobj  = new JSONObject();

					try {
						String     DeptPhoneNo  = (String)  map.get("PhoneNo");
						String     DeptName     = (String)  map.get("DeptName");
						String     PhoneName    = (String)  map.get("PhoneName");
						String     PhoneAlias   = (String)  map.get("PhoneAlias");
						String     PhoneExt     = (String)  map.get("PhoneExt");
						String     ShowFlag     = (String)  map.get("ShowFlag");
						jsonobj.put("PhoneNo" ,PhoneNo );
						jsonobj.put("UDID"    ,str_udid);
						jsonobj.put("AppName" ,str_appname);
						jsonobj.put("Lang"    ,Concast.GetLanAndCurrency());
						jsonobj.put("Token"   ,token);
						jsonobj.put("ActionType","D");
						// Delete never sends a new picture, so the reply's picture branch has no
						// file to upload unless FilePath_upload is left over from an earlier edit
						// or add.
						jsonobj.put("NewPic"    ,"N");
						jsonobj.put("DeptName"  ,DeptName);
						jsonobj.put("DeptPhoneNo",DeptPhoneNo);
						jsonobj.put("PhoneName" ,PhoneName);
						jsonobj.put("PhoneAlias",PhoneAlias);
						jsonobj.put("PhoneExt"  ,PhoneExt);
						jsonobj.put("ShowFlag"  ,ShowFlag);
						// The position and type must be set before sending, because the reply
						// handler reads them to remove the row.
						oper_position           = (Integer) map.get("position");
						oper_type               = 1;
						SetLeaderPhoneList(jsonobj);

					} catch (JSONException e) {
                        e.printStackTrace();
                    }

					// The dialog closes whether or not building the request succeeded.
					dismiss();
					break;
				}
				default:{
					dismiss();
					break;
				}
			}
		}
	}



	@Override
	public void onActivityResult(int  requestCode,  int  resultCode,  final  Intent  data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the edit screen's result code 100 is handled here; other codes are ignored.
		if(Edit_use_info == requestCode && resultCode == 100){    //修改电话信息的相关处理

			Bundle extras = new Bundle();
			extras = data.getExtras();
			// With no extras nothing is sent and the pending operation fields keep their old
			// values.
			if(extras == null) {
				return  ;
			}
			HashMap<String,Object> map = (HashMap<String,Object>)extras.getSerializable("map");

			String	token   	= prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
			String  str_udid    =  Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
			String  str_appname = getString(R.string.app_name1);
			String PhoneNo      = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			JSONObject jsonobj  = new JSONObject();
			try {
				// Saved for GroupPicUpload, which runs only after a successful reply that names a
				// picture.
				FilePath_upload          = (String)  map.get("FilePath");
				String     DeptPhoneNo  = (String)  map.get("PhoneNo");
				String     DeptName     = (String)  map.get("DeptName");
				String     PhoneName    = (String)  map.get("PhoneName");
				String     PhoneAlias   = (String)  map.get("PhoneAlias");
				String     PhoneExt     = (String)  map.get("PhoneExt");
				String     ShowFlag     = (String)  map.get("ShowFlag");
				String     NewPic       = (String)  map.get("NewPic");

				// "M" marks an update; NewPic comes from the edit screen and tells the server
				// whether a new picture follows.
				jsonobj.put("PhoneNo" ,PhoneNo );
				jsonobj.put("UDID"    ,str_udid);
				jsonobj.put("AppName" ,str_appname);
				jsonobj.put("Lang"    ,Concast.GetLanAndCurrency());
				jsonobj.put("Token"   ,token);
				jsonobj.put("ActionType","M");
				jsonobj.put("NewPic"    ,NewPic);
				jsonobj.put("DeptName"  ,DeptName);
				jsonobj.put("DeptPhoneNo",DeptPhoneNo);
				jsonobj.put("PhoneName" ,PhoneName);
				jsonobj.put("PhoneAlias",PhoneAlias);
				jsonobj.put("PhoneExt"  ,PhoneExt);
				jsonobj.put("ShowFlag"  ,ShowFlag);
				Log.d(THIS_FILE, "Edit_use_info usermap:" + map);
				oper_position           = (Integer) map.get("position");
				// A copy of the edited map is kept so that the reply handler can put it into the
				// list at oper_position.
				g_usermap = new HashMap<String,Object>(map);
				oper_type  = 2;
				SetLeaderPhoneList(jsonobj);
				g_usermap.put("PhoneNo",DeptPhoneNo);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Only the add screen's result code 101 is handled here; other codes are ignored.
		if(Add_use_info == requestCode && resultCode == 101){   //添加用户的活动编辑窗口

			Bundle extras = new Bundle();
			extras = data.getExtras();
			if(extras == null) {
				return  ;
			}
			HashMap<String,Object> map = (HashMap<String,Object>)extras.getSerializable("map");

			String	token   	= prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
			String  str_udid    =  Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
			String  str_appname = getString(R.string.app_name1);
			String PhoneNo      = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			JSONObject jsonobj  = new JSONObject();

			Log.d(THIS_FILE, "Add_use_info usermap:" + map);
			try {
				FilePath_upload          = (String)  map.get("FilePath");
				String     DeptPhoneNo  = (String)  map.get("PhoneNo");
				String     DeptName     = (String)  map.get("DeptName");
				String     PhoneName    = (String)  map.get("PhoneName");
				String     PhoneAlias   = (String)  map.get("PhoneAlias");
				String     PhoneExt     = (String)  map.get("PhoneExt");
				String     ShowFlag     = (String)  map.get("ShowFlag");
				String     NewPic       = (String)  map.get("NewPic");
				jsonobj.put("PhoneNo" ,PhoneNo );
				jsonobj.put("UDID"    ,str_udid);
				jsonobj.put("AppName" ,str_appname);
				jsonobj.put("Lang"    ,Concast.GetLanAndCurrency());
				jsonobj.put("Token"   ,token);
				// "A" marks an add; the position comes from the add button's row and is used by
				// the reply handler to insert or replace a placeholder.
				jsonobj.put("ActionType","A");
				jsonobj.put("NewPic"    ,NewPic);
				jsonobj.put("DeptName"  ,DeptName);
				jsonobj.put("DeptPhoneNo",DeptPhoneNo);
				jsonobj.put("PhoneName" ,PhoneName);
				jsonobj.put("PhoneAlias",PhoneAlias);
				jsonobj.put("PhoneExt"  ,PhoneExt);
				jsonobj.put("ShowFlag"  ,ShowFlag);
				oper_position           = (Integer) map.get("position");
				// g_usermap is filled before SetLeaderPhoneList is called, so the reply handler
				// finds the new row ready.
				g_usermap = new HashMap<String,Object>(map);
				g_usermap.put("PhoneNo",DeptPhoneNo);
				oper_type  = 3;
				SetLeaderPhoneList(jsonobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set by onActivityResult and read when a "200038" reply names a picture to upload.
	 */
	public String     FilePath_upload       = "";
	/**
	 * The row values of the pending edit or add; it replaces or is inserted into listItems when
	 * the reply succeeds.
	 */
	public HashMap<String,Object>  g_usermap = new HashMap<String,Object>();
	/**
	 * 上传图片 功能接口实现
     * @param PhonePic 服务器返回的图片名称
     * @param FilePath 文件路径
     */
    public  void   GroupPicUpload(final String PhonePic, final  String FilePath)  {
        // Returns without a request or progress box when no local file exists at the path.
        if(FilePath==null || FilePath.length() == 0 || !new File(FilePath).exists()){
            return;
        }
        CustomProgress.show(getActivity(),getResources().getString(R.string.http_req_box_wait), false, null);
        String	token   	= prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
        // Slots 0 to 3 carry the URL, session token, server picture name and local file path; its
        // reply has requestid "200044", which the handler does not match, so only the progress box
        // is dismissed.
        String[] getarr   = new String[10];
        getarr[0] = getResources().getString(R.string.httpurl_str_othe);
        getarr[1] = token;
        getarr[2] = PhonePic;
        getarr[3] = FilePath;
        Log.d(THIS_FILE, "MSG_VALBETOR_GroupPicUpload getarr:"+getarr);
        sendMessageToService(200044,getarr);
    }
}
