/*
 * Tests AdUtil's JSON conversion of an ad. fromJSON must pick the res_url picture that suits the
 * density set through AdConfig.init. toJson output read back by fromJSON must keep the fields
 * checked here.
 */
package com.netease.ad.util;

import static org.junit.Assert.*;

import com.netease.ad.document.AdConfig;
import com.netease.ad.document.AdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {
	private static final String AD = "{\"style\":0,\"ratio\":6.4,\"id\":\"ad2\",\"flight_id\":\"f2\","
			+ "\"main_title\":\"t\",\"location\":\"2\",\"res_url\":[\"http://ads.example/p_m.png\","
			+ "\"http://ads.example/p_h.png\",\"http://ads.example/p_l.png\"],"
			+ "\"action\":2,\"action_params\":{\"source_url\":\"http://ads.example/app.apk\"}}";

	@Test
	public void pictureFollowsTheDpi() {
		// The three pictures differ only by suffix; at density 160 the _m picture is chosen.
		AdConfig.init("test", 160);
		assertEquals("http://ads.example/p_m.png", AdUtil.fromJSON(AD).getImgURL());
		AdConfig.init("test", 320); // no _sh picture: the highest there is
		assertEquals("http://ads.example/p_h.png", AdUtil.fromJSON(AD).getImgURL());
	}

	@Test
	public void toJsonReadsBack() {
		// At density 240 the _h picture is chosen, and the round trip must keep it.
		AdConfig.init("test", 240);
		AdItem a = AdUtil.fromJSON(AD);
		AdItem b = AdUtil.fromJSON(AdUtil.toJson(a));
		assertEquals("ad2", b.getId());
		assertEquals("f2", b.getFlightId());
		assertEquals(6.4f, b.getRate(), 0.001f);
		assertEquals("t", b.getTitle1());
		assertEquals("2", b.getLocation());
		assertEquals("http://ads.example/p_h.png", b.getImgURL());
		assertEquals(2, b.getAction());
		assertEquals(a.getActionParams(), b.getActionParams());
	}
}
