/*
 * Hosts two switchable panes, cloud_content_ly1 and cloud_content_ly2, each filled by its own
 * fragment, and swaps between them when the groupextension or purchasing button is tapped.
 * onCreate inflates the layout, binds the views, routes all three buttons to onClick and places a
 * sigle_new_frgm in cloud_content_ly2 as the default pane. Each fragment instance is created once,
 * kept in a field, and added to its container only while that container holds no fragment. The
 * lifecycle overrides only log and delegate to the superclass.
 */
package com.Valbetor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Valbetor.R;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;

public class extensiontablemanagement extends FragmentActivity implements
		View.OnClickListener {
	public static final String THIS_FILE = "extensiontablemanagement";
	public boolean have_req_data = false;

	public PreferencesProviderWrapper prefProviderWrapper;

	public String PhoneNo = "";
	public String UDID = "";
	public String AppName = "";

	public LinearLayout cloud_content_ly1;
	public LinearLayout cloud_content_ly2;
	public Button groupextension;
	public Button purchasing;
	/**
	 * Created lazily on the first tap of its tab and then reused, so later taps never build a
	 * second instance.
	 */
	public purchase_frgm fragment_buy = null;
	public sigle_new_frgm roupextensionExpandList = null;

	@Override
	public void onClick(View v) {
		FragmentTransaction fragmentTransaction;
		// Every listener set in onCreate points here, so the view id alone picks the branch; ids
		// not matched by a case are ignored.
		int getid = (int) v.getId();
		System.out.println("getid=" + getid);
		switch (getid) {
		case R.id.goback:
			finish();
			break;
		case R.id.groupextension:
			// 0 and 8 are View.VISIBLE and View.GONE, so only the group extension pane stays on
			// screen.
			cloud_content_ly2.setVisibility(0);
			cloud_content_ly1.setVisibility(8);
			// The chosen tab gets the _sel background and white text, and the other tab gets the
			// plain background and dark grey text (51,51,51); the purchasing case mirrors this.
			groupextension.setBackgroundResource(R.drawable.call_history_bt_bg_sel);
			groupextension.setTextColor(Color.rgb(255, 255, 255));
			purchasing.setBackgroundResource(R.drawable.contact_bt_bg);
			purchasing.setTextColor(Color.rgb(51, 51, 51));
			prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (roupextensionExpandList == null) {
				roupextensionExpandList = new sigle_new_frgm();
			}
			// Only replaces when the container is empty, so repeated taps keep the fragment
			// already shown and its state.
			if (getSupportFragmentManager().findFragmentById(
					R.id.cloud_content_ly2) == null)
				fragmentTransaction.replace(R.id.cloud_content_ly2,
						roupextensionExpandList);
			fragmentTransaction.commit();

			break;

		case R.id.purchasing:
			cloud_content_ly1.setVisibility(0);
			cloud_content_ly2.setVisibility(8);
			groupextension.setBackgroundResource(R.drawable.call_history_bt_bg);
			groupextension.setTextColor(Color.rgb(51, 51, 51));
			purchasing.setBackgroundResource(R.drawable.contact_bt_bg_sel);
			purchasing.setTextColor(Color.rgb(255, 255, 255));
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (fragment_buy == null) {
				fragment_buy = new purchase_frgm();
			}
			if (getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly1) == null) {
				fragmentTransaction.replace(R.id.cloud_content_ly1, fragment_buy);
			}

			fragmentTransaction.commit();

			// Re-reads the device id and app name each time the purchasing tab is opened,
			// overwriting the values set in onCreate.
			UDID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			AppName = getString(R.string.app_name1);
			prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");

			break;
		}
	}

	@Override
	public void onPause() {
		Log.d(THIS_FILE, "onPause onPause");
		super.onPause();
	}

	@Override
	public void onRestart() {
		Log.d(THIS_FILE, "onRestart");
		super.onRestart();
	}

	@Override
	public void onStart() {
		Log.d(THIS_FILE, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d(THIS_FILE, "onStop");
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(THIS_FILE, "onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before the findViewById calls below, which return null until the layout is
		// inflated.
		setContentView(R.layout.extensiontablemanagement);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		UDID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		AppName = getString(R.string.app_name1);
		Log.d(THIS_FILE, "onCreate UDID:" + UDID + " AppName:" + AppName
				+ " PhoneNo:" + PhoneNo);
		cloud_content_ly1 = (LinearLayout) findViewById(R.id.cloud_content_ly1);

		cloud_content_ly2 = (LinearLayout) findViewById(R.id.cloud_content_ly2);
		groupextension = (Button) findViewById(R.id.groupextension);
		purchasing = (Button) findViewById(R.id.purchasing);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.groupextension).setOnClickListener(this);
		findViewById(R.id.purchasing).setOnClickListener(this);

		// Show the group extension list by default
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (roupextensionExpandList == null) {
			roupextensionExpandList = new sigle_new_frgm();
		}
		// Checking the container first avoids stacking a second fragment when the activity is
		// recreated and the fragment manager has already restored one there.
		if (getSupportFragmentManager().findFragmentById(R.id.cloud_content_ly2) == null)
			fragmentTransaction.add(R.id.cloud_content_ly2,
					roupextensionExpandList);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only logs; returning the superclass result keeps the default key handling, including
		// back.
		Log.d(THIS_FILE, "onKeyDown keyCode:" + keyCode + " event:" + event);
		return super.onKeyDown(keyCode, event);
	}

}
