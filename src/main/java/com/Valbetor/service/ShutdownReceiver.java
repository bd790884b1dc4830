/*
 * Handles the device shutdown broadcast by stopping the service whose intent is kept statically in
 * SipHome, then broadcasting a request to close the SIP stack.
 */
package com.Valbetor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Valbetor.ui.SipHome;
import com.Valbetor.utils.Log;

public class ShutdownReceiver extends BroadcastReceiver {
	public static final String THIS_FILE = "ShutdownReceiver";
	public String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 这里只刚接关机的广播并做停止Service和注销的操作
		if (intent.getAction().equals(ACTION_SHUTDOWN)) {
			// The stored intent is cleared after stopping, so a repeated shutdown broadcast skips
			// stopService.
			if (SipHome.serviceIntent != null) {
				context.stopService(SipHome.serviceIntent);
				SipHome.serviceIntent = null;
			}
			// Sent even when no service intent was stored.
			context.sendBroadcast(new Intent("com.Valbetor.phone.ACTION_CLOSE_SIP_STACK"));
			System.out.println("----------******----------");
			System.out.println("Shut down this system!!!");
			Log.i(THIS_FILE, "Shut down this system!!!");
		}
	}

}
