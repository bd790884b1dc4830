package com.Valbetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Valbetor.R;

/** Call-back screen (extras callback "true", calling = own number, called = the number to reach): shows both. */
public class callback extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback);
		((TextView) findViewById(R.id.callback_calling)).setText(getIntent().getStringExtra("calling"));
		((TextView) findViewById(R.id.callback_called)).setText(getIntent().getStringExtra("called"));
		findViewById(R.id.callback_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		});
	}
}
