package com.Valbetor.utils;

import android.os.Build;

/** Settings that depend on the device. */
public class Compatibility {
	/** On the first run, records the Android version the settings were made for. */
	public static void setFirstRunParameters(PreferencesWrapper prefs) {
		prefs.setPreferenceStringValue("last_known_aos_version", Integer.toString(Build.VERSION.SDK_INT));
	}
}
