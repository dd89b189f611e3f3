/*
 * A WebChromeClient subclass with no overrides, so every callback keeps the base class behaviour.
 */
package com.netease.ad.webkit;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * 内置浏览器的 WebChromeClient，用系统默认的对话框和进度处理
 */
public class AdWebChromeClient extends WebChromeClient {
	public AdWebChromeClient(Activity host) {
	}
}
