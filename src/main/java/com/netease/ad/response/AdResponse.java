package com.netease.ad.response;

public class AdResponse {
	// 0 is success; a new response stays a failure until a parser says otherwise
	public int iResult = -1;
	private Exception exception = null;

	public AdResponse() {
	}

	public AdResponse(Exception e) {
		exception = e;
	}

	public AdResponse(int result) {
		iResult = result;
	}

	public boolean isSuccess() {
		return iResult == 0;
	}

	public void setException(Exception e) {
		exception = e;
	}

	public Exception getException() {
		return exception;
	}
}
