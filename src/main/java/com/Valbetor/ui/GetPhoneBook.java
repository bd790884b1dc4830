package com.Valbetor.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.Valbetor.api.SipProfile;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.userInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's shared phone book: the SIP accounts loaded from the DB, the phone-book names by number
 * (given by ContactsActivity), the app-user contacts, the phone-book upload text, and the SIP and
 * chat connection flags.
 */
public class GetPhoneBook {
	public static final String THIS_FILE = "GetPhoneBook";
	/** true while SipService has an account registered. */
	public static boolean sip_connect = false;
	/** true while the chat is logged in. */
	public static boolean chat_connect = false;
	/** The phone-book upload (request 42): the names on the first line, then the reversed numbers. */
	public static StringBuffer all_phone_list = new StringBuffer();
	/** Names already found by number; cleared whenever the phone book is given anew. */
	public static HashMap<String, String> user_namelist = new HashMap<String, String>();
	public static Context context;
	private static HashMap<String, Object> userlist = new HashMap<String, Object>();
	private static ArrayList<HashMap<String, Object>> list_q = new ArrayList<HashMap<String, Object>>();
	private static List<SipProfile> accountlist = new ArrayList<SipProfile>();

	/** The number of accounts in the DB (the shared list is loaded anew), once a context is known. */
	public static int GetAccountNumber() {
		return context == null ? accountlist.size() : GetAccountList(context).size();
	}

	/** Loads the accounts from the DB into the shared list and returns it. */
	public static List<SipProfile> GetAccountList(Context ctx) {
		context = ctx.getApplicationContext();
		DBAdapter db = new DBAdapter(ctx);
		try {
			db.open();
			accountlist = db.getListAccounts();
		} catch (SQLException e) {
			Log.e(THIS_FILE, "accounts", e);
		} finally {
			db.close();
		}
		return accountlist;
	}

	/** Puts account in the shared list, in place of the one with its id. */
	public static void updateAccount(SipProfile account) {
		for (int i = 0; i < accountlist.size(); i++) {
			if (accountlist.get(i).id == account.id) {
				accountlist.set(i, account);
				return;
			}
		}
		accountlist.add(account);
	}

	/** The phone book as number -> name. */
	public static void Resetuserlist(HashMap<String, Object> numberToName) {
		userlist = new HashMap<String, Object>(numberToName);
	}

	/** The app-user contacts (maps with name, number, mapnumber, roster). */
	public static void Resetvsc_contact(ArrayList<HashMap<String, Object>> contacts) {
		list_q = new ArrayList<HashMap<String, Object>>(contacts);
	}

	public static ArrayList<HashMap<String, Object>> getList_q() {
		return list_q;
	}

	public static int GetItemNumber() {
		return list_q.size();
	}

	/**
	 * The phone-book name of number, or null. Digits are compared, and a number also matches one
	 * that ends with it (or that it ends with) when the shorter has 7 digits or more: "85291234567"
	 * finds the entry "+852 9123 4567" and the entry "9123 4567".
	 */
	public static String GetuernameBynumber(String number) {
		if (number == null) return null;
		String name = user_namelist.get(number);
		if (name != null) return name;
		String digits = number.replaceAll("\\D", "");
		for (Map.Entry<String, Object> e : userlist.entrySet()) {
			String d = e.getKey() == null ? "" : e.getKey().replaceAll("\\D", "");
			if (d.length() > 0 && (d.equals(digits) || (Math.min(d.length(), digits.length()) >= 7
					&& (d.endsWith(digits) || digits.endsWith(d))))) {
				name = String.valueOf(e.getValue());
				user_namelist.put(number, name);
				return name;
			}
		}
		return null;
	}

	/** The device contact with number (name, contact id, photo id), or null. */
	public static userInfo GetUserInfoBynumber(String number) {
		if (context == null || number == null || number.length() == 0) return null;
		userInfo info = null;
		try {
			Cursor c = context.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID, PhoneLookup.PHOTO_ID }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) info = new userInfo(c.getString(0), c.getLong(1), c.getLong(2));
				c.close();
			}
		} catch (RuntimeException e) {
			Log.e(THIS_FILE, "contacts", e);
		}
		return info;
	}

	/** true when this app's task is the one on top. */
	public static boolean isRunningForeground(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& ctx.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}
}
