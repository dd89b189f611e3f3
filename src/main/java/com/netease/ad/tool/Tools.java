/*
 * Small static helpers: the MD5 hex of a string, reading a stream into bytes, an empty-string test
 * and dip-to-pixel conversion.
 */
package com.netease.ad.tool;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Tools {
	public static String getMD5(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					src.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff keeps negative bytes positive, so each byte gives exactly two lowercase
				// hex digits, and the result is 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null src, gives null.
			return null;
		}
	}

	// 没有流（如本地无文件）时返回 null
	public static byte[] inputStreamToBytes(InputStream in) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// Reads until the end of the stream and leaves closing it to the caller.
			while ((len = in.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read error discards the partial data and returns null.
			return null;
		}
		return os.toByteArray();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static int getPixelByDip(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10 dip at density 1.5 gives 15, and 1
		// dip gives (int)2.0 = 2.
		return (int) (dip * density + 0.5f);
	}
}
