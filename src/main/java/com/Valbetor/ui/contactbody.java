/*
 * Holds one contact row (id, name, number, address, picture id, blacklist flag, roster) and moves
 * it between forms: writeToParcel writes it to a Parcel, getDbContentValues builds ContentValues
 * for database writes, and createFromDb or createFromContentValue fill it back from a Cursor row
 * or ContentValues. The static FIELD_ names and ROSTER are the column keys all of these use, and
 * the projection arrays list column subsets for queries.
 */
package com.Valbetor.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class contactbody implements Parcelable{
	/**
	 * -1 marks an object not filled from a row; createFromContentValue replaces it only when an id
	 * column is present.
	 */
	public int id = -1;
	public  String username= "";
	public  String usernumber= "";
	public String useraddr= "";
	/**
	 * Kept as text, but it must hold integer digits because writeToParcel converts it with
	 * Integer.valueOf, which throws NumberFormatException on "" or non-numeric text.
	 */
	public String userpicid= "0";
	public String isblacklist= "0";
	public String roster = "";

	 public static  String  	FIELD_ID 			="id";
	 public static  String 	FIELD_USERNAME 	="username";
	 public static  String 	FIELD_USERNUMBER ="usernumber";
	 public static  String 	FIELD_USERADDR 	="useraddr";
	 public static  String 	FIELD_USERPICID	="userpicid";
	 public static  String	FIELD_BLACK		="isblacklist";
	 public static  String	ROSTER		="roster";

	/**
	 * Includes id but not the blacklist column; full_name_number_black is the only projection that
	 * selects FIELD_BLACK.
	 */
	public final static String[] full_projection = {
		contactbody.FIELD_ID,
		contactbody.FIELD_USERNAME,
		contactbody.FIELD_USERNUMBER,
		contactbody.FIELD_USERADDR,
		contactbody.FIELD_USERPICID,
		contactbody.ROSTER
	};

	public final static String[] full_name_projection = {
		contactbody.FIELD_USERNAME,
		contactbody.FIELD_USERNUMBER,
		contactbody.FIELD_USERADDR,
		contactbody.FIELD_USERPICID,
		contactbody.ROSTER
	};

	public final static String[] full_name_number = {
		contactbody.FIELD_USERNAME,
		contactbody.FIELD_USERNUMBER,
		contactbody.FIELD_USERADDR,
		contactbody.ROSTER
	};

	/**
	 * Selects the id column alone.
	 */
	public final static String[] full_name_number1 = {
		contactbody.FIELD_ID
	};

	public final static String[] full_name_number_black = {
		contactbody.FIELD_USERNAME,
		contactbody.FIELD_USERNUMBER,
		contactbody.FIELD_BLACK,
		contactbody.FIELD_USERADDR
	};

	public contactbody(){
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeInt(id);
		paramParcel.writeString(username);
		paramParcel.writeString(usernumber);
		paramParcel.writeString(useraddr);
		paramParcel.writeInt(Integer.valueOf(userpicid));
		paramParcel.writeString(isblacklist);
		paramParcel.writeString(roster);
	}


	 /**
	  * The id is not put, so rows written from these values do not set the id column; every other
	  * field, including the blacklist flag, is.
	  */
	 public ContentValues getDbContentValues() {
			ContentValues cv = new ContentValues();
			cv.put(FIELD_USERNAME, username);
			cv.put(FIELD_USERNUMBER, usernumber);
			cv.put(FIELD_USERADDR, useraddr);
			cv.put(FIELD_USERPICID, userpicid);
			cv.put(FIELD_BLACK, isblacklist);
			cv.put(ROSTER, roster);
			return cv;
		}

	 /**
	  * Always returns 0; the same holds for SetUserNumber.
	  */
	 public int SetUsername(String name) {
			this.username = name;
			return 0;
		}

	 public int SetUserNumber(String number) {
			this.usernumber = number;
			return 0;
		}


    public void  createFromDb(Cursor c)
    {
    	ContentValues cv = new ContentValues();
    	// Copies every column of the cursor's current row, so the cursor must already be
    	// positioned on a row.
    	DatabaseUtils.cursorRowToContentValues(c, cv);
    	createFromContentValue(cv);
    }


    public String GetPhoneNumber()
    {
    	return usernumber;
    }

    /**
     * Only keys present with non-null values overwrite fields; absent keys keep current values.
     * Example: a row read with full_name_number has no picture id or blacklist column, so a fresh
     * object keeps "0" for both.
     */
    public void createFromContentValue(ContentValues cv) {
		// getAsInteger converts string values and returns null for non-numeric ones, in which case
		// id stays unchanged.
		Integer iVal = cv.getAsInteger(FIELD_ID);
		if (iVal != null) {
			id = iVal;
		}

		String sVal = cv.getAsString(FIELD_USERNAME);
		if (sVal != null) {
			username = sVal;
		}

		sVal = cv.getAsString(FIELD_USERNUMBER);
		if (sVal != null) {
			usernumber = sVal;
		}

		sVal = cv.getAsString(FIELD_USERADDR);
		if (sVal != null) {
			useraddr = sVal;
		}

		sVal = cv.getAsString(FIELD_USERPICID);
		if (sVal != null) {
			userpicid = sVal;
		}

		sVal = cv.getAsString(FIELD_BLACK);
		if (sVal != null) {
			isblacklist = sVal;
		}

		sVal = cv.getAsString(ROSTER);
		if (sVal != null) {
			roster = sVal;
		}
	}
}
