package com.netease.game.fruitflow.jni;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The stand-in core prints from C, past System.out, so the calls run in a
 * child JVM (main below, loading the library as the game's host would) and
 * the test reads that JVM's stdout.
 */
public class JNICallTest {
	public static void main(String[] args) {
		System.loadLibrary("fruitflow");
		JNICall.eCoreSetDeviceID("dev-42");
		JNICall.eCoreSetLevelResult(1, 3500);
		JNICall.eCoreSetRecommendResult(7);
		JniTestHelper.setPackageName("com.netease.game.fruitflow");
		JniTestHelper.setDownloadName("fruitflow.apk");
	}

	@Test
	public void callsReachNativeCore() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), JNICallTest.class.getName())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(0, p.waitFor());
		assertEquals("eCoreSetDeviceID(dev-42)\neCoreSetLevelResult(1,3500)\n"
				+ "eCoreSetRecommendResult(7)\nsetPackageName(com.netease.game.fruitflow)\n"
				+ "setDownloadName(fruitflow.apk)\n", out);
	}
}
