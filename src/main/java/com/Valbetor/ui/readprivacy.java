/*
 * Shows the terms and privacy screen: the terms text and privacy button open supprorthttp with a
 * title and URL from resources, and continue starts login for a result. onActivityResult relays
 * the login outcome to this activity's own caller and then closes: results 12 and 19 are passed on
 * as 19, 18 is passed on as 18 with its data, and any other result keeps this screen open.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.Valbetor.R;
import com.Valbetor.utils.PreferencesWrapper;

public class readprivacy extends Activity implements View.OnClickListener {
	public PreferencesWrapper prefsWrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readprivacy);
		findViewById(R.id.service_txt).setOnClickListener(this);
		findViewById(R.id.privacy_btn).setOnClickListener(this);
		findViewById(R.id.continue_btn).setOnClickListener(this);
		prefsWrapper = new PreferencesWrapper(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.service_txt) {
			Intent intent = new Intent(readprivacy.this, supprorthttp.class);
			intent.putExtra("title", getResources()
					.getString(R.string.termsofservice));
			intent.putExtra(
					"url",
					getResources().getString(R.string.termsofserviceurl));
			startActivity(intent);
		}
		if (id == R.id.privacy_btn) {
			Intent intent = new Intent(readprivacy.this, supprorthttp.class);
			intent.putExtra("title", getResources()
					.getString(R.string.privacypolicy));
			intent.putExtra("url",
					getResources().getString(R.string.privacyurl));
			startActivity(intent);
		}
		if (id == R.id.continue_btn) {
			Intent intent = new Intent(readprivacy.this, login.class);

			// Request code 119 ties the login result to the check in onActivityResult.
			readprivacy.this.startActivityForResult(intent, 119);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Check for the request we are requesting
		if (requestCode == 119) {
			if (resultCode == 12) {
				// result 12 is passed on as 19
			} else if (resultCode == 18) {
				data.getExtras();
				setResult(18, data);
				finish();
				return;
			} else if (resultCode != 19) {
				return;
			}
			setResult(19, data);
			finish();
		}

	}
}
