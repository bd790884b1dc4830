/*
 * A menu screen with three buttons that share one click handler. The chat and profile buttons each
 * open their screen on top and leave this one in place. Any other click, the back button here,
 * closes it.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.Valbetor.R;

/**
 * Settings screen of the side menu: opens the chat settings or the account management screen.
 */
public class void_setting extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.void_setting);
		findViewById(R.id.void_setting_back).setOnClickListener(this);
		findViewById(R.id.void_setting_chat).setOnClickListener(this);
		findViewById(R.id.void_setting_profile).setOnClickListener(this);
	}

	/**
	 * Ids without their own branch fall through to finish, so another button wired to this handler
	 * would close the screen.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.void_setting_chat)
			startActivity(new Intent(this, chatsetting.class));
		else if (id == R.id.void_setting_profile)
			startActivity(new Intent(this, profilemanament.class));
		else
			finish();
	}
}
