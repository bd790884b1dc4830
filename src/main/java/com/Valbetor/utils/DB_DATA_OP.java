/*
 * Builds ContentValues rows for the group, file and chat tables, storing bitmaps as PNG bytes. It
 * also looks up contact photos: a number or display name is resolved to a contact id by firstId,
 * and contactPhoto then opens and decodes that contact's photo. firstId's -1 for no match flows
 * into contactPhoto, which returns null, so a lookup yields null instead of throwing when nothing
 * matches or the provider fails.
 */
package com.Valbetor.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.Valbetor.ui.chathistory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Row builders for DBAdapter's chat tables (chathistory, fileinfo, groupinfo) and photo look-ups
 * in the phone's contacts.
 */
public class DB_DATA_OP {
	private static final String THIS_FILE = "DB_DATA_OP";

	/** 1 while a chat list screen is shown */
	public static int have_chat_session = 0;

	public static ContentValues ValuesForGroupInfo(String groupname, String membername, String membernumber) {
		ContentValues cv = new ContentValues();
		cv.put(groupinfo.GROUPNAME, groupname);
		cv.put(groupinfo.MEMBERNAME, membername);
		cv.put(groupinfo.MEMBENUMBER, membernumber);
		return cv;
	}

	/**
	 * ctx is not read. FIELD_ID is not put, and every other File_info column takes the argument of
	 * the same meaning.
	 */
	public static ContentValues ValuesForFileInfo(Context ctx, String msgid, String filetype, String filesize, String fileurl,
			String filepath, String fileload, String fromwho, String thumburl, String thumbpath) {
		ContentValues cv = new ContentValues();
		cv.put(File_info.FIELD_MSGID, msgid);
		cv.put(File_info.FIELD_FILE_TYPE, filetype);
		cv.put(File_info.FIELD_FILE_SIZE, filesize);
		cv.put(File_info.FIELD_FILEURL, fileurl);
		cv.put(File_info.FIELD_FILEPATH, filepath);
		cv.put(File_info.FIELD_FILELOAD, fileload);
		cv.put(File_info.FIELD_FROMWHO, fromwho);
		cv.put(File_info.FIELD_THUMB_FILEURL, thumburl);
		cv.put(File_info.FIELD_THUMB_FILEPATH, thumbpath);
		return cv;
	}

	/**
	 * The chathistory row of a message: every value comes from body (for a group message its
	 * sendername is the group, the member is msgfrom); the other arguments only name it in the log.
	 */
	public static ContentValues ChatValuesForChatSessiomHistory(Context ctx, String text, String name, String inout,
			Bitmap icon, String datetime, Xmpp_MsgBody body, String direction) {
		// A null body yields null instead of a row, so callers must check before inserting.
		if (body == null) {
			return null;
		}
		Log.d(THIS_FILE, "ChatValuesForChatSessiomHistory " + direction + " name:" + name + " text:" + text);
		ContentValues cv = new ContentValues();
		cv.put(chathistory.SENDERNAME, body.sendername);
		cv.put(chathistory.INOUT, body.inout);
		cv.put(chathistory.DATETIME, body.datetime);
		cv.put(chathistory.MESSAGETEXT, body.messagetext);
		cv.put(chathistory.MESSAGETYPE, body.messagetype);
		cv.put(chathistory.SENDNAMEFROMPHONEBOOK, body.sendnamefromphonebook);
		cv.put(chathistory.UPDATEINDICATOR, body.updateindicator);
		cv.put(chathistory.MSGID, body.msgid);
		cv.put(chathistory.MSGREC, body.msgrec);
		cv.put(chathistory.GROUPOWNER, body.groupowner);
		cv.put(chathistory.THUMBNAILURL, body.thumbnailurl);
		// png returns null for a null bitmap, which puts null into the column.
		cv.put(chathistory.THUMBNAILJPG, png(body.thumbnailjpg));
		cv.put(chathistory.CELLDISPLAYTYPE, body.celldisplaytype);
		cv.put(chathistory.ACTUALFILESIZE, body.actualfilesize);
		cv.put(chathistory.GEOLOCATION, body.geolocation);
		cv.put(chathistory.USERICON, png(body.usericon));
		cv.put(chathistory.UNREADMSGACC, body.unreadmsgacc);
		cv.put(chathistory.ISGROUP, body.isgroup);
		cv.put(chathistory.MSGFROM, body.msgfrom);
		cv.put(chathistory.SENDNUMBER, body.sendnumber);
		cv.put(chathistory.STRICKERNAME, body.stickername);
		return cv;
	}

	private static byte[] png(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** photo of the phone contact contactid (photoid is the caller's check that one exists) */
	public static Bitmap GetIconUser(Context ctx, long photoid, long contactid) {
		return contactPhoto(ctx, contactid);
	}

	public static Bitmap getPhoneContactsBynumber(Context ctx, String number) {
		if (number == null || number.length() == 0) {
			return null;
		}
		// The filter URI takes the number as its last path segment; Uri.encode escapes characters
		// such as # or spaces so they stay inside that segment.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		return contactPhoto(ctx, firstId(ctx, uri, ContactsContract.PhoneLookup._ID, null, null));
	}

	public static Bitmap getPhoneContactsIconByname(Context ctx, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		// Exact match on the display name; when several contacts share the name, the first row the
		// provider returns wins.
		return contactPhoto(ctx, firstId(ctx, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] {name}));
	}

	/** the contact of that name with a photo, or null */
	public static ContactsInfo getPhoneContactsByname(Context ctx, String name) {
		Bitmap photo = getPhoneContactsIconByname(ctx, name);
		// A contact without a photo counts as not found.
		return photo == null ? null : new ContactsInfo(photo);
	}

	private static long firstId(Context ctx, Uri uri, String idColumn, String where, String[] args) {
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(uri, new String[] {idColumn}, where, args, null);
			// moveToFirst is false for an empty result, so only the first match is read; with no
			// match, control falls through to -1.
			if (c != null && c.moveToFirst()) {
				return c.getLong(0);
			}
		} catch (Exception e) {
			// no contacts provider or no permission to read it
			Log.e(THIS_FILE, "contacts query", e);
		} finally {
			// The cursor is closed on every path, including the early return with an id.
			if (c != null) {
				c.close();
			}
		}
		// -1 is the no-match value; contactPhoto treats any negative id as no contact.
		return -1;
	}

	private static Bitmap contactPhoto(Context ctx, long contactid) {
		if (contactid < 0) {
			return null;
		}
		try {
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid));
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed whether or not decoding succeeded; decodeStream returns
				// null for data it cannot decode.
				in.close();
			}
		} catch (Exception e) {
			Log.e(THIS_FILE, "contact photo", e);
			// Any failure to open or read the photo counts as no photo.
			return null;
		}
	}
}
