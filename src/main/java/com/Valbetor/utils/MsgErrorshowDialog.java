package com.Valbetor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.Valbetor.R;

/**
 * Message box: the text and an OK button that closes it (layout msgerrshow). type is the caller's
 * code for the message (1001 server reply, 1021, ...); it does not change the box.
 */
public class MsgErrorshowDialog extends Dialog implements View.OnClickListener {
	public String errMsg;
	public int type;

	public MsgErrorshowDialog(Context context, String errMsg, int type) {
		super(owner(context));
		this.errMsg = errMsg;
		this.type = type;
	}

	/** A screen inside a TabHost has no window of its own: its dialogs go on the tab host's. */
	static Context owner(Context context) {
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msgerrshow);
		((TextView) findViewById(R.id.error_msg_show)).setText(errMsg);
		findViewById(R.id.login_hihi_ok).setOnClickListener(this);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.95);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
