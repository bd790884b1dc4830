/*
 * Uses the same shared text-page layout as the delete-account page, but the heading and the body
 * both come from fixed string resources. The back control closes the screen without setting a
 * result.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Valbetor.R;

/**
 * Leave-the-account page opened from accountinfo (no extras).
 */
public class leavereason extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_textpage);
		((TextView) findViewById(R.id.txt_title)).setText(R.string.leavereason_title);
		((TextView) findViewById(R.id.txt_content)).setText(R.string.leavereason_content);
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
