/*
 * Reads device facts from system services: storage state, active network type, operator name and
 * the system default proxy. The network and operator queries go through the Context stored by
 * AdManager, so they need AdManager.init first. getApn builds a fresh Apn on each call, holding a
 * Server only when a default proxy host is set.
 */
package com.netease.ad.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.ad.AdManager;
import com.netease.ad.comm.net.Server;

public class DeviceInfo {
	private static DeviceInfo instance = new DeviceInfo();

	// 当前接入点，只记它的代理
	public static class Apn {
		/**
		 * Null when no default proxy host is set.
		 */
		private Server proxyServer;

		public Server getProxyServer() {
			return proxyServer;
		}
	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static String getNetWorkType() {
		ConnectivityManager cm = (ConnectivityManager) AdManager.getInstance()
				.getContent().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is an empty string, not null.
		if (info == null) {
			return "";
		}
		// Wi-Fi reports the fixed string "wifi"; every other type reports the system's own type
		// name.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info
				.getTypeName();
	}

	public static String getOperatorName() {
		TelephonyManager tm = (TelephonyManager) AdManager.getInstance()
				.getContent().getSystemService(Context.TELEPHONY_SERVICE);
		// Null only when the telephony service is unavailable; otherwise the name may still be
		// empty.
		return tm == null ? null : tm.getNetworkOperatorName();
	}

	// wap 接入点是经由代理上网的接入点
	public boolean isWapApn() {
		// True only when a non-empty default proxy host exists at the moment of the call.
		return getApn().getProxyServer() != null;
	}

	@SuppressWarnings("deprecation")
	public Apn getApn() {
		Apn apn = new Apn();
		// This Proxy API is deprecated, hence the suppression; a null or empty host leaves
		// proxyServer null.
		String host = android.net.Proxy.getDefaultHost();
		if (!TextUtils.isEmpty(host)) {
			apn.proxyServer = new Server(host, android.net.Proxy.getDefaultPort());
		}
		return apn;
	}
}
