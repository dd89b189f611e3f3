/*
 * Thrown by HttpEngine for a non-2xx status, with the code and URL in the message.
 */
package com.netease.ad.comm.net;

public class ServerErrorException extends Exception {
	public ServerErrorException(String message) {
		super(message);
	}
}
