/*
 * Resolves an image URL to a decoded GifFrame through three tiers: an in-memory map of soft
 * references keyed by the URL's MD5, then the on-disk AdImgCache under the same MD5 key, and
 * finally a network fetch through AdImageRequester. Memory and disk hits are delivered
 * synchronously on the calling thread. Network results arrive later, from the requester's
 * completion callback. The static loading table merges concurrent requests for one URL, so only
 * one fetch runs and every waiting listener gets its result, with null meaning failure.
 */
package com.netease.ad.document;

import android.os.AsyncTask;

import com.netease.ad.net.AdImageRequester;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.pic.tool.GifDecoder;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdImageResponse;
import com.netease.ad.tool.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ImageManager {
	/**
	 * Soft references let the system reclaim decoded frames under memory pressure; getImage1
	 * treats a cleared entry as a miss and removes it.
	 */
	private static HashMap<String,SoftReference<GifFrame>> imageCache=new HashMap<String,SoftReference<GifFrame>>();

	/**
	 * Keyed by the raw URL, not its MD5; an entry exists only while a network fetch for that URL
	 * is in flight.
	 */
	private static Hashtable<String, ArrayList<RequestImageListener>> loading = new Hashtable<String, ArrayList<RequestImageListener>>();
	
	// 用于传递图片Url和监听器，在两者中间处理缓存响应等一系列操作
	static class Holder{
		String url;
		RequestImageListener listener;
		GifFrame bitmap;
	}
	
	public interface RequestImageListener{
		public void onRecievedImage(GifFrame image);
	}
	
	/**
	 * Decodes an image already on disk off the main thread, then caches it and notifies the
	 * holder's listener on the main thread.
	 */
	static class AsyncLoadImage extends AsyncTask<Holder, Integer, Holder>{

		@Override
		protected void onPostExecute(final Holder result) {
			super.onPostExecute(result);
			imageCache.put(Tools.getMD5(result.url),new SoftReference<GifFrame>(result.bitmap));
			if (result != null && result.listener != null) {
				result.listener.onRecievedImage(result.bitmap);
			}
		}

		@Override
		protected Holder doInBackground(Holder... params) {
			InputStream in = AdImgCache.getLocalImage(Tools.getMD5(params[0].url));
			params[0].bitmap =GifDecoder.getInstance().synDecode(Tools.inputStreamToBytes(in));
			if(in!=null)
			{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return params[0];
		}
		
	}
	
	/**
	 * Synchronized on the class so that checking loading and inserting a new entry happen
	 * atomically across callers. A null URL is ignored and no listener is called.
	 */
	public synchronized static void getImage1(final String url, RequestImageListener listener){
		if (url == null) {
			return;
		}
		String md5 = Tools.getMD5(url);
		SoftReference<GifFrame> gf = imageCache.get(md5);
		if (gf != null) {
			if (gf.get() != null)
			{
				if (null != listener) {
					listener.onRecievedImage(gf.get());
				}
				return;
			}
			else
			{
				imageCache.remove(md5);
			}
		}
		// 从本地缓存获取
		if ((AdImgCache.getFileSize(AdImgCache.TYPE_ITEM_PIC,Tools.getMD5(url))!=-1)) {
			String picUrl=Tools.getMD5(url);
			InputStream in=AdImgCache.getLocalImage(picUrl);
			GifFrame bitmap = GifDecoder.getInstance().synDecode(Tools.inputStreamToBytes(in));
			if(in!=null)
			{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null) {
				imageCache.put(Tools.getMD5(url),new SoftReference<GifFrame>(bitmap));
			}
			// The listener is called even when decoding fails; it then receives null and nothing
			// is cached.
			if (null != listener) {
				listener.onRecievedImage(bitmap);
			}
		}
		else {
			// 从服务端拉
			ArrayList<RequestImageListener> list = loading.get(url);
			// A fetch is already running for this URL, so the listener joins its waiting list
			// instead of starting a second request.
			if (list != null) {
				if (!list.contains(listener)) {
					list.add(listener);
				}
			}
			else {
				ArrayList<RequestImageListener> newList = new ArrayList<RequestImageListener>();
				if (listener != null) {
					newList.add(listener);
				}
				loading.put(url, newList);
				AdImageRequester requester = new AdImageRequester(url);
				requester.StartRequest(new IAdResponseListener() {
					
					@Override
					public void OnAdRequestComplete(final AdResponse result) {
						ArrayList<RequestImageListener> list = loading.get(url);
						// Removing the entry before notifying lets a later call for the same URL
						// start a fresh fetch, for instance after a failure.
						loading.remove(url);
						if (result.isSuccess() && (result instanceof GetAdImageResponse)) {
							GifFrame gf = ((GetAdImageResponse) result).gifFrame;
							imageCache.put(md5,new SoftReference<GifFrame>(gf));
							for (RequestImageListener listener : list) {
								if (listener != null) {
									listener.onRecievedImage(gf);
								}
							}
						}
						else {
							// On failure or an unexpected response type, every waiting listener
							// receives null.
							for (RequestImageListener listener : list) {
								if (listener != null) {
									listener.onRecievedImage(null);
								}
							}
						}
					}
				});
			}
		}
	}
}
