package com.netease.ad.pic.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import android.graphics.Color;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
	private final GifDecoder decoder = GifDecoder.getInstance();

	private byte[] read(String name) throws Exception {
		return getClass().getResourceAsStream(name).readAllBytes();
	}

	@Test
	public void gifGivesEveryFrameStillGivesOneGarbageNull() throws Exception {
		GifFrame f = decoder.synDecode(read("/ads/anim.gif"));
		assertEquals(100, f.delay);
		assertEquals(Color.RED, f.image.getPixel(3, 3));
		f = f.nextFrame;
		assertEquals(200, f.delay);
		assertEquals(Color.BLUE, f.image.getPixel(3, 3));
		assertNull(f.nextFrame);

		f = decoder.synDecode(read("/ads/still.png"));
		assertEquals(Color.GREEN, f.image.getPixel(3, 3));
		assertEquals(0, f.delay);
		assertNull(f.nextFrame);

		ShadowBitmapFactory.setAllowInvalidImageData(false); // 与真机一样：解不出的数据得到 null
		assertNull(decoder.synDecode("no picture".getBytes()));
		assertNull(decoder.synDecode(null));
	}

	@Test
	public void transparentPixelsKeepThePreviousFrame() {
		// 2x1, colours red and blue; frame 1 red red; frame 2 (index 0 transparent) gives 0 1
		byte[] gif = new BigInteger("47494638396102000100800000ff00000000ff"
				+ "2c0000000002000100000202040a00" + "21f9040100000000"
				+ "2c0000000002000100000202440a00" + "3b", 16).toByteArray();
		GifFrame second = decoder.synDecode(gif).nextFrame;
		assertEquals(Color.RED, second.image.getPixel(0, 0));
		assertEquals(Color.BLUE, second.image.getPixel(1, 0));
	}
}
