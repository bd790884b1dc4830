package com.Valbetor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** App-wide constants and the language tag sent with every back-end request. */
public class Concast {
	/** Result code of the ICCID screens (same value as Activity.RESULT_OK). */
	public static final int Result_OK = -1;

	/**
	 * The device language as the back end takes it: "zh-Hant" for Chinese in Hong Kong or Taiwan,
	 * "zh-Hans" for Chinese in mainland China, else "en".
	 */
	public static String GetLanAndCurrency() {
		Locale l = Locale.getDefault();
		if ("zh".equalsIgnoreCase(l.getLanguage())) {
			if ("HK".equalsIgnoreCase(l.getCountry()) || "TW".equalsIgnoreCase(l.getCountry())) return "zh-Hant";
			if ("CN".equalsIgnoreCase(l.getCountry())) return "zh-Hans";
		}
		return "en";
	}

	/** Switches the app's resources to the language of a tag from GetLanAndCurrency. */
	@SuppressWarnings("deprecation")
	public static void switchLanguage(String language, Context context) {
		Locale locale = "zh-Hant".equalsIgnoreCase(language) ? Locale.TRADITIONAL_CHINESE
				: "zh-Hans".equalsIgnoreCase(language) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
