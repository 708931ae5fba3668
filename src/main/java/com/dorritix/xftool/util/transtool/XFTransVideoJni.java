/*
 * Loads the native library exportvideo and exposes its single export call, which takes input and
 * output file names and returns an int.
 */
package com.dorritix.xftool.util.transtool;

public class XFTransVideoJni {


    static {
        // Runs once when the class initialises; if the library can't be found,
        // UnsatisfiedLinkError is thrown here.
        System.loadLibrary("exportvideo");
    }

    public static native int jni_exportShpericalVideo(String inFileName, String outFileName);
}
