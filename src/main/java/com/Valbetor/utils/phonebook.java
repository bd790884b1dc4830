package com.Valbetor.utils;

/**
 * Column names of the local phone book table (phonebook). full_name_projection is the whole row
 * in table order (DBAdapter.PHONEBOOK_USERNAME_COLUMN_INDEX 1, PHONEBOOK_USERNUMBER_COLUMN_INDEX 2).
 */
public class phonebook {
	public static final String FIELD_ID = "_id";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_USERNUMBER = "usernumber";
	public static final String FIELD_COUNTRYCODE = "countrycode";

	/** 0 name, 1 number */
	public static final String[] full_name_number = {FIELD_USERNAME, FIELD_USERNUMBER};
	public static final String[] full_name_projection = {FIELD_ID, FIELD_USERNAME, FIELD_USERNUMBER, FIELD_COUNTRYCODE};
	public static final String[] full_ID = {FIELD_ID};
}
