package com.Valbetor.utils;

import android.graphics.Bitmap;

/** A phone contact found by DB_DATA_OP.getPhoneContactsByname: its photo. */
public class ContactsInfo {
	private final Bitmap photo;

	public ContactsInfo(Bitmap photo) {
		this.photo = photo;
	}

	public Bitmap Getphoto() {
		return photo;
	}
}
