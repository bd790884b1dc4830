/*
 * Shows the details of one call-log entry chosen by the integer "_id" extra of the launching
 * intent. Each onResume reloads that row through updateData, which fills the views and stores the
 * raw address in number. The call button reads number, strips a "<sip:user@host>" wrapper down to
 * the user part, opens Dialer with it and closes this screen, while the cancel button only closes
 * it.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Log;

public class showcallhistory extends Activity {
	public static final String THIS_FILE = "showcallhistory";
	
	/**
	 * Created lazily on the first update and then reused; it is opened and closed around every
	 * read.
	 */
	public DBAdapter database;
	public TextView viewCallType;
	public ImageView viewCallTypeIcon;
	public TextView viewCallTime;
	public TextView viewCallDuration;
	public TextView viewCallBackType;
	public TextView viewCallBackNumber;
	/**
	 * Raw address from the loaded row; it stays null until a row is found, and it is shared by
	 * updateData and the call button.
	 */
	public String number = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callhistory);
		
        viewCallType = (TextView) findViewById(R.id.type);
        viewCallTypeIcon = (ImageView) findViewById(R.id.icon);
        viewCallTime = (TextView) findViewById(R.id.time);
        viewCallDuration = (TextView) findViewById(R.id.duration);
        viewCallBackType = (TextView) findViewById(R.id.callBackType);
        viewCallBackNumber = (TextView) findViewById(R.id.callBackNumber);
        
        Button button = (Button) findViewById(R.id.call_history_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button = (Button) findViewById(R.id.call_history_call);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  String str;
				  String phoneNumber ;
				  // Extract the user part from a "<sip:user@host>" address
				  int i = number == null ? -1 : number.indexOf("<sip:", 0); 
				   // For "Bob <sip:1234@host>", i is 4 and the "@" is at 13, so substring(9, 13)
				   // gives "1234"; without "<sip:" or a later "@" the whole string is used.
				   if(i >= 0 && number.indexOf("@", i) >= 0){
				    int j = number.indexOf("@", i);
				    str = number.substring(i+5, j);
				    phoneNumber = str; 	  
				   }
				   else
				   {
				    str = number;
				    phoneNumber = str; 
				    
				   }
				  // phoneNumber is null only before any row has loaded; the screen still closes in
				  // that case.
				  if(phoneNumber != null)
				  {
					   Intent intent = new Intent();
						intent.setClass(showcallhistory.this, Dialer.class);
						Bundle bundle = new Bundle();
						bundle.putString("CallFromPhoneBook", "yes");
						bundle.putString("username", phoneNumber);
						bundle.putString("usernumber", phoneNumber);
						intent.putExtras(bundle);
						startActivity(intent);	  
				  }
				  
				 finish();
			}
		});
        
        
		// getExtras() must not be null here; a missing "_id" key reads as 0.
		Log.d(THIS_FILE, "showcallhistory " + getIntent().getExtras().getInt("_id"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		int id = getIntent().getExtras().getInt("_id");
		updateData(id);
	}
	
	@SuppressWarnings("deprecation")
	private void updateData(int id) {
		if (database == null) {
			database = new DBAdapter(this);
		}
		database.open();
		
		Log.i(THIS_FILE, "Getting info from " + id);
		Cursor cursor = database.getCallLog(id);
		// When no row matches, the views keep their earlier text and number is unchanged.
		if (cursor != null && cursor.moveToFirst()) {
			// Columns are read by position, so this depends on the column order of the cursor from
			// getCallLog: 7 is the address, 5 the start time, 4 the duration and 8 the call kind.
			number = cursor.getString(7);
			long startTime = cursor.getLong(5);
			long callDuration= cursor.getLong(4);
			int is_missCall=cursor.getInt(8);
			
			// Equal start and end make this format a single moment with weekday, date, year and
			// time.
			String timeText = DateUtils.formatDateRange(this, startTime, startTime,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
            viewCallTime.setText(timeText);
            
            // Kind 3 is the missed case in the switch below, which has no duration to show.
            if(is_missCall == 3)
            	viewCallDuration.setVisibility(View.GONE);
            else {
            	viewCallDuration.setVisibility(View.VISIBLE);
            	viewCallDuration.setText(formatDuration(callDuration));
            }
			
            String callBack = null;
            // Kinds other than 1, 2 and 3 leave the icon and type text as they were and set a null
            // call-back label.
            switch (is_missCall) {
                case 1:
                    viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_incoming_call);
                    viewCallType.setText(R.string.type_incoming);
                    callBack = getString(R.string.callBack);
                    break;
                case 2:
                    viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
                    viewCallType.setText(R.string.type_outgoing);
                    callBack = getString(R.string.callAgain);
                    break;
                case 3:
                    viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_missed_call);
                    viewCallType.setText(R.string.type_missed);
                    callBack = getString(R.string.returnCall);
                    break;
            }
            viewCallBackType.setText(callBack);
            
            String str;
            int i = number.indexOf("<sip:", 0); 
			 if(i >= 0 && number.indexOf("@", i) >= 0){
			  int j = number.indexOf("@", i);
			  str = number.substring(i+5, j);
			    viewCallBackNumber.setText(str); 	  
			 }
			 else
			 {
			  str = number;
			    viewCallBackNumber.setText(str); 	  
			 }
			
		}
		if (cursor != null) {
			cursor.close();
		}
		database.close();
	}
	
	/**
	 * Splits seconds into whole minutes and a remainder: 125 gives 2 and 5, while 45 gives 0 and
	 * 45.
	 */
	private String formatDuration(long duration) {
		long minutes = 0;
		if (duration >= 60) {
			minutes = duration/60;
			duration -= minutes * 60;
		}
		return getString(R.string.callDetailsDurationFormat, minutes, duration);
	}
}
