/*
 * Dialog that lets the user place a call either to the number as given or with the stored country
 * code in front. onCreate reads countrycode from preferences and labels the two buttons with both
 * forms. onClick starts incall_main_wait with the chosen number, calltype 2 and the display name,
 * then dismisses.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.Valbetor.R;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;

public class call_check_add_prefix extends Dialog implements View.OnClickListener {
	public static final String THIS_FILE = null;
	public Activity context=null;
	public String number="";
	public String username="";
	public String countrycode="";
	public int g_call_transfer_or_confence=0;
	public int g_call_id_for_xfer=0;
	/**
	 * context must be an Activity: it starts the call screen and supplies the window manager whose
	 * display size is logged.
	 */
	public call_check_add_prefix(Activity context,String number,String username,int g_call_transfer_or_confence,int g_call_id_for_xfer){
		super(context);
		this.context=context;
		this.number=number;
		this.username=username;
		this.g_call_transfer_or_confence=g_call_transfer_or_confence;
		this.g_call_id_for_xfer=g_call_id_for_xfer;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_check_prefix);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Button btn_right=null,btn_left=null,btn_cancel=null;
        btn_right=(Button)findViewById(R.id.call_check_number_2);
        btn_left=(Button)findViewById(R.id.call_check_number_1);
        btn_cancel=(Button)findViewById(R.id.call_check_cancel);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        PreferencesProviderWrapper prefProviderWrapper=new PreferencesProviderWrapper(context);
        countrycode=prefProviderWrapper.getPreferenceStringValue("countrycode", "");
        btn_left.setText(number);
        // The prefix is added unless the number already starts with the country code; e.g. with
        // code 44, 555 is shown as +44555 and 44555 also as +44555.
        if(number.indexOf(countrycode)!=0){
        	btn_right.setText("+"+countrycode+number);
        }else{
        	btn_right.setText("+"+number);
        }
        
        Log.d(THIS_FILE, " getHeight:--" + context.getWindowManager().getDefaultDisplay()
				.getHeight());
        Log.d(THIS_FILE, " getWidth:--" + context.getWindowManager().getDefaultDisplay()
				.getWidth());
        // Only the height is changed, to wrap the content; the width keeps the window's default.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
       
        
        Log.d(THIS_FILE, " height:--" + params.height+" width:"+params.width);
        getWindow().setAttributes(params);
        		
        
	}
	@Override
	public void onClick(View v) {
		  // Any view other than the three buttons just closes the dialog.
		  switch (v.getId()) {   
	        case R.id.call_check_cancel:{
	        	
	        	dismiss();
	        }
	        	break;
	        case R.id.call_check_number_1:{
	        	
	        	Intent callActivityInt = new Intent();
    			callActivityInt.putExtra("Callnumber", number);
    			callActivityInt.putExtra("calltype", "2");
    			callActivityInt.putExtra("showname", username);
				callActivityInt.setClass(this.context, incall_main_wait.class);
				context.startActivity(callActivityInt);
	        	dismiss();
	        }
	         break;
	        case R.id.call_check_number_2:{
	        	
	        	Intent callActivityInt = new Intent();
	        	// Uses the same prefix rule as the label but without the plus sign, e.g. 555 with
	        	// code 44 dials 44555.
	        	if(number.indexOf(countrycode)!=0){
	        		callActivityInt.putExtra("Callnumber", countrycode+number);
	        	}else{
	        		callActivityInt.putExtra("Callnumber", number);
	        	}
    			callActivityInt.putExtra("calltype", "2");
    			callActivityInt.putExtra("showname", username);
				callActivityInt.setClass(this.context, incall_main_wait.class);
				context.startActivity(callActivityInt);
	        	dismiss();
	        }
	        break;
	        default:
	        	dismiss();
	        break;
		  	}
	}
 
}
