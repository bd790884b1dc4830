/*
 * Holds every column listed in full_projection as a public field with a default. It turns a Cursor
 * row or ContentValues into the fields, and the fields back into ContentValues. It is parcelled by
 * writing those same ContentValues. Booleans are stored as 1 or 0, and the proxy list as one
 * "|"-joined string.
 */
package com.Valbetor.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One SIP account, a row of DBAdapter's accounts table (column names and full_projection in the
 * table's order). Parcelable, as DBAdapter.setAccountActiveBybody sends it in a broadcast.
 */
public class SipProfile implements Parcelable {
	public static final String FIELD_ID = "id";
	public static final String FIELD_ACTIVE = "active";
	public static final String FIELD_WIZARD = "wizard";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_PRIORITY = "priority";
	public static final String FIELD_ACC_ID = "acc_id";
	public static final String FIELD_REG_URI = "reg_uri";
	public static final String FIELD_MWI_ENABLED = "mwi_enabled";
	public static final String FIELD_PUBLISH_ENABLED = "publish_enabled";
	public static final String FIELD_REG_TIMEOUT = "reg_timeout";
	public static final String FIELD_KA_INTERVAL = "ka_interval";
	public static final String FIELD_PIDF_TUPLE_ID = "pidf_tuple_id";
	public static final String FIELD_FORCE_CONTACT = "force_contact";
	public static final String FIELD_ALLOW_CONTACT_REWRITE = "allow_contact_rewrite";
	public static final String FIELD_CONTACT_REWRITE_METHOD = "contact_rewrite_method";
	public static final String FIELD_CONTACT_PARAMS = "contact_params";
	public static final String FIELD_CONTACT_URI_PARAMS = "contact_uri_params";
	public static final String FIELD_TRANSPORT = "transport";
	public static final String FIELD_USE_SRTP = "use_srtp";
	public static final String FIELD_USE_ZRTP = "use_zrtp";
	public static final String FIELD_PROXY = "proxy";
	public static final String FIELD_REG_USE_PROXY = "reg_use_proxy";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_SCHEME = "scheme";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATATYPE = "datatype";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_SIP_STACK = "sip_stack";
	public static final String FIELD_VOICE_MAIL_NBR = "vm_nbr";
	public static final String FIELD_REG_DBR = "reg_dbr";
	public static final String FIELD_TRY_CLEAN_REG = "try_clean_reg";

	/**
	 * Passing this projection to a query gives createFromDb a row with every key that
	 * createFromContentValue looks up.
	 */
	public static final String[] full_projection = {FIELD_ID, FIELD_ACTIVE, FIELD_WIZARD, FIELD_DISPLAY_NAME, FIELD_PRIORITY,
		FIELD_ACC_ID, FIELD_REG_URI, FIELD_MWI_ENABLED, FIELD_PUBLISH_ENABLED, FIELD_REG_TIMEOUT, FIELD_KA_INTERVAL,
		FIELD_PIDF_TUPLE_ID, FIELD_FORCE_CONTACT, FIELD_ALLOW_CONTACT_REWRITE, FIELD_CONTACT_REWRITE_METHOD,
		FIELD_CONTACT_PARAMS, FIELD_CONTACT_URI_PARAMS, FIELD_TRANSPORT, FIELD_USE_SRTP, FIELD_USE_ZRTP, FIELD_PROXY,
		FIELD_REG_USE_PROXY, FIELD_REALM, FIELD_SCHEME, FIELD_USERNAME, FIELD_DATATYPE, FIELD_DATA, FIELD_SIP_STACK,
		FIELD_VOICE_MAIL_NBR, FIELD_REG_DBR, FIELD_TRY_CLEAN_REG};

	// transport values, as DBAdapter's upgrade maps them (0 auto, 1 udp, 2 tcp) and 3 for tls
	public static final int TRANSPORT_AUTO = 0;
	public static final int TRANSPORT_UDP = 1;
	public static final int TRANSPORT_TCP = 2;
	public static final int TRANSPORT_TLS = 3;

