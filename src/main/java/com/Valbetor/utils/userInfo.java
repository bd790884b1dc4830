package com.Valbetor.utils;

/** A device contact found by number (GetPhoneBook.GetUserInfoBynumber). */
public class userInfo {
	private final String name;
	private final long contactid;
	private final long photoid;

	public userInfo(String name, long contactid, long photoid) {
		this.name = name;
		this.contactid = contactid;
		this.photoid = photoid;
	}

	public String GetuserName() { return name; }

	public long Getusercontactid() { return contactid; }

	/** 0 when the contact has no photo. */
	public long Getuserphotoid() { return photoid; }
}
