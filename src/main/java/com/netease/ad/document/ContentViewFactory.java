/*
 * Builds the clickable view for one ad: a ContentView tagged with the item, holding a GImageView
 * of its frame, with an AdAction as click listener. The two scale animations grow the view to 1.1
 * times its size and back, each over 100 ms.
 */
package com.netease.ad.document;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.netease.ad.widget.ContentView;
import com.netease.ad.widget.GImageView;
import com.netease.ad.widget.ShadowView;

/**
 * 生成广告视图：图片，下载类广告另加下载遮罩；点击时放大再缩回，然后执行 AdAction
 */
public class ContentViewFactory {
	private static final float SCALE = 1.1f;
	private static final int DURATION = 100; // 毫秒

	public static Animation GetExtendScaleAnimation() {
		return scale(1.0f, SCALE);
	}

	public static Animation GetReduceScaleAnimation() {
		return scale(SCALE, 1.0f);
	}

	private static Animation scale(float from, float to) {
		// The 0.5 pivots relative to the view keep its centre fixed, so a 200 px wide view grows
		// to 220 px, 10 px on each side.
		Animation am = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		am.setDuration(DURATION);
		return am;
	}

	public static ContentView createView(Context context, AdItem item) {
		final ContentView view = new ContentView(context);
		// The item travels on the view as its tag, so code holding only the view can reach the ad.
		view.setTag(item);
		GImageView image = new GImageView(context);
		image.setImageResource(item.getGifFrame());
		view.addView(image);
		AdAction action = new AdAction(item);
		// For action 2 the view gets a hidden shadow child and a first-click callback that flips
		// the container's shadow state.
		if (item.getAction() == 2) { // 下载
			ShadowView shadow = new ShadowView(context);
			shadow.setTag("shadow");
			shadow.setVisibility(View.GONE);
			view.addView(shadow);
			action.setFirstClickCallBack(new AdAction.FirstClickCallBack() {
				public void changeShadow() {
					view.setShadow(!view.isShadowed);
				}
			});
		}
		view.setOnClickListener(action);
		return view;
	}
}
