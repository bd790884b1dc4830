/*
 * Runs a screen for logging into a group, adding one by card number, and listing pending
 * invitations and applied groups with accept, reject and quit buttons. It binds to
 * httpgetdataserver through a Messenger, and onServiceConnected registers httpdailerMessenger as
 * the reply target and at once asks for the group verify list. Each Send_ method shows a progress
 * dialog, packs a ten-slot String array and posts it with its request key. Replies reach
 * httpClientHandler_dailer, which dismisses the progress dialog, parses the JSON in "str1" and
 * updates lists, preferences or dialogs. The two adapters draw rows from GroupID, GroupName and
 * GroupPIC maps, with initials placeholders while pictures download on a worker thread. The
 * "updateGroupPIC" preference is shared state: onResume reloads when it reads "1", and success
 * paths set it to "2".
 */
package com.Valbetor.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings.Secure;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cloudmanager extends FragmentActivity implements OnClickListener{
	public static int GET_HTTP_DATA_STATE;
	public drawimagetools drawimage;
	public boolean have_req_data=false;
	public static final String THIS_FILE="cloudmanager";
	/**
	 * Codes used on the Messenger link: 1 and 2 register and unregister httpdailerMessenger as the
	 * reply target, 3 carries a request (key in arg1, String array in obj), and 4 is the only code
	 * the reply handler acts on.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;

	/**
	 * PhoneNo and CountryCode are only read by the log line in onCreate here; every request takes
	 * the phone number from the stored "PhoneNo" preference instead.
	 */
	public String PhoneNo = "";
	public String CountryCode="";
	/**
	 * UDID and AppName are refreshed from Secure.ANDROID_ID and the app_name1 string right before
	 * each request, so they hold the values of the latest send.
	 */
	public String UDID="";
	public String AppName="";


	/**
	 * Holds the result of bindService; sendMessageToService needs both this and a non-null
	 * mService_callingcard_dailer, so requests made before onServiceConnected runs are not sent.
	 */
	public boolean mhttpgetIsBound=false;
	public PreferencesProviderWrapper prefProviderWrapper;

	/**
	 * The no-argument Handler inside binds to the thread that builds the activity, so replies are
	 * handled on the main thread and may touch views directly.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; it is the only path for
	 * outgoing requests.
	 */
	public Messenger mService_callingcard_dailer = null;
	

	public JioinedgroupGroupAdapter listItem_ioinedgroup_Adapter=null;
	public InvitedGroupAdapter listItem_invitedgroup_Adapter=null;

	/**
	 * Prefix for picture URLs, built as InfsPri + GroupID + "/" + GroupPIC in both adapters and in
	 * downimg.
	 */
	public String InfsPri="";

	/**
	 * Registration and the first data request both happen here rather than in onCreate, because
	 * the Messenger to the service only exists once this callback runs.
	 */
	public ServiceConnection mConnection_callingcard_http=new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name,IBinder binder)
		{
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_callingcard_dailer=new Messenger(binder);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				// The registration carries this screen's name under "ModuleName" and names
				// httpdailerMessenger in replyTo, so later replies come back to this activity's
				// handler.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle bundle = new Bundle();
				bundle.putString("ModuleName",THIS_FILE); 
				msg.setData(bundle);
				mService_callingcard_dailer.send(msg);
				
				
				// After registering, the verify list is requested at once so the group sections
				// fill as soon as the service is reachable.
				UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
				AppName = getString(com.Valbetor.R.string.app_name1);
				String lastPhoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				Send_GetGroupVerifyList(lastPhoneno, UDID, AppName);
				


			} catch (RemoteException e) {

			}
		}
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the Messenger makes sendMessageToService skip sends until the service
			// connects again.
			mService_callingcard_dailer=null;
		}
	};
	
	
	/**
	 * These lists back the two adapters and are only changed in place with clear and addAll, so
	 * the adapters keep holding the same list objects.
	 */
	public ArrayList<HashMap<String, Object>> listItem_invitedgroup=null;
	public ArrayList<HashMap<String, Object>> listItem_ioinedgroup=null;


	public ListView invitedgroup_listview=null;
	public ListView joinedgroup_listview=null;
	
	public EditText cardnumber;
	public EditText receivenumber;
	public EditText transferamount;
	
	@Override
	public void onClick(View v) {

		int getid=v.getId();
		 System.out.println("getid="+getid);
		if (getid == com.Valbetor.R.id.moneyout)
		{
			String lastPhoneno="";
			UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
			AppName = getString(com.Valbetor.R.string.app_name1);
			lastPhoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			// Both fields must be non-empty to send; receivenumber goes out as Account and
			// transferamount as Password of the group login. The fields are cleared whether or not
			// a request was sent.
			if(receivenumber.getText().length()>0&&transferamount.getText().length()>0)
				Send_GroupLogin_Req(lastPhoneno, UDID, AppName,receivenumber.getText().toString(),transferamount.getText().toString());
			receivenumber.getText().clear();
			transferamount.getText().clear();
		}
		else if (getid == com.Valbetor.R.id.cardrecharge)
		{

			String lastPhoneno="";
			UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
			AppName = getString(com.Valbetor.R.string.app_name1);
			lastPhoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			// The card number is sent as the BindCard slot of the group add request; the field is
			// cleared either way.
			if(cardnumber.getText().length()>0)
				Send_GroupAdd_Req(lastPhoneno, UDID, AppName,cardnumber.getText().toString());
			cardnumber.getText().clear();
		}
		else if (getid == com.Valbetor.R.id.goback)
		{
			// The back button only closes this activity; onDestroy then unbinds and stops the
			// worker thread.
			this.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A stored "1" asks for a reload on return; writing "2" before reloading means later
		// resumes skip it until something stores "1" again. A missing value reads as "0" and does
		// nothing.
		String updateGroupPIC=prefProviderWrapper.getPreferenceStringValue("updateGroupPIC", "0");
		if(updateGroupPIC.equals("1"))
		{
			prefProviderWrapper.setPreferenceStringValue("updateGroupPIC", "2");
			UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
			AppName = getString(com.Valbetor.R.string.app_name1);
			String lastPhoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			Send_GetGroupVerifyList(lastPhoneno, UDID, AppName);
			
		}
	}
	@Override
	public void onDestroy() {
		// Unbinding comes first so the unregister message still goes out over the live link; the
		// download worker is stopped after that.
		doUnbindhttpgetService();
		runInOutherThread.quit();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.Valbetor.R.layout.cloudmanager);
		
		// The preference wrapper must exist before binding, because onServiceConnected reads
		// "PhoneNo" through it.
		prefProviderWrapper = new PreferencesProviderWrapper(this);

		
		UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
		AppName = getString(com.Valbetor.R.string.app_name1);
		Log.d(THIS_FILE, "onCreate UDID:"+UDID+" AppName:"+AppName+" PhoneNo:"+PhoneNo+" CountryCode:"+CountryCode);
		
		// The service callback is delivered on the main thread after onCreate returns, so the
		// worker thread, cache path and adapters set up below are ready by the time the first
		// reply arrives.
		doBindhttpgetService();
		InfsPri=getimagedownaddr.GetdownAddr(this);
		runInOutherThread=new RunInOtherThread();
		runInOutherThread.start();
		// Local root for downloaded group pictures; decodeCachedPic and downimg resolve every
		// picture path against it.
		ImageLoader_filepath=getimagedownaddr.GetSaveLoacalAddr(this);
		drawimage=new drawimagetools(this);

		findViewById(com.Valbetor.R.id.moneyout).setOnClickListener(this);
		findViewById(com.Valbetor.R.id.cardrecharge).setOnClickListener(this);
		cardnumber=(EditText)findViewById(com.Valbetor.R.id.cardnumber);
		receivenumber=(EditText)findViewById(com.Valbetor.R.id.receivenumber);
		transferamount=(EditText)findViewById(com.Valbetor.R.id.transferamount);
		
		prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");

		this.findViewById(com.Valbetor.R.id.goback).setOnClickListener(this);
		
		
		// These containers start in the layout's state and are shown or hidden only by the verify
		// list reply.
		group_ly=(LinearLayout)findViewById(com.Valbetor.R.id.group_ly);
		invitedgroup_ly=(LinearLayout)findViewById(com.Valbetor.R.id.invitedgroup_ly);
		joinedgroup_ly=(LinearLayout)findViewById(com.Valbetor.R.id.joinedgroup_ly);
		
		
		joinedgroup_listview=(ListView)findViewById(com.Valbetor.R.id.joinedgroup_listview);
		invitedgroup_listview=(ListView)findViewById(com.Valbetor.R.id.invitedgroup_listview);


		listItem_invitedgroup=new ArrayList<HashMap<String, Object>>();
		listItem_ioinedgroup=new ArrayList<HashMap<String, Object>>();


		// getView in InvitedGroupAdapter inflates invitedgroupitem itself, so rows take that
		// layout and fill their views by hand from the map keys.
		listItem_invitedgroup_Adapter=new InvitedGroupAdapter(
				this,
				listItem_invitedgroup,//数据来源 
				com.Valbetor.R.layout.linkphonesitem,
				new String[] {"contactIcon","name","number","operate_option"}, 
				new int[] {com.Valbetor.R.id.contactIcon,com.Valbetor.R.id.name,com.Valbetor.R.id.phonenumber,com.Valbetor.R.id.operate_option}
		);
		invitedgroup_listview.setAdapter(listItem_invitedgroup_Adapter);//添加并且显示
		
		// Same pattern for the joined groups: rows come from joinedgroupitem inflated in getView.
		listItem_ioinedgroup_Adapter=new JioinedgroupGroupAdapter(
				this,
				listItem_ioinedgroup,//数据来源 
				com.Valbetor.R.layout.linkphonesitem,
				new String[] { "contactIcon","name","number","operate_option"}, 
				new int[] {com.Valbetor.R.id.contactIcon,com.Valbetor.R.id.name,com.Valbetor.R.id.phonenumber,com.Valbetor.R.id.operate_option}
		);
		joinedgroup_listview.setAdapter(listItem_ioinedgroup_Adapter);//添加并且显示

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only logs the key; all handling is left to the default activity behaviour.
		Log.d(THIS_FILE, "onKeyDown keyCode:"+keyCode+" event:"+event);
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Request keys sent in arg1 of each request; a reply is matched to its request by comparing
	 * "requestid" with the decimal text of one of these.
	 */
	private static final int MSG_VALBETOR_GroupAdd_Req = 200025;
	private static final int MSG_VALBETOR_GroupLogin_Req = 200026;
	private static final int MSG_VALBETOR_GetGroupVerifyList = 200027;
	private static final int MSG_VALBETOR_GroupVerifyConfirm_Req = 200028;
	private static final int MSG_VALBETOR_GetRetireList = 200029;

	public class httpClientHandler_dailer extends Handler{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message status){
			
			// Assembles a single diagnostic line from the reply bundle with the password and pin
			// masked; it is only logged.
			String temp_str="";

			switch(status.what){

			case MSG_SET_STRING_VALUE:{
				temp_str="Balance $"+status.getData().getString("balance")+
						"  Charge $"+status.getData().getString("charge")+
						"  requestid-"+status.getData().getString("requestid")+
						"  Min.Rate-"+status.getData().getString("rate")+
						"  AreaName-"+status.getData().getString("areacode")+
						"  MaxTalkTime-"+status.getData().getString("min")+
						"  ErrorCode-"+status.getData().getString("errorcode")+
						"  password-***"+
						"  NewAccount-"+status.getData().getString("newAccount")+
						"  Requested Pin-***";
				Log.d(THIS_FILE,"testhttp getresult result    "+temp_str);
				Log.d(THIS_FILE, "handleMessage result ErrorCode :"+status.getData().getString("errorcode"));
				// The progress dialog is dismissed for every reply before dispatch, whichever
				// request it answers.
				CustomProgress.dimiss();
				// Every reply arrives as MSG_SET_STRING_VALUE. The request that produced it is
				// identified only by the "requestid" string, which must equal the decimal text of
				// one of the MSG_VALBETOR_* keys, e.g. "200027" for the verify list.
				if(status.getData().getString("requestid").equals(""+MSG_VALBETOR_GroupVerifyConfirm_Req))
				{
					// Accept or reject reply: the result only decides which message to show and
					// whether to reload the lists.
					String getjsonstr=status.getData().getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_GroupVerifyConfirm_Req str:"+getjsonstr);
					
					JSONObject jObject;
					// Defaults of "-1" and "Failed" make a body that fails to parse, or lacks the
					// fields, fall into the failure branch; for example "{}" leaves RetCode at
					// "-1" and shows "Failed".
					String RetCode="-1";
					String RetMessage="Failed";
					try {
						jObject = new JSONObject(getjsonstr);
						
						if(!jObject.isNull("RetCode"))
								RetCode=jObject.getString("RetCode");
						if(!jObject.isNull("RetMessage"))
							RetMessage = jObject.getString("RetMessage");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// "00", matched ignoring case, is the only success code; success shows the
					// server message and then asks for the verify list again so both sections
					// reflect the change.
					if(RetCode!=null&&RetCode.equalsIgnoreCase("00"))
					{
						MsgErrorshowDialog dialog_=new MsgErrorshowDialog(cloudmanager.this,RetMessage,1001);
						dialog_.getWindow();
						dialog_.show();
						
						String lastPhoneno="";
						UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
						AppName = getString(com.Valbetor.R.string.app_name1);
						lastPhoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
						Send_GetGroupVerifyList(lastPhoneno, UDID, AppName);
						
					}
					else
					{
						MsgErrorshowDialog dialog_=new MsgErrorshowDialog(cloudmanager.this,RetMessage,1001);
						dialog_.getWindow();
						dialog_.show();
					}
					
				}
				else if(status.getData().getString("requestid").equals(""+MSG_VALBETOR_GetRetireList))
				{
					// Reply to leaving a group, sent from the quit button of a joined row.
					String getjsonstr=status.getData().getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_GetRetireList str:"+getjsonstr);
					
					JSONObject jObject;
					String RetCode="-1";
					String RetMessage="Failed";
					try {
						jObject = new JSONObject(getjsonstr);
						
						if(!jObject.isNull("RetCode"))
								RetCode=jObject.getString("RetCode");
						if(!jObject.isNull("RetMessage"))
							RetMessage = jObject.getString("RetMessage");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(RetCode!=null&&RetCode.equalsIgnoreCase("00"))
					{
						// Success stores "updateGroupPIC" as "2" before reloading, so the next
						// onResume does not trigger a second reload.
						prefProviderWrapper.setPreferenceStringValue("updateGroupPIC", "2");
						
						MsgErrorshowDialog dialog_=new MsgErrorshowDialog(cloudmanager.this,RetMessage,1001);
						dialog_.getWindow();
						dialog_.show();
						
						String lastPhoneno="";
						UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
						AppName = getString(com.Valbetor.R.string.app_name1);
						lastPhoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
						Send_GetGroupVerifyList(lastPhoneno, UDID, AppName);
						
					}
					else
					{
						MsgErrorshowDialog dialog_=new MsgErrorshowDialog(cloudmanager.this,RetMessage,1001);
						dialog_.getWindow();
						dialog_.show();
					}
					
				}
				else if(status.getData().getString("requestid").equals(""+MSG_VALBETOR_GetGroupVerifyList))
				{
					String getjsonstr=status.getData().getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_GetGroupVerifyList str:"+getjsonstr);
					
					JSONObject jObject;
					String RetCode="-1";
					String RetMessage="Failed";
					// Either array stays null when its key is missing or null, which the checks
					// below treat the same as an empty array.
					JSONArray VerifyList=null;
					JSONArray ApplyList=null;
					try {
						jObject = new JSONObject(getjsonstr);
						
						if(!jObject.isNull("RetCode"))
								RetCode=jObject.getString("RetCode");
						if(!jObject.isNull("RetMessage"))
							RetMessage = jObject.getString("RetMessage");
						if(!jObject.isNull("VerifyList"))
							VerifyList = jObject.getJSONArray("VerifyList");
						if(!jObject.isNull("ApplyList"))
							ApplyList = jObject.getJSONArray("ApplyList");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(RetCode!=null&&RetCode.equalsIgnoreCase("00"))
					{
						
						
						// Every section is hidden first and each one is shown only when its array
						// has entries. Example: two ApplyList entries and an empty VerifyList
						// shows group_ly and the joined section while the invited section stays
						// hidden.
						group_ly.setVisibility(View.GONE);
						invitedgroup_ly.setVisibility(View.GONE);
						joinedgroup_ly.setVisibility(View.GONE);
						
						invitedgroup_listview.setVisibility(View.GONE);
						joinedgroup_listview.setVisibility(View.GONE);
							// ApplyList fills the joined list, whose rows carry the quit button.
							// An empty array leaves the earlier entries in listItem_ioinedgroup
							// untouched but hidden.
							if(ApplyList!=null&&ApplyList.length()>0)
							{
								group_ly.setVisibility(View.VISIBLE);
								joinedgroup_ly.setVisibility(View.VISIBLE);
								joinedgroup_listview.setVisibility(View.VISIBLE);
								ArrayList<HashMap<String, Object>> newitem=new ArrayList<HashMap<String, Object>>();

								for(int i=0;(ApplyList!=null&&i<ApplyList.length());i++)
								{
									// Missing or null keys become empty strings, so getView's
									// casts and path building always see Strings; an element that
									// is not a JSONObject is logged and left out.
									HashMap<String, Object> map = new HashMap<String, Object>();
									try {
										JSONObject jsonobj=ApplyList.getJSONObject(i);
										String GroupID="";
										String GroupName="";
										String GroupPIC="";

										if(!jsonobj.isNull("GroupID"))
											GroupID = jsonobj.getString("GroupID");
										if(!jsonobj.isNull("GroupName"))
											GroupName = jsonobj.getString("GroupName");
										if(!jsonobj.isNull("GroupPIC"))
											GroupPIC = jsonobj.getString("GroupPIC");

										map.put("GroupPIC",GroupPIC);
										map.put("GroupName",GroupName);
										map.put("GroupID",GroupID);



										newitem.add(map);


									} catch (JSONException e) {
										Log.d(THIS_FILE, ">MSG_VALBETOR_GetGroupVerifyList JSONException:"+e);
										e.printStackTrace();
									}
								}

								// Replacing the content in place and then notifying makes the
								// adapter redraw from the same list object it was built with.
								listItem_ioinedgroup.clear();
								listItem_ioinedgroup.addAll(newitem);
								listItem_ioinedgroup_Adapter.notifyDataSetChanged();
								
							}
							// VerifyList fills the invited list, whose rows carry add and reject
							// buttons.
							if(VerifyList!=null&&VerifyList.length()>0)
							{
								group_ly.setVisibility(View.VISIBLE);
								invitedgroup_ly.setVisibility(View.VISIBLE);
								invitedgroup_listview.setVisibility(View.VISIBLE);
								ArrayList<HashMap<String, Object>> newitem=new ArrayList<HashMap<String, Object>>();

								for(int i=0;(VerifyList!=null&&i<VerifyList.length());i++)
								{
									HashMap<String, Object> map = new HashMap<String, Object>();
									try {
										JSONObject jsonobj=VerifyList.getJSONObject(i);
										String GroupID="";
										String GroupName="";
										String GroupPIC="";

										if(!jsonobj.isNull("GroupID"))
											GroupID = jsonobj.getString("GroupID");
										if(!jsonobj.isNull("GroupName"))
											GroupName = jsonobj.getString("GroupName");
										if(!jsonobj.isNull("GroupPIC"))
											GroupPIC = jsonobj.getString("GroupPIC");

										map.put("GroupPIC",GroupPIC);
										map.put("GroupName",GroupName);
										map.put("GroupID",GroupID);



										newitem.add(map);


									} catch (JSONException e) {
										Log.d(THIS_FILE, ">MSG_VALBETOR_GetGroupVerifyList JSONException:"+e);
										e.printStackTrace();
									}
								}

								listItem_invitedgroup.clear();
								listItem_invitedgroup.addAll(newitem);
								listItem_invitedgroup_Adapter.notifyDataSetChanged();
								
							}
					}
					else
					{
						// On a failed verify list the whole group area is hidden and no dialog is
						// shown.
						group_ly.setVisibility(View.GONE);
					}
					
				}
				else if(status.getData().getString("requestid").equals(""+MSG_VALBETOR_GroupLogin_Req))
				{
					String getjsonstr=status.getData().getString("str1");
					// the response carries the session token and join password, so only its length is logged
					Log.d(THIS_FILE, ">MSG_VALBETOR_GroupLogin_Req str length:"+(getjsonstr!=null?getjsonstr.length():0));
					
					JSONObject jObject;
					String RetCode="-1";
					String RetMessage="Failed";
					// Every field starts as an empty string, so keys missing from a successful
					// reply are stored as empty preferences.
					String Token="";
					
					String GroupPIC="";
					String GroupExpiredDate="";
					String GroupDessaExpiredDate="";
					String GroupID="";
					String GroupPrivacy="";
					String GroupJoinPWD="";
					String GroupName="";
					String GroupMaqueue="";
					try {
						jObject = new JSONObject(getjsonstr);
						
						if(!jObject.isNull("GroupDessaExpiredDate"))
							GroupDessaExpiredDate = jObject.getString("GroupDessaExpiredDate");
						if(!jObject.isNull("GroupExpiredDate"))
							GroupExpiredDate = jObject.getString("GroupExpiredDate");
						if(!jObject.isNull("GroupPIC"))
							GroupPIC = jObject.getString("GroupPIC");
						if(!jObject.isNull("GroupPrivacy"))
							GroupPrivacy = jObject.getString("GroupPrivacy");
						if(!jObject.isNull("GroupJoinPWD"))
							GroupJoinPWD = jObject.getString("GroupJoinPWD");
						if(!jObject.isNull("GroupMaqueue"))
							GroupMaqueue = jObject.getString("GroupMaqueue");
						if(!jObject.isNull("GroupName"))
							GroupName = jObject.getString("GroupName");
						if(!jObject.isNull("GroupID"))
							GroupID = jObject.getString("GroupID");
						
						
						if(!jObject.isNull("RetCode"))
								RetCode=jObject.getString("RetCode");
						if(!jObject.isNull("RetMessage"))
							RetMessage = jObject.getString("RetMessage");
						if(!jObject.isNull("Token"))
							Token = jObject.getString("Token");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(RetCode!=null&&RetCode.equalsIgnoreCase("00"))
					{
						// Success persists the group details and the session token for other
						// screens, stores "updateGroupPIC" as "2", then opens cloudsettings; this
						// screen stays on the back stack.
						prefProviderWrapper.setPreferenceStringValue("GroupID", GroupID);
						prefProviderWrapper.setPreferenceStringValue("GroupName", GroupName);
						prefProviderWrapper.setPreferenceStringValue("GroupMaqueue", GroupMaqueue);
						prefProviderWrapper.setPreferenceStringValue("GroupJoinPWD", GroupJoinPWD);
						prefProviderWrapper.setPreferenceStringValue("GroupPrivacy", GroupPrivacy);
						prefProviderWrapper.setPreferenceStringValue("GroupPIC", GroupPIC);
						prefProviderWrapper.setPreferenceStringValue("GroupExpiredDate", GroupExpiredDate);
						prefProviderWrapper.setPreferenceStringValue("GroupDessaExpiredDate", GroupDessaExpiredDate);
						prefProviderWrapper.setPreferenceStringValue("sessionToken", Token);
						prefProviderWrapper.setPreferenceStringValue("updateGroupPIC", "2");
						
						
						Intent i = new Intent(cloudmanager.this,cloudsettings.class);
						startActivity(i);
					}
					else
					{
						MsgErrorshowDialog dialog_=new MsgErrorshowDialog(cloudmanager.this,RetMessage,1001);
						dialog_.getWindow();
						dialog_.show();
					}
					
				}
				else if(status.getData().getString("requestid").equals(""+MSG_VALBETOR_GroupAdd_Req))
				{
					// Reply to adding a group by card number from the cardrecharge button.
					String getjsonstr=status.getData().getString("str1");
					Log.d(THIS_FILE, ">MSG_VALBETOR_GroupAdd_Req str:"+getjsonstr);
					
					JSONObject jObject;
					String RetCode="-1";
					String RetMessage="Failed";
					try {
						jObject = new JSONObject(getjsonstr);
						
						if(!jObject.isNull("RetCode"))
								RetCode=jObject.getString("RetCode");
						if(!jObject.isNull("RetMessage"))
							RetMessage = jObject.getString("RetMessage");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(RetCode!=null&&RetCode.equalsIgnoreCase("00"))
					{
						
						// On success the list request is sent before the dialog opens, so the new
						// request's progress dialog and the result message are shown together.
						prefProviderWrapper.setPreferenceStringValue("updateGroupPIC", "2");
						
						UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
						AppName = getString(com.Valbetor.R.string.app_name1);
						String lastPhoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
						Send_GetGroupVerifyList(lastPhoneno, UDID, AppName);
						MsgErrorshowDialog dialog_=new MsgErrorshowDialog(cloudmanager.this,RetMessage,1001);
						dialog_.getWindow();
						dialog_.show();
					}
					else
					{
						MsgErrorshowDialog dialog_=new MsgErrorshowDialog(cloudmanager.this,RetMessage,1001);
						dialog_.getWindow();
						dialog_.show();
					}
					
				}
				break;
			}
			default:
				// Codes other than MSG_SET_STRING_VALUE, including the register and request codes,
				// go to the default handler.
				super.handleMessage(status);
			}

		}
	}

	private boolean isDigit(String strValue) {
		// The pattern must match the whole string: "123" gives true, "" and "12a" give false.
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher(strValue);

		if( matcher.matches()){
			return true;
		}
		else{
			return false;
		}
	}
	public void doBindhttpgetService(){
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		// The application context is used for both binding and unbinding, since unbindService must
		// be called on the same context that bound; BIND_AUTO_CREATE starts the service if it is
		// not running.
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(cloudmanager.this,httpgetdataserver.class), mConnection_callingcard_http,Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	}
	public void doUnbindhttpgetService(){
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		// The unregister message is sent before unbinding so the service can drop this reply
		// Messenger; resetting the flag makes later calls do nothing.
		if(mhttpgetIsBound){
			if(mService_callingcard_dailer != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				}
				catch (RemoteException e) {
				}
			}
			//Detach our existing connection.
			if((mhttpgetIsBound)&&(mConnection_callingcard_http != null)){
				getApplicationContext().unbindService(mConnection_callingcard_http);
			}
			

			mhttpgetIsBound = false;
		}
	}

    private void sendMessageToService(int key, String[] param1) {   
    	
        // 当前状态?如果已经绑定上，则服务代表我们执行操作。
        if ((mhttpgetIsBound)&&(mService_callingcard_dailer != null)) {
            try {
                Log.d(THIS_FILE, "sendMessageToService "+"httpgetdataserver.class");
                // Message.obj carries a plain String array, which Android can only pass within the
                // same process, so this link works only while httpgetdataserver runs in this app's
                // process. arg2 is always 0.
                Message msg = Message.obtain(null, MSG_SET_INT_VALUE, key, 0, param1);
                msg.replyTo = httpdailerMessenger;
                mService_callingcard_dailer.send(msg);
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has crashed.
            }
        }
    }
    
    public void Send_GetRetireList(String PhoneNo,String UDID,String AppName,String GroupID)
    { 
		// Slots 0 to 4 are the same for every request: the httpurl_str_othe URL, phone, UDID, app
		// name and Concast.GetLanAndCurrency(). Slot 5 here is the GroupID being left, and unused
		// slots stay null.
		CustomProgress.show(cloudmanager.this, this.getResources().getString(com.Valbetor.R.string.http_req_box_wait), false, null);
    	String[] getarr = new String[10];
    	getarr[0]=getResources().getString(com.Valbetor.R.string.httpurl_str_othe);
    	getarr[1]=PhoneNo;
    	getarr[2]=UDID;
    	getarr[3]=AppName;
    	getarr[4]=Concast.GetLanAndCurrency();
    	getarr[5]=GroupID;
    	Log.d(THIS_FILE, "Send_GetRetireList getarr:"+getarr);
    	
    	sendMessageToService(MSG_VALBETOR_GetRetireList,getarr);
    }
    /**
     * Confirm is "Y" from a row's add button and "N" from its reject button; GroupID goes in slot
     * 5 and Confirm in slot 6.
     */
    public void Send_GroupVerifyConfirm_Req(String PhoneNo,String UDID,String AppName,String GroupID,String Confirm)
    { 
		CustomProgress.show(cloudmanager.this, this.getResources().getString(com.Valbetor.R.string.http_req_box_wait), false, null);
    	String[] getarr = new String[10];
    	getarr[0]=getResources().getString(com.Valbetor.R.string.httpurl_str_othe);
    	getarr[1]=PhoneNo;
    	getarr[2]=UDID;
    	getarr[3]=AppName;
    	getarr[4]=Concast.GetLanAndCurrency();
    	getarr[5]=GroupID;
    	getarr[6]=Confirm;
    	Log.d(THIS_FILE, "MSG_VALBETOR_GroupVerifyConfirm_Req getarr:"+getarr);
    	
    	sendMessageToService(MSG_VALBETOR_GroupVerifyConfirm_Req,getarr);
    }
    /**
     * Account goes in slot 5 and Password in slot 6; onClick fills them from receivenumber and
     * transferamount.
     */
    public void Send_GroupLogin_Req(String PhoneNo,String UDID,String AppName,String Account,String Password)
    { 
		CustomProgress.show(cloudmanager.this, this.getResources().getString(com.Valbetor.R.string.http_req_box_wait), false, null);
    	String[] getarr = new String[10];
    	getarr[0]=getResources().getString(com.Valbetor.R.string.httpurl_str_othe);
    	getarr[1]=PhoneNo;
    	getarr[2]=UDID;
    	getarr[3]=AppName;
    	getarr[4]=Concast.GetLanAndCurrency();
    	getarr[5]=Account;
    	getarr[6]=Password;
    	Log.d(THIS_FILE, "MSG_VALBETOR_GroupLogin_Req getarr:"+getarr);
    	
    	sendMessageToService(MSG_VALBETOR_GroupLogin_Req,getarr);
    }
    /**
     * Uses only the five common slots; the reply fills both group lists.
     */
    public void Send_GetGroupVerifyList(String PhoneNo,String UDID,String AppName)
    { 
		CustomProgress.show(cloudmanager.this, this.getResources().getString(com.Valbetor.R.string.http_req_box_wait), false, null);
    	String[] getarr = new String[10];
    	getarr[0]=getResources().getString(com.Valbetor.R.string.httpurl_str_othe);
    	getarr[1]=PhoneNo;
    	getarr[2]=UDID;
    	getarr[3]=AppName;
    	getarr[4]=Concast.GetLanAndCurrency();
    	Log.d(THIS_FILE, "MSG_VALBETOR_GetGroupVerifyList getarr:"+getarr);
    	
    	sendMessageToService(MSG_VALBETOR_GetGroupVerifyList,getarr);
    }
    /**
     * The card number typed into cardnumber goes in slot 5.
     */
    public void Send_GroupAdd_Req(String PhoneNo,String UDID,String AppName,String BindCard)
    { 
		CustomProgress.show(cloudmanager.this, this.getResources().getString(com.Valbetor.R.string.http_req_box_wait), false, null);
    	String[] getarr = new String[10];
    	getarr[0]=getResources().getString(com.Valbetor.R.string.httpurl_str_othe);
    	getarr[1]=PhoneNo;
    	getarr[2]=UDID;
    	getarr[3]=AppName;
    	getarr[4]=Concast.GetLanAndCurrency();
    	getarr[5]=BindCard;
    	Log.d(THIS_FILE, "MSG_VALBETOR_GroupAdd_Req getarr:"+getarr);
    	
    	sendMessageToService(MSG_VALBETOR_GroupAdd_Req,getarr);
    }
    public String ImageLoader_filepath="";
    public LinearLayout group_ly;
    public LinearLayout invitedgroup_ly;
    public LinearLayout joinedgroup_ly;
    /**
     * Both adapters share this holder; each fills only the buttons its row layout has, quit for
     * joined rows and add with reject for invited rows.
     */
    public static class ViewHolder {
		public ImageView groupimg_001;
		public TextView content_001;
		public Button add;
		public Button reject;
		public Button quit;

		private ViewHolder() {}
	}
	/**
	 * Draws joined-group rows from listItem_ioinedgroup, reusing recycled views through ViewHolder
	 * tags.
	 */
	public class JioinedgroupGroupAdapter extends SimpleAdapter {
		public Context mcontext;
		
		public JioinedgroupGroupAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to){ 
			super(context, data, resource, from, to);
			mcontext=context;

		}
		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated only when there is no view to recycle; the holder stored in
			// the tag spares later findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						com.Valbetor.R.layout.joinedgroupitem, null);

				holder = new ViewHolder();
				holder.groupimg_001 = (ImageView) convertView.findViewById(com.Valbetor.R.id.groupimg_001);
				holder.content_001 = (TextView) convertView.findViewById(com.Valbetor.R.id.content_001);
				holder.quit = (Button) convertView.findViewById(com.Valbetor.R.id.quit);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}



			if(position>=0&&position<=this.getCount())
			{
				// Each item is one of the maps built in the verify list reply, holding String
				// values under GroupName, GroupID and GroupPIC.
				HashMap<String, Object> map=(HashMap<String, Object>) this.getItem(position);

				String GroupName=(String) map.get("GroupName");
				String GroupID=(String) map.get("GroupID");
				String GroupPIC=(String) map.get("GroupPIC");


				holder.content_001.setText(GroupName);
				// The row's map is stored on the button and read back in the listener, so a
				// recycled button always acts on the group it was last bound to.
				holder.quit.setTag(map);
				holder.quit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, Object> map1=(HashMap<String, Object>) v.getTag();
						String GroupID = (String) map1.get("GroupID");
						
						UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
						AppName = getString(com.Valbetor.R.string.app_name1);
						String lastPhoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
						// Quitting sends a GetRetireList request for that group; its reply reloads
						// the lists on success.
						Send_GetRetireList(lastPhoneno, UDID, AppName,GroupID);

					}
				});
				Bitmap bitmap=null;
				// The ImageView is tagged with this row's picture URL before any loading, which
				// lets a finished download see whether the view has since been rebound to another
				// group.
				holder.groupimg_001.setTag(InfsPri+GroupID+"/"+GroupPIC);
				// Pictures are cached at GroupID + "/" + GroupPIC under ImageLoader_filepath; a
				// null result means not cached or not decodable.
				bitmap= decodeCachedPic(GroupID+"/"+GroupPIC);
				if(bitmap==null)
				{
					// no cached picture: draw the group's initials as a placeholder, then download it
					String number="";
					String firstname="";
					String lastname="";
					if(GroupName!=null&&GroupName.length()>0)
					{
						// Initials take the first character and the first character of the second
						// space-separated word: "Blue Team" gives "BT", "Solo" gives "S", and "A
						// B" gives "A" since the second word is empty. An empty or null name gives
						// "U".
						firstname=GroupName.substring(0, 1);
						String[] arr=GroupName.split(" ");
						if(arr.length>=2)
						{
							lastname=arr[1];
							if(lastname.length()>0)
								lastname=lastname.substring(0, 1);
						}
					}
					else
						firstname="U";

					number=firstname+lastname;
					Bitmap mbitmap=BitmapFactory.decodeResource(getResources(),  com.Valbetor.R.drawable.contact_bg);
					Bitmap smp =drawimage.drawTextToBitmap2(mbitmap, number);			
					holder.groupimg_001.setImageBitmap(
							SyncImageLoader.toRoundCorner(smp, 150));

					// The download is started every time the picture is missing from the cache,
					// including each rebind of the row.
					downimg(holder.groupimg_001,InfsPri+GroupID+"/"+GroupPIC,GroupID);
				}
				else
				{
					holder.groupimg_001.setImageBitmap(
							SyncImageLoader.toRoundCorner(bitmap, 150));
				}


			}


			return convertView;
		}
	}
	/**
	 * Draws invited-group rows from listItem_invitedgroup with add and reject buttons; the picture
	 * and placeholder logic matches JioinedgroupGroupAdapter.
	 */
	public class InvitedGroupAdapter extends SimpleAdapter {
		public Context mcontext;
		
		public InvitedGroupAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to){ 
			super(context, data, resource, from, to);
			mcontext=context;

		}
		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						com.Valbetor.R.layout.invitedgroupitem, null);

				holder = new ViewHolder();
				holder.groupimg_001 = (ImageView) convertView.findViewById(com.Valbetor.R.id.groupimg_001);
				holder.content_001 = (TextView) convertView.findViewById(com.Valbetor.R.id.content_001);
				holder.add = (Button) convertView.findViewById(com.Valbetor.R.id.add);
				holder.reject = (Button) convertView.findViewById(com.Valbetor.R.id.reject);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}



			if(position>=0&&position<=this.getCount())
			{
				HashMap<String, Object> map=(HashMap<String, Object>) this.getItem(position);

				String GroupName=(String) map.get("GroupName");
				String GroupID=(String) map.get("GroupID");
				String GroupPIC=(String) map.get("GroupPIC");


				holder.content_001.setText(GroupName);
				// Add and reject both answer the invitation through Send_GroupVerifyConfirm_Req
				// and differ only in the Confirm value.
				holder.add.setTag(map);
				holder.add.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, Object> map1=(HashMap<String, Object>) v.getTag();
						String GroupID = (String) map1.get("GroupID");
						
						UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
						AppName = getString(com.Valbetor.R.string.app_name1);
						String lastPhoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
						Send_GroupVerifyConfirm_Req(lastPhoneno, UDID, AppName,GroupID,"Y");

					}
				});
				holder.reject.setTag(map);
				holder.reject.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, Object> map1=(HashMap<String, Object>) v.getTag();
						String GroupID = (String) map1.get("GroupID");
						
						UDID = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
						AppName = getString(com.Valbetor.R.string.app_name1);
						String lastPhoneno = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
						Send_GroupVerifyConfirm_Req(lastPhoneno, UDID, AppName,GroupID,"N");

					}
				});
				Bitmap bitmap=null;
				// The URL tag serves the same stale-download check as in the joined adapter.
				holder.groupimg_001.setTag(InfsPri+GroupID+"/"+GroupPIC);
				bitmap= decodeCachedPic(GroupID+"/"+GroupPIC);
				if(bitmap==null)
				{
					// no cached picture: draw the group's initials as a placeholder, then download it
					String number="";
					String firstname="";
					String lastname="";
					// Same initials rule as the joined adapter: "Blue Team" becomes "BT", an empty
					// name becomes "U".
					if(GroupName!=null&&GroupName.length()>0)
					{
						firstname=GroupName.substring(0, 1);
						String[] arr=GroupName.split(" ");
						if(arr.length>=2)
						{
							lastname=arr[1];
							if(lastname.length()>0)
								lastname=lastname.substring(0, 1);
						}
					}
					else
						firstname="U";

					number=firstname+lastname;
					Bitmap mbitmap=BitmapFactory.decodeResource(getResources(),  com.Valbetor.R.drawable.contact_bg);
					Bitmap smp =drawimage.drawTextToBitmap2(mbitmap, number);			
					holder.groupimg_001.setImageBitmap(
							SyncImageLoader.toRoundCorner(smp, 150));

					downimg(holder.groupimg_001,InfsPri+GroupID+"/"+GroupPIC,GroupID);
				}
				else
				{
					holder.groupimg_001.setImageBitmap(
							SyncImageLoader.toRoundCorner(bitmap, 150));
				}


			}


			return convertView;
		}
	}
	/**
	 * Worker thread created in onCreate and quit in onDestroy; downimg posts its network work to
	 * this thread's handler.
	 */
	public RunInOtherThread runInOutherThread=null;
	/**
	 * Starts an asynchronous download of a group picture into ImageLoader_filepath + GroupID +
	 * "/". When it finishes, the picture is set on the given ImageView only if that view is still
	 * bound to the same picture URL. A GroupID
	 * that would resolve outside the cache folder stops here, before any network work.
	 */
	public void downimg(final ImageView groupimg_001,final String imageUrl,final String GroupID)
	{
		if(!isInsideCacheFolder(GroupID+"/"))
			return;
		runInOutherThread.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The download blocks on the worker thread; a null FileAddress means nothing is
				// shown and the placeholder stays.
				final String FileAddress=HttpDownLoad.downloadPicByhttp(imageUrl, ImageLoader_filepath+GroupID+"/", "group_image");

				if(FileAddress!=null)
				{
					// Results go back through handler so the ImageView is only touched on the main
					// thread.
					handler.post(new Runnable(){

						@Override
						public void run() {
							if(!imageUrl.equals(groupimg_001.getTag()))
								return;
							final Bitmap img;
							// The returned name is joined to the GroupID folder and goes through
							// decodeCachedPic, so it is held to the same cache folder check; an
							// undecodable file leaves the placeholder.
							img=decodeCachedPic(GroupID+"/"+FileAddress);

							if(img==null)
								return;

							Log.d(THIS_FILE," downimg *****************************:FileAddress"+ImageLoader_filepath+FileAddress);
							groupimg_001.setImageBitmap(
									SyncImageLoader.toRoundCorner(img, 150));
						}

					});
				}
			}
		});
	}
	/**
	 * Created with the activity, so it posts to the main thread's queue.
	 */
	public Handler handler = new Handler(); 

	private boolean isInsideCacheFolder(String relativePath) {
		try {
			// Canonical paths resolve ".." and links before comparing. With base /x/c, "g1/p.png"
			// resolves to /x/c/g1/p.png and passes, while "../d/p.png" resolves to /x/d/p.png and
			// fails. The separator suffix also stops a sibling such as /x/c2 from passing.
			String base = new File(ImageLoader_filepath).getCanonicalPath();
			String target = new File(ImageLoader_filepath + relativePath).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside the cache.
			return false;
		}
	}

	private Bitmap decodeCachedPic(String relativePath) {
		// Returns null both for a path outside the cache folder and for a file BitmapFactory
		// cannot read, so callers see either case as not cached.
		if(!isInsideCacheFolder(relativePath))
			return null;
		return BitmapFactory.decodeFile(ImageLoader_filepath + relativePath);
	}
}