	/**
	 * -1 means the profile has not been stored; getDbContentValues then leaves the id out.
	 */
	public long id = -1;
	public boolean active = true;
	public String wizard = null;
	public String display_name = "";
	/**
	 * These defaults hold for a new profile. For the int and boolean columns read through getInt,
	 * they also hold for any key missing from the row.
	 */
	public int priority = 100;
	public String acc_id = null;
	public String reg_uri = null;
	public boolean mwi_enabled = true;
	public int publish_enabled = 0;
	public int reg_timeout = 900;
	public int ka_interval = 0;
	public String pidf_tuple_id = null;
	public String force_contact = null;
	public boolean allow_contact_rewrite = true;
	public int contact_rewrite_method = 2;
	public String contact_params = null;
	public String contact_uri_params = null;
	public int transport = TRANSPORT_AUTO;
	public int use_srtp = -1;
	public int use_zrtp = 0;
	/**
	 * Split form of the proxy column; null when that column is null or empty.
	 */
	public String[] proxies = null;
	public int reg_use_proxy = 3;
	public String realm = null;
	public String scheme = "Digest";
	public String username = null;
	public int datatype = 0;
	public String data = null;
	public int sip_stack = 0;
	public String vm_nbr = "";
	public int reg_dbr = -1;
	public int try_clean_reg = 0;

	public SipProfile() {
	}

