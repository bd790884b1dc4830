/*
 * Keeps one Android SQLite database and the SQL that reads and writes it: table names, CREATE
 * statements and column-index constants for accounts, call logs, outgoing filters, SIP messages,
 * contacts, chat history, file info, groups, stickers, bulletins, news, country codes, cludeinfo
 * and the phonebook, plus one insert, query, update or delete helper per use. The nested
 * DatabaseHelper creates every table in onCreate and, in onUpgrade, applies cumulative schema
 * steps keyed on the old version number and then reruns onCreate. Callers build a DBAdapter, call
 * open() so the public db field holds the writable database, use the helpers, and call close().
 * Every helper goes through db, so none can run before open(). Helpers that return a Cursor leave
 * closing it to the caller, while the list and single-object helpers read and close their own
 * cursors.
 */
package com.Valbetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.Valbetor.api.SipProfile;
import com.Valbetor.models.Filter;
import com.Valbetor.models.SipMessage;
import com.Valbetor.ui.chathistory;
import com.Valbetor.ui.contactbody;
import com.Valbetor.utils.File_info;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.bullet_db;
import com.Valbetor.utils.cludeinfo_db;
import com.Valbetor.utils.countrycodedb;
import com.Valbetor.utils.groupinfo;
import com.Valbetor.utils.phonebook;
import com.Valbetor.utils.recentlyonline;
import com.Valbetor.utils.stricker_image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBAdapter {
	
	/**
	 * Log tag passed to every Log call in this class and in DatabaseHelper.
	 */
	public static String THIS_FILE = "DBAdapter";
	
	/*
	 *  Database version.
	 *  Dans le cas d'une mise à jour il faut mettre à jour
	 *  cette variable et mettre à jour le code de onUpgrade
	 */
	public final static int DATABASE_VERSION = 56;
	/**
	 * File name handed to SQLiteOpenHelper; DATABASE_VERSION above is the target that onUpgrade
	 * migrates to, and its last step tests oldVersion < 56.
	 */
	public final static String DATABASE_NAME = "com.ComNetphone.db";
	
	//Tables names
	public final static String ACCOUNTS_TABLE_NAME = "accounts";
	/**
	 * Each table name is used both in its CREATE statement and in every query on that table, so
	 * the two must stay in step.
	 */
	public final static String CALLLOGS_TABLE_NAME = "calllogs";
	public final static String FILTERS_TABLE_NAME = "outgoing_filters";
	public final static String MESSAGES_TABLE_NAME = "messages";
	public final static String CHAT_HISTORY_TABLE_NAME = "chathistory";
	public final static String RECENTLY_ONLINE_TABLE_NAME = "recentlyonline";
	public final static String GROUP_INFO_TABLE_NAME = "groupinfo";
	public final static String FILE_INFO_TABLE_NAME = "fileinfo";
	public final static String CONTACTS_TABLE_NAME = "contacts";
	public final static String PHONEBOOK_TABLE_NAME = "phonebook";
	public final static String STRICKER_TABLE_NAME = "stricker";
	public final static String countrycode_TABLE_NAME = "countrycode";
	/**
	 * Same column layout as the countrycode table (see TABLE_Countrycodebck); within this class it
	 * is only created and read.
	 */
	public final static String countrycodebck_TABLE_NAME = "countrycodebck";	
	public final static String News_TABLE_NAME = "news_msg_info";
	/**
	 * The news and bulletin tables share the bullet_db column names and differ only in table name.
	 */
	public final static String bullet_TABLE_NAME = "bullet_msg_info";
	public final static String cludeinfo_TABLE_NAME = "cludeinfo";

	
	/**
	 * Writable database assigned by open(); null until then, and every data helper dereferences it
	 * without a check.
	 */
	public SQLiteDatabase db;
	/**
	 * Used to build the helper and, in the setAccountActive methods, to send the account-change
	 * broadcast.
	 */
	public final Context context;
	/**
	 * Created in the constructor; open() and close() both go through it.
	 */
	public DatabaseHelper databaseHelper;
	
	// Accounts TABLE
	public final static int ID_COLUMN_INDEX = 0;
	// Call logs
	public final static String[] logs_projection = new String[] {"_id", "name", "numberlabel", "numbertype", "duration", "date", "new", "number", "type","callchagre","record_path","username","usernumber","shortcode","usericon"};
	/**
	 * logs_projection1 is logs_projection without the usericon blob and is used by
	 * getAllMissCallLogs. The order of logs_projection, not the CREATE order (which has date
	 * before duration), is what the CALLER_*, DURATION, DATE, NEW, NUMBER, CALL_*, RECORD_PATH and
	 * HISTORY_* index constants below refer to: name 1, duration 4, date 5, number 7, type 8,
	 * username 11, usericon 14.
	 */
	public final static String[] logs_projection1 = new String[] {"_id", "name", "numberlabel", "numbertype", "duration", "date", "new", "number", "type","callchagre","record_path","username","usernumber","shortcode"};
		
	// Table de creation de base
	public final static String TABLE_ACCOUNT_CREATE =
			"CREATE TABLE IF NOT EXISTS "+ACCOUNTS_TABLE_NAME+" (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"active INTEGER," +
			"wizard TEXT," +
			"display_name TEXT," +
			"priority INTEGER," +
			"acc_id TEXT NOT NULL," +
			"reg_uri TEXT," +
			"mwi_enabled BOOLEAN," +
			"publish_enabled INTEGER," +
			"reg_timeout INTEGER," +
			"ka_interval INTEGER," +
			"pidf_tuple_id TEXT," +
			"force_contact TEXT," +
			"allow_contact_rewrite INTEGER," +
			"contact_rewrite_method INTEGER," +
			"contact_params TEXT," +
			"contact_uri_params TEXT," +
			"transport INTEGER," +
			"use_srtp INTEGER," +
			"use_zrtp INTEGER," +
			"proxy TEXT," +
			"reg_use_proxy INTEGER," +
			"realm TEXT," +
			"scheme TEXT," +
			"username TEXT," +
			"datatype INTEGER," +
			"data TEXT," +
			"sip_stack INTEGER," +
			"vm_nbr TEXT," +
			"reg_dbr INTEGER," +
			"try_clean_reg INTEGER" +
			");";
	
	/**
	 * Call log rows; usericon holds PNG bytes written by updateCallHistory. Read cursors through
	 * logs_projection so the index constants below line up with the columns.
	 */
	public final static String TABLE_CALLLOGS_CREATE =
			"CREATE TABLE IF NOT EXISTS "+CALLLOGS_TABLE_NAME+" (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"name TEXT," +
			"numberlabel TEXT," +
			"numbertype INTEGER," + 
			"date INTEGER," +
			"duration INTEGER," +
			"new INTEGER," +
			"number TEXT," +
			"type INTEGER," +
			"callchagre TEXT," +
			"record_path TEXT," +
			"username TEXT," +
			"usernumber TEXT," +
			"shortcode TEXT," +
			"usericon blob" +
			");";
	
	/**
	 * Outgoing filters; account holds an account id as a plain integer with no foreign key, which
	 * is why removeAllAccounts clears this table before the accounts table.
	 */
	public final static String TABLE_FILTERS_CREATE =
			"CREATE TABLE IF NOT EXISTS "+FILTERS_TABLE_NAME+" (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"priority INTEGER," +
			"account INTEGER," +
			"matches TEXT," +
			"replace TEXT," +
			"action INTEGER);";
	
	
	/**
	 * Column names come from SipMessage; FIELD_FROM_FULL was added for older installs by the
	 * version 25 upgrade step.
	 */
	public final static String TABLE_MESSAGES_CREATE =
			"CREATE TABLE IF NOT EXISTS "+MESSAGES_TABLE_NAME+" (" +
			SipMessage.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			SipMessage.FIELD_FROM + " TEXT," +
			SipMessage.FIELD_TO + " TEXT," +
			SipMessage.FIELD_CONTACT + " TEXT," +
			SipMessage.FIELD_BODY + " TEXT," +
			SipMessage.FIELD_MIME_TYPE + " TEXT," +
			SipMessage.FIELD_TYPE + " INTEGER," +
			SipMessage.FIELD_DATE + " INTEGER," +
			SipMessage.FIELD_STATUS + " INTEGER," +
			SipMessage.FIELD_READ + " BOOLEAN," +
			SipMessage.FIELD_FROM_FULL + " TEXT" +
			");";
	
	/**
	 * Contacts; getContact and deleteOneContact key on FIELD_USERNUMBER, and CheckIsBlackList
	 * treats FIELD_BLACK = '1' as blacklisted. ROSTER was added by the version 47 step.
	 */
	public final static String TABLE_CONTACTS_CREATE =
			"CREATE TABLE IF NOT EXISTS "+CONTACTS_TABLE_NAME+" (" +
			contactbody.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			contactbody.FIELD_USERNAME + " TEXT," +
			contactbody.FIELD_USERNUMBER + " TEXT," +
			contactbody.FIELD_USERADDR + " TEXT," +
			contactbody.FIELD_USERPICID + " INTEGER," +
			contactbody.FIELD_BLACK + " TEXT," +
			contactbody.ROSTER + " TEXT" +
			");";
	/**
	 * Phonebook; lookups below match either FIELD_USERNUMBER alone or FIELD_COUNTRYCODE
	 * concatenated with it.
	 */
	public final static String TABLE_PHONEBOOK_CREATE =
			"CREATE TABLE IF NOT EXISTS "+PHONEBOOK_TABLE_NAME+" (" +
			phonebook.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			phonebook.FIELD_USERNAME + " TEXT," +
			phonebook.FIELD_USERNUMBER + " TEXT," +
			phonebook.FIELD_COUNTRYCODE + " TEXT" +
			");";
	
	/**
	 * SQLite gives the CHAR(n,m) columns TEXT affinity and does not enforce their size. The chat
	 * index constants further down follow this column order with the id at 0: SENDERNAME 1, INOUT
	 * 2, DATETIME 3, MESSAGETEXT 4 and so on up to STRICKERNAME 26; GroupReceiptNumber at 27 has
	 * no constant.
	 */
	public final static String TABLE_CHAT_HISTORY_CREATE =
			"CREATE TABLE IF NOT EXISTS "+CHAT_HISTORY_TABLE_NAME+" (" +
			chathistory.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			chathistory.SENDERNAME + " TEXT," +
			chathistory.INOUT + " CHAR (2,0)," +
			chathistory.DATETIME + " DATETIME," +
			chathistory.MESSAGETEXT + " TEXT," +
			chathistory.MESSAGETYPE + " TEXT," +
			chathistory.SENDNAMEFROMPHONEBOOK + " TEXT," +
			chathistory.UPDATEINDICATOR + " CHAR (1,0)," +
			chathistory.MSGID + " TEXT," +
			chathistory.MSGREC + " TEXT," +
			chathistory.GROUPOWNER + " TEXT," +
			chathistory.THUMBNAILURL + " TEXT," +
			chathistory.THUMBNAILJPG + " blob," +
			chathistory.CELLDISPLAYTYPE + " TEXT," +
			chathistory.ACTUALFILESIZE + " TEXT," +
			chathistory.GEOLOCATION + " TEXT," +
			chathistory.USERICON + " blob," +
			chathistory.UNREADMSGACC + " TEXT," +
			chathistory.ISGROUP + " TEXT," +
			chathistory.MSGFROM + " TEXT," +
			chathistory.SENDNUMBER + " TEXT," +
			chathistory.MEMBER_READ_NUM + " INTEGER," +
			chathistory.MEMBER_NUM + " INTEGER," +
			chathistory.JOINMGROUPNAME + " TEXT," +
			chathistory.JOINMGROUPNUMBER + " TEXT," +
			chathistory.DELALL + " TEXT," +
			chathistory.STRICKERNAME + " TEXT," +
			chathistory.GroupReceiptNumber + " TEXT" +
			");";
	
	/**
	 * Index constants USERNAME 1, USERNUMBER 2, DATITIME 3 and ICON_HEAD 4 follow this column
	 * order.
	 */
	public final static String TABLE_RECENTLY_ONLINE =
			"CREATE TABLE IF NOT EXISTS "+RECENTLY_ONLINE_TABLE_NAME+" (" +
			recentlyonline.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			recentlyonline.USERNAME + " TEXT," +
			recentlyonline.USERNUMBER + " TEXT," +
			recentlyonline.DATITIME + " TEXT," +
			recentlyonline.ICON_HEAD + " blob" +
			");";
	
	/**
	 * Every group helper below matches rows by GROUPNAME, so all rows that share a group name are
	 * read, updated or deleted together.
	 */
	public final static String TABLE_GROUP_INFO =
			"CREATE TABLE IF NOT EXISTS "+GROUP_INFO_TABLE_NAME+" (" +
			groupinfo.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			groupinfo.GROUPNAME + " TEXT," +
			groupinfo.MEMBERNAME + " TEXT," +
			groupinfo.MEMBENUMBER + " TEXT," +
			groupinfo.USERICON + " blob" +
			");";
	
	/**
	 * File rows are matched by FIELD_MSGID, together with FIELD_FROMWHO in GetFileInfo and
	 * updateFileInfo; the FIELD_*_COLUMN_INDEX constants 0 to 9 follow this order.
	 */
	public final static String TABLE_FILE_INFO =
			"CREATE TABLE IF NOT EXISTS "+FILE_INFO_TABLE_NAME+" (" +
			File_info.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			File_info.FIELD_MSGID + " TEXT," +
			File_info.FIELD_FILE_TYPE + " TEXT," +
			File_info.FIELD_FILE_SIZE + " TEXT," +
			File_info.FIELD_FILEURL + " TEXT," +
			File_info.FIELD_FILEPATH + " TEXT," +
			File_info.FIELD_FILELOAD + " TEXT," +
			File_info.FIELD_FROMWHO + " TEXT," +
			File_info.FIELD_THUMB_FILEURL + " TEXT," +
			File_info.FIELD_THUMB_FILEPATH + " TEXT" +
			");";
	
	/**
	 * The c_name1, c_name_s1, c_desc1 and c_desc_s1 blob columns hold the byte form of the
	 * matching text columns, which the sticker insert and update helpers write side by side; the
	 * stricker_*_COLUMN_INDEX constants 1 to 18 follow this order.
	 */
	public final static String TABLE_STRICKER =
			"CREATE TABLE IF NOT EXISTS "+STRICKER_TABLE_NAME+" (" +
			stricker_image.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			stricker_image.serial_num + " TEXT," +
			stricker_image.sys_name + " TEXT," +
			stricker_image.name + " TEXT," +
			stricker_image.c_name + " TEXT," +
			stricker_image.c_name_s + " TEXT," +
			stricker_image.desc + " TEXT," +
			stricker_image.c_desc + " TEXT," +
			stricker_image.c_desc_s + " TEXT," +
			stricker_image.price + " TEXT," +
			stricker_image.image_url + " TEXT," +
			stricker_image.photo + " blob," +
			stricker_image.isbuy + " TEXT," +
			stricker_image.strickertype + " TEXT," +
			stricker_image.c_name1 + " blob," +
			stricker_image.c_name_s1 + " blob," +
			stricker_image.c_desc1 + " blob," +
			stricker_image.c_desc_s1 + " blob," +
			stricker_image.expire_date + " TEXT" +
			");";
	
	/**
	 * Same columns as the bulletin table; InsertNews never writes GroupID, so news rows keep it
	 * NULL.
	 */
	public final static String News_TABLE =
			"CREATE TABLE IF NOT EXISTS "+News_TABLE_NAME+" (" +
			bullet_db.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			bullet_db.GroupID + " TEXT," +
			bullet_db.ItemID + " TEXT," +
			bullet_db.isread + " TEXT," +
			bullet_db.channelID + " TEXT" +		
			");";
	public final static String bullet_TABLE =
			"CREATE TABLE IF NOT EXISTS "+bullet_TABLE_NAME+" (" +
			bullet_db.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			bullet_db.GroupID + " TEXT," +
			bullet_db.ItemID + " TEXT," +
			bullet_db.isread + " TEXT," +
			bullet_db.channelID + " TEXT" +		
			");";	
	
	
	/**
	 * pinyindex is the sort key for GetCountryCode and GetCountryCode_bak.
	 */
	public final static String TABLE_Countrycode =
			"CREATE TABLE IF NOT EXISTS "+countrycode_TABLE_NAME+" (" +
			countrycodedb.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			countrycodedb.countryname + " TEXT," +
			countrycodedb.countrycode + " TEXT," +
			countrycodedb.countryprefix + " TEXT," +
			countrycodedb.countrynamezh + " TEXT," +
			countrycodedb.countrynamezhs + " TEXT," +	
			countrycodedb.countrynamejp + " TEXT," +	
			countrycodedb.pinyindex + " CHAR(1,0)" +	
			");";
	public final static String TABLE_Countrycodebck =
			"CREATE TABLE IF NOT EXISTS "+countrycodebck_TABLE_NAME+" (" +
			countrycodedb.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			countrycodedb.countryname + " TEXT," +
			countrycodedb.countrycode + " TEXT," +
			countrycodedb.countryprefix + " TEXT," +
			countrycodedb.countrynamezh + " TEXT," +
			countrycodedb.countrynamezhs + " TEXT," +	
			countrycodedb.countrynamejp + " TEXT," +	
			countrycodedb.pinyindex + " CHAR(1,0)" +	
			");";
	
	/**
	 * Rows are keyed by PhoneNo in every helper; USERICON was added by the version 56 upgrade
	 * step.
	 */
	public final static String cludeinfo_TABLE =
			"CREATE TABLE IF NOT EXISTS "+cludeinfo_TABLE_NAME+" (" +
			cludeinfo_db.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			cludeinfo_db.GroupID + " TEXT," +
			cludeinfo_db.PhoneNo + " TEXT," +
			cludeinfo_db.PhoneName + " TEXT," +
			cludeinfo_db.PhoneAlias + " TEXT," +
			cludeinfo_db.PhoneExt + " TEXT," +
			cludeinfo_db.PhonePic + " TEXT," +	
			cludeinfo_db.ShowFlag + " TEXT," +
			cludeinfo_db.USERICON + " blob" +
			");";
	
	
	/**
	 * Constructeur.
	 * @param _ctx Contexte
	 */
	public DBAdapter(Context _ctx) {
		// Building a SQLiteOpenHelper does not open or create the file; that happens on the first
		// getWritableDatabase call in open().
		context = _ctx;
		databaseHelper = new DatabaseHelper(context);
	}
	/**
	 * Set by open() and cleared by close(); isOpen() reports only this flag and does not look at
	 * db.
	 */
	public boolean opened = false;
	/**
	 * Open the database
	 * @return This DBAdapter 
	 * @throws SQLException
	 */
	public DBAdapter open() throws SQLException {
		// getWritableDatabase creates the file or runs onCreate/onUpgrade on first use and can
		// throw if the file cannot be opened; the same helper instance returns the same database
		// on later calls.
		if(databaseHelper != null) {
			db = databaseHelper.getWritableDatabase();
			opened = true;
		}
		return this;
	}
	
	/**
	 * Close the datase
	 */
	public void close() {
		// Closing the helper closes the database that db still points to, so open() must be called
		// again before any other helper is used.
		if(databaseHelper != null) {
			databaseHelper.close();
		}
		opened = false;
	}
	
	public boolean isOpen() {
		return opened;
	}
	
	public boolean deleteAccount(SipProfile acc) {
		// The id is joined into the where clause as text; true means at least one row was removed.
		return db.delete(ACCOUNTS_TABLE_NAME, "id=" + acc.id, null) > 0;
	}
	
	public boolean updateAccount(SipProfile acc) {
		// Overwrites every column the profile's getDbContentValues supplies for the row with that
		// id.
		return db.update(ACCOUNTS_TABLE_NAME, acc.getDbContentValues(), "id=" + acc.id, null) > 0;
	}
	
	public boolean updateAccountPriority(long accountId, int priority) {
		ContentValues cv = new ContentValues();
		// getListAccounts sorts by priority DESC, so a larger number places the account earlier.
		cv.put("priority", priority);
		return db.update(ACCOUNTS_TABLE_NAME, cv, "id=" + accountId, null) > 0;
	}
	
	public long insertAccount(SipProfile acc) {
		// Returns the new row id, or -1 if SQLite rejects the row.
		return db.insert(ACCOUNTS_TABLE_NAME, null, acc.getDbContentValues());
	}
	
	/**
	 * retrieve all account
	 * @return the list of accounts
	 */
	public List<SipProfile> getListAccounts() {
		// Includes inactive accounts.
		return getListAccounts(false);
	}
	public List<SipProfile> getListAccounts(boolean onlyActive) {
		List<SipProfile> result = new ArrayList<SipProfile>();
		try {
			String[] args = null;
			String where = null;
			// setAccountActive stores 1 or 0 in active, so binding "1" keeps only enabled
			// accounts.
			if(onlyActive) {
				args = new String[] {"1"};
				where = "active=?";
			}
			// Highest priority first; a SQLException from the query is caught below and the list
			// built so far, usually empty, is returned.
			Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection, where, args, null, null,"priority DESC");
			int numRows = c.getCount();
			// On an empty cursor numRows is 0, so the loop never reads the unpositioned cursor.
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				SipProfile acc = new SipProfile();
				acc.createFromDb(c);
				result.add(acc);
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		
		return result;
	}
	
	/**
	 * retrieve one account
	 * @return the account, or null if not found
	 */
	public SipProfile getAccount(long accountId) {
		// A negative id yields a blank profile, while an id with no row yields null, so callers
		// see two different empty results.
		if(accountId < 0) {
			return new SipProfile();
		}
		SipProfile account = null;
		try {
			Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection, "id=" + accountId, null, null, null, null);
			
			// Only the first matching row is read; id is the primary key, so there is at most one.
			if(c.getCount() > 0 ) {
				c.moveToFirst();
				account = new SipProfile();
				account.createFromDb(c);
			} 
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return account;
	}
	
	public SipProfile getAccountForWizard(String wizard) {
		// A null wizard returns a blank profile instead of querying.
		if(wizard == null) {
			return new SipProfile();
		}
		SipProfile account = null;
		try {
			Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection, "wizard=?", new String[]{wizard}, null, null, null);
			
			if(c.getCount() > 0 ) {
				c.moveToFirst();
				account = new SipProfile();
				account.createFromDb(c);
			} 
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		// Never returns null: with no stored row for wizard "x", the result is a default profile
		// whose wizard field is "x".
		if(account == null) {
			account = new SipProfile();
			account.wizard = wizard;
		}
		return account;
	}
	
	public ContentValues getAccountValues(long accountId) {
		// Negative ids, missing rows and query errors all return null.
		if(accountId < 0) {
			return null;
		}
		try {
			Cursor c = db.query(ACCOUNTS_TABLE_NAME, SipProfile.full_projection, "id=" + accountId, null, null, null, null);
			if( c.getCount() > 0) {
				c.moveToFirst();
				ContentValues v = new ContentValues();
				// Copies every column of full_projection from the current row into v, keyed by
				// column name.
				DatabaseUtils.cursorRowToContentValues(c, v);
				c.close();
				return v;
			}
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		
		return null;
	}
	
	/**
	 * Same as setAccountActive, but the broadcast also carries the given profile under the
	 * "accbody" extra.
	 */
	public boolean setAccountActiveBybody(long accountId, boolean active,SipProfile accbody) {
		ContentValues cv = new ContentValues();
		cv.put("active", active?1:0);	
		boolean result = db.update(ACCOUNTS_TABLE_NAME, cv, "id=" + accountId, null) > 0;
		if(result) {
			// Sent only when the update touched a row, with the account id as a long and the new
			// state as a boolean.
			Intent it = new Intent("com.Valbetor.service.ACCOUNT_ACTIVE_CHANGED");
			it.putExtra("acc_id", accountId);
			it.putExtra("activate", active);	
			it.putExtra("accbody", accbody);
			context.sendBroadcast(it);
		}
		return result;
	}
	
	public boolean setAccountActive(long accountId, boolean active) {
		ContentValues cv = new ContentValues();
		cv.put("active", active?1:0);	
		// 1 or 0 here is what the active=? filters in getListAccounts and getNbrOfAccount bind
		// against.
		boolean result = db.update(ACCOUNTS_TABLE_NAME, cv, "id=" + accountId, null) > 0;
		if(result) {
			Intent it = new Intent("com.Valbetor.service.ACCOUNT_ACTIVE_CHANGED");
			it.putExtra("acc_id", accountId);
			it.putExtra("activate", active);	
			context.sendBroadcast(it);
		}
		return result;
	}
	
	/**
	 * Overwrites only the wizard column of the matching account.
	 */
	public boolean setAccountWizard(int accountId, String wizard) {
		ContentValues cv = new ContentValues();
		cv.put("wizard", wizard);
		return db.update(ACCOUNTS_TABLE_NAME, cv, "id=" + accountId, null) > 0;
	}
	
	/**
	 * Retrieve the number of active accounts in database.
	 * @return the number of active accounts
	 */
	public int getNbrOfAccount() {
		// Counts only active accounts.
		return getNbrOfAccount(false);
	}
	public int getNbrOfAccount(boolean includeInactive) {
		
		String[] args = null;
		
		String where = null;
		// Without this filter every row, active or not, is counted.
		if(!includeInactive) {
			args = new String[] {"1"};
			where = "active=?";
		}
		
		Cursor cursor = db.query(ACCOUNTS_TABLE_NAME, 
								new String[] {"id"}, 
								where, args, null, null, null);
		// The count is the cursor's row count over the id column rather than a SQL COUNT.
		int result = cursor.getCount();
		cursor.close();
		return result;
	}
	
	/**
	 * Delete all accounts and their outgoing filters
	 */
	public void removeAllAccounts() {
		// Filters go first because they refer to accounts by id; a where clause of "1" matches
		// every row, and delete returns the number removed.
		db.delete(FILTERS_TABLE_NAME, "1", null);
		db.delete(ACCOUNTS_TABLE_NAME, "1", null);
	}
	
	/**
	 * Returns rows of type 3 with a non-empty number, newest first, without the icon blob; the
	 * caller closes the cursor.
	 */
	public Cursor getAllMissCallLogs() {
		
		return db.query(CALLLOGS_TABLE_NAME, 
				logs_projection1, 
				"length(number)>0 and (type=3)", 
				null, null, null, "date DESC");
	}
	
	public boolean deleteMissAllCallLogs() {
		// Removes every type 3 row, including those whose number is empty.
		return db.delete(CALLLOGS_TABLE_NAME, "type=3", null) > 0 ;
	}
	
	public boolean updateCallHistory(long mLogId, String shortcode_TEXT,String USERNUMBER_TEXT,String shortcodex_TEXT,Bitmap PHOTOICON) {
		// Without a number nothing is written and false is returned.
		if(USERNUMBER_TEXT == null || USERNUMBER_TEXT.length() == 0){
			return false;
		}
		Log.i(THIS_FILE,"updateCallHistory logId:"+mLogId +" username:"+shortcode_TEXT+" usernumber"+USERNUMBER_TEXT+" shortcode:"+shortcodex_TEXT+" PHOTOICON:"+PHOTOICON);
		ContentValues newRow = new ContentValues();
		// The first argument feeds both the name and the username columns; an empty or null value
		// leaves the stored value unchanged.
		if(shortcode_TEXT != null && shortcode_TEXT.length()>0 )
		{	
		newRow.put("name", shortcode_TEXT);
		}
		if(shortcode_TEXT != null && shortcode_TEXT.length()>0)
		{newRow.put("username", shortcode_TEXT);}
		// This test always passes here because of the guard at the top.
		if(USERNUMBER_TEXT != null && USERNUMBER_TEXT.length()>0)
		{newRow.put("usernumber", USERNUMBER_TEXT);}
		if(shortcodex_TEXT != null && shortcodex_TEXT.length()>0)
		{newRow.put("shortcode", shortcodex_TEXT);}
		// PNG is lossless, so the quality value 100 has no effect; if compress returns false,
		// usericon is left unchanged.
		if(PHOTOICON != null){
			ByteArrayOutputStream baos = new  ByteArrayOutputStream(); 
			if(PHOTOICON.compress(Bitmap.CompressFormat.PNG, 100, baos)==true){
				newRow.put("usericon", baos.toByteArray());
			}
			// Closing a ByteArrayOutputStream does nothing, so the false return in the catch is
			// not reached in practice.
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		// newRow always holds usernumber at this point, so the update never runs with empty
		// values; true means the row with that _id exists.
		return db.update(CALLLOGS_TABLE_NAME, newRow, "_id=" + mLogId, null) > 0;
	
	}
	
	
	public long insertCallLog(ContentValues content) {
		// The trim runs after every insert, even a failed one returning -1, so the table is kept
		// at most 500 rows.
		long result = db.insert(CALLLOGS_TABLE_NAME, null, content);
		removeCallLogExpiredEntries();
		return result;
	}
	
	/**
	 * Allows to retrieve the number of all call items.
	 * 
	 * @return the number of logs in the all calllogs
	 */
	public int getNbrOfCallLogs() {
		// COUNT always returns one row; the getCount guard keeps result 0 if it somehow does not.
		Cursor cursor = db.rawQuery("SELECT COUNT(_id)"
				+ " FROM "+CALLLOGS_TABLE_NAME+";",
				null);
		int result = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
	
	/**
	 * Allows to retrieve the most recent call log.
	 * 
	 * @return A cursor on the newest call item
	 */
	public Cursor GetlastLog() {
		
		// Limit "0,1" means offset 0 and one row: the call with the latest date, with every
		// logs_projection column including the icon.
		return db.query(CALLLOGS_TABLE_NAME,
		        logs_projection,
                null,
                null,
                null,
                null,
                "date DESC","0,1");
	}
	
	public Cursor getAllCallLogs() {
		// length(NULL) is NULL, so rows with a NULL or empty number are both left out; newest
		// first.
		return db.query(CALLLOGS_TABLE_NAME, 
				logs_projection, 
				"length(number)>0", 
				null, null, null, "date DESC");
	}
	
	/**
	 * Allows to retrieve a specified call item.
	 * 
	 * @param rowId : the call item to retrieve
	 * @return A cursor on the log
	 */
	public Cursor getCallLog(int rowId) {
		// Returns null for a negative id or a failed query, otherwise a cursor that is empty when
		// no row has that _id.
		if(rowId < 0) {
			return null;
		}
		try {
			return db.query(CALLLOGS_TABLE_NAME, 
					logs_projection, 
					"_id=" + rowId, 
					null, null, null, null);
		} catch (SQLException e) {
			Log.e(THIS_FILE, "Exception on query", e);
		} 
		return null;
	}
	
	/**
	 * Delete a specified call Item
	 * @param rowId : the item to delete
	 * @return true if deleted
	 */
	public boolean deleteOneCallLog(int rowId) {
		// True only when a row with that _id existed.
		return db.delete(CALLLOGS_TABLE_NAME, "_id=" + rowId, null) > 0;
	}
	
	
	/**
	 * Delete all call logs
	 * @return true if deleted
	 */
	public boolean deleteAllCallLogs() {
		// A null where clause removes every row.
		return db.delete(CALLLOGS_TABLE_NAME, null, null) > 0;
	}
	
	/**
	 * Remove older entries of database when there is more than 500 entries
	 */
	private void removeCallLogExpiredEntries() {
		// The subquery orders by date newest first and, with LIMIT -1 (no limit in SQLite) and
		// OFFSET 500, selects everything after the 500 newest; with 503 rows the 3 oldest by date
		// are deleted, and rows with equal dates may go in any order.
		final int MAX_ENTRIES = 500;
		db.delete(CALLLOGS_TABLE_NAME, "_id IN (SELECT _id FROM " + CALLLOGS_TABLE_NAME 
				+ " ORDER BY date DESC LIMIT -1 OFFSET " + MAX_ENTRIES +")", null);
	}
	
	
	public long insertFilter(Filter f) {
		// Returns the new _id or -1.
		return db.insert(FILTERS_TABLE_NAME, null, f.getDbContentValues());
	}
	
	public Cursor getFiltersForAccount(int acc_id) {
		// Ascending priority, the opposite direction to accounts, so the lowest priority value
		// comes first.
		return db.query(FILTERS_TABLE_NAME, Filter.full_projection, "account=?", new String[] {Integer.toString(acc_id)}, null, null, "priority asc");
	}
	
	public int getCountFiltersForAccount(int acc_id) {
		int result = 0;
		// COUNT returns one row, so result is the number of filters bound to that account, 0 if
		// none.
		Cursor c = db.rawQuery("SELECT COUNT(account) FROM "+FILTERS_TABLE_NAME+" WHERE account=?;", new String[] {Integer.toString(acc_id)});
		if(c.getCount() > 0 ) {
			c.moveToFirst();
			result = c.getInt(0);
		}
		
		c.close();
		return result;
	}
	
	public Filter getFilter(int filterId) {
		// Negative ids give a blank Filter, while an unknown id or a query error gives null.
		if(filterId < 0) {
			return new Filter();
		}
		
		Filter f;
		
		try {
			Cursor c = db.query(FILTERS_TABLE_NAME, Filter.full_projection, "_id="+filterId, null, null, null, null);
			if(c.getCount()>0) {
				c.moveToFirst();
				f = new Filter();
				f.createFromDb(c);
				c.close();
				return f;
			}
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return null;
	}
	
	public boolean deleteFilter(Filter f) {
		// Unboxes f.id, so the filter must already carry an id.
		return deleteFilter(f.id.intValue());
	}
	
	public boolean deleteFilter(int filterId) {
		// True only when a filter with that _id existed.
		return db.delete(FILTERS_TABLE_NAME, "_id=?", new String[] {Integer.toString(filterId)}) > 0;
	}
	
	public boolean updateFilter(Filter f) {
		// Matches by the filter's own id and overwrites all columns its content values carry.
		return db.update( FILTERS_TABLE_NAME, f.getDbContentValues(), "_id="+f.id, null)>0;
	}
	
	public boolean updateFilterPriority(long filterId, int priority) {
		ContentValues cv = new ContentValues();
		cv.put("priority", priority);
		// getFiltersForAccount sorts ascending, so a smaller priority value is applied first.
		return db.update(FILTERS_TABLE_NAME, cv, "_id=" + filterId, null) > 0;
	}
	
	
	public long insertMessage(SipMessage msg) {
		// Returns the new row id or -1.
		return db.insert(MESSAGES_TABLE_NAME, null, msg.getContentValues());
	}
	
	/**
	 * Groups message rows of type 1 or 2 by counterpart: TO when FROM is 'SELF', otherwise FROM.
	 * Each group gives its latest date, MIN of the read flag (0 when any message is unread) and a
	 * count, so three messages with B, one sent and two received, become one row with counter 3.
	 * With several aggregates, SQLite takes the bare columns such as the body from an unspecified
	 * row of the group.
	 */
	public Cursor getAllConversations() {
		return db.query(MESSAGES_TABLE_NAME, new String[] { "ROWID AS _id",SipMessage.FIELD_FROM,SipMessage.FIELD_FROM_FULL, SipMessage.FIELD_TO,
								"CASE WHEN " + SipMessage.FIELD_FROM + "=" + "'SELF' THEN " + SipMessage.FIELD_TO + " " +
										"WHEN " + SipMessage.FIELD_FROM + "!=" + "'SELF' THEN " + SipMessage.FIELD_FROM + " " +
										"END AS message_ordering"					
								,SipMessage.FIELD_BODY, "MAX(" + SipMessage.FIELD_DATE+") AS "+SipMessage.FIELD_DATE, "MIN("+SipMessage.FIELD_READ+") AS "+SipMessage.FIELD_READ, "COUNT(" + SipMessage.FIELD_DATE + ") AS counter" }, 
				SipMessage.FIELD_TYPE+" in (1,2)", null, "message_ordering", null, SipMessage.FIELD_DATE+" DESC");
	}
	
	public Cursor getConversation(String with) {
		// THREAD_SELECTION binds `with` twice; rows come oldest first, with ROWID aliased as _id.
		return db.query(MESSAGES_TABLE_NAME, new String[] { "ROWID AS _id",SipMessage.FIELD_FROM,SipMessage.FIELD_BODY, SipMessage.FIELD_DATE, SipMessage.FIELD_MIME_TYPE, SipMessage.FIELD_TYPE, SipMessage.FIELD_STATUS, SipMessage.FIELD_FROM_FULL }, SipMessage.THREAD_SELECTION, new String[] {with, with}, null, null, SipMessage.FIELD_DATE + " ASC");
	}
	
	public boolean deleteConversation(String with) {
		// Uses the same selection as getConversation, so it removes exactly the rows that method
		// returns.
		return db.delete(MESSAGES_TABLE_NAME, SipMessage.THREAD_SELECTION, new String[] {with, with}) > 0;
	}
	
	public boolean deleteAllConversation() {
		// Removes every message row.
		return db.delete(MESSAGES_TABLE_NAME, null, null) > 0;
	}
	
	public boolean markConversationAsRead(String with) {
		ContentValues cv = new ContentValues();
		// Matches only rows whose FROM is `with`, so messages sent to `with` from this side keep
		// their read flag.
		cv.put(SipMessage.FIELD_READ, true);
		return db.update(MESSAGES_TABLE_NAME, cv, SipMessage.FIELD_FROM+"=?", new String[]{ with } ) > 0;
	}
	
	public boolean updateMessageStatus(String accountName, String contact, int status, int new_status, String description) {
		// FIELD_TYPE takes `status` and FIELD_STATUS takes new_status; only rows of type 6
		// addressed to accountName whose body equals `contact` are changed.
		ContentValues cv = new ContentValues();
		cv.put(SipMessage.FIELD_TYPE, status);
		cv.put(SipMessage.FIELD_STATUS, new_status);
		
		// Any status other than 200/202 is an error: keep its description in the body
		if (new_status != 200 && new_status != 202) {
			// With new_status 500 and description "Timeout", a body "hi" becomes "hi // Timeout",
			// so a later call with contact "hi" no longer matches that row.
			cv.put(SipMessage.FIELD_BODY, contact + " // " + description);
		} 

		return db.update(
				MESSAGES_TABLE_NAME, 
				cv, 
				SipMessage.FIELD_TO+"=? AND "+SipMessage.FIELD_BODY+"=? AND "+SipMessage.FIELD_TYPE+"=6", 
				new String[] {accountName, contact}
			) > 0;
	}
	
	public long insertContact(contactbody c) {
		// Inserts only when no contact has that number yet; null input or an existing number
		// returns 0, which AUTOINCREMENT never uses as a row id.
		if( c != null && c.GetPhoneNumber() != null){
			if(getContact(c.GetPhoneNumber()) == null){return db.insert(CONTACTS_TABLE_NAME, null, c.getDbContentValues());}
		}else{return 0;}
		return 0;
	}
	
	public long InsertUserContactMapingname(String username,String strnumber,String usraddr)
	{
		// All three values must be non-empty, otherwise -1 is returned and nothing changes.
		if(username == null || username.length() == 0)return -1;
		if(strnumber == null || strnumber.length() == 0)return -1;
		if(usraddr == null || usraddr.length() == 0)return -1;
		
		// An existing contact with this number is deleted and a new row inserted, so its id
		// changes and its black, roster and picture columns return to NULL.
		contactbody c = getContact(strnumber);
		if(c != null ){
			deleteOneContact(strnumber);
		}
		ContentValues values = new ContentValues();
		values.clear();
		// These null checks always pass after the guards above.
		if(username != null){values.put(contactbody.FIELD_USERNAME,username);}
		if(strnumber != null){values.put(contactbody.FIELD_USERNUMBER,strnumber);}
		if(usraddr != null){values.put(contactbody.FIELD_USERADDR,usraddr);}
		return db.insert(CONTACTS_TABLE_NAME, null, values);	
	}
	
	/**
	 * Empties the contacts table; true if any row was removed.
	 */
	public boolean deleteAllvscContact() {return db.delete(CONTACTS_TABLE_NAME, "1", null) > 0 ;}
	public Cursor CheckIsVscNumberByNumber(String strnumber)
	{
		Log.i(THIS_FILE,"CheckIsVscNumberByNumber usernumber:"+strnumber);
		if(strnumber == null )
		{
			return null;
		}
		// The number may match either the address or the number column; null input gives null
		// rather than an empty cursor.
		return db.query(CONTACTS_TABLE_NAME,contactbody.full_name_number1,"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)",new String[] {strnumber, strnumber},null,null,null,null);
	  
	}
	public Cursor GetusernameByname(String strnumber)
	{
		Log.i(THIS_FILE,"GetusernameByname usernumber:"+strnumber);
		if(strnumber == null )
		{
			return null;
		}
		// Same matching as CheckIsVscNumberByNumber but returns the full_name_number projection.
		return db.query(CONTACTS_TABLE_NAME,contactbody.full_name_number,"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?)",new String[] {strnumber, strnumber},null,null,null,null);
	  
	}	
	public Cursor CheckIsBlackList(String strnumber)
	{
		Log.i(THIS_FILE,"CheckIsBlackList usernumber:"+strnumber);
		if(strnumber == null )
		{
			return null;
		}
		// A row counts as blacklisted only when FIELD_BLACK is exactly '1'; a non-empty cursor
		// means the number is blacklisted.
		return db.query(CONTACTS_TABLE_NAME,contactbody.full_name_number_black,"("+contactbody.FIELD_USERADDR+"=? OR "+contactbody.FIELD_USERNUMBER+"=?) AND "+contactbody.FIELD_BLACK+"='1'",new String[] {strnumber, strnumber},null,null,null,null);
	  
	}
	public boolean updateVscContactBlackList(String strnumber,String strIsBlack)
	{
		Log.i(THIS_FILE,"updateVscContactBlackList usernumber:"+strnumber+" isblack:"+strIsBlack);
		if(strnumber == null || strIsBlack == null  )
		{
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put(contactbody.FIELD_BLACK, strIsBlack);
		// Unlike the lookups above, this matches the number column only, not the address; writing
		// "1" makes the contact show up in CheckIsBlackList.
		return db.update(CONTACTS_TABLE_NAME, cv, contactbody.FIELD_USERNUMBER + "=?", new String[] {strnumber}) > 0;
	}
	public boolean updateVscContactRoster(String strnumber,String Roster)
	{
		if(strnumber == null || Roster == null  )
		{
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put(contactbody.ROSTER, Roster);
		// Matches either the address or the number column, like the lookups.
		return db.update(CONTACTS_TABLE_NAME, cv, "("+contactbody.FIELD_USERADDR + "=? OR "+contactbody.FIELD_USERNUMBER + "=?)", new String[] {strnumber, strnumber}) > 0;
	}
	public boolean updateVscContactName(String strnumber,String strusername)
	{
		Log.i(THIS_FILE,"updateVscContactName usernumber:"+strnumber+" username:"+strusername);
		if(strnumber == null || strusername == null  )
		{
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put(contactbody.FIELD_USERNAME, strusername);
		// Renames by the number column only; true if a row matched.
		return db.update(CONTACTS_TABLE_NAME, cv, contactbody.FIELD_USERNUMBER + "=?", new String[] {strnumber}) > 0;
	}
	
	/**
	 * retrieve all contact information
	 * @return the list of contacts
	 */
	public List<contactbody> getListContacts() {
		List<contactbody> result = new ArrayList<contactbody>();
		try {
			// distinct=true collapses rows that are identical across the projected columns; there
			// is no ORDER BY, so order is whatever SQLite returns.
			Cursor c = db.query(true,CONTACTS_TABLE_NAME, contactbody.full_name_number, null, null, null, null, null,null);
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				contactbody cont = new  contactbody();
				cont.createFromDb(c);
				result.add(cont);
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		
		return result;
	}
	
	public List<contactbody> getListBlackContacts() {
		List<contactbody> result = new ArrayList<contactbody>();
		try {
			// Same loop as getListContacts but with the blacklist projection and no filter on
			// FIELD_BLACK.
			Cursor c = db.query(true,CONTACTS_TABLE_NAME, contactbody.full_name_number_black, null, null, null, null, null,null);
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				contactbody cont = new  contactbody();
				cont.createFromDb(c);
				result.add(cont);
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		
		return result;
	}
	
	
	public List<contactbody> getListContacts111() {
		List<contactbody> result = new ArrayList<contactbody>();
		try {
			// Newest contacts first by id, built from the full projection.
			Cursor c = db.query(true,CONTACTS_TABLE_NAME, contactbody.full_projection, null, null, null, null, contactbody.FIELD_ID+" DESC",null);
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				contactbody cont = new  contactbody();
				cont.createFromDb(c);
				result.add(cont);
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		
		return result;
	}


	public int Checkisvscuser(String usernumber) 
	{
		// Returns 0 when a contact with that number exists and -1 when the number is null, missing
		// or the query fails.
		if(usernumber == null)
		{
			return -1;
		}
		try {
			Cursor c = db.query(CONTACTS_TABLE_NAME, contactbody.full_projection, contactbody.FIELD_USERNUMBER + "=?", new String[] {usernumber}, null, null, null);
			
			if(c.getCount() > 0 ) {
				c.moveToFirst();
				contactbody contact = new contactbody();
				contact.createFromDb(c);
				c.close();
				return 0;
			} 
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return -1;
	}
	public boolean deleteOneContact(String usernumber)
	{
		if(usernumber == null)
		{
			return false;
		}
		// Deletes every contact row with that number; false for null input.
		return db.delete(CONTACTS_TABLE_NAME, contactbody.FIELD_USERNUMBER + "=?", new String[] {usernumber}) > 0 ;
	}
	
	public contactbody getContact(String usernumber) {
		if(usernumber == null)
		{
			return null;
		}
		try {
			// Reads only the first match by number; null means no row, null input or a query
			// error.
			Cursor c = db.query(CONTACTS_TABLE_NAME, contactbody.full_projection, contactbody.FIELD_USERNUMBER + "=?", new String[] {usernumber}, null, null, null);
			
			if(c.getCount() > 0 ) {
				c.moveToFirst();
				contactbody contact = new contactbody();
				contact.createFromDb(c);
				c.close();
				return contact;
			} 
			c.close();
		} catch (SQLException e) {
			Log.e("Exception on query", e.toString());
		}
		return null;
	}
	
	
	//update Bulletine database Insert start
	
	public long InsertNews( Map<String, Object> Bulletinemap)
	{
		// Only ItemID and channelID are read from the map; any other keys are ignored.
		Log.d(THIS_FILE,"InsertNews Bulletinemap:"+Bulletinemap);
		// A null or empty map returns -1; otherwise a new row is inserted even when the same item
		// and channel are already stored.
		if(Bulletinemap == null || Bulletinemap.size() ==0 )
		{
			return -1;
		}
			String ItemID = (String)Bulletinemap.get("ItemID");
			String channel = (String)Bulletinemap.get("channelID");

			
			ContentValues values = new ContentValues();
			values.clear();
			// The values are cast to String, so a non-String value under these keys throws
			// ClassCastException.
			if(ItemID != null){values.put(bullet_db.ItemID,ItemID);}
			if(channel != null){values.put(bullet_db.channelID,channel);}			
			// New items start unread as "N"; the update below sets "Y", and the unread queries
			// select 'N'.
			values.put(bullet_db.isread,"N");
			return db.insert(News_TABLE_NAME, null, values);			
	}
	
	
	public boolean updateNews_By_id(String ItemID,String channelID)
	{
		//mark the news item as read
		if(channelID == null || channelID.length() == 0 || ItemID == null || ItemID.length() == 0)
		{
			return false;
		}
		Log.i(THIS_FILE,"updateNews_By_id ItemID:"+ItemID+" channelID:"+channelID);
		if(ItemID == null || ItemID.length() == 0 || channelID == null || channelID.length() == 0 )
		{
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(bullet_db.isread,"Y");
		// Every row with both the item id and the channel is marked read; true if any matched.
		return db.update(News_TABLE_NAME, values, bullet_db.ItemID +"=?  AND  "+ bullet_db.channelID +"=?", new String[] {ItemID, channelID})>0;
	}
	
	
	public Cursor GetNews_By_id(String ItemID,String channelID)
	{
		// Both ids must be non-empty, otherwise null instead of a cursor.
		if(ItemID == null || ItemID.length()==0   || channelID == null || channelID.length()==0)
		{
			return null;
		}

		Cursor cursor;
          cursor = db.query(true,News_TABLE_NAME, bullet_db.full_projection, 
        		  bullet_db.ItemID+"=? AND  " +bullet_db.channelID+ "=?"
				 ,new String[] {ItemID, channelID},null,null,null,null);		
		return cursor;
	}
	public Cursor GetNews_By_id(String channelID)
	{
		// Returns every news row for the channel, read or not.
		if(channelID == null || channelID.length()==0)
		{
			return null;
		}

		Cursor cursor;
          cursor = db.query(true,News_TABLE_NAME, bullet_db.full_projection, 
        		   bullet_db.channelID+ "=?"
				 ,new String[] {channelID},null,null,null,null);		
		return cursor;
	}
	
	public Cursor GetNewsNewMsg_By_channelID(String channelID)
	{
		//unread news of the channel
		Log.d(THIS_FILE,"GetNewsNewMsg_By_channelID channelID:"+channelID );
		
		if(channelID == null || channelID.length()==0)
		{
			return null;
		}

		Cursor cursor;
          // The cursor's row count is the channel's unread news count.
          cursor = db.query(true,News_TABLE_NAME, bullet_db.full_projection, 
        		  bullet_db.channelID+"=? AND  " +bullet_db.isread+ "='N'"
				 ,new String[] {channelID},null,null,null,null);		
		return cursor;
	}
	
	
	public boolean DelNews_By_id(String ItemID,String channelID)
	{
		// String.valueOf turns a null argument into the text "null", so nothing is bound as NULL
		// and such a call only matches rows holding that text.
		return db.delete(News_TABLE_NAME, bullet_db.ItemID+"=? AND  "+bullet_db.channelID+"=?", new String[] {String.valueOf(ItemID), String.valueOf(channelID)}) > 0;
	}
	public boolean DelNews_By_groupid(String channelID)
	{
		
		// Removes all news rows of the channel; the same String.valueOf handling of null applies.
		return db.delete(News_TABLE_NAME,  bullet_db.channelID+"=?", new String[] {String.valueOf(channelID)}) > 0;
	}
	public boolean DelNews()
	{
		// Empties the news table.
		return db.delete(News_TABLE_NAME,"1", null) > 0;
	}

	public long Insertcludeinfo( HashMap<String, Object> CDmap)
	{
		// Prints the map to standard output and to the log.
		System.out.println("Insertcludeinfo CDmap:"+CDmap);
		Log.d(THIS_FILE,"Insertcludeinfo CDmap:"+CDmap);
		// A null or empty map returns -1.
		if(CDmap == null || CDmap.size() ==0 )
		{
			return -1;
		}
		// Absent keys leave their columns NULL; USERICON is filled later by updateCludeinfo_By_id.
		String GroupID = (String)CDmap.get("GroupID");
		String PhoneNo = (String)CDmap.get("PhoneNo");
		String PhoneName = (String)CDmap.get("PhoneName");
		String PhoneAlias = (String)CDmap.get("PhoneAlias");
		String PhoneExt = (String)CDmap.get("PhoneExt");
		String PhonePic = (String)CDmap.get("PhonePic");
		String ShowFlag = (String)CDmap.get("ShowFlag");

		ContentValues values = new ContentValues();
		values.clear();
		if(ShowFlag != null){values.put(cludeinfo_db.ShowFlag,ShowFlag);}
		if(PhonePic != null){values.put(cludeinfo_db.PhonePic,PhonePic);}
		if(PhoneExt != null){values.put(cludeinfo_db.PhoneExt,PhoneExt);}
		if(PhoneAlias != null){values.put(cludeinfo_db.PhoneAlias,PhoneAlias);}
		if(GroupID != null){values.put(cludeinfo_db.GroupID,GroupID);}
		if(PhoneNo != null){values.put(cludeinfo_db.PhoneNo,PhoneNo);}
		if(PhoneName != null){values.put(cludeinfo_db.PhoneName,PhoneName);}
		
		return db.insert(cludeinfo_TABLE_NAME, null, values);
			
	}
	
	public boolean updateCludeinfo_By_id(String PhoneNo,Bitmap multi_show_icon, long id)
	{

		// Needs a non-empty number and a bitmap, so the null check on the icon further down always
		// passes.
		if(PhoneNo == null || PhoneNo.length() == 0 || multi_show_icon == null)
		{
			return false;
		}	
		
		Log.i(THIS_FILE,"updateCludeinfo_By_id PhoneNo:"+PhoneNo+" multi_show_icon:"+multi_show_icon+" dbid:"+id);
		ContentValues values = new ContentValues();
		if(multi_show_icon != null){
			
			ByteArrayOutputStream baos = new  ByteArrayOutputStream(); 
			// The icon is stored as PNG bytes; if compress fails, values stays empty.
			if(multi_show_icon.compress(Bitmap.CompressFormat.PNG, 100, baos)==true){
				values.put(cludeinfo_db.USERICON, baos.toByteArray());
			}
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		// Updates every row with that PhoneNo.
		return db.update(cludeinfo_TABLE_NAME, values, cludeinfo_db.PhoneNo+"=?", new String[] {PhoneNo}) > 0;
	}
	
	public Cursor Getcludeinfo_By_id(String PhoneNo)
	{
		
		Log.d(THIS_FILE,"Getcludeinfo_By_id PhoneNo:"+PhoneNo);

		if(PhoneNo == null || PhoneNo.length()==0)
		{
			return null;
		}

		Cursor cursor;
          // distinct over the full projection, filtered by PhoneNo.
          cursor = db.query(true,cludeinfo_TABLE_NAME, cludeinfo_db.full_projection, 
        		  cludeinfo_db.PhoneNo+"=? "
				 ,new String[] {PhoneNo},null,null,null,null);		
		return cursor;
	}
	
	public boolean Delcludeinfo_By_PhoneName(String PhoneNo)
	{
		Log.d(THIS_FILE,"Delcludeinfo_By_PhoneName PhoneNo:"+PhoneNo);
		// Deletes by PhoneNo despite the method name; a null number is bound as the text "null".
		return db.delete(cludeinfo_TABLE_NAME, cludeinfo_db.PhoneNo+"=?", new String[] {String.valueOf(PhoneNo)}) > 0;
	}

	public boolean Delcludeinfo()
	{
		// Empties the cludeinfo table.
		return db.delete(cludeinfo_TABLE_NAME,"1", null) > 0;
	}
	
	public long Insertbullet( HashMap<String, Object> Bulletinemap)
	{
		Log.d(THIS_FILE,"Inserbullet Insertbullet:"+Bulletinemap);
		if(Bulletinemap == null || Bulletinemap.size() ==0 )
		{
			return -1;
		}
			// Same as InsertNews plus GroupID; each call adds a row even for an item already
			// stored.
			String gropid = (String)Bulletinemap.get("GroupID");
			String ItemID = (String)Bulletinemap.get("ItemID");
			String channel = (String)Bulletinemap.get("channelID");

			
			ContentValues values = new ContentValues();
			values.clear();
			if(ItemID != null){values.put(bullet_db.ItemID,ItemID);} 
			if(gropid != null){values.put(bullet_db.GroupID,gropid);}
			if(channel != null){values.put(bullet_db.channelID,channel);}		
			// Starts unread, like news rows.
			values.put(bullet_db.isread,"N");
			return db.insert(bullet_TABLE_NAME, null, values);			
	}
	
	public Cursor Getbullet_By_id(String ItemID,String groupID,String channelID)
	{
		// Needs item and group; channelID passes through String.valueOf, so null binds as "null".
		if(groupID == null || groupID.length() == 0  || ItemID == null  || ItemID.length() == 0 )
		{
			return null;
		}

		Cursor cursor;
          cursor = db.query(true,bullet_TABLE_NAME, bullet_db.full_projection, 
        		  bullet_db.ItemID+"=? AND  " +bullet_db.GroupID+ "=?  AND  "+bullet_db.channelID+ "=?"
				 ,new String[] {ItemID, groupID, String.valueOf(channelID)},null,null,null,null);		
		return cursor;
	}
	public boolean updatebullet_By_Item_channel_groupId(String ItemID ,String channelID,String groupID)
	{
		//mark the bulletin item as read
		if(groupID == null || groupID.length() == 0  || ItemID == null  || ItemID.length() == 0 )
		{
			return false;
		}
	
		Log.i(THIS_FILE,"updatebullet_By_Item_channel_groupId ItemID:"+ItemID+" channelID:"+channelID);
		// Repeats the first check and also requires a non-empty channel before marking the row
		// read.
		if(ItemID == null || ItemID.length() == 0 || groupID == null || groupID.length() == 0 || channelID == null || channelID.length() == 0)
		{
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(bullet_db.isread,"Y");
		return db.update(bullet_TABLE_NAME, values, bullet_db.ItemID +"=? AND  "+ bullet_db.GroupID +"=?  AND  "+bullet_db.channelID +"=?", new String[] {ItemID, groupID, channelID})>0;
	}
	
	public Cursor GetbulletNewMsg_By_channelid(String groupID,String channelID)
	{
		Log.d(THIS_FILE,"GetbulletNewMsg_By_channelid GroupID:"+groupID+" channelID:"+channelID );
		// Only the group is checked; a null channel binds as the text "null".
		if(groupID == null || groupID.length()==0)
		{
			return null;
		}
		Cursor cursor;
          cursor = db.query(true,bullet_TABLE_NAME, bullet_db.full_projection, 
        		  bullet_db.GroupID+"=? AND  " +bullet_db.channelID+ "=? AND  "+bullet_db.isread + "='N'"
				 ,new String[] {groupID, String.valueOf(channelID)},null,null,null,null);		
		return cursor;
	}
	
	public Cursor Getbulletallgroupid()
	{
		Log.d(THIS_FILE,"Getbulletallgroupid ");

          // No filter; distinct over full_projection2 gives each combination of those columns
          // once.
          Cursor cursor = db.query(true,bullet_TABLE_NAME, bullet_db.full_projection2, 
				null,null,null,null,null,null);		
		return cursor;
	}
	
	public Cursor Getbullet_By_groupid1(String groupID)
	{
		Log.d(THIS_FILE,"GetbulletNewMsg_By_groupid1 GroupID:"+groupID);
		if(groupID == null || groupID.length()==0)
		{
			return null;
		}
		Cursor cursor;
          // Returns the full_projection1 columns for every bulletin of the group.
          cursor = db.query(true,bullet_TABLE_NAME, bullet_db.full_projection1, 
        		  bullet_db.GroupID+"=?"
				 ,new String[] {groupID},null,null,null,null);		
		return cursor;
	}	
	
	
	public Cursor GetbulletNewMsg_By_groupid(String groupID)
	{
		Log.d(THIS_FILE,"GetbulletNewMsg_By_groupid GroupID:"+groupID);
		if(groupID == null || groupID.length()==0)
		{
			return null;
		}
		Cursor cursor;
          // The unread bulletins of the group across all its channels.
          cursor = db.query(true,bullet_TABLE_NAME, bullet_db.full_projection, 
        		  bullet_db.GroupID+"=? AND  "+bullet_db.isread+ "='N'"
				 ,new String[] {groupID},null,null,null,null);		
		return cursor;
	}		
	public Cursor Getbullet_By_channelid(String groupID,String channelID)
	{
		Log.d(THIS_FILE,"Getbullet_By_channelid GroupID:"+groupID+" channelID:"+channelID);
		if(groupID == null || groupID.length()==0)
		{
			return null;
		}
		Cursor cursor;
          // Every bulletin of the group and channel, read or not.
          cursor = db.query(true,bullet_TABLE_NAME, bullet_db.full_projection, 
        		  bullet_db.GroupID+"=? AND  "+bullet_db.channelID+ "=?"
				 ,new String[] {groupID, String.valueOf(channelID)},null,null,null,null);		
		return cursor;
	}	

	public boolean Delbullet_By_id(String ItemID,String groupID,String channelID)
	{
		// All three ids must be non-empty, otherwise false without deleting.
		if(groupID == null || groupID.length()==0 || channelID == null || channelID.length()==0 || ItemID == null || ItemID.length() == 0 )
		{
			return false;
		}

		return db.delete(bullet_TABLE_NAME, bullet_db.ItemID+"=? AND  "+bullet_db.GroupID+"=? AND  "+bullet_db.channelID+"=?", new String[] {ItemID, groupID, channelID}) > 0;
	}

	public boolean Delbullet_By_channelid(String channelID,String groupID)
	{
		
		// Removes all bulletins of one channel within one group; nulls bind as "null".
		return db.delete(bullet_TABLE_NAME,  bullet_db.channelID+"=? AND  "+bullet_db.GroupID+"=?", new String[] {String.valueOf(channelID), String.valueOf(groupID)}) > 0;
	}
	
	public boolean Delbullet_By_groupid(String groupID)
	{	
		// Removes every bulletin of the group.
		return db.delete(bullet_TABLE_NAME,  bullet_db.GroupID+"=?", new String[] {String.valueOf(groupID)}) > 0;
	}
	
	public boolean Delbullet()
	{
		// Empties the bulletin table.
		return db.delete(bullet_TABLE_NAME,"1", null) > 0;
	}
	//********************************bullet end
	
	public static final int HISTORY_shortcode_COLUMN_INDEX            = 13;
	/**
	 * The HISTORY_* indexes 11 to 14 are the positions of username, usernumber, shortcode and
	 * usericon in logs_projection.
	 */
	public static final int HISTORY_usericon_COLUMN_INDEX             = 14;
	public static final int HISTORY_username_COLUMN_INDEX             = 11;
	public static final int HISTORY_usernumber_COLUMN_INDEX           = 12;
		// Stricker TABLE
		public final static int stricker_serial_num_COLUMN_INDEX        = 1;
		/**
		 * Sticker indexes follow the TABLE_STRICKER column order; index 11 is the photo blob.
		 */
		public final static int stricker_sys_name_COLUMN_INDEX        = 2;
		public final static int stricker_name_COLUMN_INDEX        = 3;
		public final static int stricker_c_name_COLUMN_INDEX       = 4;
		public final static int stricker_c_name_s_COLUMN_INDEX             = 5;
		public final static int stricker_desc_COLUMN_INDEX       = 6;
		public final static int stricker_c_desc_COLUMN_INDEX        = 7;
		public final static int stricker_c_desc_s_COLUMN_INDEX  = 8;
		public final static int stricker_price_COLUMN_INDEX     = 9;
		public final static int stricker_image_url_COLUMN_INDEX = 10;
		public final static int stricker_photo_url_COLUMN_INDEX = 11;		
		public final static int stricker_isbuy_url_COLUMN_INDEX = 12;
		public final static int stricker_strickertype_url_COLUMN_INDEX = 13;
		public final static int stricker_c_name1_COLUMN_INDEX = 14;
		public final static int stricker_c_name_s1_COLUMN_INDEX = 15;
		public final static int stricker_c_desc1_COLUMN_INDEX = 16;
		public final static int stricker_c_desc_s1_COLUMN_INDEX = 17;
		public final static int stricker_expire_date_COLUMN_INDEX = 18;
// ****************************chathistory start         

	public static final int CELLDISPLAYTYPE_COLUMN_INDEX              = 13;	
    /**
     * Chat history indexes continue those grouped near the file-info constants, following
     * TABLE_CHAT_HISTORY_CREATE; SEND_USER_COLUMN_INDEX 19 is the MSGFROM column.
     */
    public static final int ACTUALFILESIZE_COLUMN_INDEX              = 14;
    public static final int GEOLOCATION_COLUMN_INDEX              = 15;
    public static final int USERICON_COLUMN_INDEX              = 16;
    public static final int UNREAD_MSG_COLUMN_INDEX              = 17;
    public static final int ISGROUP_COLUMN_INDEX              = 18;

    public static final int SEND_USER_COLUMN_INDEX              = 19;

    public static final int SENDNUMBER_COLUMN_INDEX              = 20;
    public static final int MEMBER_READ_NUM_COLUMN_INDEX              = 21;
    public static final int MEMBER_NUM_COLUMN_INDEX              = 22;
    public static final int JOINMGROUPNAME_COLUMN_INDEX              = 23;
    public static final int JOINMGROUPNUMBER_COLUMN_INDEX              = 24;
    public static final int DELALL_COLUMN_INDEX              = 25;
    public static final int STRICKERNAME_COLUMN_INDEX              = 26;

    //**********************************chathistory end
	//*********************group info start
	public static final int GROUPNAME_COLUMN_INDEX       = 1;
	/**
	 * Group info positions 1 to 4: group name, member name, member number, icon blob.
	 */
	public static final int MEMBERNAME_COLUMN_INDEX      = 2;
	public static final int MEMBENUMBER_COLUMN_INDEX     = 3;
	public static final int MEMBERICON_COLUMN_INDEX     = 4;
	//*********************group info end
	// ***********************************CALL LOGS OPERATIONS
	// TABLE  
	    public static final int CALLER_NAME_COLUMN_INDEX = 1;
	    /**
	     * DATITIME_COLUMN_INDEX and DATETIME_COLUMN_INDEX equal 3, the DATITIME position in
	     * recently-online and the DATETIME position in chat history; in logs_projection position 3
	     * is numbertype and the call date is at 5.
	     */
	    public static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 2;
	    public static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 3;
	    public static final int DATITIME_COLUMN_INDEX = 3;
	    public static final int DATETIME_COLUMN_INDEX = 3;
	    public static final int DURATION_COLUMN_INDEX = 4;
	    public static final int DATE_COLUMN_INDEX = 5;
	    public static final int NEW_COLUMN_INDEX = 6;
	    public static final int NUMBER_COLUMN_INDEX = 7;
	    public static final int CALL_CHARGE_COLUMN_INDEX = 9;
	    public static final int RECORD_PATH_COLUMN_INDEX = 10;
	    public static final int CALL_TYPE_COLUMN_INDEX = 8;
//****************************************************************************PHONEBOOK TABLE
	    public final static int PHONEBOOK_USERNAME_COLUMN_INDEX = 1;
	    /**
	     * Positions 1 and 2 of the phonebook table: name and number.
	     */
	    public final static int PHONEBOOK_USERNUMBER_COLUMN_INDEX = 2;
//****************************************************************************
		    
		 // ****************************CHAT_HISTORY TABLE 
			    public static final int  SENDERNAMECOLUMN_INDEX = 1;    
			    /**
			     * Chat history positions: sender name 1, message text 4, message type 5, phonebook
			     * name 6.
			     */
			    public static final int  SENDNAMEFROMPHONEBOOKCOLUMN_INDEX = 6;    
			    public static final int  MESSAGETEXT_COLUMN_INDEX = 4;
			    public static final int  MESSAGETYPE_COLUMN_INDEX = 5;
//********************************************************************************************			    
//****************************Recently Online start			    
			    public final static int USERNAME_COLUMN_INDEX        = 1;
			    /**
			     * Recently-online positions 1 and 2: name and number.
			     */
			    public final static int USERNUMBER_COLUMN_INDEX      = 2;
//****************************Recently Online end

		    
		    public static final int INOUT_COLUMN_INDEX = 2;  
		    /**
		     * Chat history positions 2 and 7 to 12, completing the set that starts at
		     * SENDERNAMECOLUMN_INDEX.
		     */
		    public static final int UPDATEINDICATOR_COLUMN_INDEX = 7;  
		    public static final int MSGID_COLUMN_INDEX = 8;  
		    public static final int MSGREC_COLUMN_INDEX = 9;  		    
		    public static final int GROUPOWNER_COLUMN_INDEX = 10;   
		    public static final int THUMBNAILURL_COLUMN_INDEX = 11;   
		    public static final int THUMBNAILJPG_COLUMN_INDEX = 12;   
		    
//************************************** file info table        
		    public static final int FIELD_ID_COLUMN_INDEX = 0;
		    /**
		     * File info positions 0 to 9, in TABLE_FILE_INFO order.
		     */
		    public static final int FIELD_MSGID_COLUMN_INDEX = 1;
		    public static final int FIELD_FILE_TYPE_COLUMN_INDEX = 2;
		    public static final int FIELD_FILE_SIZE_COLUMN_INDEX = 3;
		    public static final int FIELD_FILEURL_COLUMN_INDEX = 4;
		    public static final int FIELD_FILEPATH_COLUMN_INDEX = 5;
		    public static final int FIELD_FILELOADCOLUMN_INDEX = 6;
		    public static final int FIELD_FROMWHOCOLUMN_INDEX = 7;
		    public static final int FIELD_FILETHUMBURL_COLUMN_INDEX = 8;
		    public static final int FIELD_FILEPATH_THUMBURL_COLUMN_INDEX = 9;
//******************************************		    
		    
		    public final static int ICON_HEAD_COLUMN_INDEX        = 4;
		    
	
	/**
	 * Creates and migrates the schema; SQLiteOpenHelper calls onCreate for a new file and
	 * onUpgrade when the stored version is lower than DATABASE_VERSION.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// Raising DATABASE_VERSION makes the next open() run onUpgrade with the stored version
			// as oldVersion.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase _db) {
			// Every statement is CREATE TABLE IF NOT EXISTS, so a second run on an existing
			// database only adds missing tables, which the end of onUpgrade relies on.
			_db.execSQL(TABLE_ACCOUNT_CREATE);
			_db.execSQL(TABLE_CALLLOGS_CREATE);
			_db.execSQL(TABLE_FILTERS_CREATE);
			_db.execSQL(TABLE_MESSAGES_CREATE);
			_db.execSQL(TABLE_CONTACTS_CREATE);
			_db.execSQL(TABLE_CHAT_HISTORY_CREATE);
			_db.execSQL(TABLE_FILE_INFO);
			_db.execSQL(TABLE_GROUP_INFO);
			_db.execSQL(TABLE_RECENTLY_ONLINE);
			_db.execSQL(TABLE_PHONEBOOK_CREATE);
			_db.execSQL(TABLE_STRICKER);
			_db.execSQL(TABLE_Countrycode);
			_db.execSQL(bullet_TABLE);
			_db.execSQL(News_TABLE);
			_db.execSQL(cludeinfo_TABLE);
			_db.execSQL(TABLE_Countrycodebck);
			System.out.println(" onCreate  SQLiteDatabase is");
			
			
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Steps are cumulative: each oldVersion < N block runs when coming from below N, so
			// upgrading from 40 runs every block from 41 through 56 in order; there are no steps
			// for 45 and 53.
			Log.w(THIS_FILE, "Upgrading database from version " + oldVersion + " to " + newVersion);
			
			if(oldVersion < 1) {
				// Dropped accounts table is recreated empty by the onCreate call at the end.
				db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE_NAME);
			}
			if(oldVersion < 5) {
				//(ADD) ka interval to db
				try {
					db.execSQL("ALTER TABLE "+ACCOUNTS_TABLE_NAME+" ADD ka_interval INTEGER");
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(oldVersion < 6) {
				// Just re-init filters
				db.execSQL("DROP TABLE IF EXISTS "+FILTERS_TABLE_NAME);
			}
			if(oldVersion < 10) {
				// We add some new rewriting stuff
				try{
					db.execSQL("ALTER TABLE "+ACCOUNTS_TABLE_NAME+" ADD allow_contact_rewrite INTEGER");
					db.execSQL("ALTER TABLE "+ACCOUNTS_TABLE_NAME+" ADD contact_rewrite_method INTEGER");
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if (oldVersion < 13) {
				// Move prevent tcp to transport
				try {
					db.execSQL("ALTER TABLE "+ACCOUNTS_TABLE_NAME+" ADD transport INTEGER");
					// Maps the old flags to transport: prevent_tcp=1 gives 1, use_tcp=1 gives 2,
					// both 0 gives 0. If the old columns are absent, the UPDATE throws and the
					// rest of this block is skipped.
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET transport=1 WHERE prevent_tcp=1");
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET transport=2 WHERE use_tcp=1");
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET transport=0 WHERE use_tcp=0 AND prevent_tcp=0");
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(oldVersion < 17) {
				//ka interval set to 0 for updated one
				try{
					// Sets ka_interval to 0 on every account.
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET ka_interval=0");
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(oldVersion < 18) {
				// Ensure there is a transport for existing accounts
				try{
					// Rows left at 0 by the step for 13 become 1, so coming from below 13 an
					// account with both old flags at 0 ends with transport 1.
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET transport=1 WHERE transport=0");
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			
			if(oldVersion < 22) {
				try {
					// Both columns and their defaults sit in one try, so if the first ALTER fails
					// the default values and the second column are skipped.
					db.execSQL("ALTER TABLE "+ACCOUNTS_TABLE_NAME+" ADD reg_use_proxy INTEGER");
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET reg_use_proxy=3");
					db.execSQL("ALTER TABLE "+ACCOUNTS_TABLE_NAME+" ADD sip_stack INTEGER");
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET sip_stack=0");
					
					Log.d(THIS_FILE, "Upgrade done");
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 23) {
				try {
					db.execSQL("ALTER TABLE "+ACCOUNTS_TABLE_NAME+" ADD use_zrtp INTEGER");
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET use_zrtp=0");
					
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 24) {
				try {
					db.execSQL("ALTER TABLE "+ACCOUNTS_TABLE_NAME+" ADD vm_nbr TEXT");
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET vm_nbr=''");
					Log.d(THIS_FILE, "Upgrade done");
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 25) {
				try {
					db.execSQL("ALTER TABLE "+MESSAGES_TABLE_NAME+" ADD " + SipMessage.FIELD_FROM_FULL + " TEXT");
					// Existing messages get FROM_FULL copied from FROM so conversation queries
					// have a value to return.
					db.execSQL("UPDATE "+MESSAGES_TABLE_NAME+" SET "+ SipMessage.FIELD_FROM_FULL+"="+SipMessage.FIELD_FROM);
					Log.d(THIS_FILE, "Upgrade done");
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 26) {
				try {
					db.execSQL("ALTER TABLE "+ACCOUNTS_TABLE_NAME+" ADD reg_dbr INTEGER");
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET reg_dbr=-1");
					Log.d(THIS_FILE, "Upgrade done");
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 27) {
				try {
					db.execSQL("ALTER TABLE "+ACCOUNTS_TABLE_NAME+" ADD try_clean_reg INTEGER");
					db.execSQL("UPDATE "+ACCOUNTS_TABLE_NAME+" SET try_clean_reg=0");
					Log.d(THIS_FILE, "Upgrade done");
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 28) {
				try {
					// When the chat table does not yet exist, these ALTERs fail and are logged,
					// and the final onCreate then creates the table with every current column.
					db.execSQL("ALTER TABLE "+CHAT_HISTORY_TABLE_NAME+" ADD " + chathistory.ISGROUP + " TEXT");
					db.execSQL("ALTER TABLE "+CHAT_HISTORY_TABLE_NAME+" ADD " + chathistory.MSGFROM + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 29) {
				try {
					// Runs the IF NOT EXISTS statement, so an existing group table is left
					// unchanged.
					db.execSQL(TABLE_GROUP_INFO);
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 30) {
				try {
					db.execSQL(TABLE_RECENTLY_ONLINE);
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 31) {
				try {
					// Adds callchagre to call logs; the column name is kept as spelled because
					// projections and the CREATE statement use the same text.
					db.execSQL("ALTER TABLE "+CALLLOGS_TABLE_NAME+" ADD callchagre TEXT");
					Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 32) {
				try {
					db.execSQL("ALTER TABLE "+CHAT_HISTORY_TABLE_NAME+" ADD " + chathistory.SENDNUMBER + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 33) {
				try {
					
					// Thumbnail URL column for file info; the path column follows in the version
					// 34 step.
					db.execSQL("ALTER TABLE "+FILE_INFO_TABLE_NAME+" ADD " + File_info.FIELD_THUMB_FILEURL + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 34) {
				try {
					
					db.execSQL("ALTER TABLE "+FILE_INFO_TABLE_NAME+" ADD " + File_info.FIELD_THUMB_FILEPATH + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			
			if(oldVersion < 35) {
				try {
					// Read and member counters used by updategroupReadNumber and
					// updategroupmembernumber.
					db.execSQL("ALTER TABLE "+CHAT_HISTORY_TABLE_NAME+" ADD " + chathistory.MEMBER_READ_NUM + " INTEGER");
					db.execSQL("ALTER TABLE "+CHAT_HISTORY_TABLE_NAME+" ADD " + chathistory.MEMBER_NUM + " INTEGER");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			

			if(oldVersion < 36) {
				try {
					// Creates the phonebook table if absent.
					db.execSQL(TABLE_PHONEBOOK_CREATE);
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 37) {
				try {
					// Adds the blacklist flag to contacts; existing contacts get NULL, which
					// CheckIsBlackList treats as not blacklisted.
					db.execSQL("ALTER TABLE "+CONTACTS_TABLE_NAME+" ADD " + contactbody.FIELD_BLACK + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}

			if(oldVersion < 38) {
				try {
					// Columns written by updategroupaddgroupinfo.
					db.execSQL("ALTER TABLE "+CHAT_HISTORY_TABLE_NAME+" ADD " +chathistory.JOINMGROUPNAME + " TEXT");
					db.execSQL("ALTER TABLE "+CHAT_HISTORY_TABLE_NAME+" ADD " +chathistory.JOINMGROUPNUMBER + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			if(oldVersion < 39) {
				try {
					// Member icon blob used by updateGroupIcon.
					db.execSQL("ALTER TABLE "+GROUP_INFO_TABLE_NAME+" ADD " +groupinfo.USERICON + " blob");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 40) {
				try {
					// Flag column written by updateDel_All and updateDel_One.
					db.execSQL("ALTER TABLE "+CHAT_HISTORY_TABLE_NAME+" ADD " +chathistory.DELALL + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}	
			
			
			if(oldVersion < 41) {
				try {
					// Recording path column for call logs.
					db.execSQL("ALTER TABLE "+CALLLOGS_TABLE_NAME+" ADD record_path TEXT");
					Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 42) {
				try {
					// Sticker name column in chat history.
					db.execSQL("ALTER TABLE "+CHAT_HISTORY_TABLE_NAME+" ADD " +chathistory.STRICKERNAME + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 43) {
				try {
					// Creates the sticker table if it does not exist yet.
					db.execSQL(TABLE_STRICKER);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
if(oldVersion < 44) {
				
				try {
					// Byte-form columns written next to the text names and descriptions by the
					// sticker helpers; one try, so a failure skips the remaining ALTERs.
					db.execSQL("ALTER TABLE "+STRICKER_TABLE_NAME+" ADD " +stricker_image.c_name1 + " blob");
					db.execSQL("ALTER TABLE "+STRICKER_TABLE_NAME+" ADD " +stricker_image.c_name_s1 + " blob");
					db.execSQL("ALTER TABLE "+STRICKER_TABLE_NAME+" ADD " +stricker_image.c_desc1 + " blob");
					db.execSQL("ALTER TABLE "+STRICKER_TABLE_NAME+" ADD " +stricker_image.c_desc_s1 + " blob");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
if(oldVersion < 46) {
			
			try {
				// The four columns read by logs_projection from position 11 on; one try, so any
				// failure leaves the later columns to be missing.
				db.execSQL("ALTER TABLE "+CALLLOGS_TABLE_NAME+" ADD username TEXT");
				db.execSQL("ALTER TABLE "+CALLLOGS_TABLE_NAME+" ADD usernumber TEXT");
				db.execSQL("ALTER TABLE "+CALLLOGS_TABLE_NAME+" ADD shortcode TEXT");
				db.execSQL("ALTER TABLE "+CALLLOGS_TABLE_NAME+" ADD usericon blob");
				Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:"+oldVersion);
			}catch (SQLiteException e) {
				Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
			}
		}
			
			if(oldVersion < 47) {
				try {
					db.execSQL("ALTER TABLE "+CONTACTS_TABLE_NAME+" ADD " + contactbody.ROSTER + " TEXT");
					Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 48) {
				try {
					db.execSQL("ALTER TABLE "+STRICKER_TABLE_NAME+" ADD " + stricker_image.expire_date + " TEXT");
					Log.d(THIS_FILE, "Upgrade done record_path ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}
			
			if(oldVersion < 49) {
				try {
					db.execSQL("ALTER TABLE "+CHAT_HISTORY_TABLE_NAME+" ADD " + chathistory.GroupReceiptNumber + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}			
			
			if(oldVersion < 50) {
				// Unlike most steps this one has no try, so an SQLiteException here propagates out
				// of onUpgrade and open() fails.
				db.execSQL(TABLE_Countrycode);	
				db.execSQL(TABLE_Countrycodebck);
			}
			if(oldVersion < 51) {
					// Also outside any try; both tables are created with channelID already
					// present.
					db.execSQL(bullet_TABLE);
					db.execSQL(News_TABLE);
			}	
			if(oldVersion < 52) {
				try {
					// Adds channelID only for bulletin tables created before it was part of
					// bullet_TABLE; otherwise the duplicate column error is logged and ignored.
					db.execSQL("ALTER TABLE "+bullet_TABLE_NAME+" ADD " +bullet_db.channelID + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}				
			if(oldVersion < 54) {
				try {
					// Coming from 50 or below, the step for 51 already created news with
					// channelID, so this ALTER fails and is only logged.
					db.execSQL("ALTER TABLE "+News_TABLE_NAME+" ADD " +bullet_db.channelID + " TEXT");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}		
			if(oldVersion < 55) {
				try {
					// Creates the cludeinfo table; it already includes USERICON, so the next
					// step's ALTER then fails harmlessly.
					db.execSQL(cludeinfo_TABLE);
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}					
			if(oldVersion < 56) {
				try {
					db.execSQL("ALTER TABLE "+cludeinfo_TABLE_NAME+" ADD " +cludeinfo_db.USERICON + " blob");
					Log.d(THIS_FILE, "Upgrade done ************************************ oldVersion:"+oldVersion);
				}catch (SQLiteException e) {
					Log.e(THIS_FILE, "Upgrade fail... maybe a crappy rom...", e);
				}
			}			
			// Creates any table still missing with the current schema; tables that already exist
			// are not altered by it.
			onCreate(db);
		}
		
	}


	
	public boolean DelStricker() {
		// Removes every sticker row.
		Log.i(THIS_FILE,"*******************STRICKER_TABLE_NAME all");
		return db.delete(STRICKER_TABLE_NAME,"1", null) > 0;
	}
	
	public Cursor GetStrickerByType(String strickertype)
	{
		// An empty or null type returns null instead of a cursor.
		if(strickertype == null || strickertype.length() ==0)
		{
			return null;
		}
		return db.query(STRICKER_TABLE_NAME,stricker_image.full_projection,stricker_image.strickertype+ "=?", new String[] {strickertype},null,null,null, null);
	}
	public Cursor GetStrickerByNameAndID(String serialnum,String sysname)
	{
		if(serialnum == null || sysname == null || serialnum.length() ==0 || sysname.length() ==0)
		{
			return null;
		}
		// Both serial number and system name must match.
		return db.query(STRICKER_TABLE_NAME,stricker_image.full_projection,stricker_image.serial_num+ "=? and "+stricker_image.sys_name+ "=?", new String[] {serialnum, sysname},null,null,null, null);
	}
	
	public boolean DelStrickerByNameAndID(String serial_num,String sys_name)
	{
		Log.d(THIS_FILE,"DelStrickerByNameAndID serial_num:"+serial_num+" sys_name:"+sys_name);
		// Both keys must be non-empty; true if a row was removed.
		if(serial_num == null || serial_num.length() == 0 || sys_name == null || sys_name.length() == 0)
		{
			return false;
		}
		return db.delete(STRICKER_TABLE_NAME,stricker_image.serial_num+"=? and "+stricker_image.sys_name+"=?", new String[] {serial_num, sys_name}) > 0;
	}
	
	public boolean updateStrickerByimage_url(Map<String, Object> strickermap, String image_url)
	{
		// Map keys match the column names; a key that is absent or null leaves its column
		// unchanged, and a non-String value under a text key throws ClassCastException.
		Log.d(THIS_FILE,"updateStrickerByserialID strickermap:"+strickermap);
		if(strickermap == null || strickermap.size() ==0 || image_url == null || image_url.length() == 0)
		{
			// A null or empty map or URL returns false without writing.
			return false;
		}
		String serialid 	=(String)strickermap.get("serial_num");
		String sysname 		=(String)strickermap.get("sys_name");	
		String name 		=(String)strickermap.get("name");
		String cname 		=(String)strickermap.get("c_name");		
		String cname_s		=(String)strickermap.get("c_name_s");		
		String desc 		=(String)strickermap.get("desc");	
		String c_desc		=(String)strickermap.get("c_desc");			
		String c_desc_s 	=(String)strickermap.get("c_desc_s");				
		String price 		=(String)strickermap.get("price");		
		String image_url1 	=(String)strickermap.get("image_url");		
		Bitmap photo 		=(Bitmap)strickermap.get("photo");	
		String isbuy		=(String)strickermap.get("isbuy");			
		String strickertype =(String)strickermap.get("strickertype");			
		String expire_date  =(String)strickermap.get("expire_date");			
		
		ContentValues values = new ContentValues();
		values.clear();
		if(expire_date != null)
		{values.put(stricker_image.expire_date,expire_date);	}
		if(serialid != null){values.put(stricker_image.serial_num,serialid);	}
		if(sysname != null){values.put(stricker_image.sys_name,sysname);	}
		if(name != null){values.put(stricker_image.name,name);	}
		if(cname != null){values.put(stricker_image.c_name,cname);	}	
		if(cname_s != null){values.put(stricker_image.c_name_s,cname_s);}	
		if(desc != null){values.put(stricker_image.desc,desc);	}	
		if(c_desc_s != null){values.put(stricker_image.c_desc_s,c_desc_s);}	
		if(price != null){values.put(stricker_image.price,price);	}	
		if(c_desc != null){values.put(stricker_image.c_desc,c_desc);	}	
		if(image_url1 != null){values.put(stricker_image.image_url,image_url1);	}	
		if(isbuy != null){values.put(stricker_image.isbuy,isbuy);	}	
		if(strickertype != null){values.put(stricker_image.strickertype,strickertype);	}

		
		// String.getBytes uses the platform default charset, so the blob copies are encoded text
		// of the name and description fields.
		if(c_desc != null){values.put(stricker_image.c_desc1,c_desc.getBytes());	}	
		if(c_desc_s != null){values.put(stricker_image.c_desc_s1,c_desc_s.getBytes());	}	
		if(cname_s != null){values.put(stricker_image.c_name_s1,cname_s.getBytes());	}	
		if(cname != null){values.put(stricker_image.c_name1,cname.getBytes());	}	
		
		// The bitmap under "photo" is stored as PNG bytes; if compress fails the photo column
		// keeps its old value.
		if(photo != null)
		{
			ByteArrayOutputStream baos = new  ByteArrayOutputStream(); 
			try {
				if(photo.compress(Bitmap.CompressFormat.PNG, 100, baos)==true){
					values.put(stricker_image.photo, baos.toByteArray());
				}
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Rows are found by the image_url argument, while the map's own "image_url" value can
		// overwrite that column.
		return db.update(STRICKER_TABLE_NAME, values, stricker_image.image_url+"=?", new String[] {image_url}) > 0;
	}
	public boolean updateStrickerByserialID(Map<String, Object> strickermap, String serialID)
	{
		// Same field mapping as updateStrickerByimage_url but the row is matched by serial number.
		if(strickermap == null || strickermap.size() ==0 || serialID == null || serialID.length() == 0)
		{
			return false;
		}
		String serialid 	=(String)strickermap.get("serial_num");
		String sysname 		=(String)strickermap.get("sys_name");	
		String name 		=(String)strickermap.get("name");
		String cname 		=(String)strickermap.get("c_name");		
		String cname_s		=(String)strickermap.get("c_name_s");		
		String desc 		=(String)strickermap.get("desc");	
		String c_desc		=(String)strickermap.get("c_desc");			
		String c_desc_s 	=(String)strickermap.get("c_desc_s");				
		String price 		=(String)strickermap.get("price");		
		String image_url 	=(String)strickermap.get("image_url");		
		Bitmap photo 		=(Bitmap)strickermap.get("photo");	
		String isbuy		=(String)strickermap.get("isbuy");			
		String strickertype =(String)strickermap.get("strickertype");			
		String expire_date  =(String)strickermap.get("expire_date");			
		
		ContentValues values = new ContentValues();
		values.clear();
		if(expire_date != null)
		{values.put(stricker_image.expire_date,expire_date);	}
		if(serialid != null){values.put(stricker_image.serial_num,serialid);	}
		if(sysname != null){values.put(stricker_image.sys_name,sysname);	}
		if(name != null){values.put(stricker_image.name,name);	}
		if(cname != null){values.put(stricker_image.c_name,cname);	}	
		if(cname_s != null){values.put(stricker_image.c_name_s,cname_s);}	
		if(desc != null){values.put(stricker_image.desc,desc);	}	
		if(c_desc_s != null){values.put(stricker_image.c_desc_s,c_desc_s);}	
		if(price != null){values.put(stricker_image.price,price);	}	
		if(c_desc != null){values.put(stricker_image.c_desc,c_desc);	}	
		if(image_url != null){values.put(stricker_image.image_url,image_url);	}	
		if(isbuy != null){values.put(stricker_image.isbuy,isbuy);	}	
		if(strickertype != null){values.put(stricker_image.strickertype,strickertype);	}

		
		if(c_desc != null){values.put(stricker_image.c_desc1,c_desc.getBytes());	}	
		if(c_desc_s != null){values.put(stricker_image.c_desc_s1,c_desc_s.getBytes());	}	
		if(cname_s != null){values.put(stricker_image.c_name_s1,cname_s.getBytes());	}	
		if(cname != null){values.put(stricker_image.c_name1,cname.getBytes());	}	
		
		if(photo != null)
		{
			ByteArrayOutputStream baos = new  ByteArrayOutputStream(); 
			try {
				if(photo.compress(Bitmap.CompressFormat.PNG, 100, baos)==true){
					values.put(stricker_image.photo, baos.toByteArray());
				}
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Updates every sticker row whose serial number equals serialID; the map's "serial_num"
		// may change it.
		return db.update(STRICKER_TABLE_NAME, values, stricker_image.serial_num+"=?", new String[] {serialID}) > 0;
	}
	
	public long InsertStricker( Map<String, Object> strickermap)
	{
		Log.d(THIS_FILE,"InsertStricker strickermap:"+strickermap);
		// A null or empty map returns -1.
		if(strickermap == null || strickermap.size() ==0 )
		{
			return -1;
		}
		// Same key-to-column mapping as the update helpers, with absent keys leaving columns NULL.
		String serialid 	=(String)strickermap.get("serial_num");
		String sysname 		=(String)strickermap.get("sys_name");	
		String name 		=(String)strickermap.get("name");
		String cname 		=(String)strickermap.get("c_name");		
		String cname_s		=(String)strickermap.get("c_name_s");		
		String desc 		=(String)strickermap.get("desc");	
		String c_desc		=(String)strickermap.get("c_desc");			
		String c_desc_s 	=(String)strickermap.get("c_desc_s");				
		String price 		=(String)strickermap.get("price");		
		String image_url 	=(String)strickermap.get("image_url");		
		Bitmap photo 		=(Bitmap)strickermap.get("photo");	
		String isbuy		=(String)strickermap.get("isbuy");			
		String strickertype =(String)strickermap.get("strickertype");			
		String expire_date  =(String)strickermap.get("expire_date");			
		
		ContentValues values = new ContentValues();
		values.clear();
		if(expire_date != null)
		{values.put(stricker_image.expire_date,expire_date);	}
		if(serialid != null){values.put(stricker_image.serial_num,serialid);	}
		if(sysname != null){values.put(stricker_image.sys_name,sysname);	}
		if(name != null){values.put(stricker_image.name,name);	}
		if(cname != null){values.put(stricker_image.c_name,cname);	}	
		if(cname_s != null){values.put(stricker_image.c_name_s,cname_s);}	
		if(desc != null){values.put(stricker_image.desc,desc);	}	
		if(c_desc_s != null){values.put(stricker_image.c_desc_s,c_desc_s);}	
		if(price != null){values.put(stricker_image.price,price);	}	
		if(c_desc != null){values.put(stricker_image.c_desc,c_desc);	}	
		if(image_url != null){values.put(stricker_image.image_url,image_url);	}	
		if(isbuy != null){values.put(stricker_image.isbuy,isbuy);	}	
		if(strickertype != null){values.put(stricker_image.strickertype,strickertype);	}

		
		if(c_desc != null){values.put(stricker_image.c_desc1,c_desc.getBytes());	}	
		if(c_desc_s != null){values.put(stricker_image.c_desc_s1,c_desc_s.getBytes());	}	
		if(cname_s != null){values.put(stricker_image.c_name_s1,cname_s.getBytes());	}	
		if(cname != null){values.put(stricker_image.c_name1,cname.getBytes());	}	
		
		if(photo != null)
		{
			ByteArrayOutputStream baos = new  ByteArrayOutputStream(); 
			try {
				if(photo.compress(Bitmap.CompressFormat.PNG, 100, baos)==true){
					values.put(stricker_image.photo, baos.toByteArray());
				}
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns the new row id or -1; no check for an existing serial number is made.
		return db.insert(STRICKER_TABLE_NAME, null, values);		
	}
	
	//********************************Stricker end
	public boolean	updateDel_All(String DelAll)
	{
		// flag all incoming history entries as deleted
		Log.i(THIS_FILE,"updateDel_All status:"+DelAll);
		ContentValues values = new ContentValues();
		values.put(chathistory.DELALL,DelAll);
		// Applies to every incoming row, whatever its sender.
		return db.update(CHAT_HISTORY_TABLE_NAME, values, chathistory.INOUT +"='I'", null)>0;
	}
	public boolean	updateDel_One(String UpdateType , String DbID)
	{
		// flag one history entry as deleted
		if(DbID == null || DbID.length() == 0) return false;
		// Requires a row id; sets DELALL on that row only.
		Log.i(THIS_FILE,"updateDel_All status:"+UpdateType);
		ContentValues values = new ContentValues();
		values.put(chathistory.DELALL,UpdateType);
		return db.update(CHAT_HISTORY_TABLE_NAME, values, chathistory.FIELD_ID +"=?", new String[] {DbID})>0;
	}
	//CHAT_HISTORY_TABLE_NAME start
	 public    long      insertchathistory(ContentValues chathistoryvalues)
	 {
		// The caller supplies columns keyed by the chathistory field names; null input returns -1.
		if(chathistoryvalues == null)
		{
			return -1;
		}
		return db.insert(CHAT_HISTORY_TABLE_NAME, null, chathistoryvalues);	
	 }
	 
	 /**
	  * Match by sender and message id; an empty cursor means the message is not stored yet.
	  */
	 public  Cursor   CheckHaveExists(String sendname,String msgid ,String Messaget)
	 {
		 if(sendname == null || msgid == null )
		 {
			 return null;
		 }
		 
	     return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.wh_projection, chathistory.SENDERNAME+"=? AND "+chathistory.MSGID+"=?",new String[] {sendname, msgid},null,null, null); 
	 }	 
	 public  Cursor   CheckHaveExists1(String sendname,String msgid ,String Messaget)
	 {
		 // Also requires the text to match, so the same message id with different text counts as
		 // new.
		 if(sendname == null || msgid == null || Messaget == null)
		 {
			 return null;
		 }
	     return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.wh_projection, chathistory.SENDERNAME+"=? AND "+chathistory.MSGID+"=? AND "+chathistory.MESSAGETEXT+"=?",new String[] {sendname, msgid, Messaget},null,null, null); 
	 }	 
	 
	 
	 public    Cursor      getchathistorys()
	 {
		 Cursor Mycursor;
		 // Every row, oldest DATETIME first.
		 Mycursor = db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,null,null,null,null, chathistory.DATETIME);		 
		 return Mycursor;	 
	 }
	 
	 public  boolean   deleteOnechathistory(int id)
	 {
		// The id is joined into the where clause as text.
		return db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.FIELD_ID + "=" + id, null) > 0;
	 }
	 
	 public Cursor GetUnReadMsgGroupAccout(String username)
	 {
	   	 if(username == null )
		 {
			 return null;
		 }
		 Log.i(THIS_FILE,"GetUnReadMsgAccout username:"+username);
		 // Incoming rows from that sender still marked 'A'; the double equals is SQLite's equality
		 // operator.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_unread_projection,chathistory.SENDERNAME+"=? AND ("+chathistory.UPDATEINDICATOR+"=='A') AND ("+chathistory.INOUT +"='I')",new String[] {username},null,null, null);		 
	 }
	 
	 public Cursor GetUnReadMsgAccout(String usernumber)
	 {
		 if(usernumber == null )
		 {
			 return null;
		 }
		 Log.i(THIS_FILE,"GetUnReadMsgAccout username:"+usernumber);
		 // Same as GetUnReadMsgGroupAccout but keyed by sender number instead of name.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_unread_projection,chathistory.SENDNUMBER+"=? AND ("+chathistory.UPDATEINDICATOR+"=='A') AND ("+chathistory.INOUT +"='I')",new String[] {usernumber},null,null, null);		 
	 }	 
	 public Cursor GetUnSendSuccMsg()
	 {
		 Log.i(THIS_FILE,"GetUnSendSuccMsg ");
		 // Outgoing rows whose indicator is 'H' or 'B'.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,"("+chathistory.UPDATEINDICATOR+"=='H' OR "+chathistory.UPDATEINDICATOR+"=='B') AND ("+chathistory.INOUT+"='O')",null,null,null,null);		 

	 }
	 public Cursor GetUnSendthumb(String msgid)
	 {
		 if(msgid == null)
		 {
			 return null;
		 }
		 Log.i(THIS_FILE,"GetUnSendSuccMsg ");
		 // The thumbnail projection for outgoing rows with that message id.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.thumb_projection,""+chathistory.MSGID+"=? AND ("+chathistory.INOUT+"='O')",new String[] {msgid},null,null,null);		 

	 }
	 public Cursor ChecKIsReadMsg(int msgid)
	 {
		 Log.i(THIS_FILE,"ChecKIsReadMsg id:"+msgid);
		 // A non-empty cursor means the incoming row with that id is not yet marked 'C'.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_unread_projection,chathistory.FIELD_ID+"="+msgid+" AND ("+chathistory.UPDATEINDICATOR+"!='C') AND ("+chathistory.INOUT+"='I')",null,null,null,null);		 
	 }
	 public boolean updateOnechathistoryThumb(int id,ByteArrayOutputStream bs)
	 {
			// reset unread counter and store the thumbnail
			Log.i(THIS_FILE,"updateOnechathistoryThumb chatid:"+id);
			ContentValues values = new ContentValues();
			values.put(chathistory.UNREADMSGACC,"0");
			// bs must be non-null; its current bytes become the thumbnail blob.
			values.put(chathistory.THUMBNAILJPG, bs.toByteArray());
			return db.update(CHAT_HISTORY_TABLE_NAME, values, chathistory.FIELD_ID +"="+id, null)>0;
	 }	 
	 
	 public boolean updateOnechathistoryname(String  username,String id)
	 {
			// Both values must be non-empty, otherwise false without writing.
			if(id == null || id.length() == 0 || username == null || username.length() == 0)
			{
				return false;
			}
			Log.i(THIS_FILE,"updateOnechathistoryname username:"+username);
			ContentValues values = new ContentValues();
			values.put(chathistory.SENDERNAME,username);
			return db.update(CHAT_HISTORY_TABLE_NAME, values, chathistory.FIELD_ID +"=?", new String[] {id})>0;
	 }
	 
	 public boolean updateOnechathistory( int msgid,String status)
	 {
			// reset unread counter and set the status
			Log.i(THIS_FILE,"updateOnechathistory chatid:"+msgid);
			ContentValues values = new ContentValues();
			values.put(chathistory.UNREADMSGACC,"0");
			values.put(chathistory.UPDATEINDICATOR,status);
			// Sets the indicator and zeroes the unread counter on the row with that id.
			return db.update(CHAT_HISTORY_TABLE_NAME, values, chathistory.FIELD_ID +"="+msgid, null)>0;
	 }
	 public Cursor GetReceiveNumber( String  msgid)
	 {
		 if(msgid == null)
		 {
			 return null;
		 }
		 Log.i(THIS_FILE,"GetReceiveNumber ");
		 // updategroupReadNumber reads columns 0, 1 and 2 of this projection as read count, member
		 // count and receipt list.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.account_receive_projection,""+chathistory.MSGID+"=? AND ("+chathistory.INOUT+"='O')",new String[] {msgid},null,null,null);		 
	 }
	 public boolean updategroupmembernumber(String msgid,int Membernumber)
	 {
			Log.i(THIS_FILE,"updategroupmembernumber msgid:"+msgid);
			if(msgid == null || msgid.length() == 0 )
			{
				return false;
			}
			// A negative member count is rejected.
			if(Membernumber < 0)return false;
			ContentValues values = new ContentValues();
			values.put(chathistory.MEMBER_NUM,Membernumber);
			return db.update(CHAT_HISTORY_TABLE_NAME, values, chathistory.MSGID+"=? AND ("+chathistory.INOUT+"='O')", new String[] {msgid})>0;
	 }	 
	 
	 public boolean updategroupaddgroupinfo(String msgid, String username,String usernumber)
	 {
			Log.i(THIS_FILE,"updategroupaddgroupinfo msgid:"+msgid+" addusername:"+username+" addusernumber:"+usernumber);
			// Empty name or number strings are still written; only nulls and an empty message id
			// are rejected.
			if(msgid == null || msgid.length() == 0 || username == null || usernumber == null)
			{
				return false;
			}

			ContentValues values = new ContentValues();
			values.put(chathistory.JOINMGROUPNAME,username);
			values.put(chathistory.JOINMGROUPNUMBER,usernumber);
			return db.update(CHAT_HISTORY_TABLE_NAME, values, chathistory.MSGID+"=? AND ("+chathistory.INOUT+"='O')", new String[] {msgid})>0;
	 }	
	 /**
	  * Counts one read receipt per sender of `from` on an outgoing group message, keeping the
	  * senders in a bracketed string. With member 3, read count 2 and receipts "[a][b]", a call
	  * from "c" stores 3 and "[a][b][c]"; a second call from "c" finds "[c]" and returns false.
	  */
	 public boolean updategroupReadNumber(String msgid,int num,String from)
	 {
			Log.i(THIS_FILE,"updategroupReadNumber msgid:"+msgid+" receiptnumber:"+from);
			boolean ret = false;
			if(from == null )
			{
				return false;
			}

			if(msgid == null || msgid.length() == 0  || num < 0 )
			{
				return false;
			}

			int readnum = 0;
			int member = 0;
			String receiptnum = "";
			String receipt = "";
				 // Only the first outgoing row with this message id is read.
				 Cursor rec = GetReceiveNumber(msgid);
		         if(rec == null || rec.getCount() == 0)
		         {
		        	 if(rec != null)rec.close();
		         }

					if(rec.getCount() > 0) 
					{
						rec.moveToFirst();
						readnum = rec.getInt(0);
						member = rec.getInt(1);
						receipt = rec.getString(2);
					 }
					 if(receipt != null){
						 receiptnum = receipt;
					 }
					 rec.close();
					// count each reader only once
					if(from.length() != 0 && receiptnum.indexOf("["+from+"]") < 0 )
					{
						readnum++;
						// When the count would exceed the member count, true is returned without
						// writing, so the stored count never goes above member.
						if(readnum > member)return true;
						receiptnum  = receiptnum + "["+from+"]";
						ContentValues values1 = new ContentValues();
						values1.put(chathistory.MEMBER_READ_NUM,readnum);
						values1.put(chathistory.GroupReceiptNumber,receiptnum);			
						ret = db.update(CHAT_HISTORY_TABLE_NAME, values1, chathistory.MSGID+"=? AND ("+chathistory.INOUT+"='O')", new String[] {msgid})>0;
						Log.i(THIS_FILE,"updategroupReadNumber msgid:"+msgid+" ret:"+ret);
					}
					return ret;
	 }	 	 	 
	 public boolean updateOnechathistorystaus( String msgid,String  Update_Indicator)
	 {
			// update status of an outgoing message unless it is 'E'
			if(msgid == null || Update_Indicator == null)
			{
				return false;
			}
			ContentValues values = new ContentValues();
			values.put(chathistory.UPDATEINDICATOR,Update_Indicator);
			// Every outgoing row with that message id is updated except those whose indicator is
			// 'E'.
			return db.update(CHAT_HISTORY_TABLE_NAME, values, chathistory.MSGID+"=? AND ("+chathistory.INOUT+"='O') AND ("+chathistory.UPDATEINDICATOR+"!='E')", new String[] {msgid})>0;
	 }
	 public boolean updateAllchathistory( String username ,String Update_Indicator)
	 {
			// update status of all incoming messages of the sender
			Log.i(THIS_FILE,"updateOnechathistory username:"+username);
		 if(username == null )
		 {
			 return false;
		 }
			ContentValues values = new ContentValues();
			values.put(chathistory.UPDATEINDICATOR,Update_Indicator);
			values.put(chathistory.UNREADMSGACC,"0");
			// Rows already marked 'C' are left unchanged; the unread counter is zeroed on the
			// rest.
			return db.update(CHAT_HISTORY_TABLE_NAME, values, chathistory.SENDERNAME+"=? AND ("+chathistory.UPDATEINDICATOR+"!='C') AND ("+chathistory.INOUT + "='I')", new String[] {username})>0;
	 }
	 public    boolean  deleteOneUserhistoryById(String id)
	 {
		 //delete  history by id
		 Log.d(THIS_FILE,"deleteOneUserhistory FileID:"+id);
		 if(id == null || id.length()<=0)
		 {
			 return false;
		 }
		  // Deletes by row id, bound as text.
		  return db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.FIELD_ID + "=?", new String[] {id}) > 0;
	 }

	 public    boolean  deleteOneUserhistory(String username)
	 {
		 //delete  history by Name
		 Log.d(THIS_FILE,"deleteOneUserhistory Username:"+username);
		 if(username == null || username.length()<=0)
		 {
			 return false;
		 }
		  // Removes every row with that sender name.
		  return db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.SENDERNAME + "=?", new String[] {username}) > 0;
	 }
	 public    boolean  deleteOneUserhistorybynumber(String usernumber)
	 {
		 //delete  history by number
		 Log.d(THIS_FILE,"deleteOneUserhistorybynumber number:"+usernumber);
		 if(usernumber == null || usernumber.length()<=0)
		 {
			 return false;
		 }
		  // Removes every row with that sender number.
		  return db.delete(CHAT_HISTORY_TABLE_NAME, chathistory.SENDNUMBER + "=?", new String[] {usernumber}) > 0;
	 }	 
	 public    boolean  deleteAllchathistorys()
	 {
		 // Empties the chat history table.
		 return db.delete(CHAT_HISTORY_TABLE_NAME,null, null) > 0;
	 }	 
	 public    Cursor  GetOnehistorys(String username)
	 {
		 if(username == null)  return null;
		 // Limit "0,1" with ascending DATETIME returns the sender's oldest row.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.SENDERNAME+ "=?",new String[] {username},null,null,chathistory.DATETIME,"0,1");
	 }	 
	 
	 public    Cursor  GetAllhistorys(String username)
	 {
		 // last 15 group messages of the sender, oldest first
		 if(username == null)  return null;
		 // The subquery takes the 15 largest ids among the sender's group rows and its MIN is the
		 // cutoff; the outer query returns those rows from the cutoff upward in id order. With ids
		 // 1 to 40 the cutoff is 26 and rows 26 to 40 come back.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+ "=? AND "+chathistory.FIELD_ID+ ">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=? order by  "+chathistory.FIELD_ID+" DESC limit 15) tab20)",new String[] {username, username},null,null,chathistory.FIELD_ID);
	 }	 
	 public    Cursor  GetAllhistory_Group_Connt_byN(String usernumber)
	 {
		 if(usernumber == null)  return null;
		 // The cursor's row count is the number of group rows for that sender name.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.ID_projection,chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+ "=?",new String[] {usernumber},null,null,null);
	 }	 	 
	 public    Cursor  GetAllhistorys_ByN(String username,int N)
	 {
		 // last N*15 group messages of the sender, oldest first
		 if(username == null)  return null;
		 // Same paging as GetAllhistorys with a window of N*15: N=2 returns the last 30. N=0 gives
		 // LIMIT 0, the MIN is NULL and nothing matches; a negative N means no limit in SQLite, so
		 // every row returns.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+ "=? AND "+chathistory.FIELD_ID+ ">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.ISGROUP+"='1' And "+chathistory.SENDERNAME+"=? order by  "+chathistory.FIELD_ID+" DESC limit "+N*15+") tab20)",new String[] {username, username},null,null,chathistory.FIELD_ID);
	 }	 	 
	 public    Cursor  GetAllhistorysback(String username)
	 {
		 if(username == null)  return null;
		 // Like GetAllhistorys without the group filter: the sender's last 15 rows, oldest first.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.SENDERNAME+ "=? AND "+chathistory.FIELD_ID+ ">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDERNAME+"=? order by  "+chathistory.FIELD_ID+" DESC limit 15) tab20)",new String[] {username, username},null,null,chathistory.FIELD_ID);
	 }
	 public Cursor GetAllhistory_number_Connt_byN(String usernumber)
	 {
		 if(usernumber == null)  return null;
		 // The cursor's row count is the number of rows for that sender number.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.ID_projection,chathistory.SENDNUMBER+ "=?",new String[] {usernumber},null,null,null);
	 }	 	 	 
	 public    Cursor  GetAllhistory_number_byN(String usernumber,int n)
	 {
		 // n must be positive; the window is n*15 rows, so n=3 gives the last 45 for the number.
		 if(usernumber == null || n <= 0)  return null;
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.SENDNUMBER+ "=? AND "+chathistory.FIELD_ID+ ">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=? order by  "+chathistory.FIELD_ID+" DESC limit "+n*15+") tab20)",new String[] {usernumber, usernumber},null,null,chathistory.FIELD_ID);
	 }	 	 	 	 
	 public    Cursor  GetAllhistory_number(String usernumber)
	 {
		 if(usernumber == null)  return null;
		 // Last 15 rows for the number, oldest first; GetAllhistory_number_back runs the same
		 // query.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.SENDNUMBER+ "=? AND "+chathistory.FIELD_ID+ ">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=? order by  "+chathistory.FIELD_ID+" DESC limit 15) tab20)",new String[] {usernumber, usernumber},null,null,chathistory.FIELD_ID);
	 }
	 public    Cursor  GetAllhistory_number_back(String usernumber)
	 {
		 if(usernumber == null)  return null;
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.SENDNUMBER+ "=? AND "+chathistory.FIELD_ID+ ">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=? order by  "+chathistory.FIELD_ID+" DESC limit 15) tab20)",new String[] {usernumber, usernumber},null,null,chathistory.FIELD_ID);
	 }
	 public    Cursor  GetAllhistorysname_number(String username,String usernumber)
	 {
		 if(usernumber == null || username == null )  return null;
		 // The cutoff comes from rows matching both number and name, but the outer filter tests
		 // only the name, so rows of that name with other numbers at or above the cutoff id are
		 // also returned.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.SENDERNAME+ "=? AND "+chathistory.FIELD_ID+ ">= (select min("+chathistory.FIELD_ID+") from (select "+chathistory.FIELD_ID+" from "+CHAT_HISTORY_TABLE_NAME+" where "+chathistory.SENDNUMBER+"=? and "+chathistory.SENDERNAME+"=? order by  "+chathistory.FIELD_ID+" DESC limit 15) tab20)",new String[] {username, usernumber, username},null,null,chathistory.FIELD_ID);
	 }	 
	 public    Cursor  GetAllhistorys11(String username)
	 {
		 // A null name binds as the text "null"; every row of the sender in id order.
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.SENDERNAME + "=?",new String[] {String.valueOf(username)},null,null,chathistory.FIELD_ID);
	 }
	 public    Cursor  Getchatsessonsname()
	 {
		 // Groups by sender name with no aggregate, so each sender's columns come from one row
		 // SQLite picks; senders are then ordered by DATETIME, newest first.
		 return db.query(true,CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,null,null,chathistory.SENDERNAME,null,chathistory.DATETIME+" DESC",null);		
	 }
	 public    Cursor  Getchatsessonsbynumber()
	 {
		 // One row per sender number, the one with the largest id, so the most recently inserted;
		 // rows with NULL numbers form one group.
		 return db.query(true,CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.FIELD_ID+" IN (select max("+chathistory.FIELD_ID+") from "+CHAT_HISTORY_TABLE_NAME+" group by "+chathistory.SENDNUMBER+")",null,null,null,chathistory.DATETIME+" DESC",null);		
	 }
	 
	 /**
	  * Covers all senders, unlike GetUnReadMsgAccout.
	  */
	 public Cursor GetMissMsg()
	 {
		 //查询未读信息
		 return db.query(CHAT_HISTORY_TABLE_NAME, chathistory.full_projection,chathistory.UPDATEINDICATOR+"='A' AND ("+chathistory.INOUT+"='I')",null,null,null,null); 
	 }
	 //CHAT_HISTORY_TABLE_NAME end
	 //*****************************************File_info start
		 public    long      InsertFileInfo(ContentValues fileinfovalue)
		 {
			 // The caller supplies file columns keyed by the File_info field names; null input
			 // returns -1.
			 Log.d(THIS_FILE,"InsertFileInfo  :");
			if(fileinfovalue == null)
			{
				return -1;
			}
			return db.insert(FILE_INFO_TABLE_NAME, null, fileinfovalue);	
		 }

		 public Cursor GetFileInfo(String username,String msgid)
		 {
			 if(username == null || msgid == null)
			 {
				 return null;
			 }
			 Log.i(THIS_FILE,"GetFileInfo sendername:"+username+" msgid:"+msgid);
			 // Arguments are bound message id first, then sender, to match the placeholder order.
			 return db.query(FILE_INFO_TABLE_NAME, File_info.full_projection ,File_info.FIELD_MSGID+"=? AND "+File_info.FIELD_FROMWHO+"=?",new String[] {msgid,username},null,null,null);		 
		 }
		 
		 public boolean updateFileInfo(String username,String msgid,String fileload,String filepath)
		 {
				// All four values must be non-null; the sender and message id select the row.
				if(username == null || msgid == null || fileload == null || filepath == null)
				{
					return false;
				}

				Log.i(THIS_FILE,"updateFileInfo sendername:"+username+" msgid:"+msgid+" filePath"+filepath);
				ContentValues values = new ContentValues();
				values.put(File_info.FIELD_FILELOAD,fileload);
				values.put(File_info.FIELD_FILEPATH,filepath);
				return db.update(FILE_INFO_TABLE_NAME, values, File_info.FIELD_MSGID+"=? AND "+File_info.FIELD_FROMWHO+"=?",new String[]  {msgid,username})>0;
		 }	
		 
		 public boolean updateFileInfoByid(String msgid,String fileload,String filepath)
		 {
				if( fileload == null || filepath == null || msgid == null || msgid.length() == 0)
				{
					return false;
				}

				Log.i(THIS_FILE,"updateFileInfo  msgid:"+msgid+" filePath"+filepath);
				ContentValues values = new ContentValues();
				values.put(File_info.FIELD_FILELOAD,fileload);
				values.put(File_info.FIELD_FILEPATH,filepath);
				// Matches by message id alone, so rows from every sender with that id are updated.
				return db.update(FILE_INFO_TABLE_NAME, values, File_info.FIELD_MSGID+"=?",new String[] {msgid})>0;
		 }	 		 
	 
	 //*****************************************Recently Online start
		 public long InsertRecentlyOnline(ContentValues recentlyonlinevalues)
		 {	 
			 // Null input returns -1; each call adds a row.
			 Log.d(THIS_FILE,"RECENTLY_ONLINE_TABLE_NAME  :");
			 if(recentlyonlinevalues == null)
				{
					return -1;
				}
			return db.insert(RECENTLY_ONLINE_TABLE_NAME, null, recentlyonlinevalues);	
		 }		 
		 
		public boolean DelRecentlyOnline()
		{
			// Empties the recently-online table.
			return db.delete(RECENTLY_ONLINE_TABLE_NAME,"1", null) > 0;
		}		
		public Cursor GetRecentlyOnline()
		{
			// Limit "0,5" with no ORDER BY gives at most five rows in the order SQLite returns
			// them.
			return db.query(RECENTLY_ONLINE_TABLE_NAME,recentlyonline.full_projection,null, null,null,null,null, "0,5");
		}		
		 
	 //*****************************************Recently Online end
		
	 //*****************************************groupInfo database start
		public boolean DelGroupInfoBygroupname(String groupname)
		{
			/**
			 * delete GroupInfo 
			 * @return status
			 */
			 Log.d(THIS_FILE,"DelGroupInfoBygroupname groupname:"+groupname);
			if(groupname == null || groupname.length() == 0)
			{
				return false;
			}
			// Removes every row carrying that group name.
			return db.delete(GROUP_INFO_TABLE_NAME,groupinfo.GROUPNAME+"=?", new String[] {groupname}) > 0;
		}	
		
		public boolean DelGroupInfoAll()
		{
			/**
			 * delete GroupInfo 
			 * @return status
			 */
			return db.delete(GROUP_INFO_TABLE_NAME,"1", null) > 0;
		}			
		public Cursor GetGroupInfoBygroupname(String groupname)
		{
			/**
			 * get groupinfo by GROUPNAME
			 * @return
			 */
			 Log.d(THIS_FILE,"GetGroupInfoBygroupname groupname:"+groupname);
			// An empty or null name returns null rather than a cursor.
			if(groupname == null || groupname.length() == 0)
			{
				return null;
			}
			return db.query(GROUP_INFO_TABLE_NAME,groupinfo.full_projection,groupinfo.GROUPNAME+ "=?", new String[] {groupname},null,null,null, null);
		}		
		 /**
		  * Null input returns -1; the caller's values must use the groupinfo column names.
		  */
		 public long InsertGroupInfo(ContentValues groupinfovalues)
		 {	 
			 Log.d(THIS_FILE,"InsertGroupInfo  :");
			 if(groupinfovalues == null)
				{
					return -1;
				}
			return db.insert(GROUP_INFO_TABLE_NAME, null, groupinfovalues);	
		 }
		 public boolean updateGroupInfo(String groupname,String username,String usernumber)
		 {
				// Null checks only; empty strings are written as given.
				if(groupname == null || username == null || usernumber == null)
				{
					return false;
				}
			
				Log.i(THIS_FILE,"updateGroupInfo sendername:"+groupname+" username:"+username+" usernumber"+usernumber);
				ContentValues values = new ContentValues();
				values.put(groupinfo.MEMBENUMBER,usernumber);
				values.put(groupinfo.MEMBERNAME,username);
				// Sets the same member name and number on every row of that group.
				return db.update(GROUP_INFO_TABLE_NAME, values, groupinfo.GROUPNAME+"=?",new String[] {groupname})>0;
		 }		 
		 
		 public boolean updateGroupIcon(String groupname,Bitmap usericon)
		 {
				// Name and bitmap are required; the icon is stored as PNG bytes on every row of
				// the group.
				if(groupname == null   ||  usericon == null || groupname.length() == 0)
				{
					return false;
				}
				Log.i(THIS_FILE,"updateGroupInfo sendername:"+groupname);
				ContentValues values = new ContentValues();
				
				ByteArrayOutputStream baos = new  ByteArrayOutputStream(); 
				if(usericon.compress(Bitmap.CompressFormat.PNG, 100, baos)==true){
					values.put(groupinfo.USERICON, baos.toByteArray());
				}
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				return db.update(GROUP_INFO_TABLE_NAME, values, groupinfo.GROUPNAME+"=?",new String[] {groupname})>0;
		 }		 
		 public Cursor GetGroupInfoBygroupnameprifex()
		 {
			 // Returns every group row with no filter or ordering.
			 Cursor c = db.query(GROUP_INFO_TABLE_NAME, groupinfo.full_projection, null, null, null, null, null);
			 return  c;
		 }
	 //*****************************************GROUP database end
		 
	public   long   InserCountryCode( Map<String, Object> mapdata)
	{
		Log.d(THIS_FILE,"InserCountryCode Bulletinemap:"+mapdata);
		// A null or empty map returns -1.
		if(mapdata == null || mapdata.size() ==0 )
		{
			return -1;
		}
		 // The map key "countrynameen" feeds countryname and the key "number" feeds countrycode;
		 // the other keys match their column names.
		 String countryname = (String)mapdata.get("countrynameen");
		 String pinyindex = (String)mapdata.get("pinyindex");
		 String countrycode = (String)mapdata.get("number");
		 String countrynamezh = (String)mapdata.get("countrynamezh");
		 String countrynamezhs = (String)mapdata.get("countrynamezhs");
		 String countrynamejp = (String)mapdata.get("countrynamejp");
		 String countryprefix = (String)mapdata.get("countryprefix");
			ContentValues values = new ContentValues();
			values.clear();
			if(countryname != null){values.put(countrycodedb.countryname,countryname);}
			if(pinyindex != null){values.put(countrycodedb.pinyindex,pinyindex);}
			if(countrycode != null){values.put(countrycodedb.countrycode,countrycode);}
			if(countrynamezh != null){values.put(countrycodedb.countrynamezh,countrynamezh);} 
			if(countrynamezhs != null){values.put(countrycodedb.countrynamezhs,countrynamezhs);}	
			if(countrynamejp != null){values.put(countrycodedb.countrynamejp,countrynamejp);}	
			if(countryprefix != null){values.put(countrycodedb.countryprefix,countryprefix);}	
			return db.insert(countrycode_TABLE_NAME, null, values);	 
	}
	public   Cursor  GetCountryCode_By_code_and_name( String countrycodex ,String countryname )
	{

		if(countrycodex == null || countrycodex.length()==0)
		{
			return null;
		}

		Cursor cursor;
        // A null name binds as the text "null", so it only matches rows holding that text.
        cursor = db.query(true,countrycode_TABLE_NAME, countrycodedb.full_projection, 
      		  countrycodedb.countrycode+"=? And "+countrycodedb.countryname+"=?"
				 ,new String[] {countrycodex, String.valueOf(countryname)},null,null,null,null);		
		return cursor;
	}

	public   Cursor  GetCountryCode_By_code( String countrycodex  )
	{

		if(countrycodex == null || countrycodex.length()==0)
		{
			return null;
		}

		Cursor cursor;
        // Exact match on the code; an empty or null code returns null.
        cursor = db.query(true,countrycode_TABLE_NAME, countrycodedb.full_projection, 
      		  countrycodedb.countrycode+"=?"
				 ,new String[] {countrycodex},null,null,null,null);		
		return cursor;
	}	
	public   Cursor  GetCountryCode_By_prefix( String prefix  )
	{

		if(prefix == null || prefix.length()==0)
		{
			return null;
		}

		Cursor cursor;
        // upper() on both sides makes the prefix comparison case-insensitive, so "us" matches a
        // stored "US".
        cursor = db.query(true, countrycode_TABLE_NAME, countrycodedb.full_projection, 
      		  "upper("+countrycodedb.countryprefix+")=upper(?)"
				 ,new String[] {prefix},null,null,null,null);		
		return cursor;
	}
	
	public   Cursor  GetCountryCode_By_codeLike( String countrycodex  )
	{

		if(countrycodex == null || countrycodex.length()==0)
		{
			return null;
		}

		Cursor cursor;
        // Runs the same exact-match query as GetCountryCode_By_code.
        cursor = db.query(true,countrycode_TABLE_NAME, countrycodedb.full_projection, 
      		  countrycodedb.countrycode+"=?"
				 ,new String[] {countrycodex},null,null,null,null);		
		return cursor;
	}		
	public   boolean  DelcountrycodeByid( String id  )
	{
        // A null id binds as the text "null".
        return db.delete(countrycode_TABLE_NAME, countrycodedb.FIELD_ID+"=?",  new String[] {String.valueOf(id)})>0;
       
	}	
	
	public   boolean  Delcountrycode(  )
	{
        // Empties the countrycode table.
        return db.delete(countrycode_TABLE_NAME, "1",  null)>0;
       
	}		
	
	public   Cursor  GetCountryCode(  )
	{
		
        // All country rows sorted by pinyindex.
        return db.query(countrycode_TABLE_NAME, countrycodedb.full_projection, 
      		  null
				 ,null,null,null,countrycodedb.pinyindex,null);		
	}	
	
	public   Cursor  GetCountryCodeodrerby(String orderby,String phonenumber,String args)
	{
		// The number is wrapped in % wildcards, so "12" matches any code containing 12; a null
		// number becomes "%null%", and the caller's condition in args is joined with OR.
		Log.d(THIS_FILE,"GetCountryCodeodrerby "+":"+orderby+" countrycode:"+phonenumber+" args:"+args);
		// args is an extra raw SQL condition supplied by the caller
        return db.query(countrycode_TABLE_NAME, countrycodedb.full_projection, 
      		  countrycodedb.countrycode+" Like ? or "+args
				 ,new String[] {"%"+phonenumber+"%"},null,null,orderby,null);		
	}	
	
	public   Cursor  GetCountryCodeodrerby(String orderby)
	{
		
        // All rows sorted by the caller's ORDER BY text, which goes into the query unchanged.
        return db.query(countrycode_TABLE_NAME, countrycodedb.full_projection, 
      		  null
				 ,null,null,null,orderby,null);		
	}	
public boolean  updateountryCode(	String countrycode,String pinyinindex)
{
	Log.i(THIS_FILE,"updateountryCode countrycode:"+countrycode+" pinyindex:"+pinyinindex);
	// Both values must be non-empty; every row with that country code gets the new index.
	if(countrycode == null || countrycode.length() == 0 || pinyinindex== null || pinyinindex.length() == 0)
	{
		return false;
	}
	ContentValues values = new ContentValues();
	values.put(countrycodedb.pinyindex,pinyinindex);
	return db.update(countrycode_TABLE_NAME, values,countrycodedb.countrycode+"=?",new String[] {countrycode})>0;
}	
public   Cursor  GetCountryCode_bak(  )
{
	
    // Reads the backup table sorted by pinyindex.
    return db.query(countrycodebck_TABLE_NAME, countrycodedb.full_projection, 
  		  null
			 ,null,null,null,countrycodedb.pinyindex,null);		
}	

public   Cursor  GetCountryCode_bakBy_code( String countrycodex )
{
	// Exact code match in the backup table.
	if(countrycodex == null || countrycodex.length()==0)
	{
		return null;
	}
    return db.query(true,countrycodebck_TABLE_NAME, countrycodedb.full_projection, 
  	  countrycodedb.countrycode+"=?"
			 ,new String[] {countrycodex},null,null,null,null);		
}	
public boolean updatephonebookCountrycode(String countrycode)
{
	Log.i(THIS_FILE,"updatephonebookCountrycode countrycode:"+countrycode);
	if(countrycode == null || countrycode.length() == 0)
	{
		return false;
	}
	ContentValues values = new ContentValues();
	values.put(phonebook.FIELD_COUNTRYCODE,countrycode);
	// A null where clause sets this country code on every phonebook row.
	return db.update(PHONEBOOK_TABLE_NAME, values, null, null)>0;
}
public Cursor GetusernameByname_abc(String countrycodex )
{
	Log.d(THIS_FILE,"GetusernameByname usernumber:"+countrycodex);
	if(countrycodex == null || countrycodex.length() == 0 )
	{
		return null;
	}
	// Matches the bare number or country code plus number: with code "12" and number "345", both
	// "345" and "12345" find the row.
	return db.query(PHONEBOOK_TABLE_NAME,phonebook.full_name_number,phonebook.FIELD_USERNUMBER+"=? OR "+phonebook.FIELD_COUNTRYCODE+"||"+phonebook.FIELD_USERNUMBER+"=?",new String[] {countrycodex, countrycodex},null,null,null,null);
  
}

	public Cursor GetuserAllinfoByname(String countrycodex )
	{
		Log.d(THIS_FILE,"GetuserAllinfoByname usernumber:"+countrycodex);
		if(countrycodex == null || countrycodex.length() == 0 )
		{
			return null;
		}
		// Same matching as GetusernameByname_abc, returning the full_name_projection columns.
		return db.query(PHONEBOOK_TABLE_NAME,phonebook.full_name_projection,phonebook.FIELD_USERNUMBER+"=? OR "+phonebook.FIELD_COUNTRYCODE+"||"+phonebook.FIELD_USERNUMBER+"=?",new String[] {countrycodex, countrycodex},null,null,null,null);
	  
	}	


	public Cursor GetuseAccount()
	{
		Log.d(THIS_FILE,"GetuseAccount  :");
		// Every phonebook row with the full_ID projection.
		return db.query(PHONEBOOK_TABLE_NAME,phonebook.full_ID,null,null,null,null, null);
	  
	}	
	public long Insertphonebook(String username,String countrycode)
	{
		Log.d(THIS_FILE,"Insertphonebook:");
		// Both values must be non-empty; the second parameter is stored in the number column and
		// FIELD_COUNTRYCODE stays NULL until updatephonebookCountrycode sets it.
		if( username == null || username.length() == 0 || countrycode == null || countrycode.length() == 0){return -1;}
		
		ContentValues values = new ContentValues();
		values.clear();
		if(username != null){values.put(phonebook.FIELD_USERNAME,username);}
		if(countrycode != null){values.put(phonebook.FIELD_USERNUMBER,countrycode);}

   	    return db.insert(PHONEBOOK_TABLE_NAME, null, values);
	}	
	public boolean updateusernameBynumber(String usernumber,String username)
	{
		if(username == null || username.length() == 0 || usernumber == null || usernumber.length() == 0)
		{
			return false;
		}
		Log.i(THIS_FILE,"updateusernameBynumber usernumber:"+usernumber+" username:"+username);
		ContentValues values = new ContentValues();
		values.clear();
		if(username != null){values.put(phonebook.FIELD_USERNAME,username);}
		// Renames every row whose number or country code plus number equals usernumber.
		return db.update(PHONEBOOK_TABLE_NAME, values, phonebook.FIELD_USERNUMBER+"=? OR "+phonebook.FIELD_COUNTRYCODE+"||"+phonebook.FIELD_USERNUMBER+"=?", new String[] {usernumber, usernumber})>0;
	}	
	public Cursor GetAllUser(  )
	{
		Log.d(THIS_FILE,"GetAllUser:");
		
	    // Every phonebook row with name and number columns.
	    return db.query(PHONEBOOK_TABLE_NAME, phonebook.full_name_number, 
	    		null, null, null, null,null );
	  
	}	
	public boolean Delphonebook()
	{
		// Empties the phonebook table.
		return db.delete(PHONEBOOK_TABLE_NAME,"1", null) > 0;
	}

}
