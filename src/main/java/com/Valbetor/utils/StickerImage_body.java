/*
 * Plain data holder for one sticker entry, filled through setters and read by the sticker adapter
 * to choose the image type, the image source and the highlight.
 */
package com.Valbetor.utils;

import android.graphics.Bitmap;

public class StickerImage_body {
	public String faceName;
	public Bitmap contactPhoto;
	public String number;
	public int id;
	/**
	 * The adapter treats every nonzero value as a GIF, not just 1.
	 */
	public int isgif=0;//0为正常表情，1为gif表情
	/**
	 * The adapter compares this with the online label to decide highlighting; it is not parsed as
	 * a time.
	 */
	public String datetime;
	public String strickertype;
	/**
	 * Either "local" in any letter case for an asset, or a directory prefix that the adapter
	 * concatenates directly with faceName.
	 */
	public String fileaddr;
	public String showid;
	public int getIsGif() {
		return isgif;
	}

	public void setIsGif(int isgif) {
		this.isgif = isgif;
	}
	public String getshowidId() {
		return showid;
	}

	public void setshowidId(String showid) {
		this.showid = showid;
	}
	public String getFileaddr() {
		return fileaddr;
	}

	public void setFileaddr(String fileaddr) {
		this.fileaddr = fileaddr;
	}
	public Bitmap getPhoto() {
		return contactPhoto;

	}

	public void setPhoto(Bitmap contactPhoto) {
		this.contactPhoto = contactPhoto;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
	public String getstrickertype() {
		return strickertype;
	}

	public void setstrickertype(String strickertype) {
		this.strickertype = strickertype;
	}
}
