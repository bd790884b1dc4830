package com.Valbetor.utils;

/**
 * A phone-book entry found by number (GetPhoneBook.GetUserInfoBynumber): its name and the ids
 * DB_DATA_OP.GetIconUser needs to load its photo (0 when it has none).
 */
public class userInfo {
	public String username;
	public String usernumber;
	public long photoid;
	public long contactid;

	public userInfo(String username, String usernumber, long photoid, long contactid) {
		this.username = username;
		this.usernumber = usernumber;
		this.photoid = photoid;
		this.contactid = contactid;
	}

	public String GetuserName() { return username; }

	public long Getuserphotoid() { return photoid; }

	public long Getusercontactid() { return contactid; }
}
