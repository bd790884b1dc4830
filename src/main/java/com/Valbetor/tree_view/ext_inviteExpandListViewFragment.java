/*
 * Shows the user's invite list as an expandable list of three groups (verify, member, retire)
 * fetched from a bound HTTP service, and lets the user add a number to the verify group or delete
 * a listed number. The fragment binds to httpgetdataserver in onResume and unbinds in onPause. On
 * connect it registers httpdailerMessenger as the reply target and, unless a fetch has already
 * succeeded, sends request 200039. Add and delete both send request 200040 and record the pending
 * edit in g_map, g_groupPosition, g_childPosition and opr_type. The reply handler reads these to
 * change ext_invite_list only after the server answers "00", then calls notifyDataSetChanged on
 * the adapter built over that list.
 */
package com.Valbetor.tree_view;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Valbetor.R;
import com.Valbetor.ui.CountryCode_name;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.httpgetdataserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ext_inviteExpandListViewFragment extends Fragment  implements ext_inviteExpandableListViewAdapter.Onext_inviteViewListener  {

	/**
	 * Log tag for every message here, and also the ModuleName sent to the service when this
	 * fragment registers.
	 */
	public static final String THIS_FILE = "ext_inviteExpandListViewFragment";


	public static int GET_HTTP_DATA_STATE = 0;
	public ExpandableListView listview;
	public LinearLayout ly_enter_countrycode;
	public AutoCompleteTextView countrycode_txt;
	public EditText user_phonenumber,user_name;
	/**
	 * Country code chosen in the picker. The add button does nothing while it is empty, and it is
	 * cleared when a typed number already starts with it.
	 */
	public String g_country = "";
	public ext_inviteExpandableListViewAdapter adapter;
	/**
	 * Groups shown by the list. After a successful fetch they are, in order, verify, member and
	 * retire. Each extension holds a GroupName and Items, a list of maps with DeptName, PhoneNo
	 * and PhoneName.
	 */
	public List<extension> ext_invite_list=new ArrayList<extension>() ;
    
	/**
	 * Request code for the country picker. Its result is used only when the picker returns result
	 * code 100.
	 */
	public static final int REQUEST_GET_COUNTRYCODE = 999;
	/**
	 * Message codes shared with the service. Register and unregister carry httpdailerMessenger as
	 * replyTo, MSG_SET_INT_VALUE carries a request, and replies arrive as MSG_SET_STRING_VALUE.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE =3;
	public static final int MSG_SET_STRING_VALUE = 4;
	
	
	
	public Handler handler=new Handler();
	/**
	 * Member being added. The add button builds it, and it is appended to the verify group only
	 * when the 200040 reply reports success.
	 */
	public HashMap<String, Object> g_map=new HashMap<String, Object>();
	public long press_time=0;
	
	/**
	 * True from a successful bindService until the next unbind. sendMessageToService drops
	 * requests while it is false.
	 */
	public boolean mhttpgetIsBound=false;
	/**
	 * Reply target given to the service in every register, unregister and request message.
	 */
	public final Messenger httpdailerMessenger = new Messenger(
			new httpClientHandler_dailer());
	
	/**
	 * Handles the service replies; only MSG_SET_STRING_VALUE is acted on. Its Bundle carries
	 * requestid, which tells a fetch reply (200039) from an add or delete reply (200040), and
	 * str1, which holds the JSON body.
	 */
	public class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
		
			case MSG_SET_STRING_VALUE:
				com.Valbetor.utils.Log.d(THIS_FILE, "testhttp getresult result    Balance $" +  msg.getData().getString("balance") + "  Charge $"+  msg.getData().getString("charge") +  "  requestid-"+msg.getData().getString("requestid")+ 
						"  Min.Rate-"+ msg.getData().getString("rate") +  "  AreaName-"+msg.getData().getString("areacode")+ 
						"  MaxTalkTime-"+ msg.getData().getString("min")  +  "  ErrorCode-"+msg.getData().getString("errorcode")+
						  "  NewAccount-"+msg.getData().getString("newAccount"));				
				com.Valbetor.utils.Log.d(THIS_FILE, "handleMessage result ErrorCode :" + msg.getData().getString("errorcode"));
				
				
				
				// The wait dialog shown by both request methods is dismissed for any reply, before
				// its body is checked.
				CustomProgress.dimiss();
				if(msg.getData().getString("requestid").equals("200039")) //GetGroupMemberlist
				{
//					1.MemberList
//					2.VerifyList
//					3.RetireList
//					4.RetCode
//					5.RetMessage
					
					
					HashMap<String, Object> map=new HashMap<String, Object>();
					String str=msg.getData().getString("str1");
					com.Valbetor.utils.Log.d(THIS_FILE, ">MSG_VALBETOR_GetGroupMemberlist str:"+str);
					
				
					// A list stays null when its key is missing or JSON null. The loops below then
					// produce an empty group for it.
					JSONArray myjarr_MemberList = null, myjarr_VerifyList = null, myjarr_RetireList = null;
					// RetCode defaults to "-1", so a body that fails to parse or lacks RetCode
					// counts as a failure.
					String retCode = "-1", retmsg_err=""; 
					try{
						myjarr_RetireList = null;
	    			    myjarr_MemberList = null; 
	    			    myjarr_VerifyList = null;
				  		JSONObject myJsonObject =  new JSONObject(str);
				  		if(!myJsonObject.isNull("RetireList"))
				  		{
				  			myjarr_RetireList = myJsonObject.getJSONArray("RetireList");
				  		}				  		
						if(!myJsonObject.isNull("MemberList"))
				  		{
				  			myjarr_MemberList = myJsonObject.getJSONArray("MemberList");
				  		}				  		
						//VerifyList
						if(!myJsonObject.isNull("VerifyList"))
				  		{
				  			myjarr_VerifyList = myJsonObject.getJSONArray("VerifyList");
				  		}						
					  	if(!myJsonObject.isNull("RetCode")){retCode = myJsonObject.getString("RetCode");}					  	
						if(!myJsonObject.isNull("RetMessage")){retmsg_err = myJsonObject.getString("RetMessage");}
					
						}
						catch(JSONException e)
						{
					  		e.printStackTrace();
						}
					
						// On failure nothing is shown and have_req_data stays false, so the next
						// service connection, after a pause and resume, fetches again.
						if((retCode==null) || !retCode.equalsIgnoreCase("00")) 
				  		{
							return ;					
				  		}
						
						// Set before the groups are built, so later connections skip the fetch.
						have_req_data = true;
						ArrayList<HashMap<String, Object>> news_list = new ArrayList<HashMap<String, Object>>();
						news_list.clear();
						// Every row of a group carries its group title in DeptName. The add button
						// later finds the verify group by comparing GroupName with this same
						// string.
						String group_verify_name=getString(R.string.verifylist);
					//VerifyList
					if(myjarr_VerifyList!=null)
				  	for(int i=0;i<myjarr_VerifyList.length();i++){
						String phone_no = "",phone_name = "";
						HashMap<String, Object> group_map=new HashMap<String, Object>();//组件map
				  		// An entry that fails to parse is logged and left out, and the rest of the
				  		// array is still read. The map is added only as the last step.
				  		try 
				  		{
			
			  				
					  		JSONObject  group  =  myjarr_VerifyList.getJSONObject(i);//得到第k个记录
						 	
					  		
					  		if(!group.isNull("PhoneNo")){phone_no = group.getString("PhoneNo");}
							if(!group.isNull("PhoneName")){phone_name = group.getString("PhoneName");}
							
							
							//配置信息
							group_map.put("DeptName", group_verify_name);
							group_map.put("PhoneNo", phone_no);
							group_map.put("PhoneName", phone_name);
							
							news_list.add(group_map);//获取列表
							
		
				  		}catch(JSONException e)
					  		{
								com.Valbetor.utils.Log.d(THIS_FILE,  ">MSG_VALBETOR_GroupPhoneList_req JSONException:"+e);
					  			e.printStackTrace();
				
					  		}
		
				  	}
					// The verify group is appended even when VerifyList was absent. A successful
					// fetch therefore always appends exactly three groups, empty or not.
					extension ext1=new extension();
					ext1.GroupName=group_verify_name;
					ext1.Items=news_list;		  		
					ext_invite_list.add(ext1);
				  	
			    	//MemberList
					ArrayList<HashMap<String, Object>> news_list2 = new ArrayList<HashMap<String, Object>>();
					news_list2.clear();
					String group_member_name=getString(R.string.memberList);
				  	if(myjarr_MemberList!=null)
				  	for(int j=0;j<myjarr_MemberList.length();j++){
				  		String phone_no = "",phone_name = "";
						HashMap<String, Object> group_map1=new HashMap<String, Object>();//组件map
				  		try 
				  		{
			
			  				
					  		JSONObject  group  =  myjarr_MemberList.getJSONObject(j);//得到第k个记录
						 	
					  		
					  		if(!group.isNull("PhoneNo")){phone_no = group.getString("PhoneNo");}
							if(!group.isNull("PhoneName")){phone_name = group.getString("PhoneName");}		
							
							//配置信息
							group_map1.put("DeptName", group_member_name);
							group_map1.put("PhoneNo", phone_no);
							group_map1.put("PhoneName", phone_name);
							
							news_list2.add(group_map1);//获取列表
							
		
				  		}catch(JSONException e)
					  		{
								com.Valbetor.utils.Log.d(THIS_FILE,  ">MSG_VALBETOR_GroupPhoneList_req JSONException:"+e);
					  			e.printStackTrace();
				
					  		}
					
		
				  	}
				  	  		extension ext2=new extension();
							ext2.GroupName=group_member_name;
							ext2.Items=news_list2;
							ext_invite_list.add(ext2);
					  	
				  	//RetireList
				  	 
					ArrayList<HashMap<String, Object>> news_list3 = new ArrayList<HashMap<String, Object>>();
					news_list3.clear();
					String group_retire_name=getString(R.string.retireList);
				  	if(myjarr_RetireList!=null)
				  	for(int k=0;k<myjarr_RetireList.length();k++){
				  		String phone_no = "",phone_name = "";
						HashMap<String, Object> group_map2=new HashMap<String, Object>();//组件map
				  		try 
				  		{
			
			  				
					  		JSONObject  group  =  myjarr_RetireList.getJSONObject(k);//得到第k个记录
						 	
					  		
					  		if(!group.isNull("PhoneNo")){phone_no = group.getString("PhoneNo");}
							if(!group.isNull("PhoneName")){phone_name = group.getString("PhoneName");}
                            
							
							//配置信息
							group_map2.put("DeptName", group_retire_name);
							group_map2.put("PhoneNo", phone_no);
							group_map2.put("PhoneName", phone_name);
							
							news_list3.add(group_map2);//获取列表
							
		
				  		}catch(JSONException e)
					  		{
								com.Valbetor.utils.Log.d(THIS_FILE,  ">MSG_VALBETOR_GroupPhoneList_req JSONException:"+e);
					  			e.printStackTrace();
				
					  		}
		
				  	}
						  
				    		extension ext=new extension();
							ext.GroupName=group_retire_name;
							ext.Items=news_list3;
		
							ext_invite_list.add(ext);
					    	
							
							// One redraw, after all three groups are appended.
							adapter.notifyDataSetChanged();
												
							com.Valbetor.utils.Log.d(THIS_FILE,  ">MSG_VALBETOR_GetGroupMemberlist news_group_list:"+news_list3);
					
				}
				else
					if(msg.getData().getString("requestid").equals("200040")) //SetGroupMemberlist
					{
	//				1.Result
	//				2.RetCode
	//				3.RetMessage
						
						HashMap<String, Object> map=new HashMap<String, Object>();
						String str=msg.getData().getString("str1");
						com.Valbetor.utils.Log.d(THIS_FILE, ">MSG_VALBETOR_SetGroupMemberlist str:"+str);
						
						
						// These defaults make an unparsable body count as a failure that shows
						// "Failed" in the error dialog.
						String retCode= "-1", retMessage="Failed";
						
						try{
							
							JSONObject myJsonObject =  new JSONObject(str);
							
						  	if(!myJsonObject.isNull("RetCode")){retCode = myJsonObject.getString("RetCode");}					  	
						  	if(!myJsonObject.isNull("RetMessage")){retMessage = myJsonObject.getString("RetMessage");}
							
						}
						catch(JSONException e)
						{
					  		e.printStackTrace();
						}
						// On failure the server's RetMessage is shown. The list is left unchanged,
						// and the pending edit in g_map, g_groupPosition and opr_type is kept.
						if((retCode==null) || !retCode.equalsIgnoreCase("00")) 
				  		{
							Dialog loginDialog = new MsgErrorshowDialog(getActivity(), retMessage, 1001);	
			    			
			    			loginDialog.getWindow();
			    			loginDialog.show();	
							return ;					
				  		}	
						
						// The edit is applied only if g_groupPosition still names a group with
						// items, and for a delete only if g_childPosition lies inside that group.
						// Otherwise a success reply changes nothing and shows no dialog. Example:
						// after confirming a delete of child 2 in group 1, the third row of the
						// second group is removed.
						if(  (g_groupPosition>=0) && (g_groupPosition<ext_invite_list.size()) && (ext_invite_list.get(g_groupPosition).Items!=null) && ((opr_type!=1)||(opr_type==1 && g_childPosition<ext_invite_list.get(g_groupPosition).Items.size() && g_childPosition>=0)) ){
							if(opr_type==1){//上一次操作为删除
								ext_invite_list.get(g_groupPosition).Items.remove(g_childPosition);
							}
							
							if(opr_type==2){//上一次操作为添加
								// Adds the same map object that the add button built. Each add
								// creates a new g_map, so rows do not share a map.
								ext_invite_list.get(g_groupPosition).Items.add(g_map);
							}
							// Resetting the positions makes a repeated success reply fail the
							// check above, so one edit is applied at most once.
							g_groupPosition=-1;
							g_childPosition=-1;
							adapter.notifyDataSetChanged();
							
							
							// The success dialog shows the server's RetMessage, or "Failed" if the
							// reply had none.
							Dialog loginDialog = new MsgErrorshowDialog(getActivity(), retMessage, 1001);	
				    		loginDialog.getWindow();
			    			loginDialog.show();	
						  	
				    		com.Valbetor.utils.Log.d(THIS_FILE,  ">MSG_VALBETOR_GroupPhoneList_req news_group_list:"  );
						}	
						
					}
					
					
					
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	/**
	 * Gives a fresh empty list. It runs before the adapter is created, so the adapter is built
	 * over this list.
	 */
	private void initData() {
		ext_invite_list=new ArrayList<extension>();
	}


    @Override
    public View onCreateView(  LayoutInflater layout, ViewGroup arg1,
    	    Bundle arg2)
    {
    com.Valbetor.utils.Log.d(THIS_FILE, "onCreateView:");
    // Inflated without attaching to the container. Its child views are looked up later, in
    // onActivityCreated, through the activity rather than through this view.
    final View v = layout.inflate(R.layout.ext_invite_frmg, arg1, false);
    return v;
    }

    /**
     * Takes the picked country: countrycode fills g_country, and countryname, with "---" and
     * single quotes removed, is shown with the code in parentheses. Example: name "---Spain" and
     * code "34" are shown as "Spain(34)".
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	if(requestCode == REQUEST_GET_COUNTRYCODE && resultCode==100)
    	{
	    	String countrycode1 = intent.getStringExtra("countrycode");
	    	String countryname = intent.getStringExtra("countryname");
	    	com.Valbetor.utils.Log.d(THIS_FILE, "onActivityResult requestCode:"+requestCode+" countrycode1:"+countrycode1+" countryname:"+countryname);
	    	if(countryname!=null)
	    		countryname = countryname.replaceAll("---", "");
	    	if(countryname!=null)
	    		countryname = countryname.replaceAll("'", "");
			countrycode_txt.setText(countryname+"("+ countrycode1+")");
			// A null code leaves the previous g_country in place.
			if(countrycode1!=null)
	    		g_country = countrycode1;
						
	    	}
       
    	
    }
     @SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState){
    	  super.onActivityCreated(savedInstanceState);
    	  com.Valbetor.utils.Log.d(THIS_FILE, "onActivityCreated:");
    	  
    	  // The list is reset and have_req_data cleared here, so a recreated view fetches the
    	  // groups again on the next service connection.
    	  initData();
    	  have_req_data = false;
    	  
  		listview = (ExpandableListView) getActivity().findViewById(R.id.tree_view_simple);
  		ly_enter_countrycode = (LinearLayout) getActivity().findViewById(R.id.ly_enter_countrycode);
  		countrycode_txt = (AutoCompleteTextView)getActivity().findViewById(R.id.countrycode_txt);
		// Both the text field and its surrounding row open the country picker, whose result
		// arrives in onActivityResult.
		countrycode_txt.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		    	Intent loginIntent = new Intent(getActivity(),
		    	   		CountryCode_name.class);
		    	   		startActivityForResult(loginIntent, REQUEST_GET_COUNTRYCODE);
				
			}
		});  	
		ly_enter_countrycode.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		    	Intent loginIntent = new Intent(getActivity(),
		    	   		CountryCode_name.class);
		    	   		startActivityForResult(loginIntent, REQUEST_GET_COUNTRYCODE);
				
			}
		});  	
		user_phonenumber = (EditText)getActivity().findViewById(R.id.user_phonenumber);
		user_name = (EditText)getActivity().findViewById(R.id.user_name);
		
		
		//btn_invite_add
		getActivity().findViewById(R.id.invite_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// All three inputs are required. If any is empty, the tap does nothing and shows
				// no message.
				if(user_phonenumber.getText().length()==0 || user_name.getText().length()==0 || g_country.length()==0)
				{					
					return;
				}
				
				g_map = new HashMap<String, Object>();
				String group_verify_name=getString(R.string.verifylist);
				g_map.put("DeptName", group_verify_name);
				// Leading zeros are stripped first. Example with g_country "44": input "0123"
				// gives "123", stored as "44123"; input "0044123" gives "44123", which already
				// starts with the code and is stored as is.
				String str_phone = user_phonenumber.getText().toString().replaceAll("^0*", "");
				
				// number already carries the country code
				if(str_phone.indexOf(g_country)==0)
				{
					countrycode_txt.getText().clear();
					g_country = "";					
				}
				
				g_map.put("PhoneNo", g_country+""+ str_phone);
				g_map.put("PhoneName", user_name.getText().toString());
				
				
				// Read back from g_map, so the request sends exactly what the verify group will
				// show on success.
				String phone_no = g_map.get("PhoneNo").toString();
				String name_str = g_map.get("PhoneName").toString();					
				
				// Every request sends the device's ANDROID_ID, the app name resource and the
				// stored PhoneNo as the host number.
				String deviceID = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
				String g_appstr = getString(com.Valbetor.R.string.app_name1);
				String host_no = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
				
				// Adds always go to the group titled like the verify list. Before a successful
				// fetch there is no such group, so the add is dropped before any request is sent.
				g_groupPosition = -1;
				for(int i=0;i<ext_invite_list.size();i++){
					if(ext_invite_list.get(i).GroupName.equalsIgnoreCase(group_verify_name)){
						g_groupPosition = i;//把选中的位置标记
						break;
					}									
				}
				
				if(g_groupPosition==-1){
					return;
				}
				
				SetGroupMemberlist(host_no, deviceID, g_appstr, phone_no, name_str,"A");
				
				// The inputs are cleared right after sending, before the reply arrives, so a
				// failed add also leaves them empty.
				user_phonenumber.getText().clear();
				user_name.getText().clear();
				
				g_childPosition = -1;
				// Marks the pending edit as an add. g_childPosition plays no part in an add.
				opr_type = 2;
			}
		});
		
		
	    // Created after initData, so it reads the same list the reply handler fills.
	    adapter = new ext_inviteExpandableListViewAdapter(ext_invite_list,getActivity());
	    

	    adapter.setext_inviteViewListener(this);
	    listview.setGroupIndicator(null);
	    listview.setAdapter(adapter);
	    
	    listview.setSelector(R.drawable.builtgroup);
	    
	    // Both branches return false, so the list keeps its default expand and collapse on every
	    // group tap.
	    listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				com.Valbetor.utils.Log.d(THIS_FILE, "ext_inviteExpandListViewFragment onGroupClick groupPosition*****************************:"+groupPosition);
				
				if(groupPosition<0 || groupPosition>= ext_invite_list.size()){
					return false;
				}

				return false;
			}
		});
	    
	    
	    listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id)
			{
			       // Stores the tapped position in static fields of the adapter class, shared by
			       // every instance, then redraws the list. Returning false leaves the click
			       // unconsumed.
			       ext_inviteExpandableListViewAdapter.onclick_child_index=childPosition;
			       ext_inviteExpandableListViewAdapter.onclick_group_index=groupPosition;
			       if(adapter!=null)
			       adapter.notifyDataSetChanged();
					com.Valbetor.utils.Log.d(THIS_FILE, "ext_inviteExpandListViewFragment setOnChildClickListener   childPosition*****************************:"+childPosition+" groupPosition:"+groupPosition);
					return false;
				}
			});

	    listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
	    	
		});		
	    // View.OnScrollChangeListener exists only from API 23, which the NewApi suppression on
	    // this method covers. Both scroll listeners are empty.
	    listview.setOnScrollChangeListener(new View.OnScrollChangeListener(){

			@Override
			public void onScrollChange(View v, int scrollX, int scrollY,
					int oldScrollX, int oldScrollY) {

				
			}});

	}    	
	/**
	 * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
	 */
	public  ext_inviteExpandListViewFragment(){
		
	}
	public void onAttach(Activity activity) {
		com.Valbetor.utils.Log.d(THIS_FILE, "onAttach onAttach:");
		super.onAttach(activity);
	}
	
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	      	// Cleared here and again in onActivityCreated, so a new instance fetches on its first
	      	// service connection.
	      	have_req_data = false;
	        // Built here, before onResume binds the service, because onServiceConnected and both
	        // request methods read the host number and session token from it.
	        prefProviderWrapper = new PreferencesProviderWrapper(getActivity());
	    }	
	 public void onDestroy() {
		 com.Valbetor.utils.Log.d(THIS_FILE, "onDestroy onDestroy:");
		    super.onDestroy();
	 }
	 
	 
		public void onDestroyView() {
			com.Valbetor.utils.Log.d(THIS_FILE, "onDestroyView onDestroyView:");
			super.onDestroyView();
		}
		@Override
		public void onDetach() {
			com.Valbetor.utils.Log.d(THIS_FILE, "onDetach onDetach:");
			super.onDetach();
		}
		@Override
		public void onLowMemory() {
			super.onLowMemory();
		}
		@Override
		public void onPause() {
			// The reply messenger is unregistered and the service unbound on every pause, so
			// replies are received only between onResume and onPause.
			com.Valbetor.utils.Log.d(THIS_FILE, "doUnbindhttpgetService onPause:");
			doUnbindhttpgetService();			
			super.onPause();
		}
		@Override
		public void onResume() {
			com.Valbetor.utils.Log.d(THIS_FILE, "doBindhttpgetService onResume:");
			// Binding leads to onServiceConnected, which registers this fragment and may start the
			// fetch.
			doBindhttpgetService();			
			super.onResume();
		}
		@Override
		public void onStart() {
			com.Valbetor.utils.Log.d(THIS_FILE, "onStart onStart:");
			super.onStart();
		}
		@Override
		public void onStop() {
			com.Valbetor.utils.Log.d(THIS_FILE, "onStop onStop:");
			super.onStop();
		}
	 
		
		/**
		 * Pending edit shared by the add button, the delete dialog and the 200040 reply handler.
		 * opr_type 1 means deleting child g_childPosition of group g_groupPosition; opr_type 2
		 * means adding g_map to group g_groupPosition.
		 */
		public int g_groupPosition = -1;
		public int g_childPosition = -1;
		public int opr_type = -1;

		/**
		 * Called by the adapter through Onext_inviteViewListener for a member row. It opens a
		 * confirmation dialog that carries the row's map and its positions.
		 */
		@Override
		public void onItemClick(int groupPosition, int childPosition, HashMap<String, Object> item, View v) {
				Dialog test_dia = new SetDelUserDialog(getActivity(), item,"",groupPosition,childPosition);

				test_dia.getWindow();
				test_dia.show(); 
		}
		
		  /**
		   * Confirmation dialog for deleting one member. The positions captured when it opened are
		   * the ones later recorded for the reply handler.
		   */
		  public class SetDelUserDialog extends Dialog implements android.view.View.OnClickListener{
				
				public Context context = null;
				public String showmsg="";
				public HashMap<String, Object>map=new HashMap<String, Object>();
				public int groupPosition=-1;
				public int childPosition=-1;
				public SetDelUserDialog(Context context,HashMap<String, Object>map,String showmsg,int groupPosition,int childPosition ) {
					super(context);
					this.context = context;
					this.map = map;
					this.showmsg = showmsg;
					this.groupPosition=groupPosition;
					this.childPosition=childPosition;
					com.Valbetor.utils.Log.d(THIS_FILE, "SetDelUserDialog msg_str:--" + map+" showmsg:"+showmsg);
					
				}
				
				
				 public String errMsg ="";

				@Override
				public void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					// Must come before setContentView, because window features cannot be requested
					// once content is set.
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.ext_table_del_user);				
					WindowManager.LayoutParams params = getWindow().getAttributes();
					Button back_ok = (Button) findViewById(R.id.login_hihi_ok);
					Button back_no = (Button) findViewById(R.id.login_cancel);
					  
					getWindow().setBackgroundDrawableResource(android.R.color.transparent);  					
					back_no.setOnClickListener(this);
					back_ok.setOnClickListener(this);	
					
					
					TextView error_msg_show = (TextView)findViewById(R.id.error_msg_show); 
					
					
					com.Valbetor.utils.Log.d(THIS_FILE, " getHeight:--" + ((Activity)context).getWindowManager().getDefaultDisplay().getHeight());
					com.Valbetor.utils.Log.d(THIS_FILE, " getWidth:--" + ((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
					
					// The dialog is 95% of the display width, truncated to an int. For a display
					// 1080 px wide that is 1026 px.
					params.width =  (int)(((Activity)context).getWindowManager().getDefaultDisplay().getWidth()*0.95);
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					com.Valbetor.utils.Log.d(THIS_FILE, " height:--" + params.height +" width:"+params.width);
					
					getWindow().setAttributes(params);					
				} 

				
				
				
				/**
				 * Confirm sends a "D" request with the row's number and name, then records the
				 * positions and opr_type 1. Any other click only dismisses the dialog.
				 */
				public void onClick(View view){
					switch (view.getId()){
						case R.id.login_hihi_ok: 
							//这个是真正操作删除的
							String deptName = (String) map.get("DeptName");
							String phone_no = (String) map.get("PhoneNo");
							String name_str = (String) map.get("PhoneName");							
							
							String deviceID = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
							String g_appstr = getString(com.Valbetor.R.string.app_name1);
							String host_no = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
							
							SetGroupMemberlist(host_no, deviceID, g_appstr, phone_no, name_str,"D");
							
							// Recorded right after sending. The 200040 reply handler uses them to
							// remove the row once the server answers "00".
							g_groupPosition = groupPosition;
							g_childPosition = childPosition;
							opr_type = 1;
						
							dismiss();
							break;
						case R.id.login_cancel:
							dismiss();	      	    
							break;
						default: 
							dismiss();	   						
							break;
						}			
				}
			}


		/**
		 * Binds through the application context with BIND_AUTO_CREATE. mhttpgetIsBound is set from
		 * bindService's return value, not from the connection callback.
		 */
		public void doBindhttpgetService() {
			com.Valbetor.utils.Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
			mhttpgetIsBound = getActivity().getApplicationContext().bindService(new Intent(getActivity() , httpgetdataserver.class ), mConnection_callingcard_http,
			           Context.BIND_AUTO_CREATE );
			com.Valbetor.utils.Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
		}

		public void doUnbindhttpgetService() {
			com.Valbetor.utils.Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		      // Does nothing unless bound. When a service messenger exists, it first asks the
		      // service to drop httpdailerMessenger, ignoring a service that has already died, and
		      // then unbinds.
		      if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it, then now is the time to unregister.
			if (mService_callingcard_dailer != null) {
			   try {
			          Message msg = Message.obtain(null,MSG_UNREGISTER_CLIENT);
			          msg.replyTo = httpdailerMessenger;
			          mService_callingcard_dailer.send(msg);
			        } catch (RemoteException e) {
			          // There is nothing special we need to do if the service has crashed.
			        }
			}
			// Detach our existing connection.
			if(mConnection_callingcard_http!=null)
			 	if(mhttpgetIsBound)
			 		getActivity().getApplicationContext().unbindService(mConnection_callingcard_http);
			 	
			 	// The flag is reset whenever the bound check passed, whether or not unbindService
			 	// ran.
			 	mhttpgetIsBound = false;
		      }
		}


		/**
		 * Requests are dropped, and the progress dialog dismissed, when the service is unbound or
		 * not connected yet. The request id travels in arg1 and the parameter array in obj.
		 */
		private void sendMessageToService(int msg_req_id,String []getarr) {
			
			if (mhttpgetIsBound) {
				
				if (mService_callingcard_dailer != null) {
				try {
					com.Valbetor.utils.Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
					Message msg = Message.obtain(null,MSG_SET_INT_VALUE,msg_req_id, 0,getarr);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
					return;
				} catch (RemoteException e) {
				  // There is nothing special we need to do if the service has crashed.
				}
				}
			}
			// Also reached when the send throws RemoteException.
			CustomProgress.dimiss();
		}
		/**
		 * Set in onServiceConnected and nulled in onServiceDisconnected. While it is null,
		 * requests are dropped.
		 */
		public Messenger mService_callingcard_dailer = null;
		/**
		 * True once a fetch reply has reported "00". While it is false, every service connection
		 * sends a new fetch.
		 */
		public boolean have_req_data = false;
		public PreferencesProviderWrapper prefProviderWrapper;

		public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		  public void onServiceConnected(ComponentName className, IBinder service) {
		    // Called when the connection with the service has been established.
			  com.Valbetor.utils.Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
		     
		    // Wraps the service binder, and every later request goes through this messenger.
		    mService_callingcard_dailer = new Messenger(service);
		    com.Valbetor.utils.Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
		    try {
		          // Registration carries this fragment's tag as ModuleName, with
		          // httpdailerMessenger as the reply target.
		          Message msg = Message.obtain(null,MSG_REGISTER_CLIENT);
		          msg.replyTo = httpdailerMessenger;
		          Bundle bd = new Bundle();
		          bd.putString("ModuleName", THIS_FILE);
		          msg.setData(bd);
		          mService_callingcard_dailer.send(msg);
		          
		          // Fetches only while no fetch has succeeded. GetGroupMemberlist shows the wait
		          // dialog, which the reply handler dismisses.
		          if(!have_req_data)
		          {
		        	String deviceID = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
		        	String g_appstr = getString(com.Valbetor.R.string.app_name1);
		 			String host_no = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");					
		        	GetGroupMemberlist(host_no, deviceID, g_appstr);
		          }
		        } catch (RemoteException e) {
		          // In this case the service has crashed before we could even do anything with it; we can count on soon being disconnected (and then reconnected if it can be restarted) so there is no need to do anything here.
		        }
		  }

		  // Nulling the messenger makes sendMessageToService drop requests until the next
		  // connection, while mhttpgetIsBound stays true.
		  public void onServiceDisconnected(ComponentName className) {
		    // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
		    mService_callingcard_dailer = null;
		  }
		};


		/**
		 * Shows the wait dialog, then sends request 200040 with a ten-slot array. The slots are:
		 * URL resource, host number, device ID, app name, language and currency string, session
		 * token, member number, member name, operation ("A" for add or "D" for delete) and a
		 * trailing null.
		 */
		public void SetGroupMemberlist(String host_no, String deviceID, String g_appstr,String phone_no,String name_str,String oprtype) {
			
			
			CustomProgress.show(getActivity(), getResources().getString(com.Valbetor.R.string.http_req_box_wait), false, null);
			
//				SetGroupMemberlist
				
//				httpurl
//				PhoneNo      ---host  
//				DeviceID
//				AppName
//				LanAndCurrency
//				sessionToken
//				PhoneNo_2	
//				PhoneName
//				oprtype
				String sessionId = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
				String retStr = getResources().getString(com.Valbetor.R.string.httpurl_str_othe);
				
				String [] sp = new String [] {retStr, host_no, deviceID, g_appstr, Concast.GetLanAndCurrency(),sessionId,phone_no,name_str,oprtype,null};
				
				com.Valbetor.utils.Log.d(THIS_FILE, "MSG_VALBETOR_SetGroupMemberlist getarr:"+sp);

		sendMessageToService(200040, sp);
		
	}
		
		/**
		 * Uses the same array layout as SetGroupMemberlist, with the member and operation slots
		 * left null, sent as request 200039. Its reply builds the three groups.
		 */
		public void GetGroupMemberlist(String host_no, String deviceID, String g_appstr) {
			
			
			CustomProgress.show(getActivity(), getResources().getString(com.Valbetor.R.string.http_req_box_wait), false, null);
						
//				GetGroupMemberlist
					
//					httpurl
//					PhoneNo
//					DeviceID
//					AppName
//					LanAndCurrency
//					sessionToken
					
					String sessionId = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");
					String retStr = getResources().getString(com.Valbetor.R.string.httpurl_str_othe);
					
					String [] sp = new String [] {retStr, host_no, deviceID, g_appstr, Concast.GetLanAndCurrency(),sessionId,null,null,null,null};
					
					com.Valbetor.utils.Log.d(THIS_FILE, "MSG_VALBETOR_GetGroupMemberlist getarr:"+sp);

					sendMessageToService(200039, sp);
		
	}		
}
