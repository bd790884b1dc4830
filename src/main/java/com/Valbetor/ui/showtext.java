/*
 * Shows a title and body text handed over as the "title" and "content" string extras, with a
 * gohome view that closes the screen.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.Valbetor.R;

public class showtext extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showtext);
		Intent it = getIntent();
		
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		String title = it.getStringExtra("title");
		String content = it.getStringExtra("content");
		
		// A missing title keeps whatever text the layout gives txt_title.
		if (title != null) {
			txt_title.setText(title);
		}
		
		TextView txt_content = (TextView) findViewById(R.id.news_item_content_text_view);	
		// A null content leaves the text view empty.
		txt_content.setText(content);

		findViewById(R.id.gohome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only defers to the default key handling.
		return super.onKeyDown(keyCode, event);	
	}
}
