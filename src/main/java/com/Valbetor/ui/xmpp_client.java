/*
 * Shows the local user's chat sessions as a list read from a database cursor, and lets the user
 * open, delete or create sessions and groups. onCreate only posts SetInit_data_xmppchat to run 30
 * ms later; that method opens the database, builds the cursor, adapter and image loader, registers
 * the broadcast receiver and sets up the list and button listeners. Until it runs, the adapter,
 * cursor and loader fields are null, so onResume, the receiver and the dialog buttons all test for
 * null first. The receiver, onResume and the delete dialog requery the shared cursor under
 * createChatLock. frist_press is one timestamp shared by the back-key double press and every 800
 * ms button guard.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.ContactInfo;
import com.Valbetor.utils.DB_DATA_OP;
import com.Valbetor.utils.FaceConversionUtil;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.SyncImageXmppClientLoader;
import com.Valbetor.utils.TimeRender;
import com.Valbetor.utils.Xmpp_MsgBody;
import com.Valbetor.utils.xmppsetting;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class xmpp_client extends Activity {
	public static final String THIS_FILE = "xmpp_client";
	/**
	 * Gives two-digit day, month and year joined by "/", the shape GetDate expects when it splits
	 * on "/" for non-English layouts. No locale is passed, so the default locale is used.
	 */
	public DateFormat formatter_show = new SimpleDateFormat("dd/MM/yy");
    /**
     * Gives a 12-hour clock time with an AM/PM marker; in an English locale a 14:25 message shows
     * as "02:25 PM".
     */
    public DateFormat formatter_hour = new SimpleDateFormat("hh:mm a");
    
    /**
     * Becomes the parent activity in onCreate when this screen runs as a tab; onBackPressed tests
     * it against SipHome to choose between tab handling and finish().
     */
    public Activity contextToBindTo = this;
    
    /**
     * The adapter, the database and the image loader stay null until SetInit_data_xmppchat runs,
     * and the database is set back to null when opening it fails.
     */
    public Xmpp_Client_CursorAdapter xmppclient_inst = null;
    public DBAdapter database = null;
    public SyncImageXmppClientLoader syncImageLoader_xmppclient;

    /**
     * The stored "username" preference, read during init; it is the member named in the
     * group-leave packets sent from the delete dialog.
     */
    public String getchatlocaluser = "";
    public ListView xmpp_client_manager_listview = null;
    /**
     * The sessions cursor; the adapter is built over this same object and nothing here swaps it,
     * so code that moves the adapter's cursor and then reads this field sees the same row.
     */
    public Cursor xmpplientcursor = null;
    public static Intent recorderplayerintent = null;
  
    /**
     * Last accepted press time in milliseconds, compared against 2000 ms by the back key and 800
     * ms by every button and dialog button.
     */
    public long frist_press = 0;
    /**
     * Layout key from the device locale, set during init; GetDate rewrites dates only when it is
     * not "ENG".
     */
    public String system_use_lan = "ENG";
    /**
     * The "groupmaster" preference, or the literal "groupmaster" when it is unset; it is the
     * address given to every group packet sent here.
     */
    public String groupmaster;
    
    @Override
    public void onStop() {
	super.onStop();

    }
    
    /**
     * Formats the current time to whole seconds and parses it back, so the result is the current
     * time with the milliseconds dropped.
     */
    public Date getNowDate() {
    	Date date = new Date();
    	String nowdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    	ParsePosition pos = new ParsePosition(0);
    	Date strtodate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nowdate, pos);
    
    	return strtodate;
        }
    
    
    /**
     * Turns a message time into its list label; only the day of the month and the month are
     * compared with now, never the year. For example, a message on day 14 seen on day 15 of the
     * same month gets the "yesterday" string; on day 15 it gets the "today" string plus timeText.
     */
    public String GetDate(Date datalog,String dateText,String timeText)
    {
    	Date datenow = this.getNowDate();
        if(system_use_lan.equalsIgnoreCase("ENG")) 
        {
      	   long hour = (datalog.getTime()-datenow.getTime())/(60*60*1000);
      	   // Date.getDate() is the day of the month, so this matches on calendar day and month.
      	   if(datalog.getDate() == datenow.getDate() && datalog.getMonth() == datenow.getMonth() )
      	   {
      		   dateText = getResources().getString(R.string.time_today) + " " + timeText;
      	   }
      	   // This test holds when the message's day of the month is one below today's, in the same month.
      	   // When it holds, it replaces any "today" text set above.
      	   if((datalog.getDate()+1) == datenow.getDate() && datalog.getMonth() == datenow.getMonth() )
      	   {
      		   dateText = getResources().getString(R.string.time_yesterday);
      	   }
        }
        else {
     	   long hour = (datalog.getTime()-datenow.getTime())/(60*60*1000);
     	   if(datalog.getDate() == datenow.getDate() && datalog.getMonth() == datenow.getMonth() )
     	   {
     		   dateText = getResources().getString(R.string.time_today) + " " + timeText;
     	   }
     	   if((datalog.getDate()+1) == datenow.getDate() && datalog.getMonth() == datenow.getMonth() )
     	   {
     		   dateText = getResources().getString(R.string.time_yesterday);
     	   }
     	   else {
     		   // Splits "dd/MM/yy" text into [dd, MM, yy] and rebuilds it as yy + year label + MM
     		   // + month label + dd + day label. Only text that breaks into exactly three parts at
     		   // "/" is rewritten; any other text is returned as it is.
     		   String[] result=dateText.split("\\/");
       		   if(result != null && result.length == 3)
       		   {
       			String tday=getResources().getString(R.string.time_day);
       			String tyear=getResources().getString(R.string.time_year);
       			String tmonth=getResources().getString(R.string.time_month);
       			String data1=result[0];
       			String data2=result[1];
       			String data3=result[2];
       			dateText = data3+tyear+data2+tmonth+data1+tday;     			
       		   }
		}
    }
    return dateText;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.xmpp_client);
	// A parent exists when the activity is hosted inside a tab container; contextToBindTo then
	// points there.
	if (getParent() != null) {
	    contextToBindTo = getParent();
	}
	
	// Init is deferred through mHandler, so on a first start onResume runs before the adapter
	// exists.
	PostHandlerCreate_init(1);
    }

   
    @Override
    public void onPause() {
	try {
	    // The recorder intent is only tested and logged here; the try block covers the logging.
	    if (recorderplayerintent != null) {
		Log.d(THIS_FILE, "onPause chat_is_on :"
			+ chat_session.chat_is_on);
		int chat_is_on = chat_session.chat_is_on;
	    }
	} catch (Exception e) {
	    Log.e(THIS_FILE, "Not possible to unregister ", e);
	}
	super.onPause();

    }

    /**
     * On SDK 11 and above this does nothing, so the activity never manages the cursor; onDestroy
     * closes it directly. Below 11 it delegates to the platform method.
     */
    public void startManagingCursor(Cursor c)
    {
      if ((Build.VERSION.SDK_INT >= 11)); else
        super.startManagingCursor(c);
    }
    
    
    @Override
    public void onResume() {
    	// The adapter is null on a first resume because init runs 30 ms after onCreate; later
    	// resumes requery under the shared lock so new sessions appear.
    	if(xmppclient_inst != null)
    	{
    		synchronized (createChatLock) {
    		    xmppclient_inst.getCursor().requery();
    		    xmppclient_inst.notifyDataSetChanged();
    		}

    	}
    	super.onResume();
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	Log.i(THIS_FILE, "onDestroy ");
	// Clears the flag that init sets to 1 while this list is alive.
	DB_DATA_OP.have_chat_session = 0;
	if (xmpplientcursor != null) {
		xmpplientcursor.close();
	}
	if(database != null) 
	{
		database.close();
		database = null;
	}
	
	// The receiver is registered only when init opened the database; unregistering one that was
	// never registered throws IllegalArgumentException, which is caught and logged here.
	try {
	    unregisterReceiver(xmpp_client_Receiver);
	} catch (Exception e) {
	    Log.e(THIS_FILE, "Not possible to unregister ", e);
	}
    }

    /**
     * Listens for the chat-message action registered in init. An "update_name" extra equal to
     * "update_name" starts a pass that renames sessions from contact names; any other intent, such
     * as the one the delete dialog sends, only requeries and redraws the list.
     */
    public BroadcastReceiver xmpp_client_Receiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {

	    	String action = intent.getStringExtra("update_name");
	    	if(action != null && action.equalsIgnoreCase("update_name"))
	    	{
	    		if(database != null && database.isOpen() && xmppclient_inst  != null)
	    		{
	        		synchronized (createChatLock) 
	        		{
	        			int id = 0;
	        			int end = 0;
	        			String sendernumber="";
	        	   	    String sendername = "";
	        	   	    String matchnumber = "";
	        	   	    String real_name="";
	        	   	    
	        	   	    // Walks every row. Column 0 is the row id, column 1 the stored sender text
	        	   	    // and column 20 the peer number; rows are read through xmpplientcursor,
	        	   	    // which is the same cursor as c.
	        	   	    Cursor c = xmppclient_inst.getCursor(); 	
	        	   	    c.moveToFirst();
	        	   	    for (int i = 0; i < c.getCount(); i++) 
	        	   	    {
	        	   	    	c.moveToPosition(i);
	        	   	    	sendername  = xmpplientcursor.getString(1);
	        	   	    	real_name = xmpplientcursor.getString(1);
	        	   	    	matchnumber = xmpplientcursor.getString(20);
	        	   	    	

	        	   	    	// For text containing "<sip:1234@host>", id + 5 skips the five
	        	   	    	// characters of "<sip:" and the cut stops at "@", giving "1234".
	        	   	    	id = sendername.indexOf("<sip:", 0); 
	        	   	    	if(id >=0)
	        	   	    	{
	        	   	    		end =  sendername.indexOf("@", id);
	        	   	    		sendernumber = sendername.substring(id+5, end);
	        	   	    		sendername = sendernumber;						
	        	   	    	}
	        	   	    	// Only purely numeric senders are renamed. The phonebook is tried
	        	   	    	// first, and the database name table is used when that gives nothing
	        	   	    	// or just echoes the number back.
	        	   	    	if(isDigit(sendername))
	        	   	    	{
			        	   	   	String realnames = GetPhoneBook.GetuernameBynumber(matchnumber); 
			        	   	    if(database != null && 
			        	   	    		((realnames == null) || (realnames.length() == 0) || realnames.equalsIgnoreCase(matchnumber)))
			        	   	    {
			        	   	    	Cursor dbc = database.GetusernameByname(matchnumber);
			        	   	    	if(dbc != null)
			        	   	    	{
			        	   	    		if(dbc.getCount() > 0)
			        	   	    		{
			        	   	    			dbc.moveToFirst();
			        	   	    			realnames =  dbc.getString(0);
			        	   	    			Log.d(THIS_FILE,"from db SetLastapter GetfromName****************:"+realnames
			        	   	    					+ " num:"+dbc.getString(1)+" matchnum:"+dbc.getString(2));
			        	   	    		}
			        	   	    		dbc.close();
			        	   	    	}
			        	   	    }
			        	   	    if(realnames != null && realnames.length() > 0)
			        	   	    {
			        	   	    	// Replaces the number inside the stored sender text with the
			        	   	    	// found name and writes it back under the row's id from column
			        	   	    	// 0.
			        	   	    	real_name = real_name.replace(sendername, realnames);
			        	   	    	database.updateOnechathistoryname(real_name, c.getInt(0)+"");
			        	   	    }
	        	   	    	}
	        	   	    }
	        		}
			}
	    		return;
	    	}
	    	else
	    	{
	    		// Any broadcast without the rename extra just refreshes the list from the database
	    		// under the lock.
	    		if(database != null && database.isOpen() && xmppclient_inst  != null){
				synchronized (createChatLock) {
				    Log.d(THIS_FILE, " xmpp_client_Receiver notifyDataSetChanged");
				    xmppclient_inst.getCursor().requery();
				    xmppclient_inst.notifyDataSetChanged();
				}
			}
	    	}
	    	
		Log.d(THIS_FILE, " xmpp_client_Receiver ");
	}

    };

    /**
     * The pattern allows zero digits, so an empty string returns true; null returns false.
     */
    private boolean isNumber(String str) {
	if (str == null)
	    return false;
	Pattern pattern = Pattern.compile("[0-9]*");
	Matcher isNum = pattern.matcher(str);
	if (isNum.matches()) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Parsing with a ParsePosition returns null instead of throwing when the text does not start
     * with "yyyy-MM-dd HH:mm:ss"; callers must handle null. Text after the seconds is ignored.
     */
    public static Date strToDateLong(String strDate) {
	Date strtodate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
		strDate, new ParsePosition(0));
	return strtodate;
    }

    /**
     * Needs at least one digit, so "" returns false; unlike isNumber it has no null check and
     * needs a non-null argument.
     */
    private boolean isDigit(String str) {
	boolean answer;
	if (Pattern.compile("[0-9]{1,}").matcher(str).matches()) {
	    answer = true;
	} else {
	    answer = false;
	}
	return answer;
    }
    
    /**
     * Builds one chat-history row with fixed sample values and the default contact icon as the
     * thumbnail bytes.
     */
    public ContentValues ChatValuesForChatHistory(Context context) {


		ContentValues values = new ContentValues();
		values.clear();

		// default icon
		InputStream istr = getResources().openRawResource(
			R.drawable.contact_default_icon);
		byte[] icon = null;
		try {
		    // available() is used as the full length of the raw resource, and one read fills the
		    // array; on an IOException the thumbnail is left out of the row.
		    icon = new byte[istr.available()];
		    istr.read(icon);
		    values.put(chathistory.THUMBNAILJPG, icon);
		    istr.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}

		values.put(chathistory.INOUT, "I");

		values.put(chathistory.SENDERNAME, "85200000000");
		values.put(chathistory.UNREADMSGACC, "1");
		values.put(chathistory.MESSAGETEXT, "demo test chat");

		values.put(chathistory.DATETIME, "2009-12-23T14:25");

		return values;
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {

	    // As a tab of SipHome, a first back press only shows a hint and records the time; a second
	    // within 2 s broadcasts the close action; both consume the key. Opened from another screen,
	    // back reaches onBackPressed, which finishes it. frist_press is shared with the 800 ms button
	    // guard, so a button tap in the last 2 s makes a single back press enough.
	    if ((System.currentTimeMillis() - frist_press) > 2000) {
		frist_press = System.currentTimeMillis();
		Toast.makeText(this, R.string.press_back_key,
			Toast.LENGTH_SHORT).show();
		return true;
	    } else {
		Intent intent = new Intent(
			"com.Valbetor.phone.ACTION_CLOSE_SIP_STACK");
		this.sendBroadcast(intent);

		return true;
	    }
	}

	return super.onKeyDown(keyCode, event);
    }

    /**
     * As a SipHome tab, hands the press to SipHome, stops its service and clears the static
     * service intent; otherwise this activity just finishes.
     */
    public void onBackPressed() {
	Activity tabhome = contextToBindTo;
	if (tabhome != null && tabhome instanceof SipHome) {

		((SipHome) (tabhome)).onBackPressed();
		if (SipHome.serviceIntent != null)
		    stopService(SipHome.serviceIntent);
		SipHome.serviceIntent = null;
	} else {
		finish();
	}
    }

    /**
     * Shows the exit prompt in a translucent, untitled dialog; OK broadcasts the close action for
     * the SIP stack and Cancel only dismisses the dialog.
     */
    private void showCustomMessage(String messageText, final Context context) {
	final Dialog lDialog = new Dialog(context,
		android.R.style.Theme_Translucent_NoTitleBar);
	lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	lDialog.setContentView(R.layout.r_okcanceldialogview);

	final String title_text = context.getResources().getString(
		R.string.Alert_string);
	final String ok_content_text = context.getResources().getString(
		R.string.ok_btn);
	final String cancel_content_text = context.getResources().getString(
		R.string.cancel_btn);
	final String content_text = context.getResources().getString(
		R.string.exit_string);

	((TextView) lDialog.findViewById(R.id.dialog_title))
		.setText(title_text);
	((TextView) lDialog.findViewById(R.id.dialog_message))
		.setText(content_text);
	((Button) lDialog.findViewById(R.id.ok)).setText(ok_content_text);
	((Button) lDialog.findViewById(R.id.cancel))
		.setText(cancel_content_text);
	((Button) lDialog.findViewById(R.id.cancel))
		.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			lDialog.dismiss();
		    }
		});

	((Button) lDialog.findViewById(R.id.ok))
		.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			final Intent intent = new Intent("com.Valbetor.phone.ACTION_CLOSE_SIP_STACK");
			sendBroadcast(intent);
			Log.e(THIS_FILE, "setOnClickListener ACTION_CLOSE_SIP_STACK close ");
		    }
		});
	lDialog.show();
    }

	public class Xmpp_Client_CursorAdapter extends CursorAdapter {
	
	/**
	 * getView below is replaced entirely and never calls the base version, so the empty newView
	 * and bindView are not reached from it.
	 */
	public Xmpp_Client_CursorAdapter(Context context, Cursor c) {
	    super(context, c);
	    Log.d(THIS_FILE, "Xmpp_Client_CursorAdapter :" + xmppclient_inst);
	}

	@Override
	public View newView(Context context, Cursor cursor,
		ViewGroup parent) {
	    return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	   ViewHolder_xmppclient holder_xmppclient;
	    // Inflates a row and caches its views in a holder only for a new row; recycled rows reuse
	    // the holder stored in the tag.
	    if (convertView == null) {
		LayoutInflater inflater = LayoutInflater
			.from(xmpp_client.this);
		convertView = inflater
			.inflate(R.layout.xmpp_chat_item, null);
		
		holder_xmppclient = new ViewHolder_xmppclient();
		holder_xmppclient.user_chat_displayname = (TextView) convertView
			.findViewById(R.id.user_chat_displayname);
		holder_xmppclient.user_chat_icon = (ImageView) convertView
			.findViewById(R.id.user_chat_icon);
		holder_xmppclient.user_chat_last_message = (TextView) convertView
			.findViewById(R.id.user_chat_last_message);
		holder_xmppclient.user_chat_message_date = (TextView) convertView
			.findViewById(R.id.user_chat_message_date);
		holder_xmppclient.user_chat_unread_account = (TextView) convertView
			.findViewById(R.id.user_chat_unread_account);
		holder_xmppclient.user_chat_unread_account1 = (TextView) convertView
			.findViewById(R.id.user_chat_unread_account1);
		holder_xmppclient.user_chat_user_name = (TextView) convertView
			.findViewById(R.id.user_chat_user_name);
		convertView.setTag(holder_xmppclient);
	    } else {
		holder_xmppclient = (ViewHolder_xmppclient) convertView
			.getTag();

	    }
	    // Reads the row at this position. Columns: 1 sender text, 20 number, 17 unread count, 3
	    // time text, 4 message, 5 message type, 18 group flag.
	    if (xmpplientcursor != null && (position >= 0) && position < xmpplientcursor.getCount())
	    {
		xmpplientcursor.moveToPosition(position);
		Cursor cu = xmpplientcursor;
		String sendername = cu.getString(1);
		String number = cu.getString(20);
		String msgaccount = cu.getString(17);
		String messagedatetime = cu.getString(3);
		String strMessage = cu.getString(4);
		String messageType = cu.getString(5);
		String isgroup = cu.getString(18);

		int id = sendername.indexOf("<sip:", 0);
		if (id >= 0) {
		    int end = sendername.indexOf("@", id);
		    sendername = sendername.substring(id + 5, end);
		}
		holder_xmppclient.user_chat_user_name.setText(sendername);
		// A type "8" message holds vCard text; its preview becomes "Contacts:" followed by the
		// first contact's name, and a parse error leaves the raw text.
		if (messageType != null && messageType.equals("8")) { // MSG_TYPE_CONTACT
		    ContactInfo.ContactHandler contactHandler = ContactInfo.ContactHandler.getInstance();
		    try {
			Iterator iterator = contactHandler.GetContactsByvcard(strMessage).iterator();
			if (iterator.hasNext()) {
			    strMessage = "Contacts:" + ((ContactInfo) iterator.next()).getName();
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
		if (messageType != null && messageType.equalsIgnoreCase("XmppNotifierVoiceMail"))
		{
		    String strhaveread = getResources().getString(
			    R.string.voicemail_miss);
		    strMessage = strhaveread;
		}
		if (messageType != null && messageType.equalsIgnoreCase("XmppNotifierFax"))
		{
		    String strhaveread = getResources().getString(
			    R.string.faxmail_miss);
		    strMessage = strhaveread;

		}

		SpannableString spannableString = FaceConversionUtil
			.getInstace().getExpressionString(
				xmpp_client.this, strMessage);
		holder_xmppclient.user_chat_last_message
			.setText(spannableString);
		// The unread count must be numeric text; the badge shows only when it is above zero.
		if (msgaccount != null && Integer.parseInt(msgaccount) > 0) {
		    holder_xmppclient.user_chat_unread_account
			    .setVisibility(View.VISIBLE);
		    holder_xmppclient.user_chat_unread_account
			    .setText(msgaccount);
		} else {
		    holder_xmppclient.user_chat_unread_account
			    .setVisibility(View.GONE);
		}

		// When the time text does not parse, the raw column value is shown unchanged.
		Date stringTodate = strToDateLong(messagedatetime);
		if (stringTodate != null) {
		    long when = stringTodate.getTime();
		    String dateText = formatter_show.format(stringTodate);
		    String timeText = formatter_hour.format(stringTodate);
		    int flags = 81;
		    String dd = DateUtils.formatDateRange(xmpp_client.this,
			    when, when, flags);
		    
		    messagedatetime = GetDate(stringTodate,dateText,timeText);
		}

		holder_xmppclient.user_chat_message_date
			.setText(messagedatetime);

		// set the view icon
		if(isgroup == null)
		{
			isgroup = "0";
		}
		// For a group row the name before "^" is shown, so "team^42" becomes "team". A "^" at
		// index 0 keeps the whole name.
		if(isgroup.equalsIgnoreCase("1"))
		{
			int id1 = sendername.indexOf("^");
			String sendernameshow = "";
			if(id1 > 0)
			{
				sendernameshow = sendername.substring(0,id1);
			}
			else {
				sendernameshow = sendername;
			}
			holder_xmppclient.user_chat_user_name.setText(sendernameshow);
			holder_xmppclient.user_chat_icon.setBackgroundResource(R.drawable.group1);
		}
		else {
			holder_xmppclient.user_chat_icon.setBackgroundResource(R.drawable.contact_default_icon);
		}
		
		if(strMessage != null && strMessage.equalsIgnoreCase("sa"))
		{
			getResources().getString(
			    R.string.systemadmin);
		}
    	// A sender of "sa" gets the system-admin label and icon, which override the group or
    	// default icon set above.
    	if(sendername != null && sendername.equalsIgnoreCase("sa"))
		{
			holder_xmppclient.user_chat_user_name.setText(R.string.systemadmin);
			holder_xmppclient.user_chat_icon.setBackgroundResource(R.drawable.icon50);
		}
		
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("isgroup", isgroup);
		item.put("number", number);
		item.put("name", sendername);
		// Tags the icon with its position so onImageLoad can drop a bitmap that arrives after the
		// row has been reused for another position.
		holder_xmppclient.user_chat_icon.setTag(position);
		syncImageLoader_xmppclient.loadImage(position,holder_xmppclient, item, imageLoadListener_xmppclient,database);

	    }

	    return convertView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}
    }

    /**
     * Holds the views of one row so getView finds them only once per inflated row.
     */
    public static class ViewHolder_xmppclient {
	public TextView user_chat_unread_account = null;
	public TextView user_chat_user_name = null;
	public TextView user_chat_displayname = null;
	public TextView user_chat_last_message = null;
	public TextView user_chat_message_date = null;
	public TextView user_chat_unread_account1 = null;
	public ImageView user_chat_icon = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);


	switch (requestCode) {
	// Request code 100 comes from both group buttons, and result code 20 marks a finished group
	// selection; every other result is ignored.
	case 100:
	    if (resultCode == 20) {

		PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(
			xmpp_client.this);

		String fromuser = prefProviderWrapper.getPreferenceStringValue(
			"username", "none");
		// "none" is the default when no username is stored, and then no group is created.
		if (fromuser.equalsIgnoreCase("none") || fromuser == null) {
		    break;
		}
		Bundle extras = data.getExtras();
		if (extras == null) {
		    break;
		}
		String groupname = extras.getString("groupname");
		String usernumber = extras.getString("usernumber");
		String username = extras.getString("username");
		String usericon = extras.getString("thumbnailurl");
		int selectCount = extras.getInt("account", 0);
		Log.d(THIS_FILE, "usernumber:" + usernumber);
		Log.d(THIS_FILE, "username:" + username);
		Log.d(THIS_FILE, "account:" + selectCount);
		Log.d(groupname, "account:" + groupname);
		// A group needs a non-zero member count, a name, a number list and a name list; if any is
		// missing nothing is stored or sent.
		if (selectCount == 0 || groupname == null
			|| groupname.length() == 0 || usernumber == null
			|| usernumber.length() == 0 || username == null
			|| username.length() == 0) {
		    break;
		}

		// Adds the local user to the member list when missing, so "200,300" with local user "100"
		// becomes "100,200,300".
		int fromuser_index = usernumber.indexOf(fromuser);
		if (fromuser_index < 0) {
		    // has not find the from user
		    usernumber = fromuser + ',' + usernumber;
		}
		ContentValues newrow = DB_DATA_OP.ValuesForGroupInfo(
			groupname, username, usernumber);
		if (newrow != null && database != null
			&& database.isOpen()) {
		    database.InsertGroupInfo(newrow);
		}

		String sendmsgTC = getResources().getString(
			R.string.send_group_msg);

		int groupname_index = groupname.indexOf("^");
		String groupnameshow = groupname;

		if (groupname_index > 0) {
		    groupnameshow = groupname.substring(0, groupname_index);
		}
		String groupmsg = sendmsgTC + groupnameshow;

		int selectCountJoin = 0;
		String subject = "10";
		String strMessage = "";
		String groupinfo = "";
		String thread_id = "";
		String selected_account = getResources().getString(
			R.string.xmpp_add_group_join);

		strMessage = username + selected_account;
		String[] userslist;
		String[] usernameslist;
		userslist = usernumber.split(",");
		usernameslist = username.split(";");
		HashMap<String, Object> map = new HashMap<String, Object>();

		// The count leaves out the local user: for "100,200,300" the split gives 3 entries and
		// selectCountJoin is 2.
		if (usernumber.indexOf(fromuser) < 0) {
		    // has not find the from user
		    groupinfo = "name[" + groupname + "]member["
			    + fromuser + ","
			    + usernumber + "]";
		    selectCountJoin = userslist.length;

		} else {
		    selectCountJoin = userslist.length - 1;
		    groupinfo = "name[" + groupname + "]member["
			    + usernumber + "]";

		}

		map.put("subject", "10");
		map.put("groupname", groupname);
		map.put("groupinfo", groupinfo);
		map.put("groupmsgfrom", fromuser);
		if (usericon != null && usericon.length() > 0)
		    map.put("thumbnailurl", usericon);
		// Sends the subject "10" group packet to groupmaster; the returned thread id is the key
		// for the saved message and for the member count below.
		thread_id = xmppsetting.sendPacket_Voice_Msg(groupmaster,
			selected_account, subject, map);

		SaveMsgGroupToDb(strMessage,
			thread_id, null, groupname, BitmapFactory
				.decodeResource(
					getResources(),
					R.drawable.group1), fromuser);
		database.updategroupmembernumber(thread_id,
			selectCountJoin);

		// Stores the chosen group icon only when the result carries a bitmap.
		Bitmap icon = (Bitmap) extras.getParcelable("usericon");
		if (icon != null) {
		    database.updateGroupIcon(groupname, icon);
		}

		if (xmppclient_inst != null) {
		    xmppclient_inst.notifyDataSetChanged();

		}
	    }

	    break;

	}

    }
    
	/**
	 * Saves an outgoing ("O") group message marked as group "1" with no unread count. If the
	 * database is closed it is reopened first; if that throws SQLException the field becomes null
	 * and the row is not stored. Returns 0 in every case.
	 */
	public int SaveMsgGroupToDb(String strMessage, String thread_id,
			Bitmap mpicture, String toname, Bitmap groupbitmap, String fromuser) {
	
	    Log.d(THIS_FILE, "SaveMsgToDb SendMsg:" + strMessage);
	    Xmpp_MsgBody xmppMsgBody = new Xmpp_MsgBody();
	    ContentValues newrow;
	
	    String strtime = getResources().getString(R.string.xmpp_chat_datetime_format);
				String datetime = TimeRender.getDate(strtime); 
					
				xmppMsgBody
					.FillBody(toname, "O", datetime,
						strMessage, "0", null, "B",
						thread_id, null, null, null,
						mpicture, null, null,
						null, groupbitmap);
		
				xmppMsgBody.setUnreadmsgacc("0");
				xmppMsgBody.setIsgroup("1");
					
				xmppMsgBody.setMsgfrom(fromuser);
				xmppMsgBody.setSendnumber(toname);
				newrow = DB_DATA_OP.ChatValuesForChatSessiomHistory(xmpp_client.this,strMessage,
								toname, "O", groupbitmap, TimeRender.getDate(strtime),
								xmppMsgBody,"OUTGOING");
						
						
						if (newrow != null) {
						    if (database != null && database.isOpen()) {
							database.insertchathistory(newrow);
						    } else {
							try {
							    database = new DBAdapter(xmpp_client.this);
							    database.open();
							    database.insertchathistory(newrow);
							} catch (SQLException e) {
							    database = null;
							}
						    }
						}
	    return 0;
	}
    /**
     * Runs on the main thread and also runs the init runnable posted by PostHandlerCreate_init;
     * message 1 has no action.
     */
    public Handler mHandler = new Handler() {
	public void handleMessage(Message msg) {
	    int msgId = msg.what;
	    switch (msgId) {
	    case 1:

		break;
	    }
	}
    };

    /**
     * Maps the device language and country to a layout key: zh with HK or TW gives "ZHT", zh with
     * CN gives "ZHS", and en, ja, vi and id map to their own keys. Any other locale keeps the
     * current value, "ENG" by default.
     */
    public void SetInit_data_xmppchat() {
	String contry_country = Locale.getDefault().getCountry();
	String test2 = Locale.getDefault().getLanguage();

	if (test2 != null && test2.equalsIgnoreCase("zh")) {
	    // ZH_HK
	    if (contry_country != null && contry_country.equalsIgnoreCase("HK")) {
		system_use_lan = "ZHT";
	    }
	    if (contry_country != null && contry_country.equalsIgnoreCase("TW")) {
		system_use_lan = "ZHT"; // TW
	    }
	    if (contry_country != null && contry_country.equalsIgnoreCase("CN")) {
		system_use_lan = "ZHS";
	    }
	}
	if (test2 != null && test2.equalsIgnoreCase("en")) {
	    system_use_lan = "ENG";
	}
	if (test2 != null && test2.equalsIgnoreCase("ja")) {
	    system_use_lan = "JAP";
	}

	if (test2 != null && test2.equalsIgnoreCase("vi")) {
	    system_use_lan = "VIE";
	    String share_pre_name = getResources().getString(
		    R.string.pres_share_name);
	    if (share_pre_name == null) {
		share_pre_name = "comnet_pres_share";
	    }

	    getSharedPreferences(share_pre_name,
		    MODE_PRIVATE);

	}

	if (test2 != null && test2.equalsIgnoreCase("id")) {
	    system_use_lan = "IND";
	}

	PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(
		this);

	getchatlocaluser = prefProviderWrapper.getPreferenceStringValue(
		"username", "");
	groupmaster = prefProviderWrapper.getPreferenceStringValue("groupmaster", "groupmaster");
	xmpp_client_manager_listview = (ListView) findViewById(R.id.xmpp_chat_listview);
	
	
	if (database == null) {
	    database = new DBAdapter(this);
	}

	// If the database cannot be opened, init stops here, so no receiver is registered and the list
	// gets no adapter or click listeners.
	try {
	    database.open();
	} catch (SQLException e) {
	    database = null;
	    return;
	}

	registerReceiver(xmpp_client_Receiver, new IntentFilter(
		"com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE"));
	registerForContextMenu(xmpp_client_manager_listview);
	
	if (database != null && database.isOpen()) 
	{
	    xmpplientcursor = database.Getchatsessonsbynumber();
	    	if(xmpplientcursor != null)
	    	{
	    		startManagingCursor(xmpplientcursor);
	    	}
	    // The scroll listener and the image loader are set before the adapter, so the loader
	    // exists by the time the first getView runs.
	    if (xmpplientcursor != null) {
		xmppclient_inst = new Xmpp_Client_CursorAdapter(this,
			xmpplientcursor);
		xmpp_client_manager_listview.setOnScrollListener(onScrollListener_xmppclient);
		syncImageLoader_xmppclient = new SyncImageXmppClientLoader(this);
		xmpp_client_manager_listview.setAdapter(xmppclient_inst);
		
	    }
	}

	DB_DATA_OP.have_chat_session = 1;
	Log.d(THIS_FILE, "onCreate xmppclient_inst :");

        // Opens chat_session for the tapped row. The bundle's "sendname" becomes the raw column 1
        // text instead of the shown name, and "usernumber" is added only for rows that are not
        // groups.
        xmpp_client_manager_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView,
				int position, long rowId) {
			    Log.d(THIS_FILE,"onListItemClick position:"+position+" id:"+rowId+" View:"+itemView);
			    TextView username_c = (TextView) (itemView.findViewById(R.id.user_chat_user_name));		    
			    Intent intent_user = new Intent(xmpp_client.this,chat_session.class);
			    Bundle strBundle =new Bundle(); 
			    String username_t = username_c.getText().toString().trim();
			    String usernumber = "";
			    String isgroup = "";
			    if(username_t == null)
			    {
			    	Log.d(THIS_FILE,"onListItemClick username_t:"+username_t);
			    	return;
			    }
			    strBundle.putString("sendname", username_t);
				
				// Rows come from the adapter's cursor, which is the same cursor getView reads.
				if(position<xmppclient_inst.getCount())
				{
					Cursor cu = xmppclient_inst.getCursor();
					cu.moveToPosition(position); 
			        usernumber = cu.getString(20);
			        isgroup = cu.getString(18);
			        strBundle.putString("sendname", cu.getString(1));
			        if(isgroup == null)
			        {
			        	isgroup = "0";
			        }
				}
				
				strBundle.putString("isgroup", isgroup);
				
				if(isgroup != null && !isgroup.equalsIgnoreCase("1")) //1 is for group
				{
					strBundle.putString("usernumber", usernumber);
				}

			    intent_user.putExtras(strBundle);
			    startActivity(intent_user);
			}

		});
		
		// Opens the delete dialog for the pressed row, using the row's cursor name, number and
		// group flag rather than the shown text.
		xmpp_client_manager_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parentView, View itemView,
				int position, long rowId) {
			    Log.d(THIS_FILE,"setOnItemLongClickListener position:"+position+" id:"+rowId+" View:"+itemView);
			    TextView username_c = (TextView) (itemView.findViewById(R.id.user_chat_user_name));		    
			    String username_t = username_c.getText().toString();
				int []location = {0,0};
				itemView.getLocationInWindow(location);
				
				String strUserNum = null;
				String isgroup = "";
				String usernumber = "";
				if(position<xmppclient_inst.getCount())
				{
					Cursor cu = xmppclient_inst.getCursor();
					cu.moveToPosition(position); 
			        isgroup = cu.getString(18);
			        if(isgroup == null)
			        {
			        	isgroup = "0";
			        }
			        usernumber = cu.getString(20);
			        username_t = cu.getString(1);
				}
				strUserNum = usernumber;

				 Dialog dialogdele =new CallSessionDel(xmpp_client.this, username_t,isgroup, strUserNum);
			        Window dialogWindow = dialogdele.getWindow();  
			        // With top-left gravity, lp.x and lp.y are offsets from the window's top-left
			        // corner, so the dialog opens at the row's position in the window.
			        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);  
			        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			        Log.d(THIS_FILE,"setOnItemLongClickListener x:"+location[0]+" Y:"+location[1]);
			        // place the dialog at the pressed row
			        lp.x = location[0];
			        lp.y = location[1];
			        dialogWindow.setAttributes(lp);  
			        dialogdele.show();
			    Log.d(THIS_FILE,"setOnItemLongClickListener :"+itemView);
			    return true;
			}

		});
		
		Button group_btn = (Button) findViewById(R.id.xmpp_chat_group);
		group_btn.setOnClickListener(new Button.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			
			// Presses within 800 ms of the last accepted press are ignored; the timestamp is the
			// same one the back key uses.
			if((System.currentTimeMillis()-frist_press)<800)
			{
				return;
			}
			frist_press = System.currentTimeMillis();
			// Request code 100 sends the group picker's result to onActivityResult.
			xmpp_client.this.startActivityForResult(new Intent(xmpp_client.this, groupchat.class), 100);
		    }
		});

		Button broadcast_btn = (Button) findViewById(R.id.xmpp_chat_broadcast);
		broadcast_btn.setOnClickListener(new Button.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			if((System.currentTimeMillis()-frist_press)<800)
			{
				return;
			}
			frist_press = System.currentTimeMillis();
			xmpp_client.this.startActivity(new Intent(xmpp_client.this, xmppBroadcast.class));
		    }
		});

		ImageButton xmpp_chat_gotouser_img = (ImageButton) findViewById(R.id.xmpp_chat_gotouser);
		xmpp_chat_gotouser_img.setOnClickListener(new ImageButton.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			if((System.currentTimeMillis()-frist_press)<800)
			{
				return;
			}
			frist_press = System.currentTimeMillis();
			xmpp_client.this.startActivity(new Intent(xmpp_client.this, select_chat_user.class));
			
		    }
		});
		ImageButton xmpp_chat_gotogroup_img = (ImageButton) findViewById(R.id.xmpp_chat_gotogroup);
		xmpp_chat_gotogroup_img.setOnClickListener(new ImageButton.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			if((System.currentTimeMillis()-frist_press)<800)
			{
				return;
			}
			frist_press = System.currentTimeMillis();
			xmpp_client.this.startActivityForResult(new Intent(xmpp_client.this, groupchat.class), 100);

		    }
		});

		ImageButton xmpp_chat_gotobroadcast_img = (ImageButton) findViewById(R.id.xmpp_chat_gotobroadcast);
		xmpp_chat_gotobroadcast_img.setOnClickListener(new ImageButton.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			if((System.currentTimeMillis()-frist_press)<800)
			{
				return;
			}
			frist_press = System.currentTimeMillis();
			xmpp_client.this.startActivity(new Intent(xmpp_client.this, xmppBroadcast.class));

		    }
		});
    }

    /**
     * Posts SetInit_data_xmppchat to run 30 ms later on mHandler; the msg argument is not used.
     */
    public void PostHandlerCreate_init(int msg) {
	Runnable runnable = new Runnable() {

	    @Override
	    public void run() {
		SetInit_data_xmppchat();
	    }
	};
	mHandler.postDelayed(runnable, 30);
    }

    /**
     * Sends msg as the message code to mHandler, which acts on no code.
     */
    public void SendHandlerMsg(int msg) {
	Message message = new Message();
	message.what = msg;

	mHandler.sendMessage(message);
    }


    /**
     * Guards requeries and history deletes among onResume, the receiver and the delete dialog.
     */
    public Object createChatLock = new Object();
    
    // called when the list view stops scrolling
    public void loadImage_xmppclient() 
    {
	    // Takes the visible row range and clamps its end to the last cursor index, so 10 rows with
	    // a last visible position of 12 gives 9.
	    int start = xmpp_client_manager_listview.getFirstVisiblePosition();
	    int end = xmpp_client_manager_listview.getLastVisiblePosition();
	    
	    if (xmpplientcursor == null) {
	    	return;
	    }
	    if (end >= xmpplientcursor.getCount()) {
	    	end = xmpplientcursor.getCount() - 1;
	    }
    }

    public SyncImageXmppClientLoader.OnImageLoadListener imageLoadListener_xmppclient = new SyncImageXmppClientLoader.OnImageLoadListener() {
		
		@Override
		public void onImageLoad(Integer position, Bitmap bitmap,ViewHolder_xmppclient imageView) {
			// Applies a loaded bitmap only while the icon's tag still equals the requested
			// position, so a reused row never shows another row's icon.
			if (bitmap != null && imageView != null) 
			{
				ImageView imgview = (ImageView) imageView.user_chat_icon;
				if(imgview != null && position.equals(imgview.getTag()))
				imgview.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
		
		@Override
		public void onError(Integer position,ViewHolder_xmppclient imageView)
		{
		}
    };
    public AbsListView.OnScrollListener onScrollListener_xmppclient = new AbsListView.OnScrollListener() {
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
	    switch (scrollState) {
	    // Scrolling coming to rest triggers loadImage_xmppclient.
	    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

		Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
		loadImage_xmppclient();
		break;
	    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		break;
	    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		Log.d(THIS_FILE, "SCROLL_STATE_FLING");
		break;
	    }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
    };

    /**
     * Tells the home screen to reload unread counts, sending strtype as the "action" extra; it
     * returns 0.
     */
    public int SendNotifToHome_GetMissCall(String strtype) {
	Log.d(THIS_FILE, "SendNotifToHome_GetMissCall:"+strtype);
	final Intent intent = new Intent(
		"com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
	intent.putExtra("type", "unreadMsg_reload");
	intent.putExtra("action", strtype);
	sendBroadcast(intent);
	return 0;
    }
    
    
    public void showPopup(View parent) {
				
    }
    
    // dialog for deleting one or all chat sessions
    
    public class CallSessionDel extends Dialog {

		public Button btn_vsc_del_one = null;
		public Button btn_vsc_del_all = null;
		public Button btn_vsc_cancel = null;
		public String Sendname = "";
		public String sendnumber = "";
		public String isgroup = "";
		
		
		/**
		 * Dialog offering to delete the pressed session, delete all sessions, or cancel. Its
		 * buttons read and write the activity's database, adapter and frist_press.
		 */
		public CallSessionDel(Context context,String sendername,String isgroup,String number) {
		    super(context);
		    this.Sendname = sendername;
		    this.isgroup = isgroup;
		    this.sendnumber = number;
		}
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.callsessiondel);
		    btn_vsc_del_one = (Button) findViewById(R.id.callsessiondelone);
		    btn_vsc_del_all = (Button) findViewById(R.id.callsessiondelall);
		    btn_vsc_cancel  = (Button) findViewById(R.id.callsessiondelcancel);
		  
	
		    // For a group, first sends a subject "11" packet naming the local user in memberdel
		    // and removes the group info. It then deletes the history by name and by number and
		    // broadcasts the chat action that makes the receiver requery the list.
		    btn_vsc_del_one.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
				    if((System.currentTimeMillis()-frist_press)<800)
					{
						return;
					}
					frist_press = System.currentTimeMillis();
					if(database != null && database.isOpen()
							&& xmppclient_inst  != null)
					{		    	
						if(isgroup.equalsIgnoreCase("1"))
						{
							String selected_account = getResources().getString(
							    R.string.delete_group_msg);
							
							String StrMsg = selected_account;
							String fromuser = getchatlocaluser;
							String realnames = GetPhoneBook.GetuernameBynumber(getchatlocaluser);
							if(realnames != null)
							{
								fromuser = realnames;
							}
							HashMap<String, Object> map = new HashMap<String, Object>();
							String groupinfo = "name["+Sendname+"]memberdel["+getchatlocaluser+"]";
							map.put("subject", "11");
							map.put("groupname", Sendname);
							map.put("groupinfo", groupinfo);
							map.put("groupmsgfrom", getchatlocaluser);
							String thread_id = xmppsetting.sendPacket_Voice_Msg(groupmaster, StrMsg, "11", map);
							
							database.DelGroupInfoBygroupname(Sendname);					
						}
			    	    synchronized (createChatLock) 
			    	    {
			    	    		database.deleteOneUserhistory(Sendname);
			    	    		database.deleteOneUserhistorybynumber(sendnumber);	    	    	
			    	    		Intent xintent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			    	    		
			    	    		xintent.putExtra("notify", "notify-change");
			    	    		sendBroadcast(xintent);
					    }

					    SendNotifToHome_GetMissCall("xmppclient_delete_one");
					}
					
				    dismiss();
				}
		    });
	
		    // Walks every row, sending a subject "11" leave packet for each group row and removing
		    // group info by name for every row. It then deletes all history and requeries. The
		    // loop reuses the dialog's isgroup and sendnumber fields.
		    btn_vsc_del_all.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
				    if((System.currentTimeMillis()-frist_press)<800)
					{
						return;
					}
					frist_press = System.currentTimeMillis();
					if(database != null && database.isOpen()
							&& xmppclient_inst  != null)
					{
						synchronized (createChatLock) {
						    // The loop re-reads getCount on each pass and deletes only group info,
						    // so the cursor keeps its rows until the requery after
						    // deleteAllchathistorys.
						    for (int i = 0; i < xmppclient_inst.getCount(); i++) 
						    {
								String sendername  = "";
				        	    Cursor cu = xmppclient_inst.getCursor();
				        	    cu.moveToPosition(i);  
						        isgroup = cu.getString(18);
						        if(isgroup == null)
						        {
						        	isgroup = "0";
						        }
						        sendnumber = cu.getString(20);
						        if(sendnumber == null)
						        {
						        	sendnumber = "";
						        }
						        sendername = cu.getString(19);
						        sendername = cu.getString(1);
						        
						        if(isgroup.equalsIgnoreCase("1"))
						        {
						        	String fromuser = getchatlocaluser;
						        	String realnames = GetPhoneBook.GetuernameBynumber(getchatlocaluser);
									if(realnames != null)
									{
										fromuser = realnames;
									}
						        	
						        	String selected_account = getResources().getString(
										    R.string.delete_group_msg);
										String StrMsg = selected_account;
										 HashMap<String, Object> map = new HashMap<String, Object>();
										 String groupinfo = "name["+sendername+"]memberdel["+getchatlocaluser+"]";
										 map.put("subject", "11");
										 map.put("groupname", sendername);
										 map.put("groupinfo", groupinfo);
										 map.put("groupmsgfrom", getchatlocaluser);
										 String thread_id = xmppsetting.sendPacket_Voice_Msg(groupmaster, StrMsg, "11", map);					
										
						        }

						        database.DelGroupInfoBygroupname(sendername);
						   }
						}
						synchronized (createChatLock) 
						{
							
		    	    		database.deleteAllchathistorys();
		    	    		xmppclient_inst.getCursor().requery();
						} 
						SendNotifToHome_GetMissCall("xmppclient_delete_all");
					}
				    dismiss();
				}
		    });
	
		    btn_vsc_cancel.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
				    // Closes without touching the database.
				    dismiss();
				}
		    });
		}

    }
}
