/*
 * Shows an about screen with the app version name and opens webviewvideo with a "title" and "url"
 * extra when the terms, privacy or disclaimer text is tapped. The back button closes the screen.
 * Each URL is read from PreferencesProviderWrapper when the tap happens, so a changed preference
 * takes effect without reopening the screen.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.PreferencesProviderWrapper;

public class about extends Activity {

	public static final String THIS_FILE="about";
	public ScrollView scrollViewReadme ;
	public TextView disclaimer;
	public TextView privacy;
	public TextView termsofserive;
	public TextView advancesettingVersionName;
	public TextView  textViewAdvancesettingVersion;
	public Button goback;
	public Button registerSms;
	/**
	 * Assigned at the end of onCreate, after the click listeners are registered; the listeners
	 * only read it on a tap, which comes after onCreate returns.
	 */
	public PreferencesProviderWrapper prefProviderWrapper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		scrollViewReadme=(ScrollView)findViewById(R.id.scrollView_readme);
		disclaimer=(TextView)findViewById(R.id.disclaimer);
		privacy=(TextView)findViewById(R.id.privacy);
		termsofserive=(TextView)findViewById(R.id.termsofserive);
		advancesettingVersionName=(TextView)findViewById(R.id.advancesetting_version_name);
		textViewAdvancesettingVersion=(TextView)findViewById(R.id.textView_advancesetting_version);
		goback = (Button) findViewById(R.id.goback);
		registerSms = (Button) findViewById(R.id.register_sms);
        
         findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				about.this.finish();
				
			}
		});
        
        
        findViewById(R.id.termsofserive).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String defaultServicePolicyURL=getResources().getString(R.string.setting_termsofserviceurl);
				// Falls back to the bundled terms URL resource when no "ServicePolicyURL"
				// preference is stored.
				String servicePolicyURL=prefProviderWrapper.getPreferenceStringValue("ServicePolicyURL",defaultServicePolicyURL);
				Intent intent=new Intent(about.this,webviewvideo.class);
				intent.putExtra("title",getResources().getString(R.string.termsofservice));
				intent.putExtra("url",servicePolicyURL);
				
				startActivity(intent);
			}
		});

        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// With no stored "PrivacyPolicyURL", the default is an empty string, which is
				// passed on unchanged as the "url" extra.
				String PrivacyPolicyURL=prefProviderWrapper.getPreferenceStringValue("PrivacyPolicyURL","");
				Intent intent=new Intent(about.this,webviewvideo.class);
				intent.putExtra("title",getResources().getString(R.string.suppory_pivacy));
				intent.putExtra("url",PrivacyPolicyURL);
				startActivity(intent);
				
			}
		});

        findViewById(R.id.disclaimer).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String PrivacyPolicyURL=prefProviderWrapper.getPreferenceStringValue("CopyRightURL","");
				Intent intent=new Intent(about.this,webviewvideo.class);
				intent.putExtra("title",getResources().getString(R.string.setting_disclaimer));
				String termsofservice=getResources().getString(R.string.termsofservice);

				intent.putExtra("url",PrivacyPolicyURL);
				startActivity(intent);

			}
		});
	
        
        prefProviderWrapper = new PreferencesProviderWrapper(this);
        // Set once per creation; onResume does not refresh it.
        advancesettingVersionName.setText(prefProviderWrapper.getVersionName(this));
	}
	
	  /**
	   * Only defers to the Activity base, so no screen state is reloaded on resume.
	   */
	  @Override
	    public void onResume() {
	        super.onResume();
	  }
	  
	    @Override
	    public void onDestroy() {
	        super.onDestroy();	        
	    }
}
