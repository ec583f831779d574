/*
 * Writes debug and error lines to Android's log; a null message is logged as "null".
 */
package com.brilator.Utils;

import android.util.Log;

public class AppLogger {

    public static void logD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
