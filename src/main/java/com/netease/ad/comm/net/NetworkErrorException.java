/*
 * Thrown by HttpEngine when a request fails with an I/O error other than a timeout, carrying the
 * cause's text as its message.
 */
package com.netease.ad.comm.net;

public class NetworkErrorException extends Exception {
	public NetworkErrorException(String message) {
		super(message);
	}
}
