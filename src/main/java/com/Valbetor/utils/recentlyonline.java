package com.Valbetor.utils;

/**
 * Column names of the recently online table (recentlyonline); full_projection is in the table's
 * column order (DBAdapter.USERNAME_COLUMN_INDEX 1, USERNUMBER 2, DATITIME 3, ICON_HEAD 4).
 */
public class recentlyonline {
	public static final String FIELD_ID = "_id";
	public static final String USERNAME = "username";
	public static final String USERNUMBER = "usernumber";
	public static final String DATITIME = "datetime";
	public static final String ICON_HEAD = "iconhead";

	public static final String[] full_projection = {FIELD_ID, USERNAME, USERNUMBER, DATITIME, ICON_HEAD};
}
