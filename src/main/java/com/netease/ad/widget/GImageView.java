/*
 * Shows either a still image or a looping animation from a linked list of GifFrame nodes. A null
 * frame clears the image, a single node shows its bitmap, and a longer list turns on looping. In
 * looping mode, each onDraw with no frame pending advances one node and posts that bitmap after
 * the frame's delay. Setting the bitmap draws again, so the cycle runs while the view is attached.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.netease.ad.pic.tool.GifFrame;

/**
 * 自定义view，将gif图片的各帧封装为链表{@link com.netease.ad.pic.tool.GifFrame
 * GifFrame},采用循环的方式绘制各帧，显示gif的效果，使得整个框架可以处理普通图片和gif图片
 * 
 * @see android.widget.ImageView
 * 
 * 
 */
public class GImageView extends ImageView {


	/**
	 * @see android.content.Context
	 * @param context
	 */
	public GImageView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isGif)
			loop = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		loop = false;
	}

	long lastTime = 0;
	/**
	 * Keeps at most one delayed frame change pending at a time.
	 */
	boolean free = true;// 是否可以绘制下一帧
	boolean loop = false;// 是否循环播放

	GifFrame gifFrame = null; // gif/pic封装
	GifFrame curFrame = null; // 当前帧
	boolean isGif = false; // 是否为gif图片

	
	/**
	 * 设置要绘制的图片，gif 或普通图片
	 * 
	 * @param frame
	 */
	public void setImageResource(GifFrame frame) {
		gifFrame = frame;
		curFrame = gifFrame;
		if (frame == null) {
			isGif = false;
			 setImageBitmap(null);
		} else if (frame.nextFrame == null) {
			isGif = false;
			 setImageBitmap(curFrame.image);
		} else {
			isGif = true;
			loop = true;
		}

	}

	// 通过 handler 在主线程设置图片
	private Handler redrawHandler = new Handler() {
		public void handleMessage(Message msg) {
			setImageResource((GifFrame) msg.obj);
		}
	};
	/**
	 * Routes the frame through redrawHandler so setImageResource runs on the handler's thread.
	 */
	public void setImageResourceASync(GifFrame frame){
		
		Message msg = new Message();
		msg.obj = frame;
		redrawHandler.sendMessage(msg);
	
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		
		   super.onDraw(canvas);
			if (loop && isGif && free) {
				free = false;
				// At the end of the list, playback wraps to the head: frames A, B, C play A, B, C,
				// A and so on.
				curFrame = curFrame.nextFrame;
				if (curFrame == null) {
					curFrame = gifFrame;
				}
				this.postDelayed(new Runnable() {
					public void run() {
						 if (curFrame != null && !curFrame.image.isRecycled()) {
							setImageBitmap(curFrame.image);
						}
						free = true;
					}
				}, curFrame.delay);
			}
		
	}

	

}
