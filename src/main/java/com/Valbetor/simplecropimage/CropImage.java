/*
 * Decodes the picture in two passes, first only its size and then the pixels at a power-of-two
 * sample size, shows the result, and waits for the save or discard button. save then crops and
 * writes the bitmap already in memory, so the cropped JPEG has the sampled resolution rather than
 * the file's. Any failure to read or write finishes the screen with RESULT_CANCELED.
 */
package com.Valbetor.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.Valbetor.R;
import com.Valbetor.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crop screen: shows the picture of extra "image-path" and, on save, writes its centred largest
 * aspectX:aspectY part (the whole picture when no aspect is given; at most 512 px wide when "scale"
 * is set) as a JPEG and returns RESULT_OK with that file's "image-path". Back or cancel returns
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {
	public static final String THIS_FILE = "CropImage";
	public static final String IMAGE_PATH = "image-path";
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		// The first decode fills only outWidth and outHeight, and those sizes drive the
		// sample-size loop below.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		String path = getIntent().getStringExtra(IMAGE_PATH);
		BitmapFactory.decodeFile(path, o);
		// This must be reset, or the second decode would again return no pixels.
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		// The sample size doubles until the longer side divided by it is 2048 or less. For
		// example, 5000 px gives 5000 > 2048, then 2500 > 2048, then 1250, so the sample size is
		// 4.
		while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2048)
			o.inSampleSize *= 2;
		bitmap = path == null ? null : BitmapFactory.decodeFile(path, o);
		if (bitmap == null) {
			Log.e(THIS_FILE, "cannot read " + path);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Missing aspect extras default to 0, which leaves w and h as the whole bitmap.
		int ax = getIntent().getIntExtra("aspectX", 0), ay = getIntent().getIntExtra("aspectY", 0);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		if (ax > 0 && ay > 0) {
			// Cross-multiplying compares w/h with ax/ay. If the bitmap is wider, the width is cut;
			// otherwise the height is. For example, 1000x600 at 1:1 gives 1000 > 600, so w = 600
			// with offsets (200, 0).
			if (w * ay > h * ax)
				w = h * ax / ay;
			else
				h = w * ay / ax;
		}
		Bitmap out = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
		// The width is scaled to 512 with the height kept in proportion. A 600x600 crop becomes
		// 512x512; crops 512 wide or narrower are left as they are.
		if (getIntent().getBooleanExtra("scale", false) && w > 512)
			out = Bitmap.createScaledBitmap(out, 512, h * 512 / w, true);
		// The timestamp in the name keeps each save in its own cache file.
		File f = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try (OutputStream os = new FileOutputStream(f)) {
			out.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (Exception e) {
			Log.e(THIS_FILE, "save " + e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, f.getAbsolutePath()));
		finish();
	}
}
