/*
 * Tests the demo screen NTESAdTest, and a controller's retry, against AdServer run as a proxy;
 * AsyncTask work runs inline on the calling thread. demoScreen copies System.out into a buffer
 * while the screen starts and checks the first ad request's query. It then fills the province,
 * platform and location inputs, triggers a new request, checks that request's query and cookie,
 * and finally shows the ad. noAdAsksAgainInTenMinutes moves the main looper's clock forward to
 * show that a category with no ad is asked for again after exactly 600 seconds.
 */
package com.netease.ad.context;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.netease.ad.AdController;
import com.netease.ad.AdManager;
import com.netease.ad.document.AdItem;
import com.netease.jfq.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AdServer;

/** The demo screen against the stand-in ad server; the README's start command runs demoScreen. */
@RunWith(RobolectricTestRunner.class)
public class NTESAdTestTest {
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		ShadowLog.stream = System.out; // the ad library's log on the console
		server = AdServer.startAsProxy();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void demoScreen() {
		// The real stream is kept so the copy can still reach the console, and so finally can
		// restore it even if start-up throws.
		final PrintStream console = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Every byte goes to both the console and the buffer, and autoflush is on.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				printed.write(b);
			}
		}, true));
		NTESAdTest screen;
		try {
			screen = Robolectric.buildActivity(NTESAdTest.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(console);
		}
		// The text printed during start-up must include this marker.
		assertTrue(printed.toString().contains("get adInfo"));
		assertTrue(server.requests.get(0).contains("category=FOCUS2&location=1"));

		((EditText) screen.findViewById(R.id.province)).setText("浙江");
		screen.findViewById(R.id.platform_ios).performClick();
		((EditText) screen.findViewById(R.id.location)).setText("5");
		screen.findViewById(R.bool.abc_action_bar_embed_tabs_pre_jb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The query must show the chosen platform and location, followed by the cookie with a
		// province field.
		String seen = server.requests.get(server.requests.size() - 2); // then its picture
		assertTrue(seen, seen.contains("platform=ios&category=FOCUS2&location=5 cookie=province=%E6%B5%99%E6%B1%9F;"));

		screen.findViewById(R.id.show).performClick();
		// The view the controller returns carries its AdItem as its tag.
		View ad = screen.ad.getAd();
		assertEquals("ad5", ((AdItem) ad.getTag()).getId());
	}

	@Test
	public void noAdAsksAgainInTenMinutes() {
		// The activity is built but not set up; it serves only as the Context given to init.
		AdManager.getInstance().init(Robolectric.buildActivity(NTESAdTest.class).get(), "test");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category", "NONE");
		params.put("location", "1");
		AdController controller = AdManager.getInstance().creatAdController(params);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, adRequests());
		// One request goes out at once. After 599 seconds there is still only one, and the 600th
		// second brings the second.
		shadowOf(Looper.getMainLooper()).idleFor(599, TimeUnit.SECONDS);
		assertEquals(1, adRequests());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(2, adRequests());
		// No ad came back for category NONE, so getAd has nothing to return.
		assertNull(controller.getAd());
		controller.destroy();
	}

	/**
	 * Only ad requests are counted, recognized by the /madr? path, so picture and other requests
	 * are ignored.
	 */
	private int adRequests() {
		int n = 0;
		for (String r : server.requests) {
			n += r.contains("/madr?") ? 1 : 0;
		}
		return n;
	}
}
