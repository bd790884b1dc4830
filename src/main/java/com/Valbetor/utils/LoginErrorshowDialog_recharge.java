package com.Valbetor.utils;

import android.content.Context;

/** Message box of the chat screens: the same box as MsgErrorshowDialog. */
public class LoginErrorshowDialog_recharge extends MsgErrorshowDialog {
	public LoginErrorshowDialog_recharge(Context context, String errMsg, int type) {
		super(context, errMsg, type);
	}
}
