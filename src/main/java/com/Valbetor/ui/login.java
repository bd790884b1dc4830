package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.Valbetor.R;

/**
 * Log in with an existing SIP account: OK returns result 18 with the account in the shape
 * SipHome's request 109 takes (username, password, sipproxyipaddr, PIN, countrycode); back
 * returns 19.
 */
public class login extends Activity {
	/** "stop" once SipHome has set up the account from this screen's result. */
	public static String login_run = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.login_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String user = text(R.id.login_username);
				if (user.length() == 0 || text(R.id.login_password).length() == 0) return;
				login_run = "run";
				setResult(18, new Intent().putExtra("username", user).putExtra("password", text(R.id.login_password))
						.putExtra("sipproxyipaddr", getString(R.string.sipproxyaddr)).putExtra("PIN", "")
						.putExtra("countrycode", text(R.id.login_countrycode)));
				finish();
			}
		});
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onBackPressed() {
		setResult(19);
		finish();
	}
}
