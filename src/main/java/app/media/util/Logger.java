/*
 * Thin static wrappers over android.util.Log: the forms without a tag use the fixed PanoApp tag,
 * and the others pass the caller's tag through unchanged.
 */
package app.media.util;

import android.util.Log;

/**
 * The app's log helper: every form writes one line to the Android log.
 */
public class Logger {
    private static final String TAG = "PanoApp";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logMessage(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The only verbose-level form; the other methods log at debug, info, warn or error level.
     */
    public static void print(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
