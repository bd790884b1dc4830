/*
 * Lets the user pick contacts from the local contacts database and forwards one message, described
 * by the starting Intent's extras, to each of them over XMPP. get_vsc_phone_book_for_chat builds
 * the row list with A–Z header rows. The search box filters those rows by name prefix against a
 * snapshot taken in onResume, and the adapter's checkboxes add or remove row maps in
 * sendgroupuser. The send button walks sendgroupuser, sends each packet through xmppsetting,
 * records chat history and file info through the DBAdapter opened in onCreate, broadcasts a change
 * notice and finishes. Contact icons load through SyncImageLoader, which is paused while the list
 * scrolls and released for the visible range when it stops.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.ContactsInfo;
import com.Valbetor.utils.DB_DATA_OP;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.SyncImageLoader;
import com.Valbetor.utils.TimeRender;
import com.Valbetor.utils.Xmpp_MsgBody;
import com.Valbetor.utils.xmppsetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class transferxmppmsg extends Activity 
{
	public static final String THIS_FILE = "transferxmppmsg";
	public ListView broadcast_listview = null;
	public EditText broadcast_contactindex = null;
	public ChatUserSimpleAdapter listItem_broadcast_Adapter = null;
	public Button xmpp_broadcast_send = null;
	
	public DBAdapter database = null;
	
	/**
	 * Rows the user has ticked, holding the same map objects as the list rows rather than
	 * positions, so choices survive filtering; the send button iterates this list.
	 */
	public ArrayList<HashMap<String, Object>> sendgroupuser = null;
	/**
	 * Filled in onResume from GetPhoneBook.getList_q(); the adapter is backed by
	 * listItem_vsc_chatuser, not by this list.
	 */
	public ArrayList<HashMap<String, Object>> listItem_chatuser = null;
	/**
	 * Backing list of the adapter: the phone-book build and the filter clear and refill this same
	 * object rather than replacing it, so the adapter keeps seeing the current rows.
	 */
	public ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	/**
	 * Unfiltered snapshot of all rows, taken once in onResume; every filter pass starts from it.
	 */
	public ArrayList<HashMap<String, Object>> g_listItem_back_chatuser =null;
	/**
	 * Scratch copy of the snapshot that the filter loop walks over.
	 */
	public ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser =null;
	public Button broadcast_chatwatch = null;
	/**
	 * Work list used only while building rows; it is emptied at the end of
	 * get_vsc_phone_book_for_chat.
	 */
	public List<Content_body> list_tmp = new ArrayList<Content_body>();
	
	public SyncImageLoader syncImageLoader;
	public SyncImageLoader.OnImageLoadListener imageLoadListener_vsc = new SyncImageLoader.OnImageLoadListener() {
		// Puts a loaded icon on the row whose tag equals the requested position; if that row has
		// scrolled off or been reused for another position, findViewWithTag returns null and the
		// bitmap is dropped.
		@Override
		public void onImageLoad(Integer t, Bitmap bitmap) {
			View view = broadcast_listview.findViewWithTag(t);
			if (view != null && bitmap != null) {
				ImageView iv_user_icon = (ImageView) view
						.findViewById(R.id.contactIcon);
				iv_user_icon.setBackgroundDrawable(new BitmapDrawable(
						getResources(), bitmap));
			}
		}

		// On failure the default contact icon is shown instead, found by the same tag lookup.
		@Override
		public void onError(Integer t) {
			View view = broadcast_listview.findViewWithTag(t);
			if (view != null) {
				ImageView iv_user_icon = (ImageView) view
						.findViewById(R.id.contactIcon);
				iv_user_icon.setBackgroundResource(R.drawable.contact_default_icon);
			}
		}

	};

	/**
	 * Pauses icon loading while the list moves and, once it stops, loads only the rows then on
	 * screen.
	 */
	public AbsListView.OnScrollListener onScrollListener_vsc = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 视图开始滚动
				Log.d(THIS_FILE, "SCROLL_STATE_FLING");
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 视图停止滚动
				Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
				loadImage_vsc();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 视图正在滚动
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transferxmppmsg);
		
		// Created before the adapter because getView reads the selection on every bind.
		sendgroupuser = new ArrayList<HashMap<String, Object>>();
		sendgroupuser.clear();
		// This connection stays open for the activity's life and is closed in onDestroy; the send
		// path writes history and file info through it.
		database = new DBAdapter(this);
        database.open();
    	
		broadcast_listview = (ListView)findViewById(R.id.broadcast_listview);
		broadcast_chatwatch = (Button)findViewById(R.id.broadcast_chatwatch);
		
		this.listItem_chatuser = new ArrayList<HashMap<String, Object>>();
		this.listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
		this.g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();
		
		// Must run before the adapter is built, since it fills listItem_vsc_chatuser with header
		// and contact rows.
		get_vsc_phone_book_for_chat();
		/*
		 * chatuser 要发送给名称 , 电话号码 , 是否选中
		 */
		listItem_broadcast_Adapter = new ChatUserSimpleAdapter(this, 
				listItem_vsc_chatuser, R.layout.select_chatuser_item, 
				new String[]{"contactIcon", "name", "number", "operate_option"},
				new int[]{R.id.contactIcon, R.id.name, R.id.phonenumber, R.id.operate_option});
		broadcast_listview.setAdapter(this.listItem_broadcast_Adapter);
		broadcast_listview.setOnScrollListener(onScrollListener_vsc);
		
		// Created after setAdapter but still inside onCreate; rows are first bound only after
		// onCreate returns, and getView uses this loader.
		syncImageLoader = new SyncImageLoader(this);
		
		broadcast_chatwatch.setOnClickListener(new View.OnClickListener()
		{		
			public void onClick(View v) 
			{
				transferxmppmsg.this.finish();
			}
		});
		
		// The clear icon starts hidden and is shown only while the search box has text.
		ImageView iv_edittext_clear = (ImageView)findViewById(R.id.edittext_contactindex_clear);
		iv_edittext_clear.setVisibility(View.GONE);
		
		iv_edittext_clear.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v) 
			{
				// Clearing the text fires afterTextChanged, which hides this icon and, once the
				// snapshot exists, restores the full list.
				transferxmppmsg.this.broadcast_contactindex.getText().clear();//清空内容					
			}
		});
		
		broadcast_contactindex = (EditText)findViewById(R.id.broadcast_contactindex);
		broadcast_contactindex.addTextChangedListener(new TextWatcher()
		{

			public void afterTextChanged(Editable s)
			{
				String index = transferxmppmsg.this.broadcast_contactindex.getText().toString();
				ImageView iv_edittext_clear = (ImageView)findViewById(R.id.edittext_contactindex_clear);
				if(index.length() > 0)
				{
					iv_edittext_clear.setVisibility(View.VISIBLE);
				}
				else
				{
					iv_edittext_clear.setVisibility(View.GONE);
				}	
				
				// g_listItem_back_chatuser is only set in onResume, so no filtering happens until
				// then. It is filled from the list built in get_vsc_phone_book_for_chat.
				if(g_listItem_back_switch_chatuser != null && transferxmppmsg.this.listItem_vsc_chatuser != null 
						&& g_listItem_back_chatuser != null)
			    {
			    	// Rebuilds listItem_vsc_chatuser in place with a case-insensitive prefix match
			    	// on "name". Typing "jo" keeps "John" and "joan" but not "Bob Jones", and it
			    	// drops header "J" because "J" does not start with "JO"; typing only "j" keeps
			    	// that header.
			    	synchronized(transferxmppmsg.this.listItem_vsc_chatuser)
			    	{
			    		g_listItem_back_switch_chatuser.clear();
				    	g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);
				    	transferxmppmsg.this.listItem_vsc_chatuser.clear();
				    	if(index != null && index.length() > 0)
				    	{
				    		
				    		for(HashMap<String, Object> item : g_listItem_back_switch_chatuser)
				    		{
				    			String mnumber = (String)item.get("name");
				    			if(mnumber != null && mnumber.toUpperCase().indexOf(transferxmppmsg.this.broadcast_contactindex.getText().toString().toUpperCase()) == 0)
				    		    {
				    			    transferxmppmsg.this.listItem_vsc_chatuser.add(item);
				    		    }
				    		}
				    		
				    	}
				    	else
				    	{
				    		// Empty text restores every row from the snapshot.
				    		transferxmppmsg.this.listItem_vsc_chatuser.addAll(g_listItem_back_chatuser);
				    	}
			    	}
					transferxmppmsg.this.listItem_broadcast_Adapter.notifyDataSetChanged();
			    }
			}
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after)
			{				
				
			}
			public void onTextChanged(CharSequence s, 
					int start, int before, int count)
			{

			}
		});
		
		((Button)findViewById(R.id.xmpp_broadcast_send)).setOnClickListener(new View.OnClickListener()
		{			
			// The name and number strings built first are only logged.
			public void onClick(View v) 
			{
				String username = "";
				String usernumber = "";
				
				for(int i=0;i < sendgroupuser.size();i++)
				{
					username = username + sendgroupuser.get(i).get("name") + ";";
					usernumber = usernumber + sendgroupuser.get(i).get("mapnumber") + "|";					
				}
				
				Log.d(THIS_FILE, "xmpp_broadcast_send username:" + username);
				Log.d(THIS_FILE, "xmpp_broadcast_send usernumber:" + usernumber);
				
				// Everything sent comes from the Intent that started this activity: getSendmessage
				// is the body and getMessageType goes in as the subject.
				Intent sharedata = transferxmppmsg.this.getIntent();
				
			    String getFilename = sharedata.getStringExtra("filetype");
				String getFileURL = sharedata.getStringExtra("fileurl");
				String getThumbnailUrl = sharedata.getStringExtra("thumburl");
				String getFileSize = sharedata.getStringExtra("filesize");
				String getMessageType = sharedata.getStringExtra("message_type");
				String getSendmessage = sharedata.getStringExtra("message_text");
				String getFileLocation = sharedata.getStringExtra("filepath");
				String getGeoLocation = sharedata.getStringExtra("GeoLocation");
				String getstickename = sharedata.getStringExtra("stickername");
				byte [] getbmp = sharedata.getByteArrayExtra("thumbjpg");	
				
				HashMap <String, Object> sharemap = new HashMap<String, Object>();
				sharemap.put("subject", getMessageType);//subject
				sharemap.put("filesize", getFileSize);
				sharemap.put("stickername", getstickename);//biaoqing 名字
				sharemap.put("thumbnailurl",getThumbnailUrl);
				sharemap.put("filetype", getFilename);    /// filetype
				sharemap.put("fileurl", getFileURL);      
				// geolocation is added to the map only when that extra was supplied.
				if(getGeoLocation != null)
				{
					sharemap.put("geolocation", getGeoLocation);
				}
				Log.d(THIS_FILE,"SetSendxmmpSendPacketForPhoto send:"+getMessageType+"fileurl:"+getFileURL);
				Log.d(THIS_FILE,"SetSendxmmpSendPacketForPhoto send:"+getMessageType+"thumbnailurl : "+getThumbnailUrl +" GeoLocation:"+getGeoLocation);
		   	    
				// The thumbnail is decoded once and reused for every recipient; it stays null when
				// no thumbjpg extra was given.
				Bitmap oldbmp = null;
				if(getbmp != null)
				{//////生成图
					oldbmp = BitmapFactory.decodeByteArray(getbmp, 0, getbmp.length);
				}
				
				// For each recipient, "name" is passed on as number and "mapnumber" as nickname,
				// the address handed to xmppsetting; rows whose "mapnumber" is null are skipped
				// entirely.
				for(int i=0;i < sendgroupuser.size();i++)
				{
					String number = (String)sendgroupuser.get(i).get("name");
					String nickname = (String)sendgroupuser.get(i).get("mapnumber");
					if(nickname != null)
					{
						// The returned id ties the chat-history row and the file-info row to this
						// sent packet.
						String jid = xmppsetting.sendPacket_Voice_Msg(nickname, getSendmessage, getMessageType, sharemap);
						ContactsInfo qc = DB_DATA_OP.getPhoneContactsByname(transferxmppmsg.this, number);
						// Falls back to the bundled contacts icon when no phone contact matches
						// the name.
						Bitmap defaultBmp_position0 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_button_contacts);
						if(qc != null)
						{
							defaultBmp_position0 = qc.Getphoto();
						}
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("stickername", getstickename);
						SaveMsgbroadcastToDb(getSendmessage, jid, oldbmp,number,
								defaultBmp_position0, nickname, getMessageType,
								getThumbnailUrl, getGeoLocation, data);
						
						// Type "1" is treated as a text message; any other type with a non-empty
						// file URL also gets a file-info row marked "D".
						if(!getMessageType.equalsIgnoreCase("1") && getFileURL != null && getFileURL.length() > 0)//不是文本消息 就行数据库保存
				    	{
				    		ContentValues fvalues = DB_DATA_OP.ValuesForFileInfo(transferxmppmsg.this,jid, getFilename, getFileSize, getFileURL, getFileLocation, "D", number, getThumbnailUrl, "");
				    		if(fvalues != null)
				    		{
				    			database.InsertFileInfo(fvalues);
				    		}
				    	}
						
						// One broadcast per recipient tells listeners that chat data changed.
						Intent broadcastIntent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						broadcastIntent.putExtra("notify","notify-change");
						transferxmppmsg.this.sendBroadcast(broadcastIntent);
					}
				}
				
				// The activity closes even when nothing was selected, in which case nothing is
				// sent.
				transferxmppmsg.this.finish();
			}
		});
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closes the connection opened in onCreate.
		database.close();
		this.finish();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		listItem_chatuser.clear();
		
		// getList_q is read on every resume, but the snapshot below is taken only on the first,
		// from the rows built in onCreate, so later resumes keep that first snapshot.
		listItem_chatuser.addAll(GetPhoneBook.getList_q());
		if(listItem_chatuser != null && listItem_chatuser.size() > 0)
		{
			Log.d(THIS_FILE, "listItem_chatuser:" + listItem_chatuser.size());
			Log.d(THIS_FILE, "username:" + listItem_chatuser.get(0).get("name"));
		}
		listItem_broadcast_Adapter.notifyDataSetChanged();
		
		if(g_listItem_back_chatuser == null)
	    {
	    	Log.d(THIS_FILE, "number_userqq*************************** :" + GetPhoneBook.GetItemNumber());
	    	g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
	    	g_listItem_back_chatuser.addAll(listItem_vsc_chatuser);
	    	
	    }
		
	}
	
	/**
	 * Adapter over listItem_vsc_chatuser that binds rows itself, inflating transferxmppmsgitem
	 * instead of the layout passed to the constructor; the from/to mapping given to SimpleAdapter
	 * is not used by this getView.
	 */
	public class ChatUserSimpleAdapter extends SimpleAdapter 
	{
		public Context mcontext;
		public ChatUserSimpleAdapter(Context context,  
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) 
		{
			
			super(context, data, resource, from, to);
			this.mcontext = context;
		}
	
		@Override
		public View getView(final int radioposition, View convertView,
				ViewGroup parent) 
		{
			if (convertView == null) 
			{
			    convertView = LayoutInflater.from(mcontext).inflate(R.layout.transferxmppmsgitem, null);
			}
			
			// Views are looked up again on each bind; the view's tag is set to the position, which
			// the icon listener matches to find the row.
			ViewHolder holder = new ViewHolder();
			holder.checkbox_cb = (CheckBox)convertView.findViewById(R.id.checkbox_cb);
			holder.title_icon = (ImageView)convertView.findViewById(R.id.contactIcon);
			holder.username = (TextView)convertView.findViewById(R.id.name);
			holder.phonenumber = (TextView)convertView.findViewById(R.id.phonenumber);
			holder.index_icon = (ImageView)convertView.findViewById(R.id.operate_option);
			
			convertView.setTag(radioposition); 
			
			// The listener captures this bind's position and, when clicked, reads whatever
			// listItem_vsc_chatuser holds at that index.
			holder.checkbox_cb.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CheckBox cb = (CheckBox)v;
					if(radioposition >= 0 && radioposition < transferxmppmsg.this.listItem_vsc_chatuser.size())
					{
						HashMap<String, Object> checkmap = transferxmppmsg.this.listItem_vsc_chatuser.get(radioposition);

						Log.d(THIS_FILE, "number :" + checkmap.get("number")+ " radioposition:"+radioposition);
						Log.d(THIS_FILE, "name :" + checkmap.get("name"));
						
						
						// Unticking removes the first selected entry whose "number" equals this
						// row's; ticking appends the row's own map object.
						if(cb.isChecked() == false)
						{
							for(int i = 0; i < sendgroupuser.size(); i++)
							{
								if(sendgroupuser.get(i).get("number").equals(checkmap.get("number")))
								{
									sendgroupuser.remove(i);
									break;
								}
							}
						}
						else
						{
							sendgroupuser.add(checkmap);
						}
						
						
					}
					Log.d(THIS_FILE, "sendgroupuser size:" + sendgroupuser.size());
					
				}});
			
			// Header rows carry the number "del"; they get a highlighted background and hide the
			// checkbox, icon and number, so they can't be selected.
			final Map<String, Object> mapvalue = transferxmppmsg.this.listItem_vsc_chatuser.get(radioposition);		
			String numberphone = (String)mapvalue.get("number");

			
			if(numberphone.equalsIgnoreCase("del"))
			{
				convertView.setBackgroundColor(Color.rgb(254, 208, 87));
				holder.checkbox_cb.setVisibility(View.GONE);
				// 0xffffff has zero alpha, so these backgrounds are transparent.
				holder.title_icon.setBackgroundColor(0xffffff);
				holder.index_icon.setBackgroundColor(0xffffff);
				holder.username.setText((String)mapvalue.get("name"));
				holder.phonenumber.setVisibility(View.GONE);
				holder.title_icon.setVisibility(View.GONE);
				Log.d("mySimpleAdapter", "mySimpleAdapter:"+numberphone+"  position:"+radioposition);
			}
			else
			{
				// A recycled view may have been a header, so every colour and visibility is set
				// again here.
				convertView.setBackgroundColor(Color.WHITE);
				holder.title_icon.setBackgroundResource(R.drawable.contact_default_icon);
				holder.username.setText((String)mapvalue.get("name"));
				holder.phonenumber.setText((String)mapvalue.get("number" ));
				holder.phonenumber.setVisibility(View.VISIBLE);
				holder.title_icon.setVisibility(View.VISIBLE);
				
				holder.checkbox_cb.setVisibility(View.VISIBLE);
				// Every bind sets the box from sendgroupuser, where the selection is kept.
				holder.checkbox_cb.setChecked(sendgroupuser.contains(mapvalue));
				// The key combines number, "[vsc]" and name; the position is what the listener
				// later matches against the row tag.
				syncImageLoader.loadImage(radioposition, numberphone + "[vsc]" +(String)mapvalue.get("name"),imageLoadListener_vsc);
			
			}

			return convertView;
		}
	}

	public static class ViewHolder
	{
		public CheckBox checkbox_cb;
		public ImageView title_icon;
		public TextView username;
		public TextView phonenumber;
		public ImageView index_icon;

		private ViewHolder()
		{
		}
	}

	/**
	 * Returns 1 when any entry in list_tmp has a name starting with mchar, ignoring case, and 0
	 * otherwise; a null name or null mchar never matches.
	 */
	public int haveexistchar(String mchar)
	{
		int haveexist = 0;
		for(int i =0;i < list_tmp.size(); i++)
		{
			Content_body cb = (Content_body) list_tmp.get(i);
			String username = cb.getKey();
			if(username != null && mchar != null && username.toUpperCase().indexOf(mchar.toUpperCase()) == 0)
		    {
				haveexist = 1;
		    	break;
		    }
		}
		return haveexist;
	}
	
	/**
	 * Loads contacts through a local DBAdapter that shadows the field and is closed here. Null
	 * names and numbers become empty, and entries with both empty are skipped. A contact with only
	 * a number is kept under an empty name and sorts first. Always returns 0.
	 */
	public int get_vsc_phone_book_for_chat()
	{
		listItem_vsc_chatuser.clear();
		list_tmp.clear();
		DBAdapter database = new DBAdapter(this);
        database.open();
		List<contactbody>   mlinkman= database.getListContacts();
		Iterator<contactbody> iter=mlinkman.iterator();
		while (iter.hasNext())
		{
			contactbody vcs = iter.next();
			if(vcs.username == null)
			{
				vcs.username = "";
			}
			if(vcs.usernumber == null)
			{
				vcs.usernumber = "";
			}
			
			if(!(vcs.username.length() == 0 && vcs.usernumber.length() == 0))
			{
				// The address goes into matchphonenumber, which later becomes the row's
				// "mapnumber"; the last two arguments fill titlepicid and indexpicid.
				list_tmp.add(new Content_body(vcs.username, vcs.usernumber, vcs.useraddr,2131165747L, 2131165560L));
				Log.d(THIS_FILE, "contact :" + vcs.id);
				Log.d(THIS_FILE, "contact :" + vcs.username);
				Log.d(THIS_FILE, "contact :" + vcs.usernumber);
			}
			
			
		}
		database.close();
		
		// add a letter header row for each initial that has contacts
		for(int i = 0; i < 26; i++)
		{
			// Only A to Z are checked, so names starting with a digit or another script get no
			// header row.
			char mfb = (char)('A' + i);
			
			int ht = haveexistchar(String.valueOf(mfb));
			if( ht == 1 )
			{
				list_tmp.add(new Content_body(String.valueOf(mfb),"del","",0,0));
			}
		}
		
		// Sorting by name, ignoring case, puts each header before the names it starts: alice, Bob
		// and amy with headers A and B sort to A, alice, amy, B, Bob.
		ContentComparator cptmp = new ContentComparator();
		Collections.sort(list_tmp,cptmp);
		
		
		// The filter matches on "name", and the send path reads "name" and "mapnumber".
		for(int j=0;j<list_tmp.size();j++)
		{
			Content_body content_for = (Content_body)list_tmp.get(j);
			HashMap<String, Object> map = new HashMap<String, Object>();					
			map.put("name", content_for.username); //用户名
			map.put("number", content_for.phonenumber);
			map.put("ischeck", "false");//是否选择
		    map.put("mapnumber", content_for.matchphonenumber); //用户号码			
			listItem_vsc_chatuser.add(map);
								
		}
		list_tmp.clear();
		
		return 0;
	}
	
	/**
	 * Orders by name ignoring case, returning 1, 0 or -1; when either name is null it returns -1,
	 * though names built in get_vsc_phone_book_for_chat are never null.
	 */
	public class ContentComparator implements Comparator<Object>
	{
		@Override
		public int compare(Object lhs, Object rhs)
		{
			Content_body ldd = (Content_body)lhs;
			Content_body rdd = (Content_body)rhs;
			if(ldd.getKey() != null && rdd.getKey() != null)
			{
				if(ldd.getKey().compareToIgnoreCase(rdd.getKey()) > 0)
				{
					return 1;
				}
				else if(ldd.getKey().compareToIgnoreCase(rdd.getKey()) == 0)
				{
					return 0;
				}
			}
			
			return -1;
		}
		
	}
	
	
	/**
	 * One contact or header row during the build; getKey, the name, drives both sorting and header
	 * detection.
	 */
	public class Content_body
    {
    	public String username;
    	public String phonenumber;
    	public String matchphonenumber;
    	public long titlepicid;
    	public long indexpicid;
    	   	
    	public Content_body(String uname,String fonenumber, String matchnumber, long titleid,long indexid)
    	{
    		username = uname;
    		this.phonenumber = fonenumber;
    		this.matchphonenumber = matchnumber;
    		titlepicid = titleid;
    		indexpicid = indexid;
    	}
    	 public String getKey()
    	 {
    	        return username;
    	 } 
    	
    }
	
	/**
	 * Writes one outgoing chat-history row per recipient, filling the body with the sender name,
	 * "O", the formatted current time, text, subject, packet id, thumbnail URL, decoded thumbnail,
	 * location and contact photo. buddyphone becomes the send number, the unread count is "0", and
	 * a sticker name is set only when data is non-empty. Nothing is inserted if no ContentValues
	 * come back; it always returns 0.
	 */
	public int SaveMsgbroadcastToDb(String sendmsg, String jid_broadcast,Bitmap oldbmp,String broadcastname,Bitmap defaultBmp_position0, String buddyphone,String subject, String thumburl, String geolocation, HashMap<String, Object>data)
	{
		Log.d(THIS_FILE,"SaveMsgToDb SendMsg:"+sendmsg+" sendername:"+broadcastname);
		Xmpp_MsgBody sendbody = new Xmpp_MsgBody();
		String getdaytime = getResources().getString(R.string.xmpp_chat_datetime_format);
	    sendbody.FillBody(broadcastname, "O",TimeRender.getDate(getdaytime),sendmsg,subject, null, "B",jid_broadcast, null, null,thumburl,oldbmp,null,null,geolocation,defaultBmp_position0);

		sendbody.setSendnumber(buddyphone);
		sendbody.setUnreadmsgacc("0");
		if(data != null && data.size() > 0)
		{
			sendbody.setstickername((String)data.get("stickername"));
		}
		ContentValues values = DB_DATA_OP.ChatValuesForChatSessiomHistory(this, sendmsg, broadcastname, "O", defaultBmp_position0, TimeRender.getDate(getdaytime), sendbody, "OUTGOING");
		if(values != null)
		{
			database.insertchathistory(values);
			Log.d(THIS_FILE,"SaveMsgToDb insertchathistory:"+sendmsg+" sendername:"+broadcastname);
		}//end of insertchathistory
		
		return 0;
	}
	
	/**
	 * Clamps the last visible position to the last row index (20 rows with 20 reported gives 19),
	 * sets that range on the loader and unlocks it so pending icons load.
	 */
	public void loadImage_vsc()
	{
		int start = broadcast_listview.getFirstVisiblePosition();
		int end = broadcast_listview.getLastVisiblePosition();
		if (end >= listItem_vsc_chatuser.size())
			end = listItem_vsc_chatuser.size() - 1;
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}
	
}
