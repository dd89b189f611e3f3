/*
 * Passes debug and error messages straight to android.util.Log under the given tag; LogListener is
 * a one-method callback type for log text.
 */
package com.netease.ad.tool;

import android.util.Log;

public class AppLog {
	public interface LogListener {
		public void getLog(String log);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
