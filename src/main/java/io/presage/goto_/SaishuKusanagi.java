package io.presage.goto_;

import android.util.Log;

/**
 * Logs an error with its throwable.
 */
public class SaishuKusanagi {
    public static void log(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
