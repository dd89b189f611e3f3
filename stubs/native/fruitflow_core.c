/*
 * Stand-in for the game's native core (libfruitflow), which belongs to the
 * game's engine and is not rebuilt here. It implements the five native
 * methods of com.netease.game.fruitflow.jni.JNICall and JniTestHelper and
 * only prints each call with its values, one line each, to stdout.
 * Built by the pom: gcc -shared -fPIC ... -o target/native/libfruitflow.so
 */
#include <jni.h>
#include <stdio.h>

static void print_string(JNIEnv *env, const char *name, jstring value)
{
	const char *s = (*env)->GetStringUTFChars(env, value, NULL);

	printf("%s(%s)\n", name, s);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, value, s);
}

JNIEXPORT void JNICALL Java_com_netease_game_fruitflow_jni_JNICall_eCoreSetDeviceID(JNIEnv *env, jclass cls, jstring deviceid)
{
	print_string(env, "eCoreSetDeviceID", deviceid);
}

JNIEXPORT void JNICALL Java_com_netease_game_fruitflow_jni_JNICall_eCoreSetLevelResult(JNIEnv *env, jclass cls, jint finishtype, jint countscore)
{
	printf("eCoreSetLevelResult(%d,%d)\n", (int) finishtype, (int) countscore);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_netease_game_fruitflow_jni_JNICall_eCoreSetRecommendResult(JNIEnv *env, jclass cls, jint iRecommendID)
{
	printf("eCoreSetRecommendResult(%d)\n", (int) iRecommendID);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_netease_game_fruitflow_jni_JniTestHelper_setPackageName(JNIEnv *env, jclass cls, jstring name)
{
	print_string(env, "setPackageName", name);
}

JNIEXPORT void JNICALL Java_com_netease_game_fruitflow_jni_JniTestHelper_setDownloadName(JNIEnv *env, jclass cls, jstring name)
{
	print_string(env, "setDownloadName", name);
}
