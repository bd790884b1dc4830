/*
 * Runs the chat settings screen, keeping every option as a String in one private SharedPreferences
 * file. onCreate reads the note, ringtone switch, font size and photo and video quality into the
 * views, and attaches click listeners that start sub-screens or pickers with
 * startActivityForResult and the request codes declared below. onActivityResult checks resultCode,
 * then requestCode, to save picker results or refresh labels from the stored values. onDestroy
 * saves the edited note and broadcasts a roster update when the note changed. The preference file
 * name is worked out the same way in each method, so all of them read and write one shared file.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.LoginErrorshowDialog_recharge;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class chatsetting extends Activity {

    public static final String THIS_FILE = "chatsetting";
    		
    /**
     * Request codes handed to startActivityForResult and matched in onActivityResult; each value
     * is distinct, so only one branch can match a given result.
     */
    public static final int SELECT_PICTURE 	= 10000;
    public static final int SELECT_RINGTONE 	= 10001;
    public static final int SELECT_FONTSIZE 	= 10002;
    public static final int SELECT_BLACKLIST 	= 10003;
    public static final int SELECT_FORWARD	 	= 10004;
    public static final int SELECT_PHOTOQUALITY= 10005;
    public static final int SELECT_VIDEOQUALITY= 10006;

	public Button advancesetting_void = null;
	public PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * Path of the last picked background image as resolved by getPath; it is null when the picked
	 * Uri could not be turned into a path.
	 */
	public String selectedImagePath;
	/**
	 * Both are set by getNoteData during onCreate: the package manager, and the activities that
	 * accept ACTION_SEND of image/png.
	 */
	public PackageManager pManager;
	public List<ResolveInfo> resolveList;
	

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.chatsetting);

	        // Besides returning a list, this call sets pManager and resolveList as a side effect.
	        getNoteData();   //collect the applications which can share images

	        String pres_name = getResources().getString(R.string.pres_chat_setting);
	        // The file name is the pres_chat_setting string resource, with the literal used only
	        // if that lookup yields null; every method in this class builds the name the same way,
	        // which is what lets onActivityResult and onDestroy see the values read here.
	        SharedPreferences settings = getSharedPreferences(pres_name != null ? pres_name : "pres_chat_setting", MODE_PRIVATE);
	        // When no note was ever saved, the default text comes from a string resource;
	        // onDestroy writes the edited text back under the same my_message key.
	        String chat_note = settings.getString("my_message", getString(R.string.chatsetting_mymessage_value));		        
	        final EditText mymessage_value = (EditText) findViewById(R.id.chatsetting_mymessage_value);
	        mymessage_value.setText(chat_note); //set the note to the view
		        
	        ViewGroup font_size_layout = (ViewGroup)findViewById(R.id.chatsetting_font_size_layout);
	        // Opens the font size screen; when it returns with RESULT_OK, onActivityResult
	        // refreshes the label from the stored font_size value.
	        font_size_layout.setOnClickListener(new View.OnClickListener() {
	 			
	     	@Override
	     	public void onClick(View v) {
	     		Intent cropIntent = new Intent(chatsetting.this, fontsizesetting.class);
	            startActivityForResult(cropIntent, SELECT_FONTSIZE);
	     		}
	     	});
		        
	        ViewGroup image_quality_layout = (ViewGroup)findViewById(R.id.chatsetting_image_quality_layout);
	        // The result comes back under SELECT_PHOTOQUALITY, where the label is rebuilt from the
	        // stored photo_quality value.
	        image_quality_layout.setOnClickListener(new View.OnClickListener() {
	 			
	     	@Override
	     	public void onClick(View v) {
	     		Intent imagequalityIntent = new Intent(chatsetting.this, photoquality.class);
	            startActivityForResult(imagequalityIntent, SELECT_PHOTOQUALITY);
	     		}
	     	});
	        
	        ViewGroup video_quality_layout = (ViewGroup)findViewById(R.id.chatsetting_video_quality_layout);
	        // The result comes back under SELECT_VIDEOQUALITY, where the label is rebuilt from the
	        // stored video_quality value.
	        video_quality_layout.setOnClickListener(new View.OnClickListener() {
	 			
	     	@Override
	     	public void onClick(View v) {
	     		Intent videoqualityIntent = new Intent(chatsetting.this, videoquality.class);
	            startActivityForResult(videoqualityIntent, SELECT_VIDEOQUALITY);
	     		}
	     	});
	        
	        final ViewGroup voice_layout = (ViewGroup)findViewById(R.id.chatsetting_voice_layout);
			final SwitchButton voice_switch = (SwitchButton)findViewById(R.id.chatsetting_voice_switch);
			// Saves each toggle at once as the string "1" or "0" under ringtone_switch, using
			// commit so the write has finished before the listener returns.
			voice_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        			 
		        	String pres_name = getResources().getString(R.string.pres_chat_setting);
		        	SharedPreferences settings = getSharedPreferences(pres_name != null ? pres_name : "pres_chat_setting", MODE_PRIVATE);
		    		SharedPreferences.Editor editor = settings.edit();
		    		if (isChecked) {
		    			editor.putString("ringtone_switch", "1");
		    		} else {
		    			editor.putString("ringtone_switch", "0");
		    		}

		    		editor.commit();
				}
			});
		
	        String pres_name2 = getResources().getString(R.string.pres_chat_setting);
	        SharedPreferences talkperference = getSharedPreferences(pres_name2 != null ? pres_name2 : "pres_chat_setting", MODE_PRIVATE);
	        // Any stored value other than "0" shows the switch as on, so "1" and also an
	        // unexpected value such as "2" both check it; a missing key falls back to "0", which
	        // is off.
	        String disable_cowatch = talkperference.getString("ringtone_switch", "0");
	        if( null != disable_cowatch && false == "0".equals(disable_cowatch) ) {
	        	voice_switch.setChecked(true);
	        }
	        else {
	        	voice_switch.setChecked(false);
	        }		        
		        
	        ViewGroup background_layout = (ViewGroup)findViewById(R.id.chatsetting_background_layout);
	        background_layout.setOnClickListener(new View.OnClickListener() {
		        			 
		        	@Override
		        	public void onClick(View v) {
		                Intent intent = new Intent();
		                intent.setType("image/*");
		                intent.setAction(Intent.ACTION_GET_CONTENT);
		                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
		        		}
		        	});
		        
	        TextView background_def = (TextView) findViewById(R.id.chatsetting_background_def);
	        background_def.setOnClickListener(new View.OnClickListener() {
		            			 
		        @Override
		        public void onClick(View v) {
		        

		        	String pres_name = getResources().getString(R.string.pres_chat_setting);
		            SharedPreferences settings = getSharedPreferences(pres_name != null ? pres_name : "pres_chat_setting", MODE_PRIVATE);
		            SharedPreferences.Editor editor = settings.edit();
		            // Resetting to the default stores an empty string rather than removing the
		            // key, so background_image stays present with the value "".
		            editor.putString("background_image", ""); 
		            editor.commit();
	        	

		        	String message_ = getResources().getString(R.string.chatsetting_background_def_comment);
		        	// Shows the reset confirmation text from resources; the window animation style
		        	// is set before show so that it applies when the dialog appears.
		        	Dialog dlg1 = new LoginErrorshowDialog_recharge(chatsetting.this,message_,0);
		        	dlg1.getWindow().setWindowAnimations(R.style.updowntylelogin);
		        	dlg1.show(); 
		        }
	        });
		        
	        ViewGroup blacklist_layout = (ViewGroup)findViewById(R.id.chatsetting_blacklist_layout);
	        blacklist_layout.setOnClickListener(new View.OnClickListener() {
	 			
	        	@Override
	        	public void onClick(View v) {
	        		Intent blackIntent = new Intent(chatsetting.this, blacklist.class);
	        		// The blacklist screen reports back with the custom result code 10 rather than
	        		// RESULT_OK; that is the only result code under which onActivityResult reads
	        		// its extras.
	        		startActivityForResult(blackIntent, SELECT_BLACKLIST);
	        	}
	     	});

	        
	        ViewGroup forward_layout = (ViewGroup)findViewById(R.id.chatsetting_forward_layout);
	        forward_layout.setOnClickListener(new View.OnClickListener() {
		 			
	     	@Override
	     	public void onClick(View v) {
	     		Intent openIntent = new Intent(chatsetting.this, ContactsActivity.class);
	     		startActivityForResult(openIntent, SELECT_FORWARD);
	     		}
	     	});

	        
	        /**
	         * initial the font value
	         */
	        String font = talkperference.getString("font_size", "1");
	        // The stored font_size maps 0 to large, 1 to normal and 2 to small; for example, a
	        // stored "2" shows the small label. Any other number leaves the layout's own text, and
	        // the default "1" shows normal when nothing was saved.
	        if (font != null) {
        		int font_size = Integer.parseInt(font);
		        if (font_size == 0) {
		        	TextView font_size_value = (TextView) findViewById(R.id.chatsetting_font_size_value);
		        	font_size_value.setText(getString(R.string.chatsetting_font_size_large)); 
		        }
		        else if (font_size == 1) {
		        	TextView font_size_value = (TextView) findViewById(R.id.chatsetting_font_size_value);
		        	font_size_value.setText(getString(R.string.chatsetting_font_size_normal)); 
		        }
		        else if (font_size == 2) {
		        	TextView font_size_value = (TextView) findViewById(R.id.chatsetting_font_size_value);
		        	font_size_value.setText(getString(R.string.chatsetting_font_size_small)); 
		        }
        	} 
	        
	        String image = talkperference.getString("photo_quality", "0");
	        // For photo quality, 0 maps to low, 1 to high and 2 to normal. Other numbers leave the
	        // label untouched. The length check skips an empty string, which parseInt would reject.
	        if (image != null && image.length() > 0) {
	        	int image_quality = Integer.parseInt(image);
		        if (image_quality == 0) {
		        	TextView image_quality_value = (TextView) findViewById(R.id.chatsetting_image_quality_value);
		        	image_quality_value.setText(getString(R.string.chatsetting_low)); 
		        }
		        else if (image_quality == 1) {
		        	TextView image_quality_value = (TextView) findViewById(R.id.chatsetting_image_quality_value);
		        	image_quality_value.setText(getString(R.string.chatsetting_high)); 
		        }
		        else if (image_quality == 2) { // "normal" of photoquality/videoquality
		        	((TextView) findViewById(R.id.chatsetting_image_quality_value)).setText(getString(R.string.misc_normal));
		        }
	        }
	        
	        
	        // Same mapping as for photo quality (0 low, 1 high, 2 normal), read from video_quality
	        // with the default "0", so a missing key shows low.
	        String video = talkperference.getString("video_quality", "0");
	        if (video != null && video.length() > 0) {
	        	int video_quality = Integer.parseInt(video);
		        if (video_quality == 0) {
		        	TextView video_quality_value = (TextView) findViewById(R.id.chatsetting_video_quality_value);
		        	video_quality_value.setText(getString(R.string.chatsetting_low)); 
		        }
		        else if (video_quality == 1) {
		        	TextView video_quality_value = (TextView) findViewById(R.id.chatsetting_video_quality_value);
		        	video_quality_value.setText(getString(R.string.chatsetting_high)); 
		        }
		        else if (video_quality == 2) { // "normal" of photoquality/videoquality
		        	((TextView) findViewById(R.id.chatsetting_video_quality_value)).setText(getString(R.string.misc_normal));
		        }
	        }
	    }
	    
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {   	
	    	// Results are split by resultCode first: RESULT_OK for the pickers and setting
	    	// screens, 10 for the blacklist screen. Any other code, such as a cancelled picker's
	    	// RESULT_CANCELED, is ignored.
	    	if (resultCode == RESULT_OK) {
	    		if(requestCode == SELECT_PICTURE) {
	    			Uri selectedImageUri= data.getData();
	    			if(null != selectedImageUri) {
	    				// Only a path that could be resolved is stored; when the provider gives no
	    				// DATA column or no row, getPath returns null and background_image keeps
	    				// its old value.
	    				selectedImagePath = getPath(selectedImageUri);				
	    				if (null == selectedImagePath) {
	    					return;
	    				}
	    				String pres_name = getResources().getString(R.string.pres_chat_setting);
	    	            SharedPreferences settings = getSharedPreferences(pres_name != null ? pres_name : "pres_chat_setting", MODE_PRIVATE);
	    	            SharedPreferences.Editor editor = settings.edit();
	    	            editor.putString("background_image", selectedImagePath); 
	    	            editor.commit();
	    			}
	    		}
	    		else if (requestCode == SELECT_RINGTONE) {
	    			// The picked ringtone Uri is read from the standard RingtoneManager extra and
	    			// stored under ringtone as its string form.
	    			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	    			if(null != uri){
	    				String selectedImagePath_ = uri.toString();
						String pres_name = getResources().getString(R.string.pres_chat_setting);
			            SharedPreferences settings = getSharedPreferences(pres_name != null ? pres_name : "pres_chat_setting", MODE_PRIVATE);
			            SharedPreferences.Editor editor = settings.edit();
			            editor.putString("ringtone", selectedImagePath_); 
			            editor.commit();
	    			}
	    			// Also sets the system default notification sound to the picked Uri; this call
	    			// runs whether or not uri was null.
	    			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
	    		}
	    		else if (requestCode == SELECT_FONTSIZE) {
	    			
	    			String pres_name = getResources().getString(R.string.pres_chat_setting);
	            	SharedPreferences settings = getSharedPreferences(pres_name != null ? pres_name : "pres_chat_setting", MODE_PRIVATE);
	    			// The label is taken from the font_size preference, so it shows whatever is
	    			// stored in that file when this result arrives; the extra read into
	    			// font_value_ has no effect on it.
	    			String font_value_ = data.getExtras().getString("font_size");
	    			int font_size = Integer.parseInt(settings.getString("font_size", "1"));
	    			if (font_size == 0) {
			        	TextView font_size_value = (TextView) findViewById(R.id.chatsetting_font_size_value);
			        	font_size_value.setText(getString(R.string.chatsetting_font_size_large)); 
			        }
			        else if (font_size == 1) {
			        	TextView font_size_value = (TextView) findViewById(R.id.chatsetting_font_size_value);
			        	font_size_value.setText(getString(R.string.chatsetting_font_size_normal)); 
			        }
			        else if (font_size == 2) {
			        	TextView font_size_value = (TextView) findViewById(R.id.chatsetting_font_size_value);
			        	font_size_value.setText(getString(R.string.chatsetting_font_size_small)); 
			        }
	    		}
	    		else if (requestCode == SELECT_PHOTOQUALITY) {
	    			
	    			String pres_name = getResources().getString(R.string.pres_chat_setting);
	            	SharedPreferences settings = getSharedPreferences(pres_name != null ? pres_name : "pres_chat_setting", MODE_PRIVATE);
	    			// As with font size, the photo_quality extra read here plays no part in the
	    			// label that follows.
	    			String font_value_ = data.getExtras().getString("photo_quality");
	    			// Same rule as for font size: the label follows the stored "photo_quality"
	    			// value, with 0 = low, 1 = high and 2 = normal.
	    			int image_quality = Integer.parseInt(settings.getString("photo_quality", "0"));
	    			if (image_quality == 0) {
			        	TextView image_quality_value = (TextView) findViewById(R.id.chatsetting_image_quality_value);
			        	image_quality_value.setText(getString(R.string.chatsetting_low)); 
			        }
			        else if (image_quality == 1) {
			        	TextView image_quality_value = (TextView) findViewById(R.id.chatsetting_image_quality_value);
			        	image_quality_value.setText(getString(R.string.chatsetting_high)); 
			        }
			        else if (image_quality == 2) { // "normal" of photoquality/videoquality
			        	((TextView) findViewById(R.id.chatsetting_image_quality_value)).setText(getString(R.string.misc_normal));
			        }
	    		}
	    		else if (requestCode == SELECT_VIDEOQUALITY) {
	    			
	    			String pres_name = getResources().getString(R.string.pres_chat_setting);
	            	SharedPreferences settings = getSharedPreferences(pres_name != null ? pres_name : "pres_chat_setting", MODE_PRIVATE);
	    			// The video_quality extra read here plays no part in the label that follows.
	    			String video_value_ = data.getExtras().getString("video_quality");
	    			// The label follows the stored "video_quality" value, with 0 = low, 1 = high
	    			// and 2 = normal.
	    			int video_quality = Integer.parseInt(settings.getString("video_quality", "0"));
	    			if (video_quality == 0) {
			        	TextView video_quality_value = (TextView) findViewById(R.id.chatsetting_video_quality_value);
			        	video_quality_value.setText(getString(R.string.chatsetting_low)); 
			        }
			        else if (video_quality == 1) {
			        	TextView video_quality_value = (TextView) findViewById(R.id.chatsetting_video_quality_value);
			        	video_quality_value.setText(getString(R.string.chatsetting_high)); 
			        }
			        else if (video_quality == 2) { // "normal" of photoquality/videoquality
			        	((TextView) findViewById(R.id.chatsetting_video_quality_value)).setText(getString(R.string.misc_normal));
			        }
	    		}
	    	}else if(resultCode == 10){
	    		 if (requestCode == SELECT_BLACKLIST) {
		 			
	    			// account arrives as an int and is stored as a string by concatenation; for
	    			// example, 42 becomes "42". The three keys hold a single entry, so each new
	    			// result overwrites the one stored before.
	    			String blacklist_account_ = "" + data.getExtras().getInt("account");
	    			String blacklist_username_ = data.getExtras().getString("username");
	    			String blacklist_usernumber_ = data.getExtras().getString("usernumber");
	    			
	    			String pres_name = getResources().getString(R.string.pres_chat_setting);
		            SharedPreferences settings = getSharedPreferences(pres_name != null ? pres_name : "pres_chat_setting", MODE_PRIVATE);
		            SharedPreferences.Editor editor = settings.edit();
		            editor.putString("blacklist_account", blacklist_account_); 
		            editor.putString("blacklist_username", blacklist_username_); 
		            editor.putString("blacklist_usernumber", blacklist_usernumber_); 
		            editor.commit();
	    		 }
	    	}
	    }
	    
	    /**
	     * broadcast a request to update the roster on the home screen
	     */
	    public int SendNotifDail_update_roster() {

	        // The action string and the type extra are what a receiver on the home screen has to
	        // match; the method returns 0 in every case.
	        Intent broadcastIntent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
	        broadcastIntent.putExtra("type", "update_roster");
	        this.sendBroadcast(broadcastIntent);

	        return 0;
	    }
	    
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The note is taken from the view whenever the activity is destroyed, so an edit is
			// saved on leaving the screen without a separate save step.
			final EditText mymessage_value = (EditText) findViewById(R.id.chatsetting_mymessage_value);
			String new_note = mymessage_value.getText().toString(); //get the text from the view

		    String pres_name = getResources().getString(R.string.pres_chat_setting);
            SharedPreferences settings = getSharedPreferences(pres_name != null ? pres_name : "pres_chat_setting", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
			editor.putString("my_message", new_note); //save the note to the preferance

			// This read runs after putString but before commit, so it still returns the previously
			// stored note, which makes the comparison with the new text able to detect a change.
			// If commit ran before this line, both values would be equal and the broadcast would
			// never be sent.
			String old_note = settings.getString("my_message", "");
			if (null != old_note && null != new_note && false == new_note.equals(old_note)) {
				//note is changed
				SendNotifDail_update_roster();
			}
			editor.commit();

		}
		
	    /**
	     * Turns a content Uri into a filesystem path through the MediaStore DATA column; a null
	     * Uri yields null at once.
	     */
	    public String getPath(Uri uri) {
	        if( uri == null ) {
	        	 return null;
	        }
	        
	        // resolve the file path from the _data column
	        String [] projection = { MediaStore.Images.Media.DATA };
	        // Reads the MediaStore _data column from the first row of the result.
	        // Returns null if there is no cursor, the provider has no such column, or the
	        // result has no rows.
	        Cursor cursor = managedQuery(uri, projection, null, null, null);
	        if (cursor == null) {
	        	return null;
	        }
	        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        // getColumnIndex returns -1 when the column is absent and moveToFirst returns false on
	        // an empty result; either case yields null instead of reading a missing column or row.
	        if (column_index < 0 || !cursor.moveToFirst()) {
	        	return null;
	        }
	        return cursor.getString(column_index);
	    }
	    
	    /**
	     * get the applications which can share images
	     */
	    public static List<ResolveInfo> getShareApps(Context mContext) {
            List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
            // Builds an ACTION_SEND intent in the default category for image/png; the flags value
            // 0 passed to queryIntentActivities adds no extra matching rules.
            Intent intent = new Intent(Intent.ACTION_SEND,null);    
            intent.addCategory(Intent.CATEGORY_DEFAULT);    
            intent.setType("image/png");
            PackageManager pManager = mContext.getPackageManager();    
            mApps = pManager.queryIntentActivities(intent, 0);    
            return mApps;
    	}
	    
	    /**
	     * get the applications information to the lists
	     */
		public List<Map<String, Object>> getNoteData(){

			// Builds one map per matching app, holding its label as a String under title and its
			// icon under img, in the order the package manager returned them.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			Map<String, Object> map;

			 pManager = this.getPackageManager();    //get the package manager
	         resolveList = getShareApps(chatsetting.this);    
	         // A null query result makes the method return null rather than an empty list.
	         if(resolveList == null)
	             return null;
	         int cnt = resolveList.size();     //get the cnt of the applications
			 for(int i=0;i < cnt ;i ++){
				 ResolveInfo temp = resolveList.get(i);
				 map = new HashMap<String,Object>();
				 map.put("title", temp.loadLabel(pManager).toString());
				 map.put("img", temp.loadIcon(pManager));
				 list.add(map);
			 }
			 // Logs the whole list through the project's Log helper, tagged with THIS_FILE.
			 Log.i(THIS_FILE, "getNoteData  list: " + list);
			 return list;
		}
}
