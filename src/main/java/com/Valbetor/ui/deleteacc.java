/*
 * Shows a fixed text page in the shared balance_textpage layout. The heading comes from the
 * caller's "title" extra and the body is the deleteacc_content string.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Valbetor.R;

/**
 * Delete-account page opened from profilemanament, titled by the extra "title".
 */
public class deleteacc extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_textpage);
		((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.txt_content)).setText(R.string.deleteacc_content);
		// Back only closes the screen and sets no result, so the caller learns nothing from it.
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
