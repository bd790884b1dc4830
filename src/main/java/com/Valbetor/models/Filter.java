/*
 * Maps an outgoing_filters row to boxed fields and back, through ContentValues.
 */
package com.Valbetor.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * One outgoing number rewriting rule of an account (table outgoing_filters).
 */
public class Filter {
	public static final String FIELD_ID = "_id";
	public static final String FIELD_PRIORITY = "priority";
	public static final String FIELD_ACCOUNT = "account";
	public static final String FIELD_MATCHES = "matches";
	public static final String FIELD_REPLACE = "replace";
	public static final String FIELD_ACTION = "action";

	public static final String[] full_projection = {FIELD_ID, FIELD_PRIORITY, FIELD_ACCOUNT, FIELD_MATCHES, FIELD_REPLACE, FIELD_ACTION};

	/**
	 * Boxed, so a missing column stays null instead of becoming 0.
	 */
	public Integer id;
	public Integer priority;
	public Integer account;
	public String matches;
	public String replace;
	public Integer action;

	/**
	 * Each field is null when its column is missing from the cursor or holds null; the cursor must
	 * already be on a row.
	 */
	public void createFromDb(Cursor c) {
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, cv);
		id = cv.getAsInteger(FIELD_ID);
		priority = cv.getAsInteger(FIELD_PRIORITY);
		account = cv.getAsInteger(FIELD_ACCOUNT);
		matches = cv.getAsString(FIELD_MATCHES);
		replace = cv.getAsString(FIELD_REPLACE);
		action = cv.getAsInteger(FIELD_ACTION);
	}

	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		// The id is written only when set, so a new filter's values carry no _id key.
		if (id != null) {
			cv.put(FIELD_ID, id);
		}
		cv.put(FIELD_PRIORITY, priority);
		cv.put(FIELD_ACCOUNT, account);
		cv.put(FIELD_MATCHES, matches);
		cv.put(FIELD_REPLACE, replace);
		cv.put(FIELD_ACTION, action);
		return cv;
	}
}
