/*
 * A file cache for ad images that works like an approximate LRU. Files live in an "adcache"
 * directory on external storage when an SD card is present, otherwise under the app's internal
 * files directory, with "ads" for images and "apk" for packages. Each successful read resets a
 * file's modified time. When more than 100 files are counted before a save, the oldest 20% by
 * modified time are deleted. iFileCount is computed when the class loads and again after each
 * successful save.
 */
package com.netease.ad.document;

import android.os.Environment;

import com.netease.ad.AdManager;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class AdImgCache {
	private static final String TAG = "AdImgCache";
	public static final int TYPE_ITEM_PIC = 0;
	public static final int TYPE_APK = 2;
	/**
	 * Share of cached files deleted in one eviction pass, rounded to the nearest whole file.
	 */
	public static final float DEL_ITEM_FACTOR = 0.2f; // 每次按简单LRU策略删除20%的图片(文件)
	private static final int MAX_PIC_NUM = 100; // 最大文件数量
	/**
	 * removeLocal does not update this count; it is refreshed only after a successful save.
	 */
	private static int iFileCount;
	static {
		iFileCount = Counts();
	}

	/**
	 * Counts the entries in the image directory.
	 */
	private static int Counts() {
		String path = getDirPath(TYPE_ITEM_PIC);
		File dir = new File(path);
		if (dir.exists()) {
			return dir.listFiles().length;
		} else {
			return 0;
		}
	}

	public static InputStream getLocalImage(String name) {
		return getLocalImage(TYPE_ITEM_PIC, name);
	}

	private static void removeLocal() {
		removeLocal(TYPE_ITEM_PIC);
	}

	/**
	 * Example: with 101 files counted, (int)(101 * 0.2 + 0.5) = 20 of the oldest files are deleted
	 * before the write.
	 */
	public static boolean saveImage(byte[] data, String name) {
		if (iFileCount > MAX_PIC_NUM) {
			removeLocal();
		}
		return saveFile(data, TYPE_ITEM_PIC, name);
	}

	public static long getFreeSpace() {
		return new File(getDirPath(TYPE_ITEM_PIC)).getUsableSpace();
	}

	/**
	 * Returns the directory for the type without a trailing separator and creates it if needed; an
	 * unknown type yields "".
	 */
	public static String getDirPath(int type) {
		String strPath = "";
		if (DeviceInfo.hasSdCard()) {
			strPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "netease" + File.separator + "adcache"
					+ File.separator;
		} else {
			strPath = AdManager.getInstance().getContent().getFilesDir()
					.getPath()
					+ File.separator + "adcache" + File.separator;
		}
		switch (type) {
		case TYPE_ITEM_PIC:
			strPath += "ads";
			break;
		case TYPE_APK:
			strPath += "apk";
			break;
		default:
			strPath = "";
			break;
		}
		File fd = new File(strPath);
		if (!fd.exists()) {
			fd.mkdirs();
		}
		return strPath;
	}

	/**
	 * Returns -1 when the file does not exist.
	 */
	public static long getFileSize(int type, String name) {
		String path = getDirPath(type) + File.separator + name
				+ getExtensionName(type);
		File file = new File(path);
		if (!file.exists()) {
			return -1;
		}
		return file.length();
	}

	/**
	 * Returns null when the file is missing or cannot be opened; the caller owns the returned
	 * stream.
	 */
	private static InputStream getLocalImage(int type, String name) {
		String path = getDirPath(type) + File.separator + name
				+ getExtensionName(type);
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		InputStream is;
		try {
			is = new FileInputStream(path);
			AppLog.debug(TAG, "load local file " + name);
			// Resetting the modified time marks the file as recently used, so eviction removes it
			// later.
			updateFileTime(path);
		} catch (IOException e) {
			is = null;
		}
		return is;
	}

	private static void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * Sorts oldest first, so eviction deletes from the front of the array.
	 */
	private static class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	private static void removeLocal(int type) {
		switch (type) {
		case TYPE_ITEM_PIC: {
			String path = getDirPath(TYPE_ITEM_PIC);
			File[] files = new File(path).listFiles();
			if (files != null) {
				Arrays.sort(files, new FileLastModifSort());
			}
			// Rounds to the nearest file: 10 files give 2.5, so 2 are deleted; 13 files give 3.1,
			// so 3 are deleted.
			int delNum = files == null ? 0
					: (int) (files.length * DEL_ITEM_FACTOR + 0.5);
			for (int i = 0; i < delNum; ++i) {
				files[i].delete();
			}
			break;
		}
		default:
			break;
		}
	}

	private static String getExtensionName(int type) {
		String strExt;
		switch (type) {
		case TYPE_ITEM_PIC:
			strExt = "";
			break;
		case TYPE_APK:
			strExt = ".apk";
			break;
		default:
			strExt = "";
			break;
		}
		return strExt;
	}

	private static boolean saveFile(byte[] data, int type, String name) {
		// When free space is smaller than the data, the cache is trimmed and false is returned
		// without writing.
		if (getFreeSpace() < data.length) {
			removeLocal(TYPE_ITEM_PIC);
			return false;
		}
		String strPath = getDirPath(type);
		String ext = getExtensionName(type);
		if (ext == null) {
			return false;
		}
		File file = new File(strPath + File.separator + name + ext);
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A partially written file is deleted so that it is never read as a cached image.
			file.delete(); // 写了一半的文件不能当作缓存的图片
			return false;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		// The count is refreshed so the next saveImage checks the real number of files.
		iFileCount = Counts();
		return true;

	}

}
