/*
 * Base frame for an ad that can cover itself with a shadow overlay carrying a download button.
 * setShadow shows or hides a child tagged "shadow", which is cast to ShadowView. While the overlay
 * is shown, dispatchTouchEvent tests each finger-up position against the overlay's button
 * rectangle. On a hit, it reads "source_url" from the AdItem stored as this view's tag and starts
 * a download. When the download returns a file, a package-archive install screen is opened through
 * the AdManager context.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.ad.AdManager;
import com.netease.ad.document.AdItem;
import com.netease.ad.net.AdDownLoadRequester;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.DownLoadResponse;

/**
 * 
 * 广告视图父类,控制显示阴影 显示下载按钮,以及点击下载按钮并下载完成后启动安装界面
 * 
 * @see android.widget.FrameLayout
 * 
 */
public class ContentView extends FrameLayout {

	/**
	 * 广告视图父类构造函数 ad view parms
	 * 
	 * @param context
	 */
	public ContentView(Context context) {
		super(context);

		LayoutParams ps = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(ps);
	}

	/**
	 * Public flag that dispatchTouchEvent checks before doing any hit test.
	 */
	public boolean isShadowed = false;

	/**
	 * 设置DownloadBt 状态
	 * 
	 * @param b
	 *            true on false off
	 */
	public void setShadow(boolean b) {

		isShadowed = b;
		// Any child tagged "shadow" must be a ShadowView because of the cast; with no such child,
		// only the flag changes.
		View view = findViewWithTag("shadow");
		if (view != null) {
			ShadowView ss = (ShadowView) view;
			if (b) {
				// bringToFront raises the overlay above the ad content so it draws on top.
				ss.bringToFront();
				ss.setVisibility(VISIBLE);
			} else {
				ss.setVisibility(GONE);
			}
			this.invalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private Rect getShadowDownloadBtRect() {
		View view = findViewWithTag("shadow");
		Rect rect = null;
		if (view != null) {
			ShadowView ss = (ShadowView) view;
			// The rectangle is built from the icon's bounds inside the overlay, while touches are
			// tested in this view's coordinates, so a hit matches only when the overlay sits at
			// this view's top-left corner.
			rect = ss.getDownloadBtRect();
		}
		return rect;
	}

	private void DownLoad(String downurl) {

		Toast.makeText(getContext(), "开始下载", Toast.LENGTH_SHORT).show();
		final AdDownLoadRequester requester = new AdDownLoadRequester(downurl);

		requester.StartRequest(new IAdResponseListener() {

			@Override
			public void OnAdRequestComplete(AdResponse result) {
				// An iResult of 0 counts as success; a success with a null file does nothing.
				if (result.iResult == 0) {
					DownLoadResponse apk = (DownLoadResponse) result;
					if (apk.file != null) {

						Toast.makeText(AdManager.getInstance().getContent(), "下载完成",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// The flag lets the install screen start from the AdManager context even
						// when that context is not an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk.file),
								"application/vnd.android.package-archive");

						AdManager.getInstance().getContent().startActivity(intent);

					}
				} else
					Toast.makeText(AdManager.getInstance().getContent(), "下载安装包失败",
							Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 阴影显示时，点击落在下载按钮范围内则开始下载，其余触摸交给父类的 dispatchTouchEvent 分发给子视图和自身
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		  // Only finger-up events are intercepted; down and move events pass through unchanged.
		  if (event.getAction() != MotionEvent.ACTION_UP) {
		        return super.dispatchTouchEvent(event);
		    }
		    if (!isShadowed) {  
		        return super.dispatchTouchEvent(event);
		    }

		    // 不为空，如果点击在下载按钮范围内，开始下载，否则为普通点击，交给视图父类处理
		    if (this.getTag() != null && this.getShadowDownloadBtRect() != null) {
		        boolean isAct = this.getShadowDownloadBtRect().contains((int) event.getX(), (int) event.getY());
		        if (!isAct) {
		            return super.dispatchTouchEvent(event);
		        }

		        AdItem adItem = (AdItem) this.getTag();
		        String url = (String) adItem.getActionParams().get("source_url");
		        if (url != null && url.length() > 0) {
		            Toast.makeText(getContext(), "即将下载该应用", Toast.LENGTH_SHORT).show();
		            // Returning true consumes the up event, so children do not also treat it as a
		            // click.
		            DownLoad(url);
		            return true;
		        }
		    }
		    return super.dispatchTouchEvent(event);
	}

}
