package com.Valbetor.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;

import com.Valbetor.R;
import com.Valbetor.service.SipService;
import com.Valbetor.widgets.Dialpadpwd;

/**
 * SipHome's dialer tab: a number typed on the keypad (or given by the call history: extras
 * CallFromPhoneBook "yes", usernumber) is called through SipService. While it is open, service is
 * SipService's binder.
 */
public class Dialer extends Activity implements Dialpadpwd.OnDialKeyListener {
	public static final String THIS_FILE = "Dialer";
	public static SipService.ISipService service;
	public EditText digits;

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
		getApplicationContext().bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
		onNewIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if ("yes".equals(intent.getStringExtra("CallFromPhoneBook"))) digits.setText(intent.getStringExtra("usernumber"));
	}

	@Override
	public void onTrigger(int keyCode, int dialTone) {
		digits.append(dialTone == 10 ? "*" : dialTone == 11 ? "#" : String.valueOf(dialTone));
	}

	@Override
	public void onDestroy() {
		getApplicationContext().unbindService(connection);
		service = null;
		super.onDestroy();
	}
}