	/**
	 * Copies the cursor's current row into ContentValues, so the cursor must already be positioned
	 * on a row.
	 */
	public void createFromDb(Cursor c) {
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, cv);
		createFromContentValue(cv);
	}

	/**
	 * An absent or null key keeps the current value for id, active, wizard, display name, scheme,
	 * voice mail number and the numeric columns. For acc_id, reg_uri, pidf_tuple_id,
	 * force_contact, the contact params, realm, username and data, it sets the field to null.
	 */
	public void createFromContentValue(ContentValues cv) {
		Long l = cv.getAsLong(FIELD_ID);
		if (l != null) id = l;
		Integer i = cv.getAsInteger(FIELD_ACTIVE);
		// Any non-zero integer counts as active.
		if (i != null) active = i != 0;
		String s = cv.getAsString(FIELD_WIZARD);
		if (s != null) wizard = s;
		s = cv.getAsString(FIELD_DISPLAY_NAME);
		if (s != null) display_name = s;
		priority = getInt(cv, FIELD_PRIORITY, priority);
		acc_id = cv.getAsString(FIELD_ACC_ID);
		reg_uri = cv.getAsString(FIELD_REG_URI);
		// The current boolean becomes 1 or 0 as the fallback; then any non-zero value read means
		// true.
		mwi_enabled = getInt(cv, FIELD_MWI_ENABLED, mwi_enabled ? 1 : 0) != 0;
		publish_enabled = getInt(cv, FIELD_PUBLISH_ENABLED, publish_enabled);
		reg_timeout = getInt(cv, FIELD_REG_TIMEOUT, reg_timeout);
		ka_interval = getInt(cv, FIELD_KA_INTERVAL, ka_interval);
		pidf_tuple_id = cv.getAsString(FIELD_PIDF_TUPLE_ID);
		force_contact = cv.getAsString(FIELD_FORCE_CONTACT);
		allow_contact_rewrite = getInt(cv, FIELD_ALLOW_CONTACT_REWRITE, allow_contact_rewrite ? 1 : 0) != 0;
		contact_rewrite_method = getInt(cv, FIELD_CONTACT_REWRITE_METHOD, contact_rewrite_method);
		contact_params = cv.getAsString(FIELD_CONTACT_PARAMS);
		contact_uri_params = cv.getAsString(FIELD_CONTACT_URI_PARAMS);
		transport = getInt(cv, FIELD_TRANSPORT, transport);
		use_srtp = getInt(cv, FIELD_USE_SRTP, use_srtp);
		use_zrtp = getInt(cv, FIELD_USE_ZRTP, use_zrtp);
		s = cv.getAsString(FIELD_PROXY);
		// TextUtils.split takes a regular expression, so the bar is escaped: "a|b" gives {"a",
		// "b"}. An empty or missing column gives null rather than an empty array.
		proxies = TextUtils.isEmpty(s) ? null : TextUtils.split(s, "\\|");
		reg_use_proxy = getInt(cv, FIELD_REG_USE_PROXY, reg_use_proxy);
		realm = cv.getAsString(FIELD_REALM);
		s = cv.getAsString(FIELD_SCHEME);
		if (s != null) scheme = s;
		username = cv.getAsString(FIELD_USERNAME);
		datatype = getInt(cv, FIELD_DATATYPE, datatype);
		data = cv.getAsString(FIELD_DATA);
		sip_stack = getInt(cv, FIELD_SIP_STACK, sip_stack);
		s = cv.getAsString(FIELD_VOICE_MAIL_NBR);
		if (s != null) vm_nbr = s;
		reg_dbr = getInt(cv, FIELD_REG_DBR, reg_dbr);
		try_clean_reg = getInt(cv, FIELD_TRY_CLEAN_REG, try_clean_reg);
	}

	/**
	 * getAsInteger yields null for an absent key, a null value or one it cannot convert; each of
	 * those falls back to def.
	 */
	private static int getInt(ContentValues cv, String key, int def) {
		Integer i = cv.getAsInteger(key);
		return i == null ? def : i;
	}

	/** the row values; id only when set, so an insert takes a new one */
	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		if (id != -1) cv.put(FIELD_ID, id);
		cv.put(FIELD_ACTIVE, active ? 1 : 0);
		cv.put(FIELD_WIZARD, wizard);
		cv.put(FIELD_DISPLAY_NAME, display_name);
		cv.put(FIELD_PRIORITY, priority);
		cv.put(FIELD_ACC_ID, acc_id);
		cv.put(FIELD_REG_URI, reg_uri);
		cv.put(FIELD_MWI_ENABLED, mwi_enabled ? 1 : 0);
		cv.put(FIELD_PUBLISH_ENABLED, publish_enabled);
		cv.put(FIELD_REG_TIMEOUT, reg_timeout);
		cv.put(FIELD_KA_INTERVAL, ka_interval);
		cv.put(FIELD_PIDF_TUPLE_ID, pidf_tuple_id);
		cv.put(FIELD_FORCE_CONTACT, force_contact);
		cv.put(FIELD_ALLOW_CONTACT_REWRITE, allow_contact_rewrite ? 1 : 0);
		cv.put(FIELD_CONTACT_REWRITE_METHOD, contact_rewrite_method);
		cv.put(FIELD_CONTACT_PARAMS, contact_params);
		cv.put(FIELD_CONTACT_URI_PARAMS, contact_uri_params);
		cv.put(FIELD_TRANSPORT, transport);
		cv.put(FIELD_USE_SRTP, use_srtp);
		cv.put(FIELD_USE_ZRTP, use_zrtp);
		// A null proxy list is written as an empty string, which createFromContentValue reads back
		// as null; {"a", "b"} is written as "a|b".
		cv.put(FIELD_PROXY, proxies == null ? "" : TextUtils.join("|", proxies));
		cv.put(FIELD_REG_USE_PROXY, reg_use_proxy);
		cv.put(FIELD_REALM, realm);
		cv.put(FIELD_SCHEME, scheme);
		cv.put(FIELD_USERNAME, username);
		cv.put(FIELD_DATATYPE, datatype);
		cv.put(FIELD_DATA, data);
		cv.put(FIELD_SIP_STACK, sip_stack);
		cv.put(FIELD_VOICE_MAIL_NBR, vm_nbr);
		cv.put(FIELD_REG_DBR, reg_dbr);
		cv.put(FIELD_TRY_CLEAN_REG, try_clean_reg);
		return cv;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Starts from the database form, so booleans and proxies travel as 1/0 and a joined
		// string.
		ContentValues cv = getDbContentValues();
		// Unlike the database form, the parcel always carries the id key.
		cv.put(FIELD_ID, id);
		cv.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<SipProfile> CREATOR = new Parcelable.Creator<SipProfile>() {
		public SipProfile createFromParcel(Parcel in) {
			SipProfile p = new SipProfile();
			// Reads back the ContentValues that writeToParcel wrote and fills a fresh profile
			// through the same conversion used for database rows.
			p.createFromContentValue(ContentValues.CREATOR.createFromParcel(in));
			return p;
		}

		public SipProfile[] newArray(int size) {
			return new SipProfile[size];
		}
	};
}
