/*
 * Declares native entry points that pass the device ID, level results and recommendation choices
 * to native code.
 */
package com.netease.game.fruitflow.jni;

public class JNICall {
	public static final native void eCoreSetDeviceID(String deviceid);

	public static final native void eCoreSetLevelResult(int finishtype,
			int countscore);

	public static final native void eCoreSetRecommendResult(int iRecommendID);
}
