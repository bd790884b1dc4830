package com.Valbetor.utils;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

/** Paths for files the app writes: <external storage>/Valbetor/<type folder>/<name>. */
public class StorageUtil {
	public static String getWritePath(String fileName, StorageType type) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Valbetor/" + type.folder);
		dir.mkdirs();
		return new File(dir, fileName).getPath();
	}

	/** A random UUID as 32 hex digits (no dashes). */
	public static String get32UUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
