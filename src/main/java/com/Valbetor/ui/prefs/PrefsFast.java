/*
 * Shows only a plain TextView with the prefsfast_title string as the entire screen; no layout,
 * inputs or result are set up.
 */
package com.Valbetor.ui.prefs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.Valbetor.R;

/** The first-run quick settings screen. */
public class PrefsFast extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.prefsfast_title);
		setContentView(title);
	}
}
