/*
 * Shows the cloud group's account screen. onCreate reads the group name and two expiry timestamps
 * through PreferencesProviderWrapper, turns each expiry from a GMT timestamp into GMT-8 text, and
 * fills the matching TextViews, hiding the second expiry row when its stored value is empty. Nine
 * layout rows share this activity as click listener, and onClick maps each row id to the activity
 * it opens, while the back button has its own listener that just finishes.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.PreferencesProviderWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class cloudsettings extends Activity implements View.OnClickListener{

	public PreferencesProviderWrapper prefProviderWrapper = null;
	public static final String THIS_FILE = "cloudsettings";



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudsetting);
		// Created here and never reassigned, so it is usable only after onCreate has run.
		prefProviderWrapper = new PreferencesProviderWrapper(this);

		// The back button gets its own anonymous listener because R.id.goback has no case in
		// onClick below.
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			finish();
			}
		});

		TextView tv = (TextView) findViewById(R.id.remaindays);


	    // Parses stored expiry text: a literal T between date and time, then a literal '+'
	    // followed by milliseconds, so a time part such as T12:30:00+000 parses and any other
	    // shape throws ParseException.
	    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSS");
	    // Output format for display, precise to the minute with no seconds.
	    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	    Date dt=null;
		// The empty default means a missing key skips conversion and leaves the TextView blank.
		String groupexpire = prefProviderWrapper.getPreferenceStringValue(
				"GroupExpiredDate", "");

		if (groupexpire != null && groupexpire.length() > 0)
		{
			 // "GMT00:00" has no sign, so it is not a valid custom ID and getTimeZone returns GMT;
			 // either way the stored text is read as GMT.
			 sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
			 try {
				 dt = sdf.parse(groupexpire);
				 System.out.println("result_time=" + dt);
				 sdf1.setTimeZone(TimeZone.getTimeZone("GMT-8"));
				 // Example: a stored time of 12:30 GMT is formatted here as 04:30, because the
				 // display zone is eight hours behind.
				 String ret_str = sdf1.format(dt.getTime());
				 System.out.println("ret_str="+ret_str);
				 groupexpire = ret_str;
				 // Both current-time strings are only written to standard output and never affect
				 // what the screen shows.
				 ret_str = sdf1.format(System.currentTimeMillis());
				 System.out.println("ret_str1="+ret_str);

				 ret_str = sdf.format(System.currentTimeMillis());
				 System.out.println("GMT ret_str="+ret_str);
			} catch (ParseException e) {
			e.printStackTrace();
			}

		}

		tv.setText(groupexpire);

		String groupname = prefProviderWrapper.getPreferenceStringValue(
				"GroupName", "");
		tv = (TextView) findViewById(R.id.groupname);
		tv.setText(groupname);

		// The same variable is reused for the second expiry; sdf keeps whatever time zone was set
		// above.
		groupexpire = prefProviderWrapper.getPreferenceStringValue(
				"GroupDessaExpiredDate", "");

		tv = (TextView) findViewById(R.id.groupdessa);
		if (groupexpire != null && groupexpire.length() > 0)
		{
			 // Set again because the first block is skipped when the first expiry is empty.
			 sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
			 try {
				 dt = sdf.parse(groupexpire);
				 System.out.println("result_time=" + dt);
				 sdf1.setTimeZone(TimeZone.getTimeZone("GMT-8"));
				 String ret_str = sdf1.format(dt.getTime());

				 groupexpire = ret_str;

			} catch (ParseException e) {
			e.printStackTrace();
			}

		}

		// The text tested below is either the converted value or, if parsing failed, the raw
		// stored string, which is non-empty, so the row stays visible.
		tv.setText(groupexpire);
		
		// hide the group row when no expiry date is stored
		if(groupexpire == null || groupexpire.length() == 0){
			findViewById(R.id.group_dessa_ly).setVisibility(View.GONE);
			findViewById(R.id.group_dessa_line).setVisibility(View.GONE);
		}
		

		// Each row registered here is routed to onClick; a new row also needs a case there, or the
		// default branch ignores it.
		findViewById(R.id.renewal_ly).setOnClickListener(this);
		findViewById(R.id.daysremaining_ly).setOnClickListener(this);
		findViewById(R.id.extensionsettings_ly).setOnClickListener(this);
		findViewById(R.id.switchboard_setting_ly).setOnClickListener(this);
		findViewById(R.id.extensiondepartment_ly).setOnClickListener(this);
		findViewById(R.id.extensiontable_ly).setOnClickListener(this);
		findViewById(R.id.extensioninvitation_ly).setOnClickListener(this);
		findViewById(R.id.bulletinboardsettings_ly).setOnClickListener(this);
		findViewById(R.id.passwdsettings_ly).setOnClickListener(this);
		
		
	}





	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View paramView) {
		int getId = paramView.getId();
		System.out.println("getid=" + getId);

		Intent i = null;
		// Each case starts one activity with no extras and leaves this screen on the back stack.
		switch (getId)
		{
			case R.id.renewal_ly:
				i = new Intent(this, cloudsbuy.class);
				startActivity(i);
			break;
			
			case R.id.daysremaining_ly:
				i = new Intent(this,remaindays.class);
				startActivity(i);
			break;
			
			case R.id.extensionsettings_ly:
				i = new Intent(this,groupextensionsetting.class);
				startActivity(i);
			break;
			
			case R.id.switchboard_setting_ly:
				i = new Intent(this,greetinggroup.class);
				startActivity(i);
			break;
			
			case R.id.extensiondepartment_ly:
				i = new Intent(this,extensiondepartmentmanagement.class);
				startActivity(i);
			break;
			
			case R.id.extensiontable_ly:
				i = new Intent(this,extensiontablemanagement.class);
				startActivity(i);
			break;
			
			case R.id.extensioninvitation_ly:
				i = new Intent(this,extensioninvitationmanagement.class);
				startActivity(i);
			break;
			
			case R.id.bulletinboardsettings_ly:
				i = new Intent(this,bulletinboardsettings.class);
				startActivity(i);
			break;
			
			case R.id.passwdsettings_ly:
				i = new Intent(this,changepasswd.class);
				startActivity(i);
			break;
			
			default:
			break;

		}
	}


}
