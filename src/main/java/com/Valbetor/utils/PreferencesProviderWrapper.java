package com.Valbetor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.Valbetor.R;

/**
 * The app's preference store: string values in one private SharedPreferences file, the chat
 * settings file (R.string.pres_chat_setting), so what chatsetting writes there directly (e.g.
 * "ringtone_switch") is what the rest of the app reads through this class.
 */
public class PreferencesProviderWrapper {
	protected final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = context.getSharedPreferences(context.getString(R.string.pres_chat_setting), Context.MODE_PRIVATE);
	}

	public String getPreferenceStringValue(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void setPreferenceStringValue(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	/** The app's versionName from its package info ("" if it can't be read). */
	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
