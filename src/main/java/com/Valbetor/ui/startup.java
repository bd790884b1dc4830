package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: opens SipHome (which opens the registration when no account exists) and closes. */
public class startup extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, SipHome.class));
		finish();
	}
}
