package com.Valbetor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** A service SipHome may bind while it loads its start data; binding is all it offers. */
public class Init_date_Service extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}
}
