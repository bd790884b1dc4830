/*
 * Shows one call's name, number and recording, plays that recording through a player reached by
 * broadcast, and offers to save the number as a contact. The play button sends cmd 0 on
 * ACTION_XMPP_CHAT_RECORD_PLAYER; status broadcasts come back to PlayRecordReceiver, which sets
 * the bar's maximum or, through sendPlayerMessage, passes position values to ProgresstimerHandler.
 * That handler moves the progress bar and writes the remaining time as mm:ss. The receiver is
 * registered in onCreate and unregistered in onDestroy, which first sends cmd 2 when the progress
 * bar has moved.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.Log;

import java.io.File;

public class briefint extends Activity {
	public static final String THIS_FILE = "briefint";
	public ProgressBar xmpp_chat_seek;
	public TextView record_time;
	public String record_path = "";
	public String username = "";
	public String Outcallnum = "";
	public String datetime = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.briefintroduction);
		Intent localIntent = getIntent();
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
		this.Outcallnum = localIntent.getStringExtra("Outcallnum");
		this.username = localIntent.getStringExtra("username");
		this.datetime = localIntent.getStringExtra("datetime");
		String str1 = localIntent.getStringExtra("call_dution");
		localIntent.getStringExtra("calltype");
		this.record_path = localIntent.getStringExtra("record_path");
		// Missing datetime, duration and recording path become empty strings, so the File below is
		// never built from null; Outcallnum and username can still be null.
		if (this.datetime == null)
			this.datetime = "";
		if(str1 == null)
			str1 = "";
		if(this.record_path == null)
			this.record_path = "";
		Log.d("briefint"," record_path:" + this.record_path);
		Log.d("briefint"," call_dution:" + str1);
		Log.d("briefint"," Outcallnum:" + this.Outcallnum);
		Log.d("briefint"," username:" + this.username);
		this.record_time = ((TextView) findViewById(R.id.record_time));
		this.xmpp_chat_seek = ((ProgressBar) findViewById(R.id.xmpp_chat_seek));
		registerReceiver(PlayRecordReceiver, new IntentFilter(
				"com.Valbetor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS"));
		TextView localTextView1 = (TextView) findViewById(R.id.save_contactButton);
		TextView localTextView2 = (TextView) findViewById(R.id.briefname);
		// The name line falls back to the number when there is no name, and the number line falls
		// back to the name when there is no number.
		if ((this.username != null) && (this.username.length() > 0)) {
			localTextView2.setText(this.username);
		} else {
			localTextView2.setText(this.Outcallnum);
		}
		TextView localTextView3 = (TextView) findViewById(R.id.briefnumber);
		localTextView3.setText(this.Outcallnum);
		if ((this.Outcallnum == null) || (this.Outcallnum.length() == 0)) {
			localTextView3.setText(this.username);
		}
		   LinearLayout xmpp_groupchat_seekbar = (LinearLayout)findViewById(R.id.xmpp_chat_seekbar);
		   File file = new File(this.record_path);
			// The playback bar is hidden when no file exists at the recording path.
			if (!file.exists()) {
				xmpp_groupchat_seekbar.setVisibility(View.GONE);
			}

		((ImageButton) findViewById(R.id.play_record_btn))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Asks the player to play this recording, identifying it by the caller's
						// number and the file path.
						Intent localIntent = new Intent(
								"com.Valbetor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
						localIntent.putExtra("cmd", 0);
						localIntent.putExtra("Sendernumber",briefint.this.Outcallnum);
						localIntent.putExtra("Filename", "");
						localIntent.putExtra("fileaddr", briefint.this.record_path);
						briefint.this.sendBroadcast(localIntent);
					}
				});
		((Button) findViewById(R.id.savecontact_cancel))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						briefint.this.finish();
					}
				});
		localTextView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each setType call replaces the previous type, so only the raw_contact type is
				// sent. The phone extra falls back to the name when there is no number.
				Intent localIntent = new Intent("android.intent.action.INSERT");
				localIntent.setType("vnd.android.cursor.dir/person");
				localIntent.setType("vnd.android.cursor.dir/contact");
				localIntent.setType("vnd.android.cursor.dir/raw_contact");
				if ((briefint.this.Outcallnum == null)
						|| (briefint.this.Outcallnum.length() == 0)) {
					localIntent.putExtra("phone", briefint.this.username);
				} else {
					localIntent.putExtra("phone", briefint.this.Outcallnum);
				}
				localIntent.putExtra("name", briefint.this.username);
				briefint.this.startActivity(localIntent);
				Intent localIntent2 = new Intent(
						"android.intent.action.INSERT_OR_EDIT");
				localIntent2.setType("vnd.android.cursor.item/contact");
				localIntent2.putExtra("name", "myName");
				localIntent2.putExtra("name", "My Name");
				localIntent2.putExtra("phone", "+1234567890");
				localIntent2.putExtra("phone_type", 1);
				localIntent2.putExtra("email", "com@com.com");
				localIntent2.putExtra("email_type", 1);
			}
		});
		((TextView) findViewById(R.id.save_exists))
				.setOnClickListener(new View.OnClickListener() {
					// Opens the contacts app's insert-or-edit screen with this name and number, so
					// they can be added to an existing contact.
					public void onClick(View view) {
						Intent localIntent = new Intent(
								"android.intent.action.INSERT_OR_EDIT");
						localIntent.setType("vnd.android.cursor.item/contact");
						localIntent.putExtra("name", briefint.this.username);
						localIntent.putExtra("phone", briefint.this.Outcallnum);
						localIntent.putExtra("phone_type", 1);
						briefint.this.startActivity(localIntent);
					}
				});
	}

	public void onDestroy() {
		super.onDestroy();
		// A non-zero progress means playback has reported a position, so cmd 2 goes to the player,
		// followed by a 200 ms pause on this thread before the receiver is removed.
		if (this.xmpp_chat_seek.getProgress() != 0) {
			Log.d("briefint","PlayRecordReceiver xmpp_chat_seek.getProgress():" + this.xmpp_chat_seek.getProgress());
			Intent localIntent = new Intent(
					"com.Valbetor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
			localIntent.putExtra("cmd", 2);
			sendBroadcast(localIntent);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
		}
		try {
			// Unregistering can throw, for example if the receiver is not registered; the
			// exception is only logged.
			unregisterReceiver(briefint.this.PlayRecordReceiver);
		} catch (Exception localException) {
			Log.e("briefint", "Not possible to unregister ",
					localException);
		}
	}

	public BroadcastReceiver PlayRecordReceiver = new BroadcastReceiver() {
		// The cmd extra is read as a string, and a missing one counts as 0. Cmd 0 sets the bar's
		// maximum to Duration, default 1. Cmd 9 forwards duration and position, sending position 0
		// once Playend is 1 so the bar and the time display return to the start.
		public void onReceive(Context context, Intent intent) {
			String strins = intent.getStringExtra("cmd");
			if(strins == null)
				strins = "0";
			int cmd = Integer.parseInt(strins);
			 Log.d("briefint", "PlayRecordReceiver:" + cmd);
			 int i1 = 0;
			 int i2 = 0;
			 switch(cmd) {
			 case 0:
					i1 = intent.getIntExtra("Duration", 1);
					xmpp_chat_seek.setMax(i1);
				 break;
			 case 9:
					int i = intent.getIntExtra("Duration", 0);
					i1 = intent.getIntExtra("currentposition", 0);
					i2 = intent.getIntExtra("Playend", 0);
					Log.d("briefint", "PlayRecordReceiver :"+i+" currentposition:"+i1);
					if(i2 == 1)
						sendPlayerMessage(i,0);
					else
						sendPlayerMessage(i,i1);
				 break;
			 }
		}
	};

	public final Handler ProgresstimerHandler = new Handler() {
		// arg1 is the duration and arg2 the current position, both in milliseconds. Example: 95000
		// and 20000 leave 75 seconds, which is 1 minute 15, shown as "01:15". The progress bar
		// moves even when the remaining time is negative and the label is left unchanged.
		public void handleMessage(Message msg) {
			int s1 = msg.arg1;
			int s2 = msg.arg2;
			briefint.this.xmpp_chat_seek.setProgress(s2);
			int seconds = (s1 - s2) / 1000;
			int minutes = seconds / 60;
			seconds -= minutes * 60;
			if(seconds < 0)
			return;
			String min = minutes < 10 ? "0"+minutes : ""+minutes;
			String sec = seconds < 10 ? "0"+seconds : ""+seconds;
			Log.d("briefint", "ProgresstimerHandler ms:"+s1+" curpos:"+s2);
			briefint.this.record_time.setText(min+":"+sec);
			
		}
	};
	
	/**
	 * Packs duration and position into a Message for ProgresstimerHandler. That handler is created
	 * as a field of the activity, so it runs on the activity's main looper and may touch the
	 * views.
	 */
	public void sendPlayerMessage(int s1, int s2) {
		Message message = new Message();
		message.what = 1;
		message.arg1 = s1;
		message.arg2 = s2;
		ProgresstimerHandler.sendMessage(message);
	}
}
