/*
 * Shows one chat group's members and lets the user change the group. It can add members, remove a
 * member, change the group photo, leave the group, or resend the group announcement. Members come
 * from the "SendGroupnumber" intent extra and are kept in listItem_group, which backs the list
 * view, and in map_group, which maps number to name. The first member is treated as the group
 * master. Each change is sent through xmppsetting.sendPacket_Voice_Msg to groupmaster with subject
 * "11", written to local history by SaveMsgGroupToDb, and announced with a broadcast so chat
 * screens refresh. The Done button and the back key return the current member numbers with result
 * code 40; leaving the group returns result code 50.
 */
package com.Valbetor.ui;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.DB_DATA_OP;
import com.Valbetor.utils.Http_upload;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.TimeRender;
import com.Valbetor.utils.Xmpp_MsgBody;
import com.Valbetor.utils.xmppsetting;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

public class EditGroup extends Activity {
	/**
	 * Tag passed to every Log call in this class.
	 */
	public static final String THIS_FILE = "EditGroup";
	/**
	 * Member rows, each holding "name", "number" and "contactIcon". Index 0 is treated as the
	 * master by the adapter and by the long-press check. The list is created in onCreate only when
	 * a local user is configured and stays null otherwise, which onKeyDown tests before use.
	 */
	public ArrayList<HashMap<String, Object>> listItem_group = null;
	/**
	 * Maps member number to name; the add path checks it so a number already in the group is not
	 * added twice.
	 */
	public HashMap<String, Object> map_group = null;
	/**
	 * Preference value used as the recipient of every group control message sent from here.
	 */
	public String groupmaster;
	/**
	 * Local user's number from the "username" preference, or "none" when it is unset.
	 */
	public String getchatlocaluser;
	public PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * Combined with the epoch millis to build unique photo names before hashing.
	 */
	public DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Set in onCreate to external storage plus "/Valbetor/". SaveFile concatenates it directly
	 * with the file name, so it must keep its trailing slash.
	 */
	public String xmpp_chat_filepath = "";
	/**
	 * Remote folder passed to the upload and also used to build the thumbnail URL, so both sides
	 * name the same place.
	 */
	public String picaddr = "/grouppicture/";
	/**
	 * Stays empty until a photo is saved. Once it is non-empty, Done sends an image-update message
	 * and the add path skips re-uploading the old icon.
	 */
	public String PhtofileName = "";
	/**
	 * Prefix of the "thumbnailurl" extra, read from resources in onCreate.
	 */
	public String file_proxyaddress = "";
	/**
	 * Raw icon blob loaded from the group row in onCreate; uploadpic re-uploads it when no new
	 * photo was picked.
	 */
	public byte[] old_icon = null;
	/**
	 * Full group name from the intent; it may carry a "^" suffix that is cut off for display.
	 */
	public String groupname_str = "";
	/**
	 * Prepended to the local number in outgoing "groupmsgfrom" and some groupinfo values, and
	 * stripped from the start of incoming member numbers.
	 */
	public String callprefix="";
	public GroupSimpleAdapter list_group_Adapter = null;
	/**
	 * Time of the last accepted tap; item clicks and the delete button ignore taps that come
	 * within 800 ms of it.
	 */
	public long frist_press = 0;

	@SuppressLint("NewApi")
	private String gethashstring(String inputString) {
		if (inputString == null)
			return null;
		String outstring = null;
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(inputString.getBytes(Charset.forName("UTF8")));
			byte[] bytes = digest.digest();
			outstring = new String(Hex.encodeHex(bytes));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return outstring;
	}

