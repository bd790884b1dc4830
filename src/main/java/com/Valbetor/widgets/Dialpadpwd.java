package com.Valbetor.widgets;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** A 4 x 3 keypad (1-9, *, 0, #); each key gives its key code and DTMF tone (0-9, 10 = *, 11 = #). */
public class Dialpadpwd extends LinearLayout implements View.OnClickListener {
	public interface OnDialKeyListener {
		void onTrigger(int keyCode, int dialTone);
	}

	private static final String KEYS = "123456789*0#";
	private OnDialKeyListener listener;

	public Dialpadpwd(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int r = 0; r < 4; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 3; c++) {
				Button key = new Button(context);
				key.setText(KEYS.substring(r * 3 + c, r * 3 + c + 1));
				key.setOnClickListener(this);
				row.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(row);
		}
	}

	public void setOnDialKeyListener(OnDialKeyListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		char k = ((Button) v).getText().charAt(0);
		if (listener == null) return;
		if (k == '*') listener.onTrigger(KeyEvent.KEYCODE_STAR, ToneGenerator.TONE_DTMF_S);
		else if (k == '#') listener.onTrigger(KeyEvent.KEYCODE_POUND, ToneGenerator.TONE_DTMF_P);
		else listener.onTrigger(KeyEvent.KEYCODE_0 + (k - '0'), k - '0');
	}
}
