/*
 * Lets the user pick one of three font sizes by tapping a large, normal or small row. Each tap
 * stores 0, 1 or 2 in the fontStyle field and the static SipHome.fontStyle, saves it as a string
 * under "font_size" in a private preferences file, shows it in a toast, returns it in the result
 * intent with RESULT_OK and closes the screen. A static instance reference lets other code reach
 * the picker while it is alive.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.Valbetor.R;

public class fontsizesetting extends Activity {

	/**
	 * The static reference points at the most recently created picker until it is destroyed. It
	 * is set in onCreate before super.onCreate runs.
	 */
	public static fontsizesetting instance;

	/**
	 * Returns null before any picker is created and after the registered one is destroyed.
	 */
	public static fontsizesetting getInstance() {
		return instance;
	}

	public static void setInstance(fontsizesetting i) {
		instance = i;
	}

	public int fontStyle = 0;

	public int getFontStyle() {
		return fontStyle;
	}

	/**
	 * Only changes the in-memory field; nothing is written to preferences or to SipHome.
	 */
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fontsizesetting);

		ViewGroup largelayout = (ViewGroup) findViewById(R.id.fontsizesetting_large_layout);
		largelayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The preferences file name comes from a string resource, with "pres_chat_setting"
				// used when that lookup yields null.
				String PrefFontFileNametring = getResources().getString(R.string.pres_chat_setting);
				SharedPreferences preferences = getSharedPreferences(
						PrefFontFileNametring == null ? "pres_chat_setting" : PrefFontFileNametring, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// Large maps to 0, normal to 1 and small to 2, so the saved and returned value is
				// "0", "1" or "2".
				fontStyle = 0;
				SipHome.fontStyle = fontStyle;
				editor.putString("font_size", String.valueOf(fontStyle));
				// commit writes synchronously, so the read-back in the toast shows the new value,
				// for example "fontSize:0".
				editor.commit();
				Toast.makeText(fontsizesetting.this,
						"fontSize:" + preferences.getString("font_size", ""), Toast.LENGTH_SHORT).show();

				// The caller receives the same value as the "font_size" string extra, alongside
				// RESULT_OK.
				Intent mIntent = new Intent();
				Bundle sbundle = new Bundle();
				sbundle.putString("font_size", String.valueOf(fontStyle));
				mIntent.putExtras(sbundle);
				// The result must be set before finish, or the caller would not receive it.
				fontsizesetting.this.setResult(RESULT_OK, mIntent);
				fontsizesetting.this.finish();

			}
		});
		ViewGroup normallayout = (ViewGroup) findViewById(R.id.fontsizesetting_normal_layout);
		normallayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String PrefFontFileNametring = getResources().getString(R.string.pres_chat_setting);
				SharedPreferences preferences = getSharedPreferences(
						PrefFontFileNametring == null ? "pres_chat_setting" : PrefFontFileNametring, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				fontStyle = 1;
				SipHome.fontStyle = fontStyle;
				editor.putString("font_size", String.valueOf(fontStyle));
				editor.commit();

				Intent mIntent = new Intent();
				Bundle sbundle = new Bundle();
				sbundle.putString("font_size", String.valueOf(fontStyle));
				mIntent.putExtras(sbundle);
				fontsizesetting.this.setResult(RESULT_OK, mIntent);

				// The toast comes after setResult here, unlike the large row; the stored and
				// returned values are the same either way.
				Toast.makeText(fontsizesetting.this,
						"fontSize:" + preferences.getString("font_size", ""), Toast.LENGTH_SHORT).show();
				fontsizesetting.this.finish();

			}
		});
		ViewGroup smalllayout = (ViewGroup) findViewById(R.id.fontsizesetting_small_layout);
		smalllayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String PrefFontFileNametring = getResources().getString(R.string.pres_chat_setting);
				SharedPreferences preferences = getSharedPreferences(
						PrefFontFileNametring == null ? "pres_chat_setting" : PrefFontFileNametring, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				fontStyle = 2;
				SipHome.fontStyle = fontStyle;
				editor.putString("font_size", String.valueOf(fontStyle));
				editor.commit();
				Intent mIntent = new Intent();
				Bundle sbundle = new Bundle();
				sbundle.putString("font_size", String.valueOf(fontStyle));
				mIntent.putExtras(sbundle);
				fontsizesetting.this.setResult(RESULT_OK, mIntent);

				Toast.makeText(fontsizesetting.this,
						"fontSize:" + preferences.getString("font_size", ""), Toast.LENGTH_SHORT).show();
				fontsizesetting.this.finish();

			}
		});

	}

	@Override
	protected void onDestroy() {
		// Clears the reference only when it still points at this picker, so destroying an older
		// one does not wipe a newer one's registration.
		if (instance == this) {
			setInstance(null);
		}
		super.onDestroy();
	}

}
