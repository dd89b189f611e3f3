/*
 * Downloads a file from a URL into the APK cache directory as temp.apk and shows a status-bar
 * notification when the task starts. It overrides doInBackground to use HttpURLConnection directly
 * instead of HttpEngine. A 200 OK body is streamed to disk through parseResponse, which returns a
 * DownLoadResponse whose file field points at the saved file. The inherited onPostExecute hands
 * that result to the listener.
 */
package com.netease.ad.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.ad.AdManager;
import com.netease.ad.comm.net.HttpRequestData;
import com.netease.ad.document.AdImgCache;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.DownLoadResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdDownLoadRequester extends AbstractAdRequester {
	String appName = "";
	boolean writing = false;
	private NotificationManager mNotificationManager;
	/**
	 * The context is taken from AdManager when the requester is constructed; it is used for the
	 * notification service and the intent.
	 */
	private Context host = AdManager.getInstance().getContent();

	HttpRequestData data = new HttpRequestData();

	/**
	 * Only the URL is kept; the user agent, content disposition, MIME type and length arguments
	 * are not used.
	 */
	public AdDownLoadRequester(String urlp, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		data.setUrl(urlp);
	}
	
	public AdDownLoadRequester(String urlp){
		this(urlp,null,null,null,0);
	}

	@Override
	HttpRequestData createData() {
		return data;
	}

	@Override
	AdResponse parseResponse(InputStream in) {
		DownLoadResponse res = new DownLoadResponse();
		// The writing flag skips the write while a write is already under way on this instance; in
		// that case the response carries no file.
		if (!writing) {
			FileOutputStream fos = null;
			try {
				writing = true;
				String tempDir = AdImgCache.getDirPath(AdImgCache.TYPE_APK);
				File outputFile = new File(tempDir + File.separator
						+ "temp.apk");
				// Any earlier download is deleted first, so each run replaces the previous
				// temp.apk.
				if (outputFile.exists()) {
					outputFile.delete();
				}
				outputFile.createNewFile();
				fos = new FileOutputStream(outputFile);
				byte[] bt = new byte[1024];
				int i = 0;
				// Copies in 1 KB chunks until read returns 0 or -1.
				while ((i = in.read(bt)) > 0) {
					fos.write(bt, 0, i);
				}
				fos.flush();
				// iResult 0 marks success; either I/O failure sets -1 and leaves file unset.
				res.iResult = 0;
				res.file = outputFile;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				res.iResult = -1;
			} catch (IOException e) {
				e.printStackTrace();
				res.iResult = -1;
			} finally {
				try {
					if (fos != null)
						fos.close();
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		writing = false;
		return res;
	}

	@Override
	protected void onPreExecute() {
		showNotification();
		super.onPreExecute();
	}

	private void showNotification() {
		mNotificationManager = (NotificationManager) host
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = android.R.drawable.btn_star;
		CharSequence tickerText = "正在下载";
		long when = System.currentTimeMillis();
		CharSequence contentTitle = "示例广告平台";
		CharSequence contentText = "已下载";
		// Tapping the notification reopens the host's own activity class, reusing the top instance
		// through FLAG_ACTIVITY_SINGLE_TOP. The fixed id 999 means a later download replaces this
		// notification instead of adding another.
		Intent notificationIntent = new Intent(host, host.getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(host, 0,
				notificationIntent, 0);
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动消失

		notification.setLatestEventInfo(host, contentTitle, contentText,
				contentIntent);
		mNotificationManager.notify(999, notification);
	}

	@Override
	protected AdResponse doInBackground(HttpRequestData... params) {
		// Starts as a failure with code -1, which is what the listener receives for any non-200
		// status.
		AdResponse result = new AdResponse(-1);
		if (params != null) {
			HttpRequestData p = params[0];
			HttpURLConnection conn = null;
			try {
				URL url = new URL(p.getUrl());
				if (url != null) {
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						result = parseResponse(is);
					}
				}
			} catch (MalformedURLException e) {
				result = new AdResponse(e);
			} catch (IOException e) {
				result = new AdResponse(e);
			} finally {
				if (conn != null) {
					// Disconnecting in finally releases the connection whether parsing succeeded
					// or threw.
					conn.disconnect();
				}
			}
		}
		return result;

	}

	@Override
	protected void onPostExecute(AdResponse result) {
		super.onPostExecute(result);
	}
}
