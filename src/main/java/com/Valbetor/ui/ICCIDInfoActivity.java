package com.Valbetor.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.Valbetor.R;

/**
 * SIM registration screen: hosts ICCIDFragment, which reads the "iccid" extra and the phone,
 * activation code, e-mail and country views of this layout; it returns Concast.Result_OK on success.
 */
public class ICCIDInfoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iccidinfoactivity);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.iccid_fragment, new ICCIDFragment()).commit();
	}
}
