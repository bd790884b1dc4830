package com.Valbetor.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.service.SipService;
import com.Valbetor.utils.SyncImageLoader;
import com.Valbetor.widgets.Dialpadpwd;

/**
 * SipHome's dialer tab: a number typed on the keypad (or given by the call history: extras
 * CallFromPhoneBook "yes", usernumber) is called through SipService. While it is open, service is
 * SipService's binder. Below the keypad the call log (newest first) is listed, read again on every
 * resume, each row with the caller's face from faces; a tapped row opens showcallhistory with its _id.
 */
public class Dialer extends Activity implements Dialpadpwd.OnDialKeyListener {
	public static final String THIS_FILE = "Dialer";
	public static SipService.ISipService service;
	public EditText digits;
	public DBAdapter database;
	public SimpleCursorAdapter calllogs;
	public SyncImageLoader faces;

	/** Sets a loaded face on the row's picture view, found by the row position it is tagged with. */
	private final SyncImageLoader.OnImageLoadListener onFace = new SyncImageLoader.OnImageLoadListener() {
		public void onImageLoad(Integer position, Bitmap bitmap) {
			View face = findViewById(R.id.calllog_list).findViewWithTag(position);
			if (face != null) ((ImageView) face).setImageBitmap(bitmap);
		}

		public void onError(Integer position) {
		}
	};

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = (SipService.ISipService) binder;
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer);
		digits = (EditText) findViewById(R.id.digits);
		((Dialpadpwd) findViewById(R.id.dialPad)).setOnDialKeyListener(this);
		findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int n = digits.getText().length();
				if (n > 0) digits.getText().delete(n - 1, n);
			}
		});
		findViewById(R.id.dialButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String number = digits.getText().toString().trim();
				if (number.length() == 0) return;
				sendBroadcast(new Intent("com.Valbetor.service.ACTION_HOME_PROCESS_MAKE_CALL")
						.putExtra("number", number).putExtra("calltype", "2"));
			}
		});
		database = new DBAdapter(this).open();
		faces = new SyncImageLoader(this);
		calllogs = new SimpleCursorAdapter(this, R.layout.calllog_item, null, new String[] { "name", "date", "number" },
				new int[] { android.R.id.text1, android.R.id.text2, R.id.calllog_face }, 0);
		calllogs.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int column) {
				if ("number".equals(cursor.getColumnName(column))) {
					// the contact's photo by the user part of "<sip:user@host>" (as showcallhistory takes it), else the name's initials
					String number = cursor.getString(column);
					int i = number.indexOf("<sip:");
					if (i >= 0 && number.indexOf("@", i) >= 0) number = number.substring(i + 5, number.indexOf("@", i));
					view.setTag(cursor.getPosition());
					((ImageView) view).setImageDrawable(null);
					faces.loadImage(cursor.getPosition(), number + "[callhistory]" + cursor.getString(cursor.getColumnIndex("name")), onFace);
					return true;
				}
				if (!"date".equals(cursor.getColumnName(column))) return false;
				((TextView) view).setText(DateUtils.formatDateTime(Dialer.this, cursor.getLong(column), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
				return true;
			}
		});
		ListView list = (ListView) findViewById(R.id.calllog_list);
		list.setAdapter(calllogs);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Dialer.this, showcallhistory.class).putExtra("_id", (int) id));
			}
		});
		getApplicationContext().bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
		onNewIntent(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
		calllogs.changeCursor(database.getAllCallLogs());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if ("yes".equals(intent.getStringExtra("CallFromPhoneBook"))) digits.setText(intent.getStringExtra("usernumber"));
	}

	/** The back key reaches the tab's activity: SipHome asks whether to exit. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null)
			return getParent().onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTrigger(int keyCode, int dialTone) {
		digits.append(dialTone == 10 ? "*" : dialTone == 11 ? "#" : String.valueOf(dialTone));
	}

	@Override
	public void onDestroy() {
		getApplicationContext().unbindService(connection);
		service = null;
		calllogs.changeCursor(null);
		faces.runInOutherThread.quit();
		database.close();
		super.onDestroy();
	}
}
