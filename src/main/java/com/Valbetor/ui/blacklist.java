/*
 * Shows the contacts stored in the blacklist table as an alphabetically indexed list, lets the
 * user flip each contact's blacklist flag with a checkbox, and filters the list by name as the
 * user types. get_vsc_phone_book_for_chat reads the database rows, adds one header row per
 * starting letter, sorts them and fills listItem_vsc_chatuser, which is the adapter's backing
 * list. Each checkbox click writes the new flag to DBAdapter and keeps sendgroupuser and
 * selectmember in step. The first onResume copies the full list into g_listItem_back_chatuser, the
 * source the search filter rebuilds from. The done button returns the names and numbers of up to
 * ten checked rows to the caller.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class blacklist extends Activity {
	public static final String THIS_FILE = "selcet_group_chat_friends";
	public ListView groupchat_listview = null;
	public EditText groupchat_contactindex = null;
	public GroupChatSimpleAdapter listItem_groupchat_Adapter = null;
	public ImageButton xmpp_groupchat_send = null;
	/**
	 * Rows checked during this screen, keyed by phone number; entries are added and removed
	 * together with sendgroupuser.
	 */
	public HashMap<String, Object> selectmember = null;
	/**
	 * Rows checked during this screen, in click order; the done button reads the first ten of
	 * these.
	 */
	public ArrayList<HashMap<String, Object>> sendgroupuser = null;
	public ArrayList<HashMap<String, Object>> listItem_chatuser = null;

	/**
	 * Rows currently on screen; it is the adapter's own list, so it is changed in place and then
	 * notifyDataSetChanged is called.
	 */
	public ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	/**
	 * Unfiltered copy of the rows, taken once on the first onResume; the search filter always
	 * starts from this list.
	 */
	public ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
	public ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;

	public Button groupchat_chatwatch = null;
	public DBAdapter databaseValbetor = null;

	/**
	 * Staging list shared by get_vsc_phone_book_for_chat and haveexistchar; it is emptied again
	 * once its entries are turned into maps.
	 */
	public List<Content_body> list_tmp = new ArrayList();

	/**
	 * One contact, or one letter header, before conversion into an adapter map; a header stores
	 * its letter as username and "del" as phonenumber.
	 */
	public class Content_body {
		public String username;
		public String phonenumber;
		public long titlepicid;
		public long indexpicid;
		public String isblacklist;
		public String matchphonenumber;

		public Content_body(String username, String phonenumber, long titlepicid, long indexpicid,
				String isblacklist, String matchphonenumber) {
			this.username = username;
			this.phonenumber = phonenumber;
			this.titlepicid = titlepicid;
			this.indexpicid = indexpicid;
			this.isblacklist = isblacklist;
			this.matchphonenumber = matchphonenumber;
		}

		public String getKey() {
			return this.username;
		}
	}

	/**
	 * Sorts by username, ignoring case. Example: header "B" against "Bob" gives a negative
	 * compareToIgnoreCase and so -1, which puts each header before the names it introduces. When
	 * either name is null the result is -1.
	 */
	public class ContentComparator implements Comparator<Object> {

		public int compare(Object first, Object second) {
			blacklist.Content_body localContent_body1 = (blacklist.Content_body) first;
			blacklist.Content_body localContent_body2 = (blacklist.Content_body) second;
			if ((localContent_body1.getKey() != null) && (localContent_body2.getKey() != null)) {
				if (localContent_body1.getKey().compareToIgnoreCase(localContent_body2.getKey()) > 0)
					return 1;
				if (localContent_body1.getKey().compareToIgnoreCase(localContent_body2.getKey()) == 0)
					return 0;
			}
			return -1;
		}
	}

	public class GroupChatSimpleAdapter extends SimpleAdapter {
		public Context mcontext;

		public GroupChatSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.mcontext = context;
		}

		/**
		 * Reuses the ViewHolder kept in the view's tag, so findViewById runs only when a new row
		 * is inflated. Every bind resets text, colours, visibility and the checkbox, because a
		 * recycled view still holds the previous row's state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			blacklist.ViewHolder localViewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.mcontext).inflate(R.layout.blacklist_item, null);
				localViewHolder = new blacklist.ViewHolder();
				localViewHolder.checkbox_cb = ((CheckBox) convertView.findViewById(R.id.checkbox_cb));
				localViewHolder.title_icon = ((ImageView) convertView.findViewById(R.id.contactIcon));
				localViewHolder.username = ((TextView) convertView.findViewById(R.id.name));
				localViewHolder.phonenumber = ((TextView) convertView.findViewById(R.id.phonenumber));
				localViewHolder.index_icon = ((ImageView) convertView.findViewById(R.id.operate_option));
				convertView.setTag(localViewHolder);
			} else {
				localViewHolder = (blacklist.ViewHolder) convertView.getTag();
			}
			// the checkbox id carries the row position for the click handler
			localViewHolder.checkbox_cb.setId(position);
			// A new listener is set on each bind, so it always works on the current row's map,
			// looked up again from the checkbox id.
			localViewHolder.checkbox_cb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					CheckBox localCheckBox = (CheckBox) view;
					int i = view.getId();
					// Ignores clicks whose id is no longer inside the list, for example after
					// typing has shortened it.
					if ((i >= 0) && (i < blacklist.this.listItem_vsc_chatuser.size())) {
						HashMap<String, Object> localHashMap = blacklist.this.listItem_vsc_chatuser.get(i);
						Log.d("selcet_group_chat_friends", "number :" + localHashMap.get("number")
										+ " radioposition:" + i);
						Log.d("selcet_group_chat_friends", "name :" + localHashMap.get("name"));
						// Unchecking stores "0" in the database and in the map, clears the
						// blacklist image, and removes the first matching number from
						// sendgroupuser and selectmember.
						if (!localCheckBox.isChecked()) {
							if (blacklist.this.databaseValbetor != null) {
								blacklist.this.databaseValbetor.updateVscContactBlackList((String) localHashMap.get("number"), "0");
							}
							localHashMap.put("isblack", "0");
							localViewHolder.title_icon.setImageBitmap(null);
							for (int j = 0; j < blacklist.this.sendgroupuser.size(); j++) {
								if (!blacklist.this.sendgroupuser.get(j).get("number").equals(localHashMap.get("number")))
									continue;
								String str2 = (String) localHashMap.get("number");
								if (str2 != null)
									blacklist.this.selectmember.remove(str2);
								blacklist.this.sendgroupuser.remove(j);
								break;
							}
						} else {
							// Checking stores "1" in the database and in the map, shows the
							// blacklist image, and records the row as selected.
							if (blacklist.this.databaseValbetor != null) {
								blacklist.this.databaseValbetor.updateVscContactBlackList((String) localHashMap.get("number"), "1");
							}
							localHashMap.put("isblack", "1");
							localViewHolder.title_icon.setImageResource(R.drawable.blacklist);

							String str1 = (String) localHashMap.get("number");
							if (str1 != null) {
								blacklist.this.selectmember.put(
										(String) localHashMap.get("number"), localHashMap);
							}
							blacklist.this.sendgroupuser.add(localHashMap);
						}
					}
					Log.d("xmppBroadcast", "sendgroupuser size:" + blacklist.this.sendgroupuser.size());
				}
			});
			HashMap<String, Object> localHashMap2 = blacklist.this.listItem_vsc_chatuser.get(position);
			String str3 = (String) localHashMap2.get("number");
			// "del" marks an alphabet index header row
			if (str3.equalsIgnoreCase("del")) {
				// Header rows get white text (-1 is opaque white) on a blue background, with the
				// checkbox, number and icon hidden (8 is View.GONE).
				localViewHolder.username.setTextColor(-1);
				convertView.setBackgroundColor(Color.rgb(0, 170, 238));
				localViewHolder.checkbox_cb.setVisibility(8);
				// 16777215 has a zero alpha byte, so these backgrounds are transparent.
				localViewHolder.title_icon.setBackgroundColor(16777215);
				localViewHolder.index_icon.setBackgroundColor(16777215);
				localViewHolder.username.setText((String) localHashMap2.get("name"));
				localViewHolder.phonenumber.setVisibility(8);
				localViewHolder.title_icon.setVisibility(8);
				Log.d("mySimpleAdapter", "mySimpleAdapter:" + str3 + "  position:" + position);
			} else {
				// Clears any blacklist image left on a recycled view before the flag for this row
				// decides whether to show one.
				localViewHolder.title_icon.setImageBitmap(null);
				// -16777216 is opaque black; 0 below is View.VISIBLE, undoing what a header row
				// may have hidden.
				localViewHolder.username.setTextColor(-16777216);
				convertView.setBackgroundColor(-1);
				localViewHolder.title_icon.setBackgroundResource(((Integer) localHashMap2.get("contactIcon"))
						.intValue());
				localViewHolder.username.setText((String) localHashMap2.get("name"));
				localViewHolder.phonenumber.setText((String) localHashMap2.get("number"));
				localViewHolder.phonenumber.setVisibility(0);
				localViewHolder.title_icon.setVisibility(0);
				localViewHolder.checkbox_cb.setVisibility(0);
				String str1 = (String) localHashMap2.get("number");
				String str2 = (String) localHashMap2.get("isblack");
				// The checkbox state comes only from the map's "isblack" value, so it matches the
				// database flag as it was last read or written on this screen.
				if ((str2 != null) && (str2.equalsIgnoreCase("1"))) {
					localViewHolder.title_icon.setImageResource(R.drawable.blacklist);
					localViewHolder.checkbox_cb.setChecked(true);
				} else
					localViewHolder.checkbox_cb.setChecked(false);

				if (str1 != null)
					blacklist.this.selectmember.get(str1);
				localViewHolder.index_icon.setBackgroundResource(((Integer) localHashMap2.get("operate_option"))
						.intValue());
			}
			return convertView;
		}
	}

	public static class ViewHolder {
		public CheckBox checkbox_cb;
		public ImageView index_icon;
		public TextView phonenumber;
		public ImageView title_icon;
		public TextView username;

		private ViewHolder() {
		}
	}

	/**
	 * Rebuilds the displayed rows from the database and always returns 0. When the database is not
	 * open, both lists are left empty.
	 */
	public int get_vsc_phone_book_for_chat() {
		this.listItem_vsc_chatuser.clear();
		this.list_tmp.clear();
		if (this.databaseValbetor == null)
			return 0;

		List<contactbody> con_list = databaseValbetor.getListBlackContacts();

		for (contactbody con : con_list) {
			// The stored name is replaced by the phone book lookup for the number; a contact is
			// kept only when that lookup is non-null and either the name or the number is
			// non-empty.
			String vscusername = GetPhoneBook.GetuernameBynumber(con.usernumber);
			con.username = vscusername;
			if ((vscusername != null)
					&& ((vscusername.length() != 0) || (con.usernumber.length() != 0))) {
				this.list_tmp.add(new Content_body(con.username, con.usernumber, 2131165747L, 2131165560L,
						con.isblacklist, con.useraddr));
				Log.d("selcet_group_chat_friends", "contact :" + con.id);
				Log.d("selcet_group_chat_friends", "contact :" + con.username);
				Log.d("selcet_group_chat_friends", "contact :" + con.usernumber);
			}
		}

		// add an index header for every letter A-Z that starts some name
		int j = 0;
		// 65 + j runs over the characters 'A' to 'Z'; a header is added only when haveexistchar
		// finds a name starting with that letter.
		while (j < 26) {
			char ch = (char) (65 + j);
			if (haveexistchar(String.valueOf(ch)) == 1)
				this.list_tmp.add(new Content_body(String.valueOf(ch), "del", 0L, 0L, "0", ""));
			j++;
		}
		ContentComparator localContentComparator = new ContentComparator();
		// After sorting, each header sits just before its names, e.g. "A", "alice", "Amy", "B",
		// "bob".
		Collections.sort(this.list_tmp, localContentComparator);
		// Converts each entry to the key/value map the adapter reads; "isblack" carries the
		// database flag that decides the checkbox state.
		for (int i = 0; i < this.list_tmp.size(); i++) {
			Content_body localContent_body = (Content_body) this.list_tmp.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("contactIcon", Integer.valueOf(R.drawable.ic_button_contacts));
			map.put("name", localContent_body.username);
			map.put("number", localContent_body.phonenumber);
			map.put("operate_option", Integer.valueOf(R.drawable.contact_to_call));
			map.put("ischeck", "false");
			map.put("isblack", localContent_body.isblacklist);
			map.put("mapnumber", localContent_body.matchphonenumber);
			this.listItem_vsc_chatuser.add(map);
		}
		this.list_tmp.clear();
		return 0;
	}

	/**
	 * Returns 1 when some name in list_tmp starts with the prefix, ignoring case, otherwise 0.
	 * Example: "alice" with prefix "A" gives "ALICE".indexOf("A") == 0, so 1.
	 */
	public int haveexistchar(String prefix) {
		for (int i = 0; i < this.list_tmp.size(); i++) {
			String str = ((Content_body) this.list_tmp.get(i)).getKey();
			if ((str != null) && (prefix != null) && (str.toUpperCase().indexOf(prefix.toUpperCase()) == 0))
				return 1;
		}
		return 0;
	}

	/**
	 * Opens the database first; if that fails, it returns before any views or listeners are set
	 * up, and listItem_chatuser stays null so onResume does nothing.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);
		this.sendgroupuser = new ArrayList<HashMap<String, Object>>();
		this.sendgroupuser.clear();
		this.selectmember = new HashMap<String, Object>();
		this.selectmember.clear();
		this.databaseValbetor = new DBAdapter(this);
		try {
			this.databaseValbetor.open();
		} catch (SQLException localSQLException) {
			this.databaseValbetor = null;
			return;
		}
		this.groupchat_listview = ((ListView) findViewById(R.id.groupchat_listview));
		this.groupchat_chatwatch = ((Button) findViewById(R.id.groupchat_chatwatch));
		TextView txtview = (TextView) findViewById(R.id.xmpp_groupchat_send111);
		Intent localIntent = getIntent();
		String username = localIntent.getStringExtra("groupname");
		String operate = localIntent.getStringExtra("operate");
		// Both extras must be present before either one replaces the title texts.
		if (username != null && operate != null) {
			groupchat_chatwatch.setText(username);
			txtview.setText(operate);
		}

		this.listItem_chatuser = new ArrayList<HashMap<String, Object>>();
		this.listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
		this.g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();
		// The rows are loaded before the adapter is built because the adapter holds this list
		// directly.
		get_vsc_phone_book_for_chat();
		// The overridden getView inflates blacklist_item and fills every view itself, so the
		// layout and the from/to mapping given here are not used to draw rows.
		this.listItem_groupchat_Adapter = new GroupChatSimpleAdapter(this,
				this.listItem_vsc_chatuser, R.layout.select_chatuser_item, new String[] { "contactIcon", "name",
						"number", "operate_option" }, new int[] { R.id.contactIcon, R.id.name, R.id.phonenumber,
						R.id.operate_option });

		this.groupchat_listview.setAdapter(this.listItem_groupchat_Adapter);
		this.groupchat_chatwatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				blacklist.this.finish();
			}
		});
		ImageView localImageView = (ImageView) findViewById(R.id.edittext_contactindex_clear);
		// The clear button stays hidden until the search field has text.
		localImageView.setVisibility(8);
		localImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				blacklist.this.groupchat_contactindex.getText().clear();
			}
		});

		this.groupchat_contactindex = ((EditText) findViewById(R.id.groupchat_contactindex));
		this.groupchat_contactindex.addTextChangedListener(new TextWatcher() {
			// Rebuilds the shown rows from the unfiltered copy, keeping rows whose name contains
			// the text, ignoring case. Example: "b" keeps header "B", "bob" and "Abby"; empty text
			// restores every row.
			public void afterTextChanged(Editable editable) {
				String str = blacklist.this.groupchat_contactindex.getText().toString();
				ImageView localImageView = (ImageView) blacklist.this.findViewById(R.id.edittext_contactindex_clear);
				if (str.length() > 0)
					localImageView.setVisibility(0);
				else
					localImageView.setVisibility(8);
				synchronized (blacklist.this.listItem_vsc_chatuser) {
					// The filter loops over a separate copy of the snapshot while
					// listItem_vsc_chatuser, the adapter's list, is cleared and refilled.
					blacklist.this.g_listItem_back_switch_chatuser.clear();
					blacklist.this.g_listItem_back_switch_chatuser.addAll(blacklist.this.g_listItem_back_chatuser);
					blacklist.this.listItem_vsc_chatuser.clear();
					if ((str != null) && (str.length() > 0)) {
						for (HashMap<String, Object> map : blacklist.this.g_listItem_back_switch_chatuser) {
							String sss = map.get("name").toString();
							if ((sss == null) || (sss.toUpperCase().indexOf(str.toUpperCase()) < 0))
								continue;
							blacklist.this.listItem_vsc_chatuser.add(map);
						}
					} else {
						blacklist.this.listItem_vsc_chatuser.addAll(blacklist.this.g_listItem_back_chatuser);
					}
				}
				blacklist.this.listItem_groupchat_Adapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			}
		});
		((Button) findViewById(R.id.group_chat_select_done)).setOnClickListener(new View.OnClickListener() {
			// Caps the result at ten rows: with 12 checked, j is 10. Names are joined with ';' and
			// numbers with ',', each with a trailing separator, e.g. "Ann;Bob;" and "111,222,".
			// The launching intent goes back with result code 10.
			public void onClick(View view) {
				String str1 = "";
				String str2 = "";
				int i = blacklist.this.sendgroupuser.size();
				int j = 10;
				if (i <= 10)
					j = blacklist.this.sendgroupuser.size();
				for (int k = 0;; k++) {
					if (k >= j) {
						Intent localIntent = blacklist.this.getIntent();
						Bundle localBundle = new Bundle();
						localBundle.putInt("account", j);
						localBundle.putString("username", str2);
						localBundle.putString("usernumber", str1);
						localIntent.putExtras(localBundle);
						blacklist.this.setResult(10, localIntent);
						blacklist.this.finish();
						return;
					}
					str2 = str2 + blacklist.this.sendgroupuser.get(k).get("name") + ';';
					str1 = str1 + blacklist.this.sendgroupuser.get(k).get("number") + ',';
				}
			}
		});
	}

	/**
	 * Closes the database opened in onCreate, if it opened.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (this.databaseValbetor != null)
			this.databaseValbetor.close();
		finish();
	}

	/**
	 * Hides the soft keyboard when the search field is still attached to a window.
	 */
	public void onPause() {
		super.onPause();
		TextView localEditText = (TextView) findViewById(R.id.groupchat_contactindex);
		InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (localEditText.getWindowToken() != null) {
			localInputMethodManager.hideSoftInputFromWindow(localEditText.getWindowToken(), 0);

		}
	}

	/**
	 * Copies the shown rows into listItem_chatuser and, on the first resume only, takes the
	 * unfiltered snapshot the search filter depends on. Later resumes leave that snapshot
	 * unchanged.
	 */
	public void onResume() {
		super.onResume();
		if (this.listItem_chatuser == null)
			return;
		this.listItem_chatuser.clear();
		if (this.listItem_vsc_chatuser != null)
			this.listItem_chatuser.addAll(this.listItem_vsc_chatuser);
		if ((this.listItem_chatuser != null) && (this.listItem_chatuser.size() > 0)) {
			Log.d("selcet_group_chat_friends", "listItem_chatuser:" + this.listItem_chatuser.size());
			Log.d("selcet_group_chat_friends",
					"username:" + this.listItem_chatuser.get(0).get("name"));
		}
		this.listItem_groupchat_Adapter.notifyDataSetChanged();
		if (this.g_listItem_back_chatuser == null) {
			Log.d("selcet_group_chat_friends", "number_userqq*************************** :"
					+ GetPhoneBook.GetItemNumber());
			this.g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
			this.g_listItem_back_chatuser.addAll(this.listItem_chatuser);
		}
	}
}
