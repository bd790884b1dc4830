package com.Valbetor.utils;

import android.graphics.Bitmap;

/**
 * One chat message as the chat screens fill it before it is stored: the values of a chathistory
 * row (DB_DATA_OP.ChatValuesForChatSessiomHistory turns it into the row).
 */
public class Xmpp_MsgBody {
	public String sendername;
	public String inout;
	public String datetime;
	public String messagetext;
	public String messagetype;
	public String sendnamefromphonebook;
	public String updateindicator;
	public String msgid;
	public String msgrec;
	public String groupowner;
	public String thumbnailurl;
	public Bitmap thumbnailjpg;
	public String celldisplaytype;
	public String actualfilesize;
	public String geolocation;
	public Bitmap usericon;
	public String unreadmsgacc = "0";
	public String isgroup = "0";
	public String msgfrom;
	public String sendnumber;
	public String stickername;

	public void FillBody(String sendername, String inout, String datetime, String messagetext, String messagetype,
			String sendnamefromphonebook, String updateindicator, String msgid, String msgrec, String groupowner,
			String thumbnailurl, Bitmap thumbnailjpg, String celldisplaytype, String actualfilesize, String geolocation,
			Bitmap usericon) {
		this.sendername = sendername;
		this.inout = inout;
		this.datetime = datetime;
		this.messagetext = messagetext;
		this.messagetype = messagetype;
		this.sendnamefromphonebook = sendnamefromphonebook;
		this.updateindicator = updateindicator;
		this.msgid = msgid;
		this.msgrec = msgrec;
		this.groupowner = groupowner;
		this.thumbnailurl = thumbnailurl;
		this.thumbnailjpg = thumbnailjpg;
		this.celldisplaytype = celldisplaytype;
		this.actualfilesize = actualfilesize;
		this.geolocation = geolocation;
		this.usericon = usericon;
	}

	public void setIsgroup(String isgroup) { this.isgroup = isgroup; }

	public void setMsgfrom(String msgfrom) { this.msgfrom = msgfrom; }

	public void setSendnumber(String sendnumber) { this.sendnumber = sendnumber; }

	public void setstickername(String stickername) { this.stickername = stickername; }

	public void setUnreadmsgacc(String unreadmsgacc) { this.unreadmsgacc = unreadmsgacc; }
}
