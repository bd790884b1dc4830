package com.Valbetor.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class openfilelist {
	/** Full paths of the files directly in dir, by name; empty if dir is no folder. */
	public List<String> GetFiles(String dir) {
		List<String> list = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files == null) return list;
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile()) list.add(f.getPath());
		}
		return list;
	}
}
