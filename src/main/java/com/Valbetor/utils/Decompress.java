/*
 * Extracts each zip entry into the destination, resolving every path canonically and skipping
 * entries that don't resolve inside it. unzip and UnZip3 both go through unzip1 but log I/O errors
 * instead of throwing them.
 */
package com.Valbetor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip file (a sticker pack) into a folder; entries that would land outside it are skipped. */
public class Decompress {
	public String zipFile;
	public String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() {
		UnZip3(zipFile, location);
	}

	/** Errors are logged. */
	public void UnZip3(String zip, String dest) {
		try {
			unzip1(zip, dest);
		} catch (IOException e) {
			Log.e("Decompress", "unzip " + zip, e);
		}
	}

	public void unzip1(String zip, String dest) throws IOException {
		File root = new File(dest).getCanonicalFile();
		root.mkdirs();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			byte[] buf = new byte[8192];
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				File f = new File(root, e.getName()).getCanonicalFile();
				// The appended separator keeps a sibling such as packs2 from passing as inside
				// packs. An entry like ../x resolves above root and is skipped, as is one naming
				// root itself.
				if (!f.getPath().startsWith(root.getPath() + File.separator)) continue;
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so each entry is copied separately.
					for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
				}
			}
		}
	}
}
