package com.Valbetor.utils;

import android.content.Context;
import android.os.Environment;

import com.Valbetor.R;

/**
 * Where group and extension pictures come from and go: they are served under
 * <file_proxyaddress>/grouppic/<GroupID>/<picture name> and kept locally under
 * <external storage>/Valbetor/groupimage/<GroupID>/<picture name>.
 */
public class getimagedownaddr {
	/** The picture download base, ending with "/". */
	public static String GetdownAddr(Context context) {
		return context.getString(R.string.file_proxyaddress) + "/grouppic/";
	}

	/** The local picture folder, ending with "/". */
	public static String GetSaveLoacalAddr(Context context) {
		return Environment.getExternalStorageDirectory().getPath() + "/Valbetor/groupimage/";
	}
}
