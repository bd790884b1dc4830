/*
 * Shows three account buttons. Check rate opens supprorthttp on a rate page, and online account
 * opens a login page in an external browser. Both pages get an id made from an MD5 hex digest of
 * "ch34p" plus the stored username, and a language code taken from the device locale. Delete
 * account starts deleteacc with the button label as title.
 */
package com.Valbetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.Valbetor.R;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;

public class profilemanament extends Activity implements View.OnClickListener {
	public static final String THIS_FILE = "profilemanament";

	public Button checkrate;
	public Button online_account;
	public Button deleteaccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profilemanagent);
		checkrate = (Button) findViewById(R.id.checkrate);
		online_account = (Button) findViewById(R.id.online_account);
		deleteaccount = (Button) findViewById(R.id.deleteaccount);
		checkrate.setOnClickListener(this);
		online_account.setOnClickListener(this);
		deleteaccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.checkrate) {
			
			String country = Locale.getDefault().getCountry();
			String language = Locale.getDefault().getLanguage();
			// Language mapping: Chinese with country HK or TW gives "hk", Chinese with CN gives
			// "cn", and every other locale gives "en". For example, zh_TW yields "hk" and zh_SG
			// yields "en".
			String strLang = "en";
			if (language != null && language.equalsIgnoreCase("zh")) {
				strLang = "en";
				if (country != null && country.equalsIgnoreCase("HK"))
					strLang = "hk";
				if (country != null && country.equalsIgnoreCase("TW"))
					strLang = "hk";
				if (country != null && country.equalsIgnoreCase("CN"))
					strLang = "cn";
			}
			
			Intent CheckRateurl = new Intent(this, supprorthttp.class);
			// The page title is the button's own label.
			CheckRateurl.putExtra("title", (String) checkrate.getText()
					.toString());

			// With no stored username the id is just "ch34p", which is still hashed and sent.
			String id = "ch34p"
					+ (new PreferencesProviderWrapper(this))
							.getPreferenceStringValue("username", "");

			Log.i(THIS_FILE, "00000000000000000000000000000000:ch34p85200000000: " + gethashstring("ch34p85200000000"));
			
			// The id parameter carries the 32-character hex digest, not the username itself.
			String checkrate_url = "https://www.vendor.example/v1/ecweb/apps/checkrate?id="
					+ gethashstring(id) + "&language=" + strLang;
			
			CheckRateurl.putExtra("url", checkrate_url);
			startActivity(CheckRateurl);
		}

		if (v.getId() == R.id.online_account) {
			
			String country = Locale.getDefault().getCountry();
			String language = Locale.getDefault().getLanguage();
			String strLang = "en";
			if (language != null && language.equalsIgnoreCase("zh")) {
				strLang = "en";
				if (country != null && country.equalsIgnoreCase("HK"))
					strLang = "hk";
				if (country != null && country.equalsIgnoreCase("TW"))
					strLang = "hk";
				if (country != null && country.equalsIgnoreCase("CN"))
					strLang = "cn";
			}
			
			Intent online_account = new Intent(this, supprorthttp.class);
			online_account.putExtra("title",
					(String) this.online_account.getText().toString());
			// Same id and language code as the rate page; online_account here is a local Intent,
			// so the button label is read through this.online_account.
			String id = "ch34p"
					+ (new PreferencesProviderWrapper(this))
							.getPreferenceStringValue("username", "");
			String login_url = "https://www.vendor.example/v1/ecweb/apps/login?id="
					+ gethashstring(id) + "&language=" + strLang;
			online_account.putExtra("url", login_url);
			// the account page is opened in the external browser
			Intent mOnlineAccountintent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(login_url));
			startActivity(mOnlineAccountintent);
		}
		if (v.getId() == R.id.deleteaccount) {
			// Passes the delete button's label as the title of the deleteacc screen.
			Intent deleteacc = new Intent(this, deleteacc.class);
			deleteacc.putExtra("title", (String) deleteaccount.getText()
					.toString());
			startActivity(deleteacc);
			
		}
	}

	/**
	 * Hashes the UTF-8 bytes of the input with MD5 and hex-encodes the 16-byte digest with
	 * commons-codec, giving 32 lowercase characters. It returns null for null input and also
	 * returns null if MD5 is unavailable, after printing the stack trace.
	 */
	@SuppressLint("NewApi")
	private String gethashstring(String hashstr) {
		if (hashstr == null)
			return null;
		String mreturn = null;
		try {
			MessageDigest md = null;
			md = MessageDigest.getInstance("MD5");
			md.reset();
			
			md.update(hashstr.getBytes(Charset.forName("UTF8")));
			mreturn = new String(Hex.encodeHex(md.digest()));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return mreturn;
	}

}
