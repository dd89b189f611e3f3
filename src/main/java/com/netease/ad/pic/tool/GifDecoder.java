/*
 * Turns image bytes into a chain of GifFrame objects. Data longer than 13 bytes that starts with
 * "GIF" goes to decodeGif, which walks the blocks. It keeps each graphic control extension's
 * delay, transparency and disposal for the next image. Each image is LZW-decoded into colour
 * indices and painted onto a full-size ARGB canvas, giving one bitmap per image. Any other data
 * goes to BitmapFactory and becomes a single frame. The helpers keep no state, and the only shared
 * field is the lazily created instance.
 */
package com.netease.ad.pic.tool;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

/**
 * 图片解码：gif 解出全部帧，串成 {@link GifFrame} 链表；普通图片（png/jpg）得到一帧。
 * 不保存状态，可在多个线程里同时使用。
 */
public class GifDecoder {
	// 隔行扫描的四遍（起始行、步长），最后一项用于不隔行的图
	private static final int[] ROW_START = { 0, 4, 2, 1, 0 };
	private static final int[] ROW_STEP = { 8, 8, 4, 2, 1 };

	/**
	 * Created on first use inside the synchronized getter, so concurrent first calls still share
	 * one instance.
	 */
	private static GifDecoder instance;

	public static synchronized GifDecoder getInstance() {
		if (instance == null)
			instance = new GifDecoder();
		return instance;
	}

