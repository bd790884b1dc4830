package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Valbetor.R;
import com.Valbetor.utils.PreferencesProviderWrapper;

/**
 * The launcher: stores the shipped settings (res/values/strings_settings.xml, each under its
 * resource name) that are not set yet, opens SipHome (which opens the registration when no account
 * exists) and closes.
 */
public class startup extends Activity {
	static final int[] SETTINGS = { R.string.ServiceCall, R.string.ServiceCallDisplay, R.string.ServiceEmail, R.string.QARss,
			R.string.PrivacyPolicyURL, R.string.CopyRightURL, R.string.SettlmentHelp, R.string.GroupHelp };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(this);
		for (int id : SETTINGS) {
			String key = getResources().getResourceEntryName(id);
			if (prefs.getPreferenceStringValue(key, null) == null) prefs.setPreferenceStringValue(key, getString(id));
		}
		startActivity(new Intent(this, SipHome.class));
		finish();
	}
}
