/*
 * Tests two download paths against AdServer run as a proxy, with AsyncTask work inline. In the
 * first, a download ad (action 2 with a source_url) is laid out at 320x50 with its shadow overlay
 * showing. A touch on the overlay's download button fetches the APK and posts one notification. It
 * also starts an installer Intent whose file must match the served bytes. In the second,
 * AdDownLoadListener fails first on a 404 and then with no server, showing a toast each time and
 * starting nothing.
 */
package com.netease.ad.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.netease.ad.AdManager;
import com.netease.ad.document.AdItem;
import com.netease.ad.document.ContentViewFactory;
import com.netease.ad.webkit.AdDownLoadListener;
import com.netease.ad.widget.ContentView;
import com.netease.ad.widget.ShadowView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdDownLoadRequesterTest {
	private Application app = RuntimeEnvironment.getApplication();
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		AdManager.getInstance().init(app, "test");
		server = AdServer.startAsProxy();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void buttonDownloadsAndOpensInstaller() throws Exception {
		AdItem item = new AdItem();
		item.setAction(2);
		item.getActionParams().put("source_url", "http://ads.example/app.apk");
		ContentView view = ContentViewFactory.createView(app, item);
		// The overlay carrying the download button has to be over the ad before the touch.
		view.setShadow(true);
		// Measuring and laying out give the overlay real bounds, so getDownloadBtRect returns a
		// rect the touch can hit.
		view.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 50);
		Rect bt = ((ShadowView) view.findViewWithTag("shadow")).getDownloadBtRect();
		// The view is laid out at 0,0, so the button's centre is also the touch point in the
		// view's own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bt.centerX(), bt.centerY(), 0));
		assertTrue(view.findViewById(ShadowView.BUTTON_ID).isPressed()); // 按下先到下载按钮
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bt.centerX(), bt.centerY(), 0));
		// Idling runs the download result that was posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The file the Intent points at must hold exactly the bytes of the served APK resource.
		assertArrayEquals(getClass().getResourceAsStream("/ads/app.apk").readAllBytes(),
				Files.readAllBytes(new File(intent.getData().getPath()).toPath()));
	}

	@Test
	public void browserDownloadFailsWithToast() {
		for (int i = 0; i < 2; i++) { // 404, then no server
			// Toasts are reset so each round checks only its own toast.
			ShadowToast.reset();
			new AdDownLoadListener().onDownloadStart("http://ads.example/none.apk", null, null, null, 0);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
			// Stopping the server after the first round turns the second round into a connection
			// failure.
			server.stop();
		}
		// Neither failure may start an installer.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
