/*
 * Keeps one shared Smack XMPP chat connection for the app and handles everything sent and received
 * over it. The constructor connects to the given host and port with TLS enabled, reopens the
 * shared DBAdapter and starts a timer that resends queued messages every minute. Outgoing messages
 * are wrapped in ResendMsg objects and held in the static resendmap, keyed by packet ID, until a
 * server ack or a client receipt removes them; file messages are uploaded over HTTP first and only
 * then sent. A login through setlogin or SetReLogin must follow a successful connect, and it calls
 * setConnection, which registers the listeners that run stream-management resume and counting and
 * pass each incoming chat message to Process_xmpp_packetfunc. The static connection, database and
 * resendmap are shared by all instances, and most code touches them under createxmppLock,
 * createdbLock or createresendmapLock.
 */
package com.Valbetor.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateUtils;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.ui.GetPhoneBook;
import com.Valbetor.ui.SipHome;
import com.Valbetor.ui.chat_session;
import com.Valbetor.ui.startup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.A_number;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.enable_packet;
import org.jivesoftware.smack.packet.r_number;
import org.jivesoftware.smack.packet.resume_packet;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.StringUtils;

public class xmppsetting {
	/**
	 * Log tag used by every Log call in this class.
	 */
	public static final String THIS_FILE = "xmppsetting";
	/**
	 * Context used for resources, preferences, broadcasts and system services. It is null when the
	 * no-argument constructor is used, so most instance methods need the three-argument
	 * constructor.
	 */
	public Context xmppcontext = null;
    public PreferencesProviderWrapper prefProviderWrapper;
    /**
     * Static so the static send helpers (sendPacket_Msg, sendPacket_Voice_Msg and the others)
     * reach the same connection. Each constructor call replaces it with a new XMPPConnection.
     */
    public static XMPPConnection connection;
    public String ipaddr = ""; 
    public int port = 0;
    /**
     * Shared chat database. The constructor closes and recreates it, and finalize closes it and
     * sets it to null; handlers that find it null or closed return without work.
     */
    public static DBAdapter database = null;
    /**
     * Local account name, read from the "username" preference with default "none". It is compared
     * with incoming sender numbers to drop our own echoed group messages and to avoid sending
     * receipts to ourselves.
     */
    public String getchatlocaluser = "";
    /**
     * Base URL of the file server with a trailing slash. sendfileToserver builds upload URLs from
     * it, and AddHttpurl_head puts it in front of incoming file URLs that lack it.
     */
    public String file_proxyaddress =  "";
    /**
     * Folder on external storage where downloaded thumbnails, icons and files are written before
     * they are decoded or recorded.
     */
    public String xmpp_chat_filepath = "";
    
    /**
     * Timer and task created by SetResendpacket and cancelled by finalize.
     */
    public Timer mTimer = null;
	public TimerTask mTimerTask = null;
	/**
	 * Stream-management reply listeners created in setConnection. Whichever of the resume or
	 * enable replies arrives first removes all three and sets them to null, so each login
	 * handshake runs once.
	 */
	public PacketListener packetListenerfail = null;
	public PacketListener packetListenerresume = null;
	public PacketListener packetListenerEnable = null;
	/**
	 * Packet ID to ResendMsg for every outgoing message not yet acknowledged. The timer resends
	 * each entry, ProcessACKRes removes it on a server ack, and the HTTP upload runnables put it
	 * back once the file is on the server.
	 */
	public static HashMap<String, Object> resendmap = new HashMap<String, Object>();
	/**
	 * Guards sends, connect, login and disconnect on the shared connection.
	 */
	public static Object createxmppLock = new Object();
	/**
	 * Guards resendmap, including the whole timer pass over it.
	 */
	public static Object createresendmapLock = new Object();
	/**
	 * Guards database calls; the same thread can enter it again, as handleDbUnsendMsg does.
	 */
	public static Object createdbLock = new Object();
	/**
	 * False makes the next timer pass reload unsent rows from the database; the pass sets it true,
	 * so this happens once per SetResendpacket call.
	 */
	public static boolean getdbunsendmsg = false;
	/**
	 * Account data shared by the static helpers. Names of 8 characters or fewer get countrycode
	 * added in front before "@" and xmpp_domain_name are appended.
	 */
	static public String xmpp_domain_name = "";
	static public String username = "";
	static public String password = "";
	static public String countrycode = "";
	
	/**
	 * Year/month folder prefix set by sendfileToserver for the most recent upload URL.
	 */
	public String date_str = "";
	/**
	 * Produces a year, slash, month, slash prefix, used as a folder segment in upload URLs.
	 */
	public DateFormat formatdate_abc = new SimpleDateFormat("yyyy/MM/");
	/**
	 * Set false right before the login presence is sent; the presence listener sets it true on the
	 * first presence it receives, so the resume or enable request goes out once per login.
	 */
	static public boolean Presenceavailable = true;
	/**
	 * Account that relays group traffic, from the "groupmaster" preference. Group messages and
	 * group receipts are addressed to it.
	 */
	public String groupmaster;
	/**
	 * Time of the last timer pass that found queued messages.
	 */
	public long sendtime_lastest = 0;
	/**
	 * Stream-management counters. send_number counts handshake and ack packets sent;
	 * receive_number counts handled messages; Presenc_receive_number counts presences since the
	 * last save. The sum receive_number plus Presenc_receive_number is what A_number packets
	 * report and what SaveReceiveNUmber stores.
	 */
	public int send_number = 0;
	public int receive_number = 0;
	public int Presenc_receive_number = 0;
	
	/**
	 * Last count reported by the server in an r_number request; kept when a request carries no
	 * number.
	 */
	public int service_req_number = 0;
	/**
	 * Time of the last save caused by an r_number request, so those saves happen at most once per
	 * 20 seconds.
	 */
	public long frist_send_r = 0;
	/**
	 * Kept so setConnection can remove the listener it added before adding a new one.
	 */
	public ConnectionListener ConnectionListener_run = null;
	/**
	 * Set when an unread-message notice is sent; Play_Chat_Ring stays silent for 10 seconds after
	 * it.
	 */
	public long frist_send_miss_call = 0;
    /**
     * Builds an instance with no context and no connection; only the static helpers work on such
     * an instance.
     */
    public xmppsetting(){
    
    }
    
    /**
     * Connects at once and leaves the instance ready for setlogin. On success it broadcasts "succ"
     * with connect "1", reopens the database and starts the resend timer; on an XMPPException it
     * broadcasts "fail" and neither opens the database nor starts the timer.
     */
    public xmppsetting(Context xmppcontext,String ipaddr, int port){
    	// A new connection starts with no pending messages, so entries queued for the old one are
    	// dropped; the map is static and shared.
    	synchronized (createresendmapLock) {
    		resendmap.clear();
		}
    	xmpp_chat_filepath = Environment.getExternalStorageDirectory().toString()+"/Valbetor/";
    	this.ipaddr = ipaddr;
    	this.port = port;
    	this.xmppcontext = xmppcontext;
    	file_proxyaddress  = this.xmppcontext.getResources().getString(R.string.file_proxyaddress)+"/";
    	this.prefProviderWrapper = new PreferencesProviderWrapper(xmppcontext);
    	xmpp_domain_name = this.xmppcontext.getResources().getString(R.string.xmpp_domain_name);
    	// A server address from SipHome longer than two characters replaces the domain from
    	// resources, and every recipient address built afterwards uses it.
    	if ( SipHome.xmpp_address1!= null && SipHome.xmpp_address1.length()>2 ) {
    		xmpp_domain_name = SipHome.xmpp_address1;
    		Log.i(THIS_FILE, " Connected to ip:"+ipaddr+" port:"+port);
    	}
		getchatlocaluser = prefProviderWrapper.getPreferenceStringValue("username", "none");
		groupmaster = this.prefProviderWrapper.getPreferenceStringValue("groupmaster", "groupmaster");
		countrycode = this.prefProviderWrapper.getPreferenceStringValue("countrycode", "none");
		
		// Reconnection is allowed, TLS is enabled when the server offers it, and self-signed
		// certificates are refused.
		ConnectionConfiguration connection_config = new ConnectionConfiguration(ipaddr, port);
		
		connection_config.setReconnectionAllowed(true);
		
		
		connection_config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		 
		Connection.DEBUG_ENABLED = false;
		connection_config.setDebuggerEnabled(true);
		connection_config.setSelfSignedCertificateEnabled(false);
		connection = new XMPPConnection(connection_config);
		if (connection != null) {
			try {
				Log.i(THIS_FILE," Connected to ip 1:"+ipaddr+" port:"+port);
				 // connect runs under createxmppLock so no send or login from another thread uses
				 // the connection while it is being made.
				 synchronized (createxmppLock) {
					 Log.i(THIS_FILE," Connected to ip 2:"+ipaddr+" port:"+port);
					 connection.connect();
					 Log.i(THIS_FILE," Connected to ip 3:"+ipaddr+" port:"+port);
					 SendNotifToHome_xmpp_chat("succ","",1);
				 }
				 Log.i(THIS_FILE," Connected to ip 1 ok:"+ipaddr+" port:"+port);
	             // Any adapter left from an earlier instance is closed and dropped, then a fresh
	             // one is made and opened. If open throws SQLException the connection is dropped
	             // and database stays null, which makes the database-dependent handlers return
	             // early.
	             if (database != null) {
	            	 synchronized (createdbLock) {
	            		 if (database.isOpen()) {
		            		database.close();
						}
	            		 database = null;
					}
	             }
	             if (database == null) {
	            	 database = new DBAdapter(xmppcontext);
	    		 }	 
	    		 synchronized (createdbLock) {
	    			 try {
	    				 database.open();
	    			 }catch (SQLException e) {
	    				 setdisconnect();
	    				database = null;
	    			 }
	    		 }
	    	     // The timer starts only after a successful connect; a failed connect leaves no
	    	     // timer running for this instance.
	    	     SetResendpacket();
	    	     Log.i(THIS_FILE, " getKeystorePath :" + connection_config.getKeystorePath());
	    	     Log.i(THIS_FILE, " getKeystoreType :" + connection_config.getKeystoreType());
	    	     Log.i(THIS_FILE, " SecurityMode :" + connection_config.getSecurityMode());
	    	     Log.i(THIS_FILE, " istls :" + connection.isUsingTLS());
	    	     Log.i(THIS_FILE, " Connected to " + connection.getHost());
			} catch (XMPPException e) {
				SendNotifToHome_xmpp_chat("fail","",0);
				Log.e(THIS_FILE, " Failed to connect to "+ connection.getHost());
				Log.e(THIS_FILE,e.toString());
			}
		}
    }
    
    /**
     * Second delivery update for a server ack, run one second after ProcessACKRes on its own
     * thread. It sets the history row with this packet ID to status "D" whether or not the entry
     * is still queued, then removes any remaining resendmap entry. Always returns 0.
     */
    private int ProcessACKRes1(String PacketID) {
    	if (PacketID != null && database != null && database.isOpen()) {
    		Log.i(THIS_FILE, "ProcessACKRes1 PacketID:"+PacketID);
    		boolean updatestaus;
    		synchronized (createdbLock) {
    			updatestaus = database.updateOnechathistorystaus(PacketID, "D");
			}
    		Log.i(THIS_FILE, "ProcessACKRes1 updatestaus:"+updatestaus);
    		Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
    		// A true update result sends a plain refresh ("notify-change"); otherwise the intent
    		// carries the message ID and status "D" ("notify-update") so the UI can change that
    		// row itself.
    		if (updatestaus) {
    			intent.putExtra("notify", "notify-change");
			}else {
				intent.putExtra("notify", "notify-update");
				intent.putExtra("statue", "D");
				intent.putExtra("msgid", PacketID);
			}
    		xmppcontext.sendBroadcast(intent);
    		synchronized (createresendmapLock) {
    			if (resendmap.get(PacketID) != null) {
    				resendmap.remove(PacketID);
				}
			}
    		return 0;
		}
    	Log.i(THIS_FILE, "ProcessACKRes1 fail database:"+database);
    	return 0;
    }
    
    /**
     * Handles a server ack. The history row is set to "D" and a broadcast sent only when the
     * packet ID is still in resendmap; the entry is removed in every case where the ID is not
     * null. Always returns 0.
     */
    private int ProcessACKRes(Message mes) {
    	if (mes != null && database != null && database.isOpen()) {
    		if (mes.getPacketID() != null) {
    			Object pending;
    			synchronized (createresendmapLock) {
    				pending = resendmap.get(mes.getPacketID());
    			}
    			if (pending != null) {
    				boolean updatestaus;
    				synchronized (createdbLock) {
    					updatestaus = database.updateOnechathistorystaus(mes.getPacketID(), "D");
					}
    				Log.i(THIS_FILE, "ProcessACKRes updatestaus:"+updatestaus);
    				Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
    				if (updatestaus) {
    					intent.putExtra("notify", "notify-change");
					}else {
						intent.putExtra("notify", "notify-update");
						intent.putExtra("statue", "D");
						intent.putExtra("msgid", mes.getPacketID());
					}
    				xmppcontext.sendBroadcast(intent);
				}
    			synchronized (createresendmapLock) {
    				resendmap.remove(mes.getPacketID());
				}
			}
    		Log.i(THIS_FILE, "ProcessACKRes mesg:"+mes.toXML());
    		return 0;
		}
    	Log.i(THIS_FILE, "ProcessACKRes fail database:"+database);
    	return 0;
    }
    
    /**
     * Handles a receipt sent back by the recipient: the history row for the packet ID gets status
     * "E", read-after-delivered. For a group message the receipt sender's number is also recorded
     * with updategroupReadNumber. The resendmap is not touched here, since the server ack already
     * removed the entry.
     */
    private int ProcessClientreceipt(Message mes, String groupname, String receiptnumber) {
    	if (mes == null || database == null || !database.isOpen()) {
			return 0;
		}
    	if (mes.getPacketID() != null) {
    		boolean updatestaus;
    		synchronized (createdbLock) {
    			updatestaus = database.updateOnechathistorystaus(mes.getPacketID(), "E");
			}
    		if (groupname != null && groupname.length() > 0 && receiptnumber != null && receiptnumber.length() > 0) {
    			database.updategroupReadNumber(mes.getPacketID(), 1, receiptnumber);
			}
    		Log.i(THIS_FILE, "ProcessClientreceipt updatestaus:"+updatestaus+" receiptnumber:"+receiptnumber);
    		Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
    		if (updatestaus) {
    			intent.putExtra("notify", "notify-change");
			}else {
				intent.putExtra("notify", "notify-update");
				intent.putExtra("statue", "E");
				intent.putExtra("msgid", mes.getPacketID());
			}
    		xmppcontext.sendBroadcast(intent);
		}
    	return 0;
    }
    
    /**
     * Builds a chat message and only queues it in resendmap; nothing is sent here, so it goes out
     * on the next timer pass. Returns -1 when the user or the text is null, else 0. Example:
     * "12345678" with countrycode "44" becomes "4412345678" plus "@" and the domain, while a
     * nine-character name is used as given.
     */
    public int SetSendpacketMsg(String UserName,String outgoing_message, String Subject,HashMap<String, Object> Body) {
    	if (UserName==null || outgoing_message==null) {
    		Log.i(THIS_FILE,"fail Sending text [" + outgoing_message + "] to [" + UserName + "] Subject:" + Subject);
			return -1;
		}
		if (UserName.length()<=8) {
			UserName = countrycode + UserName;
		}
		String sendername = UserName+"@"+xmpp_domain_name;
		
		Log.i(THIS_FILE,"Sending text [" + outgoing_message + "] to [" + sendername + "] Subject:" + Subject);
		Message msg = new Message(sendername, Message.Type.chat);
		msg.setTo(sendername);
		String uploadresult = ""; 
		// Known Body keys become message attributes. The "thumnailurl" key is written under the
		// attribute name "thumbnailurl", and a "thumbnailurl" key, checked later, overwrites it.
		if (Body!=null && Body.size() > 0) {
			if (Body.get("msgid")!= null) {
				msg.setPacketID((String)Body.get("msgid"));
			}
			if (Body.get("groupmsgfrom")!=null) 
			 msg.setAttribute("groupmsgfrom", Body.get("groupmsgfrom"));
			if (Body.get("uploadresult")!=null) 
			 uploadresult = (String) Body.get("uploadresult");
			if (Body.get("subject")!=null) 
			 msg.setAttribute("subject", Body.get("subject"));
			if (Body.get("geolocation")!=null) 
			  msg.setAttribute("geolocation",Body.get("geolocation"));
			 if (Body.get("thumnailurl")!=null)
			 msg.setAttribute("thumbnailurl",Body.get("thumnailurl"));
			 if (Body.get("filesize")!=null)
			 msg.setAttribute("filesize",Body.get("filesize"));
			 if (Body.get("fileurl")!=null)
			  msg.setAttribute("fileurl",Body.get("fileurl"));
			 if (Body.get("receipt")!=null)
				 msg.setAttribute("receipt",Body.get("receipt"));
			 if (Body.get("filetype")!=null)
				 msg.setAttribute("filetype",Body.get("filetype"));
			 if (Body.get("thumbnailurl")!=null)
				 msg.setAttribute("thumbnailurl",Body.get("thumbnailurl"));
			 if (Body.get("groupinfo")!=null)
				 msg.setAttribute("groupinfo",Body.get("groupinfo"));
			 if (Body.get("groupname")!=null)
				 msg.setAttribute("groupname",Body.get("groupname"));
			 if (Body.get("piclist")!=null)
				 msg.setAttribute("piclist",Body.get("piclist"));
		}
		
		// The subject element is taken from Body's "subject", which can be null.
		if (Body!=null) {
			msg.setSubject((String)Body.get("subject"));
		}
		msg.setBody(outgoing_message);
		Log.i(THIS_FILE,"sendPacket_Msg getPacketID:"+msg.getPacketID());
		ResendMsg msg1 = null;
		// uploadresult "false" is what handleDbUnsendMsg passes for rows with status "H"; such a
		// message is queued with false so the timer uploads its file before sending.
		if (uploadresult != null && uploadresult.equalsIgnoreCase("false")) {
			msg1 = new ResendMsg(msg,false);
		}else {
			msg1 = new ResendMsg(msg,true);
		}	
		// File paths and the added-member name and number stay on the ResendMsg and are not
		// written into the message. sendfileToserver uses the paths, SendMissMsgToGroup the member
		// details.
		if (Body!=null){
			if (Body.get("filepath") != null) {
				msg1.SetFilePath((String) Body.get("filepath"));
			}
			if (Body.get("filethumbpath") != null) {
				msg1.SetFilethumbpath((String) Body.get("filethumbpath"));
			}
			if (Body.get("usernameadd") != null) {
				msg1.Setusernameadd((String) Body.get("usernameadd"));
			}
			if (Body.get("usernumberadd") != null) {
				msg1.Setusernumberadd((String) Body.get("usernumberadd"));
			}
		}
		// An existing entry with the same packet ID is replaced, so re-queuing a message from the
		// database does not duplicate it.
		synchronized (createresendmapLock) {
		  resendmap.put(msg.getPacketID(), msg1);
		}  
		return 0;
    }
    
