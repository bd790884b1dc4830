// Stand-in for the outside library com.dhc.gallery (GalleryHelper), which no registry serves.
package com.dhc.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Invisible go-between started by GalleryHelper: starts ACTION_IMAGE_CAPTURE (type 1) or ACTION_PICK /
 * ACTION_GET_CONTENT image/* (otherwise), turns the answer into image files and returns their paths as
 * "PHOTOS". Must be declared in the app manifest.
 */
public class GalleryActivity extends Activity {
    private static final int REQ = 1;
    private String shotPath;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) { shotPath = state.getString("shot"); return; }
        Intent i;
        if (getIntent().getIntExtra(GalleryHelper.EXTRA_TYPE, GalleryHelper.TYPE_PICK) == GalleryHelper.TYPE_CAMERA) {
            i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            shotPath = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(shotPath)));
        } else {
            i = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (i.resolveActivity(getPackageManager()) == null)
                i = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            if (!getIntent().getBooleanExtra(GalleryHelper.EXTRA_SINGLE, false)) i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(i, REQ);
        } catch (ActivityNotFoundException | SecurityException e) {
            cancel();
        } catch (RuntimeException fileUriRefused) { // newer targets refuse file: Uris; the camera then sends a thumbnail
            i.removeExtra(MediaStore.EXTRA_OUTPUT);
            try { startActivityForResult(i, REQ); } catch (RuntimeException e) { cancel(); }
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putString("shot", shotPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ) return;
        ArrayList<String> photos = new ArrayList<>();
        Intent result = new Intent();
        if (resultCode == RESULT_OK) {
            try {
                if (shotPath != null) {
                    File f = new File(shotPath);
                    Bitmap thumb = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                    if (thumb != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        thumb.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                        result.putExtra(GalleryHelper.EXTRA_DATA, bytes.toByteArray());
                        if (f.length() == 0) try (OutputStream o = new FileOutputStream(f)) { bytes.writeTo(o); }
                    }
                    if (f.length() > 0) photos.add(shotPath);
                } else if (data != null) {
                    ClipData clip = data.getClipData();
                    if (clip != null) for (int k = 0; k < clip.getItemCount(); k++) addPicked(clip.getItemAt(k).getUri(), photos);
                    else addPicked(data.getData(), photos);
                }
            } catch (Exception ignored) { } // unreadable image: answered as cancelled below
        }
        if (photos.isEmpty()) { cancel(); return; }
        setResult(RESULT_OK, result.putStringArrayListExtra(GalleryHelper.EXTRA_PHOTOS, photos));
        finish();
    }

    /** A file: Uri is used as is; any other Uri is copied into the cache directory. */
    private void addPicked(Uri uri, ArrayList<String> photos) throws Exception {
        if (uri == null) return;
        if ("file".equals(uri.getScheme())) { photos.add(uri.getPath()); return; }
        String mime = null;
        try { mime = getContentResolver().getType(uri); } catch (RuntimeException ignored) { } // only names the file
        String ext = mime != null && mime.endsWith("png") ? ".png" : mime != null && mime.endsWith("gif") ? ".gif" : ".jpg";
        File f = new File(getCacheDir(), "PICK_" + System.currentTimeMillis() + "_" + photos.size() + ext);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream o = new FileOutputStream(f)) {
            if (in == null) return;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        }
        photos.add(f.getAbsolutePath());
    }
}
