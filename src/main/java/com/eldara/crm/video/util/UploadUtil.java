package com.eldara.crm.video.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Posts files to the server's upload servlet as multipart/form-data, one part named "file" per
 * file, and returns the reply body (the servlet answers JSON such as
 * {"rs":1,"result":[{"attachmentName":..,"attachmentPath":..,"attachmentSuffix":..}]}).
 * Callers run it off the main thread.
 */
public class UploadUtil {

	private static final String BOUNDARY = "----CrmUploadBoundary7d4a6d158c9";
	private static final String LINE_END = "\r\n";

	/**
	 * Uploads the bytes in data under the name of file.
	 * 
	 * @return the reply body, or null when the upload fails or the server does not answer 200
	 */
	public static String uploadFile(File file, ByteArrayOutputStream data, String requestUrl) {
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		try {
			connection = openConnection(requestUrl);
			out = new DataOutputStream(connection.getOutputStream());
			writePart(out, file.getName(), data);
			return finish(connection, out);
		} catch (IOException e) {
			e.printStackTrace();
			release(connection, out);
			return null;
		}
	}

	/**
	 * Uploads several files in one request. Each map holds the file name under "name" and its
	 * bytes (a ByteArrayOutputStream) under "datastream".
	 * 
	 * @return the reply body, or null when the upload fails or the server does not answer 200
	 */
	public static String uploadMultFile(List<Map<String, Object>> files, String requestUrl) {
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		try {
			connection = openConnection(requestUrl);
			out = new DataOutputStream(connection.getOutputStream());
			for (Map<String, Object> file : files) {
				writePart(out, (String) file.get("name"), (ByteArrayOutputStream) file.get("datastream"));
			}
			return finish(connection, out);
		} catch (IOException e) {
			e.printStackTrace();
			release(connection, out);
			return null;
		}
	}

	private static HttpURLConnection openConnection(String requestUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
		connection.setConnectTimeout(30 * 1000);
		connection.setReadTimeout(30 * 1000);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Charset", "UTF-8");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		return connection;
	}

	private static void writePart(DataOutputStream out, String fileName, ByteArrayOutputStream data)
			throws IOException {
		out.writeBytes("--" + BOUNDARY + LINE_END);
		out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE_END)
				.getBytes("UTF-8"));
		out.writeBytes("Content-Type: application/octet-stream" + LINE_END);
		out.writeBytes(LINE_END);
		data.writeTo(out);
		out.writeBytes(LINE_END);
	}

	/** Closes the stream and the connection of an upload that failed part way. */
	private static void release(HttpURLConnection connection, DataOutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException ignored) {
			}
		}
		if (connection != null) {
			connection.disconnect();
		}
	}

	private static String finish(HttpURLConnection connection, DataOutputStream out) throws IOException {
		out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
		out.flush();
		out.close();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				body.write(buffer, 0, length);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
