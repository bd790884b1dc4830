package com.Valbetor.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * SIM card entry screen: hosts TabFragmentHome, where the user types the SIM card's ICCID; it
 * opens ICCIDInfoActivity with it.
 */
public class ICCIDHomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabFragmentHome()).commit();
	}
}
