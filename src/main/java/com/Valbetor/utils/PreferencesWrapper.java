package com.Valbetor.utils;

import android.content.Context;

/**
 * Settings of the SIP side (setup done, quit flag, screen rotation, log level) in the same store
 * as PreferencesProviderWrapper, so a value written through either is read by both.
 */
public class PreferencesWrapper extends PreferencesProviderWrapper {
	public static final String HAS_ALREADY_SETUP = "has_already_setup";
	public static final String HAS_BEEN_QUIT = "has_been_quit";

	public PreferencesWrapper(Context context) {
		super(context);
	}

	public boolean getPreferenceBooleanValue(String key) {
		return prefs.getBoolean(key, false);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public boolean hasAlreadySetup() {
		return getPreferenceBooleanValue(HAS_ALREADY_SETUP);
	}

	public void setQuit(boolean quit) {
		setPreferenceBooleanValue(HAS_BEEN_QUIT, quit);
	}
}
