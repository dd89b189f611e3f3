/*
 * A host and port pair; DeviceInfo builds one from the system default proxy.
 */
package com.netease.ad.comm.net;

public class Server {
	private String address;
	private int port;

	public Server(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
