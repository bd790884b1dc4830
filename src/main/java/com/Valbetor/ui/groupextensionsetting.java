/*
 * Edits a chat group's name, marquee text, privacy flag and picture, and shows its join code, all
 * through a bound background service that does the network work. Each request is a string array
 * sent by sendMessageToService with a numeric request id. Replies come back to
 * httpClientHandler_dailer, which parses the JSON and branches on the same id. The join-code
 * request goes out as soon as the service connects. Saving sends request 200033, and only a
 * successful reply writes the form to preferences and may chain the picture upload, request
 * 200044. Picking a picture runs through an options dialog, the gallery helper (request code 12)
 * and CropImage (request code 10001); that sets outputPathcrop and NewPic, which the save and
 * upload then read.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.simplecropimage.CropImage;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.HttpDownLoad;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.RunInOtherThread;
import com.Valbetor.utils.StorageType;
import com.Valbetor.utils.StorageUtil;
import com.Valbetor.utils.SyncImageLoader;
import com.Valbetor.utils.drawimagetools;
import com.Valbetor.utils.getimagedownaddr;
import com.Valbetor.utils.httpgetdataserver;
import com.dhc.gallery.GalleryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the save, picture and back views registered in
 * onCreate; the refresh icon gets its own anonymous listener.
 */
public class groupextensionsetting extends Activity implements View.OnClickListener{


	public static final String THIS_FILE = "groupextensionsetting";
	/**
	 * Stays "N" until a cropped bitmap decodes in onActivityResult, then becomes "Y". It is sent
	 * as the last slot of the save request.
	 */
	public String  NewPic = "N";
	
	public ImageView RefreshNo;
	public EditText CloudCode;
	/**
	 * Only read in onResume; while it is false, each resume re-reads UDID and AppName.
	 */
	public boolean have_req_data = false;
	public PreferencesProviderWrapper prefProviderWrapper;
	 public static  int   GET_HTTP_DATA_STATE =   0;  	
	 public String  PhoneNo = "" ,UDID="" ,AppName = "";
	   
	 public RadioButton rbpublic = null;
	 public RadioButton rbprivate = null;

	 /**
	  * Base download address; downimg appends GroupID, "/" and the stored picture name to it to
	  * form the picture URL.
	  */
	 public  String InfsPri ="";
	 
	 /**
	  * Created while the activity is constructed on the main thread, so runnables posted to it
	  * from the worker thread in downimg can touch views.
	  */
	 public    Handler handler = new Handler();

	 /**
	  * Holds the result of bindService. Both sending and unbinding check it, so a failed bind
	  * turns later requests into no-ops.
	  */
	 public boolean mhttpgetIsBound   = false; 
	 
	 /**
	  * Started in onCreate and quit in onDestroy; downimg posts the blocking download to its
	  * handler so the main thread is never blocked.
	  */
	 public RunInOtherThread  runInOutherThread;
		

	 /**
	  * Local folder for downloaded group pictures; each group gets a GroupID subfolder under it.
	  */
	 public   String  ImageLoader_filepath ;
	 
	public   drawimagetools  drawimage;

	 
	 /**
		 *  Send Messages to remote process
		 */
		//发给服务器        service, Handler
		public static final int MSG_REGISTER_CLIENT = 1;
		public static final int MSG_UNREGISTER_CLIENT = 2;
		/**
		 * Requests go out as MSG_SET_INT_VALUE, with the request id in arg1 and the string array
		 * in obj. Replies arrive as MSG_SET_STRING_VALUE, with their fields in the message Bundle.
		 */
		public static final int MSG_SET_INT_VALUE = 3;
		public static final int MSG_SET_STRING_VALUE = 4;
		
