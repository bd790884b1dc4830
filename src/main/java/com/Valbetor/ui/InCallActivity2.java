package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Valbetor.R;

/** The in-call screen SipService opens for a call (extras number, name): who is called or calls, answer and hang up. */
public class InCallActivity2 extends Activity {
	/** 3 while this screen is in front; otherwise SipHome asks SipService to bring a running call back. */
	public static int isactive = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall2);
		String name = getIntent().getStringExtra("name");
		String number = getIntent().getStringExtra("number");
		// an incoming call's number is a SIP address: the user part of "<sip:user@host>", as showcallhistory takes it
		int i = number.indexOf("<sip:");
		if (i >= 0) number = number.substring(i + 5, number.indexOf("@", i));
		else findViewById(R.id.incall_answer).setVisibility(View.GONE); // a call made from here has nothing to answer
		((TextView) findViewById(R.id.incall_number)).setText(name == null ? number : name + " " + number);
		findViewById(R.id.incall_hangup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendBroadcast(new Intent("com.Valbetor.service.HUNGUP"));
				finish();
			}
		});
		findViewById(R.id.incall_answer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendBroadcast(new Intent("com.Valbetor.service.ANSWER"));
				v.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		isactive = 3;
	}

	@Override
	public void onPause() {
		isactive = 0;
		super.onPause();
	}
}
