package com.Valbetor.utils;

/**
 * Column names of the country code tables (countrycode, countrycodebck); full_projection is in
 * the tables' column order (1 name, 2 code, 3 prefix, 4 zh, 5 zhs, 6 jp, 7 pinyin index).
 */
public class countrycodedb {
	public static final String FIELD_ID = "_id";
	public static final String countryname = "countryname";
	public static final String countrycode = "countrycode";
	public static final String countryprefix = "countryprefix";
	public static final String countrynamezh = "countrynamezh";
	public static final String countrynamezhs = "countrynamezhs";
	public static final String countrynamejp = "countrynamejp";
	public static final String pinyindex = "pinyindex";

	public static final String[] full_projection = {FIELD_ID, countryname, countrycode, countryprefix, countrynamezh, countrynamezhs, countrynamejp, pinyindex};
}
