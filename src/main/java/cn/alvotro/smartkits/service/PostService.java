/*
 * Sends blocking HTTP POST requests and returns the response body as a UTF-8 string. Both public
 * methods open a connection through open, write the body, then pass the connection to read. read
 * rejects any status other than 200 and disconnects whether it succeeds or throws. getPost sends a
 * form body, and getPostByFile wraps one file in a single multipart part named file.
 */
package cn.alvotro.smartkits.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 阻塞式 POST 请求（在子线程中调用）：表单请求与单文件上传，返回服务器应答的原文
 */
public class PostService {

	/**
	 * Applied to both connect and read, 10 000 ms each.
	 */
	private static final int TIMEOUT = 10 * 1000;// 超时时间
	/**
	 * Must match the Content-Type header and both delimiter lines written in getPostByFile.
	 */
	private static final String BOUNDARY = "----smartkitsFormBoundary";

	/** 表单提交，body 形如 "phone=138..." */
	public static String getPost(String body, String url) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// The body is sent as given, so callers must URL-encode the values.
		out.write(body.getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	/** 以 multipart/form-data 上传文件（字段名 file），返回服务器应答 */
	public static String getPostByFile(String filePath, String url) throws IOException {
		File file = new File(filePath);
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		out.write(("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		// Streams the file in 8 KB chunks rather than loading it whole.
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// The closing delimiter adds "--" after the boundary; without it the multipart body is
		// unterminated.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			// Any code but 200, including other 2xx codes, raises an IOException such as "HTTP
			// 500".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs on success and on every exception path.
			conn.disconnect();
		}
	}
}
