/*
 * Tests ImageManager.getImage1 and the AdImgCache disk store against AdServer run as a proxy, with
 * AsyncTask work inline. In the first test, a GIF asked for by two listeners is fetched once and
 * saved to disk under the MD5 of its URL. It is then served from disk once the server is stopped
 * and the memory cache is emptied. A second test shows that a missing picture gives a null frame.
 * A third fills the item-picture folder past its limit to see the oldest files removed.
 */
package com.netease.ad.document;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ad.AdManager;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.tool.Tools;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {
	private AdServer server;

	/**
	 * Records how many times the listener was called and the last frame it was given.
	 */
	static class Got implements ImageManager.RequestImageListener {
		int calls;
		GifFrame frame;

		public void onRecievedImage(GifFrame image) {
			calls++;
			frame = image;
		}
	}

	@Before
	public void setUp() throws Exception {
		AdManager.getInstance().init(RuntimeEnvironment.getApplication(), "test");
		server = AdServer.startAsProxy();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void fetchedOnceThenFromDisk() throws Exception {
		String url = "http://ads.example/imagemanager/anim.gif";
		Got a = new Got(), b = new Got();
		ImageManager.getImage1(url, a);
		ImageManager.getImage1(url, b); // 加载中再要同一张：一次请求，两个都回调一次
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.requests.size());
		assertEquals(1, a.calls);
		assertEquals(1, b.calls);
		// A non-null nextFrame means the animated GIF decoded into more than one frame.
		assertNotNull(a.frame.nextFrame);

		// With the server stopped, any later picture can only come from disk.
		server.stop();
		byte[] gif = getClass().getResourceAsStream("/ads/anim.gif").readAllBytes();
		assertArrayEquals(gif, Tools.inputStreamToBytes(AdImgCache.getLocalImage(Tools.getMD5(url))));
		// imageCache is a private static map, so it is reached through reflection.
		Field mem = ImageManager.class.getDeclaredField("imageCache"); // 清掉内存缓存，只剩磁盘
		mem.setAccessible(true);
		((Map<?, ?>) mem.get(null)).clear();
		Got c = new Got();
		ImageManager.getImage1(url, c);
		// The looper is not idled, so the disk path must call back before getImage1 returns.
		assertNotNull(c.frame.nextFrame);
	}

	@Test
	public void missingPictureGivesNull() {
		Got a = new Got();
		ImageManager.getImage1("http://ads.example/imagemanager/none.gif", a);
		shadowOf(Looper.getMainLooper()).idle();
		// The server has no such picture. The listener is still called exactly once, with null.
		assertEquals(1, a.calls);
		assertNull(a.frame);
	}

	@Test
	public void oldestFifthGoesPastTheLimit() {
		File dir = new File(AdImgCache.getDirPath(AdImgCache.TYPE_ITEM_PIC));
		// Timestamps one second apart, starting 1,000,000 ms in the past, give a strict age order:
		// p0 is the oldest and p100 the newest.
		long t = System.currentTimeMillis() - 1000000;
		for (int i = 0; i <= 100; i++) {
			AdImgCache.saveImage(new byte[] { 1 }, "p" + i);
			new File(dir, "p" + i).setLastModified(t + i * 1000);
		}
		AdImgCache.saveImage(new byte[] { 1 }, "new"); // 101 个文件：先删最旧的 20 个
		assertFalse(new File(dir, "p19").exists());
		assertTrue(new File(dir, "p20").exists());
		// 101 files minus the 20 oldest leaves 81, and the new file makes 82. p19 is the last one
		// removed and p20 the first one kept.
		assertEquals(82, dir.list().length);
	}
}
