package com.Valbetor.utils;

import android.graphics.Bitmap;

/**
 * One row of the recent-contacts pager (RecentlyAdapter): the contact's name, photo and online
 * state (datetime holds the homemain_online text when the contact is online).
 */
public class Recentlyuser_body {
	public String faceName;
	public Bitmap contactPhoto;
	public String datetime;

	public Bitmap getPhoto() {
		return contactPhoto;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getFaceName() {
		return faceName;
	}
}
