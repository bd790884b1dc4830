package com.Valbetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.Valbetor.R;

/** Call screen for an app user picked from the contacts list (extras sendname, usernumber): shows who it is. */
public class call_ui extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_ui);
		((TextView) findViewById(R.id.call_ui_name)).setText(getIntent().getStringExtra("sendname"));
		((TextView) findViewById(R.id.call_ui_number)).setText(getIntent().getStringExtra("usernumber"));
	}
}
