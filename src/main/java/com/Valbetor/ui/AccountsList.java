/*
 * Lists the display name of every account that GetPhoneBook loads from the DB.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Valbetor.api.SipProfile;

import java.util.ArrayList;

/** The SIP accounts of the DB, by display name. */
public class AccountsList extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> names = new ArrayList<String>();
		// GetAccountList also replaces GetPhoneBook's shared account list and sets its context.
		for (SipProfile acc : GetPhoneBook.GetAccountList(this)) names.add(acc.display_name);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		setContentView(list);
	}
}