		//接受消息（服务器发过来的）        Handler
		public class httpClientHandler_dailer extends Handler 
		{
	     /**
	      * Runs on the main thread, because the handler is built in a field initializer of the
	      * activity, so it can update views and show dialogs directly. A reply is routed by its
	      * "requestid" Bundle entry, and "str1" carries the server's JSON text.
	      */
	     @Override    
	     public void handleMessage(Message msg)    
	     {            
	         switch(msg.what)             
	         {              
	            
	         case MSG_SET_STRING_VALUE:
	        	 
	        	
	        	 Log.d(THIS_FILE , "testhttp getresult result    " + 
	        			 "Balance $" + msg.getData().getString("balance") + 
	        			 "  Charge $" +  msg.getData().getString("charge") +  
	        			 "  requestid-"+msg.getData().getString("requestid") + 
	        			 "  Min.Rate-"  +msg.getData().getString("rate") +   
	        			 "  AreaName-"+msg.getData().getString("areacode") +  
	        			 "  MaxTalkTime-"+msg.getData().getString("min") +  
	        			 "  ErrorCode-"+msg.getData().getString("errorcode") + 
	        			 "  NewAccount-"+msg.getData().getString("newAccount"));
	         	
	         	 Log.d(THIS_FILE, "handleMessage result ErrorCode :" + msg.getData().getString("errorcode")  );
	         	 
	         	 // The progress box is closed for every reply before dispatch, including the
	         	 // join-code reply, whose request never opened one.
	         	 CustomProgress.dimiss(); 

	         	
	         	// 200045 answers ChangeGroupJoinPWD. The join code replaces CloudCode's text only
	         	// when RetCode is "00" (any case).
	         	if(msg.getData().getString("requestid").equals("200045"))
	         	{
	         		
		        	 String Str_jsondata = msg.getData().getString("str1");
		        	 Log.d(THIS_FILE, ">MSG_VALBETOR_SetGroupInfo" + " str:" +Str_jsondata);
		        	 
		        	 JSONObject jsonObject;
		        	 		          		
		        		String groupJoinPWD = "";
		        		// The "-1" default means a parse error or a missing RetCode is treated as
		        		// failure.
		        		String  retCode = "-1";
		        		String  RetMessage = "";
						try {
							jsonObject = new JSONObject(Str_jsondata);

			           		// isNull is true for a missing key and for a JSON null, so either case
			           		// keeps the default value.
			           		if (!jsonObject.isNull("GroupJoinPWD")) {
			           			groupJoinPWD = jsonObject.getString("GroupJoinPWD");
			           		}
			           		
			           		if (!jsonObject.isNull("RetCode")) {
			           			retCode = jsonObject.getString("RetCode");
			           		}
			           		
			           		if (!jsonObject.isNull("RetMessage")) {
			           			RetMessage = jsonObject.getString("RetMessage");
			           		}
					
			           		
						} catch (JSONException e) {
							// On a parse error, fields already read keep their values and the rest
							// keep their defaults, so the retCode check below still decides the
							// outcome.
							e.printStackTrace();
						}
			           		
						if(retCode != null && retCode.equalsIgnoreCase("00")){
							 
							CloudCode.setText(groupJoinPWD);
				           		
						}
	         	}
	         	else if(msg.getData().getString("requestid").equals("200044"))
	         	{
	         		
		        	 // 200044 answers GroupPicUpload. On success the returned picture name is
		        	 // stored; on failure, or on success with a name too short to use, a dialog
		        	 // shows RetMessage.
		        	 String Str_jsondata = msg.getData().getString("str1");
		        	 Log.d(THIS_FILE, ">MSG_VALBETOR_SetGroupInfo" + " str:" +Str_jsondata);
		        	//{"GroupPic":"pic_g32.png","RetCode":"00","RetMessage":"processing success."}
		        		 
		        	 JSONObject jsonObject;
		        	 		          		
		        		String groupPicpath = "";

		        		String  retCode = "-1";
		        		// "Failed" is what the dialog shows when the server sends no RetMessage.
		        		String  RetMessage = "Failed";
						try {
							jsonObject = new JSONObject(Str_jsondata);

			           		if (!jsonObject.isNull("GroupPic")) {
			           			groupPicpath = jsonObject.getString("GroupPic");
			           		}

			           		
			           		if (!jsonObject.isNull("RetCode")) {
			           			retCode = jsonObject.getString("RetCode");
			           		}
			           		
			           		if (!jsonObject.isNull("RetMessage")) {
			           			RetMessage = jsonObject.getString("RetMessage");
			           		}
					
			           		
						} catch (JSONException e) {
							e.printStackTrace();
						}
			           		
						if(retCode != null && retCode.equalsIgnoreCase("00")){
							
							// The same five-character rule as in the save reply: success with an
							// empty or short name is reported in a dialog, and nothing is stored.
							if(groupPicpath == null  ||  groupPicpath.length() <= 5 )
							{
								   Dialog d = new MsgErrorshowDialog(groupextensionsetting.this, RetMessage, 1001);
						           d.getWindow();
						           d.show();
							}
							else
							{
							 
							prefProviderWrapper.setPreferenceStringValue("GroupPIC" , groupPicpath);
							
							// Stored together with the name, so the flag and the picture name are
							// written as a pair.
							prefProviderWrapper.setPreferenceStringValue("updateGroupPIC" , "1");
							
							}

						}
						else
						{
							   Dialog d = new MsgErrorshowDialog(groupextensionsetting.this, RetMessage, 1001);
					           d.getWindow();
					           d.show();
						}
	         	}
	         	else if(msg.getData().getString("requestid").equals("200033"))
	         	{
	         		
		        	 // 200033 answers Send_SetGroupInfo_req, which was sent from the save button.
		        	 final String Str_jsondata = msg.getData().getString("str1");
		        	 Log.d(THIS_FILE, ">MSG_VALBETOR_SetGroupInfo" + " str:" +Str_jsondata);
		        	 
		        	 JSONObject jsonObject;
		        	 		          		
		        		String groupPicpath = "";

		        		String  retCode = "-1";
		        		String  RetMessage = "Failed";
						try {
							jsonObject = new JSONObject(Str_jsondata);

							if (!jsonObject.isNull("GroupPic")) {
								groupPicpath = jsonObject.getString("GroupPic");
			           		}
							// The picture upload is sent after RetCode is read, only on success.
							
			           		
			           		if (!jsonObject.isNull("RetCode")) {
			           			retCode = jsonObject.getString("RetCode");
			           		}
			           		
			           		if (!jsonObject.isNull("RetMessage")) {
			           			RetMessage = jsonObject.getString("RetMessage");
			           		}
					
			           		
						} catch (JSONException e) {
							e.printStackTrace();
						}
			           		
						if(retCode != null && retCode.equalsIgnoreCase("00")){
							
							
							// On success the form values are copied into preferences, so onCreate
							// shows them the next time the screen opens. On failure, preferences
							// keep the old values.
							// A name of five characters or fewer counts as absent; a name like
							// "pic_g32.png" (11 characters) passes.
							if(groupPicpath != null && groupPicpath.length() > 5){
							    prefProviderWrapper.setPreferenceStringValue("GroupPIC" , groupPicpath);
							    // The second argument is the local path of the last cropped image,
							    // not the image data. It is sent only once a crop has finished.
							    if(outputPathcrop != null && outputPathcrop.length() > 0)
							        GroupPicUpload(groupPicpath, outputPathcrop);
							}
							// Set on every successful save, even when the reply carried no usable
							// picture name.
							prefProviderWrapper.setPreferenceStringValue("updateGroupPIC" , "1");

							//提交修改
							
							String Privacy = (rbpublic.isChecked() ? "Y" : "N");
							// Privacy is "Y" only when public is checked and private is not;
							// public unchecked, or private checked, gives "N". onClick uses the
							// same rule.
							if(rbprivate.isChecked())  Privacy = "N";

							prefProviderWrapper.setPreferenceStringValue("GroupPrivacy" , Privacy);
							prefProviderWrapper.setPreferenceStringValue("GroupName" , groupname.getText().toString());
							prefProviderWrapper.setPreferenceStringValue("GroupMaqueue" , marquee_name.getText().toString());
							
							 // The success path also shows a dialog, here with the server's
							 // success message, so the user gets feedback either way.
							 Dialog d = new MsgErrorshowDialog(groupextensionsetting.this, RetMessage, 1001);
					           d.getWindow();
					           d.show();
						}
						else
						{
							
							 Dialog d = new MsgErrorshowDialog(groupextensionsetting.this, RetMessage, 1001);
					           d.getWindow();
					           d.show();

						}
	         	}
	            
	             break;
	         // Any other message code, including any reply to registration, goes to the default
	         // Handler behaviour.
	         default:                 
	                      super.handleMessage(msg);          
	                       }      
	                    }  
	      }        
	  /**
	   *  * Target we publish for clients to send messages to ModuleService_httpgetdata.
	   *   */  
	  public final Messenger          httpdailerMessenger = new Messenger(new httpClientHandler_dailer());        
	  
