/*
 * Draws a translucent black overlay with a white double border, holding a text label and a
 * clickable download icon side by side. getDownloadBtRect recomputes the icon bounds on each call,
 * and ContentView uses them to hit-test taps.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 广告视图遮罩层，构成广告页遮罩元素
 * @see android.widget.LinearLayout
 * 
 */
public class ShadowView extends LinearLayout {
	public static final int BUTTON_ID = 999;// 下载按钮 ID
	ImageView icon;
	Rect iconRect;

	public ShadowView(Context context) {
		super(context);
		initView();
	}

	public ShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	// 布局配置初始化
	private void initView() {

		LayoutParams pr = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(pr);
		this.setOrientation(HORIZONTAL);
		this.setPadding(4, 4, 4, 4);

		RectShape r = new RectShape();
		ShapeDrawable shapeDrawable = new ShapeDrawable(r);

		// An alpha of 180 out of 255 makes the black fill about 70% opaque.
		shapeDrawable.getPaint().setARGB(180, 0x00, 0x00, 0x00);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		this.setBackgroundDrawable(shapeDrawable);

		MaskedTextView tv = new MaskedTextView(getContext());

		LayoutParams tpr = new LayoutParams(0, LayoutParams.FILL_PARENT);
		// Both children have zero width, so the weights split the padded width in the ratio 0.7 to
		// 0.1: the label gets 7/8 and the icon 1/8.
		tpr.weight = 0.7f;
		tv.setLayoutParams(tpr);
		tv.setPaddingX(20);
		tv.setText("点击开始下载");
		tv.setStart(true);
		this.addView(tv);

		icon = new ImageView(getContext());
		LayoutParams pr2 = new LayoutParams(0, LayoutParams.FILL_PARENT);
		pr2.gravity = Gravity.RIGHT;
		pr2.weight = 0.1f;
		icon.setLayoutParams(pr2);
		icon.setId(BUTTON_ID);
		// The drawable is looked up by name in the host package at runtime; getIdentifier returns
		// 0 when no such resource exists.
		int drawableId = getContext().getResources().getIdentifier(
				"ad_download_icon", "drawable", getContext().getPackageName());
		icon.setImageResource(drawableId);
		icon.setClickable(true);
		icon.setFocusable(true);
		this.addView(icon);
		this.requestLayout();
		
		this.invalidate();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		super.onWindowFocusChanged(hasWindowFocus);
		iconRect = new Rect(icon.getLeft(), icon.getTop(), icon.getRight(),
				icon.getBottom());

	}

	public Rect getDownloadBtRect() {
		// The bounds are relative to this overlay and are taken from the latest layout; before the
		// first layout they are all zero.
		iconRect = new Rect(icon.getLeft(), icon.getTop(), icon.getRight(),
				icon.getBottom());
		return iconRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		// Two 1-pixel strokes, inset by 1 and 2 pixels, form a double white border.
		canvas.drawRect(new RectF(1, 1, this.getWidth() - 2,
				this.getHeight() - 2), p);
		canvas.drawRect(new RectF(2, 2, this.getWidth() - 3,
				this.getHeight() - 3), p);

	}
}
