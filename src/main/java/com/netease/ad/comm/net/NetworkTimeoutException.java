/*
 * Thrown by HttpEngine when connecting or reading exceeds its timeout, carrying the cause's text.
 */
package com.netease.ad.comm.net;

public class NetworkTimeoutException extends Exception {
	public NetworkTimeoutException(String message) {
		super(message);
	}
}
