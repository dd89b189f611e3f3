/*
 * Requests ads with a fixed set of parameters and waits until the image of every returned item has
 * been fetched. Only then does it publish the items and tell the listener. Each response may name
 * a delay in seconds, after which the same Runnable posts a new request. Polling therefore
 * continues until destroy() removes that Runnable and cancels any request in flight. getAd builds
 * a view for the first published item and counts one show event for it.
 */
package com.netease.ad;

import android.os.Handler;
import android.view.View;

import com.netease.ad.document.AdCounter;
import com.netease.ad.document.AdItem;
import com.netease.ad.document.ContentViewFactory;
import com.netease.ad.document.ImageManager;
import com.netease.ad.net.GetAdItemRequester;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdItemResponse;

import java.util.HashMap;

/**
 * 按参数请求广告，取到广告及其图片后通知监听者，并按服务端给的时间再次请求
 */
public class AdController implements IAdResponseListener {
	/**
	 * Called once per published batch, after all of its images have been fetched.
	 */
	public interface AdUpdateListner {
		public void onAdUpdate(AdController controller);
	}

	private HashMap<String, String> params;
	private AdUpdateListner listener;
	private GetAdItemRequester requester;
	/**
	 * Null until the first batch is complete; getAd and getItem return null until then.
	 */
	private AdItem[] items = null;
	/**
	 * Image callbacks still outstanding for the current batch; the one that brings it to zero
	 * publishes the batch.
	 */
	private int waiting = 0;
	private boolean destroyed = false;
	private Handler handler = new Handler();
	/**
	 * The constructor and the delayed repeat share this one Runnable, so destroy() can remove a
	 * pending repeat by the same reference.
	 */
	private Runnable request = new Runnable() {
		public void run() {
			requester = new GetAdItemRequester(params);
			requester.StartRequest(AdController.this);
		}
	};

	/**
	 * The params are copied, so later changes by the caller do not alter repeated requests. The
	 * first request starts at once.
	 */
	AdController(HashMap<String, String> params) {
		this.params = new HashMap<String, String>(params);
		request.run();
	}

	public void setAdUpdateListener(AdUpdateListner listener) {
		this.listener = listener;
	}

	@Override
	public void OnAdRequestComplete(AdResponse result) {
		// Cleared first, so that destroy() does not cancel a requester that has already finished.
		requester = null;
		if (destroyed || !(result instanceof GetAdItemResponse)) {
			return;
		}
		GetAdItemResponse response = (GetAdItemResponse) result;
		// The repeat is scheduled even when this response failed or held no ads; a nextTime of 30
		// posts the request again after 30000 ms.
		if (response.getNextTime() > 0) {
			handler.postDelayed(request, response.getNextTime() * 1000L);
		}
		if (!result.isSuccess() || response.getAdItems().length == 0) {
			return;
		}
		final AdItem[] got = response.getAdItems();
		// Counts down once per item, whether or not the item has an image.
		waiting = got.length;
		for (final AdItem item : got) {
			ImageManager.RequestImageListener loaded = new ImageManager.RequestImageListener() {
				public void onRecievedImage(GifFrame image) {
					item.setGifFrame(image);
					// Only the callback that reaches zero publishes got and notifies; after
					// destroy() nothing is published.
					if (--waiting == 0 && !destroyed) {
						items = got;
						if (listener != null) {
							listener.onAdUpdate(AdController.this);
						}
					}
				}
			};
			// An item without an image URL counts as loaded at once, with a null frame.
			if (item.getImgURL() == null) {
				loaded.onRecievedImage(null); // 没有图片的广告
			} else {
				ImageManager.getImage1(item.getImgURL(), loaded);
			}
		}
	}

	/**
	 * @return 当前广告的视图，还没有广告时为 null
	 */
	public View getAd() {
		if (items == null) {
			return null;
		}
		// Only the first item of a batch is ever shown; each call counts one show event for it.
		AdItem item = items[0];
		AdCounter.getInstance().AddShowEvent(item.getId(), item.getFlightId(), 1);
		return ContentViewFactory.createView(AdManager.getInstance().getContent(), item);
	}

	AdItem getItem() {
		return items == null ? null : items[0];
	}

	/**
	 * After this, late responses and image callbacks are ignored through the destroyed flag.
	 */
	public void destroy() {
		destroyed = true;
		handler.removeCallbacks(request);
		if (requester != null) {
			requester.cancel(true);
		}
		requester = null;
	}
}
