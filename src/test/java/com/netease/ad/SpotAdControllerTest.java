/*
 * Runs a spot ad from request to close. AdManager is initialized with a host activity, the
 * connectivity shadow reports Wi-Fi, and requests go through AdServer started as a proxy.
 * SpotAdController gets category and location params and is asked for an ad. The test then polls
 * until the host starts AdActivity. It checks that the spot view shows the ad's first frame and
 * that the activity finishes by itself about five seconds later. The server is closed after each
 * test.
 */
package com.netease.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.ad.document.AdItem;
import com.netease.ad.widget.SpotAdView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SpotAdControllerTest {
	private AdServer server;

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Real time has to pass for the background request to finish; then the main looper runs
	 * whatever it posted. Each poll therefore takes at least 100 ms.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void spotShowsPictureThenClosesAfterFiveSeconds() throws Exception {
		// the host screen, as NTESAdTest hands itself to init
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager.getInstance().init(host, "test");
		shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		server = AdServer.startAsProxy();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category", "00051CA1");
		params.put("location", "page1");
		SpotAdController.getInstance().init(params);
		SpotAdController.getInstance().getAd();
		Intent intent = null;
		// Up to 50 polls, about five seconds, wait for the ad to load and for the host to start
		// AdActivity.
		for (int i = 0; i < 50 && intent == null; i++) {
			idle();
			intent = shadowOf(host).getNextStartedActivity();
		}
		assertEquals(AdActivity.ACTION_SPOT, intent.getStringExtra(AdActivity.EXTRA_ACTION));
		// Timing starts before the activity is built, so the close time measured below includes
		// its start-up.
		long start = System.currentTimeMillis();
		AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		SpotAdView spot = (SpotAdView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		AdItem ad = SpotAdController.getInstance().getItem();
		assertEquals("spot1", ad.getId());
		// assertSame requires the very bitmap of the ad's first frame, not an equal one.
		assertSame(ad.getGifFrame().image,
				((BitmapDrawable) ((ImageView) spot.getChildAt(0)).getDrawable()).getBitmap());
		// Up to 80 polls give the activity about eight seconds to finish. At least 4500 ms must
		// have passed, so an early close fails the test.
		for (int i = 0; i < 80 && !activity.isFinishing(); i++)
			idle();
		assertTrue(activity.isFinishing());
		assertTrue(System.currentTimeMillis() - start >= 4500);
	}
}
