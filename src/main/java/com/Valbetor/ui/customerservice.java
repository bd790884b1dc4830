/*
 * Shows customer service contacts and a help page. onCreate fills the phone and email TextViews
 * from preferences, sizes and configures a WebView, and loads the URL stored under QARss. Its
 * WebViewClient logs navigation and errors, answers HTTP auth challenges for one fixed host, and
 * on certificate errors shows a dialog whose cancel button aborts the load. onClick handles the
 * back, call, email and send-log rows: a call starts incall_main_wait with the stored number and
 * closes this screen, email opens a chooser with a prefilled send intent, and send-log opens
 * logemailui.
 */
package com.Valbetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.PreferencesProviderWrapper;

public class customerservice extends Activity implements View.OnClickListener{

	public PreferencesProviderWrapper prefProviderWrapper = null;
	public static final String THIS_FILE = "customerservice";

	public WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customerservice);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.servicecall).setOnClickListener(this);
		findViewById(R.id.serviceemail).setOnClickListener(this);
		findViewById(R.id.sendlogtoserver).setOnClickListener(this);

		TextView tv1 = (TextView) findViewById(R.id.servicecall_txt);
		TextView tv2 = (TextView) findViewById(R.id.serviceemail_txt);
		TextView tv3 = (TextView) findViewById(R.id.sendlogtoserver_txt);


		prefProviderWrapper = new PreferencesProviderWrapper(this);
		// This is display text only; the number actually dialled is read from the separate
		// ServiceCall key in onClick.
		String ServiceCallDisplay = prefProviderWrapper.getPreferenceStringValue("ServiceCallDisplay", "");
		tv1.setText(ServiceCallDisplay);

		String ServiceEmail = prefProviderWrapper.getPreferenceStringValue("ServiceEmail", "");
		String QARss = prefProviderWrapper.getPreferenceStringValue("QARss", "");
		tv2.setText(ServiceEmail);
		
		Rect display = new Rect();

		// Fills the rect with the display size in pixels, used only to set the WebView width.
		this.getWindowManager().getDefaultDisplay().getRectSize(display);         
		int left = display.left;
		int right = display.right;
		int top = display.top;
		int bottom = display.bottom;

		System.out.println("onCreate left:" + left);
		System.out.println("onCreate right:" + right);
		System.out.println("onCreate top:" + top);
		System.out.println("onCreate bottom:" + bottom);

		webview = (WebView) findViewById(R.id.webview_123);


		// The cast requires the WebView's parent to be a LinearLayout, or a ClassCastException is
		// thrown.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) webview.getLayoutParams();
		// Example: a display 1080 pixels wide gives 1080 * 0.95 = 1026.0, truncated to 1026.
		params.width = (int) ((double) (right - left) * 0.95);
		webview.setLayoutParams(params);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		// A scale of 0 leaves the initial zoom to the WebView default.
		webview.setInitialScale(0);

		String uA = "SAMPLE-API-Agent";
		webview.getSettings().setUserAgentString(uA);

		webview.getSettings().setSavePassword(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setAllowFileAccess(true);

		webview.getSettings().setSupportZoom(true);  
		webview.getSettings().setBuiltInZoomControls(true); 
		webview.getSettings().setDisplayZoomControls(true);  
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Later settings calls replace earlier ones, so the values in effect are those set last:
		// NARROW_COLUMNS layout and saved passwords on.
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);

		webview.getSettings().setSavePassword(true);
		webview.getSettings().setSaveFormData(true);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setGeolocationEnabled(true);
		webview.getSettings().setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

		// enable Web Storage: localStorage, sessionStorage
		webview.getSettings().setDomStorageEnabled(true);

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// setMixedContentMode exists only from API 21, so older devices skip the call.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		
		
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient()); 

		webview.getSettings().setPluginState(WebSettings.PluginState.ON);

		Intent intent = this.getIntent();
		String op = intent.getStringExtra("option");
		// Only when the launching intent carries option "1" are credentials stored for the host
		// ahead of any challenge.
		if (op != null && op.equalsIgnoreCase("1")) {
			String host = "api.example";
			String realm = "";
			String username = "API_USERNAME";
			String password = "API_PASSWORD";
			webview.setHttpAuthUsernamePassword(host, realm, username, password);
		}

		// Replaces the plain client set above, so only this client receives page callbacks.
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("shouldOverrideUrlLoading url:"+url);
				// The superclass returns false, so the WebView loads every URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				System.out.println("onReceivedError errorCode:"+errorCode+" description:"+description+" failingUrl:"+failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
					String host, String realm)
			{
				// The host match ignores case; any other host falls through to the default
				// handling, which cancels the request.
				if ("api.example".equalsIgnoreCase(host)) {
					 handler.proceed("API_USERNAME", "API_PASSWORD");
				} else {
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedLoginRequest(final WebView view, String realm, String account, String args)
			{
				super.onReceivedLoginRequest(view, realm, account, args);
			}
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
			{ // ssl证书验证失败判断如下代码
				// The dialog is bound to this activity, so it needs the activity to still be
				// showing.
				AlertDialog.Builder builder = new AlertDialog.Builder(customerservice.this);
				builder.setMessage("invalid SSL certificate");
				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling stops the page whose certificate failed from loading.
						handler.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}

		});

		System.out.println("QARss:"+QARss);
		webview.loadUrl(QARss);

	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View paramView) {
		int getId = paramView.getId();
		System.out.println("getid=" + getId);

		Intent i = null;
		switch (getId)
		{
			case R.id.goback:
			finish();
			break;

			case R.id.servicecall:
			// With no stored number nothing happens and the screen stays open.
			String Callnumber = prefProviderWrapper.getPreferenceStringValue("ServiceCall", "");
			if(Callnumber != null && Callnumber.length() > 0){
				i = new Intent();
				i.putExtra("Callnumber", Callnumber);
							
				i.putExtra("calltype", "8");
				i.putExtra("showname", "ServiceCall-"+Callnumber);
				i.setClass(this, incall_main_wait.class);
				startActivity(i);

				// Closing after the call starts means Back from the call skips this screen.
				finish();
			}
			break;

			case R.id.serviceemail:	
			// The default address is used only when the preference is missing.
			String ServiceEmail = prefProviderWrapper.getPreferenceStringValue("ServiceEmail", "support@mail.example");
			Intent itEmail = new Intent(android.content.Intent.ACTION_SEND); 
			String[] tos = {ServiceEmail};
			String[] ccs = {""};
			itEmail.putExtra(android.content.Intent.EXTRA_EMAIL, tos); 
			itEmail.putExtra(android.content.Intent.EXTRA_CC, ccs);

			String title = getResources().getString(R.string.cs_serviceemail);
			String content = getResources().getString(R.string.emailscontext);
			content = "";
			
			itEmail.putExtra(android.content.Intent.EXTRA_TEXT, content); 
			itEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, title);    
			// The message/rfc822 type narrows the chooser toward mail apps.
			itEmail.setType("message/rfc822");
			// Started for a result with request code 1001.
			startActivityForResult(Intent.createChooser(itEmail, "Choose Email Client"), 1001);
			
			
			break;

			case R.id.sendlogtoserver:	
			// Opens the log-sending screen without extras and keeps this screen on the back stack.
			i = new Intent(this,logemailui.class);
			startActivity(i);
			break;

			default:
			break;

		}
	}


}
