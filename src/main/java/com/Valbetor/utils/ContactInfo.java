package com.Valbetor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.List;

import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardParser;

/**
 * One contact read from a shared vCard: its name, phones and e-mails. The type codes are
 * a_vcard's: phones 1 home, 2 mobile, 3 work (4-7 fax/pager/other); e-mails 1 home, 2 work, 3 other, 0 custom.
 */
public class ContactInfo {
	private String name;
	private List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
	private List<EmailInfo> email = new ArrayList<EmailInfo>();

	public ContactInfo(String name) {
		this.name = name;
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public List<PhoneInfo> getPhoneList() { return phoneList; }

	public void setPhoneList(List<PhoneInfo> phoneList) { this.phoneList = phoneList; }

	public List<EmailInfo> getEmail() { return email; }

	public void setEmail(List<EmailInfo> email) { this.email = email; }

	public static class PhoneInfo {
		public int type;
		public String number;
	}

	public static class EmailInfo {
		public int type;
		public String email;
	}

	public static class ContactHandler {
		private static ContactHandler instance = new ContactHandler();

		public static ContactHandler getInstance() { return instance; }

		/** Every card of the text, in order. Throws on text that is not a vCard. */
		public List<ContactInfo> GetContactsByvcard(String vcard) throws Exception {
			VDataBuilder builder = new VDataBuilder();
			new VCardParser().parse(vcard, "UTF-8", builder);
			List<ContactInfo> list = new ArrayList<ContactInfo>();
			for (VNode node : builder.vNodeList) {
				ContactStruct cs = ContactStruct.constructContactFromVNode(node, 0);
				ContactInfo ci = new ContactInfo(cs.name == null ? "" : cs.name);
				for (ContactStruct.PhoneData p : cs.phoneList) {
					PhoneInfo pi = new PhoneInfo();
					pi.type = p.type;
					pi.number = p.data;
					ci.phoneList.add(pi);
				}
				for (ContactStruct.ContactMethod m : cs.contactmethodList) {
					if (m.kind != ContactStruct.KIND_EMAIL) continue;
					EmailInfo ei = new EmailInfo();
					ei.type = m.type;
					ei.email = m.data;
					ci.email.add(ei);
				}
				list.add(ci);
			}
			return list;
		}

		/** Writes the contact into the phone book: a raw contact with its name, phones and e-mails. */
		public void addvcaedContacts(Context context, ContactInfo info) {
			ContentValues values = new ContentValues();
			Uri raw = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
			long rawId = Long.parseLong(raw.getLastPathSegment());
			insert(context, rawId, StructuredName.CONTENT_ITEM_TYPE, info.getName(), 0);
			for (PhoneInfo p : info.getPhoneList()) insert(context, rawId, Phone.CONTENT_ITEM_TYPE, p.number, p.type);
			// a_vcard's e-mail codes 1 home, 2 work, 3 other are the provider's; its 0 (custom, e.g. CELL) is mobile
			for (EmailInfo e : info.getEmail()) insert(context, rawId, Email.CONTENT_ITEM_TYPE, e.email, e.type == 0 ? Email.TYPE_MOBILE : e.type);
		}

		private void insert(Context context, long rawId, String mimetype, String value, int type) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, mimetype);
			values.put(Data.DATA1, value);
			if (type != 0) values.put(Data.DATA2, type);
			context.getContentResolver().insert(Data.CONTENT_URI, values);
		}
	}
}
