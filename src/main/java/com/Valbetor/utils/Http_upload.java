package com.Valbetor.utils;

import android.content.Context;

import com.Valbetor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File upload to the file server R.string.file_proxyaddress (the back end's /file/ store).
 *
 * URL convention (shared by Http_upload, HttpDownLoad and the back end):
 * - upload: POST the file's raw bytes to {@code <file_proxyaddress>/<remote path>}; a 2xx reply
 *   means stored (the reply is JSON with RetCode "00" and the file's url).
 * - download: GET {@code <file_proxyaddress>/<remote path>} (HttpDownLoad, any URL).
 * - repeated slashes in a path count as one ("file//2024/05/x" is "file/2024/05/x").
 * - chat files: remote path {@code yyyy/MM/<local file name without .mp3, .mp4, .jpg>}, the URL
 *   the chat puts in its messages (xmppsetting.sendfileToserver, groupchat thumbnail);
 *   group chat pictures: {@code <dir><local file name>} (EditGroup: "/grouppicture/");
 *   cloud group pictures: {@code grouppic/<GroupID>/<name>} (getimagedownaddr; uploaded by request 200044).
 */
public class Http_upload {
	private static final String THIS_FILE = "Http_upload";

	/** Uploads a chat file; 0 = stored, -1 = failed. */
	public static int UpLoadFileToServer(String filePath, Context context) {
		String name = new File(filePath).getName().replace(".mp3", "").replace(".mp4", "").replace(".jpg", "");
		String month = new SimpleDateFormat("yyyy/MM/").format(new Date());
		return upload(filePath, context.getString(R.string.file_proxyaddress) + "/" + month + name);
	}

	/** Uploads a picture into the folder dir of the file server; 0 = stored, -1 = failed. */
	public static int UpLoadPicToServer(String filePath, Context context, String dir) {
		return upload(filePath, context.getString(R.string.file_proxyaddress) + "/" + dir + new File(filePath).getName());
	}

	static int upload(String filePath, String url) {
		HttpURLConnection c = null;
		try (InputStream in = new FileInputStream(filePath)) {
			c = HttpDownLoad.open(url);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			c.setFixedLengthStreamingMode(new File(filePath).length());
			try (OutputStream out = c.getOutputStream()) {
				HttpDownLoad.copy(in, out);
			}
			int code = c.getResponseCode();
			Log.d(THIS_FILE, "upload " + filePath + " -> " + url + ": " + code);
			return code / 100 == 2 ? 0 : -1;
		} catch (IOException e) {
			Log.e(THIS_FILE, "upload " + filePath + " -> " + url + ": " + e);
			return -1;
		} finally {
			if (c != null) c.disconnect();
		}
	}
}
