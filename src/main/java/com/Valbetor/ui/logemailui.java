/*
 * Lists the log directory's files, sorted, with their sizes. On send it hands all of them to an
 * e-mail chooser as attachments, addressed to the configured service address. The logfiles array
 * is filled once in onCreate and read again by onClick, and the back and send buttons share that
 * one click handler.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Send-log screen of customer service: lists the app's log files (Log.MYLOG_PATH_SDCARD_DIR) and
 * sends them as e-mail attachments to the service address (pref "ServiceEmail").
 */
public class logemailui extends Activity implements View.OnClickListener {
	public static final String THIS_FILE = "logemailui";
	/**
	 * Starts as an empty array so the listing and the attachment loop both work when listFiles
	 * returns null, as it does for a missing or unreadable directory.
	 */
	public File[] logfiles = new File[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logemailui);
		findViewById(R.id.logemailui_back).setOnClickListener(this);
		findViewById(R.id.logemailui_send).setOnClickListener(this);
		File[] files = new File(Log.MYLOG_PATH_SDCARD_DIR).listFiles();
		if (files != null) {
			// File ordering compares path names, so the files are listed and attached
			// alphabetically.
			Arrays.sort(files);
			logfiles = files;
		}
		StringBuilder sb = new StringBuilder();
		for (File f : logfiles)
			sb.append(f.getName()).append("  ").append(f.length()).append(" B\n");
		((TextView) findViewById(R.id.logemailui_files)).setText(sb.length() > 0 ? sb.toString() : getString(R.string.misc_no_log));
	}

	@Override
	public void onClick(View v) {
		// Any click other than send, which here is the back button, closes the screen.
		if (v.getId() != R.id.logemailui_send) {
			finish();
			return;
		}
		String to = new PreferencesProviderWrapper(this).getPreferenceStringValue("ServiceEmail", "support@mail.example");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File f : logfiles)
			uris.add(Uri.fromFile(f));
		// With no log files the chooser still opens, with an empty attachment list.
		Intent mail = new Intent(Intent.ACTION_SEND_MULTIPLE);
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
		mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.misc_log_subject));
		mail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(mail, getString(R.string.misc_send_log)));
		finish();
	}
}
