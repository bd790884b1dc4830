package com.Valbetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.Log;

/**
 * Web page screen: shows the "title" extra as its heading and loads the "url" extra, following
 * links inside the page. Back goes back in the page history, then closes the screen.
 */
public class webviewvideo extends Activity {
	public static final String THIS_FILE = "webviewvideo";
	public WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewvideo);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		Log.d(THIS_FILE, "onCreate title:" + title + " url:" + url);
		((TextView) findViewById(R.id.webviewvideo_title)).setText(title == null ? "" : title);
		findViewById(R.id.webviewvideo_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.webviewvideo_web);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		if (url != null && url.length() > 0)
			webview.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
