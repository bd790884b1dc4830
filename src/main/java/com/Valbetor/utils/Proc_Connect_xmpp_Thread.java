/*
 * Keeps a chat connection to an XMPP server alive and reports its state to the home screen. The
 * constructor sets the static start flag and replaces the shared check loop. run() tears down or
 * keeps the shared connection handle, builds a new one from stored preferences, and then runs that
 * loop on the calling thread until stop() is called. The loop reconnects whenever the handle is
 * flagged, disconnected or not logged in. When healthy and in the foreground, it requests group
 * info, broadcasts success and prunes old log files. All instances share state through the static
 * fields, so the constructor must run before run() for the loop to exist.
 */
package com.Valbetor.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.Valbetor.R;
import com.Valbetor.ui.GetPhoneBook;
import com.Valbetor.ui.SipHome;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.util.InetAddressUtils;

public class Proc_Connect_xmpp_Thread implements Runnable {
	public static final String THIS_FILE = "Proc_Connect_xmpp_Thread";
	public DateFormat logfile = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss-SSS");
	public Context context=null;
	public static int isstart=0;
	public static long currtime=0;
	public static long reconnecttimes=0;

	public Proc_Connect_xmpp_Thread(Context context,int isstart) {
		// The field isstart is static, so this.isstart reads the flag shared by every instance,
		// while the bare isstart here is the parameter that shadows it.
		Log.i(THIS_FILE, " Proc_Connect_xmpp_Thread xmpp server ..... "+" this.isstart:"+this.isstart+" isstart:"+isstart+" context:"+context);
		 synchronized(this){
		this.context=context;
		// Once any instance has stored 1, later constructions keep the running loop and only
		// replace the context field; a null context also leaves everything untouched.
		if(this.isstart==1||context==null)
		{
			Log.i(THIS_FILE, " Proc_Connect_xmpp_Thread xmpp server have start."+"isstart:"+this.isstart+" isstart:"+isstart+" context:"+context);
			return ;
		}
		 this.isstart=isstart;
		// A loop left by an earlier construction is stopped first, so at most one loop built here
		// is referenced through checklive.
		if(checklive!=null)
		{
			checklive.stop();
			checklive=null;
		}

			checklive = new CheckLiveRunnable(null)  { 
				public void run()   {	
					haverun=true;
					while(haverun){
					// The static handle is read once into a local, so the checks below all see the
					// same object even if run() replaces the field meanwhile.
					xmppsetting handle=Xmppsetting_handle;
					// With no handle or no connection yet, the loop goes straight round again with
					// no pause until one appears.
					if(handle==null||handle.getXmppConnect()==null)
						continue;
					synchronized (handle)
					{
						// This is checked again after taking the lock, because run() may have
						// swapped in a new handle while this thread waited.
						if(handle!=Xmppsetting_handle)
							continue;
						// Any one of these triggers a reconnect: a pending reconnect request, a
						// missing or closed connection, or a login state other than 1.
						if(handle.re_connect!=0||handle.getXmppConnect()==null||!handle.getXmppConnect().isConnected()||handle.have_loging!=1)
						{
							if(!GetPhoneBook.isRunningForeground(context))
	    						try {
	    							Thread.sleep(1);
	    						} catch (InterruptedException e1) {
	    							e1.printStackTrace();
	    						}
							Log.i(THIS_FILE, " Proc_Connect_xmpp_Thread try reconnect: ......."+handle.re_connect);
							// This counts consecutive attempts; it is reset to 0 only on a healthy
							// pass.
							reconnecttimes++;
							handle.re_connect=0;
							
							// Listeners get "fail" before the reconnect starts, and "succ" only on
							// a later healthy foreground pass.
							SendNotifToHome_xmpp_chat("fail","",0);
							handle.setdisconnect();
							handle.xmppreconnect();
							// Attempts 1 to 5 wait 2000 ms; from the sixth attempt on,
							// reconnecttimes is above 5 and the wait becomes 20000 ms. The sleep
							// holds the handle's lock, so run()'s teardown of the same handle
							// blocks until it ends.
							int sleeptime=2000;
							if(reconnecttimes>5)
								sleeptime=20000;
							try {
								Thread.sleep(sleeptime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else
						{
							reconnecttimes=0;
							// In the background only wait and check again later
							if(!GetPhoneBook.isRunningForeground(context))
							{
	    						try {
	    							Thread.sleep(30000);
	    						} catch (InterruptedException e) {
	    							e.printStackTrace();
	    						}
	    						continue;
							}
								// Health reports, the group request and log pruning happen only
								// while the app is in the foreground.
								GetGroupInfo();
								SendNotifToHome_xmpp_chat("succ","",0);
								Log.d(THIS_FILE, " Proc_Connect_xmpp_Thread live  .......");
								try {
									Thread.sleep(20000);
								} catch (InterruptedException e2) {
									e2.printStackTrace();
								}
								
								// Remove log files that are not from the last three days
								File	delete_file;
								File	mfloder=new File(Log.MYLOG_PATH_SDCARD_DIR);
								// A missing log folder skips the counter and the short pause at
								// the end of the pass.
								if(!mfloder.exists())
								   continue;
								File[] files=mfloder.listFiles();
								if(files!=null)
								{
								for(int imyfile=0;imyfile<files.length;imyfile++)
								{
									delete_file=files[imyfile];
									boolean isdelte=checkisdelete(delete_file.getPath());
									if(isdelte)
										deleteFile(delete_file);
								}
								}
								// This counts healthy foreground passes that reached log pruning.
								currtime++;
							
						}
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					}
				}

			};
			
	   }
		
	}
	/**
	 * Base for the check loop. It adds a stop flag and a map filled from the constructor argument,
	 * and its run() does nothing until a subclass overrides it.
	 */
	public abstract class CheckLiveRunnable implements Runnable {
		public HashMap<String, Object> httpmap=null;
		public volatile boolean haverun=false; // set by stop() on another thread

		public CheckLiveRunnable(HashMap<String, Object> mymap) 
		{
			if(httpmap==null)
		       httpmap=new HashMap<String, Object>();
			// A null argument leaves an empty map; otherwise the entries are copied in.
			if(mymap!=null)
			    httpmap.putAll(mymap);
		}

		
		/**
		 * The loop tests the flag only at the top of each pass, so a pass already running,
		 * including its sleeps of up to 30 s, finishes before the loop ends.
		 */
		public void stop()
		{
			haverun=false;
			Log.i(THIS_FILE, " CheckLiveRunnable run ..... "+" stop haverun:"+haverun);
		}

		@Override
		public void run()   {	
			
		}
	}  
	/**
	 * This is the single connection handle shared by run() (which creates and clears it), the
	 * check loop (which repairs it) and relogin().
	 */
	public static xmppsetting Xmppsetting_handle=null;
	/**
	 * Each constructor call that gets past its guard replaces this loop; run() executes whatever
	 * instance is stored here.
	 */
	public static CheckLiveRunnable checklive=null;

	/**
	 * Walks every network interface in enumeration order and returns the first address that is
	 * IPv4 and not loopback. It returns null when none exists or when listing the interfaces
	 * throws.
	 */
	public InetAddress getLocalHostIp() 
    { 
        try 
        {     
           for (Enumeration<NetworkInterface> mEnumeration = NetworkInterface.getNetworkInterfaces();  mEnumeration.hasMoreElements();) 
           { 
                for (Enumeration<InetAddress> mInetAddress = mEnumeration.nextElement().getInetAddresses(); mInetAddress.hasMoreElements();) 
                { 
                   InetAddress inetAddress = mInetAddress.nextElement();            
                    //如果不是回环地址
                   if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress;
                    } 
                }  
            } 
        } catch (SocketException e)  
        {
        	Log.e("feige", "获取本地ip地址失败");
            e.printStackTrace(); 
        }  
        return null ; 
    }
    /**
     * Opens a TLS socket to hostname on remote port 443, bound to the given local address and
     * port, runs the handshake and closes it. Failures are only logged, and the caller gets no
     * result.
     */
    public void testtlsvphone(InetAddress lockip,int lockport,String hostname)
    {
    	// Negative local ports are refused; a local port of 0 lets the system pick a free one.
    	if(lockip==null||lockport<0||hostname==null){
    		Log.e(THIS_FILE,"InetAddress :"+lockip+" on port :"+lockport+" hostname:"+hostname);
    		return;
    	}
    		
    	 SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    	 SSLSocket socket = null;
    	 Log.e(THIS_FILE, "Creating a SSL Socket For " + hostname + " on port " + 443);
    	 Log.e(THIS_FILE, "Creating a SSL Socket For lockip " + lockip.getHostAddress() + " on lockport " + lockport);
    	        try {
    	 
    	        	socket = (SSLSocket) factory.createSocket(hostname, 443, lockip, lockport);
    	            Log.e(THIS_FILE, "testtlsvphone "+hostname+"begin handshake "+"getLocalPort:"+socket.getLocalPort());
    	            socket.startHandshake();
    	            socket.close();
    	            Log.e(THIS_FILE, "testtlsvphone "+"Handshaking Complete"+hostname);
    	        } catch (UnknownHostException e)
    	        {
    	        	Log.e(THIS_FILE, " hostname:"+hostname + e.toString());
    	            e.printStackTrace();
    	        } catch (IOException e) {
    	        	Log.e(THIS_FILE, " hostname:"+hostname + e.toString());
    	            e.printStackTrace();
    	        } finally {
    	            try {
    					// The finally block also closes the socket when the handshake throws;
    					// closing a socket that is already closed has no effect.
    					if(socket!=null)
    					    socket.close();
    				} catch (IOException e) {
    					Log.e(THIS_FILE, "close hostname:"+hostname + e.toString());
    					e.printStackTrace();
    				}
    	        }
    }
	/** A new account is stored: the running chat connection (if any) is handed it and logs in again. */
	public static void relogin(String username, String password) {
		// The field is read once, so a concurrent replacement by run() cannot turn it null between
		// the check and the calls.
		xmppsetting chat = Xmppsetting_handle;
		if (chat != null) {
			chat.SetUsernamePwd(username, password);
			chat.setUnregister();
		}
	}

	/**
	 * Replaces or keeps the shared handle, creates one from the saved account if none remains,
	 * then blocks running the check loop unless another thread is already inside it.
	 */
	@Override
	public void run() {
		if(Xmppsetting_handle!=null)
		{
			Log.i(THIS_FILE, " Proc_Connect_xmpp_Thread run ..... "+" this.isstart:"+this.isstart);
    		// With the started flag at 1 and a live connection, the existing handle stays and the
    		// loop is not entered from this call.
    		if(isstart==1&&Xmppsetting_handle.getXmppConnect().isConnected())
    			return ;
    		// A value of 2 forces one teardown and is then turned into 1, so a later run() keeps a
    		// live connection.
    		if(isstart==2)
    			isstart=1;
    			// The old handle is disconnected under its own lock, which waits out any reconnect
    			// sleep in the loop. The field is cleared only if no one replaced it meanwhile.
    			xmppsetting old=Xmppsetting_handle;
    			if(old!=null)
    			synchronized (old) 
    			{
				old.setdisconnect();
    			if(Xmppsetting_handle==old)
    				Xmppsetting_handle=null;
    			}
    		}
    		try {
				// There is a 1 s pause between the teardown and building the new handle.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		if(Xmppsetting_handle==null ) {
	        synchronized (this) {
				PreferencesProviderWrapper preferencesProviderWrapper = new PreferencesProviderWrapper(
						context);
				String reusername=preferencesProviderWrapper.getPreferenceStringValue("username",
						"none");
				// With no saved username the method returns here, so no handle is built and the
				// loop is not started by this call.
				if(reusername.equalsIgnoreCase("none")||reusername==null)
					return ;
				// The server defaults to a string resource on port 443. SipHome values override it
				// only when the address exceeds 2 characters and the port exceeds 1: port "5222"
				// gives 5222, while "5" keeps 443. A non-numeric port makes Integer.valueOf throw.
				String domainname=context.getResources().getString(R.string.xmpp_domain_name);
				int domainport=443;
				if(SipHome.xmpp_address1!=null&&SipHome.xmpp_address1.length()>2&&SipHome.xmpp_port!=null&&SipHome.xmpp_port.length()>1)
				{
					domainname=SipHome.xmpp_address1;
					domainport=Integer.valueOf(SipHome.xmpp_port);
					Log.i(THIS_FILE, "use http get address->"+SipHome.xmpp_address1+":"+domainport);
				}
				// The handle is published before its credentials are set, so the loop may see it
				// without a login for a short time.
				Xmppsetting_handle = new xmppsetting(context,domainname,domainport);
				String userid = preferencesProviderWrapper.getPreferenceStringValue("username", "none").trim();
				String password = preferencesProviderWrapper.getPreferenceStringValue("password", "none").trim();
				if (password.equals("none") || userid.equals("none") || password == null || userid == null)
					return;
				Xmppsetting_handle.SetUsernamePwd(userid, password);
				// Login is started here only on an already connected link. Otherwise the loop
				// finds it disconnected or not logged in and calls xmppreconnect().
				if (Xmppsetting_handle.getXmppConnect().isConnected()) {
					String username = preferencesProviderWrapper.getPreferenceStringValue("username", "none").trim();
					String password1 = preferencesProviderWrapper.getPreferenceStringValue("password", "none")
							.trim();
					if (password1.equals("none") || username.equals("none") || password1 == null || username == null)
						return;
					Xmppsetting_handle.setlogin(username, password1);
				}
            }
		}
		// The check and set of haverun under the loop's lock lets only one caller enter the loop.
		// loop.run() then occupies this thread until stop() clears the flag.
		CheckLiveRunnable loop=checklive;
		if(loop!=null)
		{
			synchronized (loop)
			{
				if(loop.haverun)
					return;
				loop.haverun=true;
			}
		    loop.run();
		}
	}

    /**
     * Deletes depth first: a directory's entries go before the directory itself, since a non-empty
     * directory cannot be deleted.
     */
    public void  deleteFile(File file){
    if(file.exists()){
		if(file.isFile()){
		   file.delete();
		}
		else if(file.isDirectory()){
			 File files[]=file.listFiles();
	   		 for(int i=0;i<files.length;i++){
			 this.deleteFile(files[i]);
		     }
		}
		file.delete();
	  }
    }
    // True when the path contains none of the dates of today, yesterday or the day before
    private boolean checkisdelete(String file_path)
    {
    	if(file_path==null)
    		return false;
		Date currDate = new Date();
		
		// Cutting the formatted time at "--" keeps only the yyyy-MM-dd part of the logfile
		// pattern.
		String today=(logfile.format(new Date()));
	    int weizhi =today.indexOf("--");
	    if(weizhi>0)
	    {
	   	   today=today.substring(0, weizhi);
	    }
        // 86400000 ms is 24 hours; the two-day value, 172800000, still fits in an int.
        Date date1 = new Date(currDate.getTime() -  86400000);
	    String date_yesterday=logfile.format(date1);
	     weizhi =date_yesterday.indexOf("--");
	     if(weizhi>0)
	     {
	    	 date_yesterday=date_yesterday.substring(0, weizhi);
	     }	     
	    Log.e(THIS_FILE, " Proc_Connect_xmpp_Thread live date1="+date_yesterday);
	    
        Date date2 = new Date(currDate.getTime() -  86400000*2);
	    String date_yesterday1=logfile.format(date2);
	    weizhi =date_yesterday1.indexOf("--");
	     if(weizhi>0)
	     {
	    	 date_yesterday1=date_yesterday1.substring(0, weizhi);
	     }
    	
    	// The match is a substring search over the whole path, so a date in a folder name also
    	// protects the file.
    	if(file_path.indexOf(today) >= 0){
    		return false;
    	}
    	if(file_path.indexOf(date_yesterday) >= 0){
    		return false;
    	}
    	if(file_path.indexOf(date_yesterday1) >= 0){
	    	return false;
	    }
    	Log.e(THIS_FILE," Proc_Connect_xmpp_Thread live date2="+date_yesterday1);
    	return true;
    }
    
    /**
     * Sends a group-info request only while the "getgroupmem" preference is "0", which is also its
     * default; any other value sends nothing. It always returns 0.
     */
    public int GetGroupInfo()
    {
		PreferencesProviderWrapper preferencesProviderWrapper = new PreferencesProviderWrapper(
				context);
		String username=preferencesProviderWrapper.getPreferenceStringValue("username",
				"");
		String callprefix=preferencesProviderWrapper.getPreferenceStringValue("callprefix",
				"");
		String getgroupmem=preferencesProviderWrapper.getPreferenceStringValue("getgroupmem",
				"0");
		String groupmaster="groupmaster";
		groupmaster=preferencesProviderWrapper.getPreferenceStringValue("groupmaster",
				"groupmaster");
	     if(getgroupmem==null||(getgroupmem!=null&&getgroupmem.equalsIgnoreCase("0")))
	     {
		     HashMap<String, Object> resultMap=new HashMap<String, Object> ();
		     resultMap.put("subject", "17");
		     // The sender is the call prefix joined to the username: an empty prefix and username
		     // "1001" give "1001".
		     resultMap.put("groupmsgfrom", callprefix+username);
		     xmppsetting.sendPacket_Voice_Msg(groupmaster, "getgroupinfo", "17", resultMap);
	     }
		return 0;    	
    }
    /**
     * Broadcasts the status string under the key "registerstatue" and the type "xmppchat" with a
     * fixed action. The loop sends "fail" before each reconnect and "succ" on a healthy pass. It
     * returns 0.
     */
    public int SendNotifToHome_xmpp_chat(String registerstatue,String homeurl,int photoupdate_inc)
	{
		Log.d(THIS_FILE, "SendNotifToHome_xmpp_chat registerstatue:"+registerstatue);	
		Intent i=new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		Bundle b=new Bundle();
		b.putString("registerstatue", registerstatue);
		b.putString("type", "xmppchat");
		i.putExtras(b);
		context.sendBroadcast(i);
		return 0;
	}
}
