/*
 * Shows a contact parsed from vCard text passed in the launching intent, and lets the user add it
 * to the device contacts or share it as a .vcf file. onCreate takes the "message_text" extra, or
 * the "vcardString" extra on a QR-code launch. It parses that text through
 * ContactInfo.ContactHandler and keeps the first contact in contactInfo_g, which the button
 * handlers and the on-screen rows read. The two add buttons turn phones and emails into
 * contacts-insert intent extras: the first three go into named fields and the rest become
 * ContentValues rows. The share button opens SendContactDialog_dial, which writes message_text to
 * a file and hands it to an email or SMS chooser.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.ContactInfo;
import com.Valbetor.utils.ContactInfo.EmailInfo;
import com.Valbetor.utils.ContactInfo.PhoneInfo;
import com.Valbetor.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class view_sharecontactinfo extends Activity {
	/**
	 * Tag passed to Log.d throughout the activity and its dialog.
	 */
	public static final String THIS_FILE = "view_sharecontactinfo";
	/**
	 * Contact shown and exported by this screen. It stays null until a vCard parse in onCreate or
	 * handle_qrcode sets it. The add and share handlers do nothing while it is null.
	 */
	public ContactInfo contactInfo_g=null;
	/**
	 * Raw vCard text. It is parsed in onCreate and later written unchanged to the .vcf file by the
	 * share dialog.
	 */
	public String message_text="";
	/**
	 * Builds a ContactInfo straight from intent extras rather than from vCard text, and replaces
	 * contactInfo_g with it. Types are given by position, not read from the data. The
	 * "vcardString" extra is only logged here.
	 */
	public  void handle_qrcode(Intent paramintent)
	{
		if (paramintent == null)
			return;
		String Name = paramintent.getStringExtra("username");
		ContactInfo ci = new ContactInfo(Name);
		ci.setName(Name);
		String[] Emails = paramintent.getStringArrayExtra("emaillist");

		// Email types by index: 0 gets 1, 1 gets 4 and every later one gets 2. For example, three
		// emails get types 1, 4, 2. Type 4 matches none of the 1–3 cases used by the click
		// handlers and the display loop below.
		if ((Emails != null) && (Emails.length > 0)) {
			ArrayList<EmailInfo> list = new ArrayList();
			for (int i = 0; i < Emails.length; i++) {
				EmailInfo einfo = new EmailInfo();
				if (i == 0) {
					einfo.type = 1;
				} else if (i == 1) {
					einfo.type = 4;
				} else {
					einfo.type = 2;
				}
				einfo.email=Emails[i];
				list.add(einfo);
				Log.d("view_sharecontactinfo", "handle_qrcode getEmails  -------------" + Emails[i]);
			}
			ci.setEmail(list);
		}

		String[] Phones = paramintent.getStringArrayExtra("phonelist");
		// Phone types by index: 0 gets 1, 1 gets 2 and the rest get 3. These are the same codes
		// that the handlers below map to HOME, MOBILE and WORK.
		if ((Phones != null) && (Phones.length > 0)) {
			List<PhoneInfo> plist = new ArrayList();
			for (int i = 0; i < Phones.length; i++) {
				PhoneInfo pi = new PhoneInfo();
				if (i == 0) {
					pi.type = 1;
				} else if (i == 1) {
					pi.type = 2;
				} else {
					pi.type = 3;
				}
				pi.number=Phones[i];
				plist.add(pi);
				Log.d("view_sharecontactinfo", "handle_qrcode getPhoneNumbers  -------------" + Phones[i]);
			}
			ci.setPhoneList(plist);
		}
		String vcardString = paramintent.getStringExtra("vcardString");
		Log.d("view_sharecontactinfo", "handle_qrcode vcardString  -------------" + vcardString);
		contactInfo_g = ci;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every phone and email row starts hidden. The display loops at the end of onCreate make
		// visible only the rows that receive a value, so a contact with no emails shows no email
		// section.
		setContentView(R.layout.shareconatc_view);
		LinearLayout layout = (LinearLayout) findViewById(R.id.sharecontact_phone_layout);
		layout.setVisibility(View.GONE);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.sharecontact_email_layout);
		layout1.setVisibility(View.GONE);
		layout = (LinearLayout) findViewById(R.id.sharecontact_moble_layout);
		layout.setVisibility(View.GONE);
		layout = (LinearLayout) findViewById(R.id.sharecontact_worklayout);
		layout.setVisibility(View.GONE);
		layout = (LinearLayout) findViewById(R.id.sharecontact_homelayout);
		layout.setVisibility(View.GONE);
		layout = (LinearLayout) findViewById(R.id.sharecontact_homelayout1);
		layout.setVisibility(View.GONE);
		layout = (LinearLayout) findViewById(R.id.sharecontact_homelayout2);
		layout.setVisibility(View.GONE);

		layout1 = (LinearLayout) findViewById(R.id.sharecontact_email_moble_layout);
		layout1.setVisibility(View.GONE);
		layout1 = (LinearLayout) findViewById(R.id.sharecontact_email_worklayout);
		layout1.setVisibility(View.GONE);
		layout1 = (LinearLayout) findViewById(R.id.sharecontact_email_homelayout);
		layout1.setVisibility(View.GONE);

		LinearLayout addLayout = (LinearLayout) findViewById(R.id.sharecontact_add_layout);
		LinearLayout shareLayout = (LinearLayout) findViewById(R.id.sharecontact_share_layout);
		// 获取data
		Intent intent = getIntent();
		message_text = intent.getStringExtra("message_text");
		String type = intent.getStringExtra("type");
		// A "type" extra of "O", in any case, hides both the add and share button groups, leaving
		// a read-only view.
		if ((type != null) && (type.equalsIgnoreCase("O"))) {
			addLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
		}
		String isQrcode = intent.getStringExtra("qrcode");
		String Name = intent.getStringExtra("username");
		String vcard = intent.getStringExtra("vcardString");

		// A QR-code launch replaces message_text with the vCard extra, but only when "qrcode" is
		// exactly "1" and both the username and the vCard are non-empty. Otherwise the
		// "message_text" extra is parsed as given.
		if ((isQrcode != null) && 
			(isQrcode.equals("1")) && 
			(Name != null) && 
			(Name.length() > 0) && 
			(vcard != null) && 
			(vcard.length() > 0)) {
			message_text = vcard;
		}
		
        ContactInfo.ContactHandler ch = ContactInfo.ContactHandler.getInstance();
        try {
			// Only the first parsed contact is kept; the loop breaks after one step. Any exception
			// from parsing is printed and swallowed, so contactInfo_g stays null and the buttons
			// and display loops skip their work.
			List<ContactInfo> conts = ch.GetContactsByvcard(message_text);
			Iterator<ContactInfo> iter = conts.iterator(); 
			while (iter.hasNext()) { 
				contactInfo_g = iter.next();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Button newValue = (Button) findViewById(R.id.sharecontact_new_value);
		// Creates a new contact. The contacts insert screen is given the name, phones and emails
		// of contactInfo_g to prefill.
		newValue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(contactInfo_g!=null)
				{
					Intent intent = new Intent(Intents.Insert.ACTION);
					// The directory MIME type selects the insert-new-contact form for
					// Intents.Insert.ACTION.
					intent.setType("vnd.android.cursor.dir/contact");
					intent.putExtra("name", contactInfo_g.getName());
					List<PhoneInfo> list = contactInfo_g.getPhoneList();
					ArrayList<ContentValues> data = new ArrayList();
	  		        // 1-based position in the phone list. It picks the named extra for positions
	  		        // 1–3 and sends positions beyond that into the "data" rows.
	  		        int i = 0;
					// The first three entries go into the intent extras, the rest into data rows
					for (Iterator localIterator = list.iterator(); localIterator.hasNext();) {
						 PhoneInfo UserInfo = (PhoneInfo) localIterator.next();
						i++;
						// Positions after the third have no named extra, so each becomes a Phone
						// data row. The type defaults to WORK and is overwritten when the code is
						// 1, 2 or 3. For example, phones typed 1, 2, 3, 2 give PHONE=HOME,
						// SECONDARY=MOBILE, TERTIARY=WORK and one data row with TYPE_MOBILE.
						if (i > 3) {
							ContentValues values = new ContentValues();
							values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
							values.put(Phone.TYPE, Phone.TYPE_WORK);
							if(UserInfo.type == 1)
							{
								values.put(Phone.TYPE, Phone.TYPE_HOME);
							}
							if(UserInfo.type == 2)
							{
								values.put(Phone.TYPE, Phone.TYPE_MOBILE);
							}
							if(UserInfo.type == 3)
							{
								values.put(Phone.TYPE, Phone.TYPE_WORK);
							}							
							values.put(Phone.NUMBER, UserInfo.number);
							data.add(values);
						}
						// For the named slots, a type code outside 1–3 leaves the matching
						// *_PHONE_TYPE extra unset. Only the number is passed on.
						if (i == 1) {
							intent.putExtra(Intents.Insert.PHONE, UserInfo.number);
							if(UserInfo.type== 1)
							{
								intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_HOME);
							}
							if(UserInfo.type==2)
							{
								intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
							}
							if(UserInfo.type==3)
							{
								intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_WORK);
							}
						}
						if (i == 2) {
							intent.putExtra(Intents.Insert.SECONDARY_PHONE, UserInfo.number);
							if(UserInfo.type== 1)
							{
							    intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_HOME);
							}
							if(UserInfo.type==2)
							{
								intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_MOBILE);
							}
							if(UserInfo.type==3)
							{
								intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_WORK);
							}
						}
						if (i == 3) {
							intent.putExtra(Intents.Insert.TERTIARY_PHONE, UserInfo.number);
							if(UserInfo.type== 1)
							{
							    intent.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_HOME);
							}
							if(UserInfo.type==2)
							{
								intent.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_MOBILE);
							}
							if(UserInfo.type==3)
							{
								intent.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_WORK);
							}
						}
						Log.d(THIS_FILE, "number:" + UserInfo.number + " TYPE:" + UserInfo.type + " i:" + i);
					}
					
					 // The counter restarts so that emails fill their own primary, secondary and
					 // tertiary slots, independent of how many phones there were.
					 i=0;
					for (EmailInfo itme : contactInfo_g.getEmail()) {
						i++;
						// Email rows after the third get a TYPE only for codes 1–3. A code such as
						// 4 gives a row with MIMETYPE and DATA but no TYPE.
						if (i > 3) {
							ContentValues values = new ContentValues();
							values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);

							if (itme.type == 1) {
								values.put(Email.TYPE, Email.TYPE_HOME);
							}
							if (itme.type == 2) {
								values.put(Email.TYPE, Email.TYPE_WORK);
							}
							if ((itme.type == 3)) {
								values.put(Email.TYPE, Email.TYPE_MOBILE);
							}
							values.put(Email.DATA, itme.email);
							data.add(values);
						}
						// In the named email slots, any code other than 1 or 2 falls back to
						// TYPE_MOBILE. So the type-4 email made by handle_qrcode at index 1 is
						// sent as a mobile email.
						if (i == 1) {
							intent.putExtra(Intents.Insert.EMAIL, itme.email);
							if (itme.type == 1) {
								intent.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_HOME);
							} else if (itme.type == 2) {
								intent.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_WORK);
							} else if ((itme.type == 3)) {
								intent.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_MOBILE);
							} else {
								intent.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_MOBILE);
							}
						}
						if (i == 2) {
							intent.putExtra(Intents.Insert.SECONDARY_EMAIL, itme.email);
							if (itme.type == 1) {
								intent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, Email.TYPE_HOME);
							} else if (itme.type == 2) {
								intent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, Email.TYPE_WORK);
							} else if ((itme.type == 3)) {
								intent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, Email.TYPE_MOBILE);
							} else {
								intent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, Email.TYPE_MOBILE);
							}
						}
						if (i == 3) {
							intent.putExtra(Intents.Insert.TERTIARY_EMAIL, itme.email);
							if (itme.type == 1) {
								intent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, Email.TYPE_HOME);
							} else if (itme.type == 2) {
								intent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, Email.TYPE_WORK);
							} else if ((itme.type == 3)) {
								intent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, Email.TYPE_MOBILE);
							} else {
								intent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, Email.TYPE_MOBILE);
							}
						}
					}
					// The rows go under the key "data", the same value as
					// ContactsContract.Intents.Insert.DATA. The contacts editor appends them after
					// the named extras. The list is empty when there are three or fewer phones and
					// three or fewer emails.
					intent.putParcelableArrayListExtra("data", data);

					startActivity(intent);
				}
			}
		})	;	
		
		
		Button existValue = (Button) findViewById(R.id.sharecontact_exist_value);
		// Adds to an existing contact. ACTION_INSERT_OR_EDIT with the item type lets the user pick
		// a contact to edit or create a new one. The extras are built by the same rules as the
		// new-contact handler above.
		existValue.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(contactInfo_g!=null)
				{
					Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					intent.setType("vnd.android.cursor.item/contact");
					intent.putExtra("name", contactInfo_g.getName());
					List<PhoneInfo> list = contactInfo_g.getPhoneList();
					ArrayList<ContentValues> data = new ArrayList();
					int i = 0;
					for (Iterator localIterator = list.iterator(); localIterator.hasNext();) {
						PhoneInfo UserInfo = (PhoneInfo) localIterator.next();
						i++;
						if (i > 3) {
							ContentValues values = new ContentValues();
							values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
							values.put(Phone.TYPE, Phone.TYPE_WORK);
							if(UserInfo.type == 1)
							{
								values.put(Phone.TYPE, Phone.TYPE_HOME);
							}
							if(UserInfo.type == 2)
							{
								values.put(Phone.TYPE, Phone.TYPE_MOBILE);
							}
							if(UserInfo.type == 3)
							{
								values.put(Phone.TYPE, Phone.TYPE_WORK);
							}							
							values.put(Phone.NUMBER, UserInfo.number);
							data.add(values);
						}
						if (i == 1) {
							intent.putExtra(Intents.Insert.PHONE, UserInfo.number);
							if(UserInfo.type== 1)
							{
								intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_HOME);
							}
							if(UserInfo.type==2)
							{
								intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
							}
							if(UserInfo.type==3)
							{
								intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_WORK);
							}
						}
						if (i == 2) {
							intent.putExtra(Intents.Insert.SECONDARY_PHONE, UserInfo.number);
							if(UserInfo.type== 1)
							{
							    intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_HOME);
							}
							if(UserInfo.type==2)
							{
								intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_MOBILE);
							}
							if(UserInfo.type==3)
							{
								intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_WORK);
							}
						}
						if (i == 3) {
							intent.putExtra(Intents.Insert.TERTIARY_PHONE, UserInfo.number);
							if(UserInfo.type== 1)
							{
							    intent.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_HOME);
							}
							if(UserInfo.type==2)
							{
								intent.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_MOBILE);
							}
							if(UserInfo.type==3)
							{
								intent.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_WORK);
							}
						}
						Log.d(THIS_FILE, "number:" + UserInfo.number + " TYPE:" + UserInfo.type + " i:" + i);
					}
					
					 i=0;
					for (EmailInfo itme : contactInfo_g.getEmail()) {
						i++;
						if (i > 3) {
							ContentValues values = new ContentValues();
							values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);

							if (itme.type == 1) {
								values.put(Email.TYPE, Email.TYPE_HOME);
							}
							if (itme.type == 2) {
								values.put(Email.TYPE, Email.TYPE_WORK);
							}
							if ((itme.type == 3)) {
								values.put(Email.TYPE, Email.TYPE_MOBILE);
							}
							values.put(Email.DATA, itme.email);
							data.add(values);
						}
						if (i == 1) {
							intent.putExtra(Intents.Insert.EMAIL, itme.email);
							if (itme.type == 1) {
								intent.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_HOME);
							} else if (itme.type == 2) {
								intent.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_WORK);
							} else if ((itme.type == 3)) {
								intent.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_MOBILE);
							} else {
								intent.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_MOBILE);
							}
						}
						if (i == 2) {
							intent.putExtra(Intents.Insert.SECONDARY_EMAIL, itme.email);
							if (itme.type == 1) {
								intent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, Email.TYPE_HOME);
							} else if (itme.type == 2) {
								intent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, Email.TYPE_WORK);
							} else if ((itme.type == 3)) {
								intent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, Email.TYPE_MOBILE);
							} else {
								intent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, Email.TYPE_MOBILE);
							}
						}
						if (i == 3) {
							intent.putExtra(Intents.Insert.TERTIARY_EMAIL, itme.email);
							if (itme.type == 1) {
								intent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, Email.TYPE_HOME);
							} else if (itme.type == 2) {
								intent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, Email.TYPE_WORK);
							} else if ((itme.type == 3)) {
								intent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, Email.TYPE_MOBILE);
							} else {
								intent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, Email.TYPE_MOBILE);
							}
						}
					}
					intent.putParcelableArrayListExtra("data", data);

					startActivity(intent);
				}
			}
		});
		Button share_value = (Button) findViewById(R.id.sharecontact_share_value);
		// Opens the share dialog with the raw vCard text and the contact name. The name becomes
		// the .vcf file name inside the dialog.
		share_value.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(contactInfo_g==null)
					return;
				Dialog dialog = new view_sharecontactinfo.SendContactDialog_dial(view_sharecontactinfo.this, 
						message_text,
						contactInfo_g.getName());
				dialog.getWindow();
				dialog.show();
			}
		});
		Button sendto_con = (Button) findViewById(R.id.sharecontact_send_info);
		// This button is hidden as soon as it gets its listener, so its handler is reachable only
		// if the view is shown elsewhere.
		sendto_con.setVisibility(View.GONE);
		sendto_con.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new view_sharecontactinfo.SendContactDialog_dial(view_sharecontactinfo.this, 
						message_text,
						contactInfo_g.getName());
				dialog.getWindow();
				dialog.show();
			}
		});
		// Fills the screen from the parsed contact. Phones go into five fixed row slots by
		// position, and emails go into three rows by type.
		if(contactInfo_g!=null)
		{
			 TextView tname=  (TextView)findViewById(R.id.share_contact_name);
			tname.setText(contactInfo_g.getName());
			 int i=0;
			 for (PhoneInfo pinfo : contactInfo_g.getPhoneList()) {
				 i++;
				 // Only the first five phones are shown; the loop stops at the sixth. Each
				 // position owns one row, and its label comes from the type code. For example, a
				 // first phone of type 2 lands in the home row but is labelled as a mobile phone.
				 // Codes outside 1–3 leave the layout's default label.
				 if(i>5)
				 {
					 break;
				 }			
				 LinearLayout linearlayout_all = (LinearLayout) findViewById(R.id.sharecontact_phone_layout);
				 linearlayout_all.setVisibility(View.VISIBLE);
				 TextView home = (TextView) findViewById(R.id.sharecontact_home_value);
				 TextView work = (TextView) findViewById(R.id.sharecontact_work_value);
				 TextView other = (TextView) findViewById(R.id.sharecontact_home_value1);
				 TextView other1 = (TextView) findViewById(R.id.sharecontact_home_value2);
				 TextView mobile = (TextView) findViewById(R.id.sharecontact_mobile_value);
				 Log.d(THIS_FILE, "number:" + pinfo.number + " TYPE:" + pinfo.type);
					if (i == 1) {
						LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.sharecontact_homelayout);
						linearlayout1.setVisibility(View.VISIBLE);
						
						TextView values = (TextView) findViewById(R.id.sharecontact_home_number);
						values.setText(pinfo.number);
						if(pinfo.type==1)
						{
							home.setText(R.string.share_contact_home_phone);
						}
						else if(pinfo.type==2)
						{
							home.setText(R.string.share_contact_mobile_phone);
						}
						else if(pinfo.type==3)
						{
							home.setText(R.string.share_contact_work_phone);
						}
					}
					if (i == 2) {
						LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.sharecontact_moble_layout);
						linearlayout1.setVisibility(View.VISIBLE);
						
						TextView values = (TextView) findViewById(R.id.sharecontact_mobile_number);
						values.setText(pinfo.number);
						if(pinfo.type==1)
						{
							mobile.setText(R.string.share_contact_home_phone);
						}
						else if(pinfo.type==2)
						{
							mobile.setText(R.string.share_contact_mobile_phone);
						}
						else if(pinfo.type==3)
						{
							mobile.setText(R.string.share_contact_work_phone);
						}
					}
					if (i == 3) {
						LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.sharecontact_worklayout);
						linearlayout1.setVisibility(View.VISIBLE);
						
						TextView values = (TextView) findViewById(R.id.sharecontact_work_number);
						values.setText(pinfo.number);
						
						if(pinfo.type==1)
						{
							work.setText(R.string.share_contact_home_phone);
						}
						else if(pinfo.type==2)
						{
							work.setText(R.string.share_contact_mobile_phone);
						}
						else if(pinfo.type==3)
						{
							work.setText(R.string.share_contact_work_phone);
						}
					}
					if (i == 4) {
						LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.sharecontact_homelayout1);
						linearlayout1.setVisibility(View.VISIBLE);
						
						TextView values = (TextView) findViewById(R.id.sharecontact_home_number1);
						values.setText(pinfo.number);
						if(pinfo.type==1)
						{
							other.setText(R.string.share_contact_home_phone);
						}
						else if(pinfo.type==2)
						{
							other.setText(R.string.share_contact_mobile_phone);
						}
						else if(pinfo.type==3)
						{
							other.setText(R.string.share_contact_work_phone);
						}
					}
					if (i == 5) {
						LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.sharecontact_homelayout2);
						linearlayout1.setVisibility(View.VISIBLE);
						
						TextView values = (TextView) findViewById(R.id.sharecontact_home_number2);
						values.setText(pinfo.number);
						
						if(pinfo.type==1)
						{
							other1.setText(R.string.share_contact_home_phone);
						}
						else if(pinfo.type==2)
						{
							other1.setText(R.string.share_contact_mobile_phone);
						}
						else if(pinfo.type==3)
						{
							other1.setText(R.string.share_contact_work_phone);
						}
					}
					
	        }
			 // Emails are placed by type, not by position. Type 1 goes to the home row, 2 to work,
			 // and 3 and 0 both to the mobile row. Two emails with the same type share a row, and
			 // the later one overwrites the text. Other codes, such as 4, make the email section
			 // visible but fill no row.
			 for (EmailInfo einfo : contactInfo_g.getEmail()) {
				 LinearLayout linearlayout_all = (LinearLayout) findViewById(R.id.sharecontact_email_layout);
				 linearlayout_all.setVisibility(View.VISIBLE);
				 Log.d(THIS_FILE, "email:" + einfo.email + " TYPE:" + einfo.type);
		        	if(einfo.type==1)
		        	{
		        		LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.sharecontact_email_homelayout);
		        		linearlayout1.setVisibility(View.VISIBLE);
				
		        		TextView value = (TextView) findViewById(R.id.sharecontact_email_home_number);
		        		value.setText(einfo.email);
		        	}
		        	if(einfo.type==2)
		        	{
		        		LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.sharecontact_email_worklayout);
		        		linearlayout1.setVisibility(View.VISIBLE);
				
		        		TextView value = (TextView) findViewById(R.id.sharecontact_email_work_number);
		        		value.setText(einfo.email);
		        	}
		        	if(einfo.type==3)
		        	{
		        		LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.sharecontact_email_moble_layout);
		        		linearlayout1.setVisibility(View.VISIBLE);
				
		        		TextView value = (TextView) findViewById(R.id.sharecontact_email_mobile_number);
		        		value.setText(einfo.email);				
		        	}
		        	if(einfo.type==0)
		        	{
		        		LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.sharecontact_email_moble_layout);
		        		linearlayout1.setVisibility(View.VISIBLE);
				
		        		TextView value = (TextView) findViewById(R.id.sharecontact_email_mobile_number);
		        		value.setText(einfo.email);									
		        	}				 
			 }			
		}
	}

	/**
	 * Writes the vCard to a .vcf file on external storage when created. It then offers to send
	 * that file by email or SMS, and deletes it in onStop unless it was sent.
	 */
	public class SendContactDialog_dial  extends Dialog
	implements View.OnClickListener
	{
		/**
		 * Activity context that created the dialog. It is stored, but the code reaches resources
		 * and startActivity through view_sharecontactinfo.this.
		 */
		public Context context=null;
		public String vcard="";
		/**
		 * Full path of the written .vcf file. It is set in onCreate and cleared to "" once the
		 * file is handed to a chooser, which tells onStop to keep the file.
		 */
		public String path="";
		public String username="";
		public SendContactDialog_dial(Context context, 
				String vcard,String username) {
			super(context);
			this.context = context;
			this.vcard=vcard;
			this.username = username;

		}
		/**
		 * Deletes the .vcf file when the dialog stops, for example after dismiss(). It does so
		 * only while path is still non-empty, so a file handed to a chooser is kept.
		 */
		public void onStop()
		{
			super.onStop();
			if(path!=null && path.length()>0)
			{
				File f=new File(path);
				if(f.exists())
					f.delete();
			}
		}
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.sendcontact);
			OutputStreamWriter outputStream = null;
			// The file goes in the root of external storage, named after the username. getName()
			// drops any directory part, so a username "a/b" gives "b.vcf", and a null username
			// gives "null.vcf". A second share with the same name overwrites the earlier file.
			File vcfFile = new File(Environment.getExternalStorageDirectory(),
					new File(username + ".vcf").getName());
			// path is set before writing, so even when the write fails onStop still tries to
			// delete whatever exists at that path.
			path=vcfFile.getPath();
			try {
				// The vCard is written as UTF-8. Each I/O error is printed and ignored, and the
				// writer is closed in finally whether or not the write succeeded.
				outputStream = new OutputStreamWriter(
				         new FileOutputStream(path),"UTF-8");
				outputStream.write(vcard);
				outputStream.flush();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The attributes are read here and applied only at the end, after width and height
			// have been changed.
			WindowManager.LayoutParams a = getWindow().getAttributes();
			Button mInviteCancelBtn = (Button) findViewById(R.id.sendcontact_sendemail);
			mInviteCancelBtn.setOnClickListener(this);
			
			Button no = (Button)findViewById(R.id.sendcontact_sendinfo);
			no.setOnClickListener(this);
			
			Button cancel =  (Button)findViewById(R.id.sendcontact_cancel);
			cancel.setOnClickListener(this);
			
			Log.d(THIS_FILE," getHeight:--"+view_sharecontactinfo.this.getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE," getWidth:--"+view_sharecontactinfo.this.getWindowManager().getDefaultDisplay().getWidth());
			// The dialog width is 95% of the display width; for example, 720 px gives 684 px. A
			// height of -2 is WindowManager.LayoutParams.WRAP_CONTENT, so the height follows the
			// layout's content.
			a.width = ((int)(view_sharecontactinfo.this.getWindowManager().getDefaultDisplay().getWidth() * 0.95D));
			a.height = -2;
			Log.d(THIS_FILE, " height:--" + a.height + " width:" + a.width);
			getWindow().setAttributes(a);
		}
	


		
		/**
		 * All three buttons share this listener, and every branch ends in dismiss(). Whether the
		 * file outlives the dialog depends only on whether path was cleared first.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.sendcontact_sendemail:
				{
					Log.d(THIS_FILE, " path:--" + path);
					// Email branch. The subject is the contact_name string, and the body is
					// "Username:" plus the name, followed by the email_message string.
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("plain/text");
					it.putExtra(Intent.EXTRA_SUBJECT, view_sharecontactinfo.this.getResources().getString(R.string.contact_name));
					String text="Username:"+username+"\n";
					it.putExtra(Intent.EXTRA_TEXT, text+
							view_sharecontactinfo.this.getResources().getString(R.string.email_message));
					// The chooser starts only when the file exists. Either way, the dialog is
					// dismissed; a file handed to the chooser is kept for the app that reads it.
					if(path!=null && path.length()>0)
					{
						File f=new File(path);
						if(f.exists())
						{
							Uri u = Uri.parse("file://"+path);
							it.putExtra(Intent.EXTRA_STREAM, u);
							view_sharecontactinfo.this.startActivity(Intent.createChooser(it, 
									view_sharecontactinfo.this.getResources().getString(R.string.contact_name)));
							path = "";
						}
					}
					dismiss();				
					break;
				}
				case R.id.sendcontact_sendinfo:
				{
					// SMS branch. It follows the same attach-then-clear rule as email, using an
					// empty "sms_body" and the file as EXTRA_STREAM. If the file is missing, no
					// chooser starts and the dialog just closes.
					Uri uri = Uri.parse("smsto:");

					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					if(path!=null && path.length()>0)
					{
						File f=new File(path);
						if(f.exists())
						{
							Uri u = Uri.parse("file://"+path);
							it.putExtra(Intent.EXTRA_STREAM,u);
							view_sharecontactinfo.this.startActivity(Intent.createChooser(it, 
									view_sharecontactinfo.this.getResources().getString(R.string.contact_name)));
							path = "";
						}
					}
					dismiss();				
					break;
				}				
                // Cancel and any unexpected id only dismiss. path is left set, so onStop deletes
                // the written file.
                case R.id.sendcontact_cancel:
            	default:            		
					dismiss();				
					break;
				}
		}

	}
}
