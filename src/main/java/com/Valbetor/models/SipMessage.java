package com.Valbetor.models;

import android.content.ContentValues;

/**
 * One SIP text message (table messages). type 1 received, 2 sent, 6 queued (DBAdapter's
 * conversation queries); from is "SELF" for own messages.
 */
public class SipMessage {
	public static final String FIELD_ID = "id";
	public static final String FIELD_FROM = "sender";
	public static final String FIELD_TO = "receiver";
	public static final String FIELD_CONTACT = "contact";
	public static final String FIELD_BODY = "body";
	public static final String FIELD_MIME_TYPE = "mime_type";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_READ = "read";
	public static final String FIELD_FROM_FULL = "full_sender";

	/** the conversation with one party: messages from it or to it */
	public static final String THREAD_SELECTION = FIELD_FROM + "=? OR " + FIELD_TO + "=?";

	public String from;
	public String to;
	public String contact;
	public String body;
	public String mimeType;
	public int type;
	public long date;
	public int status;
	public boolean read;
	public String fullFrom;

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_FROM, from);
		cv.put(FIELD_TO, to);
		cv.put(FIELD_CONTACT, contact);
		cv.put(FIELD_BODY, body);
		cv.put(FIELD_MIME_TYPE, mimeType);
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_DATE, date);
		cv.put(FIELD_STATUS, status);
		cv.put(FIELD_READ, read);
		cv.put(FIELD_FROM_FULL, fullFrom);
		return cv;
	}
}
