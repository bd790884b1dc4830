/*
 * Shows a side-menu dialog pinned to the top-left of its owning Activity, whose rows either start
 * another screen or, for the spending row, fetch a page link from the server. The context passed
 * in must be an Activity, since it is cast to one for the display size and for runOnUiThread. The
 * spending flow shows a progress indicator, GetSettlementlog builds a JSON body and posts it on a
 * new thread, and parse_call_special_feature runs back on the UI thread to dismiss the indicator
 * and open either webviewvideo with the returned link or an error dialog.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.Valbetor.GCMIntentService;
import com.Valbetor.R;
import com.Valbetor.utils.Concast;
import com.Valbetor.utils.CustomProgress;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.MsgErrorshowDialog;
import com.Valbetor.utils.PreferencesProviderWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class sidemanuelbox extends  Dialog implements android.view.View.OnClickListener {
	
	public static final String THIS_FILE = "sidemanuelbox";
	public PreferencesProviderWrapper prefProviderWrapper;
	public  Context context = null;
	public int type;
	public String errMsg = "";
	public String errcode = "";
	public boolean speeding_req = false;
	public String httpurl_req = "", json_body = "";
	
	/**
	 * The code and type arguments are only stored in fields here.
	 */
	public  sidemanuelbox(Context cont, String code, int dialogType)
	{
		super(cont);
		context = cont ;
		errcode = code;
		type = dialogType;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sidemanuel);
		// A transparent window background leaves only the layout's own drawing visible.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Screen size comes from the owning Activity's display; for a 1080-pixel width the panel
		// below is 756 pixels wide.
		int height =	(int)((Activity)context). getWindowManager().getDefaultDisplay().getHeight();
		int width =	(int)((Activity)context). getWindowManager().getDefaultDisplay().getWidth();

		Log.d(THIS_FILE, " getHeight:--" +height);
		Log.d(THIS_FILE, " getWidth:--" +width);

		// Side panel takes 70% of the screen width and the full height
		lp.width =  (int)(width * 0.70);
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		Log.d(THIS_FILE, " height:--" +lp.height +" width:"+lp.width);
		this.getWindow().setAttributes(lp);
		
		prefProviderWrapper = new PreferencesProviderWrapper(context);
		
		TextView title = (TextView)findViewById(R.id.user_number);
		// The header shows the saved "PhoneNo" preference, or empty text when none is stored.
		title.setText(prefProviderWrapper.getPreferenceStringValue("PhoneNo", ""));
		
		this.findViewById(R.id.ly_acc_info).setOnClickListener(this);
		this.findViewById(R.id.ly_spending_info).setOnClickListener(this);
		this.findViewById(R.id.ly_ratecheck).setOnClickListener(this);
		this.findViewById(R.id.ly_setting).setOnClickListener(this);
		this.findViewById(R.id.ly_anouncement).setOnClickListener(this);
		this.findViewById(R.id.ly_recentnews).setOnClickListener(this);
		this.findViewById(R.id.ly_customerservice).setOnClickListener(this);
		this.findViewById(R.id.ly_about).setOnClickListener(this);
		
		speeding_req = false;
	}
	
	@Override
	public void onClick(View v) {
		// Launching a screen leaves this dialog open; login_hihi_ok and any unmatched id dismiss
		// it.
		switch (v.getId()) {
		case R.id.ly_acc_info:
		{
			Intent intent = new Intent();
			intent.setClass(context, accountinfo.class);
			context.startActivity(intent);
		}
			break;
			
		case R.id.ly_spending_info:
		{
			// The indicator shown here is dismissed on each path through GetSettlementlog and
			// parse_call_special_feature.
			CustomProgress.show(context, context.getResources().getString(R.string.http_req_box_wait), false, null);
			GetSettlementlog();
		}
			break;
			
		case R.id.ly_ratecheck:
		{
			Intent intent = new Intent();
			intent.setClass(context, checkrate.class);
			context.startActivity(intent);
		}
			break;
			
		case R.id.ly_setting:
		{
			Intent intent = new Intent();
			intent.setClass(context, void_setting.class);
			context.startActivity(intent);
		}
			break;
			
		case R.id.ly_anouncement:
		{
			Intent intent = new Intent();
			intent.setClass(context, notification_info.class);
			context.startActivity(intent);
		}
			break;
			
		case R.id.ly_recentnews:
		{
			Intent intent = new Intent();
			intent.setClass(context, news.class);
			context.startActivity(intent);
		}
			break;
			
		case R.id.ly_customerservice:
		{
			Intent intent = new Intent();
			intent.setClass(context, customerservice.class);
			context.startActivity(intent);
		}
			break;
			
		case R.id.ly_about:
		{
			Intent intent = new Intent();
			intent.setClass(context, about.class);
			context.startActivity(intent);
		}
			break;
			
		case R.id.login_hihi_ok:
			this.dismiss();
			break;
		default:
			this.dismiss();
			break;
		}
	}

	
	public void GetSettlementlog() {
		// Dismissing before returning keeps the indicator from staying on screen when there is no
		// context.
		if (context == null) {

			CustomProgress.dimiss();
			return;
		}
		// The request body carries the stored phone number, the device's ANDROID_ID, the app_name1
		// string and the language value from Concast.GetLanAndCurrency.
		final String strDeviceID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		final String strPackageNo = context.getString(R.string.app_name1);
		final String strPhoneNo = prefProviderWrapper.getPreferenceStringValue("PhoneNo", "");
		String strhttpurl = context.getResources().getString(R.string.httpurl_str_othe)+"GetSettlementlog.aspx";

		JSONObject json = new JSONObject();

		try {
			json.put("PhoneNo", strPhoneNo);
			json.put("UDID", strDeviceID);
			json.put("AppName", strPackageNo);
			json.put("Lang", Concast.GetLanAndCurrency());
		}

		catch (JSONException e) {
			// If a put fails, the body holds only the fields added before it.
			e.printStackTrace();
		}

		String strJsonbody = json.toString();
		
		// The worker thread reads the URL and body from these fields when it runs.
		httpurl_req = strhttpurl;
		json_body = strJsonbody;
		

		// permitAll lifts the main-thread network check. The request below runs on a worker thread
		// and posts its result back to the UI thread through runOnUiThread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					String apiResult = "";

					// Any exception from the request only dismisses the indicator on the UI
					// thread; a returned null or empty string is handled by
					// parse_call_special_feature.
					apiResult = GCMIntentService.SendPostHttp(httpurl_req,json_body, context);
					Log.d(THIS_FILE, " Check_FreeCall_SendPostHttp_req ret: "	+ apiResult);
					final String result = apiResult;
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parse_call_special_feature(result);
						}
					});

				} catch (Exception e) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomProgress.dimiss();
						}
					});
					e.printStackTrace();
				}
			}
		};
		// A new thread is started for each click on the spending row.
		new Thread(runnable).start();

	}
	
	public void parse_call_special_feature(String json) {

		// Empty or missing replies end the flow with the indicator dismissed and nothing shown.
		if (json == null || json.length() == 0 || context == null) {
			CustomProgress.dimiss();
			return;
		}

		Log.d(THIS_FILE, " parse_call_special_feature ret: " + json);

		String errCode = "";
		String errMsg = "";
		String HongbaoDescription = "";

		try {
			JSONObject jsonobject = new JSONObject(json);

			// isNull is true for both absent keys and JSON null, so those fields keep the empty
			// default.
			if (!jsonobject.isNull("RetCode")) {
				errCode = jsonobject.getString("RetCode");
			}
			if (!jsonobject.isNull("RetMessage")) {
				errMsg = jsonobject.getString("RetMessage");
			}
			if (!jsonobject.isNull("RetURL")) {
				HongbaoDescription = jsonobject.getString("RetURL");
			}

			CustomProgress.dimiss();
			// Only a RetCode of "00", matched ignoring case, opens the returned RetURL in
			// webviewvideo; any other code, including none, shows RetMessage in MsgErrorshowDialog
			// with code 1021.
			if (errCode != null && errCode.equalsIgnoreCase("00")) {
				
				Intent intent = new Intent(context, webviewvideo.class);
				intent.putExtra("title", context.getResources().getString(R.string.side_speeding));
				intent.putExtra("url", HongbaoDescription);
				context.startActivity(intent);
			} else {

				Dialog exitdialog = new MsgErrorshowDialog(context,	errMsg, 1021);
				exitdialog.getWindow();
				exitdialog.show();

			}

		} catch (JSONException e) {
			// A reply that is not valid JSON only dismisses the indicator.
			CustomProgress.dimiss();
			e.printStackTrace();
		}
	}

}
