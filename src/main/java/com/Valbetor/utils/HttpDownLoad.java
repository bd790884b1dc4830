package com.Valbetor.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET of files and texts (URL convention: see Http_upload). A downloaded file is saved in the
 * given folder under the URL's last path segment (nameHint if the URL has none), which is what the
 * callers' local caches look for; the methods return that name, or null if the download failed.
 */
public class HttpDownLoad {
	private static final String THIS_FILE = "HttpDownLoad";

	public static String downloadPicByhttp(String url, String dir, String nameHint) {
		return download(url, dir, nameHint);
	}

	public static String downloadFileByhttp(String url, String dir, String nameHint) {
		return download(url, dir, nameHint);
	}

	public static String GetHttp_Strickerimage_String(String url, String dir, String nameHint) {
		return download(url, dir, nameHint);
	}

	/** The body of url as UTF-8 text. */
	public static String GetHttp_proxy_String(String url) throws IOException {
		HttpURLConnection c = open(url);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}

	static String download(String url, String dir, String nameHint) {
		if (url == null || url.length() == 0 || dir == null) return null;
		String name = url.replaceFirst("[?#].*", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0) name = nameHint;
		File folder = new File(dir);
		folder.mkdirs();
		File part = new File(folder, name + ".part");
		HttpURLConnection c = null;
		try {
			c = open(url);
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				copy(in, out);
			}
			if (!part.renameTo(new File(folder, name))) throw new IOException("cannot save " + name);
			return name;
		} catch (IOException e) {
			Log.e(THIS_FILE, "download " + url + ": " + e);
			part.delete();
			return null;
		} finally {
			if (c != null) c.disconnect();
		}
	}

	/** Opens url with repeated slashes in its path made one (bases end with "/", paths may start with one). */
	static HttpURLConnection open(String url) throws IOException {
		URL u = new URL(url);
		u = new URL(u.getProtocol(), u.getHost(), u.getPort(), u.getFile().replaceAll("/{2,}", "/"));
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		return c;
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
	}
}
