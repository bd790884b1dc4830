/*
 * Loads friends once from the local database and shows them as a multiple-choice list. On done it
 * checks the selection against maxselect before returning it. Positions in listview match indexes
 * in friends one to one, because the adapter's names are built from friends in the same order.
 * Because onCreate passes checked() to done, a subclass can override done to change what happens
 * with the chosen rows while keeping the loading and the list.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.PreferencesProviderWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Picks friends (the app's users among the contacts) for a group chat, a new group member or a
 * sticker gift. Extras in: groupname and operate (title), groupnumber (members already in).
 * Result 10: usernumber "n1,n2,", username "a;b;", account (how many).
 */
public class selcet_group_chat_friends extends Activity {
	public static final String THIS_FILE = "selcet_group_chat_friends";
	public ArrayList<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();
	public ListView listview;
	/**
	 * Read from the "username" preference (default "none") in onCreate before loadFriends runs, so
	 * that the contact with this number is left out.
	 */
	public String getchatlocaluser = "";
	/**
	 * Upper bound on how many friends one done call accepts; onCreate recomputes it.
	 */
	public int maxselect = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_friends);
		Intent intent = getIntent();
		String title = intent.getStringExtra("groupname");
		// The title becomes "groupname operate", or just one of the two if the other is missing;
		// for example "Team" and "add" give "Team add".
		if (intent.getStringExtra("operate") != null)
			title = (title == null ? "" : title + " ") + intent.getStringExtra("operate");
		((TextView) findViewById(R.id.chat_friends_title)).setText(title);
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(this);
		getchatlocaluser = prefs.getPreferenceStringValue("username", "none");
		String profile = prefs.getPreferenceStringValue("SERPROFILE", "0000000000");
		// A '1' as the sixth character of SERPROFILE raises the limit from 50 to 100; a profile
		// shorter than six characters keeps 50.
		maxselect = profile.length() > 5 && profile.charAt(5) == '1' ? 100 : 50;
		try {
			// Members already in the group use up part of the limit, so 100 minus 30 leaves 70. A
			// missing extra (parseInt(null)) or a non-numeric one throws NumberFormatException and
			// leaves the limit unchanged.
			maxselect -= Integer.parseInt(intent.getStringExtra("groupnumber"));
		} catch (NumberFormatException e) {
		}
		// This must run before names is built, because the list adapter takes its rows from
		// friends in order.
		loadFriends();
		ArrayList<String> names = new ArrayList<String>();
		for (HashMap<String, Object> f : friends)
			names.add(f.get("name") + "\n" + f.get("number"));
		listview = (ListView) findViewById(R.id.chat_friends_listview);
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		findViewById(R.id.chat_friends_done).setOnClickListener(v -> done(checked()));
	}

	/** The app users among the contacts (their account number), without the local user, by name. */
	public void loadFriends() {
		DBAdapter database = new DBAdapter(this);
		try {
			// If the database fails to open, the method returns and friends stays empty, so the
			// list shows no rows.
			database.open();
		} catch (SQLException e) {
			return;
		}
		HashSet<String> seen = new HashSet<String>();
		for (contactbody con : database.getListContacts()) {
			// A non-empty useraddr is preferred over usernumber as the friend's number.
			String number = con.useraddr != null && con.useraddr.length() > 0 ? con.useraddr : con.usernumber;
			// seen.add returns false for a number already listed, so each number appears once and
			// the first contact carrying it wins.
			if (number == null || number.length() == 0 || number.equals(getchatlocaluser) || !seen.add(number))
				continue;
			// The name falls back from the phone book entry to the stored username, and then to
			// the number itself.
			String name = GetPhoneBook.GetuernameBynumber(con.usernumber);
			if (name == null || name.length() == 0)
				name = con.username != null && con.username.length() > 0 ? con.username : number;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("number", number);
			friends.add(map);
		}
		database.close();
		// Sorts case-insensitively by name after loading; list positions index into this sorted
		// order.
		Collections.sort(friends, (a, b) -> ((String) a.get("name")).compareToIgnoreCase((String) b.get("name")));
	}

	public List<HashMap<String, Object>> checked() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SparseBooleanArray checked = listview.getCheckedItemPositions();
		for (int i = 0; i < friends.size(); i++)
			if (checked != null && checked.get(i))
				list.add(friends.get(i));
		return list;
	}

	public void done(List<HashMap<String, Object>> selected) {
		// Too many picks shows a toast naming the limit and keeps the screen open so the user can
		// uncheck some.
		if (selected.size() > maxselect) {
			Toast.makeText(this, getString(R.string.chat_friends_max, maxselect), Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty selection still returns result 10, with account 0 and empty strings.
		String numbers = "", names = "";
		for (HashMap<String, Object> f : selected) {
			numbers += f.get("number") + ",";
			names += f.get("name") + ";";
		}
		// Reuses the incoming intent, so the caller's own extras come back together with the
		// result.
		Intent intent = getIntent();
		intent.putExtra("account", selected.size());
		intent.putExtra("username", names);
		intent.putExtra("usernumber", numbers);
		setResult(10, intent);
		finish();
	}
}
