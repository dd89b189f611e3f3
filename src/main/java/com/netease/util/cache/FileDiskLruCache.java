package com.netease.util.cache;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

/** Keeps files under relative names in a DiskLruCache, one value per entry. */
public class FileDiskLruCache {
	private static final String DEFAULT_DIR = "download";
	private static final long MAX_SIZE = 100 * 1024 * 1024;
	private static final HashMap<String, FileDiskLruCache> sInstances = new HashMap<String, FileDiskLruCache>();

	private final DiskLruCache mCache;

	private FileDiskLruCache(File dir) throws IOException {
		mCache = DiskLruCache.open(dir, 1, 1, MAX_SIZE);
	}

	/** dirName is a folder in the app's cache folder; null means DEFAULT_DIR. */
	public static synchronized FileDiskLruCache getInstance(Context context, String dirName)
			throws IOException {
		File dir = new File(context.getCacheDir(), dirName != null ? dirName : DEFAULT_DIR);
		FileDiskLruCache cache = sInstances.get(dir.getPath());
		if (cache == null) {
			cache = new FileDiskLruCache(dir);
			sInstances.put(dir.getPath(), cache);
		}
		return cache;
	}

	public DiskLruCache.Editor edit(String name) throws IOException {
		return mCache.edit(toKey(name));
	}

	public void commit(DiskLruCache.Editor editor) throws IOException {
		editor.commit();
	}

	/** The committed file of name, or null if there is none. */
	public File get(String name) throws IOException {
		String key = toKey(name);
		DiskLruCache.Snapshot snapshot = mCache.get(key);
		if (snapshot == null) {
			return null;
		}
		snapshot.close();
		// DiskLruCache keeps value 0 of a key in the file "<key>.0".
		return new File(mCache.getDirectory(), key + ".0");
	}

	// Keys may hold only [a-z0-9_-], so a name's key is its MD5 in hex.
	private static String toKey(String name) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
