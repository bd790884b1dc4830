/*
 * Shows the device's phone contacts as a list with letter section headers and a search box, and
 * returns the picked contact to the caller. Contact queries go through an AsyncQueryHandler,
 * posted with a 100 ms delay on mHandler; onQueryComplete rebuilds listItem_all_contact and
 * attaches a fresh ListAdapter that snapshots it. Rows request photos from SyncImageLoader, and
 * imageLoadListener fills them in and shows an extra icon when the local database knows the
 * number. A tap either returns the contact's vCard at once with result 1002 (when started with
 * qrcode "1") or opens a confirm dialog that returns it with result 1001.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.SyncImageLoader;
import com.Valbetor.utils.httpgetdataserver;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * The click handler, the query callback and the send dialog all share listItem_all_contact,
 * getlookupkey and qrcode. Row positions in the list match adapter positions only because each
 * adapter is built from this list right after the list is refilled.
 */
public class share_contact extends Activity {

    public static final String THIS_FILE = "share_contact";
	public EditText groupchat_contactindex=null;
    public GroupChatSimpleAdapter listItem_groupchat_Adapter=null;
    
    public ImageButton xmpp_groupchat_send=null;
    /**
     * Comes from the "qrcode" extra and stays null when the extra is absent. Only the exact value
     * "1" switches a tap to returning the vCard immediately.
     */
    public String qrcode="";
    public HashMap<String, Object>selectmember = null;
	public Button groupchat_chatwatch=null;				
	/**
	 * Set to null when open() throws, and imageLoadListener checks for null and isOpen() before
	 * querying.
	 */
	public DBAdapter vsc_database =null;
	/**
	 * Static, so it is shared by every instance of this activity; it is set to 1 when the initial
	 * contact load is posted.
	 */
	public static int is_contact_load;
    /**
     * Refilled in place under its own lock by onQueryComplete. The click handler indexes it with
     * the tapped position.
     */
    public ArrayList<HashMap<String, Object>> listItem_all_contact;
    public ListView phonebook_listview_all = null;
    /**
     * Replaced with a new ListAdapter on each query result; loadImage clamps its range with this
     * adapter's count.
     */
    public BaseAdapter adapter;
	/**
	 * Lookup key of the last tapped row (in the non-qrcode path). The dialog's send button reads
	 * it instead of getting the key passed in, and it may be null.
	 */
	public String getlookupkey="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_contact);
        selectmember=new HashMap<String, Object>();
        selectmember.clear();
        vsc_database = new DBAdapter(this);
        try{
        vsc_database.open();
        }
        catch (SQLException e) {
        	// A null database makes imageLoadListener skip the number lookup, so the list still
        	// works without it.
        	vsc_database=null;
        }
		phonebook_listview_all = (ListView)findViewById(R.id.groupchat_listview);
        groupchat_chatwatch=(Button)this.findViewById(R.id.groupchat_chatwatch);
		TextView xmpp_groupchat_send111=(TextView)this.findViewById(R.id.xmpp_groupchat_send111);
        Intent intent = getIntent();
        String groupchatname = intent.getStringExtra("groupname");
        String send_msg_operate = intent.getStringExtra("operate");
        // The header and label are relabelled only when both extras are present; otherwise the
        // layout's own text stays.
        if( groupchatname != null && send_msg_operate != null)
        {
        	groupchat_chatwatch.setText(groupchatname);
        	xmpp_groupchat_send111.setText(send_msg_operate);
        }
        qrcode=intent.getStringExtra("qrcode");
        // Runs after the extras are applied, so in qrcode mode the label shows
        // R.string.qrcodesetting even when an "operate" extra was also given.
        if(qrcode!=null&&qrcode.equals("1"))
        {
	        xmpp_groupchat_send111.setText(R.string.qrcodesetting);
        }
        listItem_all_contact = new ArrayList<HashMap<String,Object>>();
        asyncQuery =new MyAsyncQueryHandler(getContentResolver());
        syncImageLoader = new SyncImageLoader(share_contact.this);
		// Starts the unfiltered load; rows appear only once onQueryComplete runs.
		PostHandlerphonebookdata_init(1);
		    phonebook_listview_all.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int arg2,
	                    long arg3)
	            {	
	                //全部联系人列表
            		String username="";
            		String usernumber="";
	                // Ignores taps whose position lies past the current list. Example: after a
	                // search leaves 3 rows, position 3 returns without doing anything.
	                if(listItem_all_contact.size()<=arg2)
	                {
	                	return ;
	                }
	                if(qrcode!=null&&qrcode.equals("1"))
	                {
	                    HashMap<String, Object> item = listItem_all_contact.get(arg2);
	                	username=(String) item.get("name");
                		usernumber=(String)item.get("number");
	            		String lookupkey=(String)item.get("LOOKUP_KEY");
	            		Log.d(THIS_FILE,"getlookupkey:"+lookupkey);
	            		// Without a lookup key nothing is returned and the activity stays open.
	            		if(lookupkey==null)
	            		{
	                		
	            			return ;
	            		}
	                	// Starts empty so the caller gets "" rather than null when getVCF fails.
	                	String vcardstring ="";
                		String getvcardstring=getVCF(lookupkey);
                		 if(getvcardstring!=null)
                		 {
                			 vcardstring=vcardstring+getvcardstring;
                		 }
	                	// Reuses the launching intent as the result, so putExtras adds these keys
	                	// next to whatever extras the caller sent.
	                	final Intent intent = getIntent();
	       				Bundle data=new Bundle();
	       				data.putString("username", username);
	       				data.putString("vcardstring", vcardstring);
	       				data.putString("usernumber", usernumber);
	       				 intent.putExtras(data);
	       				// Result code 1002 marks the qrcode path; the dialog's send button uses
	       				// 1001.
	       				setResult(1002, intent);
	       				finish();
	       				
         				return;	
	                }
		    		HashMap<String, Object> item = listItem_all_contact.get(arg2);
	         		String number=(String)item.get("number");
	         		String usename=(String)item.get("name");
	         		Log.d(THIS_FILE,"number :"+item.get("number")+" radioposition:"+arg2);
	         		Log.d(THIS_FILE,"name :"+item.get("name"));
					// Stored in the field because Share_contact_sendDialog reads getlookupkey when
					// Send is pressed.
					getlookupkey=(String)item.get("LOOKUP_KEY");
					Log.d(THIS_FILE,"getlookupkey *********:"+getlookupkey);
					Dialog share_contact_sendDialog_iview = new Share_contact_sendDialog(share_contact.this,usename,number);
			        Window window = share_contact_sendDialog_iview.getWindow();
			        // Touches outside the dialog do not close it, so only its buttons end it.
			        share_contact_sendDialog_iview.setCanceledOnTouchOutside(false);
			        window.setWindowAnimations(R.style.updowntylelogin);
			        share_contact_sendDialog_iview.show();
	            }
	        });
		// Closes without calling setResult, so the caller gets the default cancelled result.
		groupchat_chatwatch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
		        finish();		
			}
		});	
		groupchat_contactindex=(EditText)findViewById(R.id.groupchat_contactindex);
		groupchat_contactindex.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
	           // Every edit runs a new name search. An empty box becomes the pattern "%%", which
	           // matches every non-null display name and so brings back the full list.
	           String groupchat_contactindex111=groupchat_contactindex.getText().toString();
	           PostHandlermatchphonebook(groupchat_contactindex111);
			}
		});
    	// Like the header button, it finishes without a result.
    	Button group_chat_select_done = (Button)findViewById(R.id.group_chat_select_done);
    	group_chat_select_done.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
    }
    @Override
	public void onPause()
	{
		super.onPause();
	    // hideSoftInputFromWindow needs a window token, so the keyboard is closed only while the
	    // search field is still attached to a window.
	    TextView xmpp_say_what=(TextView)this.findViewById(R.id.groupchat_contactindex);
	    InputMethodManager inputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    if ((xmpp_say_what!=null)&&(xmpp_say_what.getWindowToken()!=null))
	    {
	      inputMgr.hideSoftInputFromWindow(xmpp_say_what.getWindowToken(), 
	                                       0);
	    }		
	}
    @Override
    public void onDestroy() {
		// Closes the database only when open() succeeded in onCreate.
		if(vsc_database !=null)
		{
			vsc_database.close();
		}
		super.onDestroy();
        this.finish();
    }
    @Override
    public void onResume() {
    	super.onResume();

    }
    /**
     * Builds the contact's vCard URI by appending the lookup key to Contacts.CONTENT_VCARD_URI,
     * opens it read-only through the ContentResolver, and decodes the bytes with the platform
     * default charset. Returns null for a null or empty key or when any step throws.
     */
    private String getVCF(String lookupKey) {  
    	  if (lookupKey == null || lookupKey.length() == 0)
    	   return null;  

    	  Log.i(THIS_FILE,"getVCF:" + lookupKey);
    	  Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,  
    	    lookupKey);  
    	  AssetFileDescriptor fd;
    	  try {
    	   fd = this.getContentResolver().openAssetFileDescriptor(uri, "r");
    	   FileInputStream fis = fd.createInputStream();  
    	   // The provider may give no length and a read may return part of the card, so it is
    	   // read to the end.
    	   String VCard = new String(httpgetdataserver.readAll(fis));  
    	   Log.d(THIS_FILE,"VCard:" + VCard);
    	   return VCard;
    	  } catch(Exception e) {
    		  e.printStackTrace();
    	  }  

    	  return null;
    	}
    /**
     * Holder for the rows inflated by GroupChatSimpleAdapter, kept in each row's tag.
     */
    public static class ViewHolder {
        public ImageView title_icon;
        public TextView username;
        public TextView phonenumber;
        public ImageView index_icon;
        public CheckBox checkbox_cb;

        private ViewHolder() {
        }
    }
    public SyncImageLoader syncImageLoader;

	/**
	 * Limits image loading to the rows now on screen, then calls unlock. Example: visible
	 * positions 10 to 20 with an adapter count of 15 clamp end to 14, so the range passed is 10 to
	 * 14.
	 */
	public void loadImage() 
	{
		int start = phonebook_listview_all.getFirstVisiblePosition();
		int end = phonebook_listview_all.getLastVisiblePosition();		
		if (end >= adapter.getCount()) 
		{
			end = adapter.getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}
	
	public AsyncQueryHandler asyncQuery;
	
    /**
     * Finds the row by its position tag, which getView resets on every bind. A recycled row that
     * now shows another position is therefore not found, and a late bitmap lands on nothing.
     */
    public SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() 
    {
    	public void onImageLoad(Integer t, Bitmap bitmap) 
    	{
            View view = phonebook_listview_all.findViewWithTag(t);
            ImageView imageView;
    		if (view != null && bitmap != null) 
    		{
    				imageView = (ImageView) view.findViewById(R.id.imageView);
    				imageView.setImageBitmap(bitmap);
    		}
            // Checks whether the row's number is known to the local database, so the extra icon
            // that getView hid can be shown again.
            if ( view != null && vsc_database!=null&&vsc_database.isOpen())
            {
                ImageView xcallimage;
                xcallimage = (ImageView) view.findViewById(R.id.topxcallicon);
        		 String mystring =((TextView) (view.findViewById(R.id.number))).getText().toString() ;
        		 if (mystring == null)
        		 {
        			 mystring="";
        		 }
        		 // Removes commas, spaces, dashes and plus signs before the lookup. Example: "+1
        		 // 234-567" becomes "1234567".
        		 while(0<=mystring.indexOf(","))
        		 {
        			 mystring=mystring.replaceAll(",", "");
        		 }
        		 while(0<=mystring.indexOf(" "))
        		 {
        			 mystring=mystring.replaceAll(" ", "");
        		 } 
        		 while(0<=mystring.indexOf("-"))
        		 {
        			 mystring=mystring.replaceAll("-", "");
        		 } 
        		 if(0<=mystring.indexOf("+"))
        		 {
        			 mystring=mystring.replaceAll("\\+", "");
        		 }
        		 // A cursor with at least one row makes the icon visible; otherwise the icon stays
        		 // hidden as getView left it.
        		 Cursor c1= vsc_database.GetusernameByname(mystring);
        		 if (c1!=null)
        		 {
        			 if (c1.getCount()>0)
        			 {
                 		 xcallimage.setVisibility(View.VISIBLE);
                 		 c1.close();
        			 }
        		 }
            }
    	}

		// Puts R.drawable.ic_launcher into the row still showing position t in place of the
		// default contact image.
		public  void  onError(Integer t) 
		{
            View view = phonebook_listview_all.findViewWithTag(t);
    		if (view != null ) 
    		{
    				ImageView imageView = (ImageView) view	.findViewById(R.id.imageView);
    				imageView.setImageResource(R.drawable.ic_launcher);
    		}
		}
    };
    /**
     * 滚动时不加载图片
     */
    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() 
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) 
        {
        	switch (scrollState) 
    		{
    		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
    			Log.d(THIS_FILE,"SCROLL_STATE_FLING");
    			syncImageLoader.lock();
    			break;
    		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
    			Log.d(THIS_FILE,"SCROLL_STATE_IDLE");
    			loadImage();
    			break;
    		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    			syncImageLoader.lock();
    			break;
    		default:
    			break;
    		}
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) 
        {
        }
    };
    /**
     * Created on the UI thread in onCreate. AsyncQueryHandler runs queries on a worker thread and
     * delivers onQueryComplete back on this handler's thread, so the callback may touch views. The
     * other overrides only defer to the base class.
     */
    public class MyAsyncQueryHandler extends AsyncQueryHandler {
        public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr); 
		}
        @Override
        public Handler createHandler(Looper looper) { 
        	return super.createHandler(looper); 
        }
     @Override
     public void handleMessage(Message msg)
     {
		super.handleMessage(msg);
     }
     @Override
     public void onDeleteComplete(int token, Object cookie, int result)
     {
		super.onDeleteComplete(token, cookie, result);
     }
     @Override
     public void onInsertComplete(int token, Object cookie, Uri uri)
     {
		super.onInsertComplete(token, cookie, uri);
     }
     @Override
     public void onUpdateComplete(int token, Object cookie, int result)
     {
		super.onUpdateComplete(token, cookie, result);
     }
    	 @Override
         public void onQueryComplete(int token, Object cookie, Cursor cursor) {
         	Log.i(THIS_FILE, "onQueryComplete dsd******** token token:" + token );
         	// A null or empty cursor empties the list, so a search with no matches shows no rows.
         	if (cursor != null && cursor.getCount() > 0) 
         	{
         		Log.i(THIS_FILE, "onQueryComplete ******************* cookie begin:" + cookie );
         		//全部联系人列表
                List<Map<String, ?>> adapter111 =new ArrayList<Map<String, ?>>();
                HashMap<String, Object> temp_contact_hashmap;
                String name;
        		String number;
        		String sort_key;
        		long contact_id;
        		long photo_id;
        		String lookupKey;
        		cursor.moveToFirst();
                // Used only as a set of numbers already added, for the dedup above.
                HashMap<String,String> phonecontactmap = new HashMap<String,String>();
                phonecontactmap.clear();
                ArrayList<HashMap<String, Object>> listItem_all_contact_temp = new ArrayList<HashMap<String,Object>>();
                listItem_all_contact_temp.clear();
                for (int ie = 0; ie < cursor.getCount(); ie++)
                {
                    cursor.moveToPosition(ie);
                    name = cursor.getString(1);  
                    number = cursor.getString(2);
                    sort_key =cursor.getString(3);
                    photo_id=cursor.getLong(4);
            		lookupKey = cursor.getString(5);
            		contact_id = cursor.getLong(6);
            		temp_contact_hashmap = new HashMap<String, Object>();  
                    temp_contact_hashmap.put("name", name);
                    temp_contact_hashmap.put("number", number);
                    temp_contact_hashmap.put("sort_key", sort_key);
                    temp_contact_hashmap.put("photoid", photo_id);

                    temp_contact_hashmap.put("LOOKUP_KEY", lookupKey);
                    temp_contact_hashmap.put("contactid", contact_id);
                    if (null!=number&&name!=null)
                    {
                     if(phonecontactmap.get(number)==null)
                     {
                      phonecontactmap.put(number, name);
                      listItem_all_contact_temp.add(temp_contact_hashmap);
                     }
                   }
                }
                phonecontactmap.clear();
                // Fills the shared list in place rather than replacing the reference, because
                // other code holds this same object as its lock.
                synchronized(listItem_all_contact)
                {
	                listItem_all_contact.clear();
	                listItem_all_contact.addAll(listItem_all_contact_temp);
	                listItem_all_contact_temp.clear();
                }
	                if (listItem_all_contact.size()>0)
		    			setAdapter1(listItem_all_contact);
                Log.i(THIS_FILE, "onQueryComplete ******************** cookie end:" + cookie +" listItem_all_contact:"+listItem_all_contact.size() );
         	}
         	else
         	{
                synchronized(listItem_all_contact)
                {
	                listItem_all_contact.clear();
                }
                setAdapter1(listItem_all_contact);
         	}
         	if (cursor != null)
         		cursor.close();
    	}
    }
    private void setAdapter(List<ContentValues> list) {
        adapter = new ListAdapter(this, list);
        phonebook_listview_all.setAdapter((ListAdapter) adapter);
    }
    private void setAdapter1(ArrayList<HashMap<String, Object>> listItem_all_contact) {
    	 Log.d(THIS_FILE,"setAdapter1 listItem_all_contact:"+listItem_all_contact.size());
    	adapter = new ListAdapter(this, listItem_all_contact);
        phonebook_listview_all.setAdapter((ListAdapter) adapter);
    }
    /**
     * Returns the uppercased first non-blank character when it is an ASCII letter, otherwise "#".
     * Examples: " bob" gives "B", a name starting with a digit or a CJK character gives "#", and
     * null or blank gives "#".
     */
    private String getAlpha(String str) { 

	    if (str == null) { 
	
	        return "#"; 
	
	    } 
	
	    if (str.trim().length() == 0) { 
	
	        return "#"; 
	
	    } 
	
	    char c = str.trim().substring(0, 1).charAt(0); 
	
	    // 正则表达式，判断首字母是否是英文字母 
	
	    Pattern pattern = Pattern.compile("^[A-Za-z]+$"); 
	
	    if (pattern.matcher(c + "").matches()) { 

	        return (c + "").toUpperCase(); 
	
	    } else { 
	
	        return "#"; 
	
	    } 
	
	} 

    /**
     * Maps each section letter to the first position that has it, then sorts the letters as
     * strings. "#" (0x23) sorts before "A", so it comes first.
     */
    public class ListAdapter extends BaseAdapter implements SectionIndexer {

        public LayoutInflater inflater;
        
        //全部联系人列表
        public ArrayList<HashMap<String, Object>> listItem_all_contact = new ArrayList<HashMap<String, Object>>();
        public String[] sections;

        public HashMap<String, Integer> alphaIndexer;

        public List<ContentValues> list;
        

        /**
         * Copies the incoming list, so later changes to the activity's list do not alter this
         * adapter's rows. Example: sort keys "Ann", "amy", "Bob", "3x" index A to 0, B to 2 and #
         * to 3, giving sections ["#", "A", "B"].
         */
        public ListAdapter(Context context, ArrayList<HashMap<String, Object>> listItem_all_contact1) {
            inflater = LayoutInflater.from(context);
            listItem_all_contact = new ArrayList<HashMap<String, Object>>();
            if (listItem_all_contact1 != null)
            {
            	listItem_all_contact.addAll(listItem_all_contact1);
            }
            alphaIndexer = new HashMap<String, Integer>();
            for (int i = 0; i < listItem_all_contact1.size(); i++) 
            {
                // 当前汉语拼音首字母
            	String currentStr = getAlpha((String) listItem_all_contact1.get(i).get("sort_key"));
            	if (!alphaIndexer.containsKey(currentStr)) 
            	{
            		alphaIndexer.put(currentStr, i);
            	}
            }
            
			Log.d(THIS_FILE,"Getpath1 wholeID id :"+alphaIndexer);
            Set<String> sectionLetters = alphaIndexer.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }

        /**
         * Indexes sections from the "sort_key" value of each ContentValues and keeps a reference
         * to the given list.
         */
        public ListAdapter(Context context, List<ContentValues> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            alphaIndexer = new HashMap<String, Integer>();
            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = getAlpha(list.get(i).getAsString("sort_key"));
                if (!alphaIndexer.containsKey(currentStr)) {
                    alphaIndexer.put(currentStr, i);
                }
            }
            Set<String> sectionLetters = alphaIndexer.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }

        @Override
		public int getCount() {
        	return listItem_all_contact.size();
        }

        @Override
        public Object getItem(int position) {
        	return listItem_all_contact.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	//全部联系人列表
        	ViewHolder_all holder_all = new ViewHolder_all();
            if (convertView == null) 
            {
            	convertView = inflater.inflate(R.layout.list_item, null);
            }
            // the position tag is used by the image loader to find this row
            convertView.setTag(Integer.valueOf(position));
            holder_all.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder_all.name = (TextView) convertView.findViewById(R.id.name);
            holder_all.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder_all.number = (TextView) convertView.findViewById(R.id.number);
            holder_all.topxcallicon = (ImageView) convertView.findViewById(R.id.topxcallicon);
            
            //全部联系人列表
            HashMap<String, Object> item =new HashMap<String, Object>();
            item = listItem_all_contact.get(position);
            
            String username =(String) item.get("name");
            String number = (String) item.get("number"); 

            holder_all.name.setText(username);
            holder_all.number.setText(number);

            // The ids were stored as boxed Long values in onQueryComplete, so the cast and
            // unboxing succeed for rows built there.
            long contactid = (Long) item.get("contactid"); 
            long photoid =(Long) item.get("photoid");
            String currentStr = getAlpha((String) listItem_all_contact.get(position).get("sort_key"));
            String previewStr = (position - 1) >= 0 ? getAlpha((String) listItem_all_contact.get(position - 1).get("sort_key")) : " ";
            
            // Hidden on every bind, so a recycled row does not keep the icon; imageLoadListener
            // shows it again after a database match.
            holder_all.topxcallicon.setVisibility(View.GONE);
            
            if (!previewStr.equals(currentStr)) 
            {
                holder_all.alpha.setVisibility(View.VISIBLE);
                holder_all.alpha.setText(currentStr);
            } else {
                holder_all.alpha.setVisibility(View.GONE);
            }
            // Resets the photo before the request, so a recycled row does not briefly show the
            // previous contact's image.
            holder_all.imageView.setImageResource(R.drawable.contact_headr);
			
    		// The key string joins the two ids. Example: contact 42 with photo 7 gives
    		// "42photoid:7".
    		syncImageLoader.loadImage(position, contactid+"photoid:"+photoid, imageLoadListener);
            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {
            if (section >= sections.length) {
                return 0;
            }
            String letter = sections[section];
            return alphaIndexer.get(letter);
        }

        @Override
        public int getSectionForPosition(int position) {
            //全部联系人列表
            String currentStr =getAlpha((String) listItem_all_contact.get(position).get("sort_key"));
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].equals(currentStr)) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }
    }

    public static class ViewHolder_all {
        public ImageView imageView;
        public TextView name;
        public TextView alpha;
        public TextView number;
        public ImageView topxcallicon;

        private ViewHolder_all() {
        }
    }
    public static final String SORT_KEY = "sort_key";

    public static final String NUMBER = "number";

    public static final String NAME = "name";
    
    /**
     * Keys are held weakly, so entries can disappear after garbage collection. isCached is true
     * only when the key is present and its bitmap is non-null.
     */
    public class ImageCache extends WeakHashMap<String, Bitmap> {

		public boolean isCached(String key) {
			if (this.containsKey(key))
				if ((this.get(key)) != null) {
					return true;
				}
			return false;
		}

		public static final long serialVersionUID = 1L;

	}
  //初始化通讯录数据
	public void PostHandlerphonebookdata_init(int what) 
	{
		is_contact_load =1;
		final Message m = new Message();
		m.what = what;
		Runnable r = new Runnable() 
		{
			@Override
			public void run() 
			{
		            String[] projection = new String[] 
		            {
		                    ContactsContract.CommonDataKinds.Phone._ID,// 0
		                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 1
		                    ContactsContract.CommonDataKinds.Phone.NUMBER,// 2
		        			ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
		        			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
		        			ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
		        			ContactsContract.CommonDataKinds.Phone.CONTACT_ID
		            };
		        	// COLLATE LOCALIZED orders names by the device locale, and getView's header
		        	// logic relies on this order to group rows with the same letter.
		        	String SortOrder=ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc";
		    		asyncQuery.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		    				projection, null, null, SortOrder);
			}
		};
		this.mHandler.postDelayed(r, 100);
	}
	//查询通讯录返回特定的条目信息
	public void PostHandlermatchphonebook(final String username) 
	{
		if(username==null)
		{
			return;
		}
		Runnable r = new Runnable() 
		{
			@Override
			public void run() 
			{
					String matchstring ="display_name  like ?";
					String[] matchargs = new String[] { "%"+username+"%" };
	        		   String[] projection = new String[] 
		               {
		                       ContactsContract.CommonDataKinds.Phone._ID,// 0
		                       ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 1
		                       ContactsContract.CommonDataKinds.Phone.NUMBER,// 2
		           			ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
		           			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
		           			ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
		           			ContactsContract.CommonDataKinds.Phone.CONTACT_ID
		         	};
		            String SortOrder=ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc";
		    		asyncQuery.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		    				projection, matchstring, matchargs, SortOrder);
			}
		};
		this.mHandler.postDelayed(r, 100);
	}
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper.
	 */
	public Handler mHandler = new Handler();
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
	}
    /**
     * Reuses convertView when it is given and otherwise inflates share_contact_item and stores a
     * new ViewHolder in its tag.
     */
    public class GroupChatSimpleAdapter extends SimpleAdapter
    {
		public Context mcontext;
		public GroupChatSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to)
		{
			super(context, data, resource, from, to);
			mcontext = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// 获取当前位置的View，convertView是ListView中的对应的View
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.share_contact_item, null);
				holder = new ViewHolder();
				holder.checkbox_cb = (CheckBox) convertView .findViewById(R.id.checkbox_cb);
				holder.title_icon = (ImageView)convertView.findViewById(R.id.contactIcon);
				holder.username = (TextView)convertView.findViewById(R.id.name);
				holder.phonenumber = (TextView)convertView.findViewById(R.id.phonenumber);
				holder.index_icon = (ImageView)convertView.findViewById(R.id.operate_option);
				convertView.setTag(holder);

			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
    }
    /**
     * Inner class, so getIntent, setResult, finish and getVCF here are the activity's methods.
     * Send returns the vCard of the row stored in getlookupkey with result 1001 and closes both
     * the dialog and the activity.
     */
    public class Share_contact_sendDialog extends Dialog  implements android.view.View.OnClickListener
    {
    	public String username="";
    	public String usernumber="";
    	public Context context=null;
        public Share_contact_sendDialog(Context context,String username,String usernumber)
        {
            super(context);
            this.context=context;
            this.username=username;
            this.usernumber=usernumber;
        }
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // 去掉标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.share_contact_send);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            TextView share_contact_name=(TextView)this.findViewById(R.id.share_contact_name);
            Button share_contact_cancel = (Button)this.findViewById(R.id.share_contact_cancel);
            Button share_contact_send = (Button)this.findViewById(R.id.share_contact_send);
            share_contact_cancel.setOnClickListener(this);
            share_contact_send.setOnClickListener(this);        
            share_contact_name.setText(username);
            // 设置窗口的大小
            params.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.95);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.share_contact_cancel:
            	dismiss();		
            	break;
            case R.id.share_contact_send:
                String sendtext ="";
                Log.d(THIS_FILE,"getlookupkey----------:"+getlookupkey);
                // Without a key the dialog closes and no result is set.
                if(getlookupkey==null)
                {
                	dismiss();
                	break;
                }
                String getshowvcardstring=getVCF(getlookupkey);
                 if(getshowvcardstring!=null)
                 {
                	  sendtext=sendtext+getshowvcardstring;
                 }
                final Intent intent = getIntent();
                Bundle data=new Bundle();
                // "account" is always 1 on this path; the qrcode path sends no such extra.
                data.putInt("account",1 );
                data.putString("username", username);
                data.putString("sendtext", sendtext);
                data.putString("usernumber", usernumber);
                intent.putExtras(data);
                setResult(1001, intent);
                // Ends the activity first, then dismisses the dialog so its window is not left
                // attached.
                finish();
                dismiss();
            	break;
            default:
            	dismiss();
            	break;
            }
       }
    }
}
