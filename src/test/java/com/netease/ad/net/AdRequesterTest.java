/*
 * Tests the ad and statistics requesters against AdServer run as a proxy, with the connectivity
 * shadow reporting Wi-Fi. run starts a requester, idles the main looper so the response reaches
 * the listener, and returns that response. The tests cover a request for one place, a request for
 * several places answered one per place, and failures from an error status, from a missing server
 * and from an error in the body. They also check that AdCounter keeps its events in the ntesadstat
 * preferences until a send succeeds.
 */
package com.netease.ad.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.netease.ad.AdManager;
import com.netease.ad.comm.net.NetworkErrorException;
import com.netease.ad.comm.net.ServerErrorException;
import com.netease.ad.document.AdCounter;
import com.netease.ad.document.AdItem;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdItemResponse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdRequesterTest {
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		AdManager.getInstance().init(RuntimeEnvironment.getApplication(), "test");
		// on Wi-Fi, so that the cookie says wifi=1
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		server = AdServer.startAsProxy();
		// doInBackground runs at once on this thread; the result still reaches the listener through the main looper
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * The one-element array lets the anonymous listener hand the result back. It stays null if the
	 * listener is never called.
	 */
	private AdResponse run(AbstractAdRequester r) {
		final AdResponse[] got = new AdResponse[1];
		r.StartRequest(new IAdResponseListener() {
			public void OnAdRequestComplete(AdResponse result) {
				got[0] = result;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return got[0];
	}

	/**
	 * Every request uses category FOCUS2; location may list several places separated by commas.
	 */
	private AdResponse ads(String location) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("category", "FOCUS2");
		p.put("location", location);
		return run(new GetAdItemRequester(p));
	}

	@Test
	public void madrGivesTheAdOfThePlace() {
		GetAdItemResponse r = (GetAdItemResponse) ads("2");
		assertTrue(r.isSuccess());
		assertEquals(60, r.getNextTime());
		AdItem ad = r.getAdItems()[0];
		assertEquals(1, r.getAdItems().length);
		assertEquals("下载应用", ad.getTitle1());
		assertEquals("http://ads.example/app.apk", ad.getActionParams().get("source_url"));
		String seen = server.requests.get(0);
		// The recorded request shows path, query and cookie on one line. The query starts with the
		// app name given to init, and the location comes just before the cookie.
		assertTrue(seen, seen.startsWith("GET /madr?app=test&") && seen.contains("location=2 cookie=wifi=1;"));
	}

	@Test
	public void madrsGivesOneAnswerPerPlace() {
		// Two places in one request give two items, in the order the places were asked for.
		GetAdItemResponse r = (GetAdItemResponse) ads("1,8");
		assertTrue(r.isSuccess());
		assertEquals("ad1", r.getAdItems()[0].getId());
		assertEquals("ad8", r.getAdItems()[1].getId());
	}

	@Test
	public void serverErrorAndNoServerFail() {
		// failNext(1) gives an error status to the next request only.
		server.failNext(1);
		AdResponse r = ads("1");
		assertFalse(r.isSuccess());
		// An error status becomes ServerErrorException; a failed connection becomes
		// NetworkErrorException.
		assertTrue(r.getException() instanceof ServerErrorException);
		server.stop();
		r = ads("1");
		assertFalse(r.isSuccess());
		assertTrue(r.getException() instanceof NetworkErrorException);
		// parseResponse is given a body directly. Result 1 marks a failure, and the error text
		// becomes the exception's message.
		r = new GetAdItemRequester(new HashMap<String, String>())
				.parseResponse(new ByteArrayInputStream("{\"result\":\"1\",\"error\":\"no such app\"}".getBytes()));
		assertFalse(r.isSuccess());
		assertEquals("no such app", r.getException().getMessage());
	}

	@Test
	public void statisticsLeaveTheStoreOnlyWhenSent() {
		SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("ntesadstat", 0);
		AdCounter counter = AdCounter.getInstance();
		// Three shows and one click are recorded for ad1 in flight f1.
		counter.AddShowEvent("ad1", "f1", 3);
		counter.AddClickEvent("ad1", "f1", 1);
		server.failNext(1);
		counter.destroy(); // saves, then sends: status 500
		shadowOf(Looper.getMainLooper()).idle();
		// The failed send leaves the events in the store as one entry.
		assertEquals(1, store.getAll().size());
		counter.destroy(); // sends the stored events again
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, store.getAll().size());
		// The store is empty only after a send succeeds. The server's totals of 3 shows and 1
		// click match what was recorded.
		assertArrayEquals(new int[] { 3, 1 }, server.totals.get("ad1"));
	}
}
