/*
 * Two static network helpers that keep no state and can be called in any order. One routes a
 * DefaultHttpClient through the system's default proxy. The other reports whether the device has a
 * connected active network.
 */
package com.netease.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetUtils {
	/** Sends the client's requests through the system's proxy, if one is set. */
	public static void setHttpClientHostProxy(DefaultHttpClient client, Context context) {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// With no host or a port that is not positive, the client's parameters are left as they
		// were.
		if (host != null && port > 0) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
		}
	}

	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, and that counts as offline, as does a network that exists
		// but is not yet connected.
		return info != null && info.isConnected();
	}
}
