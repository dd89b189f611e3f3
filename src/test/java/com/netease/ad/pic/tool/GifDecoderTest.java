/*
 * Tests GifDecoder.synDecode, which turns picture bytes into a linked list of GifFrame records,
 * each with a bitmap, a delay and the next frame. An animated GIF gives one frame per image with
 * its delay. A still picture gives a single frame with delay 0. Bytes that decode to nothing, and
 * null, give null. A hand-built GIF checks that transparent pixels keep the previous frame's
 * colour. A GImageView test checks that playback moves on to the next frame and that the view can
 * be cleared before that frame is due.
 */
package com.netease.ad.pic.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.netease.ad.widget.GImageView;

import java.time.Duration;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import android.graphics.Color;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
	/**
	 * getInstance returns the decoder that all three tests share.
	 */
	private final GifDecoder decoder = GifDecoder.getInstance();

	private byte[] read(String name) throws Exception {
		return getClass().getResourceAsStream(name).readAllBytes();
	}

	@Test
	public void gifGivesEveryFrameStillGivesOneGarbageNull() throws Exception {
		GifFrame f = decoder.synDecode(read("/ads/anim.gif"));
		// anim.gif has two frames, red with delay 100 and then blue with delay 200, and nothing
		// after the second.
		assertEquals(100, f.delay);
		assertEquals(Color.RED, f.image.getPixel(3, 3));
		f = f.nextFrame;
		assertEquals(200, f.delay);
		assertEquals(Color.BLUE, f.image.getPixel(3, 3));
		assertNull(f.nextFrame);

		// still.png is not a GIF but still gives a one-frame list.
		f = decoder.synDecode(read("/ads/still.png"));
		assertEquals(Color.GREEN, f.image.getPixel(3, 3));
		assertEquals(0, f.delay);
		assertNull(f.nextFrame);

		ShadowBitmapFactory.setAllowInvalidImageData(false); // 与真机一样：解不出的数据得到 null
		assertNull(decoder.synDecode("no picture".getBytes()));
		// A null input also gives null rather than an exception.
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

	@Test
	public void viewPlaysTheFramesAndMayBeClearedMeanwhile() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GImageView view = new GImageView(host);
		host.setContentView(view);
		// setImageResource here takes the decoded frame list, not a resource id.
		view.setImageResource(decoder.synDecode(read("/ads/anim.gif")));
		view.onDraw(new Canvas()); // 200 毫秒后换上第二帧
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(Color.BLUE, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(3, 3));
		view.onDraw(new Canvas());
		view.setImageResource(null); // 下一帧还没到就清掉
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Even after the frame time has passed, the drawable still holds no bitmap, so the pending
		// change did not bring a frame back.
		assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}