	/**
	 * Resolves a content Uri to a file path through the MediaStore DATA column. Returns null when
	 * there is no cursor, the column is missing or there is no row. managedQuery ties the cursor
	 * to the activity, so it is not closed here.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(column_index);
	}

	/**
	 * Writes bmp as a JPEG at quality 100 to the directory plus the file name, creating the
	 * directory with a single-level mkdir if needed. Returns false for any null argument or a
	 * failed compress. An IOException from opening the stream reaches the caller.
	 */
	private boolean SaveFile(Bitmap bmp, String ProjectPicpath,
			String ProjectPicFullpath) throws IOException {
		if (ProjectPicpath == null || ProjectPicFullpath == null || bmp == null)
			return false;
		File vFile = new File(ProjectPicpath);
		if (!vFile.exists()) {
			vFile.mkdir();
		}
		File f = new File(ProjectPicpath + ProjectPicFullpath);
		if (vFile.exists()) {
			f.delete();
		}
		f = new File(ProjectPicpath + ProjectPicFullpath);
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
		if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
			out.flush();
			out.close();
			return true;
		}
		out.close();
		return false;
	}

	/**
	 * Re-publishes the stored group icon under a fresh hashed name and uploads it on a background
	 * thread. Returns silently when there is no icon or it cannot be decoded. PhtofileName is set
	 * before the save, so it is non-empty even if the save fails.
	 */
	public void uploadpic() {
		if (old_icon == null)
			return;
		Bitmap bmp = BitmapFactory.decodeByteArray(old_icon, 0, old_icon.length);
		if (bmp == null)
			return;
		long timesamp = System.currentTimeMillis();
		// The name is the formatted "yyyy-MM-dd-HH-mm-ss" time, a "-", then epoch millis. The
		// millis keep two names within one second distinct, and hashing turns the result into a
		// fixed-length name.
		String fileName = formatter.format(new Date()) + "-" + timesamp;
		PhtofileName = gethashstring(fileName);
		if (PhtofileName == null)
			PhtofileName = fileName;
		try {
			if (SaveFile(bmp, xmpp_chat_filepath, PhtofileName)) {
				SendThunmFileToServerByHttp mauthreturn = new SendThunmFileToServerByHttp(
						xmpp_chat_filepath + PhtofileName);
				Thread authreturn_tracer = new Thread(mauthreturn);
				authreturn_tracer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches a row's child views in the view tag, so getView looks them up only when it inflates a
	 * new row.
	 */
	static public class ViewHolder {
		public ImageView title_icon;
		public TextView username;
		public TextView phonenumber;
		public TextView datetime;
	}

	/**
	 * Fills name, number and the master label itself instead of relying on SimpleAdapter's
	 * bindings. It reads the rows through list_group_Adapter, so it assumes it is the adapter
	 * stored in that field.
	 */
	public class GroupSimpleAdapter extends SimpleAdapter {
		public Context mcontext;

		public GroupSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions past the item count fall back to SimpleAdapter's default view.
			if (list_group_Adapter.getCount() <= position)
				return super.getView(position, convertView, parent);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.group_item, null);
				holder = new ViewHolder();
				holder.title_icon = (ImageView) convertView
						.findViewById(R.id.contactIcon);
				holder.username = (TextView) convertView
						.findViewById(R.id.name);
				holder.phonenumber = (TextView) convertView
						.findViewById(R.id.phonenumber);
				holder.datetime = (TextView) convertView
						.findViewById(R.id.datetime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map map = (Map) list_group_Adapter.getItem(position);
			if (map == null)
				return convertView;
			String username = (String) map.get("name");
			if (username == null)
				username = "";
			String phonenumber = (String) map.get("number");
			if (phonenumber == null)
				phonenumber = "";
			String datetime = (String) map.get("datetime");
			if (datetime == null)
				datetime = "";
			holder.username.setText(username);
			holder.phonenumber.setText(phonenumber);
			holder.datetime.setText(datetime);
			// The label is hidden on every row first because row views are recycled; otherwise a
			// reused row-0 view would keep showing the master label on another member.
			holder.datetime.setVisibility(View.GONE);
			// Row 0 is the master row and gets the enlarged master label. Whichever row carries
			// the local number shows "Self" instead of a name.
			if (position == 0) {
				if (getchatlocaluser.equalsIgnoreCase(phonenumber))
					holder.username.setText("Self");
				holder.datetime.setText(R.string.groupmaster);
				holder.datetime.setTextSize(20);
				holder.datetime.setVisibility(View.VISIBLE);
			}
			if (getchatlocaluser.equalsIgnoreCase(phonenumber))
				holder.username.setText("Self");
			return convertView;
		}
	}

	/**
	 * Uploads one file to picaddr on whatever thread runs it. Any exception is only printed, so
	 * the starter never learns that the upload failed.
	 */
	public class SendThunmFileToServerByHttp implements Runnable {
		public String FileAddr = null;

		public SendThunmFileToServerByHttp(String FileAddr) {
			this.FileAddr = FileAddr;
		}

		public void run() {
			try {
				Http_upload
						.UpLoadPicToServer(FileAddr, EditGroup.this, picaddr);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects a document ID of the form "<type>:<id>" and looks up the media row whose _ID is the
	 * part after the first colon. A non-document Uri or an ID without a colon returns null.
	 * Returns "" when no row matches.
	 */
	@SuppressLint("NewApi")
	public String Getexistpath1(Uri uri) {
		String filePath = "";
		if (!DocumentsContract.isDocumentUri(this, uri)) {
			return null;
		}
		String wholeID = DocumentsContract.getDocumentId(uri);
		Log.d(THIS_FILE, "Getexistpath1 wholeID :" + wholeID);
		// For example, "image:42" splits into "image" and "42", and 42 is matched against _ID.
		String[] idParts = wholeID.split(":");
		if (idParts.length < 2) {
			return null;
		}
		String id = idParts[1];
		Log.d(THIS_FILE, "Getexistpath1 wholeID id :" + id);
		String[] column = { MediaStore.Images.Media.DATA };
		String sel = MediaStore.Images.Media._ID + "=?";
		Cursor cursor = getContentResolver()
				.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						column, sel, new String[] { id }, null);
		int columnIndex = cursor.getColumnIndex(column[0]);
		if (cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
		}
		Log.d(THIS_FILE, "Getexistpath1 filePath :" + filePath);
		cursor.close();
		return filePath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 201) {
			if (resultCode == RESULT_OK) {
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					String tempPath = getPath(selectedImageUri);
					if (tempPath == null) {
						tempPath = Getexistpath1(selectedImageUri);
						if (tempPath == null)
							return;
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 halves both dimensions at decode, so a 4000x3000 image
					// decodes as 2000x1500 before thumbnailing, which cuts memory use.
					options.inSampleSize = 2;
					options.inJustDecodeBounds = false;
					Bitmap bm = BitmapFactory.decodeFile(tempPath, options);
					if (bm == null) {
						Log.d(THIS_FILE, "Handle_existing_image bitmap :" + bm);
						return;
					}
					// Scales and center-crops to 65x80. OPTIONS_RECYCLE_INPUT recycles bm, so only
					// the returned bitmap may be used after this.
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(bm, 65, 80,
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					long timesamp = System.currentTimeMillis();
					String fileName = formatter.format(new Date()) + "-"
							+ timesamp;
					PhtofileName = gethashstring(fileName);
					if (PhtofileName == null)
						PhtofileName = fileName;
					try {
						// Runs only after a successful save: the upload thread starts, the button
						// shows the thumbnail and the icon goes to the group row. If the database
						// cannot be opened, the upload and button change have already happened.
						if (SaveFile(bitmap, xmpp_chat_filepath, PhtofileName)) {
							SendThunmFileToServerByHttp mauthreturn = new SendThunmFileToServerByHttp(
									xmpp_chat_filepath + PhtofileName);
							Thread authreturn_tracer = new Thread(mauthreturn);
							authreturn_tracer.start();
							Button addphotobt = (Button) findViewById(R.id.addphto);
							BitmapDrawable bd = new BitmapDrawable(this.getResources(),bitmap);
							addphotobt.setBackgroundDrawable(bd);
							DBAdapter mDbAdapter = new DBAdapter(this);
							try {
								mDbAdapter.open();
							} catch (SQLException e) {
								return;
							}
							mDbAdapter.updateGroupIcon(groupname_str, bitmap);
							mDbAdapter.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == 200 && resultCode == 10) {
			String usernumber = null;
			String username;
			// "usernumber" is comma-separated and "username" is semicolon-separated, paired by
			// index, and the loop stops at the shorter array. For example, "111,222" with "A;B"
			// gives (111, A) and (222, B).
			final Bundle b1 = data.getExtras();
			if (b1 == null)
				return;
			usernumber = b1.getString("usernumber");
			username = b1.getString("username");
			if (usernumber == null || username == null
					|| usernumber.length() == 0)
				return;
			String[] usernumberarray = usernumber.split(",");
			String[] usernamemarray = username.split(";");
			for (int i = 0; i < usernumberarray.length
					&& i < usernamemarray.length; i++) {
				Log.d(THIS_FILE, "SendGroupnumber:" + usernumberarray[i]);
				if (usernumberarray[i] == null)
					continue;
				// Numbers already in the group and the local user are skipped, so repeated
				// selections do not create duplicate rows.
				if (map_group.get(usernumberarray[i]) == null
						&& !getchatlocaluser
								.equalsIgnoreCase(usernumberarray[i])) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", usernamemarray[i]);
					map.put("number", usernumberarray[i]);
					map
							.put("contactIcon", BitmapFactory.decodeResource(
									getResources(), R.drawable.all_contact_icon));
					map_group.put(usernumberarray[i], usernamemarray[i]);
					listItem_group.add(map);
				}
			}
			if (usernumberarray.length > 0)
				list_group_Adapter.notifyDataSetChanged();
			// Reads the local user again from preferences into a local variable that hides the
			// field of the same name.
			String getchatlocaluser = prefProviderWrapper
					.getPreferenceStringValue(
							"username", "none");
			if (getchatlocaluser.equalsIgnoreCase("none")
					|| getchatlocaluser == null)
				return;
			String groupname = groupname_str;
			if (groupname == null || groupname.length() == 0
					|| listItem_group.size() == 0)
				return;
			// Builds "n1,n2," and "a;b;" with trailing separators; String.split later drops the
			// trailing empty entry.
			String strnumber = "";
			String strname = "";
			for (int i = 0; i < listItem_group.size(); i++) {
				HashMap<String, Object> map = listItem_group.get(i);
				if (map != null) {
					strnumber += map.get("number") + ",";
					strname += map.get("name") + ";";
				}
			}
			DBAdapter mDbAdapter = new DBAdapter(EditGroup.this);
			try {
				mDbAdapter.open();
			} catch (SQLException e) {
				return;
			}
			if (mDbAdapter.isOpen())
				mDbAdapter.updateGroupInfo(groupname, strname, strnumber);
			String SendMsg = EditGroup.this.getResources().getString(
					R.string.send_group_msg);
			// The sent and stored text is the added names followed by the join string resource.
			SendMsg = username
					+ EditGroup.this.getResources().getString(
							R.string.xmpp_add_group_join);
			String gpname = groupname;
			int i1 = groupname.indexOf("^");
			if (i1 > 0)
				gpname = groupname.substring(0, i1);
			String[] number_array = strnumber.split(",");
			String[] name_array = strname.split(";");
			// When no photo was picked in this session, the existing icon is uploaded so a
			// thumbnail URL can go with the message. The one-second sleep runs on the main thread
			// and does not wait for the upload to finish.
			if (PhtofileName == null || PhtofileName.length() <= 0) {
				if (old_icon != null)
					uploadpic();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Counts the members from the split list, for example 3 for "111,222,333,". The count
			// drops by one when the local number occurs in the list.
			int membernumber = number_array.length;
			HashMap<String, Object> extra = new HashMap<String, Object>();
			String GroupInfo;
			if (strnumber.indexOf(getchatlocaluser) < 0) {
				GroupInfo = "name[" + groupname + "]member["
						+ getchatlocaluser + "," + strnumber + "]memberadd"
						+ "[" + usernumber + "]";
			}else {
				membernumber -= 1;
				GroupInfo = "name[" + groupname + "]member["
						+ getchatlocaluser + "," + strnumber + "]memberadd"
						+ "[" + usernumber + "]";
			}
			// The payload names the group and the added numbers, for example
			// "name[team]memberadd[111,222]".
			GroupInfo = "name[" + groupname + "]memberadd"+ "[" + usernumber + "]";
			// Every group control message in this activity uses "11" both as the subject extra and
			// as the type argument.
			extra.put("subject", "11");
			extra.put("groupname", groupname);
			extra.put("groupinfo", GroupInfo);
			extra.put("usernameadd", username);
			extra.put("usernumberadd", usernumber);
			DateFormat d1 = new SimpleDateFormat("/yyyy/MM/");
			long timesamp = System.currentTimeMillis();
			d1.format(new Date(timesamp));
			String PhotoPath = picaddr;
			if (PhtofileName != null && PhtofileName.length() > 0)
				extra.put("thumbnailurl", file_proxyaddress + PhotoPath
						+ PhtofileName);
			String xmppconterContact =callprefix+ getchatlocaluser;
			extra.put("groupmsgfrom", xmppconterContact);
			// The returned message ID keys the local history row and the member-count and
			// added-member updates that follow.
			String msgID = xmppsetting.sendPacket_Voice_Msg(groupmaster,
					SendMsg, "11", extra);
			Bitmap old_icon1 = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.group1);
			SaveMsgGroupToDb(SendMsg, msgID, null, groupname, old_icon1,
					getchatlocaluser, mDbAdapter);
			mDbAdapter.updategroupmembernumber(msgID, membernumber);
			mDbAdapter.updategroupaddgroupinfo(msgID, username, usernumber);
			mDbAdapter.close();
			// Tells chat screens that the session list changed so they reload it.
			Intent intentChatSession = new Intent(
					"com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			intentChatSession.putExtra("notify", "notify-change");
			sendBroadcast(intentChatSession);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editgroup);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		file_proxyaddress = this.getResources().getString(
				R.string.file_proxyaddress);
		File f = Environment.getExternalStorageDirectory();
		String dirPath = f.toString();
		xmpp_chat_filepath = dirPath + "/Valbetor/";
		getchatlocaluser = prefProviderWrapper.getPreferenceStringValue(
				"username", "none");
		groupmaster = prefProviderWrapper.getPreferenceStringValue(
				"groupmaster", "groupmaster");
		callprefix = prefProviderWrapper.getPreferenceStringValue(
				"callprefix", "");
		if (getchatlocaluser.equalsIgnoreCase("none")
				|| getchatlocaluser == null) {
			Log.d(THIS_FILE, "getchatlocaluser:" + getchatlocaluser);
			return;
		}
		map_group = new HashMap<String, Object>();
		listItem_group = new ArrayList<HashMap<String, Object>>();
		TextView groupname1 = (TextView) findViewById(R.id.groupname);
		TextView username1 = (TextView) findViewById(R.id.username);
		final Button groupname = (Button) findViewById(R.id.add_friends);
		Button addphotobt = (Button) findViewById(R.id.addphto);
		Button resend_group_btn = (Button) findViewById(R.id.resend_group_btn);
		resend_group_btn.setVisibility(View.GONE);
		Button del_group = (Button) findViewById(R.id.del_group);
		Intent intent = getIntent();
		// The "groupname" extra must be present, because indexOf is called on it directly. For
		// example, "Friends^123" is shown as "Friends"; a name beginning with "^" is shown in full
		// because index 0 is not greater than 0.
		groupname_str = intent.getStringExtra("groupname");
		String new_groupname = groupname_str;
		int i = groupname_str.indexOf("^");
		if (i > 0)
			new_groupname = groupname_str.substring(0, i);
		groupname1.setText(new_groupname);
		username1.setText(new_groupname);
		String strSendgroupnumber = "";
		DBAdapter mDbAdapter = new DBAdapter(this);
		try {
			mDbAdapter.open();
		} catch (SQLException e) {
			mDbAdapter = null;
		}
		// Column 4 of the group row holds the icon blob. It is decoded for the photo button and
		// also kept raw in old_icon for re-upload.
		if (mDbAdapter != null && mDbAdapter.isOpen()) {
			Cursor cfs = mDbAdapter.GetGroupInfoBygroupname(groupname_str);
			if (cfs != null) {
				if (cfs.getCount() > 0) {
					cfs.moveToFirst();
					byte[] retbuff = cfs.getBlob(4);
					if (retbuff != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(retbuff,
								0, retbuff.length);
						BitmapDrawable bp = new BitmapDrawable(this.getResources(), bitmap);
						addphotobt.setBackgroundDrawable(bp);
					}
					old_icon = cfs.getBlob(4);
				}
				cfs.close();
			}
		}
		// Comma-separated member numbers; the first entry is taken as the master in the label
		// logic below.
		strSendgroupnumber = getIntent().getStringExtra("SendGroupnumber");
		ListView ListView_groupmember = (ListView) findViewById(R.id.groupmember_listview);
		if (strSendgroupnumber == null)
			strSendgroupnumber = "";
		int localuserindex = strSendgroupnumber.indexOf(getchatlocaluser);

		String[] strmember = strSendgroupnumber.split(",");
		for (int i2 = 0; i2 < strmember.length; i2++) {
			Log.d(THIS_FILE, "SendGroupnumber:" + strmember[i2]
					+ " getchatlocaluser:"+getchatlocaluser);

			if (strmember[i2] == null ||strmember[i2].length()==0)
				continue;;
			// Strips callprefix only when the number starts with it. With an empty prefix, indexOf
			// returns 0 and substring(0) leaves the number unchanged.
			int fi=strmember[i2].indexOf(callprefix);
			if(fi==0)
			{
				strmember[i2]= strmember[i2].substring(callprefix.length());
			}
			
			// A local user who is not the master gets a disabled add button and a hidden add icon.
			// The label shows the group name and member count out of 50, or out of 100 when
			// character 5 of the SERPROFILE preference is '0'. The master gets the add-friends
			// text with the same counts.
			if (!getchatlocaluser.equalsIgnoreCase(strmember[0])) {
				ImageButton btn_Addfriends = (ImageButton) findViewById(R.id.group_chat_adduser);
				groupname.setClickable(false);
				groupname.setEnabled(false);
				resend_group_btn.setVisibility(View.GONE);
				groupname.setText(new_groupname + " (" + strmember.length
						+ "/50)");
				String SETSERIUSERPROFILE = prefProviderWrapper
						.getPreferenceStringValue(
								"SERPROFILE",
								"0000011000");
				if (SETSERIUSERPROFILE.length() >= 7
						&& SETSERIUSERPROFILE.charAt(5) == '0') {
					groupname.setText(new_groupname + " (" + strmember.length
							+ "/100)");
				}
				btn_Addfriends.setVisibility(View.GONE);;
			} else {
				groupname.setText(R.string.add_friends);
				groupname.append(" (" + strmember.length + "/50)");
				String SETSERIUSERPROFILE = prefProviderWrapper
						.getPreferenceStringValue(
								"SERPROFILE",
								"0000000000");
				if (SETSERIUSERPROFILE.length() >= 7
						&& SETSERIUSERPROFILE.charAt(5) == '0') {
					groupname.setText(R.string.add_friends);
					groupname.append(" (" + strmember.length + "/100)");
				}
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The name comes from the phone book first, then from the database by number, and
			// falls back to "Unknown".
			String name = GetPhoneBook.GetuernameBynumber(strmember[i2]);
			if (name == null) {
				name = "Unknown";
				Cursor cfs = mDbAdapter
						.GetusernameByname(strmember[i2]);
				if (cfs != null) {
					if (cfs.getCount() > 0) {
						cfs.moveToFirst();
						name = cfs.getString(0);
						Log.d(THIS_FILE,
								"from db SetLastapter GetfromName****************:"
										+ name + " num:" + cfs.getString(1)
										+ " matchnum:" + cfs.getString(2));
					}
					cfs.close();
				}
			}
			map.put("name", name);
			map.put("number", strmember[i2]);
			map.put("contactIcon", BitmapFactory.decodeResource(getResources(),
					R.drawable.all_contact_icon));
			map_group.put(strmember[i2], name);
			listItem_group.add(map);
		}
		if (mDbAdapter != null)
			mDbAdapter.close();
		list_group_Adapter = new GroupSimpleAdapter(this, listItem_group, // 数据来源
				R.layout.group_item,
				new String[] { "contactIcon", "name", "number", "datetime" },
				new int[] { R.id.contactIcon, R.id.name, R.id.phonenumber,
						R.id.datetime });
		ListView_groupmember.setAdapter(list_group_Adapter);
		ListView_groupmember
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent, View view,
							final int position, long id) {
						// Ignores stale positions and taps within 800 ms of the last accepted one.
						// For example, taps at 1000 and 1500 ms keep only the first, while a tap
						// at 1900 ms is accepted.
						if (listItem_group.size()<=position)
							return;
						long current = System.currentTimeMillis();
						if (current - frist_press < 800) {
							return;
						}
						frist_press = System.currentTimeMillis();
						String number = (String) listItem_group.get(position)
								.get("number");
						String name = (String) listItem_group.get(position)
								.get("name");
						Intent intent = new Intent(EditGroup.this,
								view_sharecontactinfo.class);
						intent.putExtra("Sendernumber", number);
						intent.putExtra("qrcode", "1");
						// Builds a vCard holding the member's name and one phone number and passes
						// it as both "vcardString" and "message_text". If composing fails, nothing
						// is opened.
						ContactStruct contact = new ContactStruct();
						VCardComposer mVCardComposer = new VCardComposer();
						contact.name = name;
						contact.addPhone(1, number, null, true);
						try {
							String vCardString = mVCardComposer.createVCard(contact,
									2);
							intent.putExtra("vcardString", vCardString);
							intent.putExtra("message_text", vCardString);
							startActivity(intent);
						} catch (VCardException e) {
							e.printStackTrace();
						}
					}
				});
		// Member removal by long press is registered only when the local user is the first member.
		// A long press on the user's own row returns false and opens nothing.
		if (strmember != null && strmember.length > 0
				&& getchatlocaluser.equalsIgnoreCase(strmember[0]))
			ListView_groupmember
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View arg1, final int position1, long arg3) {
							if (listItem_group.size() <= position1)
								return false;
							final String sendnumber = (String) listItem_group.get(
									position1).get("number");
							final String sendname = (String) listItem_group.get(
									position1).get("name");
							final String GroupName = groupname_str;
							if (sendnumber.equalsIgnoreCase(getchatlocaluser))
								return false;
							// The removal dialog is anchored top-right, with offsets taken from
							// the pressed row's position in the window.
							Dialog mMenu = new CallGroupMenberDel(
									EditGroup.this, GroupName, position1,
									sendnumber, sendname);
							Window mWindow = mMenu.getWindow();
							mWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
							WindowManager.LayoutParams lp = mWindow
									.getAttributes();
							int[] location = new int[2];
							arg1.getLocationInWindow(location);
							Log.d(THIS_FILE, "setOnItemLongClickListener x:"
									+ location[0] + " Y:" + location[1]);
							lp.x = location[0];
							lp.y = location[1];
							mWindow.setAttributes(lp);
							mMenu.show();
							return true;
						}
					});
		Button Advancesetting_done = (Button) findViewById(R.id.advancesetting_done);
		Advancesetting_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The returned list always includes the local user. For example, members 222 and
				// 333 with local user 111 give "111,222,333,".
				String strnumber = "";
				for (int i = 0; i < listItem_group.size(); i++) {
					HashMap<String, Object> map = listItem_group.get(i);
					if (map != null) {
						strnumber += map.get("number") + ",";
					}
				}
				if (strnumber.indexOf(getchatlocaluser) < 0)
					strnumber = getchatlocaluser + "," + strnumber;
				Intent intent = getIntent();
				intent.putExtra("number", strnumber);
				Log.d(THIS_FILE, "usernumber1 x:" + strnumber);
				EditGroup.this.setResult(40, intent);
				// With a new photo, an image-update message goes out before finishing; otherwise
				// the activity just finishes. The early returns below leave the activity open,
				// with the result already set.
				if (PhtofileName != null && PhtofileName.length() > 0) {
					String getchatlocaluser = prefProviderWrapper
							.getPreferenceStringValue(
									"username", "none");
					if (getchatlocaluser.equalsIgnoreCase("none")
							|| getchatlocaluser == null)
						return;
					String groupname = groupname_str;
					if (groupname == null || groupname.length() == 0
							|| listItem_group.size() == 0)
						return;
					String strnumber1 = "";
					String strname = "";
					for (int i = 0; i < listItem_group.size(); i++) {
						HashMap<String, Object> map = listItem_group.get(i);
						if (map != null) {
							strnumber1 += map.get("number") + ",";
							strname += map.get("name") + ";";
						}
					}
					DBAdapter mDbAdapter = new DBAdapter(EditGroup.this);
					try {
						mDbAdapter.open();
					} catch (SQLException e) {
						return;
					}
					String SendMsg = EditGroup.this.getResources().getString(
							R.string.send_group_update_image);
					String gpname = groupname;
					int i1 = groupname.indexOf("^");
					if (i1 > 0)
						gpname = groupname.substring(0, i1);
					String[] number_array = strnumber1.split(",");
					String[] name_array = strname.split(";");
					int membernumber = number_array.length;
					HashMap<String, Object> extra = new HashMap<String, Object>();
					String GroupInfo;
					if (strnumber1.indexOf(getchatlocaluser) < 0) {
						GroupInfo = "name[" + groupname + "]member["
								+ getchatlocaluser + "," + strnumber1
								+ "]memberadd" + "[" + getchatlocaluser + "]";
					} else {
						membernumber -= 1;
						GroupInfo = "name[" + groupname + "]member"
								+ "[" + strnumber1 + "]memberadd" + "["
								+ getchatlocaluser + "]";
					}
					GroupInfo = "name[" + groupname + "]memberadd" + "["+callprefix
							+ getchatlocaluser + "]";
					extra.put("subject", "11");
					extra.put("groupname", groupname);
					extra.put("groupinfo", GroupInfo);
					String xmppconterContact =callprefix+ getchatlocaluser;
					extra.put("groupmsgfrom", xmppconterContact);
					DateFormat d1 = new SimpleDateFormat("/yyyy/MM/");
					long timesamp = System.currentTimeMillis();
					d1.format(new Date(timesamp));
					String PhotoPath = picaddr;
					if (PhtofileName != null && PhtofileName.length() > 0)
						extra.put("thumbnailurl", file_proxyaddress + PhotoPath
								+ PhtofileName);
					// The update carries the thumbnail URL, so other members can fetch the new
					// photo.
					String msgID = xmppsetting.sendPacket_Voice_Msg(groupmaster,
							SendMsg, "11", extra);
					Bitmap old_icon1 = BitmapFactory.decodeResource(EditGroup.this
							.getResources(), R.drawable.group1);
					SaveMsgGroupToDb(SendMsg, msgID, null, groupname, old_icon1,
							getchatlocaluser, mDbAdapter);
					mDbAdapter.updategroupmembernumber(msgID, membernumber);
					mDbAdapter.close();
					Intent intentChatSession = new Intent(
							"com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
					intentChatSession.putExtra("notify", "notify-change");
					EditGroup.this.sendBroadcast(intentChatSession);
					EditGroup.this.finish();
				} else
					EditGroup.this.finish();
			}
		});
		// Resends the group announcement with the current member count and thumbnail, using the
		// same message and history steps as the add path.
		resend_group_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String getchatlocaluser = prefProviderWrapper
						.getPreferenceStringValue(
								"username", "none");
				if (getchatlocaluser.equalsIgnoreCase("none")
						|| getchatlocaluser == null)
					return;
				String groupname = groupname_str;
				if (groupname == null || groupname.length() == 0
						|| listItem_group.size() == 0)
					return;
				String strnumber = "";
				String strname = "";
				for (int i = 0; i < listItem_group.size(); i++) {
					HashMap<String, Object> map = listItem_group.get(i);
					if (map != null) {
						strnumber += map.get("number") + ",";
						strname += map.get("name") + ";";
					}
				}
				DBAdapter mDbAdapter = new DBAdapter(EditGroup.this);
				try {
					mDbAdapter.open();
				} catch (SQLException e) {
					return;
				}
				String SendMsg = EditGroup.this.getResources().getString(
						R.string.send_group_msg);
				String gpname = groupname;
				int i1 = groupname.indexOf("^");
				if (i1 > 0)
					gpname = groupname.substring(0, i1);
				String[] number_array = strnumber.split(",");
				String[] name_array = strname.split(";");
				int membernumber = number_array.length;
				HashMap<String, Object> extra = new HashMap<String, Object>();
				String GroupInfo;
				if (strnumber.indexOf(getchatlocaluser) < 0) {
					GroupInfo = "name[" + groupname + "]member["+callprefix
							+ getchatlocaluser + "," + strnumber + "]memberadd"
							+ "[" + getchatlocaluser + "]";

				} else {
					membernumber -= 1;
					GroupInfo = "name[" + groupname + "]member" + "[" + strnumber
							+ "]memberadd" + "[" + getchatlocaluser + "]";
					if(GroupInfo.indexOf(callprefix+ getchatlocaluser)<0)
					{
						GroupInfo.replace(getchatlocaluser, callprefix+ getchatlocaluser);
					}
				}
				GroupInfo = "name[" + groupname + "memberadd" + "["
						+ getchatlocaluser + "]";
				extra.put("subject", "11");
				extra.put("groupname", groupname);
				extra.put("groupinfo", GroupInfo);
				String xmppconterContact =callprefix+ getchatlocaluser;
				extra.put("groupmsgfrom", xmppconterContact);
				DateFormat d1 = new SimpleDateFormat("/yyyy/MM/");
				long timesamp = System.currentTimeMillis();
				d1.format(new Date(timesamp));
				String PhotoPath = picaddr;
				if (PhtofileName != null && PhtofileName.length() > 0)
					extra.put("thumbnailurl", file_proxyaddress + PhotoPath
							+ PhtofileName);
				String msgID = xmppsetting.sendPacket_Voice_Msg(groupmaster,
						SendMsg, "11", extra);
				Bitmap old_icon1 = BitmapFactory.decodeResource(EditGroup.this
						.getResources(), R.drawable.group1);
				SaveMsgGroupToDb(SendMsg, msgID, null, groupname, old_icon1,
						getchatlocaluser, mDbAdapter);
				mDbAdapter.updategroupmembernumber(msgID, membernumber);
				mDbAdapter.close();
				Intent intentChatSession = new Intent(
						"com.Valbetor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
				intentChatSession.putExtra("notify", "notify-change");
				EditGroup.this.sendBroadcast(intentChatSession);
			}
		});
		// Leaves the group. If the first member is the local user, the text is prefixed with the
		// master label and the user's name; otherwise it starts with the name alone. It then
		// deletes the group row and its history and finishes with result 50.
		del_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupname = groupname_str;
				String getchatlocaluser = prefProviderWrapper
						.getPreferenceStringValue(
								"username", "none");
				if (getchatlocaluser.equalsIgnoreCase("none")
						|| getchatlocaluser == null)
					return;
				if (groupname == null || groupname.length() == 0
						|| listItem_group.size() == 0)
					return;
				String strnumber = "";
				String strname = "";
				int master_index = 0;
				for (int i = 0; i < listItem_group.size(); i++) {
					HashMap<String, Object> map = listItem_group.get(i);
					if (map != null) {
						if (i == 0) {
							String Sendnumber1 = "";
							Sendnumber1 = (String) map.get("number");
							if (getchatlocaluser != null
									&& Sendnumber1 != null
									&& Sendnumber1
											.equalsIgnoreCase(getchatlocaluser))
								master_index = 1;
							Log.d(THIS_FILE, "process_group_info getchatlocaluser:"
									+ getchatlocaluser + " Sendnumber1:"
									+Sendnumber1+ " ismaster:"
									+ master_index);
						}
						strnumber += map.get("number") + ",";
						strname += map.get("name") + ";";
					}
				}
				String SendMsg = EditGroup.this.getResources().getString(
						R.string.delete_group_msg);
				String[] number_array = strnumber.split(",");
				HashMap<String, Object> extra = new HashMap<String, Object>();
				String GroupInfo = "name[" + groupname + "]memberdel" + "["+callprefix
						+ getchatlocaluser + "]";
				extra.put("subject", "11");
				extra.put("groupname", groupname);
				extra.put("groupinfo", GroupInfo);
				String xmppconterContact =callprefix+ getchatlocaluser;
				extra.put("groupmsgfrom", xmppconterContact);
				String groupmaster1 = EditGroup.this.getResources().getString(
						R.string.groupmaster);
				String element = GetPhoneBook
						.GetuernameBynumber(getchatlocaluser);
				if (element == null || element.length() == 0)
					element = getchatlocaluser;
				if (master_index == 1)
					SendMsg = groupmaster1 + "(" + element + ")" + SendMsg;
				else
					SendMsg = element + " " + SendMsg;
				// The message is sent before the database is opened, so it goes out even if the
				// local deletion fails.
				xmppsetting.sendPacket_Voice_Msg(groupmaster, SendMsg, "11", extra);
				DBAdapter mDbAdapter = new DBAdapter(EditGroup.this);
				try {
					mDbAdapter.open();
				} catch (SQLException e) {
					return;
				}
				mDbAdapter.DelGroupInfoBygroupname(groupname);
				mDbAdapter.deleteOneUserhistory(groupname);
				mDbAdapter.close();
				Intent intent = getIntent();
				EditGroup.this.setResult(50, intent);
				EditGroup.this.finish();
			}
		});
		ImageButton btn_Addfriends = (ImageButton) findViewById(R.id.group_chat_adduser);
		// Both add controls open the friend selector with request 200. They pass the display name,
		// the button's label text and the current member count.
		btn_Addfriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditGroup.this,
						selcet_group_chat_friends.class);
				String gpname = groupname_str;
				int i = gpname.indexOf("^");
				if (i > 0)
					gpname = gpname.substring(0, i);
				intent.putExtra("groupname", gpname);
				intent.putExtra("operate", groupname.getText().toString());
				intent.putExtra("groupnumber", "" + listItem_group.size());
				EditGroup.this.startActivityForResult(intent, 200);
			}
		});
		groupname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditGroup.this,
						selcet_group_chat_friends.class);
				String gpname = groupname_str;
				int i = gpname.indexOf("^");
				if (i > 0)
					gpname = gpname.substring(0, i);
				intent.putExtra("groupname", gpname);
				intent.putExtra("operate", groupname.getText().toString());
				intent.putExtra("groupnumber", "" + listItem_group.size());
				EditGroup.this.startActivityForResult(intent, 200);
			}
		});
		// Starts the system chooser for any image type; the pick comes back as request 201.
		addphotobt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				EditGroup.this.startActivityForResult(Intent.createChooser(
						intent, "Select Picture"), 201);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && listItem_group != null) {
			String strnumber = "";
			for (int i = 0; i < listItem_group.size(); i++) {
				HashMap<String, Object> map = listItem_group.get(i);
				if (map != null) {
					strnumber += map.get("number") + ",";
				}
			}
			if (strnumber.indexOf(getchatlocaluser) < 0)
				strnumber = getchatlocaluser + "," + strnumber;
			Intent intent = getIntent();
			intent.putExtra("number", strnumber);
			EditGroup.this.setResult(40, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Confirms removing one member. The confirm button saves the remaining numbers, tells the
	 * group and removes the row at the stored position.
	 */
	public class CallGroupMenberDel extends Dialog {
		public Button btn_vsc_del_one = null;
		public String sendnumber = "";
		public String username = "";
		public String groupname = "";
		public int position = 0;
		public String isgroup = "";

		public CallGroupMenberDel(Context context, String groupname, int position,
				String sendnumber, String sendername) {
			super(context);
			this.groupname = groupname;
			this.sendnumber = sendnumber;
			this.position = position;
			this.username = sendername;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.exit_group);
			btn_vsc_del_one = (Button) findViewById(R.id.callsessiondelone);
			btn_vsc_del_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long current = System.currentTimeMillis();
					if (current - frist_press < 800) {
						return;
					}
					frist_press = System.currentTimeMillis();
					String strnumber = "";
					for (int i = 0; i < listItem_group.size(); i++) {
						HashMap<String, Object> map = listItem_group.get(i);
						if (map != null) {
							if (sendnumber != null && map.get("number") != null
									&& map.get("number").equals(sendnumber))
								continue;
							// Joins the remaining numbers without a trailing comma, for example
							// "111,333" after removing 222.
							if (strnumber.length() != 0 && strnumber != null)
								strnumber += "," + map.get("number");
							else
								strnumber = (String) map.get("number");
						}
					}
					process_group_info(groupname, strnumber);
					HashMap<String, Object> extra = new HashMap<String, Object>();
					String GroupInfo = "name[" + groupname + "]memberdel" + "["+callprefix
							+ sendnumber + "]";
					extra.put("subject", "11");
					extra.put("groupname", groupname);
					extra.put("groupinfo", GroupInfo);
					String xmppconterContact =callprefix+ getchatlocaluser;
					extra.put("groupmsgfrom", xmppconterContact);
					String SendMsg = EditGroup.this.getResources().getString(
							R.string.delete_group_msg);
					String groupmaster1 = EditGroup.this.getResources()
							.getString(R.string.groupmaster);
					SendMsg = username + SendMsg;
					// No message is sent when the removed number is the local user's own.
					if (!getchatlocaluser.equalsIgnoreCase(sendnumber))
						xmppsetting.sendPacket_Voice_Msg(groupmaster, SendMsg,
							"11", extra);
					// Removal uses the position captured when the dialog opened, so the list must
					// not have changed since then.
					if (position < listItem_group.size())
						listItem_group.remove(position);
					if (list_group_Adapter != null)
						list_group_Adapter.notifyDataSetChanged();
					dismiss();
				}
			});
		}
	}

	/**
	 * Stores a group's member numbers, updating the row when the group exists and inserting it
	 * otherwise, with "no" as the name list. SQLExceptions are swallowed, so a failed write is
	 * silent.
	 */
	private void process_group_info(String groupname, String groupinfo) {
		Log.d(THIS_FILE, "process_group_info groupname: " + groupname
				+ " groupinfo:" + groupinfo);
		// without a "member[...]" section the whole groupinfo is used as the number list
		String strnumber = groupinfo;
		final String namestart = "member[";
		String alldata = groupinfo;
		// For example, "name[g]member[1,2]" yields "1,2", while a plain list such as "1,3" is used
		// unchanged.
		int start = alldata.indexOf(namestart, 0);
		if (start >= 0) {
			strnumber = alldata.substring(
					alldata.indexOf("[", start) + 1, alldata.indexOf("]",
							start));
		}
		Log.d(THIS_FILE, "process_group_info groupname: " + groupname
				+ " usernumber:" + strnumber);
		ContentValues cVS_GroupInfo = DB_DATA_OP.ValuesForGroupInfo(groupname,
				"no", strnumber);
		if (cVS_GroupInfo != null) {
			DBAdapter mDbAdapter = new DBAdapter(this);
			try {
				mDbAdapter.open();
				Cursor cfs = mDbAdapter.GetGroupInfoBygroupname(groupname);
				if (cfs != null && cfs.getCount() > 0)
					mDbAdapter.updateGroupInfo(groupname, "no", strnumber);
				else
					mDbAdapter.InsertGroupInfo(cVS_GroupInfo);
				if (cfs != null) {
					cfs.close();
					cfs = null;
				}
				mDbAdapter.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Builds an outgoing group message body (unread "0", isgroup "1", sender userfromnumber) and
	 * inserts it as a history row. Callers pass the group name as sendnumber. The adapter must
	 * already be open; it is not closed here, and the result is always 0.
	 */
	public int SaveMsgGroupToDb(String SendMsg, String msgID, Bitmap imagefile,
			String sendnumber, Bitmap icon, String userfromnumber,
			DBAdapter mDbAdapter) {
		Log.d(THIS_FILE, "SaveMsgToDb SendMsg:" + SendMsg);
		Xmpp_MsgBody mXmpp_MsgBody = new Xmpp_MsgBody();
		String stringdatetimeformat = EditGroup.this.getResources().getString(
				R.string.xmpp_chat_datetime_format);
		mXmpp_MsgBody.FillBody(sendnumber, "O", TimeRender
				.getDate(stringdatetimeformat), SendMsg, "0", null, "B",
				msgID, null, null, null, imagefile, null, null, null, icon);
		mXmpp_MsgBody.setUnreadmsgacc("0");
		mXmpp_MsgBody.setIsgroup("1");
		mXmpp_MsgBody.setMsgfrom(userfromnumber);
		mXmpp_MsgBody.setSendnumber(sendnumber);
		ContentValues cVS = DB_DATA_OP.ChatValuesForChatSessiomHistory(
				EditGroup.this, SendMsg, sendnumber, "O", icon, TimeRender
						.getDate(stringdatetimeformat), mXmpp_MsgBody,
				"OUTGOING");
		if (cVS != null) {
			mDbAdapter.insertchathistory(cVS);
		}
		return 0;
	}

}
