package com.Valbetor.utils;

import android.content.Context;

/** Message box of the login, call and ICCID screens: the same box as MsgErrorshowDialog. */
public class LoginErrorshowDialog extends MsgErrorshowDialog {
	public LoginErrorshowDialog(Context context, String errMsg, int type) {
		super(context, errMsg, type);
	}
}
