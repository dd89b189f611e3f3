/*
 * Runs one HTTP GET or POST described by an HttpRequestData and returns the whole body as an
 * in-memory stream. Timeouts, I/O failures and non-2xx status codes become this package's three
 * checked exceptions. Once opened, the connection is disconnected on every path.
 */
package com.netease.ad.comm.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpEngine {
	/**
	 * 20 seconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * Status of the last response; it keeps its old value when a request fails before a status is
	 * read.
	 */
	public int httpCode = 0;
	private String cookie = null;

	public static HttpEngine create() {
		return new HttpEngine();
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	// 用 HttpURLConnection，系统的 http.proxyHost/http.proxyPort 设置照样生效
	public InputStream executeHttpRequest(HttpRequestData data)
			throws NetworkTimeoutException, NetworkErrorException,
			ServerErrorException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(data.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// An empty cookie string sends no Cookie header.
			if (cookie != null && cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (!data.isGet()) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				// A POST with null data still sends an empty body.
				if (data.getPostData() != null) {
					os.write(data.getPostData());
				}
				os.close();
			}
			httpCode = conn.getResponseCode();
			// Any status outside 200–299, such as 304 or 404, throws before the body is read, with
			// the code and URL in the message.
			if (httpCode < 200 || httpCode >= 300) {
				throw new ServerErrorException("http " + httpCode + " " + data.getUrl());
			}
			// 整个读进内存，连接随即关闭
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			// The body is fully read before the finally block disconnects, which is what lets
			// callers use the stream afterwards.
			return new ByteArrayInputStream(bos.toByteArray());
		} catch (SocketTimeoutException e) {
			throw new NetworkTimeoutException(e.toString());
		} catch (IOException e) {
			throw new NetworkErrorException(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
