/*
 * A white, vertically centred TextView that, while started, redraws every 50 ms with a moving
 * gradient shader on its paint, so a grey band sweeps across the text. Each onDraw advances the
 * band and schedules the next frame. setStart(false) removes the shader, and the next draw
 * schedules nothing further.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下载遮罩上的文字，开始后有一道遮罩从左到右不断扫过文字
 */
public class MaskedTextView extends TextView {
	private static final int FRAME_TIME = 50; // 毫秒
	private boolean start = false;
	private int maskX = 0; // 遮罩右边缘的位置

	public MaskedTextView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setPaddingX(int x) {
		setPadding(x, getPaddingTop(), x, getPaddingBottom());
	}

	public void setStart(boolean start) {
		this.start = start;
		// Removing the shader returns the text to plain white.
		if (!start) {
			getPaint().setShader(null);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		if (start && w > 0) {
			// Steps by a twentieth of the width plus 1, wrapping after the width plus a third, so
			// the band fully leaves the right edge before restarting. For w = 300 the step is 16
			// and it wraps at 400.
			maskX = (maskX + w / 20 + 1) % (w + w / 3);
			// The gradient covers the third of the width left of maskX, going white, dark grey,
			// white; CLAMP keeps the text white outside it.
			getPaint().setShader(new LinearGradient(maskX - w / 3, 0, maskX, 0,
					new int[] { Color.WHITE, Color.DKGRAY, Color.WHITE }, null,
					Shader.TileMode.CLAMP));
			// Redraws schedule themselves, and they stop only when start is false or the width is
			// 0 at the next draw.
			postInvalidateDelayed(FRAME_TIME);
		}
		super.onDraw(canvas);
	}
}
