/*
 * Keeps at most one wait box open across the app, tracked in a static field. show closes the
 * tracked box before building a new one, and dimiss closes whatever is tracked. Both methods are
 * synchronized on the class, so the field stays consistent across threads.
 */
package com.Valbetor.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's single wait box (a spinner and a message). show replaces any box still up; dimiss
 * closes it, whoever opened it.
 */
public class CustomProgress extends Dialog {
	private static CustomProgress current;

	private CustomProgress(Context context) {
		// owner() climbs to the topmost parent activity, so a box opened from a tab screen still
		// gets a window.
		super(MsgErrorshowDialog.owner(context));
	}

	public static synchronized CustomProgress show(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		dimiss();
		CustomProgress box = new CustomProgress(context);
		box.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(box.getContext());
		// Padding of 16 density-independent pixels, e.g. 32 px at density 2.0.
		int pad = (int) (16 * box.getContext().getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(box.getContext()));
		TextView text = new TextView(box.getContext());
		text.setText(message);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		box.setContentView(layout);
		box.setCancelable(cancelable);
		box.setCanceledOnTouchOutside(false);
		box.setOnCancelListener(cancelListener);
		try {
			box.show();
		} catch (RuntimeException e) {
			// the screen is already gone: nothing to wait on
			Log.e("CustomProgress", "show", e);
			return null;
		}
		// The box is tracked only after show succeeded. If show fails, the caller gets null and
		// current stays null from the dimiss call above.
		current = box;
		return box;
	}

	public static synchronized void dimiss() {
		if (current != null) {
			try {
				current.dismiss();
			} catch (RuntimeException e) {
				Log.e("CustomProgress", "dimiss", e);
			}
			// Cleared even when dismiss threw, so a box whose screen is gone is never dismissed
			// again.
			current = null;
		}
	}
}
