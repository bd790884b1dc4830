package com.Valbetor.utils;

/**
 * Column names of the chat group table (groupinfo); full_projection is in the table's column
 * order (DBAdapter.GROUPNAME_COLUMN_INDEX .. MEMBERICON_COLUMN_INDEX).
 */
public class groupinfo {
	public static final String FIELD_ID = "_id";
	public static final String GROUPNAME = "groupname";
	public static final String MEMBERNAME = "membername";
	public static final String MEMBENUMBER = "membernumber";
	public static final String USERICON = "usericon";

	public static final String[] full_projection = {FIELD_ID, GROUPNAME, MEMBERNAME, MEMBENUMBER, USERICON};
}
