/*
 * Shows one conversation, with a contact or a group, from the local chat history, and sends text,
 * contact cards and drawn pictures into it. Each outgoing message is first stored as an outgoing
 * row in state B, then handed to xmppsetting, and then the list is re-queried. Broadcasts either
 * trigger a reload or deliver a finished drawing to upload. The statics chat_is_on and g_username
 * are set only between onResume and onPause, and onDestroy releases the list's cursor before
 * closing the database.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.ContactInfo;
import com.Valbetor.utils.DB_DATA_OP;
import com.Valbetor.utils.HttpDownLoad;
import com.Valbetor.utils.Http_upload;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.TimeRender;
import com.Valbetor.utils.Xmpp_MsgBody;
import com.Valbetor.utils.xmppsetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The conversation screen with one contact (extras sendname, usernumber) or one group (sendname =
 * the group's name, isgroup "1"): the last messages with their state, a text field to send, a
 * photo to draw on (edit_send_image) and send, a phone-book contact to send as a card (share_contact),
 * tap a card (view_sharecontactinfo) or a picture (ViewCustomerPic), long-press to forward a message
 * (transferxmppmsg), the group's members (EditGroup) and the chat settings.
 */
public class chat_session extends Activity implements View.OnClickListener {
	public static final String THIS_FILE = "chat_session";
	public static final String ACTION_C_T_C = "com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE";
	public static final String ACTION_RECORD_PLAYER = "com.Valbetor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER";
	public static final int PICK_PHOTO = 10, EDIT_GROUP = 11, SHARE_CONTACT = 12;
	/** Name of the conversation on screen, "" when none (read by xmppsetting). */
	public static String g_username = "";
	/** 1 while a conversation is on screen. */
	public static int chat_is_on = 0;

