/*
 * Tells whether external storage is mounted with read and write access.
 */
package com.netease.util;

import android.os.Environment;

public class SystemUtils {
	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
