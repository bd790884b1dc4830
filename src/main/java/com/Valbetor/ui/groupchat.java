/*
 * Collects the data for a new group chat and returns it to the caller. A photo picked through
 * request 201 is decoded, cut to a 65x80 thumbnail, saved under /Valbetor/ on external storage
 * with a hashed time-based name and uploaded on a background thread. Members picked through
 * request 200 fill in the user list, numbers and count. The done button requires a non-empty group
 * name that no stored group already uses, then returns name, members, count and optional icon and
 * thumbnail URL with result code 20. The fields PhtofileName, bitmap_Thumb, usernumber and account
 * carry state from onActivityResult to the done handler.
 */
package com.Valbetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Http_upload;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.LoginErrorshowDialog_recharge;
import com.Valbetor.utils.PreferencesProviderWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;

public class groupchat extends Activity {
	public PreferencesProviderWrapper prefProviderWrapper;

	public static final String THIS_FILE = "groupchat";

	public EditText group_chat_userlist = null, group_chat_groupname_txt = null;
	public ImageButton group_chat_photo;
	public TextView group_chat_usernumber = null;
	public Button group_chat_select_done = null;
	public String usernumber = "";
	public int account = 0;
	/**
	 * Produces six dash-separated date and time fields, used as the first part of the photo file
	 * name.
	 */
	public DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	public String xmpp_chat_filepath = "";
	public String PhtofileName = "";
	public String file_proxyaddress = "";
	public Bitmap bitmap_Thumb=null; 

	@SuppressLint("NewApi")
	private String gethashstring(String phtofilename) {
	    String hashString = null;
		if (phtofilename == null)
		{
				return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(phtofilename.getBytes(Charset.forName("UTF8")));
		    byte[] hash = digest.digest();
			hashString = new String(Hex.encodeHex(hash));
		} catch (NoSuchAlgorithmException nsa) {
			nsa.printStackTrace();
		}
		return hashString;
	}
	
