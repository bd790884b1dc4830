package com.Valbetor.utils;

/** Kinds of local storage folders (see StorageUtil.getWritePath). */
public enum StorageType {
	TYPE_TEMP("temp/");

	final String folder;

	StorageType(String folder) {
		this.folder = folder;
	}
}
