/*
 * Checks what a tap does on each ad listed in the /ads/ads.json resource. Ad n is built by
 * ContentViewFactory from the n-th JSON object and tapped, and the main looper is advanced one
 * second. For every ad except the download ad, the started Intent is flattened by describe and
 * compared with an expected string. The click must also be counted under "ad<n>_f<n>". The
 * download ad instead shows and hides a shadow overlay. AdCounter is a singleton, so its pending
 * send is cancelled and its counts are cleared around each test.
 */
package com.netease.ad.document;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.netease.ad.AdManager;
import com.netease.ad.tool.Tools;
import com.netease.ad.util.AdUtil;
import com.netease.ad.widget.ContentView;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdActionTest {
	private Activity host;
	private JSONArray ads;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager.getInstance().init(host, "test"); // 与 NTESAdTest 一样用 Activity：AdAction 的 Intent 不带 NEW_TASK
		AdCounter.getInstance().handler.removeMessages(0); // 不让统计发往网络
		AdCounter.getInstance().counter.clear();
		ads = new JSONArray(new String(Tools.inputStreamToBytes(getClass().getResourceAsStream("/ads/ads.json")), "UTF-8"));
	}

	@After
	public void tearDown() {
		AdCounter.getInstance().counter.clear(); // 别的测试类还要用这个单例
	}

	/** 点击挂在界面上的广告视图：放大、缩回，再执行动作 */
	private ContentView tap(int n) throws Exception {
		// Ads are numbered from 1, while the JSON array counts from 0.
		ContentView v = ContentViewFactory.createView(host, AdUtil.fromJSON(ads.getJSONObject(n - 1)));
		host.setContentView(v);
		v.performClick();
		// One second of looper time covers the press animation; the action only runs once it has
		// ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return v;
	}

	/**
	 * Flattens an Intent into one comparable line: the component class or the action, then the
	 * data, then the extras sorted by key. Nested Intents appear in braces and String arrays are
	 * written out.
	 */
	private static String describe(Intent i) {
		String s = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
		if (i.getData() != null) s += " " + i.getData();
		Bundle b = i.getExtras();
		// A TreeSet fixes the key order, so the expected strings do not depend on Bundle order. An
		// Intent with no extras gives an empty loop.
		for (String k : b == null ? new TreeSet<String>() : new TreeSet<String>(b.keySet())) {
			Object v = b.get(k);
			s += " " + k + "=" + (v instanceof Intent ? "{" + describe((Intent) v) + "}"
					: v instanceof String[] ? Arrays.toString((String[]) v) : v);
		}
		return s;
	}

	@Test
	public void eachActionStartsItsIntentAndCountsTheClick() throws Exception {
		String ad = "com.netease.ad.AdActivity com.netease.ad.action=com.netease.ad.";
		// Entry 2 is null because ad 2 is the download ad; it starts no activity and is skipped
		// below.
		String[] want = { ad + "web url=http://ads.example/page.html", null,
				"android.intent.action.SENDTO smsto:10086 sms_body=ad3",
				"android.intent.action.CHOOSER android.intent.extra.INTENT={android.intent.action.SEND"
						+ " android.intent.extra.EMAIL=[ad@ads.example] android.intent.extra.SUBJECT=ad4"
						+ " android.intent.extra.TEXT=hello} android.intent.extra.TITLE=",
				"android.intent.action.DIAL tel:10086",
				ad + "fullpic id=ad6 url=http://ads.example/anim.gif",
				ad + "video url=http://ads.example/video.mp4",
				ad + "audio url=http://ads.example/audio.mp3" };
		for (int n = 1; n <= 8; n++) {
			if (n == 2) continue;
			tap(n);
			assertEquals(want[n - 1], describe(shadowOf(host).getNextStartedActivity()));
			// Each tap must raise that ad's click count, keyed by ad id and flight id, to exactly
			// one.
			assertEquals(1, AdCounter.getInstance().counter.get("ad" + n + "_f" + n).click);
		}
	}

	@Test
	public void downloadAdTapShowsThenHidesTheShadow() throws Exception {
		ContentView v = tap(2);
		View shadow = v.findViewWithTag("shadow");
		assertTrue(v.isShadowed);
		assertEquals(View.VISIBLE, shadow.getVisibility());
		// The second tap hides the shadow again. Both taps count as clicks, and neither starts an
		// activity.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(v.isShadowed);
		assertEquals(View.GONE, shadow.getVisibility());
		assertEquals(2, AdCounter.getInstance().counter.get("ad2_f2").click);
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
