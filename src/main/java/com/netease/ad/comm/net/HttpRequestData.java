/*
 * Describes one request for HttpEngine: the URL, the choice of GET or POST, an optional POST body,
 * and a cookie value.
 */
package com.netease.ad.comm.net;

public class HttpRequestData {
	private String url;
	/**
	 * Requests are GET unless setGet(false) is called; HttpEngine then POSTs the postData bytes.
	 */
	private boolean get = true;
	private String cookie;
	private byte[] postData; // the body of a POST

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isGet() {
		return get;
	}

	public void setGet(boolean get) {
		this.get = get;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public byte[] getPostData() {
		return postData;
	}

	public void setPostData(byte[] postData) {
		this.postData = postData;
	}
}
