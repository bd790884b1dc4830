package com.Valbetor.utils;

import java.io.File;

public class OperationFileHelper {
	/** Deletes a file, or a folder with everything in it. */
	public static void RecursionDeleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children) RecursionDeleteFile(f);
		}
		file.delete();
	}
}
