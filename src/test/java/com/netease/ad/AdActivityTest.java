/*
 * Robolectric tests of AdActivity, which is started by an Intent whose action extra picks the
 * screen and whose url extra names the content. setUp initializes AdManager and sets the JVM's
 * HTTP proxy properties; tearDown clears them, so the two bracket every test. One test walks the
 * back key through the web view's history, a confirmation toast and then finishing. The other
 * fills the image disk cache first, so the full-picture screen can draw without the network.
 */
package com.netease.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ad.document.AdImgCache;
import com.netease.ad.tool.Tools;
import com.netease.ad.webkit.AdWebViewContent;
import com.netease.ad.widget.GImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AdManager.getInstance().init(app, "test");
		System.setProperty("http.proxyHost", "127.0.0.1"); // init 排下的统计发送万一跑起来，也只到本机
		System.setProperty("http.proxyPort", "9");
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * setup() takes the activity through its whole start-up, so its content view exists when this
	 * returns.
	 */
	private AdActivity start(String action, String url) {
		Intent in = new Intent(app, AdActivity.class).putExtra(AdActivity.EXTRA_ACTION, action).putExtra("url", url);
		return Robolectric.buildActivity(AdActivity.class, in).setup().get();
	}

	/**
	 * The first child of the content frame is the root view the activity set.
	 */
	private static View content(AdActivity a) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void back(AdActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKeyGoesBackThenAsksForASecondPress() {
		AdActivity a = start(AdActivity.ACTION_WEB, "http://ads.example/page.html");
		// The web view sits two levels below the content root, as the first child at each level.
		AdWebViewContent web = (AdWebViewContent) ((ViewGroup) ((ViewGroup) content(a)).getChildAt(0)).getChildAt(0);
		assertEquals("http://ads.example/page.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://ads.example/page.html");
		shadowOf(web).pushEntryToHistory("http://ads.example/next.html"); // 历史里有上一页
		// Press one goes back in the web view's history. Press two, with no page left to go back
		// to, only shows the toast. Press three finishes the activity.
		back(a);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		back(a);
		assertEquals("再次按键返回", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void fullPictureScreenShowsThePicture() throws Exception {
		String url = "http://ads.example/full.png";
		byte[] png = Tools.inputStreamToBytes(getClass().getResourceAsStream("/ads/still.png"));
		// The picture is saved under the MD5 of its URL, which is the key the full-picture screen
		// looks up.
		assertTrue(AdImgCache.saveImage(png, Tools.getMD5(url))); // 磁盘缓存里已有，不走网络
		GImageView pic = (GImageView) content(start(AdActivity.ACTION_FULLPIC, url));
		// One pixel is enough to show that the drawn bitmap came from the saved still.png bytes,
		// which are green there.
		assertEquals(Color.GREEN, ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(3, 3));
	}
}
