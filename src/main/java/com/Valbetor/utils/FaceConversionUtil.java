package com.Valbetor.utils;

import android.content.Context;
import android.text.SpannableString;

/**
 * Turns a chat text into the text shown in lists. The app ships no emoticon images, so the text is
 * shown as it is.
 */
public class FaceConversionUtil {
	private static FaceConversionUtil instance;

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) instance = new FaceConversionUtil();
		return instance;
	}

	public SpannableString getExpressionString(Context context, String str) {
		return new SpannableString(str == null ? "" : str);
	}
}
