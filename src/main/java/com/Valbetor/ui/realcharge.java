/*
 * Shows the realcharge layout and has no behavior of its own.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.os.Bundle;

import com.Valbetor.R;

public class realcharge extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realcharge);
	}
}