	   /**     
	    * Used when the service must report accomplishments to its clients.    
	    */    
	   
	  public Messenger                mService_callingcard_dailer = null;      
	  
	  
	  
	  /**
	   * Sets up the views and listeners, loads the saved group values from preferences into the
	   * form, starts the worker thread and begins binding to the service.
	   */
	  @Override
	    public void onCreate(Bundle savedInstanceState)    
	    {
	        super.onCreate(savedInstanceState);  
	        
	        setContentView(R.layout.groupextensionsetting);
	        
	        Random rd = new Random();
	        int iNewInt = rd.nextInt(899999);
	        
	        this.RefreshNo = (ImageView) findViewById(R.id.refreshno);
			// Tapping the refresh icon asks the server for a new join code; the reply fills
			// CloudCode.
			this.RefreshNo.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View paramAnonymousView)
				{
					groupextensionsetting.this.onViewClicked();
				}
			});

			CloudCode = (EditText) findViewById(R.id.cloudcode);
         
          prefProviderWrapper = new PreferencesProviderWrapper(this);       
  	      
  		
  	    // Both addresses come from getimagedownaddr and must be ready before downimg runs further
  	    // down.
  	    InfsPri = getimagedownaddr.GetdownAddr(this);
          
          runInOutherThread = new RunInOtherThread();
		  // The worker must be started before downimg below posts to its handler.
		  runInOutherThread.start();
		  
		  ImageLoader_filepath = getimagedownaddr.GetSaveLoacalAddr(this);
		   drawimage = new drawimagetools(this);
		  
  		  
	   // The device's ANDROID_ID, sent as SourceUDID with the save and join-code requests.
	   UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);  
       AppName = getString(R.string.app_name1);
	
       Log.d(THIS_FILE, "onCreate" + 
			" UDID:"+UDID +
			" AppName:" + AppName + 
			" PhoneNo:"   +PhoneNo );
       
       //connt  dailer server
       doBindhttpgetService() ;
       
	   // The bind call just above only reports whether binding started. onServiceConnected runs
	   // later on the main thread, after onCreate returns, so groupname, marquee_name and the
	   // radio buttons are assigned before any reply reads them.
	   findViewById(R.id.sendsave).setOnClickListener(this);
       findViewById(R.id.group_img).setOnClickListener(this);
	   findViewById(R.id.goback).setOnClickListener(this);
	  //////////////////初始化布局数据////////////////////////////
	   
	   
	   
	        String GroupPIC = prefProviderWrapper.getPreferenceStringValue("GroupPIC", "");
	        String GroupID = prefProviderWrapper.getPreferenceStringValue("GroupID", "");
	    
	        group_img = (ImageView)findViewById(R.id.group_img);
	        
	        // A download starts only when a picture name is stored. For example, GroupID "12" and
	        // GroupPIC "pic_g32.png" give the URL InfsPri + "12/pic_g32.png".
	        if(GroupPIC != null &&  GroupPIC.length() > 0){
	        	
	        	 downimg(group_img, InfsPri+GroupID+"/"+GroupPIC , GroupID);
	        
	        }
		  
	         groupname = (EditText)findViewById(R.id.groupname);
	        
	         String GroupName = prefProviderWrapper.getPreferenceStringValue("GroupName", "");
		         
	         groupname.setText(GroupName);
		        
			 marquee_name = (EditText)findViewById(R.id.marquee_name);
		        
			 String GroupMaqueue = prefProviderWrapper.getPreferenceStringValue("GroupMaqueue", "");
			         
			 marquee_name.setText(GroupMaqueue);
		        
			 String GroupPrivacy = prefProviderWrapper.getPreferenceStringValue("GroupPrivacy", "");
		     rbpublic = (RadioButton) findViewById(R.id.rbpublic);
		     rbprivate = (RadioButton) findViewById(R.id.rbprivate);
		    
		 // "Y" in any case checks public; anything else, including the empty default on first use,
		 // checks private.
		 if(GroupPrivacy != null &&  GroupPrivacy.equalsIgnoreCase("Y"))
		     {
		     	rbpublic.setChecked(true);
		     }
		     else
		     {
		    	 rbprivate.setChecked(true);
		     }
	  
    }    
	  public ImageView   group_img;
	  /**
	   * Dispatches on the view id: back finishes, the picture opens the options dialog, and save
	   * sends the form.
	   */
	  public void onClick(View v)    
	    {
	      int id = v.getId();         
	      System.out.println("getid="+id);
	          
	      if(id == R.id.goback)    
		            {    
	    	  
	    		           finish();
	    		            
		            }
	      else if(id == R.id.group_img)    
		            {    
	    	  
	    		  Dialog imgoptionsdialog ;     
	              imgoptionsdialog = new SelectImgOptionsDialog(groupextensionsetting.this);
	              imgoptionsdialog.getWindow();
	              imgoptionsdialog.show();
	            
	    		            
		            }
	      else if(id == R.id.sendsave)    
		            {    
	    	    	
	    	    	// An empty group name sends nothing and shows no message.
	    	    	if(groupname.getText().length() == 0){
	    	    		
	    	    		return;
	    	    	}
	    	    	
	    	     	  UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);  
	    		       AppName = getString(R.string.app_name1);
	    		       
	    		       // This local PhoneNo shadows the field of the same name; the value comes
	    		       // from preferences at the time of the click.
	    		       String  PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
	    		       
	    		        //新建群,  提交群组信息
    		    		
    		    		String Privacy = (rbpublic.isChecked() ? "Y" : "N");
    		    		
    		    		if(rbprivate.isChecked())  Privacy = "N";
	    		        
	    		        // The form values are not written to preferences here; only a successful
	    		        // 200033 reply copies them.
	    		        Send_SetGroupInfo_req(PhoneNo , UDID, AppName , groupname.getText().toString() , marquee_name.getText().toString() ,  
	    		        		Privacy , NewPic);
	    		        	    		    
		            }

	    }	
	  /**
	   * While have_req_data is false, each resume reloads UDID and AppName from the system and
	   * resources.
	   */
	  @Override
	    public void onResume()
	    {
	        super.onResume();  
	        if(!have_req_data)
	        {
	            UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);  
	            AppName = getString(R.string.app_name1);
	        
	        	prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
	        }
	    }    
	  
	  @Override
	    public void onDestroy()
	    {
	    	// Unbinding first lets the unregister message go out while the service connection
	    	// still exists.
	    	doUnbindhttpgetService();
	    	if(runInOutherThread != null)
	    		runInOutherThread.quit();
	        super.onDestroy();
	    }

      public EditText                   groupname;
      public EditText                   marquee_name;

	/**
	 * Reads the phone number fresh from preferences on each tap and requests a new join code.
	 */
	public void onViewClicked() {
		String PhoneNo = this.prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
		ChangeGroupJoinPWD(PhoneNo , UDID, AppName);
	}

	public TextView myaccount;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private boolean isDigit(String strNum) {
		  // True only for one or more ASCII digits; an empty string fails, because {1,} needs at
		  // least one.
		  return strNum.matches("[0-9]{1,}");
		 }
	
	/**
	 * Binds through the application context; doUnbindhttpgetService unbinds through the same
	 * context, as Android requires for a matching pair.
	 */
	public void doBindhttpgetService() {  
		   
	    Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
			mhttpgetIsBound =  getApplicationContext().bindService(new Intent(this, httpgetdataserver.class),  
		    		mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
	    Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	}   

	

	public void doUnbindhttpgetService() {  
		    
	    Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		// Only acts if the bind succeeded. It unregisters first, so the service stops sending
		// replies to httpdailerMessenger, and then detaches.
		if (mhttpgetIsBound) {             
		    // If we have received the service, and hence registered with it, then now is the time to unregister.             
		    if (mService_callingcard_dailer != null) {                 
		        try {                     
		            Message msg = Message.obtain(null,                             
		                    MSG_UNREGISTER_CLIENT);                     
		            msg.replyTo = httpdailerMessenger;                     
		            mService_callingcard_dailer.send(msg);                 
		        } catch (RemoteException e) 
		        {                     
		            // There is nothing special we need to do if the service has crashed.                
		        } 
		        
		    }
		  if( mConnection_callingcard_http != null  &&  mhttpgetIsBound  )
		    // Detach our existing connection.             
			   getApplicationContext().unbindService(mConnection_callingcard_http);             
		    // Cleared so a second call, or a later send, sees the service as gone.
		    mhttpgetIsBound = false;         
		}
	} 
	
	  
	   /**    
	    * Class for interacting with the main interface of the service.    
	    */    
	   public ServiceConnection mConnection_callingcard_http = new ServiceConnection()     
	   {    
	       // Wraps the binder in a Messenger, registers this screen under its module name with
	       // httpdailerMessenger as the reply target, and then requests the join code at once.
	       public void onServiceConnected(ComponentName className, IBinder service)       
	       {        
	    	   
	    	   Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
	           // This is called when the connection with the service has been established; wrap the binder in a
	           // Messenger to communicate with the service.
	    	   mService_callingcard_dailer = new Messenger(service);      
	    	   
	    	   Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
	           try
	          {                
	               Message msg = Message.obtain(null,                                
	                       MSG_REGISTER_CLIENT);                
	               msg.replyTo = httpdailerMessenger;                
	                 
	               Bundle b = new Bundle();                
	               b.putString("ModuleName", THIS_FILE);                  
	               msg.setData(b);                
	               mService_callingcard_dailer.send(msg);            
	            
	             // The join-code request needs only the phone number, UDID, app name and session
	             // token, so it can go out before the user does anything.
	             String PhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
	             
	             ChangeGroupJoinPWD(PhoneNo , UDID, AppName);
	            } catch (RemoteException e)   
		            {               
		               // In this case the service has crashed before we could even do anything with it         
		            }
		        
	       }      
	       // Afterwards mhttpgetIsBound is still true, but the null Messenger makes
	       // sendMessageToService drop every request.
	       public void onServiceDisconnected(ComponentName className)   
	       {        
	       // This is called when the connection with the service has been unexpectedly disconnected -- that is,    
	       // its process crashed.           
	    	   mService_callingcard_dailer = null;      
	       }    
	   };  
	   
	   /**     
	    * Send data to the service.          
	    */  
	  
	   private void sendMessageToService(int rid, String[] getarr)   
	   {    
	       // A request made before onServiceConnected, or after unbinding, is silently dropped.
	       if ((mhttpgetIsBound) && (mService_callingcard_dailer != null)) 
	       {
	            try 
	            {       
	    	   Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
	    	       		   
	               // arg1 carries the request id that the reply echoes back as "requestid"; arg2
	               // is unused and set to 0.
	               Message msg = Message.obtain(null, MSG_SET_INT_VALUE , rid, 0);  
	               msg.replyTo = httpdailerMessenger;
	               
	               // The service reads the array by position, so each caller must keep its slot
	               // order.
	               msg.obj   =   getarr;
	               
	     	       mService_callingcard_dailer.send(msg);            
	            } catch (RemoteException e)          
	            {          
	            	// The service has crashed, so no reply will close the caller's progress box.
	            	CustomProgress.dimiss();
	            }       
	        }          
	   }    
	 

		// * 提交群组信息 *
		
		public   void      Send_SetGroupInfo_req( String PhoneNumber , String SourceUDID, String AppName, String GroupName,String Maqueue,	String Privacy,String GroupPIC )
		{
		       
		       // The progress box opened here is closed by the reply in handleMessage. Nothing is
		       // shown or sent while the service is not connected.
		       if (!mhttpgetIsBound || mService_callingcard_dailer == null)
		           return;
		       // The layout is URL, phone, UDID, app name, language/currency, session token, group
		       // name, marquee, privacy and the NewPic flag: the same ten slots that
		       // ChangeGroupJoinPWD fills with four trailing nulls.
		       String lang = Concast.GetLanAndCurrency();
		   // Opened only after the connection check, so a request that is sent always has a reply
		   // that can close the box.
		   CustomProgress.show( this , this.getResources().getString(R.string.http_req_box_wait) , false , null );	
		   String SessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");

		   String[] getarr = {this.getResources().getString(R.string.httpurl_str_othe),
       		  PhoneNumber,  SourceUDID,  AppName,  lang , SessionToken , GroupName , Maqueue , Privacy, GroupPIC   };
		   
		   Log.d(THIS_FILE, "MSG_VALBETOR_SetGroupInfo getarr:" +getarr);
		   sendMessageToService(200033,  getarr);
		}
		

		// * 更新密码 *
		
		public   void      ChangeGroupJoinPWD( String PhoneNumber , String SourceUDID, String AppName )
		{

		   // No progress box is opened for this request, although its reply still calls dimiss.
		   String SessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");

		   
		   // The last four slots are null because only the first six are needed to fetch a join
		   // code.
		   String[] getarr = {this.getResources().getString(R.string.httpurl_str_othe),PhoneNumber,  SourceUDID,  AppName,
				   Concast.GetLanAndCurrency() , SessionToken , null , null , null , null  };
		   
		   Log.d(THIS_FILE, "MSG_VALBETOR_ChangeGroupJoinPWD getarr:" +getarr);
		   sendMessageToService(200045,  getarr);
		}
		
		// * 更换群PIC*
		
		public   void      GroupPicUpload( String PicName , String base64Pic )
		{
			
			 // This is called from the save-reply handler after dimiss has already run, so the box
			 // reopens until the 200044 reply closes it.
			 CustomProgress.show( this , this.getResources().getString(R.string.http_req_box_wait) , false , null );	

			 String SessionToken = prefProviderWrapper.getPreferenceStringValue("sessionToken", "");

			   
			   // A different layout from the other requests: URL, session token, picture name and
			   // local image path, then six nulls.
			   String[] getarr = {this.getResources().getString(R.string.httpurl_str_othe),
							SessionToken  , PicName , base64Pic , null , null , null , null , null , null  };
			   
			   Log.d(THIS_FILE, "MSG_VALBETOR_GroupPicUpload getarr:" +getarr);
			   sendMessageToService(200044,  getarr);
			
		}

		/**
		 * Offers take photo, choose from album or delete. Both capture choices use request code
		 * 12, so onActivityResult handles them the same way.
		 */
		public class SelectImgOptionsDialog  extends Dialog implements  View.OnClickListener {
			
			   public Context   context = null;
			   
	           public SelectImgOptionsDialog(Context context) {
	               super(context);
	               
	               this.context = context;
	           }

	           @Override
	           public void onCreate(Bundle savedInstanceState) {
	               super.onCreate(savedInstanceState);
	               this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	               
	               this.setContentView(R.layout.select_img_options);
	               
	               getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	               WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
			    
	               findViewById(R.id.takepicture).setOnClickListener(this);
	    	       findViewById(R.id.selectpicture).setOnClickListener(this);
	    	       findViewById(R.id.delete).setOnClickListener(this);
			   
	    	       Log.d(THIS_FILE, " getHeight:--"+((Activity)context).getWindowManager().getDefaultDisplay().getHeight());
	    	       Log.d(THIS_FILE, " getWidth:--"+((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
	               
	    	       // The width is 80% of the display. For example, a 1080-pixel-wide screen gives
	    	       // 864; the height wraps its content.
	    	       p.width = (int)(((Activity)context).getWindowManager().getDefaultDisplay().getWidth()*0.8); // 80% of the screen width
	               p.height= WindowManager.LayoutParams.WRAP_CONTENT;
	               
	    	       Log.d(THIS_FILE, " height:--"+p.height + " width:"+p.width);
	   			   getWindow().setAttributes(p);   
	           }

			@Override
			public void onClick(View v) {
				
				int id = v.getId();  
				if(id == R.id.takepicture){
					
					// A temporary .jpg path is preset here; onActivityResult replaces it if the
					// helper returns a PHOTOS list.
					outputPath = StorageUtil.getWritePath(StorageUtil.get32UUID()+".jpg", StorageType.TYPE_TEMP);

					// type 1: take a photo
					GalleryHelper.with(groupextensionsetting.this)
	                     .type(1)
	                     .requestCode(12)
	                     .execute();
				
					dismiss();
				}
				else if(id == R.id.selectpicture){
								

					// The album choice presets a .png temporary path and limits the picker to one
					// photo.
					outputPath = StorageUtil.getWritePath(StorageUtil.get32UUID()+".png", StorageType.TYPE_TEMP);

					// type 0: pick from the photo album
					GalleryHelper.with(groupextensionsetting.this)
			                     .type(0)
			                     .requestCode(12)
			                     .singlePhoto()
			                     .execute();
                    dismiss();
				}
				else if(id == R.id.delete){
					
					 // Delete only closes the dialog; the picture and NewPic stay as they are.
					 dismiss();
				}
				else
				{
					dismiss();
				}

			}
	       }
		
		/**
		 * A two-stage flow: code 12 takes the chosen or captured photo and opens CropImage, and
		 * code 10001 takes the crop, shows it and marks NewPic.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			/*============================获取单张图片，或拍摄的图片=============================PHOTOS=============*/
	        Log.d(THIS_FILE, "startPhotoZoom requestCode:--"+requestCode);
	        Log.d(THIS_FILE, "startPhotoZoom requestCode:--"+resultCode + " Activity.RESULT_OK:" + Activity.RESULT_OK);
	        
			if( 10001 == requestCode && resultCode == Activity.RESULT_OK)   
			{    
				//从中裁切
				String path = data.getStringExtra("image-path");
				Log.d(THIS_FILE, "startPhotoZoom outputPath1:--"+path);
				
				// If the crop screen returns no path, the previous crop path is reused.
				if(path == null || path.length() == 0)
				{
					path = outputPathcrop;
				}
				

				outputPathcrop = path;
				
				Log.d(THIS_FILE, "startPhotoZoom 1 outputPath1:--"+path);
		        
		        // If the file is missing, the method returns and leaves NewPic and the image
		        // unchanged.
		        File f = new File(path);
		        
		        if(!f.exists())
		        {
		        	return;
		        }
		        
		    	Bitmap    bm1 = BitmapFactory.decodeFile(path);
		        Log.d(THIS_FILE, "onActivityResult bm:--"+bm1);
		        
		        if(bm1 != null){
					// Rounded with radius 250 before display; downloaded pictures in downimg use
					// 150.
					bm1=SyncImageLoader.toRoundCorner(bm1, 250);
					group_img.setImageBitmap(bm1);
					NewPic = "Y";
		        }
					  
			} 
			else if( 12 == requestCode && resultCode == Activity.RESULT_OK)   
			{    
				byte[] byteArr = data.getByteArrayExtra("DATA");
		        
		        // The first returned path wins. With no list, the temporary path preset in
		        // SelectImgOptionsDialog is used.
		        ArrayList<String> outputPaths = data.getStringArrayListExtra("PHOTOS");
		        
		        if(outputPaths != null && outputPaths.size() > 0)
		        {
		        	outputPath = outputPaths.get(0);

		        }
		        
		        Log.d(THIS_FILE, "onActivityResult outputPath:--"+outputPath);
		    	Bitmap bm = BitmapFactory.decodeFile(outputPath);
		    	Log.d(THIS_FILE, "onActivityResult bm:--"+bm);
		        
		        Uri uri = Uri.fromFile(new File(outputPath));

		        // Asks CropImage for a square crop (aspect 1:1). Its result comes back under
		        // 10001, the same value as RESULT_REQUEST_CODE.
		        Intent intent = new Intent(this, CropImage.class);
		        intent.putExtra("image-path", outputPath);
		        intent.putExtra("scale", true);
		        intent.putExtra("aspectX", 1);
		        intent.putExtra("aspectY", 1);
		        startActivityForResult(intent , 10001);

		        Log.d(THIS_FILE, "onActivityResult outputPath2:--"+outputPath);
		    	
			}

		} 
		
		public  String outputPath = "";
		public  String outputPathcrop = "";
		public static final int RESULT_REQUEST_CODE = 10001;
		
	    /**
	     * Starts the system crop action: a 200-by-200 PNG written to a fixed crop.png under
	     * external storage. The result returns under RESULT_REQUEST_CODE, the branch that falls
	     * back to outputPathcrop.
	     */
	    public void startPhotoZoom(Uri uri) {  
	        Intent intent = new Intent("com.android.camera.action.CROP");  
	        intent.setDataAndType(uri, "image/*");  
	        // 设置裁剪  
	        intent.putExtra("crop", "true");  
	        // aspectX aspectY 是宽高的比例  
	        intent.putExtra("aspectX", 1);  
	        intent.putExtra("aspectY", 1);  
	        // outputX outputY 是裁剪图片宽高  
	        intent.putExtra("outputX", 200);
	        intent.putExtra("outputY", 200);
	        intent.putExtra("return-data", false); 
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString()); 
	        intent.putExtra("noFaceDetection", true); 
	        intent.putExtra("scale", "true"); 
	        
			String SD_CARD_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()+"/Valbetor/image" ;
			outputPathcrop = SD_CARD_IMAGE_PATH+ "/crop.png";
			
			 Log.d(THIS_FILE, "startPhotoZoom outputPathcrop:--"+outputPathcrop);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPathcrop)));  
	        startActivityForResult(intent, RESULT_REQUEST_CODE);  
	    }  
	     
	    /**
	     * Reads the file path from the DATA column of the first row for the Intent's URI. Returns
	     * null when the Intent or the cursor is null.
	     */
	    private String getImgPath(Intent data){  
	        String imgPath = null;  
	        if(data != null){  
	            Uri uri = data.getData();  
	            String[] proj = { MediaStore.Images.Media.DATA };
	            Cursor cu = getContentResolver().query(uri, proj, null, null, null);  
	            if(cu != null){  
	                int column_index = cu.getColumnIndex(proj[0]);  
	                cu.moveToFirst();  
	                imgPath = cu.getString(column_index);  
	                cu.close();  
	            }  
	      
	        }  
	      
	        return imgPath;  
	      
	    }  
	    
		/**
		 * Downloads on the worker thread, then decodes and shows the picture on the main thread
		 * through handler.
		 */
		public void downimg(ImageView group_img ,String imgname_url ,final String imageuid){
			
			final  String  GroupID = imageuid;
			
			final ImageView  groupImage = group_img;
			

			runInOutherThread.getHandler().post(new Runnable() {
				
				@Override
				public void run() {

					
					// The returned value is joined onto the same GroupID folder below, so it is
					// used as a file name inside that folder; null means the download failed and
					// nothing is posted.
					final String FileAddress =HttpDownLoad.downloadPicByhttp(imgname_url , ImageLoader_filepath+GroupID+"/" ,"group_image");
					if(FileAddress != null)
					{
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								Bitmap  mBitmap1=null;
								
								mBitmap1 = BitmapFactory.decodeFile(ImageLoader_filepath+GroupID+"/"+FileAddress);
								
								// A file that won't decode leaves the current image in place.
								if(mBitmap1 == null) return;

							Log.d(THIS_FILE, " downimg *****************************:FileAddress" + ImageLoader_filepath+FileAddress);
							mBitmap1 = SyncImageLoader.toRoundCorner(mBitmap1, 150);
							groupImage.setImageBitmap(mBitmap1);	   

								
							}
							
						});
					}

				}
			});
			
		}
	

}
