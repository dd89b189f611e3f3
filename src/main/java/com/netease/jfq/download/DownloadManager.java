package com.netease.jfq.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

/**
 * Starts DownloadTasks and hands their DownloadMsgs, on the main thread, to the
 * DownloadNotificationDealer named in each task's Bundle.
 */
public class DownloadManager {
	static final int DOWNLOAD_MSG_START_CUSTOMTASK = 0x0f000001;

	private final Context mContext;
	private final Handler mTaskHandler;
	private int mLastId;

	public DownloadManager(Context context) {
		mContext = context.getApplicationContext();
		mTaskHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				DownloadMsg msg = (DownloadMsg) m.obj;
				DownloadTask task = msg.task;
				task.mLastDownloadMsg = msg;
				if (msg.what == DOWNLOAD_MSG_START_CUSTOMTASK) {
					task.handleDownloadMsg(msg);
				} else if (task.mNotificationDealer != null) {
					task.mNotificationDealer.deal(mContext, task.mId, task.mWhen, task.mShowName, msg);
				}
			}
		};
	}

	/**
	 * Starts downloading what the Bundle names (url, saveFile, notification_title, url_dealer,
	 * file_dealer, notification_dealer). The returned task's cancel() stops it.
	 */
	public DownloadTask download(Bundle down) {
		DownloadTask task = new DownloadTask(down, mContext, this, ++mLastId);
		task.prepareDownload();
		task.startDownload();
		return task;
	}

	Handler getTaskHandler() {
		return mTaskHandler;
	}

	static DownloadNotificationDealer getDownloadNotificationDealer(Context context, String className) {
		return newInstance(context, className, DownloadNotificationDealer.class);
	}

	static CustomDownloadTask getCustomDownloadTask(Context context, String className) {
		return newInstance(context, className, CustomDownloadTask.class);
	}

	static DownloadUrlDealer getDownloadUrlDealer(Context context, String className) {
		return newInstance(context, className, DownloadUrlDealer.class);
	}

	static DownloadFileDealer getDownloaderFileDealer(Context context, String className) {
		return newInstance(context, className, DownloadFileDealer.class);
	}

	private static <T> T newInstance(Context context, String className, Class<T> type) {
		if (TextUtils.isEmpty(className)) {
			return null;
		}
		try {
			return type.cast(context.getClassLoader().loadClass(className).newInstance());
		} catch (Exception e) {
			return null;
		}
	}

	/** Hears every message of a task but the start of a custom task, on the main thread. */
	public interface DownloadNotificationDealer {
		/**
		 * Shows the task's notification: id is its notification id, when its time and title its
		 * title. msg.what is 0 progress (obj a DownloadProgressData), 1 done (obj the file's path
		 * or null), 2 cancelled, 3 failed, 4 network error or 5 storage unmounted.
		 */
		void deal(Context context, int id, long when, String title, DownloadMsg msg);
	}

	/** Rewrites the URL before the download; an empty result fails the task. */
	public interface DownloadUrlDealer {
		String deal(Context context, String url);
	}

	/** Checks the downloaded file; false fails the task. */
	public interface DownloadFileDealer {
		boolean deal(Context context, File file);
	}

	/**
	 * Does a task's work in place of the HTTP download. It is started on the main thread and
	 * reports through DownloadTask.sendMessage(mTask, ...).
	 */
	public static abstract class CustomDownloadTask {
		protected Context mContext;
		protected DownloadTask mTask;

		public abstract void onStart();

		// A URL that is not http:// or https:// is the class name of the custom task that takes it over.
		static String getCustomDownloadTaskClassName(String url) {
			if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
				return null;
			}
			return url;
		}
	}

	public static class DownloadMsg {
		public int what;
		public DownloadTask task;
		public Object obj;

		// The manager is not kept: the task already knows it.
		public DownloadMsg(DownloadManager dm) {
		}
	}

	public static class DownloadProgressData {
		public long totolSize;
		public long downloadSize;
	}
}
