// Stand-in for the outside library com.dhc.gallery (GalleryHelper), which no registry serves.
package com.dhc.gallery;

import android.app.Activity;
import android.content.Intent;

/**
 * GalleryHelper.with(activity).type(1 camera | other picker).requestCode(n)[.singlePhoto()].execute():
 * the activity gets onActivityResult(n, RESULT_OK, data) with extra "PHOTOS" (ArrayList<String> of image
 * file paths) and, for a camera shot, "DATA" (JPEG bytes of the camera's thumbnail, when it sent one).
 */
public final class GalleryHelper {
    public static final int TYPE_PICK = 0;
    public static final int TYPE_CAMERA = 1;
    public static final String EXTRA_PHOTOS = "PHOTOS";
    public static final String EXTRA_DATA = "DATA";
    static final String EXTRA_TYPE = "com.dhc.gallery.type";
    static final String EXTRA_SINGLE = "com.dhc.gallery.single";

    private final Activity activity;
    private int type = TYPE_PICK;
    private int requestCode;
    private boolean single;

    private GalleryHelper(Activity activity) { this.activity = activity; }

    public static GalleryHelper with(Activity activity) { return new GalleryHelper(activity); }

    public GalleryHelper type(int type) { this.type = type; return this; }

    public GalleryHelper requestCode(int requestCode) { this.requestCode = requestCode; return this; }

    public GalleryHelper singlePhoto() { single = true; return this; }

    /** Opens GalleryActivity, which runs the camera or picker and answers the caller's request code. */
    public void execute() {
        activity.startActivityForResult(new Intent(activity, GalleryActivity.class)
                .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_SINGLE, single || type == TYPE_CAMERA), requestCode);
    }
}
