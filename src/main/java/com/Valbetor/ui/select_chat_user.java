/*
 * Reuses the parent's friend loading and list, but switches it to single-tap use. The choice mode
 * and the done button are removed, and tapping a row opens a conversation with that friend as a
 * non-group chat and closes this picker.
 */
package com.Valbetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/** Picks one friend and opens the conversation with them (chat_session). */
public class select_chat_user extends selcet_group_chat_friends {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(com.Valbetor.R.id.chat_friends_title)).setText(com.Valbetor.R.string.chat_new_chat);
		listview.setChoiceMode(ListView.CHOICE_MODE_NONE);
		findViewById(com.Valbetor.R.id.chat_friends_done).setVisibility(View.GONE);
		listview.setOnItemClickListener((parent, view, position, id) -> {
			// The clicked position indexes friends directly, since the parent built the adapter
			// rows in the same sorted order.
			HashMap<String, Object> f = friends.get(position);
			Intent intent = new Intent(this, chat_session.class);
			intent.putExtra("sendname", (String) f.get("name"));
			intent.putExtra("usernumber", (String) f.get("number"));
			intent.putExtra("isgroup", "0");
			startActivity(intent);
			finish();
		});
	}
}
