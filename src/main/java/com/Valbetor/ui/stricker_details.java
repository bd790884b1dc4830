/*
 * Shows one sticker or animation pack passed in through intent extras: its icon, name, price and
 * period of use, plus the pack's images read from local storage and laid out as paged four-column
 * grids in a ViewPager with a row of dots beneath it. Buying goes through a Messenger link to the
 * bound httpgetdataserver service: a Purchase XML body is sent as request 61, and the reply comes
 * back to httpClientHandler_Mutli_Band. A successful reply marks the pack bought in the DBAdapter
 * store and sends a gift chat message to any chosen friends. A "down" broadcast on the details
 * action makes the Activity rebuild the grid from disk, and SetStickerImage_user_init_data runs
 * the whole grid rebuild in a fixed order.
 */
package com.Valbetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.Valbetor.R;
import com.Valbetor.animation.AnimationGifView;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Decompress;
import com.Valbetor.utils.HttpDownLoad;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.LoginErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.PreferencesWrapper;
import com.Valbetor.utils.StickerImageViewPagerAdapter;
import com.Valbetor.utils.StickerImage_body;
import com.Valbetor.utils.httpgetdataserver;
import com.Valbetor.utils.openfilelist;
import com.Valbetor.utils.xmppsetting;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlSerializer;

/**
 * Acts as the item-click listener for every grid page it creates, so a tap on any page arrives at
 * onItemClick with a position local to that page.
 */
