/*
 * Static settings shared across the library: the app id and screen density, set by init, plus
 * public location and platform values.
 */
package com.netease.ad.document;

public class AdConfig {
	public static String curProvince = null;
	public static String curCity = null;
	public static String platform = "android";

	private static String appId = null;
	/**
	 * Keeps 160 until init supplies the real density.
	 */
	private static int dpi = 160;

	public static void init(String appID, int densityDpi) {
		appId = appID;
		dpi = densityDpi;
	}

	public static String getAppID() {
		return appId;
	}

	public static int getDpi() {
		return dpi;
	}
}