	/**
	 * For a group, onCreate sets usernumber to sendname, so both name the group; for a contact,
	 * usernumber is the number messages go to.
	 */
	public String sendname = "", usernumber = "", isgroup = "0";
	public String getchatlocaluser = "", groupmaster = "groupmaster", groupmembers = "";
	public String xmpp_chat_filepath = "";
	public DBAdapter database;
	public CursorAdapter adapter;
	public EditText input;
	/** Pages of 15 rows shown, the newest first; one more is loaded each time the list is scrolled to its top. */
	public int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_session);
		Intent intent = getIntent();
		if (intent.getStringExtra("sendname") != null)
			sendname = intent.getStringExtra("sendname");
		// Any isgroup extra other than "1", including a missing one, makes a one-to-one chat.
		isgroup = "1".equals(intent.getStringExtra("isgroup")) ? "1" : "0";
		usernumber = intent.getStringExtra("usernumber");
		if (usernumber == null || usernumber.length() == 0 || isgroup.equals("1"))
			usernumber = sendname;
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(this);
		getchatlocaluser = prefs.getPreferenceStringValue("username", "none");
		groupmaster = prefs.getPreferenceStringValue("groupmaster", "groupmaster");
		xmpp_chat_filepath = Environment.getExternalStorageDirectory() + "/Valbetor/";
		database = new DBAdapter(this);
		// A failed open leaves database null; query, refresh, loadGroupMembers and the scroll
		// handler check for that and load nothing.
		try {
			database.open();
		} catch (SQLException e) {
			database = null;
		}
		// Only the text before the first "^" becomes the title: "Sales^42" shows "Sales". With no
		// "^", or with one in first place, the whole name is shown.
		int i = sendname.indexOf("^");
		((TextView) findViewById(R.id.chat_session_title)).setText(i > 0 ? sendname.substring(0, i) : sendname);
		findViewById(R.id.chat_session_members).setVisibility(isgroup.equals("1") ? View.VISIBLE : View.GONE);
		loadGroupMembers();
		input = (EditText) findViewById(R.id.chat_session_input);
		// With flags 0 the adapter does not requery by itself; refresh and paging swap in a new
		// cursor with changeCursor, which closes the old one.
		adapter = new CursorAdapter(this, query(), 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor c) {
				// Column 2 "O" marks an outgoing row, shown as the local user. In a group the
				// sender in column 19 is used when present; otherwise the name in column 1 is
				// used.
				String who = "O".equals(c.getString(2)) ? getString(R.string.chat_session_me)
						: isgroup.equals("1") && c.getString(19) != null ? c.getString(19) : c.getString(1);
				String text = c.getString(4);
				// Subject "8" is a contact card stored as vCard text; the line shows the first
				// contact's name, or the raw text if parsing fails.
				if ("8".equals(c.getString(5)))
					try {
						text = getString(R.string.chat_session_contact, ContactInfo.ContactHandler.getInstance().GetContactsByvcard(text).get(0).getName());
					} catch (Exception e) {
						Log.e(THIS_FILE, "card", e);
					}
				// Column 12 holds a JPEG thumbnail, decoded on each bind and shown left of the
				// text; a row without one gets no drawable, which also clears a recycled view's.
				byte[] jpg = c.getBlob(12);
				TextView line = (TextView) view.findViewById(android.R.id.text1);
				line.setText(who + ": " + text);
				line.setCompoundDrawablesWithIntrinsicBounds(jpg == null ? null
						: new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(jpg, 0, jpg.length)), null, null, null);
				// For outgoing rows only, the state letter in column 7 picks the
				// chat_session_states entry at that letter's place in "BDEH", so "E" picks entry
				// 2. A letter outside these shows no state.
				int state = "O".equals(c.getString(2)) ? "BDEH".indexOf(c.getString(7)) : -1;
				((TextView) view.findViewById(android.R.id.text2)).setText(c.getString(3)
						+ (state < 0 ? "" : "  " + getResources().getStringArray(R.array.chat_session_states)[state]));
			}
		};
		ListView listview = (ListView) findViewById(R.id.chat_session_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener((parent, view, position, id) -> open(position));
		listview.setOnItemLongClickListener((parent, view, position, id) -> {
			forward(position);
			return true;
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount equals page * 15 only when the last query came back full: with
				// page 2 and 23 rows held, 23 != 30 and nothing more is loaded. After page++ the
				// old count no longer matches, so later scroll events wait for the new cursor.
				if (firstVisibleItem != 0 || visibleItemCount == 0 || totalItemCount != page * 15 || database == null || !database.isOpen())
					return; // not at the first row (or not laid out), or all rows held (or the next page is on its way)
				Cursor all = isgroup.equals("1") ? database.GetAllhistory_Group_Connt_byN(sendname) : database.GetAllhistory_number_Connt_byN(usernumber);
				int count = all == null ? 0 : all.getCount();
				if (all != null)
					all.close();
				// The count query covers every stored row, so 30 held of 30 stored means nothing
				// is left.
				if (totalItemCount >= count)
					return;
				// Worked case: 15 rows are held of 40, so page becomes 2 and the query returns 30
				// rows. The row that was first, now at 30 - 15 = 15, keeps its pixel offset top.
				page++;
				int top = view.getChildAt(0).getTop(); // laid out: the first row is a child
				view.post(() -> { // after this layout, which takes no new layout request: the row read stays where it was
					adapter.changeCursor(query());
					listview.setSelectionFromTop(adapter.getCount() - totalItemCount, top);
				});
			}
		});
		for (int id : new int[] { R.id.chat_session_send, R.id.chat_session_photo, R.id.chat_session_card, R.id.chat_session_members, R.id.chat_session_setting })
			findViewById(id).setOnClickListener(this);
		IntentFilter filter = new IntentFilter(ACTION_C_T_C);
		filter.addAction(ACTION_RECORD_PLAYER);
		// From API 33 a runtime receiver must declare whether it is exported; as not exported, it
		// takes only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	public Cursor query() {
		if (database == null || !database.isOpen())
			return null;
		return isgroup.equals("1") ? database.GetAllhistorys_ByN(sendname, page) : database.GetAllhistory_number_byN(usernumber, page);
	}

	/** Reads the group's member numbers ("n1,n2") from the groupinfo table. */
	public void loadGroupMembers() {
		if (!isgroup.equals("1") || database == null)
			return;
		Cursor c = database.GetGroupInfoBygroupname(sendname);
		if (c != null) {
			// Column 3 holds the comma-joined member numbers; a missing row or a null column keeps
			// the previous value.
			if (c.moveToFirst() && c.getString(3) != null)
				groupmembers = c.getString(3);
			c.close();
		}
	}

	/** Marks the conversation read and shows it again. */
	public void refresh() {
		if (database == null || !database.isOpen())
			return;
		// Rows get state "C" only while the screen is resumed; a broadcast that reaches a paused
		// screen reloads the list without that.
		if (chat_is_on == 1)
			database.updateAllchathistory(sendname, "C");
		adapter.changeCursor(query());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set before refresh, so this refresh sets the rows to "C".
		chat_is_on = 1;
		g_username = sendname;
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		chat_is_on = 0;
		g_username = "";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
		// Releasing the cursor first (changeCursor closes it) leaves no open cursor on the
		// database that is closed next.
		adapter.changeCursor(null);
		if (database != null)
			database.close();
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_RECORD_PLAYER.equals(intent.getAction())) {
				// Only cmd 11 for this conversation's number is sent on. Its extras carry the same
				// names this screen gives edit_send_image.
				if (intent.getIntExtra("cmd", -1) == 11 && usernumber.equals(intent.getStringExtra("Sendernumber")))
					sendImage(intent.getStringExtra("fileaddr"), intent.getStringExtra("Filename"), intent.getStringExtra("Thnumbname"),
							intent.getStringExtra("SendMsg"));
				return;
			}
			// The other registered action, ACTION_C_T_C, rereads the group members and reloads the
			// list.
			loadGroupMembers();
			refresh();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_session_send:
			String text = input.getText().toString().trim();
			if (text.length() == 0)
				return;
			HashMap<String, Object> body = new HashMap<String, Object>();
			body.put("subject", "1");
			sendMessage(text, "1", body, null);
			input.setText("");
			break;
		case R.id.chat_session_photo:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(Intent.createChooser(pick, null), PICK_PHOTO);
			break;
		case R.id.chat_session_card:
			startActivityForResult(new Intent(this, share_contact.class), SHARE_CONTACT);
			break;
		case R.id.chat_session_members:
			Intent edit = new Intent(this, EditGroup.class);
			edit.putExtra("groupname", sendname);
			edit.putExtra("SendGroupnumber", groupmembers);
			startActivityForResult(edit, EDIT_GROUP);
			break;
		case R.id.chat_session_setting:
			startActivity(new Intent(this, chatsetting.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EDIT_GROUP) {
			// Result 50 ends this screen, but finish only schedules the close, so the members are
			// still reread.
			if (resultCode == 50) // left the group
				finish();
			loadGroupMembers();
		} else if (requestCode == SHARE_CONTACT && resultCode == 1001 && data != null) {
			// A contact chosen in share_contact comes back with result 1001 as vCard text in
			// "sendtext" and goes out as subject "8".
			HashMap<String, Object> body = new HashMap<String, Object>();
			body.put("subject", "8");
			sendMessage(data.getStringExtra("sendtext"), "8", body, null);
		} else if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The name comes from the current time in milliseconds: "imgN.jpg" for the copy and
			// "tbmimgN.jpg" for the thumbnail name edit_send_image is given.
			String name = "img" + System.currentTimeMillis();
			new File(xmpp_chat_filepath).mkdirs();
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(xmpp_chat_filepath + name + ".jpg")) {
				byte[] buf = new byte[8192];
				// Copies in 8 KB blocks until read returns -1 at the end; on any failure the error
				// is logged and the editor is not opened.
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			} catch (Exception e) {
				Log.e(THIS_FILE, "photo copy", e);
				return;
			}
			// The editor is started without a request code; a drawing for this number comes back
			// through the receiver's cmd 11 case.
			Intent edit = new Intent(this, edit_send_image.class);
			edit.putExtra("fileaddr", xmpp_chat_filepath);
			edit.putExtra("Filename", name + ".jpg");
			edit.putExtra("Thnumbname", "tbm" + name + ".jpg");
			edit.putExtra("Sendernumber", usernumber);
			startActivity(edit);
		}
	}

	/**
	 * Stores the message (state B) and sends it to the contact, or to the group master for a
	 * group; unsent, it stays B and xmppsetting sends it again from the database.
	 */
	public String sendMessage(String text, String subject, HashMap<String, Object> body, Bitmap thumb) {
		// The random id links the stored row, the sent packet, a later state change and the
		// file-info row.
		String msgid = xmppsetting.newRandomUUID();
		body.put("msgid", msgid);
		String to = usernumber;
		if (isgroup.equals("1")) {
			// A group message goes to the group master, with the group's name, the sender and
			// "name[g]member[n1,n2]" in the body.
			to = groupmaster;
			body.put("groupname", sendname);
			body.put("groupmsgfrom", getchatlocaluser);
			body.put("groupinfo", "name[" + sendname + "]member[" + groupmembers + "]");
		}
		// Stored before sending, so the row exists in state B whether or not the packet goes out;
		// for plain text the thumbnail URL, type and size are null.
		SaveMsgToDb(this, database, sendname, usernumber, isgroup, getchatlocaluser, text, subject, msgid,
				(String) body.get("thumbnailurl"), thumb, (String) body.get("filetype"), (String) body.get("filesize"));
		if (isgroup.equals("1") && database != null && database.isOpen())
			database.updategroupmembernumber(msgid, groupmembers.split(",").length - 1);
		xmppsetting.sendPacket_Voice_Msg(to, text, subject, body);
		refresh();
		return msgid;
	}

	/** Uploads a drawn photo and its thumbnail, then sends it as an image (subject 6). */
	public void sendImage(final String dir, final String filename, final String thumbname, final String text) {
		new Thread(() -> {
			String month = new SimpleDateFormat("yyyy/MM/").format(new Date());
			// Each remote URL is file_proxyaddress, the current year and month, and the file name
			// without ".jpg", as in ".../yyyy/MM/imgN".
			String base = getString(R.string.file_proxyaddress) + "/" + month;
			final HashMap<String, Object> body = new HashMap<String, Object>();
			body.put("subject", "6");
			body.put("filetype", "jpg");
			// The size is in KB, rounded down and at least 1: 500 bytes or a missing file give 1,
			// and 5000 bytes give 4.
			body.put("filesize", "" + Math.max(1, new File(dir + filename).length() / 1024));
			body.put("fileurl", base + filename.replace(".jpg", ""));
			body.put("thumbnailurl", base + thumbname.replace(".jpg", ""));
			body.put("filepath", dir + filename);
			body.put("filethumbpath", dir + thumbname);
			final Bitmap thumb = BitmapFactory.decodeFile(dir + thumbname);
			// The thumbnail goes first, and && stops there if it fails, so the photo is uploaded
			// only after the thumbnail succeeds. A result of 0 counts as success.
			final boolean uploaded = Http_upload.UpLoadFileToServer(dir + thumbname, this) == 0
					&& Http_upload.UpLoadFileToServer(dir + filename, this) == 0;
			body.put("uploadresult", uploaded ? "true" : "false");
			// sendMessage touches the views and the adapter, so it runs back on the UI thread.
			runOnUiThread(() -> {
				String msgid = sendMessage(text == null ? "ImageorVideo" : text, "6", body, thumb);
				if (database == null || !database.isOpen())
					return;
				// A failed upload still sends the message, and then its row is set to state "H".
				if (!uploaded)
					database.updateOnechathistorystaus(msgid, "H");
				// The file-info row ties the msgid to the local paths and URLs, with fileload "D"
				// because the file is already local; open and forward read it back.
				ContentValues file = DB_DATA_OP.ValuesForFileInfo(this, msgid, "jpg", (String) body.get("filesize"),
						(String) body.get("fileurl"), dir + filename, "D", sendname, (String) body.get("thumbnailurl"), dir + thumbname);
				if (file != null)
					database.InsertFileInfo(file);
			});
		}).start();
	}

	/**
	 * Opens the tapped card in view_sharecontactinfo, or the tapped picture in ViewCustomerPic; a
	 * received picture (fileload "A", only its URL) is downloaded into the chat folder first.
	 */
	public void open(int position) {
		Cursor c = adapter.getCursor();
		if (c == null || !c.moveToPosition(position))
			return;
		if ("8".equals(c.getString(5))) {
			Intent intent = new Intent(this, view_sharecontactinfo.class);
			intent.putExtra("Sendernumber", usernumber);
			intent.putExtra("type", c.getString(2));
			intent.putExtra("message_text", c.getString(4));
			startActivity(intent);
			return;
		}
		// Only pictures (subject "6") have a file-info row to open; a tap on any other row does
		// nothing.
		Cursor f = "6".equals(c.getString(5)) ? database.GetFileInfo(c.getString(1), c.getString(8)) : null;
		if (f == null)
			return;
		// Columns 4 to 6 of the file-info row are the URL, the local path and the fileload state.
		if (f.moveToFirst())
			showPicture(c.getString(1), c.getString(8), f.getString(4), f.getString(5), f.getString(6));
		f.close();
	}

	/** Opens the picture at path in ViewCustomerPic; fileload "A": downloads url first and stores the path ("D"). */
	public void showPicture(final String name, final String msgid, final String url, final String path, final String fileload) {
		new Thread(() -> {
			// The download runs off the UI thread and only for fileload "A"; a null result then
			// means no download was made or it failed.
			final String got = "A".equals(fileload) ? HttpDownLoad.downloadFileByhttp(url, xmpp_chat_filepath, msgid) : null;
			runOnUiThread(() -> {
				// Storing the downloaded path with state "D" makes the next tap open the local
				// file without downloading it again.
				if (got != null && database != null && database.isOpen())
					database.updateFileInfo(name, msgid, "D", xmpp_chat_filepath + got);
				// There is nothing to show when the download failed and no local path is known.
				if (got == null && path == null)
					return;
				Intent intent = new Intent(this, ViewCustomerPic.class);
				intent.putExtra("fileaddr", got != null ? xmpp_chat_filepath + got : path);
				intent.putExtra("Sendernumber", usernumber);
				startActivity(intent);
			});
		}).start();
	}

	/** Opens transferxmppmsg with the long-pressed message. */
	public void forward(int position) {
		Cursor c = adapter.getCursor();
		if (c == null || !c.moveToPosition(position))
			return;
		Intent intent = new Intent(this, transferxmppmsg.class);
		intent.putExtra("message_type", c.getString(5));
		intent.putExtra("message_text", c.getString(4));
		intent.putExtra("thumburl", c.getString(11));
		intent.putExtra("thumbjpg", c.getBlob(12));
		intent.putExtra("GeoLocation", c.getString(15));
		intent.putExtra("stickername", c.getString(26));
		// File details are added only when a file-info row exists for the message; a text message
		// goes without them.
		Cursor f = database.GetFileInfo(c.getString(1), c.getString(8));
		if (f != null) {
			if (f.moveToFirst()) {
				intent.putExtra("filetype", f.getString(2));
				intent.putExtra("filesize", f.getString(3));
				intent.putExtra("fileurl", f.getString(4));
				intent.putExtra("filepath", f.getString(5));
			}
			f.close();
		}
		startActivity(intent);
	}

	/** Stores an outgoing message row (state B) of a conversation; returns the row id or -1. */
	public static long SaveMsgToDb(Context ctx, DBAdapter database, String name, String number, String isgroup, String msgfrom,
			String text, String subject, String msgid, String thumburl, Bitmap thumb, String filetype, String filesize) {
		String format = ctx.getString(R.string.xmpp_chat_datetime_format);
		Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), "1".equals(isgroup) ? R.drawable.group1 : R.drawable.ic_button_contacts);
		Xmpp_MsgBody body = new Xmpp_MsgBody();
		body.FillBody(name, "O", TimeRender.getDate(format), text, subject, null, "B", msgid, null, null, thumburl, thumb,
				filetype, filesize, null, icon);
		body.setSendnumber(number);
		body.setUnreadmsgacc("0");
		body.setIsgroup(isgroup);
		body.setMsgfrom(msgfrom);
		ContentValues values = DB_DATA_OP.ChatValuesForChatSessiomHistory(ctx, text, name, "O", icon, TimeRender.getDate(format),
				body, "OUTGOING");
		// Returns -1 when the values can't be built or no open database is given; otherwise
		// returns the insert's result.
		return values == null || database == null || !database.isOpen() ? -1 : database.insertchathistory(values);
	}
}
