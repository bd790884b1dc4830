/*
 * Offers three photo quality choices; tapping one stores its number under "photo_quality" in the
 * chat-settings preferences, returns it as a result extra and closes the activity. The large
 * layout stores 1, normal 2 and small 0, each written as a string. A static field exposes the
 * running instance, set in onCreate and cleared in onDestroy.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.Valbetor.R;

public class photoquality extends Activity {
	/**
	 * Points at the activity between its onCreate and onDestroy and is null otherwise.
	 */
	public static photoquality instance = null;
	public int photo_quality;

	public photoquality() {
		// Starts at 0, the same number the small option stores.
		photo_quality = 0;
	}

	public static photoquality getInstance() {
		return instance;
	}

	public static void setInstance(photoquality photoquality) {
		instance = photoquality;
	}

	public int getphoto_quality() {
		return photo_quality;
	}
	public void setphoto_quality(int quality) {
		photo_quality=quality;
	}
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so getInstance already returns this activity while the layout
		// is being built.
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoquality);
		ViewGroup extListGroup = (ViewGroup) findViewById(R.id.photoquality_large_layout);
		extListGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		                String qualitystring;
				SharedPreferences photoquality_pref;
				SharedPreferences.Editor photoqualityEditor;
				
				photoquality_pref = getSharedPreferences(getResources().getString(R.string.pres_chat_setting) != null?getResources().getString(R.string.pres_chat_setting):"pres_chat_setting", Activity.MODE_PRIVATE);
				photoqualityEditor = photoquality_pref.edit();
				// The large option stores 1.
				photo_quality=1;
				qualitystring=String.valueOf(photo_quality); 
				photoqualityEditor.putString("photo_quality", qualitystring);
				// commit writes to disk before returning, so the value is saved before the
				// activity finishes.
				photoqualityEditor.commit();
				Intent intent = new Intent();
				Bundle extra = new Bundle();
			        extra.putString("photo_quality",qualitystring);
				intent.putExtras(extra);
				// -1 is Activity.RESULT_OK; the caller receives the same string in the
				// "photo_quality" extra.
				setResult(-1, intent);
				finish();
			}
		
		});
		extListGroup = (ViewGroup) findViewById(R.id.photoquality_normal_layout);
	        extListGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		                String qualitystring;
				SharedPreferences photoquality_pref;
				SharedPreferences.Editor photoqualityEditor;
				photoquality_pref = getSharedPreferences(getResources().getString(R.string.pres_chat_setting) != null?getResources().getString(R.string.pres_chat_setting):"pres_chat_setting", Activity.MODE_PRIVATE);
				photoqualityEditor = photoquality_pref.edit();
				// The normal option stores 2.
				photo_quality=2;				
				qualitystring=String.valueOf(photo_quality); 
				photoqualityEditor.putString("photo_quality", qualitystring);
				photoqualityEditor.commit();
				Intent intent = new Intent();
				Bundle extra = new Bundle();
			        extra.putString("photo_quality",qualitystring);
				intent.putExtras(extra);
				setResult(-1, intent);
				finish();
			}
		});
		extListGroup = (ViewGroup) findViewById(R.id.photoquality_small_layout);
		extListGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		                String qualitystring;
				SharedPreferences photoquality_pref;
				SharedPreferences.Editor photoqualityEditor;
				photoquality_pref = getSharedPreferences(getResources().getString(R.string.pres_chat_setting) != null?getResources().getString(R.string.pres_chat_setting):"pres_chat_setting", Activity.MODE_PRIVATE);
				photoqualityEditor = photoquality_pref.edit();
				// The small option stores 0, matching the constructor default.
				photo_quality=0;
				qualitystring=String.valueOf(photo_quality); 
				photoqualityEditor.putString("photo_quality", qualitystring);
				photoqualityEditor.commit();	
				Intent intent = new Intent();
				Bundle extra = new Bundle();
			        extra.putString("photo_quality",qualitystring);
				intent.putExtras(extra);
				setResult(-1, intent);
				finish();
						
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The check keeps an older instance that is destroyed late from clearing the field after a
		// newer instance has set it.
		if (instance == this) {
			setInstance(null);
		}
		super.onDestroy();
	}
}
