package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;

/** Call screen for an app user picked from the contacts list (extras sendname, usernumber): calls or chats with them. */
public class call_ui extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_ui);
		final String name = getIntent().getStringExtra("sendname"), number = getIntent().getStringExtra("usernumber");
		((TextView) findViewById(R.id.call_ui_name)).setText(name);
		((TextView) findViewById(R.id.call_ui_number)).setText(number);
		// the phone-book rows' call path: the number as given or with the country code, then incall_main_wait
		findViewById(R.id.call_ui_call).setOnClickListener(v -> new call_check_add_prefix(this, number, name, 0, 0).show());
		// the conversation goes under the matched app user's number (the contacts table's useraddr), as their messages come in
		findViewById(R.id.call_ui_chat).setOnClickListener(v -> {
			DBAdapter db = new DBAdapter(this).open();
			contactbody c = db.getContact(number);
			db.close();
			startActivity(new Intent(this, chat_session.class).putExtras(getIntent()).putExtra("usernumber", c == null ? number : c.useraddr));
		});
	}
}