	/**
	 * 同步解码
	 * 
	 * @return 第一帧（gif 的各帧由 nextFrame 相连），不是图片时为 null
	 */
	public GifFrame synDecode(byte[] data) {
		if (data == null)
			return null;
		// 13 bytes are the header plus the logical screen descriptor, the least a GIF needs before
		// any block; only the first three signature bytes are checked.
		if (data.length > 13 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
			return decodeGif(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
		// A null bitmap means BitmapFactory could not read the bytes, and the result is then null.
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bmp == null ? null : new GifFrame(bmp, 0);
	}

	private GifFrame decodeGif(ByteBuffer in) {
		GifFrame head = null, tail = null;
		try {
			// Skips the six-byte signature and version; the buffer's little-endian order matches
			// how GIF stores numbers.
			in.position(6);
			// Width and height are unsigned 16-bit values, hence the mask; a stored 65535 stays
			// positive.
			int w = in.getShort() & 0xffff, h = in.getShort() & 0xffff, packed = in.get() & 0xff;
			in.position(13);
			// Bit 7 of the packed byte flags a global colour table of 2 << (low three bits)
			// entries: low bits 7 give 256 entries, and 0 gives 2.
			int[] gct = (packed & 0x80) != 0 ? readColors(in, 2 << (packed & 7)) : null;
			// One canvas of w*h pixels carries over from frame to frame, and each frame's bitmap
			// is made from its current contents.
			int[] canvas = new int[w * h], saved = null;
			// Values from the latest graphic control extension, applied to the next image and then
			// reset; trans -1 means no transparent index.
			int delay = 0, trans = -1, dispose = 0;
			// 上一帧的区域和处置方式
			int lx = 0, ly = 0, lw = 0, lh = 0, lastDispose = 0;
			while (true) {
				// Reading past the end throws BufferUnderflowException, which is caught below, so
				// a truncated file also ends the loop.
				int b = in.get() & 0xff;
				if (b == 0x21) { // 扩展块
					if ((in.get() & 0xff) == 0xF9) { // 图形控制扩展
						in.get();
						int p = in.get() & 0xff;
						// A stored delay of 10 becomes 100 ms.
						delay = (in.getShort() & 0xffff) * 10; // 1/100 秒 -> 毫秒
						int t = in.get() & 0xff;
						// Bit 0 of the packed field says the index byte is a real transparent
						// colour.
						trans = (p & 1) != 0 ? t : -1;
						// Bits 2–4 hold the disposal method that applies after this frame has been
						// shown.
						dispose = (p >> 2) & 7;
					}
					// For other extension types this skips the whole content; for the control
					// extension it consumes the zero terminator.
					readBlocks(in);
				} else if (b == 0x2C) { // 图像描述符
					int ix = in.getShort() & 0xffff, iy = in.getShort() & 0xffff;
					int iw = in.getShort() & 0xffff, ih = in.getShort() & 0xffff, p = in.get() & 0xff;
					// A flagged local table replaces the global one for this image only. With
					// neither table, act is null, and the NullPointerException when painting ends
					// the decode with the frames decoded so far.
					int[] act = (p & 0x80) != 0 ? readColors(in, 2 << (p & 7)) : gct;
					int min = in.get() & 0xff;
					// Asks for exactly iw*ih indices; lzw pads short data with zeros.
					byte[] idx = lzw(min, readBlocks(in), iw * ih);

					// 先按上一帧的处置方式处理画布；"恢复背景"按通常做法清成透明
					if (lastDispose == 2) {
						// Disposal 2 clears the previous frame's rectangle, clipped to the canvas.
						for (int y = ly; y < ly + lh && y < h; y++)
							for (int x = lx; x < lx + lw && x < w; x++)
								canvas[y * w + x] = 0;
					} else if (lastDispose == 3 && saved != null) {
						// Disposal 3 restores the canvas as it was before the previous frame was
						// painted.
						canvas = saved;
					}
					// The snapshot is taken before painting, and only when this frame asks to be
					// undone afterwards.
					saved = dispose == 3 ? canvas.clone() : null;

					boolean interlace = (p & 0x40) != 0;
					// Non-interlaced images use only the last pass, rows 0, 1, 2 and so on.
					// Interlaced ones use passes 0–3: for a height of 10 these give rows 0, 8,
					// then 4, then 2, 6, then 1, 3, 5, 7, 9. r counts rows in stream order and
					// indexes the LZW output.
					for (int pass = interlace ? 0 : 4, r = 0; pass < (interlace ? 4 : 5); pass++) {
						for (int y = ROW_START[pass]; y < ih; y += ROW_STEP[pass], r++) {
							int cy = iy + y;
							for (int x = 0; x < iw && cy < h; x++) {
								int c = idx[r * iw + x] & 0xff;
								// The transparent index leaves the canvas pixel as it was, so
								// earlier frames show through; pixels beyond the canvas are
								// dropped.
								if (c != trans && ix + x < w)
									canvas[cy * w + ix + x] = act[c];
							}
						}
					}

					// Every image descriptor yields a frame covering the full canvas, not just the
					// image's own rectangle.
					GifFrame f = new GifFrame(Bitmap.createBitmap(canvas, w, h, Config.ARGB_8888), delay);
					if (head == null)
						head = f;
					else
						tail.nextFrame = f;
					tail = f;
					lx = ix; ly = iy; lw = iw; lh = ih; lastDispose = dispose;
					// Control values apply to one image only, so a frame without its own extension
					// gets delay 0 and no transparency.
					delay = 0; trans = -1; dispose = 0;
				} else { // 0x3B 结束，或数据有误
					break;
				}
			}
		} catch (RuntimeException e) {
			// 数据不完整：保留已解出的帧
		}
		// Null when no image descriptor was decoded.
		return head;
	}

	// 颜色表按 256 项分配，越界的索引得到透明色
	private static int[] readColors(ByteBuffer in, int n) {
		int[] colors = new int[256];
		for (int i = 0; i < n; i++)
			colors[i] = 0xFF000000 | (in.get() & 0xff) << 16 | (in.get() & 0xff) << 8 | (in.get() & 0xff);
		return colors;
	}

	// 读出连续的数据子块，直到长度为 0 的块
	private static byte[] readBlocks(ByteBuffer in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each sub-block starts with its length byte. Copying from the backing array works because
		// ByteBuffer.wrap gives offset 0. Truncated data throws a RuntimeException, which
		// decodeGif catches.
		for (int n; (n = in.get() & 0xff) != 0; in.position(in.position() + n))
			out.write(in.array(), in.position(), n);
		return out.toByteArray();
	}

	/**
	 * LZW 解压，得到 n 个颜色索引（数据不足时其余为 0）
	 */
	private static byte[] lzw(int minSize, byte[] data, int n) {
		// The string of one code can run past n by at most the table size plus one byte, so
		// writing it never overruns the array.
		byte[] out = new byte[n + 4097]; // 末尾留出一个串的余量
		int[] prefix = new int[4096], len = new int[4096];
		byte[] suffix = new byte[4096];
		// clear is the clear code and clear+1 the end code, and codes start one bit wider than
		// minSize. For minSize 2 this gives clear 4, end 5, first free entry 6 and a width of 3
		// bits.
		int clear = 1 << minSize, size = minSize + 1, next = clear + 2, prev = -1;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
			len[i] = 1;
		}
		int acc = 0, bits = 0, pos = 0, op = 0;
		while (op < n) {
			// Codes are packed least-significant bit first, with new bytes placed above the bits
			// still held. When data runs out, what has been decoded so far is returned, with zeros
			// after it.
			while (bits < size) {
				if (pos >= data.length)
					return out;
				acc |= (data[pos++] & 0xff) << bits;
				bits += 8;
			}
			int code = acc & ((1 << size) - 1);
			acc >>>= size;
			bits -= size;
			// A clear code resets the width and the table without writing any output.
			if (code == clear) {
				size = minSize + 1;
				next = clear + 2;
				prev = -1;
				continue;
			}
			if (code == clear + 1)
				break;
			// code == next 时（表里还没有）输出 prev 的串再加它的首字节
			int c = code < next ? code : prev;
			// Walks the prefix chain from the string's last byte back to its first, writing it
			// backwards into out.
			for (int i = op + len[c] - 1, k = c; i >= op; i--, k = prefix[k])
				out[i] = suffix[k];
			// The string's first byte extends the table and also completes the case where code
			// equals next.
			byte first = out[op];
			op += len[c];
			// When code equals next, the string just written is prev's, so appending its first
			// byte forms prev plus first.
			if (c != code)
				out[op++] = first;
			// Each code after the first one following a clear adds prev plus first as a new entry;
			// the table stops growing at 4096 entries.
			if (prev != -1 && next < 4096) {
				prefix[next] = prev;
				suffix[next] = first;
				len[next] = len[prev] + 1;
				// The width grows when next reaches the current limit: at size 3, next reaching 8
				// raises size to 4. It never exceeds 12 bits.
				if (++next == 1 << size && size < 12)
					size++;
			}
			prev = code;
		}
		return out;
	}
}
