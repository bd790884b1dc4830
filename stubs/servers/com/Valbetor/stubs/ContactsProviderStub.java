// Stand-in for Android's contacts provider (ContactsContract, authority com.android.contacts): the host's
// phone book, which Robolectric does not have. Real SQLite tables (contacts, data) answer the queries and
// inserts the app makes: phones (Phone.CONTENT_URI), phone lookup, contact photo, contact as vCard,
// raw-contact and data inserts. Registered by the tests and the start runner as the host would.
package com.Valbetor.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

public class ContactsProviderStub extends ContentProvider {
	private static final int RAW = 1, DATA = 2, PHONES = 3, LOOKUP = 4, PHOTO = 5, VCARD = 6;
	private static final UriMatcher M = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		M.addURI(a, "raw_contacts", RAW);
		M.addURI(a, "data", DATA);
		M.addURI(a, "data/phones", PHONES);
		M.addURI(a, "data/phones/filter/*", PHONES);
		M.addURI(a, "phone_lookup/*", LOOKUP);
		M.addURI(a, "contacts/#/photo", PHOTO);
		M.addURI(a, "contacts/as_vcard/*", VCARD);
	}
	private SQLiteDatabase db;

	/** Registers a fresh provider for ContactsContract.AUTHORITY in the running Robolectric host. */
	public static ContactsProviderStub register() {
		return Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
	}

	/** Puts a contact in the phone book: its name and mobile numbers; returns its contact id. */
	public static long add(ContentResolver cr, String name, String... numbers) {
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(Data.CONTENT_URI, v);
		for (String n : numbers) {
			v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			v.put(Phone.NUMBER, n);
			v.put(Phone.TYPE, Phone.TYPE_MOBILE);
			cr.insert(Data.CONTENT_URI, v);
		}
		return id;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, sort_key TEXT,"
				+ " photo_id INTEGER, lookup TEXT, custom_ringtone TEXT, photo BLOB)");
		db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 INTEGER, data3 TEXT, min_match TEXT)");
		String join = " FROM data JOIN contacts ON contacts._id = contact_id WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
		db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, display_name, sort_key, photo_id, lookup,"
				+ " custom_ringtone, data1, data2, data3, mimetype, min_match" + join);
		db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type,"
				+ " data3 AS label, photo_id, lookup, custom_ringtone, min_match" + join);
		return true;
	}

	/** The last 7 digits, as the real provider's loose number match compares them. */
	private static String minMatch(String number) {
		String d = number == null ? "" : number.replaceAll("[^0-9]", "");
		return d.length() > 7 ? d.substring(d.length() - 7) : d;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		switch (M.match(uri)) {
			case PHONES:
				if (uri.getPathSegments().size() > 3) {
					selection = "display_name LIKE ?";
					args = new String[] { "%" + uri.getLastPathSegment() + "%" };
				}
				return db.query("phones", projection, selection, args, null, null, sortOrder);
			case LOOKUP:
				return db.query("phone_lookup", projection, "min_match = ?",
						new String[] { minMatch(uri.getLastPathSegment()) }, null, null, null);
			case PHOTO:
				return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ? AND photo IS NOT NULL",
						new String[] { uri.getPathSegments().get(1) });
			case DATA:
				return db.query("data", projection, selection, args, null, null, sortOrder);
			default:
				// An unmatched URI gives null in this stub, unlike Android's contacts provider,
				// which throws IllegalArgumentException for an unknown URI.
				return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues v) {
		switch (M.match(uri)) {
			case RAW: {
				ContentValues c = new ContentValues();
				c.put("custom_ringtone", v.getAsString(RawContacts.CUSTOM_RINGTONE));
				// Each raw contact becomes its own row in contacts, so the raw contact id doubles
				// as the contact id; the real provider keeps raw contacts apart from the
				// aggregated contacts built from them.
				long id = db.insert("contacts", null, c);
				c.clear();
				c.put("lookup", "lookup" + id);
				db.update("contacts", c, "_id = " + id, null);
				return ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
			}
			case DATA: {
				long contact = v.getAsLong(Data.RAW_CONTACT_ID);
				String mime = v.getAsString(Data.MIMETYPE);
				ContentValues c = new ContentValues();
				c.put("contact_id", contact);
				c.put("mimetype", mime);
				c.put("data1", v.getAsString(Data.DATA1));
				c.put("data2", v.getAsInteger(Data.DATA2));
				c.put("data3", v.getAsString(Data.DATA3));
				c.put("min_match", minMatch(v.getAsString(Data.DATA1)));
				long id = db.insert("data", null, c);
				c.clear();
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					c.put("display_name", v.getAsString(StructuredName.DISPLAY_NAME));
					c.put("sort_key", v.getAsString(StructuredName.DISPLAY_NAME));
				} else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
					c.put("photo", v.getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO));
					c.put("photo_id", id);
				}
				if (c.size() > 0) db.update("contacts", c, "_id = " + contact, null);
				return ContentUris.withAppendedId(Data.CONTENT_URI, id);
			}
			default:
				return null;
		}
	}

	/** contacts/as_vcard/<lookup>: the contact as vCard 2.1 text, as the real provider exports it (length not declared). */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
		if (M.match(uri) != VCARD) return null;
		ContactStruct c = new ContactStruct();
		String id = null;
		try (Cursor k = db.rawQuery("SELECT _id, display_name FROM contacts WHERE lookup = ?", new String[] { uri.getLastPathSegment() })) {
			if (!k.moveToFirst()) return null;
			id = k.getString(0);
			c.name = k.getString(1);
		}
		try (Cursor d = db.rawQuery("SELECT mimetype, data1, data2 FROM data WHERE contact_id = ?", new String[] { id })) {
			while (d.moveToNext()) {
				if (Phone.CONTENT_ITEM_TYPE.equals(d.getString(0))) c.addPhone(d.getInt(2), d.getString(1), null, false);
				else if (Email.CONTENT_ITEM_TYPE.equals(d.getString(0)))
					c.addContactmethod(ContactStruct.KIND_EMAIL, d.getInt(2) == Email.TYPE_MOBILE ? 0 : d.getInt(2), d.getString(1),
							d.getInt(2) == Email.TYPE_MOBILE ? "CELL" : null, false);
			}
		}
		try {
			File f = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
			try (FileOutputStream o = new FileOutputStream(f)) {
				o.write(new VCardComposer().createVCard(c, VCardComposer.VERSION_VCARD21_INT).getBytes("UTF-8"));
			}
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
			f.delete();
			return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH); // no length is declared, as with the provider's pipe
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getType(Uri uri) { return null; }

	@Override
	public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }

	/**
	 * Removes nothing and reports 0 rows, unlike the real provider, which deletes the matching
	 * rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] args) { return 0; }
}
