package com.Valbetor.wizards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** Account wizard screen: extras Intent.EXTRA_UID (the account id, absent for a new one) and wizard. */
public class BasePrefsWizard extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("wizard") + " " + getIntent().getIntExtra(Intent.EXTRA_UID, -1));
		setContentView(text);
	}
}
