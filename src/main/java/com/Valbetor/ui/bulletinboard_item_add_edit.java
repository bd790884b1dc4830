/*
 * Lets the user create or edit a bulletin board item and hands the result back to the activity
 * that started it. onCreate takes a serializable map from the intent's "map" extra and keeps it in
 * g_map. Unless operationtype is "add", it also fills the form and radio buttons from the map's
 * Item* keys. Pressing sendsave validates the form, writes the values back into the same g_map and
 * returns it under "map" with result code 100 before finishing. The cal_date button opens a picker
 * whose callback, setDatetime, turns the chosen local time into a GMT string in ItemPubilshDate,
 * which sendsave publishes for a reserved release.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Valbetor.PickerDialog;
import com.Valbetor.R;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class bulletinboard_item_add_edit extends Activity implements View.OnClickListener{
	public static final String THIS_FILE = "bulletinboard_item_add_edit";
	
	/**
	 * Shared by onCreate and onClick: onCreate replaces it with the caller's map, and onClick
	 * updates that same map and returns it, so keys the form never touches (ChannelName, for
	 * example) pass through unchanged.
	 */
	public HashMap<String, Object> g_map = new HashMap<String, Object>();
	public PreferencesProviderWrapper prefProviderWrapper = null;
	public String operationtype = "";
	
	public EditText project_id;
	public EditText channeldesc;
	public EditText linktoaddr;
	public EditText edit_content;
	
	public RadioButton noimportance,importance;
	public RadioButton rd_directpublish,rd_reseravtionreleasedate,rd_linkto,rd_content;
	public TextView reservation_date_time;
	/**
	 * Publication date as a GMT string in the form yyyy-MM-dd'T'HH:mm:ss+SSS; read from the
	 * received map in edit mode and overwritten by setDatetime each time a time is picked.
	 */
	public String ItemPubilshDate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.bulletinboard_item_add_edit);
		
		View goBack = findViewById(R.id.goback);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});	
		project_id=(EditText)(findViewById(R.id.project_id));
		channeldesc=(EditText)(findViewById(R.id.channeldesc));
		linktoaddr=(EditText)(findViewById(R.id.linktoaddr));
		edit_content=(EditText)(findViewById(R.id.edit_content));
		reservation_date_time = (TextView)(findViewById(R.id.reservation_date_time));
		noimportance=(RadioButton)(findViewById(R.id.noimportance));
		importance=(RadioButton)(findViewById(R.id.importance));
		rd_directpublish=(RadioButton)(findViewById(R.id.rd_directpublish));
		rd_reseravtionreleasedate=(RadioButton)(findViewById(R.id.rd_reseravtionreleasedate));
		rd_linkto=(RadioButton)(findViewById(R.id.rd_linkto));
		rd_content=(RadioButton)(findViewById(R.id.rd_content));
		
		View sendsave = findViewById(R.id.sendsave);
		sendsave.setOnClickListener(this);
		
		View cal_date = findViewById(R.id.cal_date);
		cal_date.setOnClickListener(this);		
		
		prefProviderWrapper = new PreferencesProviderWrapper(this);

		g_map.clear();
		Bundle extras = getIntent().getExtras();
		// Without extras g_map stays empty, so operationtype below reads null and the edit branch
		// is taken.
		if (extras != null){  
			g_map=(HashMap<String, Object>) extras.getSerializable("map");
		}
		
		String operationtype=(String) g_map.get("operationtype");
		
		Log.d(THIS_FILE," create operationtype:"+operationtype+" g_map:"+g_map);
		
		// Only the word add, in any letter case, selects add mode; any other value, or none, fills
		// the form for editing.
		if(operationtype!=null&&operationtype.equalsIgnoreCase("add")){
			String ChannelDesc=(String)g_map.get("ChannelDesc");
			String ChannelName=(String)g_map.get("ChannelName");
			
		}else{
			
			 ItemPubilshDate=(String)g_map.get("ItemPubilshDate");
			String ItemPriority=(String)g_map.get("ItemPriority");
			String ItemContent=(String)g_map.get("ItemContent");
			String ItemName=(String)g_map.get("ItemName");
			String ItemDesc=(String)g_map.get("ItemDesc");
			String showcontent=(String)g_map.get("showcontent");
			String itemLink = (String)g_map.get("ItemLink");
			String itemDisplay = (String)g_map.get("ItemDisplay");
			
			// The content radio button is checked only when the item has non-empty content;
			// otherwise the code leaves the selection alone.
			if(ItemContent!=null&&ItemContent.length()>0){
				rd_content.setChecked(true);
			}
			
			// Priority "1" checks importance; any other value leaves the priority buttons
			// untouched.
			if(ItemPriority!=null&&ItemPriority.equalsIgnoreCase("1")){
				importance.setChecked(true);
			}
			edit_content.setText(ItemContent);
			linktoaddr.setText(itemLink);
			project_id.setText(ItemName);
			channeldesc.setText(ItemDesc);
			
			// The label shows only the date part of a "date T time" value, e.g. "yyyy-MM-ddTHH:mm:ss+SSS"
			// becomes "yyyy-MM-dd". A "T" at index 0 is not cut.
			String shownPublishDate=ItemPubilshDate;
			if(shownPublishDate.indexOf("T")>0){
				shownPublishDate=shownPublishDate.substring(0, shownPublishDate.indexOf("T"));
			}
			reservation_date_time.setText(shownPublishDate);
			// Both calls only log the current time as seen in GMT+8 and in GMT.
			Log.d(THIS_FILE," GMT+8:"+getLocalDatetimeString("GMT+8"));
			Log.d(THIS_FILE," GMT:"+getLocalDatetimeString("GMT"));
	        
		}
		 
	}
	/**
	 * Formats the given instant as seen in the named zone, with unpadded fields and the month
	 * moved up from Calendar's zero-based value; e.g. 9:05:03.007 on the seventh day of the first
	 * month gives a string ending in -1-7T9:5:3+7.
	 */
	public static String getLocalDatetimeString1(String GMT, Date date) {
		final Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(GMT));
		calendar.setTimeInMillis(date.getTime());
		String datestr = "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"+ calendar.get(Calendar.DATE);
		String timestr = "" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":"+ calendar.get(Calendar.SECOND);
		String datetimestr = datestr + "T" + timestr + "+" + calendar.get(Calendar.MILLISECOND);
		return datetimestr;
	}
	/**
	 * Same format as getLocalDatetimeString1 but for the current instant; TimeZone falls back to
	 * GMT for an ID it cannot read.
	 */
	public static String getLocalDatetimeString(String GMT) {
		final Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(GMT));
		calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
		String datestr = "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"+ calendar.get(Calendar.DATE);
		String timestr = "" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":"+ calendar.get(Calendar.SECOND);
		String datetimestr = datestr + "T" + timestr + "+" + calendar.get(Calendar.MILLISECOND);
		return datetimestr;
	}
  	@Override
	public void onResume() {
		super.onResume();
	}
    @Override
	public void onDestroy() {
		super.onDestroy();	
		
	}
    /**
     * sendsave runs the checks below in order and stops at the first failure with the activity
     * still open; values already put into g_map stay there but reach the caller only through a
     * later successful save.
     */
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.sendsave:{
    		Intent intent_main = getIntent();
    		
    		// An empty title aborts the save without any message.
    		if(project_id.getText().length()==0){
    			
    			break;
    		}
 			// Whichever of link or content is checked fills its own key and clears the other, so
 			// the returned map carries text in at most one of ItemLink and ItemContent.
 			if(rd_linkto.isChecked()){
 				if(linktoaddr.getText().length()==0){
 					Dialog alertDialog =new MsgErrorshowDialog(bulletinboard_item_add_edit.this,
 							"Link to addresss is empty",
 							1001);
 	                alertDialog.getWindow();
 	                alertDialog.show();
 	                break;
 				}else{
 					g_map.put("ItemLink", linktoaddr.getText().toString());
 					g_map.put("ItemContent","");
 				}
 			}
 	
 			if(rd_content.isChecked()){
 				if(edit_content.getText().length()==0){
 					Dialog alertDialog =new MsgErrorshowDialog(bulletinboard_item_add_edit.this,
 							"Content is empty",
 							1001);
 	                alertDialog.getWindow();
 	                alertDialog.show();
 	                break;
 				}else{
 					g_map.put("ItemLink", "");
 					g_map.put("ItemContent",edit_content.getText().toString());
 				}
 			
 			}
 			// If neither priority button is checked, the ItemPriority received from the caller is
 			// kept.
 			if(noimportance.isChecked()){
 				g_map.put("ItemPriority", "0");
 			}
 			if(importance.isChecked()){
 				g_map.put("ItemPriority", "1");
 			}
 			g_map.put("ItemName",(String)project_id.getText().toString());
 			g_map.put("ItemDesc",(String)channeldesc.getText().toString());
 			if(operationtype!=null){
 				if(operationtype.equalsIgnoreCase("add")){
 					
 				}
 			}
 			
 			// Stamps the current instant in GMT; the + in the pattern is literal text followed by
 			// milliseconds, so a time part reads like T06:15:42+381.
 			if(rd_directpublish.isChecked()){
 				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSS");
 				sdf1.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
 				g_map.put("ItemPubilshDate", sdf1.format(System.currentTimeMillis()));
 			}
 			
 			if(rd_reseravtionreleasedate.isChecked()){
 				
 				// An empty label means no date was received or picked, so the save is refused with
 				// a dialog.
 				if(reservation_date_time.getText().length()==0){
 					Dialog alertDialog =new MsgErrorshowDialog(bulletinboard_item_add_edit.this,
 							"date time is empty",
 							1001);
 	                alertDialog.getWindow();
 	                alertDialog.show();
 	                break;
 				}
 				DateFormat y=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
 				String currenttime=y.format(new Date());
 				Log.d(THIS_FILE," currenttime:" + currenttime);
 				
				try {
					getLocalDatetimeString1("GMT+8",y.parse(currenttime));
				} catch (ParseException e) {
					e.printStackTrace();
				}	
				// Publishes ItemPubilshDate. This is the GMT string from setDatetime if a time was
				// picked. Otherwise it is the received value.
				g_map.put("ItemPubilshDate", ItemPubilshDate);
 			}
 			
			// The map goes back inside the same intent that started this activity, under the key
			// onCreate read from, with result code 100 for the caller to match.
			Bundle bundle = new Bundle();   
		    bundle.putSerializable("map", g_map);    
		    intent_main.putExtras(bundle);			
					
			setResult(100, intent_main);			
			
			finish();
  		
    		
    	}
    	break;
    	case R.id.cal_date:
    	{
    		// The listener is attached after show(); the picked fields arrive as strings and go to
    		// setDatetime.
    		PickerDialog datetimepicker=new PickerDialog(this);
    		datetimepicker.setDialogMode(1);
    		datetimepicker.show();
    		datetimepicker.setDatePickListener(new PickerDialog.OnDatePickListener() {	
    			@Override
    			public void onClick(String year, String monthOfYear, String dayOfMonth,
    					String hour, String minute) {
    				setDatetime(year,monthOfYear,dayOfMonth,hour,minute);
    			}
    		});
    		
    	}
    	break;
    	}
    }
    /**
     * Shows the pick as y-m-d h:m, then rebuilds it to match the HH-mm-ss pattern, parses it in
     * the device's default zone and reformats it in GMT into ItemPubilshDate. For example, on a
     * device at GMT+8, picking hour 10 and minute 30 stores a time part of T02:30:00+000, since
     * seconds and milliseconds are zero. If parsing fails, the exception is printed and the
     * previous ItemPubilshDate is kept.
     */
    void setDatetime(String year, String monthOfYear, String dayOfMonth,String hour, String minute){
  		reservation_date_time.setText(year+"-"+monthOfYear+"-"+dayOfMonth+" "+hour+":"+minute);
  		DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		String datetimestr=year+"-"+monthOfYear+"-"+dayOfMonth+" "+hour+"-"+minute+"-00";
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSS");
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
		
		Log.d(THIS_FILE, " datetimestr:" + datetimestr);
		try {
			String datetimestr1 = sdf1.format(sdf.parse(datetimestr).getTime());
			ItemPubilshDate=datetimestr1;
			Log.d(THIS_FILE, " datetimestr1:" + datetimestr1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DateFormat y=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		String currenttime=y.format(new Date());
		Log.d(THIS_FILE," currenttime:" + currenttime);
  	}
}
