package com.Valbetor.utils;

import android.content.ContentValues;
import android.content.Context;

/** Builds rows for the app's own call-log table (DBAdapter calllogs). */
public class CallLogHelper {
	/** Call-log type of a missed call (the table's "type" column; getAllMissCallLogs reads type=3). */
	public static final int MISSED_TYPE = 3;

	/**
	 * A missed call from remoteContact (a "&lt;sip:number@host&gt;" address) at time (ms), shown as
	 * displayName; new, no duration.
	 */
	public static ContentValues logValuesForMissCall(Context context, String remoteContact, String displayName, long time) {
		ContentValues cv = new ContentValues();
		cv.put("name", displayName);
		cv.put("number", remoteContact);
		cv.put("numberlabel", "");
		cv.put("numbertype", 0);
		cv.put("date", time);
		cv.put("duration", 0);
		cv.put("new", 1);
		cv.put("type", MISSED_TYPE);
		return cv;
	}

	/**
	 * A call of type (1 answered, 2 placed) with remoteContact (a "&lt;sip:number@host&gt;" address) that began at
	 * time (ms) and lasted duration seconds, shown as displayName.
	 */
	public static ContentValues logValuesForCall(Context context, String remoteContact, String displayName, long time, long duration, int type) {
		ContentValues cv = logValuesForMissCall(context, remoteContact, displayName, time);
		cv.put("duration", duration);
		cv.put("new", 0);
		cv.put("type", type);
		return cv;
	}
}
