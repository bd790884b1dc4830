/*
 * Builds a CallerInfo from the contacts provider's phone lookup, taking the first matching
 * contact's id, name, photo and custom ringtone. The SIP variant first strips a URI down to its
 * user part.
 */
package com.Valbetor.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.Valbetor.utils.Log;

/**
 * What the phone book knows of a caller: looked up by number (or by the user part of a SIP URI).
 */
public class CallerInfo {
	private static final String THIS_FILE = "CallerInfo";
	public boolean contactExists = false;
	public long personId;
	public String name;
	public String phoneNumber;
	public long photoId;
	public Uri contactRingtoneUri;

	public static CallerInfo getCallerInfo(Context context, String number) {
		CallerInfo ci = new CallerInfo();
		ci.phoneNumber = number;
		// A null or empty number returns without a query, with contactExists false.
		if (number == null || number.length() == 0) return ci;
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME,
					PhoneLookup.PHOTO_ID, PhoneLookup.CUSTOM_RINGTONE }, null, null, null);
			if (c != null && c.moveToFirst()) {
				ci.contactExists = true;
				ci.personId = c.getLong(0);
				ci.name = c.getString(1);
				ci.photoId = c.getLong(2);
				String ringtone = c.getString(3);
				if (ringtone != null && ringtone.length() > 0) ci.contactRingtoneUri = Uri.parse(ringtone);
			}
		} catch (Exception e) {
			// A failed query is logged, and whatever was filled before it is returned.
			Log.e(THIS_FILE, "phone book lookup of " + number, e);
		} finally {
			if (c != null) c.close();
		}
		return ci;
	}

	/** remoteContact as SIP gives it, e.g. "Name" <sip:123@host>: looks up the user part. */
	public static CallerInfo getCallerInfoFromSipUri(Context context, String remoteContact) {
		String user = remoteContact == null ? "" : remoteContact;
		// For "Bob" <sip:123@host>, the text after "sip:" is 123@host>, cut at '@' to 123;
		// <sip:123> is cut at '>' instead. Text without "sip:" is looked up whole.
		int start = user.indexOf("sip:");
		if (start >= 0) {
			user = user.substring(start + 4);
			int end = user.indexOf('@');
			if (end < 0) end = user.indexOf('>');
			if (end >= 0) user = user.substring(0, end);
		}
		return getCallerInfo(context, user);
	}
}
