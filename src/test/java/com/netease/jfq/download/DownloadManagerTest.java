/*
 * Drives DownloadManager against a local HTTP server that sends 100000 zero bytes and pauses after
 * the first 50000 until sGo is released. Each task is started from a Bundle holding the URL, the
 * save path and the dealer class names. The dealers are passed only by name, so they report
 * through static fields. The tests idle the main looper and poll the task's latest message,
 * expecting what codes 0 for progress, 1 for success, 2 after cancel and 3 for failure.
 */
package com.netease.jfq.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.netease.jfq.download.DownloadManager.*;
import com.netease.util.cache.FileDiskLruCache;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	static final List<DownloadMsg> sMsgs = new ArrayList<DownloadMsg>();
	static File sDealt;
	static Thread sStarted;
	/**
	 * setUp makes both latches fresh for each test; sServed is counted down once the /a.bin
	 * handler has closed its exchange.
	 */
	static CountDownLatch sGo, sServed;

	public static class Dealer implements DownloadNotificationDealer {
		public void deal(Context c, int id, long when, String title, DownloadMsg msg) {
			sMsgs.add(msg);
		}
	}

	public static class Mover implements DownloadUrlDealer {
		public String deal(Context c, String url) {
			return url.replace("/gone", "/a.bin");
		}
	}

	public static class Refuser implements DownloadFileDealer {
		public boolean deal(Context c, File file) {
			sDealt = file;
			return false;
		}
	}

	public static class Custom extends CustomDownloadTask {
		public void onStart() {
			sStarted = Thread.currentThread();
			// Reports success directly, with "custom" as the result, so no HTTP request is made.
			DownloadTask.sendMessage(mTask, 1, "custom");
		}
	}

	private HttpServer mServer;
	private String mBase;
	private DownloadManager mManager;
	private Context mApp;

	@Before
	public void setUp() throws Exception {
		sMsgs.clear();
		sGo = new CountDownLatch(1);
		sServed = new CountDownLatch(1);
		// Port 0 lets the system choose a free port, which is read back into mBase.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// 100000 bytes, paused after the first half until sGo is counted down.
		mServer.createContext("/a.bin", ex -> {
			byte[] body = new byte[100000];
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			try {
				out.write(body, 0, 50000);
				out.flush();
				// The wait is capped at five seconds, so a test that never releases sGo still lets
				// the response finish.
				sGo.await(5, TimeUnit.SECONDS);
				out.write(body, 50000, 50000);
			} catch (InterruptedException e) {
			} finally {
				ex.close();
				sServed.countDown();
			}
		});
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		mApp = RuntimeEnvironment.getApplication();
		mManager = new DownloadManager(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private DownloadTask start(String url, String saveFile, String urlDealer, String fileDealer) {
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("saveFile", saveFile);
		b.putString("url_dealer", urlDealer);
		b.putString("file_dealer", fileDealer);
		b.putString("notification_dealer", Dealer.class.getName());
		return mManager.download(b);
	}

	/** Idles the main looper until the task's latest message is progress (with bytes) or final. */
	private DownloadMsg await(DownloadTask task, boolean progress) throws Exception {
		// Gives up after 500 rounds of about 20 ms (roughly ten seconds) and then returns whatever
		// the latest message is, even if the condition was not met.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			DownloadMsg m = task.mLastDownloadMsg;
			// Progress mode needs what 0 with some bytes received, which means the first half has
			// arrived; otherwise any non-zero what counts as final.
			if (m != null && (progress ? m.what == 0 && ((DownloadProgressData) m.obj).downloadSize > 0
					: m.what != 0)) {
				break;
			}
			Thread.sleep(20);
		}
		return task.mLastDownloadMsg;
	}

	@Test
	public void downloadsToPathAfterProgress() throws Exception {
		File dir = new File(mApp.getFilesDir(), "d");
		DownloadTask task = start(mBase + "/a.bin", dir.getPath() + "/", null, null);
		DownloadMsg progress = await(task, true);
		// The total of 100000 is already known while the body is paused, because the handler sends
		// that length in its response headers.
		assertEquals(100000, ((DownloadProgressData) progress.obj).totolSize);
		// sGo is released only after progress has been seen, so the pause cannot skip the progress
		// message.
		sGo.countDown();
		DownloadMsg done = await(task, false);
		assertEquals(1, done.what);
		// A save path ending in "/" is treated as a directory, and the file takes its name from
		// the URL.
		assertEquals(new File(dir, "a.bin").getPath(), done.obj);
		assertEquals(100000, new File(dir, "a.bin").length());
		assertSame(done, sMsgs.get(sMsgs.size() - 1));
	}

	@Test
	public void relativeNameGoesToDiskCache() throws Exception {
		sGo.countDown();
		DownloadMsg done = await(start(mBase + "/a.bin", "x/b.apk", null, null), false);
		assertEquals(1, done.what);
		// The relative save name is used as the key into the disk cache.
		File cached = FileDiskLruCache.getInstance(mApp, null).get("x/b.apk");
		assertEquals(cached.getPath(), done.obj);
		assertEquals(100000, cached.length());
	}

	@Test
	public void missingFileFails() throws Exception {
		File f = new File(mApp.getFilesDir(), "m.bin");
		// No context is registered for /missing, so the server answers 404 and the task ends in
		// failure.
		assertEquals(3, await(start(mBase + "/missing", f.getPath(), null, null), false).what);
	}

	@Test
	public void cancelEndsInCancelled() throws Exception {
		File f = new File(mApp.getFilesDir(), "c.bin");
		DownloadTask task = start(mBase + "/a.bin", f.getPath(), null, null);
		await(task, true);
		task.cancel();
		// Releasing the server lets the stream finish; the sleep gives the worker time to post its
		// last message before the looper is idled.
		sGo.countDown();
		sServed.await(5, TimeUnit.SECONDS);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, sMsgs.get(sMsgs.size() - 1).what);
		assertSame(task.mLastDownloadMsg, sMsgs.get(sMsgs.size() - 1));
	}

	@Test
	public void urlDealerAndFileDealerAreUsed() throws Exception {
		sGo.countDown();
		File f = new File(mApp.getFilesDir(), "r.bin");
		// Mover rewrites /gone to /a.bin, so the full file is written, but Refuser returns false,
		// which turns the result into a failure.
		DownloadTask task = start(mBase + "/gone", f.getPath(), Mover.class.getName(),
				Refuser.class.getName());
		assertEquals(3, await(task, false).what);
		assertEquals(f, sDealt);
		assertEquals(100000, f.length());
	}

	@Test
	public void customTaskStartsOnHandlerThread() throws Exception {
		DownloadMsg done = await(start(Custom.class.getName(), "", null, null), false);
		assertEquals(1, done.what);
		assertEquals("custom", done.obj);
		// onStart ran on the main looper's thread, not on a download thread.
		assertSame(Looper.getMainLooper().getThread(), sStarted);
	}
}
