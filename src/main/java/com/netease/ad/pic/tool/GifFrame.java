/*
 * A node in a singly linked list of decoded frames: a bitmap, how many milliseconds it stays, and
 * the next frame, or null at the end.
 */
package com.netease.ad.pic.tool;

import android.graphics.Bitmap;

/**
 * 一帧图片，nextFrame 串起 gif 的各帧；普通图片只有一帧
 */
public class GifFrame {
	public Bitmap image;
	public int delay; // 毫秒
	public GifFrame nextFrame = null;

	public GifFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}
}
