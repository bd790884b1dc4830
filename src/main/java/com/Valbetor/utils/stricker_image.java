package com.Valbetor.utils;

/**
 * Column names of the sticker catalogue table (stricker); full_projection is in the table's
 * column order (DBAdapter.stricker_*_COLUMN_INDEX). "desc" is an SQL word, so its column is
 * named "description".
 */
public class stricker_image {
	public static final String FIELD_ID = "_id";
	public static final String serial_num = "serial_num";
	public static final String sys_name = "sys_name";
	public static final String name = "name";
	public static final String c_name = "c_name";
	public static final String c_name_s = "c_name_s";
	public static final String desc = "description";
	public static final String c_desc = "c_desc";
	public static final String c_desc_s = "c_desc_s";
	public static final String price = "price";
	public static final String image_url = "image_url";
	public static final String photo = "photo";
	public static final String isbuy = "isbuy";
	public static final String strickertype = "strickertype";
	public static final String c_name1 = "c_name1";
	public static final String c_name_s1 = "c_name_s1";
	public static final String c_desc1 = "c_desc1";
	public static final String c_desc_s1 = "c_desc_s1";
	public static final String expire_date = "expire_date";

	public static final String[] full_projection = {FIELD_ID, serial_num, sys_name, name, c_name, c_name_s, desc, c_desc, c_desc_s,
		price, image_url, photo, isbuy, strickertype, c_name1, c_name_s1, c_desc1, c_desc_s1, expire_date};
}
