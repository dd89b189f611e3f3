/*
 * A single static value shared across the library; anything read before AdManager.init sees 0.
 */
package com.netease.ad.document;

public class AdSize {
	// 广告条高度（像素），AdManager.init 时按屏幕算出
	public static int heigh = 0;
}
