/*
 * Passes page-load completion to an optional PageEventListener after the default WebViewClient
 * handling; all other callbacks keep the base behaviour.
 */
package com.netease.ad.webkit;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面在本浏览器内打开，加载完成时通知 PageEventListener 以更新前进后退按钮
 */
public class AdWebViewClient extends WebViewClient {
	/**
	 * May stay null, in which case finished pages notify no one.
	 */
	private AdWebViewContent.PageEventListener listener;

	public AdWebViewClient(Activity host) {
	}

	public void setPageEventListener(AdWebViewContent.PageEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Called for every finished page, including ones reached by back and forward, which is
		// what keeps navigation state current.
		if (listener != null) {
			listener.onPageFinished();
		}
	}
}
