/*
 * Gives one spelling of each file table column, shared by DB_DATA_OP.ValuesForFileInfo and by any
 * query that uses full_projection.
 */
package com.Valbetor.utils;

/**
 * Column names of the chat file transfer table (fileinfo); full_projection is in the table's
 * column order (DBAdapter.FIELD_*_COLUMN_INDEX).
 */
public class File_info {
	public static final String FIELD_ID = "_id";
	public static final String FIELD_MSGID = "msgid";
	public static final String FIELD_FILE_TYPE = "filetype";
	public static final String FIELD_FILE_SIZE = "filesize";
	public static final String FIELD_FILEURL = "fileurl";
	public static final String FIELD_FILEPATH = "filepath";
	public static final String FIELD_FILELOAD = "fileload";
	public static final String FIELD_FROMWHO = "fromwho";
	public static final String FIELD_THUMB_FILEURL = "thumbfileurl";
	public static final String FIELD_THUMB_FILEPATH = "thumbfilepath";

	/**
	 * Reordering would shift every column index: _id is 0, msgid 1 and thumbfilepath 9.
	 */
	public static final String[] full_projection = {FIELD_ID, FIELD_MSGID, FIELD_FILE_TYPE, FIELD_FILE_SIZE, FIELD_FILEURL,
		FIELD_FILEPATH, FIELD_FILELOAD, FIELD_FROMWHO, FIELD_THUMB_FILEURL, FIELD_THUMB_FILEPATH};
}
