/*
 * Static logging over android.util.Log: error output always prints, while info and log print only
 * after configure(true).
 */
package com.brivevo.securesurf.common;

import android.util.Log;

/**
 * Static logging over android.util.Log; info and log print only when configured for debug.
 */
public class AppLogger {
    /**
     * Volatile, so a configure call on one thread is seen by loggers on others; defaults to false.
     */
    private static volatile boolean debug;

    public static void configure(boolean debug) {
        AppLogger.debug = debug;
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /**
     * Same as e().
     */
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void info(String tag, String message) {
        if (debug) {
            Log.i(tag, message);
        }
    }

    public static void log(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
