package com.Valbetor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The current time in a given SimpleDateFormat pattern (chat times: R.string.xmpp_chat_datetime_format). */
public class TimeRender {
	public static String getDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
