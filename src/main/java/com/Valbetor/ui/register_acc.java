/*
 * Collects a phone number, a country code and an optional project code, then opens verify_passwd
 * with them as intent extras. onCreate wires the views. A TextWatcher makes the next button
 * clickable only while the phone number is longer than three characters. The country picker
 * (CountryCode_name) reports back through onActivityResult, which updates Country_Code, the label
 * and the flag image. The "isregister" extra, read once in onCreate, decides whether goback is
 * shown, whether the back key closes the screen, and whether the flag is passed on to
 * verify_passwd.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesProviderWrapper;

public class register_acc extends Activity implements View.OnClickListener {
    public PreferencesProviderWrapper prefProviderWrapper;
    /**
     * Request code for the country picker; onActivityResult acts only when this code comes back
     * with result code 100.
     */
    public final static int REQUEST_GET_COUNTRYCODE = 999;
    public static final String THIS_FILE = "register_acc";
    public EditText ed_phonenumber,ed_projectcode;
    public Button next_bt;
    /**
     * Sent as "countrycode" on next unless the picker returns another value, which replaces it as
     * is, null included.
     */
    public String Country_Code = "852";
    public CheckBox checkbox_Service_agreement;
    /**
     * Copied from the launching intent in onCreate; only the exact value "1" changes behaviour,
     * and null or any other value is treated as unset.
     */
    public String isregister;

    public void onClick(View v) {
        int id = v.getId();
        System.out.println("getid=" + id);
        switch (id) {
            // The checkbox case runs on into the label case, so clicking either one forces the box
            // to checked; a click that would toggle it off is overridden.
            case R.id.checkbox_Service_agreement:
                checkbox_Service_agreement.setChecked(true);
            case R.id.txt_Service_agreement:
                checkbox_Service_agreement.setChecked(true);
                break;
            case R.id.goback:
                finish();
                break;
            case R.id.countrycode_txt:
            // The country label and the more button both open the picker for a result, which
            // onActivityResult handles.
            case R.id.more:
                Intent intent = new Intent(register_acc.this, CountryCode_name.class);
                startActivityForResult(intent, REQUEST_GET_COUNTRYCODE);
                break;
            case R.id.next_bt:
                Intent intent_ok = new Intent();
                if(isregister!=null&&isregister.equals("1")) intent_ok.putExtra("isregister","1");
                intent_ok.putExtra("phonenumber",ed_phonenumber.getText().toString());
                intent_ok.putExtra("countrycode",Country_Code);
                // An empty project code is sent as the literal "X", so the "projectcode" extra is
                // always present.
                if (ed_projectcode.getText().length()> 0) {
                    intent_ok.putExtra("projectcode", ed_projectcode.getText().toString());
                } else {
                    intent_ok.putExtra("projectcode", "X");
                }
                // verify_passwd is started without finishing this activity, so returning from it
                // lands back here.
                intent_ok.setClass(register_acc.this,verify_passwd.class);
                startActivity(intent_ok);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        System.out.println("login onActivityResult--->");
        if (requestCode == 108) {
            System.out.println("onActivityResult--->requestCode="+requestCode+":resultCode="+ resultCode);
        } else if (requestCode == REQUEST_GET_COUNTRYCODE && resultCode == 100) {
                    String countrycode = dataIntent.getStringExtra("countrycode");
                    String countryname = dataIntent.getStringExtra("countryname");
                    Log.d(THIS_FILE,"onActivityResult requestCode:"+requestCode + " countrycode1:"+countrycode
                            + " countryname:"+ countryname);
                    if (countryname != null) {
                        // Strips every "---" and apostrophe before display; for example "A---B'C"
                        // becomes "ABC".
                        countryname = countryname.replaceAll("---", "");
                        countryname = countryname.replaceAll("'", "");
                    }

                    // Stored before the null check below, so a null code is kept and later
                    // forwarded by next.
                    Country_Code = countrycode;
                    TextView countrycode_txt = (TextView) findViewById(R.id.countrycode_txt);
                    // The label reads name(+code); for example, name "N" and code "852" show
                    // "N(+852)".
                    countrycode_txt.setText(countryname + "(+" + countrycode + ")");
                    if(countrycode != null) {
                        ImageButton countrycode_image = (ImageButton) findViewById(R.id.conutrycode_img);
                        // The flag drawable is looked up by the name "x" plus the code, such as
                        // "x852". getIdentifier returns 0 when no such drawable exists, and in
                        // that case the current image is kept.
                        int image = this.getResources().getIdentifier("x" + countrycode, "drawable", this.getPackageName());
                        if (image > 0 && getResources().getDrawable(image) != null)
                            countrycode_image.setImageResource(image);
                    }
        }

        super.onActivityResult(requestCode, resultCode, dataIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_acc);
        prefProviderWrapper = new PreferencesProviderWrapper(this);

        checkbox_Service_agreement = (CheckBox) findViewById(R.id.checkbox_Service_agreement);
        checkbox_Service_agreement.setOnClickListener(this);
        findViewById(R.id.goback).setOnClickListener(this);

        Intent intent = getIntent();
        isregister = intent.getStringExtra("isregister");
        if(isregister!=null&&isregister.equals("1")) {
            // goback is made visible only for isregister "1"; its click finishes the activity.
            Button bl = (Button) findViewById(R.id.goback);
            bl.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.countrycode_txt).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.next_bt).setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.txt_Service_agreement);
        SpannableString content = new SpannableString(tv.getText().toString());
        // Underlines the label's whole text, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, tv.getText().toString().length(), 0);
        tv.setText(content);
        tv.setOnClickListener(this);

        ed_phonenumber = ((EditText) this.findViewById(R.id.ed_phonenumber));
        ed_projectcode = ((EditText) this.findViewById(R.id.ed_projectcode));
        next_bt = (Button) findViewById(R.id.next_bt);
        // Starts unclickable. The watcher below enables it at more than three characters: typing a
        // fourth digit enables it, and deleting back to three disables it.
        next_bt.setClickable(false);
        ed_phonenumber.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.toString().length() > 3) {
                    next_bt.setClickable(true);
                } else {
                    next_bt.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(THIS_FILE,"onKeyDown keyCode:"+ keyCode + " event:"+ event);
        // Back is consumed and does nothing unless isregister is "1"; other keys use the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isregister!=null&&isregister.equals("1")) {
                return super.onKeyDown(keyCode, event);
            }else{
                Log.d(THIS_FILE,"onKeyDown :"+ keyCode+" KEYCODE_BACK:" +KeyEvent.KEYCODE_BACK);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
