/*
 * Sets a single TextView holding the mainsetting_title string as the whole screen; no layout file
 * or controls are involved.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.Valbetor.R;

/** The settings screen of SipHome's options menu. */
public class mainsetting extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.mainsetting_title);
		setContentView(title);
	}
}
