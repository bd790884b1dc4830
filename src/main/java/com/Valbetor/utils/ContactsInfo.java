package com.Valbetor.utils;

import android.graphics.Bitmap;

/** A phone-book contact found by name (DB_DATA_OP.getPhoneContactsByname), with its photo. */
public class ContactsInfo {
	public String name;
	public String number;
	public Bitmap photo;

	public ContactsInfo(String name, String number, Bitmap photo) {
		this.name = name;
		this.number = number;
		this.photo = photo;
	}

	public Bitmap Getphoto() { return photo; }
}
