/*
 * Describes one chat history row: string constants name the database columns, projection arrays
 * pick column sets for queries, and public fields hold a row's values with their defaults. A row
 * is loaded by passing a positioned Cursor to createFromDb, which copies it into ContentValues and
 * hands them to createFromContentValue, where only the _id column is read back into a field.
 * writeToParcel flattens the object as one int followed by sixteen strings in a fixed order.
 */
package com.Valbetor.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class chathistory implements Parcelable {
          /**
           * The projection arrays below copy these names when the class is initialised, so
           * reassigning a name later does not change any array.
           */
          public  static String FIELD_ID = "_id";
	
          public static String SENDERNAME = "sendername";
          public static String INOUT = "inout";
          public static String DATETIME = "datetime";
          public static String MESSAGETEXT = "messagetext";
          public static String MESSAGETYPE = "messagetype";
          public static String SENDNAMEFROMPHONEBOOK = "sendernamefromphonebook";
          public static String UPDATEINDICATOR = "updateindicator";
          public static String MSGID = "msgid";
          public static String MSGREC = "msgrec";
          public static String GROUPOWNER = "groupowner";
          public static String THUMBNAILURL = "thumbnailurl";
          public static String THUMBNAILJPG = "thumbnailjpg";
          public static String CELLDISPLAYTYPE = "celldisplaytype";
          public static String ACTUALFILESIZE = "actualfilesize";
          public static String GEOLOCATION = "geolocation";
          public static String USERICON = "usericon";
          public static String UNREADMSGACC = "unreadmsgaccout";
          public static String ISGROUP = "isgroup";
          public static String MSGFROM = "msgfrom";
          public static String SENDNUMBER = "sendnumber";
          public static String MEMBER_READ_NUM = "memberreadnum";
          public static String MEMBER_NUM = "membernum";
          public static String JOINMGROUPNAME = "joinusername";
          public static String JOINMGROUPNUMBER = "joinusernumber";
          public static String DELALL = "delall";
          public static String STRICKERNAME = "Stickername";
          public static String GroupReceiptNumber = "receiptnumber";

    /**
     * Array order sets the column index a cursor gives back, as the trailing numbers show: with
     * this projection messagetext is index 4 and Stickername index 26, so inserting a name shifts
     * every later index.
     */
    public static final String [] full_projection = {
		FIELD_ID,            //0
		SENDERNAME,          //1
		INOUT,               //2
		DATETIME,            //3
		MESSAGETEXT,         //4
		MESSAGETYPE,         //5
		SENDNAMEFROMPHONEBOOK,   //6
		UPDATEINDICATOR,         //7
		MSGID,                   //8
		MSGREC,                  //9
		GROUPOWNER,              //10
		THUMBNAILURL,            //11
		THUMBNAILJPG,            //12
		CELLDISPLAYTYPE,         //13
		ACTUALFILESIZE,          //14
		GEOLOCATION,             //15
		USERICON,                //16
		UNREADMSGACC,            //17
		ISGROUP,                 //18
		MSGFROM,                 //19
		SENDNUMBER,              //20
				MEMBER_READ_NUM,//21
				MEMBER_NUM,     //22
				JOINMGROUPNAME,  //23
				JOINMGROUPNUMBER,//24
                DELALL,         //25
               STRICKERNAME        //26
      };

    /**
     * Only the row id and the stored thumbnail column, for queries that need just the image.
     */
    public static final String [] thumb_projection = {
		FIELD_ID,            //0
		THUMBNAILJPG
      };

    public static final String [] ID_projection = {
		FIELD_ID,            //0
		SENDERNAME
      };
    /**
     * Lists the same six names in the same order as account_unread_projection, so both give
     * identical cursor indexes.
     */
    public static final String [] wh_projection = {
    	FIELD_ID,                //0
		SENDERNAME,          //1
		INOUT,               //2
		DATETIME,            //3
		MESSAGETEXT,         //4
		USERICON,                //5
      };
    public static final String [] account_unread_projection = {
    	FIELD_ID,                //0       
		SENDERNAME,          //1           
		INOUT,               //2           
		DATETIME,            //3           
		MESSAGETEXT,         //4           
		USERICON                 //5
      };
    /**
     * Leaves out _id, so a row read with it through createFromDb keeps id at -1.
     */
    public static final String [] account_receive_projection = {
            MEMBER_READ_NUM,
            MEMBER_NUM,
            GroupReceiptNumber
    };
	public String Stickername ="";

	public String delall ="";
	public String joinusernumber ="";
	public String joinusername ="";
	public int memberreadnum = 0;
	public int membernum = 0;
	public String sendnumber ="0";
	public String msgfrom ="0";
	public String usericon ="0";
    public String geolocation ="0";
    public String actualfilesize ="no";
    public String thumbnailjpg ="";
    public String thumbnailurl ="no";
    public String groupowner ="";
    public String msgrec ="";
    public String msgid ="0";
    public String updateindicator ="";
    public String messagetype ="";
    public String sendernamefromphonebook ="";
    public String messagetext ="0";
    public String datetime ="";
    public String inout ="";
    public String sendername ="";
    /**
     * Stays -1 until createFromContentValue finds a non-null _id value.
     */
    public int id = -1;
    public String celldisplaytype = "";
    public String unreadmsgaccout = "0";
    public String isgroup = "0";

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	  // The leading int is always -1 rather than the id field; a reader must take one int and then
	  // the sixteen strings in exactly this order.
	  dest.writeInt(-1);
	  dest.writeString(sendername);
	  dest.writeString(inout);
	  dest.writeString(datetime);
	  dest.writeString(messagetext);
	  dest.writeString(messagetype);
	  dest.writeString(sendernamefromphonebook);
	  dest.writeString(updateindicator);
	  dest.writeString(msgid);
	  dest.writeString(msgrec);
	  dest.writeString(groupowner);
	  dest.writeString(thumbnailurl);
	  dest.writeString(thumbnailjpg);
	  dest.writeString(celldisplaytype);
	  dest.writeString(actualfilesize);
	  dest.writeString(geolocation);
	  dest.writeString(usericon);
	}
	  
	  /**
	   * The cursor must already sit on a row; all its columns are copied, but only _id is used
	   * afterwards.
	   */
	  public void createFromDb(Cursor c) {
		    ContentValues values = new ContentValues();
		    DatabaseUtils.cursorRowToContentValues(c, values);
		    createFromContentValue(values);
		  }
		  
	  public void createFromContentValue(ContentValues values) {
		    // getAsInteger yields null when _id is absent or not convertible, and id then keeps
		    // its earlier value.
		    Integer i = values.getAsInteger(FIELD_ID);
		    if (i != null) {
		      id = i;
		    }
		  }
	  
	@Override
	public int describeContents() {
		return 0;
	}
	  

	public ContentValues getDbContentValues() {
		return null;
	}

}
