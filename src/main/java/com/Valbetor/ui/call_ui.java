package com.Valbetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.Valbetor.R;

/**
 * Call screen for an app user picked from the contacts list (extras sendname, usernumber): shows
 * who it is and places a free call to them through the waiting screen.
 */
public class call_ui extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_ui);
		final String sendname = getIntent().getStringExtra("sendname");
		final String usernumber = getIntent().getStringExtra("usernumber");
		((TextView) findViewById(R.id.call_ui_name)).setText(sendname);
		((TextView) findViewById(R.id.call_ui_number)).setText(usernumber);
	}
}
