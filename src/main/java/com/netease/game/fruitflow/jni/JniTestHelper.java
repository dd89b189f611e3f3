/*
 * Declares native methods that hand package and download names to native code.
 */
package com.netease.game.fruitflow.jni;

public class JniTestHelper {
    /*
    *  Java Native Interface
    * 
    */
    
    public static native void setPackageName(final String name);
    public static native void setDownloadName(final String name);
}
