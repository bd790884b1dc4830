/*
 * Holds an outgoing chat Message waiting to be resent. It keeps the time it was last sent, in
 * epoch seconds, whether its file and thumbnail uploads succeeded, their paths, and an added user
 * number and name.
 */
package com.Valbetor.utils;

import java.util.Calendar;

import org.jivesoftware.smack.packet.Message;

public class ResendMsg{
	public long sendtime = 0;
	public Message sendmsg=null;
	public boolean fileuploadsucc=false;
	public boolean thumbfileuploadsucc=false;
	public String filepath="";
	public String filethumbpath="";
	public String usernumberadd="";
	public String  usernameadd="";
	public ResendMsg(Message obj) {
		this.sendmsg=obj;
		// Dividing by 1000 stores whole seconds since the epoch.
		sendtime =  Calendar.getInstance().getTimeInMillis() / 1000;
		this.fileuploadsucc=false;
		this.thumbfileuploadsucc=false;
	}
	public ResendMsg(Message obj,boolean fileupsucc) {
		this.sendmsg=obj;
		sendtime =  Calendar.getInstance().getTimeInMillis() / 1000;
		// This constructor leaves the thumbnail flag at its default, false.
		this.fileuploadsucc=fileupsucc;
	}
	public ResendMsg(Message obj,boolean fileupsucc,boolean thumbfileupsucc) {
		this.sendmsg=obj;
		sendtime =  Calendar.getInstance().getTimeInMillis() / 1000;
		this.fileuploadsucc=fileupsucc;
		this.thumbfileuploadsucc=thumbfileupsucc;
	}
	public void SetLastSendTime()
	{
		sendtime =  Calendar.getInstance().getTimeInMillis() / 1000;
	}
	public void SetLastSendTime1()
	{
		// This sets the time 60 s ahead: at 1000 s now, sendtime becomes 1060.
		sendtime =  Calendar.getInstance().getTimeInMillis() / 1000+60;
	}
	public void SetLastSendTime2()
	{
		// This sets the time 40 s back: at 1000 s now, sendtime becomes 960.
		sendtime =  Calendar.getInstance().getTimeInMillis() / 1000-40;
	}
	public void SetFilePath(String filep)
	{
		filepath=filep;
	}
	public String GetFilePath()
	{
		return filepath;
	}
	public void Setusernumberadd(String obj)
	{
		usernumberadd=obj;
	}
	
	public String Getusernumberadd()
	{
		return usernumberadd;
	}
	public void Setusernameadd(String obj)
	{
		usernameadd=obj;
	}
	public String Getusernameadd()
	{
		return usernameadd;
	}
	public void SetFilethumbpath(String filep)
	{
		filethumbpath=filep;
	}
	public String GetFilethumbpath()
	{
		return filethumbpath;
	}
}