    /**
     * Re-queues every row GetUnSendSuccMsg returns through SetSendpacketMsg, so messages left from
     * an earlier run go out again. It holds createdbLock for the whole loop, and the nested
     * synchronized blocks on the same lock just enter again. Columns used: 1 chat name, 20 number,
     * 4 text, 5 type, 7 status, 8 packet ID, 12 blob, 15 location, 18 group flag, 23 and 24 added
     * member name and number.
     */
    private void handleDbUnsendMsg() {
    	Log.d(THIS_FILE, "handleDbUnsendMsg -----------abc......");
    	if (database == null) {
			return;
		}
    	String username = "";
    	String usernumber = ""; 
    	String msg = "";
    	String sendtype = "";
     	String msgstatus = "";
    	String packetid = "";
    	String isgroupstatue = "";
    	String usernameadd = ""; 
    	String usernumberadd = "";
    	Cursor cursor;
    	synchronized (createdbLock) {
    		cursor = database.GetUnSendSuccMsg();
    	if (cursor != null ) {
    		Log.i(THIS_FILE,"handleDbUnsendMsg count:"+cursor.getCount());
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			for (int i = 0;i<cursor.getCount();i++) {
    				username = cursor.getString(1);
        			usernumber = cursor.getString(20);
		 			msg = cursor.getString(4);
		 			sendtype = cursor.getString(5);
		 			msgstatus = cursor.getString(7);
		 			packetid = cursor.getString(8);
		 			usernameadd = cursor.getString(23);
		 			usernumberadd = cursor.getString(24);
		 			// rows without message id or type can't be resent; mark them as delivered
		 			if (packetid == null || packetid.length()==0 || sendtype == null ||sendtype.length()==0) {
						Log.i(THIS_FILE,"handleDbUnsendMsg msgid:"+packetid+" sendnumber:"+usernumber);
						synchronized (createdbLock) {
						  database.updateOnechathistorystaus(packetid, "D");
						}
						cursor.moveToNext();
						continue;
					}
        			String geolocation = cursor.getString(15);
        			isgroupstatue = cursor.getString(18);
        			byte[] databuffer = cursor.getBlob(12);
   				    if (sendtype == null) {
						Log.i(THIS_FILE,"handleDbUnsendMsg msgid:"+packetid+" sendtype:"+sendtype);
        				cursor.moveToNext();
        				continue;
					}
   				    HashMap<String, Object> Body = new HashMap<String, Object>();
					Body.put("msgid", packetid);
					Body.put("uploadresult", "true");
					Body.put("subject", sendtype);
    			    Body.put("geolocation",geolocation);	
    			    // For group rows (flag "1") the chat name is the group name; it becomes the
    			    // groupname attribute, which makes the timer route the message through
    			    // SendMissMsgToGroup. The added-member pair is passed only when both values
    			    // are non-empty.
    			    if (isgroupstatue!=null && isgroupstatue.equalsIgnoreCase("1")){
    			    	if (usernameadd!=null && usernameadd.length()>0 && usernumberadd!=null && usernumberadd.length()>0) {
							Body.put("usernameadd",usernameadd);
							Body.put("usernumberadd",usernumberadd);
						}
    					
    					Body.put("groupname",username);
    			    	 Log.d(THIS_FILE, "SetResendpacket runing...... is group :" + isgroupstatue);
    			    }
					// Status "H" marks a row whose file upload failed, so it is queued as not
					// uploaded.
					if (msgstatus != null && msgstatus.equalsIgnoreCase("H")) {
						Body.put("uploadresult", "false");
				    	Log.d(THIS_FILE, "SetResendpacket updateubducator file send fail:"+msgstatus);
					}
					// Types 3 to 6 carry files. From GetFileInfo's first row the columns used are
					// 2 type, 3 size, 4 URL, 5 local path, 8 thumbnail URL and 9 local thumbnail
					// path; missing values become "0" for the size and "" for the rest.
					if (sendtype.equals("3") || sendtype.equals("4") ||sendtype.equals("5") ||sendtype.equals("6") ) {
				    	 Cursor cursor1 = database.GetFileInfo(username, packetid);
				    	 if (cursor1 != null) {
							if (cursor1.getCount() > 0 ) {
								cursor1.moveToFirst();
								String filepath = cursor1.getString(5);
								String filethumpath = cursor1.getString(9);
								String fileurl = cursor1.getString(4);
								String thumnailurl = cursor1.getString(8);
								String filesize = cursor1.getString(3);
								String filetype = cursor1.getString(2);
							    if (filesize == null) {
									filesize = "0";
								} 
							    if (fileurl ==null) {
									fileurl="";
								}
							    if (thumnailurl ==null) {
							    	thumnailurl="";
							    }
							    if (filetype ==null) {
							    	filetype="";
							    }
				    			Body.put("filepath", filepath);
				    			Body.put("filethumbpath", filethumpath);
				    			Body.put("filesize", filesize);
				    			Body.put("fileurl", fileurl);
				    			Body.put("thumbnailurl", thumnailurl);
				    			Body.put("filetype", filetype);
				    			Body.put("filepath", filepath);
							}
				    		cursor1.close();
						} 
					}
					// SMS rows are sent to "System Administrator" with the number in front of the
					// text. The code cuts the first five characters, the length of "<SMS>":
					// "<SMS>5551234" with text "hi" gives "[5551234]hi". The new name is longer
					// than 8 characters, so no country code is added.
					if (usernumber != null && usernumber.indexOf("<SMS>")>=0) {
						int sms = usernumber.indexOf("<SMS>");
						String number = usernumber.substring(5);
						msg = "["+number+"]"+msg;
						usernumber = "System Administrator";
					}
    			    SetSendpacketMsg(usernumber, msg, sendtype, Body);
    			    cursor.moveToNext();
				}	
    		}
    		cursor.close();
		}
    	}
	}
    
    /**
     * Starts the HTTP upload for a queued file message whose upload has not finished, after
     * writing into the message the URL the file will have on the server. Subjects 3 and 4 upload
     * one file; 5 and 6 need both the file and its thumbnail. If the subject matches none of these
     * or the local file is missing, nothing happens and the entry stays queued for the next pass.
     */
    private void sendfileToserver(String Subject,ResendMsg resendmsg) {
    	Log.d(THIS_FILE, "sendfileToserver :"+Subject);
    	if (Subject == null || resendmsg == null) {
			return;
		}
    	if ( Subject.equalsIgnoreCase("4") || Subject.equalsIgnoreCase("3") ) {
    		Log.d(THIS_FILE, "sendfileToserver GetFilePath:"+resendmsg.GetFilePath());
			if (resendmsg.GetFilePath() != null && resendmsg.GetFilePath().length()>=0) {
	    		File file = new File(resendmsg.GetFilePath());
	    		if (file.exists()) {
	    			long FileLen = file.length()/1024;
	    			
	    			String Filename = "";
	    			// The URL is file_proxyaddress, the year/month prefix and the file name. A
	    			// file named "note.mp3" gives the prefix followed by "note", since ".mp3" is
	    			// removed. An empty name is replaced by the MD5 hex of the prefix.
	    			String[] filearr = resendmsg.GetFilePath().split("\\/");
	    			if (filearr.length > 0) {
	    				Filename = filearr[filearr.length-1];
					}
	    			long mDateTaken = System.currentTimeMillis();
    				date_str = this.formatdate_abc.format(new Date(mDateTaken));
	    			if (Filename == null || Filename.length() == 0) {
						Filename = gethashstring(date_str);
					}
					String fileurls = file_proxyaddress+date_str+Filename;
	    			if (fileurls!=null) {
	    				fileurls = fileurls.replace(".mp3", "");
					}
	    			// Subject 3 puts the URL in thumbnailurl and subject 4 in fileurl.
	    			if (Subject.equalsIgnoreCase("3")) {
	    				resendmsg.sendmsg.setAttribute("thumbnailurl", fileurls);
					}else {
						resendmsg.sendmsg.setAttribute("fileurl", fileurls);
					}
	    			// Putting the entry back under its own packet ID replaces the value without
	    			// changing the map size, so the timer pass calling this does not stop at its
	    			// size check.
	    			resendmsg.SetLastSendTime1();
	    			resendmap.put(resendmsg.sendmsg.getPacketID(), resendmsg);
	    			Log.d(THIS_FILE, "sendfileToserver SendSendfailFileToServerByHttp GetFilePath:"+resendmsg.GetFilePath());
					SendSendfailFileToServerByHttp SendSendfailFile= new SendSendfailFileToServerByHttp(resendmsg.GetFilePath(),resendmsg);
  	  				new Thread(SendSendfailFile).start();	
	    			return;
				}
			}
		}
    	if ( (Subject.equalsIgnoreCase("5") || Subject.equalsIgnoreCase("6")) ) {
			if (resendmsg.GetFilePath() != null && resendmsg.GetFilePath().length()>=0 &&  resendmsg.GetFilethumbpath() != null && resendmsg.GetFilethumbpath().length()>=0) {
	    		File file = new File(resendmsg.GetFilePath());
	    		if (file.exists()) {
	    			long FileLen = file.length()/1024;
	    			String thumbnailurl = "";
	    			// Both names come from the last path segment. If the file name is empty, both
	    			// take the MD5 of the prefix, the thumbnail with "tbm" in front. ".mp4" and
	    			// ".jpg" are then removed from both URLs, so "clip.mp4" becomes the prefix
	    			// plus "clip".
	    			String[] filethumbarr = resendmsg.GetFilethumbpath().split("\\/");
	    			if (filethumbarr.length > 0) {
	    				thumbnailurl = filethumbarr[filethumbarr.length-1];
					}
	    			String Filename = "";
	    			String[] filepatharr = resendmsg.GetFilePath().split("\\/");
	    			if (filepatharr.length > 0) {
	    				Filename = filepatharr[filepatharr.length-1];
					}
	    			long mDateTaken = System.currentTimeMillis();
    				date_str = this.formatdate_abc.format(new Date(mDateTaken));
    				if (Filename == null || Filename.length() == 0) {
						Filename = gethashstring(date_str);
						thumbnailurl = "tbm"+Filename;
					}
					String fileurls = file_proxyaddress+date_str+Filename;
					String thumnailurls = file_proxyaddress+date_str+thumbnailurl;
					if (fileurls!=null) {
						fileurls = fileurls.replace(".mp4", "");
						fileurls = fileurls.replace(".jpg", "");
					}
					if (thumnailurls!=null) {
						thumnailurls = thumnailurls.replace(".mp4", "");
						thumnailurls = thumnailurls.replace(".jpg", "");
					}
					synchronized (createresendmapLock) {
						resendmsg.sendmsg.setAttribute("fileurl", fileurls);
						resendmsg.sendmsg.setAttribute("thumbnailurl", thumnailurls);
						
						resendmsg.SetLastSendTime1();
						resendmap.put(resendmsg.sendmsg.getPacketID(), resendmsg);
					}
	    			Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilePath:"+resendmsg.GetFilePath());
	    			Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilethumbpath:"+resendmsg.GetFilethumbpath());
	            	// The upload thread sends the thumbnail and then the file, and marks the
	            	// message uploaded only when both succeed.
	            	SendImageToServerByHttp  SendImageToServer = new SendImageToServerByHttp(resendmsg.GetFilethumbpath(),resendmsg.GetFilePath(),resendmsg);
  	  				new Thread(SendImageToServer).start();
	    			return;
				}
			}
		}
    	
    }
    
    /**
     * Sends a group message once, to the group master, instead of to each member. The message is
     * addressed to groupmaster with groupmsgfrom set to the local user. Group data is read with
     * GetGroupInfoBygroupname; nothing is sent when it returns null or no row, and the member list
     * in column 3 is only logged.
     */
    public void SendMissMsgToGroup(ResendMsg resendmsg,String groupname) {
    	Log.d(THIS_FILE, "SendMissMsgToGroup groupname :"+groupname);
    	Cursor cursor;
    	synchronized (createdbLock) {
    		cursor = database.GetGroupInfoBygroupname(groupname);
		}
    	String usernameadd =  resendmsg.Getusernameadd();
    	String usernumberadd =  resendmsg.Getusernumberadd();
    	if (cursor!=null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String usernumber = cursor.getString(3);
				if (usernumber == null) {
					usernumber = "";
				}
				String[] filearr = usernumber.split(",");
    			Log.d(THIS_FILE, "SendMissMsgToGroup SendGroupnumber :"+usernumber+" usernameadd:"+usernameadd+" usernumberadd:"+usernumberadd);
    			if (filearr!=null) {
    				String sendername = this.groupmaster+"@"+xmpp_domain_name;
    				// This is the Message held in resendmap, so the changed address, sender and
    				// body remain on later resends.
    				Message msg = resendmsg.sendmsg;
    				msg.setAttribute("groupmsgfrom",getchatlocaluser);
					msg.setTo(sendername);
    				synchronized (createxmppLock) {
    					// When the entry carries both an added member name and number, the body
    					// becomes that name followed by the join text from resources.
    					if (usernameadd!=null && usernameadd.length()>0 && usernumberadd!=null && usernumberadd.length()>0) {
      					  String outgoing_message = usernameadd+xmppcontext.getResources().getString(R.string.xmpp_add_group_join);
    					  String Language = msg.getLanguage();
  						  msg.removeBody(Language);
    					  msg.setBody(outgoing_message);
    					  connection.sendPacket(msg);
  						}else {
  							connection.sendPacket(msg);
  						}
					}
    				Log.d(THIS_FILE, "SendMissMsgToGroup group :"+msg.toXML()+" send to number:"+this.groupmaster);
				}
			}
			cursor.close();
		}
    	
    }
	// Resends every pending message once a minute while logged in.
	private void SetResendpacket(){
		// Reset so the first pass of the new timer reloads unsent rows from the database.
		getdbunsendmsg = false;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
		@Override
		public void run() {		 	
			 	 Log.d(THIS_FILE, "SetResendpacket runing......");
			 	 // Each pass does nothing without a live connection, a completed login and a
			 	 // connected network, so queued messages wait rather than fail.
			 	 if (connection == null || !connection.isConnected()) {
					return;
				}
			 	 if (have_loging != 1) {
				   return;
			     }
			 	 
			 	 if (!isNetworkAvailable(xmppcontext)) {
					return;
			 	 }
			 	 if (getdbunsendmsg == false) {
			 		 getdbunsendmsg = true;
			 		 handleDbUnsendMsg();
			 	 }
			 	
			 	 // Read without the lock; an empty map ends the pass early.
			 	 if (resendmap.size() == 0){
			 		return;
			 	 }
			 	 long nowtime = System.currentTimeMillis();
			 	 sendtime_lastest = System.currentTimeMillis();
			 	 
				// The whole pass runs under createresendmapLock, so acks and new sends from other
				// threads wait until it ends.
				synchronized (createresendmapLock) {
					int count = resendmap.size();
			 		Set<Map.Entry<String, Object>> entrySet = resendmap.entrySet();  
			 		for (Map.Entry<String, Object> entry : entrySet) {  
						Log.i(THIS_FILE,"SetResendpacket processing id :"+ entry.getKey());
						ResendMsg resend = (ResendMsg)entry.getValue();
						// Each entry's last-send time is updated, including entries skipped for
						// having no subject.
						resend.SetLastSendTime();
						if (have_loging == 1 && connection != null) {
							String Subject = (String) resend.sendmsg.getAttribute("subject");
							// Entries with no "subject" attribute are never sent by the timer.
							if (Subject == null) {
								continue;
							}
							// File subjects 3 to 6 are sent only after their upload succeeded;
							// otherwise this pass starts the upload and the message goes out on a
							// later pass.
							if (Subject.equals("3") || Subject.equals("4") ||Subject.equals("5") ||Subject.equals("6") ) {
								if (resend.fileuploadsucc) {
					 				String groupname = (String) resend.sendmsg.getAttribute("groupname");
									if (groupname!=null && groupname.length() > 0) {
										SendMissMsgToGroup (resend,groupname);
									}else {
										Log.d(THIS_FILE, "Resendpacket :"+resend.sendmsg.toXML());
						 				connection.sendPacket(resend.sendmsg);
									}
								 }else {
							 		  sendfileToserver(Subject,resend);
								 }
							}else {
								String groupname = (String) resend.sendmsg.getAttribute("groupname");
								if (groupname!=null && groupname.length() > 0) {
									SendMissMsgToGroup (resend,groupname);
								}else {
									Log.d(THIS_FILE, "Resendpacket :"+resend.sendmsg.toXML());
					 				connection.sendPacket(resend.sendmsg);
								}
							}
						}
						// Stops the pass if the map changed size during an entry, since iterating
						// a HashMap after a structural change throws
						// ConcurrentModificationException.
						if (count != resendmap.size() ) {
							break;
						}
					}
				}
				
			}
		};
    
		// First pass after 5 seconds, then every 60 seconds.
		mTimer.schedule(mTimerTask, 5000, 1000*60);
    }
    
	/**
	 * Runs when the object is collected. It stops the timer; if the connection is live it saves
	 * the count, sends a final A_number, an unavailable presence and disconnects, then clears the
	 * static connection; then it closes the static database. Both are shared, so this affects
	 * every instance.
	 */
	public void finalize()
	{
		if (mTimer!=null) {
			 mTimer.cancel();
			 mTimer = null;
		}
		if (mTimerTask!=null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if ( connection != null && connection.isConnected()) {
			SaveReceiveNUmber();
			A_number a_num = new A_number(""+(receive_number+Presenc_receive_number));
			connection.sendPacket(a_num);
			Presence presence = new Presence(Presence.Type.unavailable);
		    connection.sendPacket(presence);
		    connection.disconnect();
  		    connection = null;
		}
		if (database != null ) {
			synchronized (createdbLock) {
			  database.close();
		      database = null;
			}
        }
	}
	
    /**
     * Closes the session cleanly: saves the received count, tells the server the total count,
     * sends an unavailable presence, then disconnects. The connection object is kept, so
     * xmppreconnect can connect it again.
     */
    public void setdisconnect() {
		if ( connection == null || !connection.isConnected()) {
			return;
		}
		SaveReceiveNUmber();
		synchronized (createxmppLock) {
			A_number a_num = new A_number(""+(receive_number+Presenc_receive_number));
			connection.sendPacket(a_num);
			Presence presence = new Presence(Presence.Type.unavailable);
		    connection.sendPacket(presence);
			connection.disconnect();
		}
		
    }
    
    /**
     * 1 after a login succeeds, 0 after a login fails. The timer sends nothing unless it is 1.
     */
    public int have_loging = 0;
    
    /**
     * Set to 1 by setUnregister.
     */
    public int re_connect = 0;
    
    public void setUnregister() {
    	re_connect = 1;
    	Log.d(THIS_FILE, "reconnect setUnregister re_connect:"+re_connect);
    }

    /**
     * A random UUID without dashes, 32 hex characters.
     */
    public static String newRandomUUID() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
    
    /**
     * Reconnects the existing connection object: does nothing without a network, disconnects first
     * if still connected, connects under the lock, reopens the database if it is null or closed,
     * then logs in again through SetReLogin. The timer started by the constructor is left running.
     */
    public void xmppreconnect()
    {
    	boolean isnetworkavailable = isNetworkAvailable(xmppcontext);
		if (!isnetworkavailable) {
			Log.i(THIS_FILE, "xmppreconnect isNetworkAvailable is false ");
			return;
		}
		
    	String address = ipaddr;
    	int port3 = port;
		ConnectionConfiguration connection_config = new ConnectionConfiguration(address, port3);
		connection_config.setReconnectionAllowed(true);
		connection_config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		Connection.DEBUG_ENABLED = false;
		connection_config.setDebuggerEnabled(true);
		connection_config.setSelfSignedCertificateEnabled(false);
		if ( connection != null && connection.isConnected()) {
			setdisconnect();
		}
		try {
			if (connection != null) {
				synchronized (createxmppLock) {
			      Log.i(THIS_FILE,"xmppreconnect to start ->>>"+xmppsetting.connection.getHost());
			      connection.connect();
			      Log.i(THIS_FILE,"xmppreconnect to end <<<--"+xmppsetting.connection.getHost());
				  // Broadcasts "succ" with connect "1", the same as the constructor.
				  SendNotifToHome_xmpp_chat("succ","",1);
				}
				// A failed open drops the connection again and leaves database null, as in the
				// constructor.
				if (database == null || !database.isOpen()) {
					database = new DBAdapter(this.xmppcontext);
					synchronized (createdbLock) {
						try {
							database.open();
						}catch (SQLException e) {
							 setdisconnect();
							database = null;
						}
					}
				}else {
					synchronized (createdbLock) {
					}
				}
				SetReLogin();
				Log.i(THIS_FILE, " xmppreconnect to  " + xmppsetting.connection.getHost());
			}
		} catch (XMPPException e) {
			SendNotifToHome_xmpp_chat("fail","",0);
			Log.e(THIS_FILE, " Failed to xmppreconnect to "+ xmppsetting.connection.getHost());
			Log.e(THIS_FILE,e.toString());
		}
    	
    }
    
    /**
     * Logs in again with the stored static credentials and restarts the session handshake. Returns
     * early without a network, with an empty username, a null password or no connection. An
     * XMPPException broadcasts "fail" and clears have_loging.
     */
    public void SetReLogin()
	{
    	
		boolean isnetworkavailable = isNetworkAvailable(xmppcontext);
		if (!isnetworkavailable) {
			Log.i(THIS_FILE, " SetReLogin isNetworkAvailable is false ");
			return;
		}
		if (xmppsetting.username == null || xmppsetting.username.length()==0) {
			return;
		}
		if (password == null) {
			return;
		}
		if (connection == null) {
			return;
		}
  	    try {
  	    	Log.i(THIS_FILE,"SetReLogin---"+xmppsetting.username);
  	    	synchronized (createxmppLock) {
  	   	      if (!connection.isConnected()) {
	      			return;
  	    	  }
	      	  // Login runs only while no user is bound; if the connection is already logged in,
	      	  // only have_loging and the broadcast are set. IllegalStateException from login is
	      	  // caught and logged.
	      	  if (connection.getUser() == null) {
	      	    try {
	      		  connection.login(xmppsetting.username, password);
					
	      	    }catch (IllegalStateException  e) {
				     Log.e("MessagingService", "Already Logged in as " + connection.getUser());
				}
				Log.i("MessagingService","Logged in as " + connection.getUser());
	      	  }
	      	  SendNotifToHome_xmpp_chat("succ","",0);
	      	  have_loging = 1;
  	    	  
  	    	}
	      	// Listeners are registered again after each login, because setConnection clears all
	      	// packet listeners first.
	      	setConnection();
	      	Log.i(THIS_FILE,"SetReLogin in as " + connection.getUser());
	        // Presenceavailable is cleared before the available presence, so the presence listener
	        // sends the resume or enable request when the server's presence arrives.
	        if (connection.getUser() != null) {
				 Presenceavailable = false;
				 Presenc_receive_number = 0;
			     send_number++;
			     Presence presence = new Presence(Presence.Type.available);
			     connection.sendPacket(presence);
			}
	     }catch (XMPPException e) {
			 SendNotifToHome_xmpp_chat("fail","",0);
			 have_loging = 0;
			 Log.e(THIS_FILE, " Failed to log in as " + username);
			 Log.e(THIS_FILE,e.toString());
		}
  
	}
    
    public XMPPConnection getXmppConnect()
  	{
  		return connection;
  	}
    
    /**
     * Stores the credentials in the static fields used by SetReLogin; no login is made. Always
     * returns 0.
     */
    public int SetUsernamePwd(String username1,String password1)
	{
    	password = password1;
		username = username1;
	    return 0;
	 }

    
	/**
	 * Logs in on a connection that is already live, saving the credentials for later SetReLogin
	 * calls. Always returns 0, and does nothing for null arguments or a dropped connection. On an
	 * XMPPException it broadcasts "fail", clears have_loging and disconnects.
	 */
	public int setlogin(String username1,String password1)
	{
		if(username1==null || password1==null)
		{
			return 0;
		}
	    if ( connection != null && connection.isConnected()) {
    		password = password1;
    		username = username1;
    		Log.i(THIS_FILE,"Login---"+xmppsetting.username);	
    		try {
    			Log.i(THIS_FILE,"xmpp connect isConnected "+connection.isConnected());
    			try {
					Thread.sleep(1); 
			    } catch(InterruptedException ie){
			    	ie.printStackTrace();
			    }
    			// Connection state is checked again under the lock, since it may have dropped
    			// before the lock was taken.
    			synchronized (createxmppLock) {
    				 if (!connection.isConnected()) {
     	      			return 0;
     	    		  }
    				Log.i(THIS_FILE," login start username:"+username);
    				try {
						 connection.login(username, password);
					}catch (IllegalStateException e) {
						 Log.e("MessagingService", "Already Logged in as " + connection.getUser());
					}
    				Log.i("MessagingService","Logged in as " + connection.getUser());
    				Log.i(THIS_FILE," login ok username :"+username);
    				have_loging = 1;
    				
				}
    			SendNotifToHome_xmpp_chat("succ","",0);

    			setConnection();
    			Log.i(THIS_FILE,"Logged in as " + connection.getUser());
    			// After the 500 ms pause an available presence is sent only if a user is bound.
    			// Presenceavailable is cleared first, so the reply presence starts the resume or
    			// enable handshake.
    			try {
					Thread.sleep(500); 
			    } catch(InterruptedException ie){
			    	ie.printStackTrace();
			    }
    			if (connection.getUser() != null) {
    			     Presence presence = new Presence(Presence.Type.available);
    			     synchronized (createxmppLock) {
    			     Presenceavailable = false;
   				 	 Presenc_receive_number = 0;
   				 	 send_number++;
    			     connection.sendPacket(presence);
    			     }
    			}
        	} catch (XMPPException e) {
        		SendNotifToHome_xmpp_chat("fail","",0);
        		have_loging = 0;
        		setdisconnect();
        		Log.e(THIS_FILE, " Failed to log in as " + username);
        		Log.e(THIS_FILE,e.toString());
        	 }
    	}
    	return 0;
	}
    
    /**
     * Creates a Message only to take the packet ID that Smack generates for it; the message is
     * never sent. Callers can create a database row under this ID before sending with
     * sendPacket_Msg_use_packetID.
     */
    public static String GetpacketID() {
    	Message msg = new Message("10000000000@chat.example", Message.Type.chat);
    	return msg.getPacketID();
    }
    
    /**
     * Builds a chat message from Body's keys, queues it and sends it at once if connected,
     * returning its packet ID, or null when an argument or the connection is missing. Unlike
     * SetSendpacketMsg it also copies "image_url" and "stickername" and requires Body. Subject
     * "12", the receipt type, is not queued, so receipts are sent only once.
     */
    static public String sendPacket_Voice_Msg(String UserName,String outgoing_message, String Subject,HashMap<String, Object> Body) {
    	if (UserName==null || outgoing_message==null || Body == null) {
    		Log.i(THIS_FILE,"fail Sending text [" + outgoing_message + "] to [" + UserName + "] Subject:" + Subject);
			return null;
		}	
		if (UserName.length()<=8) {
			UserName = countrycode + UserName;
		}
		if (connection == null) {
			return null;
		}
		String sendername = UserName+"@"+xmpp_domain_name;
		
		Log.i(THIS_FILE,"Sending text [" + outgoing_message + "] to [" + sendername + "] Subject:" + Subject);
		Message msg = new Message(sendername, Message.Type.chat);
		msg.setTo(sendername);	
		String uploadresult = ""; 
		if (Body!=null && Body.size() > 0) {
			 if (Body.get("image_url") != null) {
				 msg.setAttribute("image_url", Body.get("image_url"));
			 }
			 if (Body.get("msgid")!= null) {
				msg.setPacketID((String)Body.get("msgid"));
			 }
			 if (Body.get("groupmsgfrom")!=null) 
				 msg.setAttribute("groupmsgfrom", Body.get("groupmsgfrom"));
			 if (Body.get("stickername")!=null) 
				 msg.setAttribute("stickername", Body.get("stickername"));
			 if (Body.get("uploadresult")!=null) 
			     uploadresult = (String) Body.get("uploadresult");
			 if (Body.get("subject")!=null) 
				 msg.setAttribute("subject", Body.get("subject"));
			 if (Body.get("geolocation")!=null) 
				 msg.setAttribute("geolocation",Body.get("geolocation"));
			 if (Body.get("thumnailurl")!=null)
			     msg.setAttribute("thumbnailurl",Body.get("thumnailurl"));
			 if (Body.get("filesize")!=null)
				 msg.setAttribute("filesize",Body.get("filesize"));
			 if (Body.get("fileurl")!=null)
				 msg.setAttribute("fileurl",Body.get("fileurl"));
			 if (Body.get("receipt")!=null)
			    msg.setAttribute("receipt",Body.get("receipt"));
			 if (Body.get("filetype")!=null)
			    msg.setAttribute("filetype",Body.get("filetype"));
			 if (Body.get("thumbnailurl")!=null)
			    msg.setAttribute("thumbnailurl",Body.get("thumbnailurl"));
			 if (Body.get("groupinfo")!=null)
			    msg.setAttribute("groupinfo",Body.get("groupinfo"));
			 if (Body.get("groupname")!=null)
			    msg.setAttribute("groupname",Body.get("groupname"));
			 if (Body.get("piclist")!=null)
			    msg.setAttribute("piclist",Body.get("piclist"));
		}
		
		if (Body!=null) {
			msg.setSubject((String)Body.get("subject"));
		}
		msg.setBody(outgoing_message);
		Log.i(THIS_FILE,"sendPacket_Msg:"+msg.toXML());
		Log.i(THIS_FILE,"sendPacket_Msg getPacketID:"+msg.getPacketID()+" uploadresult:"+uploadresult);
		ResendMsg msg1 = null;
		if (uploadresult != null && uploadresult.equalsIgnoreCase("false")) {
			msg1 = new ResendMsg(msg,false);
		}else {
			msg1 = new ResendMsg(msg,true);
		}
		if (Body!=null) {
			if (Body.get("filepath")!=null) {
				msg1.SetFilePath((String)Body.get("filepath"));
			}
			if (Body.get("filethumbpath")!=null) {
				msg1.SetFilethumbpath((String)Body.get("filethumbpath"));
			}
			if (Body.get("usernameadd")!=null) {
				msg1.Setusernameadd((String) Body.get("usernameadd"));
			}
			if (Body.get("usernumberadd")!=null) {
				msg1.Setusernumberadd((String) Body.get("usernumberadd"));
			}
		}
		synchronized (createresendmapLock) {
			if (Subject != null && !Subject.equals("12")) {
				resendmap.put(msg.getPacketID(), msg1);
			}
		}  
		// queued before it is sent, as the server's ack can come back before the next line runs
		if (connection.isConnected()) {
			if (uploadresult == null) {
				uploadresult = "";
			}
			synchronized (createxmppLock) {
				// Body's uploadresult "false" queues the message without sending it; the timer
				// uploads the file first and sends afterward.
				if (!uploadresult.equalsIgnoreCase("false")) {
					connection.sendPacket(msg);
				}
			}
		}

		return msg.getPacketID();
	}
	
    /**
     * Sends under a packet ID chosen by the caller, so a history row created earlier under that ID
     * is matched by the ack. The message is queued and sent at once if connected. Returns "" when
     * there is no connection or the ID is null.
     */
    static public String  sendPacket_Msg_use_packetID(String UserName,String outgoing_message, String Subject,String thumbnailurl, String packetID) {
		if (connection == null || packetID == null) {
			return "";
		}
	   if (UserName.length() <= 8) {
				
		  UserName = countrycode + UserName;
		}
		String sendername = UserName+"@"+xmpp_domain_name;
		Log.i(THIS_FILE,"Sending text [" + outgoing_message + "] to [" + sendername + "] Subject:" + Subject);
		Message msg = new Message(sendername, Message.Type.chat);
		msg.setPacketID(packetID);
		msg.setTo(sendername);	
		msg.setSubject(Subject);
		msg.setAttribute("subject", Subject);
		if (thumbnailurl != null) {
			msg.setAttribute("thumbnailurl",thumbnailurl);
		}
		msg.setBody(outgoing_message);
		Log.i(THIS_FILE,"sendPacket_Msg:"+msg.toXML());
		ResendMsg msg1 = new ResendMsg(msg);
        synchronized (createresendmapLock) {
		 resendmap.put(msg.getPacketID(), msg1);
		}  
		if (connection.isConnected()) {
		  synchronized (createxmppLock) {
			 connection.sendPacket(msg);
		   }
		}

		return msg.getPacketID();
	}
    
    /**
     * Sends a text message with a new packet ID, queues it for resending and returns the ID, or ""
     * when there is no connection or user. Short names that contain "SA" get no country code, so
     * "SA01" is used as given.
     */
    static public String sendPacket_Msg(String UserName,String outgoing_message, String Subject,String thumbnailurl) {
		if (connection == null || UserName == null) {
			Log.i(THIS_FILE,"fail Sending text [" + outgoing_message + "] to [" + UserName + "] Subject:" + Subject +" connection:"+connection);
			return "";

		}
		
		if (UserName.length() <= 8 && UserName.indexOf("SA")<0) {
			
			UserName = countrycode + UserName;
		}
		String sendername = UserName+"@"+xmpp_domain_name;
		Log.i(THIS_FILE,"Sending text [" + outgoing_message + "] to [" + sendername + "] Subject:" + Subject);
		Message msg = new Message(sendername, Message.Type.chat);
		msg.setTo(sendername);	
		msg.setSubject(Subject);
		msg.setAttribute("subject", Subject);
		if (thumbnailurl != null) {
			msg.setAttribute("thumbnailurl",thumbnailurl);
		}
		msg.setBody(outgoing_message);
		Log.i(THIS_FILE,"sendPacket_Msg:"+msg.toXML());
		ResendMsg msg1 = new ResendMsg(msg);
        synchronized (createresendmapLock) {
		  resendmap.put(msg.getPacketID(), msg1);
		}  
		if (connection.isConnected()) {
		  synchronized (createxmppLock) {
			 connection.sendPacket(msg);
		  }
		}

		return msg.getPacketID();
	}
	
	/**
	 * Sends a delivery receipt: attribute receipt "1", the given subject and group name, and the
	 * received message's own packet ID, so the sender's ProcessClientreceipt can find the row. It
	 * is not queued, and nothing is sent while disconnected. Returns -1 without a connection, else
	 * 0.
	 */
	static public int sendPacket_receipt_Msg1(String UserName,String outgoing_message, String Subject,String packetid,String groupname) {
		if (connection == null) {
			return -1;

		}
		if (UserName.length()<=8) {
			UserName = countrycode + UserName;
		}
		String sendername = UserName+"@"+xmpp_domain_name;
		Log.i(THIS_FILE,"Sending text [" + outgoing_message + "] to [" + sendername + "] Subject:" + Subject);
		Message msg = new Message(sendername, Message.Type.chat);
		msg.setTo(sendername);	
		msg.setAttribute("receipt","1");
		msg.setAttribute("subject", Subject);
		msg.setAttribute("groupname", groupname);
		msg.setPacketID(packetid);
		msg.setBody(outgoing_message);
		Log.d(THIS_FILE,"sendPacket_receipt_Msg:"+msg.toXML());
		if (connection.isConnected()) {
		  synchronized (createxmppLock) {
			 connection.sendPacket(msg);
		  }
		}
		return 0;
	}
	
	/**
	 * Reads a tagged value from a notifier body: the text between the first "[" after "filesize["
	 * and the next "]". "filesize[2048]" gives "2048"; without the tag it returns "", and null for
	 * a null body. Getmsgtype, Getfileurl and GetCallerName work the same way for their tags.
	 */
	private String Getfilesize(String body) {
		String ret = "";
		if (body ==null) {
			return null;
		}
		
		int index = body.indexOf("filesize[", 0);
		if (index >= 0) {
			int begin = body.indexOf("[", index);
			int end = body.indexOf("]", index);
			ret = body.substring(begin+1, end);
		}
		return ret;
	}
	
	private String Getmsgtype(String body) {
		String ret = "";
		if (body ==null) {
			return null;
		}
		
		int index = body.indexOf("msgtype[", 0);
		if (index >= 0) {
			int begin = body.indexOf("[", index);
			int end = body.indexOf("]", index);
			ret = body.substring(begin+1, end);
		}
		return ret;
	}
	
	private String Getfileurl(String body) {
		String ret = "";
		if (body ==null) {
			return null;
		}
		int index = body.indexOf("fileurl[", 0);
		if (index >= 0) {
			int begin = body.indexOf("[", index);
			int end = body.indexOf("]", index);
			ret = body.substring(begin+1, end);
		}
		return ret;
	}
	
	/**
	 * Adds file_proxyaddress in front unless the URL already contains it somewhere, so
	 * server-relative names become full URLs and full ones are left unchanged.
	 */
	private String AddHttpurl_head(String fileurl) {
		if (fileurl == null) {
			return null;
		}
		int index_url = fileurl.indexOf(file_proxyaddress);
		if (index_url<0) {
			fileurl = file_proxyaddress +fileurl;
		}
		
		return fileurl;
	}
	
	public String GetCallerName(String body) {
		String ret = "";
		if (body ==null) {
			return null;
		}
		
		int index = body.indexOf("caller[", 0);
		if (index >= 0) {
			int begin = body.indexOf("[", index);
			int end = body.indexOf("]", index);
			ret = body.substring(begin+1, end);
		}
		return ret;
	}


	/**
	 * Parses year-month-day hour:minute:second text in the default time zone. The ParsePosition
	 * form of parse returns null instead of throwing when the text does not match.
	 */
	public static Date strToDateLong(String strDate){    
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 ParsePosition pos = new ParsePosition(0); 
		 Date strtodate = formatter.parse(strDate, pos);    
		 return strtodate;    
	 }
	
	/**
	 * Turns a missed-call notifier body into a call-log entry. The caller comes from caller[...]
	 * and the call time from datetime[...], held in customerid. The name comes from the phone
	 * book, falling back to the number, and the entry is inserted through CallLogHelper values
	 * with a SIP contact URI. Returns -1 for a null body, else 0.
	 */
	public int ProcessMissCall(String body) {
		String callername = "";
		String msgtyper = "";
		String customerid ="";
		if ( body == null) {
			return -1;
		}
		
		int index = body.indexOf("msgtype[", 0);
		if (index >= 0) {
			int begin = body.indexOf("[", index);
			int end = body.indexOf("]", index);
			msgtyper = body.substring(begin+1, end);
		}
	    index = body.indexOf("caller[", 0);
		if (index >= 0) {
			int begin = body.indexOf("[", index);
			int end = body.indexOf("]", index);
			callername = body.substring(begin+1, end);
		}
		index = body.indexOf("datetime[", 0);
		if (index >= 0) {
			int begin = body.indexOf("[", index);
			int end = body.indexOf("]", index);
			customerid = body.substring(begin+1, end);
		}
		 
		
		Log.d(THIS_FILE," oURL:--"+callername);
		
		Date date_t = strToDateLong(customerid);
		Log.d(THIS_FILE," date_t:--"+date_t.getTime());
		String dateClause = DateUtils.formatDateRange(this.xmppcontext, date_t.getTime(), date_t.getTime(), 81);
		Log.d(THIS_FILE," dateClause:--"+dateClause);
		String displayName = GetPhoneBook.GetuernameBynumber(callername);
		if (displayName == null) {
			displayName = callername;
		}
		String remoteContact = "<sip:" + callername+"@reg01.voip.example:443"+">";
		final ContentValues args = CallLogHelper.logValuesForMissCall((Context) xmppcontext, remoteContact, displayName, date_t.getTime());
		database.insertCallLog(args);
		return 0;
	}
	
	/**
	 * True when CheckIsBlackList finds at least one row for the number; the cursor is closed in
	 * each case.
	 */
	private Boolean chenkIsBlack(String username)
	{
		if (username == null) {
			return false;
		}
		if (database != null) {
			Cursor cursor = null;
			synchronized (createdbLock) {
				 cursor = database.CheckIsBlackList(username);
				 
			}
			if ( cursor!= null) {
				if ( cursor.getCount() > 0) {
					cursor.close();
					return true;
				}
				cursor.close();
			}
		}
		return false;
	
	}
	
	/**
	 * Saves the total count under "receive_number" and zeroes the presence part, since it is now
	 * included in the saved value. Example: receive_number 40 and 3 presences store "43" and leave
	 * the presence count 0.
	 */
	public void SaveReceiveNUmber() {
		prefProviderWrapper.setPreferenceStringValue("receive_number", ""+(receive_number+Presenc_receive_number));
		Presenc_receive_number = 0;
	}
	
	/**
	 * Registers every listener for a logged-in session. The old connection listener is removed and
	 * the packet listener list cleared first, so repeated logins do not stack duplicate handlers.
	 * When the connection closes, normally or on error, the listener broadcasts "fail" and saves
	 * the received count. The stream-management listeners then manage resume and enable, and the
	 * message listener counts and handles incoming chat.
	 */
	public void setConnection() {
				if (connection == null) {
					return ;
				}
				Log.i(THIS_FILE, "setConnection:"+connection);
				if (ConnectionListener_run != null) {
					connection.removeConnectionListener(ConnectionListener_run);
				}
				if (connection.recvListeners != null) {
					connection.recvListeners.clear();
				}
			   connection.addConnectionListener(ConnectionListener_run = new ConnectionListener() {

			   @Override
			   public void connectionClosed() {
					SendNotifToHome_xmpp_chat("fail","",0);
					SaveReceiveNUmber();
					Log.i(THIS_FILE, "addConnectionListener connectionClosed:");
			   }

			   @Override
			   public void connectionClosedOnError(Exception arg0) {
				   SendNotifToHome_xmpp_chat("fail","",0);
				   SaveReceiveNUmber();
				   Log.i(THIS_FILE, "addConnectionListener connectionClosedOnError:"+arg0.getLocalizedMessage());
			   }

			  @Override
			  public void reconnectingIn(int arg0) {
				Log.i(THIS_FILE, "addConnectionListener reconnectingIn:");
			   }

			  @Override
			  public void reconnectionFailed(Exception arg0) {
				Log.i(THIS_FILE, "addConnectionListener reconnectionFailed:");
			   }

			  @Override
			  public void reconnectionSuccessful() {
				Log.i(THIS_FILE, "addConnectionListener reconnectionSuccessful:");
				  
			    }

			});	
		
			// Each filter matches one packet class, so every listener below receives only its own
			// stanza type.
			PacketTypeFilter presencetype = new PacketTypeFilter(Presence.class);
			PacketTypeFilter Failuretype = new PacketTypeFilter(SASLMechanism.Failure.class); 
			PacketTypeFilter resumepacketFilter = new PacketTypeFilter(resume_packet.class);
			PacketTypeFilter enablepacketFilter = new PacketTypeFilter(enable_packet.class);
			PacketTypeFilter Numberpackfilter = new PacketTypeFilter(r_number.class);

			// On the first presence after login, resume the saved stream session or enable a new one.
			PacketListener Presencepackcallback = new PacketListener() {
				@Override
				public void processPacket(final Packet arg0) {
					// Every presence is counted, including those after the first.
					Presenc_receive_number++;
					if (Presenceavailable) {
						return;
					}
					Presenceavailable = true;
					// A saved stream ID longer than five characters asks the server to resume that
					// session with the stored count; otherwise a new resumable session is enabled
					// with 60 as its max value. Example: stored count "120" and one presence give
					// receive_number 121, and the resume carries "121".
					String getid = prefProviderWrapper.getPreferenceStringValue("id", "");
					String receive_number_ = prefProviderWrapper.getPreferenceStringValue("receive_number", "0");
					if (receive_number_ == null || receive_number_.length() ==0) {
						receive_number_ = "0";
					}
					
					receive_number = Presenc_receive_number+Integer.valueOf(receive_number_);
					resume_packet resume = null;
					enable_packet enable = null;
					if (getid != null && getid.length() > 5 ) {
						resume = new resume_packet(getid, ""+receive_number);
						connection.sendPacket(resume);
						send_number++;
					}else {
						enable = new enable_packet();
						enable.SetResumed(true);
						enable.SetMax(60);
						connection.sendPacket(enable);
						send_number++;
					}
					Presenc_receive_number = 0;
					SaveReceiveNUmber();
				}

			};
			
			// A failure containing "item-not-found" means the server no longer has the saved
			// session, so a new resumable session is enabled with 120 as its max.
			packetListenerfail = new PacketListener() {
				@Override
				public void processPacket(final Packet arg0) {
					if (arg0.toXML() != null) {
						if (arg0.toXML().indexOf("item-not-found")>=0) {
							enable_packet enable = new enable_packet();
							enable.SetResumed(true);
							enable.SetMax(120);
							connection.sendPacket(enable);
						}
					}
				}

			};
			
			// A resume reply ends the handshake: all three one-shot listeners are removed and
			// cleared. The counts restored with the resume stay as they are.
			packetListenerresume = new PacketListener() {
				@Override
				public void processPacket(final Packet arg0) {
					if (packetListenerfail != null) {
						connection.removePacketListener(packetListenerfail);
					}
					packetListenerfail = null;
					if (packetListenerresume != null) {
						connection.removePacketListener(packetListenerresume);
					}
					packetListenerresume = null;
					if (packetListenerEnable != null) {
						connection.removePacketListener(packetListenerEnable);
					}
					packetListenerEnable = null;
					if (arg0.toXML() != null) {
						arg0.toXML().indexOf("item-not-found");
					}
				}

			};
			
			// An enable reply starts a new session: the one-shot listeners are removed, all
			// counters go to 0, and the server's ID is saved with a stored count of "0" so the
			// next login can resume it.
			packetListenerEnable = new PacketListener() {
				@Override
				public void processPacket(final Packet arg0) {
					if (packetListenerresume != null) {
						connection.removePacketListener(packetListenerresume);
					}
					packetListenerresume = null;
					if (packetListenerEnable != null) {
						connection.removePacketListener(packetListenerEnable);
					}
					packetListenerEnable = null;
					if (packetListenerfail != null) {
						connection.removePacketListener(packetListenerfail);
					}
					packetListenerfail = null;
					send_number = 0;
					receive_number = 0;
					Presenc_receive_number = 0;
					enable_packet enableback = new enable_packet();
					enableback = (enable_packet)arg0;
					if (enableback.GetEnableId() != null && enableback.GetEnableId().length() >0) {
						prefProviderWrapper.setPreferenceStringValue("id", enableback.GetEnableId());
						prefProviderWrapper.setPreferenceStringValue("receive_number", "0");
					}
				}
			};
			
			
			// Answers the server's count request with A_number carrying the local total. If the
			// local count is above what the server reports, it is lowered to match. Example:
			// server 50, presences 2, receive_number 55 gives 48, and the next total is 50.
			PacketListener Numbackcallback = new PacketListener() {
				@Override
				public void processPacket(final Packet arg0) {
					r_number r_num = new r_number();
					r_num = (r_number)arg0;
					int getnumber = service_req_number;
					if (r_num.GetNumber() != null && r_num.GetNumber().length() > 0) {
						getnumber = Integer.valueOf(r_num.GetNumber());
					}
					A_number a_num = new A_number(""+(receive_number+Presenc_receive_number));
					connection.sendPacket(a_num);
					if (r_num.GetNumber() != null && r_num.GetNumber().length() > 0) {
						if (receive_number > Integer.valueOf(r_num.GetNumber())-Presenc_receive_number) {
							receive_number = Integer.valueOf(r_num.GetNumber())-Presenc_receive_number;
						}
						// The count is saved at most once per 20 seconds, to limit preference
						// writes on frequent requests.
						long nowtime = System.currentTimeMillis();
						if ((nowtime - frist_send_r) > 1000*20) {
 							SaveReceiveNUmber();
							frist_send_r = System.currentTimeMillis();
						}
					}
					send_number++;
					service_req_number = getnumber;
				}
			};
			
			PacketTypeFilter  filter =  new PacketTypeFilter(Message.class);
			// Each incoming message is counted; on every 30th the total is sent unasked and saved.
			// The message is then handled on this listener thread, because run is called directly
			// rather than in a new Thread.
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(final Packet packet) {
					receive_number++;
					if (receive_number%30 == 0) {
					  A_number a_num = new A_number(""+(receive_number+Presenc_receive_number));
					  connection.sendPacket(a_num);
					  SaveReceiveNUmber();
					}
		 			new Process_xmpp_packet(packet).run();
				}
			} , filter);
			
			connection.addPacketListener(Numbackcallback, Numberpackfilter);
			connection.addPacketListener(Presencepackcallback, presencetype);
			connection.addPacketListener(packetListenerfail, Failuretype);
			connection.addPacketListener(packetListenerEnable, enablepacketFilter);
			connection.addPacketListener(packetListenerresume, resumepacketFilter);
			return ;

		}

	
	/**
	 * Handles a member-removal update carrying memberdel[number]. If the removed number is the
	 * local user, the group row and its chat history are deleted, the UI is told, and 1 is
	 * returned so the caller stops. Otherwise the number is dropped from the comma list in column
	 * 3 and the list saved: "a,b,c" without "b" gives "a,c". Returns 0 then and for null or
	 * missing input.
	 */
	private int delete_group_info(String friendnumber,String fromnumber,String groupinfo)
	{
		int retuerntype = 0;
		Log.d(THIS_FILE, "delete_group_info groupname: "+friendnumber+" sendusername:"+fromnumber+" groupinfo:"+groupinfo);
		if (friendnumber == null || fromnumber == null || groupinfo == null) {
			return 0;
		}
        String delname = "";		
		int index = groupinfo.indexOf("memberdel[", 0);
		if (index >= 0) {
			int begin = groupinfo.indexOf("[", index);
			int end = groupinfo.indexOf("]", index);
			delname = groupinfo.substring(begin+1, end);
		}
		if (database == null || !database.isOpen()) {
			return 0;
		}
		Log.d(THIS_FILE,"delete_group_info send to notify ret getdelname:"+delname+" getchatlocaluser:"+getchatlocaluser);
		String outgoing_message;
		Cursor cursor;
		synchronized (createdbLock) {
			
			if (getchatlocaluser.equalsIgnoreCase(delname)) {
				database.DelGroupInfoBygroupname(friendnumber);
				database.deleteOneUserhistory(friendnumber);
				outgoing_message = "name[del]member["+getchatlocaluser+"]";
				Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
				intent.putExtra("notify", "notify-change");
				intent.putExtra("groupupdate", "groupupdate");
				intent.putExtra("groupinfo", outgoing_message);
				this.xmppcontext.sendBroadcast(intent);
				retuerntype=1;
				return retuerntype;
			}
			cursor = database.GetGroupInfoBygroupname(friendnumber);
		}
		
		String usernumber = "";
		if (cursor!=null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String memberinfo = cursor.getString(3);
				if (memberinfo == null) {
					memberinfo = "";
				}
				String[] filearr = memberinfo.split(",");
				if (filearr!=null) {
					for (int i=0;i<filearr.length;i++) {
						if (filearr[i].equalsIgnoreCase(delname)) {
							continue;
						}
						if (usernumber.length()==0 ) {
							usernumber = filearr[i];
						}else {
							usernumber += ","+filearr[i];
						}
					}
				}	
			}
			cursor.close();
		}
		synchronized (createdbLock) {
			database.updateGroupInfo(friendnumber, "no", usernumber);
		}
		outgoing_message = "name[del]member["+usernumber+"]";
		Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
		intent.putExtra("notify", "notify-change");
		intent.putExtra("groupupdate", "groupupdate");
		intent.putExtra("groupinfo", outgoing_message);
		this.xmppcontext.sendBroadcast(intent);
		return retuerntype;
	}
    
    /**
     * Stores a group's member list from groupinfo text. member[...] is the full list and
     * memberadd[...] the new members; with tyep 1 and no tags the whole text is the list, as
     * AddGroupRunnable passes it. A group already holding members gets each new number not yet in
     * its list appended: "a,b" plus memberadd[c,b] gives "a,b,c". An unknown group is inserted
     * with the full list.
     */
    private void process_group_info(String friendnumber,String groupinfo,Bitmap bitmap,int tyep)
	{
		String getmember = "";	
		Log.i(THIS_FILE, "process_group_info groupname: "+friendnumber+" groupinfo:"+groupinfo);
		int index = groupinfo.indexOf("member[", 0);
		if (index >= 0) {
			int begin = groupinfo.indexOf("[", index);
			int end = groupinfo.indexOf("]", index);
			getmember = groupinfo.substring(begin+1, end);
		}
		String useradd = "";
		String usernumber = getmember;
		String usernumber_all = getmember;
	    int addindex = groupinfo.indexOf("memberadd[", 0);
		if (addindex >= 0) {
			int begin = groupinfo.indexOf("[", addindex);
			int end = groupinfo.indexOf("]", addindex);
			useradd = groupinfo.substring(begin+1, end);
			usernumber = useradd;
		}
		// a full group list (tyep 1) without member tags is itself the member list
		if (tyep == 1 && (usernumber==null || usernumber.length() == 0 || usernumber_all==null) ) {
			usernumber = groupinfo;
			usernumber_all = groupinfo;
		}
		Log.d(THIS_FILE, "process_group_info groupname: "+friendnumber+" usernumber:"+usernumber+" usernumber_all:"+usernumber_all);
		ContentValues args = DB_DATA_OP.ValuesForGroupInfo(friendnumber, "no", usernumber_all);
		if (args != null && database != null && database.isOpen()) {
			synchronized (createdbLock) {
				Cursor cursor = database.GetGroupInfoBygroupname(friendnumber);		
				if (cursor!=null && cursor.getCount() > 0) {
					cursor.moveToFirst();	
					String memberinfo = cursor.getString(3);
					if (memberinfo != null && memberinfo.length() >0 ) {
						String[] filearr = useradd.split(",");
						if (filearr!=null && filearr.length>0) {
							usernumber = memberinfo;
							for (int i=0;i<filearr.length;i++) {
								if (filearr[i] ==null || filearr[i].length()==0) {
									continue;
								}
								if (usernumber.indexOf(filearr[i])>=0) {
									continue;
								}
								// No comma is added when the list already ends with one, so "a,"
								// plus "c" gives "a,c".
								if (usernumber.lastIndexOf(",") == usernumber.length()-1 ) {
									usernumber += filearr[i];
								}else {
									usernumber +=","+filearr[i];
								}
							}
						}	
					}
				    database.updateGroupInfo(friendnumber, "no", usernumber);
				}else {
				    database.InsertGroupInfo(args);
				}
				if ( cursor != null ) {
				  cursor.close();
				}
			}
		}
		
	}
    /**
     * Downloads a group icon on a new thread and stores it with updateGroupIcon. The group name
     * must be non-empty and the URL at least 6 characters. The thread waits one second, downloads
     * into xmpp_chat_filepath, decodes it, stores the bitmap, deletes the downloaded file and
     * broadcasts a refresh; an undecodable file ends the thread and is not deleted.
     */
    private void Group_icon_download(String thumnailurl,String friendnumber) {
    	if(friendnumber == null || friendnumber.length()==0) {
    		return ;
    	}
    	if(thumnailurl == null || thumnailurl.length()<6) {
    		return ;
    	}
        HashMap<String, Object> httpmap= new HashMap<String, Object>();
    	httpmap.put("thumbnailurl",thumnailurl);
    	httpmap.put("groupname", friendnumber);
    	httptumblRunnable withPlayBack = new httptumblRunnable(httpmap) {
			@Override
			public void run() {
				String thumbnailurl = (String) httpmap.get("thumbnailurl");
				String groupname = (String) httpmap.get("groupname");
		    	Log.d(THIS_FILE, "download thumbnailurl:"+thumbnailurl);
		    	try {
					Thread.sleep(1000); 
			    } catch(InterruptedException ie){
			    	ie.printStackTrace();
			    }
		    	
		    	String FileAddress=HttpDownLoad.downloadPicByhttp(thumbnailurl,xmpp_chat_filepath,"test-ja");
				if (FileAddress != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(xmpp_chat_filepath+FileAddress);
					if (bitmap == null ) {
						Log.d(THIS_FILE, "thumbnailurl fail FileAddress:"+xmpp_chat_filepath+FileAddress);
						return;
					}
					synchronized (createdbLock) {
						database.updateGroupIcon(groupname, bitmap);
					}
					deletethumbbitmap(xmpp_chat_filepath+FileAddress);
					Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
					intent.putExtra("notify", "notify-change");
					xmppcontext.sendBroadcast(intent);
				}
		    }
		};
		new Thread(withPlayBack).start();
    }
	
	/**
	 * Downloads the map thumbnail of a location message on a new thread and stores it as PNG bytes
	 * in history row dbid. PNG is lossless, so the quality argument 100 has no effect. The
	 * downloaded file is deleted and a refresh broadcast after the compression attempt, whether or
	 * not it succeeded.
	 */
	private void LocationProcess(String thumnailurl,int dbid){
		HashMap<String, Object> httpmap= new HashMap<String, Object>();
		httpmap.put("thumbnailurl",thumnailurl);
		httpmap.put("dbindex", dbid);
    	httptumblRunnable withPlayBack = new httptumblRunnable(httpmap) {
			@Override
			public void run() {
				String thumbnailurl = (String) httpmap.get("thumbnailurl");
				int dbindex = (Integer) httpmap.get("dbindex");
				Log.d(THIS_FILE, "thumbnailurl:"+thumbnailurl);
		    	String FileAddress=HttpDownLoad.downloadPicByhttp(thumbnailurl,xmpp_chat_filepath,"test-ja");
				if (FileAddress != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(xmpp_chat_filepath+FileAddress);
					if (bitmap == null ) {
						Log.d(THIS_FILE, "thumbnailurl fail FileAddress:"+xmpp_chat_filepath+FileAddress);
						return;
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					boolean wantthumbnail_succ = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					Log.d(THIS_FILE, "thumbnailurl succ1:"+wantthumbnail_succ);
	    			if (wantthumbnail_succ && database != null) {
						synchronized (createdbLock) {
							database.updateOnechathistoryThumb(dbindex, stream);
						}
					}
	    			try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	    			deletethumbbitmap(xmpp_chat_filepath+FileAddress);
	    			Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
					intent.putExtra("notify", "notify-change");
					xmppcontext.sendBroadcast(intent);
				}
			}
		};
		new Thread(withPlayBack).start();
	}
	
	/**
	 * Sends the unread-message notice from a new thread, copying all values into the runnable's
	 * own map first. The thread sets frist_send_miss_call so Play_Chat_Ring stays silent for the
	 * next 10 seconds, then broadcasts the notice with the subject as "statue" and an empty dbid.
	 */
	private void UnreadMsgProcess(final String Subject,final int dbindex,final String username,final String dateTime,final Message mes,final String isgroup,final String msgfronumber) {
		HashMap<String, Object> UnreadMsg= new HashMap<String, Object>();
		UnreadMsg.put("subject", Subject);
		UnreadMsg.put("username", username);
		UnreadMsg.put("number", msgfronumber);		
		UnreadMsg.put("datetime", dateTime);
		UnreadMsg.put("dbid", dbindex);
		UnreadMsg.put("isgroup",isgroup);
		UnreadMsg.put("body",mes.getBody());
 		SendUnreadMsgRunnable task = new SendUnreadMsgRunnable(UnreadMsg) {
 			@Override
			public void run() {
 				String username = (String) UnreadMsg.get("username");
 				String chat_username = chat_session.g_username;
 				if (chat_username != null && chat_username.equalsIgnoreCase(username) && chat_username.length()>0) {
				}
 			    frist_send_miss_call = System.currentTimeMillis();
				String dateTime = (String) UnreadMsg.get("datetime");
				String outgoing_message1 = (String) UnreadMsg.get("body");
				String Subject = (String) UnreadMsg.get("subject");
				String isgroup = (String) UnreadMsg.get("isgroup");
				String msgfromnumber = (String) UnreadMsg.get("number");
				SendNotifToHome_unreadMsg(Subject,"",username,dateTime,outgoing_message1,isgroup,msgfromnumber);
		 			
 			}
 		};
 		new Thread(task).start();
	}
	
	/**
	 * Same download and store steps as LocationProcess, used for image, video and animation
	 * thumbnails of subjects 5, 6 and 16; an undecodable file ends the thread without logging.
	 */
	private void DownVideoProcess(String thumnailurl,int dbid){
		Log.d(THIS_FILE, "thumbnailurl:"+thumnailurl);
		HashMap<String, Object> httpmap= new HashMap<String, Object>();
		httpmap.put("thumbnailurl",thumnailurl);
		httpmap.put("dbindex", dbid);
    	httptumblRunnable withPlayBack = new httptumblRunnable(httpmap) {
			@Override
			public void run() {
				String thumbnailurl = (String) httpmap.get("thumbnailurl");
				int dbindex = (Integer) httpmap.get("dbindex");
				Log.d(THIS_FILE, "thumbnailurl:"+thumbnailurl);
		    	String FileAddress=HttpDownLoad.downloadPicByhttp(thumbnailurl,xmpp_chat_filepath,"test-ja");
				if (FileAddress != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(xmpp_chat_filepath+FileAddress);
					if (bitmap == null ) {
						return;
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					boolean wantthumbnail_succ = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					Log.d(THIS_FILE, "thumbnailurl succ1:"+wantthumbnail_succ);
	    			if (wantthumbnail_succ && database != null) {
						synchronized (createdbLock) {
							database.updateOnechathistoryThumb(dbindex, stream);
						}
					}
	    			try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	    			deletethumbbitmap(xmpp_chat_filepath+FileAddress);
	    			Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
					intent.putExtra("notify", "notify-change");
					xmppcontext.sendBroadcast(intent);
				}
			}
		};
		new Thread(withPlayBack).start();
	}
	
    /**
     * Sends the connection state to the home screen: "registerstatue" is "succ" or "fail", and
     * "connect" is "1" after a connect and "0" after a login or a failure. The body argument is
     * not sent.
     */
    public int SendNotifToHome_xmpp_chat(String statue,String body,int type) {
    	Log.d(THIS_FILE, "SendNotifToHome_xmpp_chat registerstatue:"+statue);
		Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
	    intent.putExtra("registerstatue", statue);
	    intent.putExtra("type", "xmppchat");
	    intent.putExtra("connect", ""+type);
	    xmppcontext.sendBroadcast(intent);	
	    return 0;
    }
    
    /**
     * All home-screen notices share one action, and the "type" extra ("misscall", "getbalance",
     * "unreadMsg") tells the receiver which one it is.
     */
    public int SendNotifToHome_miss_call(String statue,String body) {
    	Log.d(THIS_FILE, "SendNotifToHome_miss_call registerstatue:"+statue+" body:"+body);
		Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
	    intent.putExtra("statue", statue);
	    intent.putExtra("type", "misscall");
	    intent.putExtra("body", body);
	    xmppcontext.sendBroadcast(intent);	
	    return 0;
    }
	
    public int SendNotifToHome_Get_balance(String statue,String body) {
    	Log.d(THIS_FILE, "SendNotifToHome_Get_balance registerstatue:"+statue+" body:"+body);
		Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
	    intent.putExtra("statue", statue);
	    intent.putExtra("type", "getbalance");
	    intent.putExtra("body", body);
	    xmppcontext.sendBroadcast(intent);	
	    return 0;
    }
    
    public int SendNotifToHome_unreadMsg(String statue,String id,String username,String datetime,String body,String isgroup,String number) {
    	Log.d(THIS_FILE, "SendNotifToHome_unreadMsg registerstatue:"+statue+" dbid:"+id);
		Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
	    intent.putExtra("statue", statue);
	    intent.putExtra("type", "unreadMsg");
	    intent.putExtra("dbid", id);
	    intent.putExtra("username", username);
	    intent.putExtra("datetime", datetime);
	    intent.putExtra("isgroup", isgroup);
	    intent.putExtra("number", number);
	    intent.putExtra("body", body);
	    xmppcontext.sendBroadcast(intent);	
	    return 0;
    }
    
    /**
     * True when any network in getAllNetworkInfo reports CONNECTED; false when the connectivity
     * service is missing or none does.
     */
    static public boolean isNetworkAvailable(Context context) {
   	   ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
	     if (cm == null) {
	    	Log.i(THIS_FILE,"Unavailabel isNetworkAvailable");
			return false;
	     } else {
	    	 NetworkInfo[] info = cm.getAllNetworkInfo();
	         if (info != null) {
	             for (int i = 0; i < info.length; i++) {
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	     	         Log.i(THIS_FILE,"Availabel isNetworkAvailable");
	                  return true;
	               }
	            }
	         }
	     }
	     Log.i(THIS_FILE,"Unavailabel isNetworkAvailable");
	     return false;
	 }
		
		
	/**
	 * Handles one incoming chat message. A server ack updates the queued message's status.
	 * Anything else is decoded by subject, has its sender number and display name resolved, group
	 * changes applied and receipts sent. Duplicates and blacklisted senders are dropped, and a new
	 * message is stored with file and unread data, then announced by notification and broadcast. A
	 * receipt from another user instead updates the status of our sent message.
	 */
	public void Process_xmpp_packetfunc(final Packet packet){
		Message mes = (Message)packet;
		if ( mes.getType() != Message.Type.chat ) {
			return;
		}
		// A "req-ack" attribute marks the server's ack of one of our messages. It is ignored
		// unless the ID is still queued; ProcessACKRes runs at once and ProcessACKRes1 repeats the
		// "D" update one second later on another thread.
		String req_ack = (String) mes.getAttribute("req-ack");
		if (req_ack != null && req_ack.equalsIgnoreCase("req-ack") ) {
			Log.d(THIS_FILE, "id:"+mes.getPacketID());
			Object pending;
			synchronized (createresendmapLock) {
				pending = resendmap.get(mes.getPacketID());
			}
			if (pending == null ) {
			   Log.i(THIS_FILE,"no the message getPacketID:"+mes.getPacketID());
			   return;
			}
    		ProcessACKRes(mes);
			HashMap<String, Object> UnreadMsg= new HashMap<String, Object>();
			UnreadMsg.put("PacketID", mes.getPacketID());
	 		SendUnreadMsgRunnable task = new SendUnreadMsgRunnable(UnreadMsg) {
				@Override
				public void run() {
					try {
						Thread.sleep(1000); 
				    } catch(InterruptedException ie){
				    	ie.printStackTrace();
				    }
					String PacketID = (String) UnreadMsg.get("PacketID");
					ProcessACKRes1(PacketID);
				}
	 		};
	 		new Thread(task).start();
	 		return;
		}
		
		if ( mes.getBody() != null) {
			String message1 = mes.getBody();
			String Subject = mes.getSubject();
			Log.i(THIS_FILE," receive mesg:"+mes.toXML());
			String dateTime = "";
			// Only the first extension is read. Its "getTime" value, in milliseconds, is the send
			// time; without it the current time is used, formatted with the chat date format from
			// resources.
			Iterator<PacketExtension> iterator = mes.getExtensions().iterator();
			if (iterator.hasNext()) {
	   		    DefaultPacketExtension ext = (DefaultPacketExtension) iterator.next();
	   		    long now = System.currentTimeMillis();
	   		    String getTime = ext.getValue("getTime");
	   		    if(getTime != null && getTime.length() > 0){
	   			  now =  Long.valueOf(getTime);
	   		    }
	   		    Date temp_date = new Date(now);
	   		    String datestrForm = xmppcontext.getResources().getString(R.string.xmpp_chat_datetime_format);
	   		
	   		    dateTime = new SimpleDateFormat(datestrForm).format(temp_date);
			}
			String receipt = (String) mes.getAttribute("receipt");
			String stickername = (String) mes.getAttribute("stickername");
			String msgfromnumber = (String) mes.getAttribute("groupmsgfrom");
			String oURL = (String) mes.getAttribute("fileurl");
			String filetype = (String) mes.getAttribute("filetype");
			String filesize = (String) mes.getAttribute("filesize");
			String thumnailurl = (String) mes.getAttribute("thumbnailurl");
			String groupinfo = (String) mes.getAttribute("groupinfo");
			String friendnumber = (String) mes.getAttribute("groupname");
			String image_url = (String) mes.getAttribute("image_url");
			String fileaddr = (String) mes.getAttribute("fileaddr");
			String picsarr = (String) mes.getAttribute("piclist");
			String getSubject = (String) mes.getAttribute("subject");
			String geolocation = (String) mes.getAttribute("geolocation");
			String formUser = StringUtils.parseBareAddress(mes.getFrom());
			
			// skip our own group messages echoed back by the group master
			if (msgfromnumber!=null) {
			    if( getchatlocaluser.equalsIgnoreCase(msgfromnumber) ) {
			    	if (mes.getAttribute("subject")!= null && !((String) mes.getAttribute("subject")).equalsIgnoreCase("17")) {
						return;
					}
			    }
			}
			// A reply whose subject element is "17" and whose "subject" attribute is not "17"
			// holds the group list, which AddGroupRunnable parses right here before handling goes
			// on.
			if (mes.getAttribute("subject")== null || !((String) mes.getAttribute("subject")).equalsIgnoreCase("17")) {
				if (Subject != null) {
					if (Subject.equals("17")) new AddGroupRunnable(message1).run(); // the group master's group list
				}
			}
			if (Subject != null ) {
				// Missed-call notices are logged and passed to the home screen, and nothing
				// further is done with them.
				if (Subject.equalsIgnoreCase("XmppNotifierMissCall")) {
					ProcessMissCall(message1);
					SendNotifToHome_miss_call(Subject,message1);
					return;
				}	
				// Voicemail and fax notices name the caller in caller[...] and give the size in
				// bytes, which becomes whole kilobytes with a minimum of 1: 3000 gives "2", 500
				// gives "1". Without a caller the message is dropped.
				if (Subject.equalsIgnoreCase("XmppNotifierVoiceMail")) {
					formUser = GetCallerName(message1);
					if (formUser == null || formUser.length() == 0) {
						Log.i(THIS_FILE, "no caller id body:"+message1+" fromName:"+formUser);
						return;
					}
					String oURL1 = Getfilesize(message1);
					oURL = Getfileurl(message1);
					filetype = Getmsgtype(message1);
					int tt = Integer.valueOf(oURL1)/1024;
					if (tt <=0) {
						tt = 1;
					}
					filesize = ""+tt;
					getSubject = Subject;
				}	
				if (Subject.equalsIgnoreCase("XmppNotifierFax")) {
					formUser = GetCallerName(message1);
					String oURL1 = Getfilesize(message1);
					oURL = Getfileurl(message1);
					filetype = Getmsgtype(message1);
					int tt = Integer.valueOf(oURL1)/1024;
					if (tt <=0) {
						tt = 1;
					}
					filesize = ""+tt;
					if (formUser == null || formUser.length() == 0) {
						Log.i(THIS_FILE, "no caller id body:"+message1+" fromName:"+formUser);
						return;
					}
					getSubject = Subject;
				}
			}
			// Messages from an address containing "sa@" are shown as plain text, subject "1". When
			// the body has msgtype[3], only its message[...] part is kept:
			// "msgtype[3]message[hello]" gives "hello".
			if (formUser != null && formUser.indexOf("sa@")>=0){
				if (message1 != null) {
					if ( message1.indexOf("msgtype[3]")>=0 ) {
						int index = message1.indexOf("message[");
						if (index>=0) {
							index = index+"message[".length();
							int endindex = message1.indexOf("]", index);
							if (endindex > 0) {
								message1 = message1.substring(index, endindex);
							}
						}
					}
			    }
				getSubject = "1";
			}
			// Without a subject attribute, or a subject set by a notifier above, the message is
			// dropped.
			if (getSubject == null ) {
				return ;
			}
			// A contact card is cut just after its last "END:VCARD", and the message body is
			// replaced so later steps store only the card.
			if (getSubject.equalsIgnoreCase("8")) {
				int index = message1.lastIndexOf("END:VCARD");
				if (index > 0 ) {
					index = index +"END:VCARD".length();
					message1 = message1.substring(0, index);
					mes.removeBody(Packet.getDefaultLanguage());
					mes.setBody(message1);
					HashMap<String, Object> vcardmap = new HashMap<String, Object>();
					vcardmap.put("vcardstring", message1);
					Log.i(THIS_FILE, "vcardstring****:"+message1);
		  	        
		        }
			}
			if ( oURL!=null && oURL.length()>0) {
				oURL = AddHttpurl_head(oURL);
			}
            Log.i(THIS_FILE, "groupname:"+friendnumber+" groupinfo:"+groupinfo+" fileaddr:"+fileaddr + " piclist:"+picsarr+" fileurl:" +oURL+" filetype:"+filetype+" thumbnailurl:"+thumnailurl+" getSubject:"+getSubject);
			Log.i(THIS_FILE, "1 Got text [" + message1 + "] from [" + formUser + "]" );
			// The sender's number is the part before "@". For a group message it is the
			// groupmsgfrom attribute when present, since the group master relays it.
			if ( formUser!=null) {
				String getfromnumber;
				int index = formUser.indexOf("@", 0);
				if (index > 0) {
					formUser = formUser.substring(0, index);
				}
				if (friendnumber != null && friendnumber.length() >0) {
					if ( msgfromnumber != null) {
						getfromnumber = msgfromnumber;
					}else {
						getfromnumber = formUser;
					}
				}else {
					getfromnumber = formUser;
				}
				
				String username;
				String sendtype = "0";
			    userInfo getuserinfo = null;	
				// Display name lookup: phone-book user info (sendtype "1"), else the phone-book
				// name, else a name from the database, else the number itself (sendtype "0" for
				// these).
				getuserinfo = GetPhoneBook.GetUserInfoBynumber(getfromnumber);
				if (getuserinfo != null) {
					username = getuserinfo.GetuserName();		
					sendtype = "1";
				}else {
					username = GetPhoneBook.GetuernameBynumber(getfromnumber);
					if (username == null ) {
						username = "";
						if (database != null) {
							Cursor cursor;
							synchronized (createdbLock) {
								cursor = database.GetusernameByname(getfromnumber);
							}
			    			if (cursor!=null) {
			    				if (cursor.getCount() > 0) {
									cursor.moveToFirst();
									username = cursor.getString(0);
									Log.i(THIS_FILE, "from dba username :"+username+" usernumber:"+cursor.getString(1));
								}
								cursor.close();
			    			}
						}
						if (username==null || username.length() <= 0 ) {
							username = getfromnumber;
						}
						sendtype = "0";
					}
				}
				
				if ((username == null || username.length()==0)  && (friendnumber == null || friendnumber.length() <=0 )) {
	    			return;
				}
                String groupum = "";
                Cursor cursor = null;
				// Group messages other than subject 10, which brings a group's first member list,
				// need a group row known to the database.
				if (friendnumber != null && friendnumber.length() >0 && !getSubject.equalsIgnoreCase("10")) {
 	   			  if (database != null) {
	   			    synchronized (createdbLock) {
	   			    	cursor = database.GetGroupInfoBygroupname(friendnumber);
				    }
	   			    // unknown group: acknowledge it and, for a group invite, fetch the group list
	   			    if ( cursor == null || cursor.getCount()==0) {
	   			    	// For an unknown group that is not a member-add update, subject 11
	   			    	// receives a receipt through the group master, the full group list is
	   			    	// requested, and handling stops.
	   			    	if (getSubject.equalsIgnoreCase("11") && (groupinfo == null || groupinfo.indexOf("memberadd")<0)) {
		 					HashMap<String, Object> Body = new HashMap<String, Object>();
		 					Body.put("subject", "12");
		 					Body.put("groupname", friendnumber);
		 					Body.put("groupinfo", groupinfo);
		 					if (mes.getPacketID() != null) {
								Body.put("msgid", mes.getPacketID());
							}
		 					Body.put("groupmsgfrom",getchatlocaluser);
		   					SendAcKMsg11(Body);
		 	   			 }
		   			    if ( cursor != null ) {
		    			 cursor.close();
		  	   			}
		   			    if (getSubject.equalsIgnoreCase("11") && (groupinfo == null || groupinfo.indexOf("memberadd")<0)) {
			 				Log.i(THIS_FILE, "getSubject: "+getSubject);
			 				GetGroupInfo();
			 				return ;
		   			    }else {
		 					HashMap<String, Object> Body = new HashMap<String, Object>();
		 					Body.put("subject", "12");
		 					Body.put("groupname", friendnumber);
		 					Body.put("groupinfo", groupinfo);
		 					if (mes.getPacketID() != null) {
								Body.put("msgid", mes.getPacketID());
							}
		 					Body.put("groupmsgfrom",getchatlocaluser);
		 					if (!getchatlocaluser.equalsIgnoreCase(getfromnumber) && !getSubject.equalsIgnoreCase("12")) {
								sendPacket_Voice_Msg(getfromnumber, "Receipt", "12", Body);
							}
		   			    }
		   			    // Subject 11 or a member-add update goes on with no group row, and
		   			    // process_group_info creates it later; anything else for an unknown group
		   			    // is dropped.
		   			    if (getSubject.equalsIgnoreCase("11") || (groupinfo != null && groupinfo.indexOf("memberadd")>=0)) {
					 		cursor = null;
						}else {
							return ;
						}
					 }else {
		    			 // For a known group the current member list is kept in groupum for the
		    			 // join text.
		    			 if (cursor != null) {
		    				 if (cursor.getCount() > 0) {
		    					 cursor.moveToFirst();
			    				 groupum = cursor.getString(3);
							 }
		    				 cursor.close();
		    			 }
					}
	     		   }
 	   			 }
	    	
				// Everything except receipts is handled in this branch; receipts go to
				// ProcessClientreceipt at its end.
				if (receipt == null) {
					receipt = "";
				}
				
				String receipt_str="Receipt";
				if (!message1.equalsIgnoreCase(receipt_str) && !receipt.equalsIgnoreCase(receipt_str) && !getSubject.equalsIgnoreCase("12")) {
				// Messages from a blacklisted number are dropped before any receipt is sent.
				if (chenkIsBlack(getfromnumber)) {
					return ;
				}
				// Receipts: a group message gets a subject "12" reply carrying the group name and
				// the original ID; a one-to-one message gets sendPacket_receipt_Msg1 with the same
				// packet ID. None is sent to ourselves.
				if ( friendnumber !=null ) {
					HashMap<String, Object> Body = new HashMap<String, Object>();
					Body.put("subject", "12");
					Body.put("groupname", friendnumber);
					Body.put("groupinfo", groupinfo);
					if (mes.getPacketID() != null) {
						Body.put("msgid", mes.getPacketID());
					}
					Body.put("groupmsgfrom",getchatlocaluser);
					if (!getchatlocaluser.equalsIgnoreCase(getfromnumber)) {
						sendPacket_Voice_Msg(getfromnumber, receipt_str, "12", Body);
					}
					
				}else if (getfromnumber != null && !getchatlocaluser.equalsIgnoreCase(getfromnumber) ) {
					sendPacket_receipt_Msg1(getfromnumber, receipt_str, "12", mes.getPacketID(), "");
				}
				// Subject 13 marks the sticker with this image URL as bought.
				if (getSubject.equalsIgnoreCase("13")) {
					HashMap<String, Object> mapKeys = new HashMap<String, Object>();
					mapKeys.clear();
					mapKeys.put("isbuy", "1");
					mapKeys.put("image_url", image_url);
					synchronized (createdbLock) {
						database.updateStrickerByimage_url(mapKeys, image_url);
					}
				}
				// For subject 11 with a thumbnail and no member tags, the group picture changed:
				// the body becomes the sender's name, the number in brackets when it differs, and
				// the join text when empty, and the icon is downloaded. Without memberadd, a
				// removal is applied and the body becomes the removed member's name plus the
				// delete text; if we were removed, handling stops.
				if (getSubject.equalsIgnoreCase("11")) {
					if (thumnailurl!=null && thumnailurl.length() > 0 && groupinfo.indexOf("memberdel")<0 && groupinfo.indexOf("memberadd")<0) {
						String groupname = xmppcontext.getResources().getString(R.string.xmpp_add_group_join);
						int grpindex = friendnumber.indexOf("^");
						if (grpindex >0) {
							friendnumber.substring(0, grpindex);
						}
						String message = username+" ";
						if (username!=null && getfromnumber!=null && !getfromnumber.equalsIgnoreCase(username)) {
							message = message+"("+getfromnumber+") ";
						}
						if (message1==null || message1.length()==0) {
							message1 = message+" "+groupname+" ";
						}
						mes.setBody(message1);
						Log.i(THIS_FILE, "1   update pic   "+message+" receivemsg:"+message1);
						Group_icon_download(thumnailurl,friendnumber);
					}else if (groupinfo.indexOf("memberadd")<0) {
						int delretuer = delete_group_info(friendnumber,getfromnumber,groupinfo);
						if (delretuer == 1) {
							return ;
						}
						int grpindex = friendnumber.indexOf("^");
						if (grpindex > 0) {
							friendnumber.substring(0, grpindex);
						}
						int delindex = -1;
						String namedel= "";
						delindex = groupinfo.indexOf("memberdel[", 0);
						if (delindex >= 0) {
							int begin = groupinfo.indexOf("[", delindex);
							int end = groupinfo.indexOf("]", delindex);
							namedel = groupinfo.substring(begin+1, end);
						}	
						String name = GetUserName(namedel);
						if (name == null || name.length()==0){
							name = namedel;
						}
						name = name+" ";
						message1 = name +xmppcontext.getResources().getString(R.string.delete_group_msg);
						mes.setBody(message1);
					}
				}
				// Sender avatar: contact photo by photo ID, else by number, else by name, else the
				// default contacts icon. Group messages replace it with the group icon below.
				Bitmap bitmap = null;
				if (getuserinfo!= null && getuserinfo.Getuserphotoid() > 0) {
					bitmap = DB_DATA_OP.GetIconUser(xmppcontext,getuserinfo.Getuserphotoid(), getuserinfo.Getusercontactid());
				}
				if (bitmap == null) {
					bitmap = DB_DATA_OP.getPhoneContactsBynumber(xmppcontext, getfromnumber);
					if (bitmap == null) {
						bitmap = DB_DATA_OP.getPhoneContactsIconByname(xmppcontext, username);
					}
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(xmppcontext.getResources(), R.drawable.ic_button_contacts);
					}
				}
				
				Xmpp_MsgBody MsgBody = new Xmpp_MsgBody();
				String Packetid = mes.getPacketID();
				if (oURL == null) {
					oURL = "";
				}
				String filetypestr = filetype;
				if (filetypestr == null) {
					filetypestr = "";
				}
				// New incoming messages are stored with status "A".
				String msgstatue = "A";
				Cursor cursorexist = null;
				// A row with the same chat, packet ID and text means this message was already
				// stored, for example when it was sent again, so the copy is dropped.
				if (database != null) {
		  			 synchronized (createdbLock) {
		  				if (getSubject.equalsIgnoreCase("10") || (friendnumber != null && friendnumber.length() >0)) {
		  					
		  					cursorexist =  database.CheckHaveExists(friendnumber, Packetid, message1);
		  				}else{
		  					cursorexist =  database.CheckHaveExists(username, Packetid, message1);
		  				}
					 }
				}
				if (cursorexist != null) {
					if (cursorexist.getCount() > 0 ) {
						if (cursorexist != null ) {
							cursorexist.close();
						}
						return;
					}
					if (cursorexist != null ) {
						cursorexist.close();
					}
				}
				if (message1.equalsIgnoreCase(receipt_str) || receipt.equalsIgnoreCase(receipt_str) || getSubject.equalsIgnoreCase("12")) {
					return ;
				}
				// A notification is posted while the app is in the background and a ring played
				// while it is in front. Subject 11 group updates with no member change, such as a
				// new icon, make no sound.
				if (!GetPhoneBook.isRunningForeground(xmppcontext)) {
					if (groupinfo == null || !getSubject.equalsIgnoreCase("11") || groupinfo.indexOf("memberdel")>=0 || groupinfo.indexOf("memberadd")>=0) {
						generateNotification(xmppcontext, username+" Send Message to you:"+message1);
					}
				}else if (groupinfo == null || !getSubject.equalsIgnoreCase("11") || groupinfo.indexOf("memberdel")>=0 || groupinfo.indexOf("memberadd")>=0) {
					Play_Chat_Ring(username);
				}
				// A file row is recorded when the URL is longer than five characters, under the
				// group name for group messages and the display name otherwise; subject 10 is
				// skipped.
				if (oURL.length()>5 && !getSubject.equalsIgnoreCase("10")) {
					ContentValues args1;
					if (friendnumber != null && friendnumber.length() >0) {
						args1 = DB_DATA_OP.ValuesForFileInfo(xmppcontext, Packetid, filetypestr, filesize, oURL, null, "A", friendnumber,thumnailurl,"");
					}else {
						args1 = DB_DATA_OP.ValuesForFileInfo(xmppcontext, Packetid, filetypestr, filesize, oURL, null, "A", username,thumnailurl,"");
					}
					if (args1 != null) {
						synchronized (createdbLock) {
							database.InsertFileInfo(args1);
						}
					}
				}
				// A time shorter than the format string was not built from the message, so the
				// current time in that format is used.
				String datestrForm = xmppcontext.getResources().getString(R.string.xmpp_chat_datetime_format);
				if ( dateTime == null || dateTime.length() < datestrForm.length()) {
					dateTime = TimeRender.getDate(datestrForm);
				}
				// File-type messages are stored under fixed text: subject 3 "GeoLocation", subject
				// 4 "VOICE NOTE" unless the text is "PTT", and subject 7 "PTT".
				if (getSubject!=null && getSubject.equalsIgnoreCase("3")) {
					message1 = "GeoLocation";
				}
				if (getSubject!=null && getSubject.equalsIgnoreCase("4") && message1!= null ) {
					if ( !message1.equalsIgnoreCase("PTT")) {
						message1 = "VOICE NOTE";
					}
				}
				if (getSubject!=null && getSubject.equalsIgnoreCase("7")) {
					message1 = "PTT";
				}
				
				
				if (friendnumber != null && friendnumber.length() >0) {
					Log.i(THIS_FILE, "Getuserphotoid groupname: "+friendnumber);
					bitmap = BitmapFactory.decodeResource(xmppcontext.getResources(),R.drawable.group1);
					// Subject 10 shows the names from member[...] with the join text and stores
					// the list with tyep 0; subject 11 with memberadd shows the added names. Both
					// save the member list and download the icon. A text of one character or less
					// falls back to the join text.
					if (getSubject.equalsIgnoreCase("10")) {
						if (groupinfo !=null && groupinfo.length() >0) {
							String groupname = xmppcontext.getResources().getString(R.string.xmpp_add_group_join);
							String retshowtxt = GetAddNumberInfo1(groupinfo,friendnumber,groupum);
							if (retshowtxt != null && retshowtxt.length()>0) {
								message1 = retshowtxt;
							}
							mes.setBody(message1);
							if (message1 == null || message1.length() <= 1) {
								message1 = groupname;
							}
							if (mes.getBody() == null || mes.getBody().length() <= 1  ) {
								mes.setBody(groupname);
							}
							process_group_info(friendnumber,groupinfo,bitmap,0);
							Group_icon_download(thumnailurl,friendnumber);
						}
				    }	
					if (getSubject.equalsIgnoreCase("11")) {
						if (groupinfo != null && groupinfo.length() >0 && groupinfo.indexOf("memberadd")>=0) {
							String groupname = xmppcontext.getResources().getString(R.string.xmpp_add_group_join);
							String retshowtxt = GetAddNumberInfo(groupinfo,friendnumber,groupum);
							Group_icon_download(thumnailurl,friendnumber);
							if (retshowtxt != null && retshowtxt.length()>0) {
								message1 = retshowtxt;
							}
							mes.setBody(retshowtxt);
							if (message1 == null || message1.length() <= 1) {
								message1 = groupname;
							}
							process_group_info(friendnumber,groupinfo,bitmap,0);
					    }
				    }	
					// Group rows are stored under the group name, with the sender's display name
					// as msgfrom; one-to-one rows use the display name as the chat and the sender
					// number as sendnumber.
					MsgBody.FillBody(friendnumber, "I", dateTime, message1, getSubject, sendtype, msgstatue, Packetid, null, null, thumnailurl, null, filetype, filesize, geolocation,bitmap);
					MsgBody.setIsgroup("1");
					MsgBody.setMsgfrom(username);
					MsgBody.setSendnumber(friendnumber);
				}else {
					MsgBody.FillBody(username, "I", dateTime, message1, getSubject, sendtype, msgstatue, Packetid, null, null, thumnailurl, null, filetype, filesize, geolocation,bitmap);
					MsgBody.setSendnumber(getfromnumber);
				}
				MsgBody.setstickername(stickername);
				cursor = null;
				// The unread count is the number of unread rows plus this one: 2 unread rows give
				// "3", none or no cursor give "1".
				synchronized (createdbLock) {
					if (friendnumber!=null && friendnumber.length() > 0) {
						 cursor = database.GetUnReadMsgGroupAccout(friendnumber);
					}else {
						 cursor = database.GetUnReadMsgAccout(getfromnumber);
					}
				 }
				 String unreadmsgacc_v= "1";
				 if ( cursor!= null ) {
					if ( cursor.getCount() > 0) {
						unreadmsgacc_v = String.valueOf(cursor.getCount()+1);
					}
					cursor.close();
				 }
				 MsgBody.setUnreadmsgacc(unreadmsgacc_v);
				 ContentValues args = DB_DATA_OP.ChatValuesForChatSessiomHistory(xmppcontext, message1, username, "I", bitmap, dateTime, MsgBody, "INCOMING");
				 long resultsql = 0;
				 if (args != null && database != null) {
					 synchronized (createdbLock) {
						 resultsql =  database.insertchathistory(args);
					 }
				 }
				 Log.i(THIS_FILE, "insertchathistory result:"+resultsql);
  				 Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			     intent.putExtra("subject", getSubject);
				 intent.putExtra("sendername", username);
				 intent.putExtra("fileurl", oURL);
				 intent.putExtra("filetype", filetypestr);
				 intent.putExtra("filesize", filesize);
				 intent.putExtra("thumbnailurl", thumnailurl);
				 intent.putExtra("groupinfo", groupinfo);
				 intent.putExtra("groupname", friendnumber);
				 intent.putExtra("receipt", receipt);
				 intent.putExtra("dbindex", resultsql);
				 intent.putExtra("msgid", Packetid);
				 intent.putExtra("Body", mes.getBody());
				 // Follow-up work runs only for a non-negative insert result: thumbnail downloads
				 // for subject 3 and for 5, 6 and 16, the full file for subject 16, then the
				 // unread notice and the UI broadcast. The body is set back to the stored text
				 // first, so the notice shows what was saved.
				 if ( resultsql >=0 ) {
					 if (getSubject!=null && getSubject.equalsIgnoreCase("3")&& thumnailurl != null ) {
	    				 LocationProcess(thumnailurl,(int)resultsql);
					 }
					 if (getSubject!=null && (getSubject.equalsIgnoreCase("16") || getSubject.equalsIgnoreCase("5") || getSubject.equalsIgnoreCase("6")) && thumnailurl != null ) {
	    				 DownVideoProcess(thumnailurl,(int)resultsql);
	    				 if (getSubject.equalsIgnoreCase("16")) {
	    					 HashMap<String, Object> DownloadGif = new HashMap<String, Object>();
	    					 DownloadGif.put("thumbnailurl", thumnailurl);
	    					 DownloadGif.put("dbindex", (int)resultsql);
	    					 DownloadGif.put("fileurl", oURL);
	    					 DownloadGif.put("msgid", Packetid);
	    					 downloadAnimation(DownloadGif);
	    				 }
					 }
					 mes.setBody(message1);
					 if (friendnumber!=null && friendnumber.length() > 0) {
						 UnreadMsgProcess(getSubject,(int)resultsql,friendnumber,dateTime,mes,"1",getfromnumber);
					 }else {
						 UnreadMsgProcess(getSubject,(int)resultsql,username,dateTime,mes,"0",getfromnumber);
					 }
					 xmppcontext.sendBroadcast(intent);
				 }
				}else if (!getchatlocaluser.equalsIgnoreCase(getfromnumber)) {
		   		  ProcessClientreceipt(mes,friendnumber,getfromnumber);
				}
			}
		}
	}
	
	/**
	 * Runnable whose constructor and run do no work.
	 */
	public class Proc_Packet_Thread implements Runnable {
		public Proc_Packet_Thread(final int index)
		{
		}

		public void run() {
			 ;
		}
	}
	
	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters; null for null input or if
	 * MD5 is missing, which is caught and printed.
	 */
	@SuppressLint("NewApi")
	private String gethashstring(String filename) {
		if (filename == null) {
			return null;
		}
		MessageDigest digest = null;
        String strhash = null;
	    try {

		      digest = MessageDigest.getInstance("MD5");
	          digest.reset();
	          digest.update(filename.getBytes(Charset.forName("UTF8")));
	          byte[] resultByte = digest.digest();
	          strhash = new String(Hex.encodeHex(resultByte));
	       } catch (NoSuchAlgorithmException e1) {
	 		e1.printStackTrace();
	 	  }
	      return strhash;
	}
	
	/**
	 * Deletes the file if it exists; the delete result is ignored.
	 */
	private void deletethumbbitmap(String file)
	{
		if (file == null) {
			return;
		}
		File f = null;
		f = new File(file); 
		if (f!= null &&f.exists()) {
			f.delete();
		}
	}
	
	/**
	 * Base for notice tasks; the constructor copies the given map, so the caller's map can change
	 * afterward. Subclasses override run.
	 */
	public abstract class SendUnreadMsgRunnable implements Runnable {
		public HashMap<String, Object> UnreadMsg;

		public SendUnreadMsgRunnable(HashMap<String, Object> UnreadMsg1)
	    {
			UnreadMsg= new HashMap<String, Object>();
			if ( UnreadMsg1 != null) {
				UnreadMsg.putAll(UnreadMsg1);
			}
		}
		
		public void run() {

		}
	}
	
	/**
	 * Plays the chat alert on a new thread. Ringer modes 0 and 1 are the AudioManager silent and
	 * vibrate modes, so it returns then, and also within 10 seconds of the last unread notice. The
	 * "ringtone_switch" preference, default "1", must be "1". Always returns 0.
	 */
	public int Play_Chat_Ring(String chat_num) {
		AudioManager audioManager = (AudioManager) this.xmppcontext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getRingerMode() == 0 || audioManager.getRingerMode() == 1) {
			return 0;
		}
		if ((System.currentTimeMillis() - frist_send_miss_call) < 1000*10 )  {
			return 0;
		}
	    String pres_chat_setting = xmppcontext.getResources().getString(R.string.pres_chat_setting);
		if ( pres_chat_setting == null ){
			pres_chat_setting = "pres_chat_setting";
		}
		xmppcontext.getSharedPreferences(pres_chat_setting, Context.MODE_PRIVATE);
		String ringtone_sw = prefProviderWrapper.getPreferenceStringValue("ringtone_switch", "1");
		
		if (ringtone_sw != null && ringtone_sw.equalsIgnoreCase("1")) {
			PlayVoiceThread gpsmapcal = new PlayVoiceThread(R.raw.comnetphonealert,chat_num );
  			new Thread(gpsmapcal).start();
		}
		return 0;
	}
	
	/**
	 * Builds a notification that opens the startup activity and posts it under id 0, so each one
	 * replaces the last, only when "ringtone_switch" is "1". Assigning flags afterward replaces
	 * the flags the builder set, leaving only auto-cancel. It then plays the alert unless the
	 * phone is silent or on vibrate.
	 */
	@SuppressLint("NewApi")
	private void generateNotification(Context context, String register_num_now) {
		String message = "The received msg = " + register_num_now;
		Log.d(THIS_FILE, " vsc phone " + message);
		String pres_chat_setting = xmppcontext.getResources().getString(R.string.pres_chat_setting);
		if ( pres_chat_setting == null ){
			pres_chat_setting = "pres_chat_setting";
		}
		xmppcontext.getSharedPreferences(pres_chat_setting, Context.MODE_PRIVATE);
		String ringtone_sw = prefProviderWrapper.getPreferenceStringValue("ringtone_switch", "1");
		
		String title = context.getString(R.string.app_name1);
		NotificationManager notificationManager = (NotificationManager) 
			context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, startup.class);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
			notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(false);
		builder.setContentTitle(title);
		builder.setContentText(register_num_now);
		builder.setSmallIcon(R.drawable.icon50);
		builder.setContentIntent(intent);
		builder.setOngoing(true);
		builder.setNumber(100);
		builder.setShowWhen(true);
		builder.build(); 
		Notification notification = builder.getNotification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		if (ringtone_sw != null && ringtone_sw.equalsIgnoreCase("1")) {
			notificationManager.notify(0, notification);
			AudioManager audioManager = (AudioManager) this.xmppcontext.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getRingerMode() == 0 || audioManager.getRingerMode() == 1) {
				return;
			}
			Play_Chat_Ring("username");
		}
	}

	
	/**
	 * Display name for a number, using the same lookup as incoming messages: phone-book user,
	 * phone-book name, database name, and finally the number itself.
	 */
	public String GetUserName(String msgfromnumber) {
		userInfo getuserinfo = null;	
		getuserinfo = GetPhoneBook.GetUserInfoBynumber(msgfromnumber);
		String username = "";
		if (getuserinfo != null) {
			username = getuserinfo.GetuserName();		
		}else {
			username = GetPhoneBook.GetuernameBynumber(msgfromnumber);
			if (username == null ) {
				username = "";
				if (database != null) {
					Cursor cursor;
					synchronized (createdbLock) {
						cursor = database.GetusernameByname(msgfromnumber);
					}
	    			if (cursor!=null) {
	    				if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							username = cursor.getString(0);
							Log.i(THIS_FILE, "from dba username :"+username+" usernumber:"+cursor.getString(1));
						}
						cursor.close();
	    			}
				}
				if (username==null || username.length() <= 0 ) {
					username = msgfromnumber;
				}
			}
		}
		return username;
	}
	
	/**
	 * Builds the member-added text: each number in memberadd[...] becomes its display name, joined
	 * by commas, followed by a space and the join text. "memberadd[111,222]" with only 111 in the
	 * phone book as Ann gives "Ann,222" and the join text. Returns null if any argument is null.
	 */
	public String GetAddNumberInfo(String groupinfo,String friendnumber,String usernumber) {
		Log.i(THIS_FILE, "Getuserphotoid groupname: "+friendnumber+" groupinfo:"+groupinfo + " Oldnumber:"+usernumber);
		if (groupinfo == null || friendnumber == null || usernumber == null) {
			return null;
		}
		String useradd = "";
		int addindex = groupinfo.indexOf("memberadd[", 0);
		if (addindex >= 0) {
			int begin = groupinfo.indexOf("[", addindex);
			int end = groupinfo.indexOf("]", addindex);
			useradd = groupinfo.substring(begin+1, end);
		}
		String retshowtxt = "";
		String groupname = xmppcontext.getResources().getString(R.string.xmpp_add_group_join);
		int index = friendnumber.indexOf("^");
		if (index >0) {
			friendnumber.substring(0, index);
		}
		String[] filearr = useradd.split(",");	
		if (filearr == null || filearr.length <= 0) {
			return null;
		}
		for (int i=0;i<filearr.length;i++) {
			String strml = filearr[i];
			if (strml==null || strml.trim().length()<=0) {
					continue;
			}
			int oldindex = usernumber.indexOf(strml);
			String username = GetUserName(strml);
			if (retshowtxt.length() == 0) {
				retshowtxt = username;
			}else{
				retshowtxt = retshowtxt+","+username;
			}
		}
        Log.i(THIS_FILE, "Getuserphotoid retShowtxt: "+retshowtxt+" "+groupname);
		retshowtxt = retshowtxt+" "+groupname;
		return retshowtxt;
	}
	
	/**
	 * Same as GetAddNumberInfo but reads member[...], the full list sent when a group is created.
	 */
	public String GetAddNumberInfo1(String groupinfo,String friendnumber,String usernumber) {
		if (groupinfo == null || friendnumber == null || usernumber == null) {
			return null;
		}
		String useradd = "";
		int addindex = groupinfo.indexOf("member[", 0);
		if (addindex >= 0) {
			int begin = groupinfo.indexOf("[", addindex);
			int end = groupinfo.indexOf("]", addindex);
			useradd = groupinfo.substring(begin+1, end);
		}
		String retshowtxt = "";
		String groupname = xmppcontext.getResources().getString(R.string.xmpp_add_group_join);
		int index = friendnumber.indexOf("^");
		if (index >0) {
			friendnumber.substring(0, index);
		}
		String[] filearr = useradd.split(",");	
		if (filearr == null || filearr.length <= 0) {
			return null;
		}
		for (int i=0;i<filearr.length;i++) {
			String strml = filearr[i];
			if (strml==null || strml.trim().length()<=0) {
					continue;
			}
			int oldindex = usernumber.indexOf(strml);
			String username = GetUserName(strml);
			if (retshowtxt.length() == 0) {
				retshowtxt = username;
			}else{
				retshowtxt = retshowtxt+","+username;
			}
		}
		retshowtxt = retshowtxt+" "+groupname;
		return retshowtxt;
	}
	
	/**
	 * Sends a subject "12" receipt to the group master with Body's group data; a null Body sends
	 * nothing.
	 */
	public void SendAcKMsg11(HashMap<String, Object> Body) {
		if (Body == null) {
			return;
		}
		sendPacket_Voice_Msg(this.groupmaster, "Receipt", "12", Body);
	}
		
	
	/**
	 * Parses yyyyMMddHHmmss as GMT and formats it as year-month-day hour:minute:second in tztype.
	 * A null timestamp gives the current time in tztype, and a parse failure gives the current
	 * time in the default zone.
	 */
	public String converTime(String timestamp,TimeZone tztype) { 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat getdatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        Date udate;
        long dateTime;
        if(timestamp==null) {
        	dateTime = System.currentTimeMillis();
        }else {
	        try {
	        	sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
				Date udate2 = sdf.parse(timestamp);
	        	udate = udate2;
	        	dateTime=udate.getTime();
			} catch (Exception e) {
	        	dateTime = System.currentTimeMillis();
    			getdatetime.setTimeZone(TimeZone.getDefault());
            	return getdatetime.format(dateTime);
			}
        }
    	getdatetime.setTimeZone(tztype);
    	return getdatetime.format(dateTime);
	}
	
	
	 /**
	  * Adds the contacts found in a vCard string through ContactHandler; the map is copied, and
	  * errors are caught and printed.
	  */
	 public class importvcardRunnable implements Runnable {
	  	 public HashMap<String, Object> vcardmap = null;	
	  	 public importvcardRunnable(HashMap<String, Object> maps)
		 {
	  	    this.vcardmap = new HashMap<String, Object>();
		    if(maps != null)
			   this.vcardmap.putAll(maps);
	   	 }
	  	 @Override
	  	 public void run() {
	  		 String vcardcontact = null;
	  		 vcardcontact = (String) vcardmap.get("vcardstring");
		     if(vcardcontact != null && vcardcontact.length() > 0 )
		     {
		        ContactInfo.ContactHandler ch;
		    	ch = ContactInfo.ContactHandler.getInstance();
		    	try {
					for(ContactInfo info: ch.GetContactsByvcard(vcardcontact)){
					   ch.addvcaedContacts(xmppcontext, info);
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
	  		 }
	  	 }
	}
	
	   /**
	    * Asks the group master for the full group list, subject "17", unless the "getgroupmem"
	    * preference is already set. AddGroupRunnable sets it to "1" when a list arrives, so the
	    * request goes out until one reply is handled. Always returns 0.
	    */
	   public int GetGroupInfo() {
		   String username = this.prefProviderWrapper.getPreferenceStringValue("username", "");
		   String getgroupmem = this.prefProviderWrapper.getPreferenceStringValue("getgroupmem", "0");
		   String groupmaster = this.prefProviderWrapper.getPreferenceStringValue("groupmaster", "groupmaster");
		   if ( getgroupmem != null) {
			  if (getgroupmem != null && getgroupmem.equalsIgnoreCase("0")) {
				  Log.i(THIS_FILE, "GetGroupInfo getSubject getgroupmem: "+getgroupmem);
				  HashMap<String, Object> maps = new HashMap<String, Object>();
				  maps.put("subject", "17");
				  maps.put("groupmsgfrom", username);
				  sendPacket_Voice_Msg(groupmaster, "getgroupinfo", "17", maps);
			  }
		   }else {
				  Log.i(THIS_FILE, "GetGroupInfo getSubject getgroupmem: null");
				  HashMap<String, Object> maps = new HashMap<String, Object>();
				  maps.put("subject", "17");
				  maps.put("groupmsgfrom", username);
				  sendPacket_Voice_Msg(groupmaster, "getgroupinfo", "17", maps);
		   }
		   return 0;
	  }
	 /**
	  * Parses the group list reply and stores every group. The constructor sets "getgroupmem" to
	  * "1" at once, which stops GetGroupInfo from asking again.
	  */
	 public class AddGroupRunnable implements Runnable {
	  	 public String groupinfo = null;	
	  	 public AddGroupRunnable(String maps)
		 {
	  	    groupinfo = maps;
	  	    prefProviderWrapper.setPreferenceStringValue("getgroupmem", "1");
	   	 }
	  	 @Override
	  	 public void run() {
	  		 HashMap<String,Object> list = new HashMap<String, Object>();
	  		 // Each <GroupList> block gives a name, a picture URL and members. Quotes are removed
	  		 // first, so "<Group member="111"/>" reads "111" between "Group member=" and "/>".
	  		 // Groups are keyed by name, so a repeated name keeps only its last block.
	  		 int start = groupinfo.indexOf("<GroupList>");
	  		 while (start > 0) {
	  			 start = start + "<GroupList>".length(); 
	  			 int end = groupinfo.indexOf("</GroupList>",start);
	  			 if (end < 0) {
					continue;
				}
	  			 String grouplistinfo = groupinfo.substring(start,end);
	  			 if ( grouplistinfo != null && grouplistinfo.length() > 0) {
	  				 String groupname;
	  				 String groupback;
	  				 String groupmembertype;
	  				 String groupmember;
	  				 int begin = grouplistinfo.indexOf("<GroupName>");
	  				 if (begin < 0 ) {
						continue;
					}
	  				 begin = begin + "<GroupName>".length();
	  				 end = grouplistinfo.indexOf("</GroupName>",begin);
	  				 if (end<0) {
						continue;
					}
	  				 groupname = grouplistinfo.substring(begin,end);
	  				 begin = grouplistinfo.indexOf("<GroupPictureUrl>");
	  				 if (begin<0) {
						continue;
					}
	  				 begin = begin + "<GroupPictureUrl>".length();
	  				 end = grouplistinfo.indexOf("</GroupPictureUrl>",begin);
	  				 if (end<0) {
						continue;
					}
	  				 groupback = grouplistinfo.substring(begin,end);
	  				 String phonebook_detail_json_f4 = grouplistinfo.replaceAll("\"", "");
	  				 begin = phonebook_detail_json_f4.indexOf("Group member=");
	  				 Log.i(THIS_FILE, "AddGroupRunnable grouplistinfo:"+ phonebook_detail_json_f4);
	  				 groupmember = "";
	  				 groupmembertype = "";
	  				 while (begin > 0) {
						begin = begin + "Group member=".length(); 
						end = phonebook_detail_json_f4.indexOf("/>",begin);
						if (end < 0) {
							continue;
						}
						String usernumber = phonebook_detail_json_f4.substring(begin,end);
						if (groupmembertype == null) {
							groupmembertype = "";
						}
						if (groupmembertype == null || groupmembertype.length() == 0) {
							groupmembertype = GetPhoneBook.GetuernameBynumber(usernumber);
							if (groupmembertype == null ) {
								groupmembertype = usernumber;
							}
						}else {
							String username = GetPhoneBook.GetuernameBynumber(usernumber);
							if (username != null) {
								groupmembertype = groupmembertype + ","+username;
							}else {
								groupmembertype = groupmembertype + ","+usernumber;
							}
						}
						if (groupmember.length() == 0) {
							groupmember = usernumber;
						}else {
							groupmember = groupmember + ","+usernumber;
						}
						begin = phonebook_detail_json_f4.indexOf("Group member=",end);
					}
	  				HashMap<String, Object> grouplistinfos = new HashMap<String, Object>();
	  				grouplistinfos.put("GroupName", groupname);
	  				grouplistinfos.put("GroupPictureUrl", groupback);
	  				grouplistinfos.put("Groupmember", groupmember);
	  				grouplistinfos.put("Groupmembernamelist", groupmembertype);
	  				
	  				list.put(groupname, grouplistinfos);
				 }
	  			 
	  			 start = groupinfo.indexOf("<GroupList>",start);
	  		 }
	  		 Set<String> set = list.keySet();  
	  		String datestrForm = xmppcontext.getResources().getString(R.string.xmpp_chat_datetime_format);
			// All groups are written in one transaction. Each gets its member list (tyep 1), an
			// icon download and a system message of status "E" and subject "10" that lists the
			// member names with the join text.
			database.db.beginTransaction();
			for(String key:set){  
				HashMap<String, Object> groupuserinfo = new  HashMap<String, Object>();
				groupuserinfo = (HashMap<String, Object>) list.get(key);
				Cursor cursor = null;
				Log.i(THIS_FILE, "groupuserinfo:"+groupuserinfo);
				String groupname = (String) groupuserinfo.get("GroupName");
				cursor = database.GetGroupInfoBygroupname(groupname);
				if (cursor!=null) {
					if (cursor.getCount() > 0 ) {
						cursor.close();
					}
				}
				if ( cursor != null ) {
					cursor.close();
				}
				String pictureurl = (String) groupuserinfo.get("GroupPictureUrl");
				String groupmember = (String) groupuserinfo.get("Groupmember");
				if (groupname == null) {
					continue;
				}
				if (pictureurl == null) {
					pictureurl = "";
				}
				if (groupmember == null) {
					continue;
				}
				
				Bitmap bitmap = BitmapFactory.decodeResource(xmppcontext.getResources(),R.drawable.group1);	
				process_group_info(groupname,groupmember,bitmap,1);
				Group_icon_download(pictureurl,groupname);
				groupmember = (String) groupuserinfo.get("Groupmembernamelist");
				String groupname_n = xmppcontext.getResources().getString(R.string.xmpp_add_group_join);
				String sendtime = TimeRender.getDate(datestrForm);
				Xmpp_MsgBody MsgBody = new Xmpp_MsgBody();
				MsgBody.FillBody(groupname, "I", sendtime, groupmember+" "+groupname_n, "10", "", "E", ""+System.currentTimeMillis(), null, null, pictureurl, null, null, null, null, bitmap);
				MsgBody.setIsgroup("1");
				MsgBody.setSendnumber(groupname);
				MsgBody.setMsgfrom(xmppcontext.getResources().getString(R.string.systemadmin));	
				ContentValues args = DB_DATA_OP.ChatValuesForChatSessiomHistory(xmppcontext, groupmember+" "+groupname_n, groupname, "I", bitmap, sendtime, MsgBody, "INCOMING");
				if ( args != null && database != null) {
					synchronized (database) {
						database.insertchathistory(args);
					}
				}
			}
			
			database.db.setTransactionSuccessful();
		    database.db.endTransaction();
	  	 }
	}

	 /**
	  * Plays a raw sound resource once and releases the player when playback completes. UserName
	  * is stored but not used in playback.
	  */
	 public class PlayVoiceThread implements Runnable {
			public int fileid;
			public MediaPlayer nMediaPlayer;
			public String UserName;

			public PlayVoiceThread(final int fileid)
			{
				this.fileid = fileid;
			}
			
			public PlayVoiceThread(final int fileid,String name)
			{
				this.fileid = fileid;
				this.UserName = name;
			}
			
			public void run() {
				
		        nMediaPlayer = MediaPlayer.create(xmppcontext, fileid);
		        Log.i(THIS_FILE, " nMediaPlayer  start");
		        nMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		            public void onCompletion(MediaPlayer mp) {		
		            	nMediaPlayer.release();
		                Log.i(THIS_FILE, " nMediaPlayer  release");
		            }
		        });
		        nMediaPlayer.start();
			}
		}
		
		/**
		 * Downloads the full file of an animation message on a new thread and marks its file row,
		 * found by message ID, as "D" with the local path, then broadcasts a refresh. An empty or
		 * null map does nothing.
		 */
		private void downloadAnimation(HashMap<String, Object> map) {
			if (map == null) {
				return;
			}
			if (map.size()==0) {
				return;
			}
	        httptumblRunnable withPlayBack = new httptumblRunnable(map) {
				@Override
				public void run() {
			    	String fileurl = (String) httpmap.get("fileurl");
			    	String packetid = (String) httpmap.get("msgid");
			    	int dbindex = (Integer) httpmap.get("dbindex");
			    	Log.d(THIS_FILE, "fileurl:"+fileurl);
			    	Log.d(THIS_FILE, "msgid:"+packetid);
			    	String FileName = "voicetest";
			    	String FileAddress=HttpDownLoad.downloadFileByhttp(fileurl,xmpp_chat_filepath,FileName);
			    	Log.d(THIS_FILE, "downloadAnimation xmpp_chat_filepath: "+xmpp_chat_filepath+FileAddress);
					if (FileAddress != null) {
						if (database != null) {
							synchronized (createdbLock) {
								database.updateFileInfoByid(packetid, "D", xmpp_chat_filepath+FileAddress);
							}
						}
						Intent intent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent);
					}
			    }
			};
			new Thread(withPlayBack).start();
	}
	 
	 /**
	  * Uploads a queued message's thumbnail, then its file. A thumbnail failure (-1) ends the
	  * attempt and the timer tries again later. When the file upload succeeds, the local thumbnail
	  * is deleted, fileuploadsucc set and the entry put back, so the next timer pass sends the
	  * XMPP message.
	  */
	 public class SendImageToServerByHttp implements Runnable {
		   public String Filename = "";
		   public String ThumbFilename = "";
		   public HashMap<String, Object> map;
		   public ResendMsg resendmsg;
		   public SendImageToServerByHttp(String ThumbFilename1,String Filename1,ResendMsg resendmsg1)
		   {
			   Filename =  Filename1;
			   ThumbFilename = ThumbFilename1;
			   this.resendmsg = resendmsg1;
			   map = new HashMap<String, Object>();
			   if (map != null) {
				   map.putAll(map);
			   }
		   }
		  
		   public void run()
		   {
		     	boolean isnetworkavailable = isNetworkAvailable(xmppcontext);
				if (!isnetworkavailable) {
					return;
				}
		    	try {
		    		int retuen = 0;
		    		Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilePath:"+resendmsg.GetFilePath());
		    		if (ThumbFilename != null) {
					     retuen = Http_upload.UpLoadFileToServer(ThumbFilename,xmppcontext);
		    		}
		    		if (retuen == -1) {
						return ;
					}
					retuen = Http_upload.UpLoadFileToServer(Filename,xmppcontext);
		    		if (retuen == -1 ) {
				    	map.put("uploadresult", "false");
		    		}else {
						deletethumbbitmap(ThumbFilename);
				    	map.put("uploadresult", "true");
				    	resendmsg.fileuploadsucc = true;
				    	resendmsg.SetLastSendTime2();
				    	synchronized (createresendmapLock) {
				    	   resendmap.put(resendmsg.sendmsg.getPacketID(), resendmsg);
						}
		    		}
		    	}catch  (Exception E) {
		    		E.printStackTrace();
		    	}
		   }  
	}
	 /**
	  * Uploads the single file of a subject 3 or 4 message. On success it marks the entry uploaded
	  * and puts it back, so the next timer pass sends the message. Only the subject 3 location
	  * image is deleted locally; a failed upload leaves the entry for another attempt.
	  */
	 public class SendSendfailFileToServerByHttp implements Runnable {
		   public String FileAddr;
		   public String Filename;
		   public HashMap<String, Object> map;
		   public ResendMsg resendmsg;
		   public SendSendfailFileToServerByHttp(String FileAddr1,ResendMsg resendmsg)
		   {
			   FileAddr = FileAddr1;
			   this.resendmsg = resendmsg;
		   }
		   public SendSendfailFileToServerByHttp(String FileAddr1,String FileName,String filetype,String filesize,HashMap<String, Object> Body)
		   {
			   FileAddr =  FileAddr1;
			   Filename = FileName;
			   map = new HashMap<String, Object>();
			   if (Body!= null) {
				   map.putAll(Body);
			   }
		   }
		  
		   public void run()
		   {
		     	boolean isnetworkavailable = isNetworkAvailable(xmppcontext);
				if (!isnetworkavailable) {
					return;
				}
		    	try {
		    		Log.d(THIS_FILE, "SendSendfailFileToServerByHttp registerstatue");
		    		int retuern = Http_upload.UpLoadFileToServer(FileAddr,xmppcontext);
		    		if (retuern == -1 ) {
		    			Log.d(THIS_FILE, "SendSendfailFileToServerByHttp  send fail");
		    		}else {
		    			Log.d(THIS_FILE, "SendSendfailFileToServerByHttp  send ok");
                        resendmsg.fileuploadsucc = true;
                        String subject = (String) resendmsg.sendmsg.getAttribute("subject");
			    		if (subject!= null && subject.equalsIgnoreCase("3")) {
	                        deletethumbbitmap(FileAddr);
						}
	                    synchronized (createresendmapLock) {
	                    	resendmsg.SetLastSendTime2();
	    				    resendmap.put(resendmsg.sendmsg.getPacketID(), resendmsg);
						}
		    		}
		    	}catch  (Exception E) {
		    		E.printStackTrace();
		    	}
		   }  
	   }
	
	/**
	 * Base for download tasks; copies the given map into httpmap so each thread has its own
	 * values.
	 */
	public abstract class httptumblRunnable implements Runnable {
		public HashMap<String, Object> httpmap= null;
	    public httptumblRunnable(HashMap<String, Object> httpmap1)
		{
		 httpmap= new HashMap<String, Object>();
		 if (httpmap1 != null) {
			httpmap.putAll(httpmap1);
		 }
		}
		@Override
		public  void run() {

		}
	} 

	/**
	 * Wraps one packet for Process_xmpp_packetfunc. The message listener calls run directly, so
	 * handling happens on the listener thread.
	 */
	public class Process_xmpp_packet implements Runnable {
		public Packet packet;
		public HashMap<String, Object> map;
	   public Process_xmpp_packet(Packet packet)
	    {
	    	this.packet = packet;
	    }
	    public void run()
	    {
    	    Process_xmpp_packetfunc(this.packet);
	    }
	}
}
