/*
 * Supplies four icons (back, forward, refresh, exit) drawn by code in white on transparent square
 * bitmaps, plus a download icon loaded from a packaged asset. init must run before the four
 * getters return anything but null. release recycles every bitmap, after which those getters
 * return null until init runs again, while getDownLoadIcon reloads itself on demand.
 */
package com.netease.ad.document;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.Rect;
import android.graphics.RectF;

import com.netease.ad.util.AdUtil;

public class ImageResource {
	Bitmap iBackImg;
	Bitmap iForwardImg;
	Bitmap iRefreshImg;
	Bitmap iExitImg;
	Bitmap iDownLoadIcon = null;
	
	/**
	 * Builds all four icons as height-by-height ARGB_4444 bitmaps. Only iBackImg is checked
	 * because the four are created and cleared together, so a second call with a different height
	 * keeps the old sizes.
	 */
	public void init(int height)
	{
		if(iBackImg==null)
		{
			iBackImg = Bitmap.createBitmap(height, height, Config.ARGB_4444);
			drawBackImg(height);
			iForwardImg = Bitmap.createBitmap(height, height, Config.ARGB_4444);
			drawForwardImg(height) ;
			iRefreshImg = Bitmap.createBitmap(height, height, Config.ARGB_4444);
			drawRefreshImg(height);
			iExitImg = Bitmap.createBitmap(height, height, Config.ARGB_4444);
			drawExitImg(height);
		}
	}
	
	/**
	 * Loads the asset on first use and again after release has cleared it.
	 */
	public Bitmap getDownLoadIcon()
	{
		if(iDownLoadIcon==null)
		{
			iDownLoadIcon = AdUtil.getPackageBitmap("down_load.png");
		}
		return iDownLoadIcon;
	}
	
	private void drawBackImg(int height)
	{
		Canvas canvas = new Canvas(iBackImg);
		canvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		// 画左箭头
		Path path = new Path();
		// For height 60 the arrowhead triangle runs from (0,30) to (30,0) and (30,60), and the
		// shaft rectangle fills x 30..60, y 15..45.
		path.moveTo(0, height/2);
		path.lineTo(height/2,0);
		path.lineTo(height/2,height);
		path.lineTo(0,height/2);
		path.setFillType(FillType.EVEN_ODD);
		canvas.drawPath(path,paint);
		canvas.drawRect(new Rect(height/2, height/4, height, 3*height/4), paint);
	}
	
	private void drawForwardImg(int height)
	{
		Canvas canvas = new Canvas(iForwardImg);
		canvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		// 画右箭头
		Path path = new Path();
		// Mirror of the back arrow: for height 60 the head points at (60,30) and the shaft covers
		// x 0..30, y 15..45.
		path.moveTo(height, height/2);
		path.lineTo(height/2,0);
		path.lineTo(height/2,height);
		path.lineTo(height,height/2);
		path.setFillType(FillType.EVEN_ODD);
		canvas.drawPath(path,paint);
		canvas.drawRect(new Rect(0, height/4, height/2, 3*height/4), paint);
	}
	
	private void drawRefreshImg(int height)
	{
		Canvas canvas = new Canvas(iRefreshImg);
		canvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		// Stroke width is a sixth of the size; the arc's bounds are inset by half of it so the
		// stroke stays inside the bitmap.
		int strokeWidth = height/6;
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		// For height 60: strokeWidth is 10 and start is 22, so the stroked arrowhead triangle is
		// (60,22), (60,7), (45,22). The arc sweeps 330 degrees from 20 degrees inside
		// (5,5)-(55,55), leaving a gap on the right for the head.
		int start = height*3/8;
		Path path = new Path();
		path.moveTo(height, start);
		path.lineTo(height, start-height/4);
		path.lineTo(height-height/4, start);
		path.lineTo(height, start);
		path.setFillType(FillType.EVEN_ODD);
		canvas.drawPath(path,paint);
		canvas.drawArc(new RectF(strokeWidth/2 ,strokeWidth/2, height-strokeWidth/2, height-strokeWidth/2), 20, 330, false, paint);
	}
	
	private void drawExitImg(int height)
	{
		Canvas canvas = new Canvas(iExitImg);
		canvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		int strokeWidth = height/6;
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		// The open path forms a bracket of top, right and bottom edges, with the left side left
		// open.
		Path path = new Path();
		path.moveTo(height/3, 0);
		path.lineTo(height,0);
		path.lineTo(height, height);
		path.lineTo(height/3, height);
		canvas.drawPath(path,paint);
		// 画箭头
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(1);
		path = new Path();
		// For height 60 (strokeWidth 10) the tip sits at (55,30) and the base at x 35 from y 5 to
		// 55. The shaft rectangle covers x 0..35, y 20..40.
		path.moveTo(height - strokeWidth/2, height/2);
		path.lineTo(height - strokeWidth/2 - height/3, height/12);
		path.lineTo(height - strokeWidth/2 - height/3, height*11/12);
		path.lineTo(height - strokeWidth/2, height/2);
		path.setFillType(FillType.EVEN_ODD);
		canvas.drawPath(path,paint);
		canvas.drawRect(new Rect(0, height/3, height - strokeWidth/2 - height/3, 2*height/3), paint);
	}
	
	/**
	 * Recycles each bitmap that exists and nulls every field, so a second call does nothing
	 * harmful and the next init or getDownLoadIcon rebuilds from scratch. Bitmaps handed out
	 * earlier by the getters must not be drawn after this.
	 */
	public void release()
	{
		if(iBackImg!=null)
		{
			iBackImg.recycle() ;
		}
		iBackImg = null ;
		if(iForwardImg!=null)
		{
			iForwardImg.recycle() ;
		}
		iForwardImg = null ;
		if(iRefreshImg!=null)
		{
			iRefreshImg.recycle() ;
		}
		iRefreshImg = null ;
		if(iExitImg!=null)
		{
			iExitImg.recycle() ;
		}
		iExitImg = null ;
		if(iDownLoadIcon!=null)
		{
			iDownLoadIcon.recycle();
		}
		iDownLoadIcon = null;
	}
	
	public Bitmap getIBackImg()
	{
		return iBackImg;
	}
	
	public Bitmap getIForwardImg()
	{
		return iForwardImg;
	}
	
	public Bitmap getIRefreshImg()
	{
		return iRefreshImg;
	}
	
	public Bitmap getIExitImg()
	{
		return iExitImg;
	}
}
