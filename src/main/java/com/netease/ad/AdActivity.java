/*
 * Shows one full-screen ad screen, chosen by the action extra of the starting Intent. The web
 * action opens an AdWebView on the "url" extra. The picture action shows an AdFullPicView, then
 * swaps in the image once ImageManager delivers it. Video and audio both play the url in a
 * VideoView. The spot action shows a SpotAdView filled from SpotAdController's current item. An
 * unknown or missing action sets no content. Only the web view is kept in a field, so the back key
 * can be offered to it first.
 */
package com.netease.ad;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.netease.ad.document.ImageManager;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.widget.AdFullPicView;
import com.netease.ad.widget.AdWebView;
import com.netease.ad.widget.GImageView;
import com.netease.ad.widget.SpotAdView;

/**
 * 广告的各个全屏界面：内置浏览器、大图、视频、音频和插播广告，由 Intent 的 action 额外参数选择
 */
public class AdActivity extends Activity {
	/**
	 * Key of the extra that onCreate compares against the ACTION_ constants; the web, picture and
	 * media screens also read a separate "url" extra.
	 */
	public static final String EXTRA_ACTION = "com.netease.ad.action";
	public static final String ACTION_WEB = "com.netease.ad.web";
	public static final String ACTION_FULLPIC = "com.netease.ad.fullpic";
	public static final String ACTION_VIDEO = "com.netease.ad.video";
	public static final String ACTION_AUDIO = "com.netease.ad.audio";
	public static final String ACTION_SPOT = "com.netease.ad.spot";

	/**
	 * Stays null for every screen except the web one, which is how onKeyDown knows whether to
	 * offer the back key to a browser.
	 */
	private AdWebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getStringExtra(EXTRA_ACTION);
		String url = getIntent().getStringExtra("url");
		if (ACTION_WEB.equals(action)) {
			webView = new AdWebView(this);
			setContentView(webView.getView());
			// The page loads only after the view is set as content, so the screen shows while
			// loading.
			webView.LoadURL(url);
		} else if (ACTION_FULLPIC.equals(action)) {
			setContentView(new AdFullPicView(this).getView());
			// AdFullPicView fills the screen while the image is fetched. When the frame arrives, a
			// GImageView replaces it as the whole content.
			ImageManager.getImage1(url, new ImageManager.RequestImageListener() {
				public void onRecievedImage(GifFrame image) {
					GImageView picture = new GImageView(AdActivity.this);
					picture.setImageResource(image);
					setContentView(picture);
				}
			});
		} else if (ACTION_VIDEO.equals(action) || ACTION_AUDIO.equals(action)) {
			// Audio goes through the same VideoView as video, with a MediaController for play and
			// seek.
			VideoView player = new VideoView(this);
			player.setMediaController(new MediaController(this));
			setContentView(player);
			player.setVideoURI(Uri.parse(url));
			player.start();
		} else if (ACTION_SPOT.equals(action)) {
			// requestWindowFeature must run before setContentView, which is why the spot branch
			// sets up the window first; calling it after content is added throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			SpotAdView spot = new SpotAdView(this);
			setContentView(spot);
			// SpotAdController starts this action only from its show(), which runs once its
			// controller holds an item.
			spot.setAdItem(SpotAdController.getInstance().getItem());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when a web view exists and reports that it handled the key;
		// otherwise the default Activity handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
				&& webView.onBackKey()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
