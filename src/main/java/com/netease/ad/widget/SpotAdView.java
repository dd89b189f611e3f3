/*
 * Full-screen spot ad that shows an ad image over a blue background, with a bottom panel of ten
 * white dots and a caption. setAdItem binds the item: it shows the item's first frame, makes a tap
 * finish the host activity and run the ad action, and starts a timer thread. That thread turns one
 * more dot blue every tenth of time and then finishes the activity. The context must be an
 * Activity, because both the click handler and the timer cast it.
 */
package com.netease.ad.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ad.AdManager;
import com.netease.ad.document.AdAction;
import com.netease.ad.document.AdItem;
import com.netease.ad.tool.Tools;

/**
 * 广告出现时间视图，包括界面的布局和进度动画
 * 显示结束时 finish 当前的Activity
 *
 */
public class SpotAdView extends FrameLayout {
	AdAction actionListener = null;
	ImageView imgView = null;
	TextView textView = null;
	ImageView img[] = new ImageView[10];
	AdItem adItem = null;
	/**
	 * Total display time in milliseconds; with ten dots, each step lasts 500 ms.
	 */
	int time = 5000;
	/**
	 * Shared between the timer thread and the UI posts; each post colors dots 0 to index as read
	 * when it runs, so a late post may color up to a later step.
	 */
	int index = 0;
	public SpotAdView(Context context) {
		super(context);
		
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		this.setBackgroundColor(Color.BLUE);

		// 图像部分
		imgView = new ImageView(context);
		imgView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		this.addView(imgView);

		// 底下进度条
		LinearLayout prLinearLayout = new LinearLayout(context);
		prLinearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		prLinearLayout.setOrientation(LinearLayout.VERTICAL);
		prLinearLayout.setGravity(Gravity.BOTTOM);
		int p = Tools.getPixelByDip(AdManager.getInstance().getContent(), 8);
		// p is 8 dip in pixels. For example, p = 16 gives 48 left and right, 16 top and 64 bottom
		// padding.
		prLinearLayout.setPadding(3 * p, p, 3 * p, 4 * p);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams pm2 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(pm2);
	
		linearLayout.setPadding(p, p, p, p);
		linearLayout.setBackgroundColor(Color.DKGRAY);
		linearLayout.getBackground().setAlpha(128);

		LinearLayout progress = new LinearLayout(context);
		LayoutParams pms = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		progress.setLayoutParams(pms);
		progress.setGravity(Gravity.CENTER);
		int h = Tools.getPixelByDip(context, 20);
		for (int i = 0; i < img.length; i++) {
			img[i] = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(h, h);
			img[i].setLayoutParams(lp);
			// The margins still apply because lp is the same object already set on the view.
			lp.setMargins(2, 0, 0, 0);
			OvalShape ova = new OvalShape();
			ShapeDrawable shapeDrawable = new ShapeDrawable(ova);
			shapeDrawable.getPaint().setColor(Color.WHITE);
			img[i].setBackgroundDrawable(shapeDrawable);

			progress.addView(img[i]);

		}
		linearLayout.addView(progress);
		textView = new TextView(context);
		LayoutParams pmtx = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(pmtx);
	
		textView.setText("广告更精彩...");
		textView.setGravity(Gravity.CENTER);
		linearLayout.addView(textView);
		prLinearLayout.addView(linearLayout);
		this.addView(prLinearLayout);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	public void setAdItem(AdItem adItem) {
		this.adItem = adItem;
		this.actionListener = new AdAction(adItem);
		this.setClickable(true);
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			
				((Activity) getContext()).finish();
				
			
				actionListener.doAction(SpotAdView.this);
			}

		});

		// Only the first frame's bitmap is shown, so there is no animation here.
		imgView.setImageBitmap(adItem.getGifFrame().image);

		// Each call starts a new timer thread, so binding twice runs two timers that both finish
		// the activity.
		new Thread(new Runnable() {
			public void run() {
				index = 0;
				for (int i = 0; i < 10; i++) {

					index = i;
					// Dot changes are posted to the UI thread because the views cannot be touched
					// from the timer thread.
					post(new Runnable() {
						public void run() {
							for (int i = 0; i <= index; i++) {
								((ShapeDrawable) img[i].getBackground())
										.getPaint().setColor(Color.BLUE);
								img[i].invalidate();
							}
						}
					});
					try {
						// Sleeps time/10 = 500 ms between steps, so the activity finishes about 5
						// seconds after binding.
						Thread.sleep(time / 10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				post(new Runnable() {
					public void run() {
						((Activity) getContext()).finish();
					}
				});
			}
		}).start();
	}

}