	/* Resolves a content Uri to a file path through the media data column. */
	@SuppressWarnings("deprecation")
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		// A null cursor, a missing data column or an empty result all return null, which makes
		// onActivityResult fall back to Getexistpath1.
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
	 * Writes the bitmap as a JPEG at quality 100 to filepath + fileName, so filepath must end with
	 * a separator. It returns false on any null argument or when compression fails, and throws
	 * IOException if the file cannot be opened. mkdir creates only the last directory level, and
	 * any existing file with that name is deleted first.
	 */
	private boolean SaveFile(Bitmap bm, String filepath, String fileName) throws IOException {
		boolean b = false;
		if (filepath == null || fileName == null || bm == null) {
			return b;
		}
		File F_filepath = new File(filepath);
		if (!F_filepath.exists()) {
			F_filepath.mkdir();
		}

		F_filepath = new File(filepath + fileName);
		if(F_filepath.exists()){
            F_filepath.delete();
         }
		F_filepath = new File(filepath + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(F_filepath));
		try {
			if (bm.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
				b = true;
				bos.flush();
			}
		} finally {
			// Closing in finally releases the file even when compress throws.
			bos.close();
		}
		return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		// Cleared on each creation, so the done button sends no icon until a photo is picked in
		// this instance.
		bitmap_Thumb=null;
		// The trailing slash lets SaveFile and the upload append the bare file name.
		xmpp_chat_filepath = Environment.getExternalStorageDirectory()
				.toString() + "/Valbetor/";
		file_proxyaddress = getResources().getString(R.string.file_proxyaddress);

		group_chat_photo = (ImageButton) findViewById(R.id.group_chat_photo);
		group_chat_userlist = (EditText) findViewById(R.id.group_chat_userlist);
		group_chat_groupname_txt = (EditText) findViewById(R.id.group_chat_groupname_txt);
		group_chat_groupname_txt.setText("");
		group_chat_userlist.setText("");
		group_chat_usernumber = (TextView) findViewById(R.id.group_chat_usernumber);
		group_chat_select_done = (Button) findViewById(R.id.group_chat_select_done);
		String ServerProfile=prefProviderWrapper.getPreferenceStringValue(
				"SERPROFILE", "0000000000");
		// Shows "0/100" only when SERPROFILE has at least seven characters and index 5 is '1'; the
		// default "0000000000" fails this, leaving the layout's own text.
		if(ServerProfile.length()>=7&&'1'==ServerProfile.charAt(5)){
			group_chat_usernumber.setText("0/100");
		}
		group_chat_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen picture comes back in onActivityResult under request code 201.
				Intent intent = new Intent();
				// 开启Pictures画面Type设定为image
				intent.setType("image/*");
				// 使用Intent.ACTION_GET_CONTENT这个Action
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// 取得相片后返回本画面
				startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), 201);

			}
		});
		group_chat_select_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) groupchat.this
						.getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard only for fields attached to a window, since a null token
				// cannot be used.
				if (group_chat_groupname_txt != null && group_chat_groupname_txt.getWindowToken() != null) {
					imm.hideSoftInputFromWindow(
							group_chat_groupname_txt.getWindowToken(), 0);
				}
				if (group_chat_userlist != null && group_chat_userlist.getWindowToken() != null ) {
					imm.hideSoftInputFromWindow(
							group_chat_userlist.getWindowToken(), 0);
				}

				// Reuses the launching intent as the result, so its original extras travel back
				// with the new ones.
				Intent mIntent = getIntent();
				Bundle mbundle = new Bundle();
				if (bitmap_Thumb != null) {
					if(PhtofileName!=null&&PhtofileName.length()>0){
					
					}
				}
				// The thumbnail URL is file_proxyaddress + "/year/month/" + the saved name; for a
				// saved name "abc" it becomes file_proxyaddress + "/<yyyy>/<MM>/abc".
				SimpleDateFormat sFormat = new SimpleDateFormat("/yyyy/MM/");
				long sys_s = System.currentTimeMillis();
				java.util.Date date = new java.util.Date(sys_s);
				String gettimestampstring = sFormat.format(date);
				if (PhtofileName != null && PhtofileName.length() > 0 ) {
					mbundle.putString("thumbnailurl",
							file_proxyaddress + gettimestampstring + PhtofileName);
				}
				mbundle.putInt("account", account);
				// After a failed save PhtofileName is "", so no icon is sent even if a thumbnail
				// exists.
				if (bitmap_Thumb != null&&PhtofileName!=null && PhtofileName.length()>0) {
					mbundle.putParcelable("usericon", bitmap_Thumb);
				}
				mbundle.putString("username", group_chat_userlist.getText()
						.toString().trim());
				mbundle.putString("usernumber", usernumber);
				String groupnamestr=group_chat_groupname_txt.getText()
						.toString().trim().trim();
				
				// An empty name returns without a result, so the screen stays open.
				if(groupnamestr==null ||groupnamestr.length()==0)
				{
					return;
				}
				// 检测当前添加的群是不是和存在的群名相同
				DBAdapter mDbHelper = new DBAdapter(groupchat.this);
				try {
					mDbHelper.open();
					// A name is taken if a stored name in column 1 starts with the typed name plus
					// "^"; stored names carry a "^" and timestamp suffix (see below), so typing
					// "team" matches "team^<millis>" but not "teamA^<millis>".
					Cursor cursor = mDbHelper.GetGroupInfoBygroupnameprifex();
					if (cursor != null) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							String tmpgroupname = cursor.getString(1);
							if (tmpgroupname != null
									&& (tmpgroupname.indexOf(group_chat_groupname_txt.getText()
											.toString().trim() + "^") == 0)) {
								// The database and cursor are closed before the dialog opens,
								// because the return below skips the closes after the loop.
								mDbHelper.close();
								cursor.close();
								Dialog dialog = new LoginErrorshowDialog_recharge(
										groupchat.this,
										"The Group name have exist", 22);
								dialog.getWindow().setWindowAnimations(
										R.style.updowntylelogin);
								dialog.show();
								return;
							}
							cursor.moveToNext();
						}
						cursor.close();
					}
					mDbHelper.close();
				} catch (SQLException ex) {
					return;

				}
				// The "^" plus current millis suffix is what the prefix check above relies on for
				// later groups.
				mbundle.putString("groupname", group_chat_groupname_txt.getText()
						.toString().trim() + "^" + System.currentTimeMillis());
				mIntent.putExtras(mbundle);
				setResult(20, mIntent);
				finish();
			}
		});

		ImageButton group_chat_adduser = (ImageButton) findViewById(R.id.group_chat_adduser);
		group_chat_adduser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(groupchat.this,
						selcet_group_chat_friends.class);

				// The member picker reports back under request 200, with result code 10 on
				// success.
				startActivityForResult(intent, 200);
			}
		});

	}
	@SuppressLint("NewApi")
	public String Getexistpath1(Uri image_existFilPath)
	{
	    String filePath = null;   
	    int column_index = -1;
	    // Expects a document id of the form "type:number". Index 1 after splitting on ':' is the
	    // media row id. A non-document Uri or an id without ':' returns null. Returns "" when no
	    // media row matches.
	    if (!DocumentsContract.isDocumentUri(this, image_existFilPath)) {
	        return null;
	    }
	    String wholeID = DocumentsContract.getDocumentId(image_existFilPath);
	    Log.d(THIS_FILE, "Getexistpath1 wholeID :"+wholeID);
	    String[] idParts = wholeID.split(":");
	    if (idParts.length < 2) {
	        return null;
	    }
	    String id = idParts[1]; 
	    Log.d(THIS_FILE, "Getexistpath1 wholeID id :"+id);
	    // Looks up the single external image row whose _ID equals the id taken from the document
	    // id.
	    Cursor cursor = getContentResolver().query(  
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA },MediaStore.Images.Media._ID+ "=?",new String[]{ id }, null);   
	    column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	    if (cursor.moveToFirst()) 
	         filePath = cursor.getString(column_index);
	    else filePath = "";
	    Log.d(THIS_FILE, "Getexistpath1 filePath :"+filePath);
	    cursor.close();
	    return filePath;
	} 
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 201) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					// 取得返回的图片的路径
					String photoPath = getPath(uri);
					String deskPath = null;
					// A path from the media column is tried first; if the fallback returns null
					// the pick is dropped, while "" goes on and fails at decodeFile.
					if(photoPath!=null){
						deskPath=photoPath;
					}
					else{
						deskPath=Getexistpath1(uri);
						if(deskPath==null){
							return;
						}
					}
					

					// 以下是取出图片
					Bitmap bm = null;
					// 建立BitmapFactory.Options
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A sample size of 2 halves both width and height, so a 4000x3000 image
					// decodes as 2000x1500, about a quarter of the memory.
					opts.inSampleSize = 2;
					opts.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeFile(deskPath, opts);
					if(null==bm){
						Log.d(THIS_FILE, "Handle_existing_image bitmap :"+bm);
						return;
					}

					// Scales and center-crops to 65x80; OPTIONS_RECYCLE_INPUT recycles bm, so only
					// bitmap_Thumb may be used from here on.
					bitmap_Thumb = ThumbnailUtils.extractThumbnail(bm, 65, 80,
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

					long sys_s = System.currentTimeMillis();
					// 实例化Date
					Date date = new Date();
					String gettimestampstring = formatter.format(date);
					// 以当前时间命名
					PhtofileName = gettimestampstring + "-" + sys_s;
					String PhtofileName_sha1 = gethashstring(PhtofileName);
					if (null == PhtofileName_sha1) {
						;
					} else {
						PhtofileName = PhtofileName_sha1;
					}
					try {
						if (!SaveFile(bitmap_Thumb, xmpp_chat_filepath,
								PhtofileName)) {
							// Clearing the name on failure keeps the done button from sending a
							// URL or icon for a file that was never written.
							PhtofileName = "";
							return;
						}
						// The upload runs on its own thread so the UI does not block; its errors
						// are only printed and do not change PhtofileName.
						SendThunmFileToServerByHttp upLoad3 = new SendThunmFileToServerByHttp(
								xmpp_chat_filepath + PhtofileName);
						new Thread(upLoad3).start();

						ImageButton image=(ImageButton) findViewById(R.id.group_chat_photo);
						BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap_Thumb);
						image.setBackgroundDrawable(bd);
					} catch (IOException e1) {
						PhtofileName = "";
						e1.printStackTrace();
					}
				}
			}
		}
		if (requestCode == 200) {
			// Any result code other than 10 leaves the member fields unchanged.
			if (resultCode == 10) {
				Bundle usernameandnum = data.getExtras();
				if (usernameandnum == null) {
					return;
				}
				usernumber = usernameandnum.getString("usernumber");
				String username = usernameandnum.getString("username");
				account = usernameandnum.getInt("account", 0);
				Log.d(THIS_FILE, "usernumber:" + usernumber);
				Log.d(THIS_FILE, "username:" + username);
				group_chat_userlist.setText(username);
				// The count shows against 50, then against 100 under the same SERPROFILE check as
				// onCreate; account 3 gives "3/50" or "3/100".
				group_chat_usernumber.setText(account + "/50");
				String ServerProfile=prefProviderWrapper.getPreferenceStringValue(
						"SERPROFILE", "0000000000");
				if(ServerProfile.length()>=7&&'1'==ServerProfile.charAt(5)){
					group_chat_usernumber.setText(account + "/100");
				}

			}

		}
	}

	/**
	 * Sends one saved file to the server through Http_upload, printing any exception instead of
	 * throwing it off the thread.
	 */
	public class SendThunmFileToServerByHttp implements Runnable {
		public String FileAddr;

		public SendThunmFileToServerByHttp(String fileAddr) {
			FileAddr = fileAddr;
		}

		@Override
		public void run() {
			try {
				Http_upload.UpLoadFileToServer(FileAddr, groupchat.this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


}
