package com.lanralix.pvcpcore;

import android.util.Log;

/**
 * log tool
 */
public class PVCPLog {
    /**
     * logs a debug message
     * @param tag String
     * @param message String
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * logs an information message
     * @param tag String
     * @param message String
     */
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * logs an error message
     * @param tag String
     * @param message String
     */
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
