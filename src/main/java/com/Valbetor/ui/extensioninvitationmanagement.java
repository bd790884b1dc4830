/*
 * Shows the extension invitation list by placing one ext_inviteExpandListViewFragment in the
 * cloud_content_ly1 container and closes when the back control is pressed. onCreate also reads the
 * device's ANDROID_ID and an app name string into fields, which are only logged here. PhoneNo
 * stays empty. The lifecycle overrides only log and defer to the superclass.
 */
package com.Valbetor.ui;

import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Valbetor.R;
import com.Valbetor.tree_view.ext_inviteExpandListViewFragment;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;

public class extensioninvitationmanagement extends FragmentActivity implements View.OnClickListener {

	public static final String THIS_FILE = "extensioninvitationmanagement";

	public PreferencesProviderWrapper prefProviderWrapper;
	public boolean have_req_data = false;
	public LinearLayout cloud_content_ly1;
	public String PhoneNo = "";
	public String UDID = "";
	public String AppName = "";
	/**
	 * On a recreated activity, the fragment manager restores the earlier fragment into the
	 * container, so the instance made in onCreate is then not added.
	 */
	public ext_inviteExpandListViewFragment roupextensionExpandList = null;

	@Override
	public void onClick(View v) {

		// Only the goback id is handled. Any other view routed here is ignored after its id is
		// printed.
		int id = v.getId();
		System.out.println("getid=" + id);
		switch (id) {
			case R.id.goback:
				finish();
				break;
		}
	}


 
	@Override
	public void onPause() {
		Log.d(THIS_FILE,"onPause onPause");
		super.onPause();
	}

 
	@Override
	public void onRestart() {
		Log.d(THIS_FILE,"onRestart");
		super.onRestart();
	}

 
	@Override
	public void onStart() {
		Log.d(THIS_FILE,"onStart");
		super.onStart();
	}

 
	@Override
	public void onStop() {

		Log.d(THIS_FILE,"onStop");
		super.onStop();
	}

 
	@Override
	public void onResume() {
		super.onResume();
		Log.d(THIS_FILE,"onResume");

	}

 
	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);



		setContentView(R.layout.extensioninvitationmanagement);

		prefProviderWrapper = new PreferencesProviderWrapper(extensioninvitationmanagement.this);

		// ANDROID_ID is a per-device string from Settings.Secure. It is used only in the log line
		// below.
		UDID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		AppName = getString(R.string.app_name1);
		Log.d(THIS_FILE,"onCreate UDID:"+UDID+" AppName:"+AppName+" PhoneNo:"+PhoneNo);


		cloud_content_ly1 = (LinearLayout)findViewById(R.id.cloud_content_ly1);
		findViewById(R.id.goback).setOnClickListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// The field starts null in every activity instance, so a fresh fragment is constructed
			// on each onCreate.
			if(roupextensionExpandList == null){
				roupextensionExpandList = new ext_inviteExpandListViewFragment();
			}

		// 只在容器中尚无fragment时添加
		if(getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1) == null){
			fragmentTransaction.add(R.id.cloud_content_ly1,roupextensionExpandList);
		}


		// The commit runs even when nothing was added. An empty transaction changes nothing.
		fragmentTransaction.commit();

	}


	// Logs key events before default handling
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(THIS_FILE,"onKeyDown keyCode:"+keyCode+" event:"+event);


		return super.onKeyDown(keyCode, event);
	}

}
