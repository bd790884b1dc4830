/*
 * Reuses the parent's multiple-choice friend list and makes the message box visible. done is
 * overridden so that no result is returned: each chosen friend gets the text saved locally and
 * sent as a packet, then a notify-change broadcast goes out and the screen closes.
 */
package com.Valbetor.ui;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.xmppsetting;

import java.util.HashMap;
import java.util.List;

/** Sends one text to several friends, each as a message of their own conversation. */
public class xmppBroadcast extends selcet_group_chat_friends {
	public EditText message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.chat_friends_title)).setText(R.string.chat_broadcast);
		message = (EditText) findViewById(R.id.chat_friends_message);
		message.setVisibility(View.VISIBLE);
	}

	@Override
	public void done(List<HashMap<String, Object>> selected) {
		String text = message.getText().toString().trim();
		// An empty text or an empty selection does nothing and keeps the screen open.
		if (text.length() == 0 || selected.isEmpty())
			return;
		DBAdapter database = new DBAdapter(this);
		try {
			database.open();
		} catch (SQLException e) {
			// After a failed open, database stays null and is passed to SaveMsgToDb as null; the
			// packets are still sent.
			database = null;
		}
		for (HashMap<String, Object> f : selected) {
			// The same id is stored with the local copy and put in the sent packet body, which
			// ties the two together.
			String msgid = xmppsetting.newRandomUUID();
			HashMap<String, Object> body = new HashMap<String, Object>();
			body.put("subject", "1");
			body.put("msgid", msgid);
			chat_session.SaveMsgToDb(this, database, (String) f.get("name"), (String) f.get("number"), "0", getchatlocaluser,
					text, "1", msgid, null, null, null, null);
			xmppsetting.sendPacket_Voice_Msg((String) f.get("number"), text, "1", body);
		}
		// The database is closed only when it was opened successfully.
		if (database != null)
			database.close();
		sendBroadcast(new Intent(chat_session.ACTION_C_T_C).putExtra("notify", "notify-change"));
		finish();
	}
}
