/*
 * Shows a date picker and, in mode 1, a 24-hour time picker from R.layout.picker_dialog; the OK
 * button reads both pickers, formats the values and hands them to the listener before dismissing,
 * while cancel only dismisses.
 */
package com.Valbetor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Date (mode 0) or date and time (mode 1) picker. OK hands the pick to OnDatePickListener as
 * two-digit strings (month 01-12, hour 00-23); the listener may be set after show().
 */
public class PickerDialog extends Dialog {

	public interface OnDatePickListener {
		void onClick(String year, String monthOfYear, String dayOfMonth, String hour, String minute);
	}

	/**
	 * Read only in onCreate, so setDialogMode must come before the dialog is first shown; any
	 * value other than 1 hides the time picker.
	 */
	private int mode;
	private OnDatePickListener listener;

	public PickerDialog(Context context) {
		super(context);
	}

	public void setDialogMode(int mode) {
		this.mode = mode;
	}

	public void setDatePickListener(OnDatePickListener l) {
		listener = l;
	}

	/**
	 * Pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picker_dialog);
		final DatePicker date = (DatePicker) findViewById(R.id.picker_date);
		final TimePicker time = (TimePicker) findViewById(R.id.picker_time);
		time.setIs24HourView(true);
		time.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.login_hihi_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months run 0-11, hence the +1, so 2 March gives "03" and "02";
				// outside mode 1 the hour and minute are sent as "00".
				if (listener != null)
					listener.onClick(String.valueOf(date.getYear()), two(date.getMonth() + 1), two(date.getDayOfMonth()),
							two(mode == 1 ? time.getHour() : 0), two(mode == 1 ? time.getMinute() : 0));
				dismiss();
			}
		});
		findViewById(R.id.login_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