public class stricker_details extends Activity implements
		AdapterView.OnItemClickListener {

	public static final String THIS_FILE = "stricker_details";
	/**
	 * Set to 1 in onCreate and back to 0 in onDestroy. Because it is static, the purchase reply
	 * handler can check it and skip the database update and dialogs once the screen has gone.
	 */
	public static int dail_is_show = 0;
	public String OPERATORNAME_STR = "OPERATORNAME";
	public String SHOWLEVEL_STR = "SHOWLEVEL";
	public String strickertype = "";
	public String isbuy = "";
	/**
	 * Created and hidden at once in onCreate, so the reply handler and onDestroy can hide or
	 * dismiss it whenever they run.
	 */
	public ProgressDialog uploadphonebookDialog = null;

	public Context context;

	/**
	 * Replaced in onCreate by the real screen density. Above high density, icons are scaled to 150
	 * pixels wide instead of 100.
	 */
	public int g_densityDpi = 150;
	/**
	 * One of "ENG", "ZHT" or "ZHS". Either Chinese value switches the name and description to the
	 * c_name and c_desc extras.
	 */
	public String system_use_lan = "ENG";

	public LinearLayout linearout_sticker;
	/**
	 * Both storage paths are computed again in onCreate, so the values set here are only defaults.
	 */
	public String sticker_filepath = Environment.getExternalStorageDirectory()
			.toString() + "/Sunlineimage/.stricker/";

	public String animation_filepath = Environment.getExternalStorageDirectory()
			.toString() + "/Sunlineimage/.animation/";

	/**
	 * Message codes shared with the service: 1 and 2 register and unregister this client, 3
	 * carries a request, and 4 is the code the handler reads replies under.
	 */
	public static final int GET_HTTP_DATA_STATE = 0;
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;

	/**
	 * Set as replyTo on every message sent to the service, so replies and status messages come
	 * back to the handler below on the main thread.
	 */
	public final Messenger httpstrickerMessenger = new Messenger(
			new httpClientHandler_Mutli_Band());
	public Messenger mService_stricker_animation = null;
	/**
	 * Holds the result of bindService. sendMessageToService does nothing while it is false, and
	 * doUnbindhttpgetService unbinds only while it is true.
	 */
	public boolean mhttpgetIsBound = false;
	public String sys_name = "";
	public String name = "";
	public String c_name = "";
	public String c_name_s = "";
	public String image_url = "";
	public String price = "";
	public String desc = "";
	public String c_desc = "";
	public String serial_num = "";

	/**
	 * Set to the sticker or animation folder from the strickertype extra. It stays empty when the
	 * type is neither, and then the pack folder path is just sys_name plus "/".
	 */
	public String stricker_details_filepath = "";
	public ArrayList<HashMap<String, Object>> Stricker_list;
	
	public PreferencesWrapper prefsWrapper;
	public TextView stricker_animation_details;
	public String getUserName = "";

	/**
	 * Handles replies from the HTTP service, but only string replies whose requestid is "61".
	 * Those are answers to a purchase, sent either from the dialog's own-use button or from
	 * onActivityResult for friends.
	 */
	public class httpClientHandler_Mutli_Band extends Handler {
		/**
		 * Any code other than MSG_SET_STRING_VALUE is passed to the base Handler unchanged.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_STRING_VALUE: {

				Log.d(THIS_FILE, "testhttp getresult result "
						+ "   Balance $" + msg.getData().getString("balance")
						+ "  " + "Charge $" + msg.getData().getString("charge")
						+ "  " + "Min.Rate-"
						+ msg.getData().getString("rate") + "  "
						+ "AreaName-" + msg.getData().getString("areacode")
						+ "  " + "MaxTalkTime-"
						+ msg.getData().getString("min") + "  " + "ErrorCode-"
						+ msg.getData().getString("errorcode") + "  "
						+ "errormsg-" + msg.getData().getString("errormsg")
						+ "  " + "NewAccount-"
						+ msg.getData().getString("newAccount") + "  "
						+ "Requested Pin-" + "***");

				String errorcodestr = msg.getData().getString("errorcode");
				// The progress dialog is hidden for every string reply, whatever its request id.
				if (uploadphonebookDialog != null
						&& uploadphonebookDialog.isShowing()) {
					uploadphonebookDialog.hide();
				}
				String requestidstr = msg.getData().getString("requestid");
				// For request 61 the dialog is dismissed, not just hidden. Other request ids fall
				// through with no further work.
				if (requestidstr.equals("61")) {
					if (uploadphonebookDialog != null) {
						uploadphonebookDialog.dismiss();
					}
					// Any error code that is not all ASCII digits becomes -1. For example "-3", ""
					// and "OK" all map to -1, so only a literal non-negative number can reach the
					// success branch.
					if (!isDigit(errorcodestr)) {
						errorcodestr = "-1";
					}
					int errrorcode = Integer.valueOf(errorcodestr);

					// When the Activity has already been destroyed, the reply is dropped before
					// any database write or dialog.
					if (dail_is_show == 0) return;
					if (errrorcode == 0) {
						// Only a purchase for the user's own use marks the local record bought. A
						// purchase for friends leaves isbuy as it was.
						if (buy_it_for_self == 1) {
	
			 		        DBAdapter mDbHelper = new DBAdapter(stricker_details.this);
										
							try {
								mDbHelper.open();
								HashMap<String, Object> sticker_list = new HashMap<String, Object>();
								sticker_list.clear();
							 
								sticker_list.put("isbuy", "1");
								sticker_list.put("serial_num", serial_num);							
								// Writes isbuy = 1 to the row whose serial number matches the pack
								// shown. The local isbuy field is then updated so the dialog's
								// own-use button reports the pack as already bought.
								mDbHelper.updateStrickerByserialID(sticker_list, serial_num);
								mDbHelper.close();
								isbuy = "1";
	
					    		// Returns the launching intent with result code 1001, so the
					    		// caller is told a purchase happened when this screen closes.
					    		Intent returnData = getIntent();
								setResult(1001, returnData);
	
							} catch (SQLException e) {
								// A database failure ends handling here, so no gift message is
								// sent and no success dialog is shown.
								return;
							}
						}
						
						// The gift text comes from the getgift string. The runnable copies the
						// map, so the text is fixed when the runnable is built.
						HashMap<String, Object> SendXmppChatmap_Runnable = new HashMap<String, Object>();
						SendXmppChatmap_Runnable.put("Sendtext", getResources().getString(R.string.getgift));						
						SendXmppChatRunnable sendxmppchatrunable = new SendXmppChatRunnable(SendXmppChatmap_Runnable) {
							@Override
							public void run() {
								
								// friendsnumber is cleared for own-use purchases and set in
								// onActivityResult for friend purchases, so only a friend purchase
								// sends messages.
								if (friendsnumber == null) return;
								
								String Sendtext = (String) SendXmppChatmap.get("Sendtext");
								for (int i = 0; i < friendsnumber.length; i++) { 
									
									HashMap<String, Object> file_url = new HashMap<String, Object>();
									// Each packet carries subject "13" and the pack's image_url,
									// one packet per selected friend number.
									file_url.put("subject", "13");
									file_url.put("image_url", image_url);
						
									Log.d(THIS_FILE, "usernumber:"+friendsnumber[i]);
									xmppsetting.sendPacket_Voice_Msg(friendsnumber[i], Sendtext, "13", file_url);								
								}
							}
						};
						// The chat sends run on a new thread so the main thread is not held while
						// each packet goes out.
						new Thread(sendxmppchatrunable).start();
						
						String purchase_succs = getResources().getString(R.string.purchase_succ);
						
						// The success dialog is shown after the sending thread starts, without
						// waiting for the sends to finish.
						Dialog dailog = new LoginErrorshowDialog(stricker_details.this,
								purchase_succs, 61);
						dailog.getWindow().setWindowAnimations(R.style.updowntylelogin);					 
						dailog.show();	
					} else {
						// The failure dialog shows the server's errortext. show() is wrapped in a
						// try here, unlike on the success path.
						String httperrorstr = msg.getData().getString("errortext");
						Dialog dailog = new LoginErrorshowDialog(stricker_details.this,
								httperrorstr, 61);
						dailog.getWindow().setWindowAnimations(R.style.updowntylelogin);
						try {
							dailog.show();
						} catch (Exception e) {
							Log.e(THIS_FILE, "Not possible to unregister ", e);
						}						
					}
					
				}

			}
				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first, so any purchase reply that arrives during teardown is ignored by the
		// handler.
		dail_is_show = 0;
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(stricker_animation_Receiver);
		 
		if (uploadphonebookDialog != null) {
			uploadphonebookDialog.dismiss();
		}
		
		try {
			// Sends the unregister message and unbinds. Any exception is logged, so destruction
			// still completes.
			doUnbindhttpgetService();
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
	}

	/**
	 * Pager pages in order: a blank view, one GridView for each page of stickers, then a second
	 * blank view.
	 */
	public ArrayList<View> pageViews;

	// 表情容器
	public ViewPager strickimage_face;

	/**
	 * One dot for each entry of pageViews, so dot index and pager position always match.
	 */
	public ArrayList<ImageView> strickimage_pointViews;
	public LinearLayout strickerimage_layout_point;

	/**
	 * Adapters in page order, indexed by current to find the item under a tap.
	 */
	public List<StickerImageAdapter_abc> Sticker_Image_Adapters;

	/**
	 * Static time of the last grid press, in milliseconds. onItemClick and the GIF touch listener
	 * both read and update it.
	 */
	public static long frist_press = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.stricker_details);
		// Marks the screen as live for the reply handler. onDestroy resets it.
		dail_is_show = 1;
		PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(this);
		// The stored username is used both as the pin element and as the buyer's purchase key in
		// the Purchase XML.
		getUserName = prefProviderWrapper.getPreferenceStringValue("username", "");

		sticker_filepath = 
				Environment.getExternalStorageDirectory().toString() + 
				"/Sunlineimage/.stricker/";
		animation_filepath = 
				Environment.getExternalStorageDirectory().toString() + 
				"/Sunlineimage/.animation/";
		
		// Receives the "down" broadcast and reloads the grid. onDestroy unregisters it.
		registerReceiver(stricker_animation_Receiver, new IntentFilter(
				"com.Valbetor.service.STRICKER_ANIMATION_DETAILS"));
		
		
		String country = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		system_use_lan = "ENG";
		// Only Chinese with the country HK, TW or CN changes the language. For example, zh with SG
		// stays "ENG".
		if (language != null && language.equalsIgnoreCase("zh")) {
			if (country != null && country.equalsIgnoreCase("HK")) {
				system_use_lan = "ZHT";
			}
			if (country != null && country.equalsIgnoreCase("TW")) {
				system_use_lan = "ZHT";
			}
			if (country != null && country.equalsIgnoreCase("CN")) {
				system_use_lan = "ZHS";
			}
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Kept for the icon size choice below and in the broadcast receiver.
		g_densityDpi = metrics.densityDpi;

		Log.e(THIS_FILE, " chat_option_stricker g_densityDpi:--"
				+ g_densityDpi);

		strickertype = getIntent().getStringExtra("strickertype");
		isbuy = getIntent().getStringExtra("isbuy");

		sys_name = getIntent().getStringExtra("sys_name");
		name = getIntent().getStringExtra("name");
		c_name = getIntent().getStringExtra("c_name");
		c_name_s = getIntent().getStringExtra("c_name_s");
		image_url = getIntent().getStringExtra("image_url");
		price = getIntent().getStringExtra("price");
		// Raw encoded image bytes for the header icon. Nothing is drawn when the extra is missing
		// or empty.
		byte[] imageicon = getIntent().getByteArrayExtra("imageicon");
		desc = getIntent().getStringExtra("desc");
		c_desc = getIntent().getStringExtra("c_desc");
		serial_num = getIntent().getStringExtra("serial_num");
		String expire_date = getIntent().getStringExtra("expire_date");

		ImageView strickerIcon = (ImageView) findViewById(R.id.strickerIcon);

		if (imageicon != null && imageicon.length > 0) {
			strickerIcon.setImageBitmap(BitmapFactory.decodeByteArray(
					imageicon, 0, imageicon.length));
		}

		TextView ispaid = (TextView) findViewById(R.id.ispaid);

		ispaid.setText(price);

		// The price string is parsed as a float. At 0.1 or below the price label reads as free,
		// and the period of use reads as unlimited.
		float paid = Float.valueOf(price).floatValue();

		if (paid <= 0.1) {
			ispaid.setText(R.string.stricker_free);
		}

		TextView descname = (TextView) findViewById(R.id.descname);
		descname.setText(desc);
		// With any Chinese setting the description shows c_desc in place of desc.
		if (system_use_lan.equalsIgnoreCase("ZHT")
				|| system_use_lan.equalsIgnoreCase("ZHS")
				|| system_use_lan.equalsIgnoreCase("ZHT")) {
			descname.setText(c_desc);

		}

		// Orange marks a pack not yet bought. It turns green only when the isbuy extra is exactly
		// "1".
		ispaid.setBackgroundColor(Color.rgb(255, 140, 0));

		if (isbuy != null) {
			if (isbuy.equals("1")) {
				ispaid.setBackgroundColor(Color.GREEN);
			}
		}

		TextView strickername = (TextView) findViewById(R.id.strickername);
		strickername.setText(name);
		if (system_use_lan.equalsIgnoreCase("ZHT")
				|| system_use_lan.equalsIgnoreCase("ZHS")
				|| system_use_lan.equalsIgnoreCase("ZHT")) {
			strickername.setText(c_name);

		}

		TextView periodofuse = (TextView) findViewById(R.id.periodofuse);

		// The period of use starts as unlimited, is replaced by expire_date when one is given, and
		// is overridden again for free packs. This order of steps decides which text wins.
		periodofuse.setText(R.string.stricker_nulimited);

		if (expire_date != null && expire_date.length() > 0) {
			periodofuse.setText(expire_date);
		}

		if (paid <= 0.1) {
			periodofuse.setText(R.string.nolimittime);
		}

		initDatas();
		
        prefsWrapper = new PreferencesWrapper(this);	
		
		// Created with an empty title and "wait....." as text, then hidden at once.
		uploadphonebookDialog = ProgressDialog.show(this, "", "wait.....",
				true, true);

		uploadphonebookDialog.hide();

		Log.d(THIS_FILE, "onCreate  StrickerBody:" + strickertype + " isbuy:"
				+ isbuy);

		stricker_animation_details = (TextView) findViewById(R.id.stricker_animation_details);
		// Picks the storage folder and heading from the type. "stricker" and "animation" are
		// matched without regard to case.
		if (strickertype != null && strickertype.equalsIgnoreCase("stricker")) {
			stricker_details_filepath = sticker_filepath;
			stricker_animation_details.setText(R.string.stickerdetails);

		}
		if (strickertype != null
				&& strickertype.equalsIgnoreCase("animation")) {
			stricker_details_filepath = animation_filepath;

			stricker_animation_details.setText(R.string.animationdetail);
		}

 
		  // Broadcasts a status-home action with type "stricker_icon&animation_icon" each time
		  // this screen is created.
		  Intent showactiveintent = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		  showactiveintent.putExtra("type", "stricker_icon&animation_icon");
		  sendBroadcast(showactiveintent);	
		 
		Button download_stricker = (Button) findViewById(R.id.download_stricker);
 
		// The buy button opens PurchaseDialog at the bottom of the screen, using the mystyle
		// animation.
		download_stricker.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Dialog addgrpdailog = new PurchaseDialog(stricker_details.this);
				Window win = addgrpdailog.getWindow();
				win.setGravity(Gravity.BOTTOM);
				win.setWindowAnimations(R.style.mystyle);
				addgrpdailog.show();

			}
		});
		// Binding is asynchronous. The purchase buttons can only send once onServiceConnected has
		// set the service messenger.
		doBindhttpgetService();
		
		// width and scale are 150 above high density and 100 otherwise. Only the width actually
		// sizes the icons.
		int width = 100;
		int scale = 100;
		if (g_densityDpi > DisplayMetrics.DENSITY_HIGH) {
			width = 150;
			scale = 150;
		}
		
		// Reads the pack's images already on disk from <folder><sys_name>/. The last argument 0
		// asks for every file, not just the first.
		ArrayList<HashMap<String, Object>>contacts = getStricker_Icon_fromFile(stricker_details_filepath + sys_name
				+ "/", scale, width, 0);
			
	    SetStickerImage_user_init_data(contacts);

		// Copied into the runnable below, so its run method reads fixed values even if the
		// Activity fields change later.
		HashMap<String, Object> httpmap = new HashMap<String, Object>();
		httpmap.put("stricker_show_filepath", stricker_details_filepath);
		httpmap.put("sys_name", sys_name);
		httpmap.put("name", name);
		httpmap.put("c_name", c_name);
		httpmap.put("c_name_s", c_name_s);
		httpmap.put("image_url", image_url);
		httpmap.put("serial_num", serial_num);  

		// Builds a download task but does not start it here.
		new httptumblRunnable(httpmap) {
			public void run() {

				String image_url = (String) httpmap.get("image_url");
				String stricker_show_filepath = (String) httpmap.get(
						"stricker_show_filepath");
				String sys_name = (String) httpmap.get("sys_name");
				String filename = stricker_show_filepath + sys_name + ".zip";

				File file = new File(filename);
				if (!file.exists()) {
					file.delete();

				}

				// Turns the image URL into the archive URL. For example ".../pack.png" becomes
				// ".../pack.zip", and .gif and .jpg are swapped the same way.
				String FileListUrlzip = image_url.replaceFirst(".png", ".zip");

				FileListUrlzip = FileListUrlzip.replaceFirst(".gif", ".zip");
				FileListUrlzip = FileListUrlzip.replaceFirst(".jpg", ".zip");

				Log.d(THIS_FILE, "download DownFileListImage image_url :"
						+ image_url + " FileListUrlzip:" + FileListUrlzip);

				// Downloads the archive into the type's folder and returns the saved file name. A
				// null result skips the unzip and the broadcast.
				String Httpdownloadname = HttpDownLoad
						.GetHttp_Strickerimage_String(FileListUrlzip,
								stricker_show_filepath, "test-ja");

				if (Httpdownloadname != null) {
					String zipFilename = stricker_show_filepath
							+ Httpdownloadname;
					String unzipLocation = stricker_show_filepath + sys_name
							+ "/";
					Log.d(THIS_FILE,
							"download DownFileListImage zipFilename :"
									+ zipFilename + " unzipLocation:"
									+ unzipLocation);

					// Unpacks into <folder><sys_name>/, the same folder that
					// getStricker_Icon_fromFile reads.
					Decompress d = new Decompress(zipFilename, unzipLocation);
					d.unzip();
					
					// The "down" broadcast tells stricker_animation_Receiver to rebuild the grid
					// from the files just unpacked.
					Intent intent = new Intent(
							"com.Valbetor.service.STRICKER_ANIMATION_DETAILS");
					intent.putExtra("type", "down");
					sendBroadcast(intent);

					Log.d(THIS_FILE,
							"download DownFileListImage unzip zipFilename :"
									+ zipFilename + " unzipLocation:"
									+ unzipLocation);

				}

			}

		};
		
		// SipHome.downonesticker is reset to now only when more than 600000 ms, ten minutes, have
		// passed since it was last set.
		if((System.currentTimeMillis() - SipHome.downonesticker) > 10*1000*60)
		{
			SipHome.downonesticker = System.currentTimeMillis();
			
		}
	}

	/**
	 * Makes Stricker_list an empty list, creating it on the first call and clearing it after that.
	 */
	private void initDatas() {
		 

		if (Stricker_list == null) {
			Stricker_list = new ArrayList<HashMap<String, Object>>();
		} else {
			Stricker_list.clear();
		}
		
		Log.d(THIS_FILE, "initDatas  Stricker_list:" + Stricker_list);
	}

	
	
	/**
	 * Deletes the file at path if it exists. A null path returns at once.
	 */
	private void deletethumbbitmap(String path) {

		if (path == null) {
			return;
		}
		File hello_haochi_png = new File(path);
		if (hello_haochi_png.exists()) {
			hello_haochi_png.delete();
		}
	}

	// ----------------------------------------------------------------------------------------------

	public List<List<StickerImage_body>> Sticker_Image_list = new ArrayList<List<StickerImage_body>>(); // 它是分页的
																										// --
																										// 分页的数据都是8个装载进去的
	public List<StickerImage_body> Sticker_Image_body = new ArrayList<StickerImage_body>(); // 是总数据

	/**
	 * Number of stickers on each grid page. getData and ParseData both depend on it.
	 */
	public int pageSize = 8; // 一页显示的个数

	/**
	 * Zero-based index of the grid page on screen, one less than the pager position.
	 */
	public int current = 0; // 当前页变量（页码）

	/**
	 * Rebuilds Sticker_Image_body from the file maps. A null or empty list returns before the
	 * clear, so the previous entries stay in place.
	 */
	private void SetStickerImage_User_list(
			ArrayList<HashMap<String, Object>> Stricker_list) {
		if (Stricker_list == null || Stricker_list.size() == 0) {
			return;
		}
		Sticker_Image_body.clear();

		for (int i = 0; i < Stricker_list.size(); i++) {
			String name = null;
			Bitmap contactIcon = null;
			String showid = "";
			String fileaddr = "";
			HashMap<String, Object> map = Stricker_list.get(i);
			name = (String) map.get("name");
			contactIcon = (Bitmap) map.get("contactIcon");
			showid = (String) map.get("showid");
			fileaddr = (String) map.get("fileaddr");
			Log.d(THIS_FILE, "SetStickerImage_User_list name:" + name);
			Log.d(THIS_FILE, "SetStickerImage_User_list showid:" + showid);
			Log.d(THIS_FILE, "SetStickerImage_User_list fileaddr:" + fileaddr);
			Log.d(THIS_FILE, "SetStickerImage_User_list contactIcon:"
					+ contactIcon);

			StickerImage_body Sticker_image = new StickerImage_body();

			// Any name containing ".gif" is flagged as a GIF, and the adapter shows it in a
			// WebView instead of the ImageView.
			if (name != null && name.indexOf(".gif") >= 0) {
				Sticker_image.setIsGif(1);
			}

			Sticker_image.setFaceName(name);
			// The id is the item's position in the full list, not its position inside its page.
			Sticker_image.setId(i);
			Sticker_image.setshowidId(showid);
			Sticker_image.setFileaddr(fileaddr);

			Sticker_image.setPhoto(contactIcon);

			Sticker_Image_body.add(Sticker_image);

		}
	}

	// 解析数据
	private void ParseData(Context context) {
		// 这里判断，该分几页
		Sticker_Image_list.clear();
		int faceSize = Sticker_Image_body.size();
		// 这里总页数=表情个数除以一页要装配的个数 (rounded up; no faces still give one page)
		int pageCount = (int) Math.ceil((faceSize - 1) / pageSize + 0.1); // 得到最大页数
		// The page count comes from integer division. For example, 0 faces gives (-1)/8 = 0 and
		// one empty page, 8 faces gives 7/8 = 0 and one page, and 9 faces gives 8/8 = 1, which
		// rounds up from 1.1 to 2 pages.
		for (int i = 0; i < pageCount; i++) {
			Sticker_Image_list.add(getData(i));
		}

	}

	// 装配当前页的数据
	private List<StickerImage_body> getData(int page) {
		// 得到的是0 ，8------ 依次相加8
		// ----------------------每一页，存放8个数据
		int startIndex = page * pageSize;
		// Page 1 of 11 faces spans indices 8 to 16, with the end clamped to 11, so the page holds
		// 3 items.
		int endIndex = startIndex + pageSize;
		if (endIndex > Sticker_Image_body.size()) {
			endIndex = Sticker_Image_body.size();
		}
		List<StickerImage_body> list = new ArrayList<StickerImage_body>();
		// The sublist is copied into a new list, so each page keeps its own list after
		// Sticker_Image_body is cleared.
		list.addAll(Sticker_Image_body.subList(startIndex, endIndex));
		if (list.size() < pageSize) {
			int size = list.size();
			for (int i = size; i < pageSize; i++) {
			}
		}
		return list;
	}

	// 初始化view
	private void Init_View() {

		// Looks up the pager and the dot row again, and empties the dot row so that a rebuild does
		// not stack a second set of dots.
		strickimage_face = (ViewPager) findViewById(R.id.strickerimage_contains);

		if (strickerimage_layout_point == null) { // 图标布局·添加点点点···
			strickerimage_layout_point = (LinearLayout) findViewById(R.id.strickerimage_image);
		}
		strickerimage_layout_point.removeAllViews();
	}

	// 初始化ViewPager 相关厉害的东西
	private void Init_viewPager() {
		// 页面数组的信息
		if (pageViews == null) {
			// The list is reused and cleared on later rebuilds, so the Activity keeps a single
			// list of pages.
			pageViews = new ArrayList<View>();
		} else {
			pageViews.clear();
		}
		// left----最左边的位置
		View left = new View(this.context);
		// A blank first page. onPageSelected bounces away from it, which stops a swipe past the
		// first grid.
		left.setBackgroundColor(0x0000);
		pageViews.add(left);
		// 存放abc
		if (Sticker_Image_Adapters == null) {
			Sticker_Image_Adapters = new ArrayList<StickerImageAdapter_abc>();
		} else {
			Sticker_Image_Adapters.clear();
		}
		// Each page gets its own GridView and adapter, and the adapter is stored so onItemClick
		// can fetch items by page.
		for (int i = 0; i < Sticker_Image_list.size(); i++) { // 每一页一个GridView，下面还有一个right
			GridView gridView = new GridView(this.context);
			StickerImageAdapter_abc adapter = new StickerImageAdapter_abc(
					context, Sticker_Image_list.get(i));
			gridView.setAdapter(adapter);
			Sticker_Image_Adapters.add(adapter); // 自定义相关的适配器
			gridView.setOnItemClickListener(this);
			// Four columns, so a full page of 8 shows as two rows of 4.
			gridView.setNumColumns(4);
			gridView.setBackgroundColor(0x0000); // 表情背景颜色 ---透明
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0); // 在我们编写列表时，滚动条的slidelist
											// selector，会很丑的黑色
			gridView.setPadding(3, 0, 3, 0); // 设置间隔
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置直接到透明
			gridView.setLayoutParams(new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			gridView.setGravity(Gravity.CENTER);

			pageViews.add(gridView); // 设置要显示的view
		}
		// right---最右边的位置
		View right = new View(this.context);
		right.setBackgroundColor(0x0000); // 透明颜色
		pageViews.add(right);
	}

	// 给每一页添加一个小点
	private void Init_Point() {
		// One dot is made for every pager view, blank pages included, so a dot's index is a pager
		// position.
		strickimage_pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this.context);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10; // 设置点点点view的左边距
			layoutParams.rightMargin = 10; // 设置点点点view的右边距
			layoutParams.width = 8; // 设置点点点view的宽度
			layoutParams.height = 8; // 设置点点点view的高度
			strickerimage_layout_point.addView(imageView, layoutParams); // 这里是给前面那个布局添加点点点
			// 第一张和最后一张不显示点点点
			if (i == 0 || i == pageViews.size() - 1) {
				// The dots for the two blank pages are added but hidden.
				imageView.setVisibility(View.GONE);
			}
			// 默认显示第二页
			if (i == 1) {
				// The dot at index 1 starts lit, because Init_Data opens the pager at position 1.
				imageView.setBackgroundResource(R.drawable.d2);
			}
			strickimage_pointViews.add(imageView);

		}
		
		
	}

	// 点点点随着滑动效果
	public void draw_Point(int index) {
		// Lights the dot whose index equals the pager position and dims all others. Index 0 is
		// never touched because its dot is always hidden.
		for (int i = 1; i < strickimage_pointViews.size(); i++) {
			if (index == i) {
				strickimage_pointViews.get(i).setBackgroundResource(
						R.drawable.d2);
			} else {
				strickimage_pointViews.get(i).setBackgroundResource(
						R.drawable.d1);
			}
		}
	}
	
	
    /**
     * Bottom sheet with three choices: buy for own use, buy for friends, or cancel. It uses the
     * enclosing Activity's fields.
     */
    public class PurchaseDialog extends Dialog implements android.view.View.OnClickListener{
    	public Context  context = null;
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		requestWindowFeature(1);
    		setContentView(R.layout.strickerpurchase);
    		WindowManager.LayoutParams lay = getWindow().getAttributes();
    		// Spans the full display width, taken from the Activity that owns the dialog.
    		lay.width =((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
    		lay.height = -2;  
    		Log.d(THIS_FILE, " height:--"+lay.height+" width:"+lay.width);    		
    		getWindow().setAttributes(lay);
    		Button stricker_cancel_button = (Button)findViewById(R.id.purchase_forself);
    		stricker_cancel_button.setOnClickListener(this);  
    		Button stricker_save_button = (Button)findViewById(R.id.purchase_forfriends);
    		stricker_save_button.setOnClickListener(this);    		
    		Button purchase_cancel = (Button)findViewById(R.id.purchase_cancel);
    		purchase_cancel.setOnClickListener(this);    		
    	}
    	/**
    	 * The context is kept so onCreate can reach its WindowManager.
    	 */
    	public PurchaseDialog(Context context2) {
    		super(context2);
    		context = context2;
    	}
    	
    	

    	@Override
    	public void onClick(View view) {

    		switch (view.getId()) {

    		case R.id.purchase_forself:
    			// When isbuy is "1" the pack is reported as already bought and no request is sent.
    			if (isbuy != null) {
    				if (isbuy.equals("1")) {   			
	   					String locationstr = getResources().getString(R.string.purchased);
	   					Dialog dailog = new LoginErrorshowDialog(stricker_details.this,
	   							locationstr, 1000);
	   					dailog.getWindow().setWindowAnimations(R.style.updowntylelogin);
	   					dailog.show(); 							
    					return;
    				}
   				}
    			ArrayList<HashMap<String, Object>> settings_values = new ArrayList<HashMap<String, Object>>();
				
				// Tells the reply handler to update the local record on success. Clearing
				// friendsnumber makes the gift runnable send nothing.
				buy_it_for_self= 1;
				friendsnumber = null;
    			HashMap<String, Object> sendnamevalue = new HashMap<String, Object>();
				sendnamevalue.put("sendname", "pin");
				sendnamevalue.put("sendvalue", getUserName);
				settings_values.add(sendnamevalue);
	
				HashMap<String, Object> sendchargevalue = new HashMap<String, Object>();
				sendchargevalue.put("sendname", "charge");
				sendchargevalue.put("sendvalue", price);
				settings_values.add(sendchargevalue);				
	
				HashMap<String, Object> Purchase_values = new HashMap<String, Object>();
				// The buyer's purchase entry maps their own username to the pack serial number.
				Purchase_values.put(getUserName, serial_num);
	
				// A null username or price makes writeXML_purchase return null, and the toString
				// call on the next lines depends on a non-null result.
				StringBuffer sb = writeXML_purchase(settings_values, Purchase_values);
	
				Bundle data = new Bundle();
				data.putString("SendBody", sb.toString());
	 
	
				// Index 0 holds the server URL string and index 1 the username. The other three
				// slots stay null.
				String[] str = new String[5];
				str[0] = getResources().getString(R.string.httpurl_str);
	 
				str[1] = getUserName;				
				Log.d(THIS_FILE, "handleMessage Getuserphonebook  send contactlist to 61 server ");
				// Request 61 goes out only if the service is bound and connected. Otherwise
				// nothing is sent and no reply comes back.
				sendMessageToService(61, str, data);
    			dismiss();	
    			break;
    		case R.id.purchase_forfriends:

    			// Set before picking friends, so a later success skips the local isbuy update.
    			buy_it_for_self= 0;
    			Intent intent_purchase = new Intent(stricker_details.this,
    					selcet_group_chat_friends.class);
    			Context ctx = stricker_details.this;
    			String operate = ctx.getResources().getString(
    					R.string.purchase_txt);

    			intent_purchase.putExtra("groupname",stricker_animation_details.getText().toString());
    			intent_purchase.putExtra("operate", operate);
    			intent_purchase.putExtra("groupnumber", "0");

    			// Request code 200 is matched in onActivityResult, which builds and sends the
    			// friend purchase.
    			startActivityForResult(intent_purchase, 200);

    			dismiss();
    			break;
    		case R.id.purchase_cancel:

    			dismiss();
    			break;
    			
			// Opens the map location screen in send mode.
			case R.id.mulitchoice_location: {
				Intent intent_location = new Intent(stricker_details.this,
						chat_maplocation.class);
				intent_location.putExtra("action", "send");   
			    startActivity(intent_location); 
			}
				break;
    			
    		default:
    			
    			dismiss();
    			
    		}

    	}
    }
	
	/**
	 * 1 for the user's own purchase and 0 for friends. The reply handler reads it on success.
	 */
	public int buy_it_for_self = 0;

	/**
	 * Friend numbers from the last friend pick, or null after an own-use purchase.
	 */
	public String[] friendsnumber;
	// 初始化sticker_image
	public void SetStickerImage_user_init_data(
			ArrayList<HashMap<String, Object>> Stricker_list) {
		// Rebuilds the whole grid in a fixed order: item list, pages, views, dots, then the pager
		// adapter. Each step uses what the step before it built.
		SetStickerImage_User_list(Stricker_list);
		// context must be set before Init_viewPager and Init_Point, which create views with it.
		this.context = this;

		ParseData(this.context);
		Log.d(THIS_FILE, "SetStickerImage_user_init_data Sticker_Image_list size:"
				+ Sticker_Image_list.size() + " date:" + Sticker_Image_list);

		Init_View(); // 这个只是初始化了自定义的layout文件 其实就是两个控件
		Init_viewPager(); // 给vp添加布局(当前页对应的布局)
		Init_Point(); // 给Poind_layout添加小点点点点
		Init_Data();
	}

	// 添加数据
	private void Init_Data() {
		// Installs a new pager adapter over the freshly built pageViews on each rebuild.
		strickimage_face.setAdapter(new StickerImageViewPagerAdapter(pageViews));

		 
		// Opens on position 1, the first real grid, so the left blank page stays out of view.
		strickimage_face.setCurrentItem(1);

		// Set after setCurrentItem, which leaves current at 0 to match the first grid page.
		current = 0;

		strickimage_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Maps the pager position to a page index. For example, position 2 is adapter 1.
				current = arg0 - 1; // 第一页是左边的空白页，所以要减1
				
				draw_Point(arg0);

				// Landing on either blank view bounces back to the nearest real page. With 2 grid
				// pages, pageViews has 4 entries: index 0 jumps to 1, and index 3 jumps to current
				// (2), the last grid. That jump fires onPageSelected again, which sets current to
				// 1 and lights the dot itself, so the dot lit here is taken from arg0.
				if (arg0 == strickimage_pointViews.size() - 1 || arg0 == 0) {

					if (arg0 == 0) {
						strickimage_face.setCurrentItem(arg0 + 1);// 设置第二屏
						strickimage_pointViews.get(1).setBackgroundResource(
								R.drawable.d2);
					} else {
						strickimage_face.setCurrentItem(current);// 设置倒数第二屏
						strickimage_pointViews.get(arg0 - 1)
								.setBackgroundResource(R.drawable.d2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Log.d(THIS_FILE, "onItemClick  arg2--------:" + arg2);

		// Synchronized on the page list while the item is looked up. arg2 is the position inside
		// the current page.
		synchronized (Sticker_Image_list) {
			// The adapter is chosen by current, so the tapped grid must be the page on screen.
			StickerImage_body data = (StickerImage_body) Sticker_Image_Adapters
					.get(current).getItem(arg2);

			Log.d(THIS_FILE, "getFaceName:" + data.getFaceName());
			Log.d(THIS_FILE, "getNumber:" + data.getNumber());
			Log.d(THIS_FILE, "getDatetime:" + data.getDatetime());

			Log.d(THIS_FILE, "getPhoto:" + data.getPhoto());

			// A press within 800 ms of the previous one returns at once. Otherwise the press time
			// is recorded and nothing else happens.
			if ((System.currentTimeMillis() - frist_press) < 800) {
				return;
			}

			frist_press = System.currentTimeMillis();
		}
	}

	/**
	 * Holds the views of one grid cell so recycled cells skip the findViewById lookups.
	 */
	public class ViewHolder { // 这样，就能只用个数组ViewHolder
									// 就能访问多次每次相当独立的view，不会受到影响
		public ImageView iv_face;
		public TextView username;
		public AnimationGifView gf1;
		public WebView webviewgif;
		public LinearLayout item_stricker_layout;
	}

	/**
	 * Adapter for one page of stickers. size is fixed from the list passed to the constructor.
	 */
	public class StickerImageAdapter_abc extends BaseAdapter {
		public int size = 0;
		public List<StickerImage_body> data;
		public LayoutInflater inflater;
		public Context context;
		public String Current_time_status;

		public StickerImageAdapter_abc(Context context,
				List<StickerImage_body> data) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.data = data;
			// The count is taken once here, so items added to the list later are not shown.
			size = data.size();
			Current_time_status = context.getResources().getString(
					R.string.homemain_online);
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			View view;
			ViewHolder holder;
			StickerImage_body data_image = data.get(arg0);
			// A new cell is inflated only when no view is offered for reuse. A reused cell gets
			// its holder back from the tag.
			if (arg1 == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_stricker_image, null);
				holder.iv_face = (ImageView) view.findViewById(R.id.item_iv_face);
				holder.gf1 = (AnimationGifView) view.findViewById(R.id.gif1);
				holder.username = (TextView) view.findViewById(R.id.username);
				holder.webviewgif = (WebView) view.findViewById(R.id.webviewgif);
				holder.item_stricker_layout = (LinearLayout) view.findViewById(R.id.item_stricker_layout);

				view.setTag(holder);
			} else {
				view = arg1;
				holder = (ViewHolder) view.getTag();
			}

			// The ImageView is always reset, to null when there is no bitmap, so a reused cell
			// never shows the previous sticker.
			holder.iv_face.setTag(data_image);
			if (data_image.getPhoto() != null)
				holder.iv_face.setImageBitmap(data_image.getPhoto());

			String avaiable = data_image.getDatetime();
			if (data_image.getPhoto() != null) {
				holder.iv_face.setImageBitmap(data_image.getPhoto());
			} else {
				holder.iv_face.setImageBitmap(null);
			}
			// Static images use the ImageView. GIFs hide it and use the WebView, while the
			// AnimationGifView stays hidden either way.
			if (data_image.getIsGif() == 0) {
				holder.iv_face.setVisibility(View.VISIBLE);
				holder.gf1.setVisibility(View.GONE);
				holder.webviewgif.setVisibility(View.GONE);
			} else {
				holder.iv_face.setVisibility(View.GONE);
				holder.webviewgif.setVisibility(View.VISIBLE);
				holder.webviewgif.setBackgroundColor(Color.parseColor("#E9E9E9"));
				WebSettings webseting = holder.webviewgif.getSettings(); // 获得浏览器设置
				holder.webviewgif.setClickable(true);
				holder.webviewgif.setEnabled(true);
				holder.webviewgif.setTag(data_image);
				webseting
						.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// Names containing "default_Icon" are loaded from the app's assets. All others
				// load as a file from fileaddr plus the name.
				if (data_image.getFaceName() != null
						&& data_image.getFaceName().indexOf("default_Icon") >= 0) {
					holder.webviewgif.loadUrl("file:///android_asset/"
							+ data_image.getFaceName());
				} else
					holder.webviewgif.loadUrl("file://"
							+ data_image.getFileaddr()
							+ data_image.getFaceName());

				// Software layers are used on API 11 and above, and API 19 and above also switches
				// to a wide viewport fitted to the view.
				if (Build.VERSION.SDK_INT >= 11) {
					holder.webviewgif.setLayerType(View.LAYER_TYPE_SOFTWARE,
							null);
				}

				if (Build.VERSION.SDK_INT >= 19) {
					holder.webviewgif
							.getSettings()
							.setLayoutAlgorithm(
									WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
					holder.webviewgif.getSettings().setUseWideViewPort(true);
					holder.webviewgif.getSettings().setLoadWithOverviewMode(
							true);
				}

				// The client logs URL overrides and load errors, passing them on to the default
				// handling, and cancels the load on any certificate error.
				holder.webviewgif.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						System.out
								.println("shouldOverrideUrlLoading url:" + url);
						return super.shouldOverrideUrlLoading(view, url);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						System.out
								.println("onReceivedError errorCode:"
										+ errorCode + " description:"
										+ description + " failingUrl:"
										+ failingUrl);
						super.onReceivedError(view, errorCode, description,
								failingUrl);
					}

					@Override
					public void onReceivedHttpAuthRequest(WebView view,
							HttpAuthHandler handler, String host, String realm) {
						super.onReceivedHttpAuthRequest(view, handler, host,
								realm);
					}

					@SuppressLint("NewApi")
					@Override
					public void onReceivedLoginRequest(WebView view,
							String realm, String account, String args) {
						super.onReceivedLoginRequest(view, realm, account,
								args);
					}

					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						// 证书无效时拒绝加载
						handler.cancel();
					}
				});
				Log.d(THIS_FILE, "webviewgif:" + data_image.getFileaddr()
						+ data_image.getFaceName());
				// A GIF cell's WebView takes touches itself, so this listener, not onItemClick,
				// receives presses on GIFs.
				holder.webviewgif.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Log.d(THIS_FILE, "getFaceName  onTouch:");
						long now = System.currentTimeMillis();
						long frist_press_temp = frist_press;
						// Every touch event, not only the release, refreshes the shared press time
						// used by onItemClick.
						frist_press = System.currentTimeMillis();

						// Only the release is consumed, and only when the view still carries its
						// sticker. Other events return false and go on to the WebView.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							StickerImage_body data = (StickerImage_body) v
									.getTag();

							if (data == null)
								return false;

							Log.d(THIS_FILE, "getFaceName:" + data.getFaceName());
							Log.d(THIS_FILE, "getNumber:" + data.getNumber());
							Log.d(THIS_FILE, "getDatetime:" + data.getDatetime());

							Log.d(THIS_FILE, "getPhoto:" + data.getPhoto());

							frist_press = System.currentTimeMillis();

							return true;
						}
						return false;
					}
				});
			}
 
			holder.username.setText(data_image.getFaceName());

			// A cell whose datetime equals the homemain_online text is drawn on a light orange
			// background with blue text, and all others on grey with black text.
			if (Current_time_status.equalsIgnoreCase(avaiable)) {
				holder.item_stricker_layout.setBackgroundColor(Color.rgb(255, 228,
						181));
				holder.username.setTextColor(Color.BLUE);
			} else {
				holder.item_stricker_layout.setBackgroundColor(Color.rgb(233, 233,
						233));
				holder.username.setTextColor(Color.BLACK);
			}

			return view;
			
		}
	}
 
 

	 /**
	  * Builds one map per file in filedir, with the name, an empty showid, the folder, and a
	  * bitmap scaled to width. It returns null when the folder is empty or has no files.
	  */
	 public ArrayList<HashMap<String, Object>> getStricker_Icon_fromFile(
	  String filedir, int  width, int scale, int small) {
		 
		 ArrayList<HashMap<String, Object>> result = null;
		 if (filedir == null || filedir.length() == 0) {
		  return result;
		 }
		 
		 
		 openfilelist getfilelist = new openfilelist();
		 List<String> fileliststring = getfilelist.GetFiles(filedir);

		 if (fileliststring == null || fileliststring.size() == 0) {
		  return result;
		 }
		 
		 HashMap<String, Object> map = new HashMap<String, Object>();
		 result = new ArrayList<HashMap<String, Object>>();
		 map.clear();
		 
		 Log.d(THIS_FILE, "getStricker_Icon_fromFile fileliststring:" + fileliststring);

		 for (int i = 0; i < fileliststring.size(); i++) {
		  map = new HashMap<String, Object>();
		  map.clear();
		  // The folder prefix is stripped so only the file name remains. For example,
		  // "/x/pack/a.png" becomes "a.png".
		  String username = fileliststring.get(i).replace(filedir, "");
		  map.put("name", username);
		  map.put("showid", "");
		  map.put("fileaddr", filedir);
		  
		  String filename = filedir + username;
		  Bitmap bitmap_out = null;
		  Bitmap bitmap = null;
		  // A file that cannot be decoded gives a null bitmap. GetscaleBitmap passes that null
		  // through, so the cell shows no image.
		  bitmap = BitmapFactory.decodeFile(filename);
		  
		  if (username.indexOf(".gif") < 0) {
	     	  // GIF and non-GIF files are scaled the same way here.
	     	  bitmap_out = GetscaleBitmap(bitmap, width);  
		  }else {
		       bitmap_out= GetscaleBitmap(bitmap, width);
		  }				

		  map.put("contactIcon", bitmap_out);

		  result.add(map);
		  // A non-zero small returns after the first file, so the result holds one entry.
		  if (small !=0) return result;
		  
		 }
		 

		 return result;
	}
	 

		/**
		 * Forwards a request to the service when one is connected. Otherwise the call does
		 * nothing, and a RemoteException is dropped.
		 */
		private void sendMessageToService(int what, String[] str,
				Bundle data) {

			if (!mhttpgetIsBound || mService_stricker_animation == null)
				return;

			try {
				Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class "
						+ " ********************** ");
				// what is MSG_SET_INT_VALUE, arg1 is the request code such as 61, and obj is the
				// string array.
				Message msg = Message.obtain(null, MSG_SET_INT_VALUE, what, 0, str);
				msg.replyTo = httpstrickerMessenger;
				if (data != null)
					msg.setData(data);
				mService_stricker_animation.send(msg);
			} catch (RemoteException e) {
			}

		}
		
		/**
		 * Shared by bind and unbind. The messenger it sets is what sendMessageToService and the
		 * unregister step use.
		 */
		public ServiceConnection mConnection_Mutli_band_http = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_Mutli_band_http try");
				mService_stricker_animation = new Messenger(service);

				Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
				try {
					// Registers this screen as a client under the module name "stricker_details",
					// with the reply messenger attached.
					Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
					msg.replyTo = httpstrickerMessenger;
					Bundle data = new Bundle();

					data.putString("ModuleName", "stricker_details");
					msg.setData(data);
					mService_stricker_animation.send(msg);
				} catch (RemoteException e) {
				}
			}

			public void onServiceDisconnected(ComponentName className) {
				// Clearing the messenger makes sendMessageToService do nothing until the service
				// connects again.
				mService_stricker_animation = null;
			}
		};
			
		/**
		 * The unregister message is sent only when a connection exists. The service is unbound and
		 * the flag cleared either way, so a second call does nothing.
		 */
		public void doUnbindhttpgetService() {
				Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
				if (mhttpgetIsBound) {
					if (mService_stricker_animation != null) {
						try {
							Message msg = Message
									.obtain(null, MSG_UNREGISTER_CLIENT);
							msg.replyTo = httpstrickerMessenger;
							mService_stricker_animation.send(msg);
						} catch (RemoteException e) {
						}
					}
					// Unbinds through the application context, the same context used by
					// doBindhttpgetService.
					this.getApplicationContext().unbindService(mConnection_Mutli_band_http);
					mhttpgetIsBound = false;
				}
			}
		
		public void doBindhttpgetService() {
				// The flag is whatever bindService returns, so a failed bind leaves it false and
				// the send and unbind steps do nothing.
				mhttpgetIsBound = this.getApplicationContext().bindService(
						new Intent(stricker_details.this, httpgetdataserver.class),
						mConnection_Mutli_band_http, Context.BIND_AUTO_CREATE);
				Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
			}
		 
	


	/**
	 * Matches one or more ASCII digits only, so "12" is true while "", "-1" and " 1" are false.
	 */
	private boolean isDigit(String str) {

		Pattern pattern = Pattern.compile("[0-9]{1,}");

		return pattern.matcher(str).matches();

	}

	/**
	 * Base for tasks that carry a copy of a parameter map. Subclasses override run and read
	 * httpmap.
	 */
	public abstract class httptumblRunnable implements Runnable {
		public HashMap<String, Object> httpmap = null;

		/**
		 * Entries are copied into a new map, so later changes to the caller's map do not reach the
		 * task. A null argument leaves the map empty.
		 */
		public httptumblRunnable(HashMap<String, Object> data) {
			httpmap = new HashMap<String, Object>();
			if (data != null)
				httpmap.putAll(data);
		}

		@Override
		public void run() {
		}
	}

	/**
	 * Base for chat-sending tasks. Of its two constructors, only the map constructor sets
	 * SendXmppChatmap, and the other leaves it null.
	 */
	public abstract class SendXmppChatRunnable implements Runnable {
		public HashMap<String, Object> SendXmppChatmap = null;
		public Context context = null;
		public String Sendernumber = "";
		public String subject = "";
		public Intent intent;

		public SendXmppChatRunnable(Context ctxt, Intent intent2,
				String Sendernumber2, String subject2) {

			intent = intent2;
			context = ctxt;
			Sendernumber = Sendernumber2;
			subject = subject2;
		}

		@Override
		public void run() {
		}

		/**
		 * Copies the given entries, so values such as the gift text are fixed when the task is
		 * created.
		 */
		public SendXmppChatRunnable(HashMap<String, Object> data) {
			SendXmppChatmap = new HashMap<String, Object>();
			if (data != null)
				SendXmppChatmap.putAll(data);

		}
	}
	
	 


	/**
	 * Rebuilds the grid whenever a broadcast with type "down", in any case, arrives on the details
	 * action.
	 */
	public BroadcastReceiver stricker_animation_Receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			
			// Uses the same icon size rule and folder as onCreate, so the reload matches the first
			// layout.
			if(type != null && type.equalsIgnoreCase("down")){

				int width = 100;
				int scale = 100;
				if (g_densityDpi > DisplayMetrics.DENSITY_HIGH) {
					width = 150;
					scale = 150;
				}
				
				ArrayList<HashMap<String, Object>>contacts = getStricker_Icon_fromFile(stricker_details_filepath + sys_name
						+ "/", scale, width, 0);
					
			    SetStickerImage_user_init_data(contacts);
			    
			}
								
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the friend picker started with request code 200, returning result code 10, leads to
		// a purchase.
		if (requestCode == 200 && resultCode == 10) {
			Bundle bundle = data.getExtras();
			if (bundle == null) return;
			String usernumberrecv = bundle.getString("usernumber");
			String usernamerecv = bundle.getString("username");

			if (usernumberrecv == null || usernamerecv == null) {
				return;
			}

			Log.d(THIS_FILE, "usernumberrecv:" + usernumberrecv
					+ " usernamerecv:" + usernamerecv);
			
			// Numbers are comma-separated. For example, "111,,222" gives three entries, and the
			// empty one is skipped below.
			String[] usernumbers = usernumberrecv.split(",");
			String[] usernames = usernamerecv.split(";");
			// Saved so that, after a successful reply, the gift message goes to these numbers.
			friendsnumber = usernumbers;
			
			ArrayList<HashMap<String, Object>> settings_values = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> sendnamevalue = new HashMap<String, Object>();
			sendnamevalue.put("sendname", "pin");
			sendnamevalue.put("sendvalue", getUserName);
			settings_values.add(sendnamevalue);

			HashMap<String, Object> sendchargevalue = new HashMap<String, Object>();
			sendchargevalue.put("sendname", "charge");
			sendchargevalue.put("sendvalue", price);
			settings_values.add(sendchargevalue);
			

			HashMap<String, Object> Purchase_values = new HashMap<String, Object>();
			// Each friend number becomes a key mapped to the pack serial number, so a repeated
			// number gives a single purchase entry.
			for (int i = 0; i < usernumbers.length; i++) {
				if (i >= usernumbers.length) {
					break;
				}

				if (i < usernumbers.length) {
					Log.d(THIS_FILE, "SendGroupnumber:" + usernumbers[i]);
					if (usernumbers[i] == null || usernumbers[i].length() ==0) continue;
					
					Purchase_values.put(usernumbers[i], serial_num);
				}

			}

			StringBuffer sb = writeXML_purchase(settings_values, Purchase_values);

			Log.d(THIS_FILE, "sb:" + sb);
			// A null body, from no usable numbers or a missing field, returns before anything is
			// sent.
			if (sb == null) {
				return;
			}
			Bundle data_creategroupphonebook = new Bundle();
			data_creategroupphonebook.putString("SendBody", sb.toString());

			String[] str_creategroupphonebook = new String[5];
			str_creategroupphonebook[0] = getResources().getString(R.string.httpurl_str);
 
			str_creategroupphonebook[1] = getUserName;	
			
			Log.d(THIS_FILE, "handleMessage Getuserphonebook  send contactlist to 61 server ");
			sendMessageToService(61,
					str_creategroupphonebook, data_creategroupphonebook);

		}
	}
	
	  /**
	   * Builds a Purchase document with one child element per setting, then a Purchase_detail
	   * holding one purchase element for each map entry, with the entry's value as stickersn and
	   * its key as pin.
	   */
	  public StringBuffer writeXML_purchase(
			  ArrayList<HashMap<String, Object>> settings_values , HashMap<String, Object> Purchase_values)
	  {
		  
		  // An empty or null settings list or purchase map returns null, and so does a setting
		  // with a null name or value.
		  if (settings_values == null || settings_values.size() == 0) return null;
		  
		  if (Purchase_values == null || Purchase_values.size() == 0) return null;
		  
		    StringWriter writer = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			try {

				serializer.setOutput(writer);

				// <?xml version="1.0" encoding="UTF-8"?>
				serializer.startDocument("UTF-8", true);
			 
				serializer.startTag("", "Purchase");
				
				for (int i = 0; i < settings_values.size(); i++) {
				 
					HashMap<String, Object> values = (HashMap<String, Object>) settings_values
							.get(i);
					String sendname = (String) values.get("sendname");
					String sendvalue = (String) values.get("sendvalue");

					if (sendvalue == null || sendname == null) {
						return null;
					}

					serializer.startTag("", sendname);
					serializer.text(sendvalue);
					serializer.endTag("", sendname);
				}
				
				Set<String> key = Purchase_values.keySet();

				serializer.startTag("", "Purchase_detail");
		 
				
				// Entries come out in HashMap iteration order, so the order of purchase elements
				// is unspecified.
				for (String it : key) {

					serializer.startTag("", "purchase");
					serializer.attribute("", "stickersn", (String)Purchase_values.get(it));
					serializer.attribute("", "pin", it);
					serializer.endTag("", "purchase");

					Log.d(THIS_FILE, it + "=" + (String)Purchase_values.get(it));
				}
				
				serializer.endTag("", "Purchase_detail");
				
				serializer.endTag("", "Purchase");
				serializer.endDocument();
				
				// Returns the finished document text. An exception in the serializer is printed
				// and the method returns null.
				return new StringBuffer(writer.toString());
				
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	
	
	/**
	 * Scales a bitmap to the given width and keeps its aspect ratio. A null bitmap returns null.
	 */
	public Bitmap GetscaleBitmap(Bitmap b, int scale) {
		if (b == null)
			return null;

		int bitmapWidth = b.getWidth();
		int bitmapHeight = b.getHeight();

		int len = scale;

		float f_len = len;

		// 按宽度等比缩放
		float scaleWidth = ((float) f_len) / bitmapWidth;

		// For example, a 200x100 bitmap with scale 150 gives the factor 0.75 and a 150x75 result,
		// with each side truncated to an int.
		Bitmap b_out = Bitmap.createScaledBitmap(b, (int) (scaleWidth * bitmapWidth),
				(int) (scaleWidth * bitmapHeight),
				true);

		return b_out;
	}
	
	
}
