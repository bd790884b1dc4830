package com.Valbetor.utils;

/**
 * Column names of the group extension directory table (cludeinfo); full_projection is in the
 * table's column order (1 GroupID, 3 PhoneName, 5 PhoneExt, 6 PhonePic, 8 USERICON).
 */
public class cludeinfo_db {
	public static final String FIELD_ID = "_id";
	public static final String GroupID = "GroupID";
	public static final String PhoneNo = "PhoneNo";
	public static final String PhoneName = "PhoneName";
	public static final String PhoneAlias = "PhoneAlias";
	public static final String PhoneExt = "PhoneExt";
	public static final String PhonePic = "PhonePic";
	public static final String ShowFlag = "ShowFlag";
	public static final String USERICON = "usericon";

	public static final String[] full_projection = {FIELD_ID, GroupID, PhoneNo, PhoneName, PhoneAlias, PhoneExt, PhonePic, ShowFlag, USERICON};
}
