/*
 * Sets the placeholder image on the calling thread, then, only for a caller known to be in the
 * phone book, reads and decodes the contact's photo on a new thread. The decoded bitmap goes back
 * to the view through post.
 */
package com.Valbetor.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.Valbetor.models.CallerInfo;

import java.io.InputStream;

/** Shows a caller's phone-book photo in an ImageView, read off the main thread. */
public class ContactsAsyncHelper {
	private static final String THIS_FILE = "ContactsAsyncHelper";

	/** Shows the placeholder at once, then the contact's photo when it has one. */
	public static void updateImageViewWithContactPhotoAsync(final Context context, final ImageView imageView,
			final CallerInfo ci, int placeholderImageResource) {
		// The placeholder is set before the early return, so a null or unknown caller still shows
		// it.
		imageView.setImageResource(placeholderImageResource);
		if (ci == null || !ci.contactExists) return;
		new Thread() {
			public void run() {
				Bitmap bmp = null;
				try {
					InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
							ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ci.personId));
					if (in != null) {
						bmp = BitmapFactory.decodeStream(in);
						in.close();
					}
				} catch (Exception e) {
					Log.e(THIS_FILE, "photo of " + ci.name, e);
				}
				final Bitmap photo = bmp;
				// Only a decoded photo replaces the placeholder, so a missing photo or a failed
				// read leaves the placeholder. post is needed because a view may only be changed
				// on its UI thread.
				if (photo != null) imageView.post(new Runnable() {
					public void run() { imageView.setImageBitmap(photo); }
				});
			}
		}.start();
	}
}
