/*
 * Builds a full-screen, light-gray, centered vertical layout for a picture ad that is still
 * loading. The first child is a horizontal row holding a large text label and an indeterminate
 * large spinner, and the second is an image view that starts hidden. All children are created once
 * in the constructor, and getView hands back the view itself so a caller can add it directly.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * FullScreen Gif/Pic ad loading  view
 *
 */
@SuppressWarnings("deprecation")
public class AdFullPicView extends LinearLayout {
	public AdFullPicView(Context context) {
		super(context);
		init();

	}

	private void init() {
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.LTGRAY);
		this.setGravity(Gravity.CENTER);
		// ========== imageview =================//

		ImageView imageView = new ImageView(getContext());
		LayoutParams pm = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		imageView.setLayoutParams(pm);
		// Because the image starts GONE, only the text and spinner row takes part in layout until
		// a caller makes the image visible.
		imageView.setVisibility(GONE);
		// ========== layout ================//
		LinearLayout linearLayout = new LinearLayout(getContext());
	LayoutParams pm2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		linearLayout.setLayoutParams(pm2);
		linearLayout.setOrientation(HORIZONTAL);
		 linearLayout.setGravity(Gravity.CENTER);
		//=========== progressbar ============//
		ProgressBar waitProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
		waitProgressBar.setIndeterminate(true);
		//==========textView ===============//
		TextView tx = new TextView(getContext());
		tx.setText("示例");
		tx.setTextSize(50);
		
		linearLayout.addView(tx);
		linearLayout.addView(waitProgressBar);
		// The row is added before the image, so it comes first in the vertical order.
		addView(linearLayout);
		addView(imageView);
		

	}

	public AdFullPicView getView() {
		return this;
	}
}
