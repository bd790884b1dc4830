/*
 * Builds its layout in code: a vertical box with the title text on top and a WebView taking all
 * the remaining height through weight 1. The page loads only when url is non-empty; otherwise the
 * view stays blank.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows a web page: extras title and url. */
public class supprorthttp extends Activity {
	public WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		box.addView(title);
		webview = new WebView(this);
		box.addView(webview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(box);
		String url = getIntent().getStringExtra("url");
		if (url != null && url.length() > 0) webview.loadUrl(url);
	}
}
