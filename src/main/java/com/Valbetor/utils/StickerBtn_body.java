/*
 * Holds the data for one sticker cell: its id, number, stored file name, face name, bitmap, type
 * and the showid of the current panel. StickerBtnAdapter draws the bitmap. It highlights the cell
 * when faceName equals showid, ignoring case, and treats a faceName of "empty" as a blank cell.
 */
package com.Valbetor.utils;

import android.graphics.Bitmap;

/**
 * 表情图片数据
 */
public class StickerBtn_body {
	public int id;// id
	public String number;
	public String fileaddr;// file addr图标存储名称
	public String faceName;// file name表情名字
	public Bitmap contactPhoto;// 图片
	public String strickertype;
	/**
	 * The adapter compares this with faceName to decide which cell is highlighted.
	 */
	public String showid;// 表情面板当前idshowid

	public StickerBtn_body() {
		super();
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

	/*
	 * 获取图片
	 */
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

	public String getstrickertype() {
		return strickertype;
	}

	public void setstrickertype(String strickertype) {
		this.strickertype = strickertype;
	}

	/**
	 * The value "empty", in any case, marks a blank cell in StickerBtnAdapter.
	 */
	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}

}
