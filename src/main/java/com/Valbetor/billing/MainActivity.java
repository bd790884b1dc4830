package com.Valbetor.billing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Purchase screen named by storedbalance (extra "title"); it shows the title only.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null)
			setTitle(title);
	}
}
