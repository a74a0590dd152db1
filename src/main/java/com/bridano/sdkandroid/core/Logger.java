package com.bridano.sdkandroid.core;

import android.util.Log;

/**
 * Writes the SDK's messages to logcat.
 */
public class Logger {

    public enum LogLevel { LOG_INFO, LOG_ERROR, LOG_DEV }

    /** A warning about a misuse of the SDK, always written. */
    public static void log(String message) {
        Log.w("BridaNo", message);
    }

    /** Writes the message under tag only when enabled is true. */
    public static void log(boolean enabled, String tag, String message, LogLevel level) {
        // Disabled messages are dropped before anything is written.
        if (!enabled) {
            return;
        }
        if (level == LogLevel.LOG_ERROR) {
            // String.valueOf writes a null message as "null".
            Log.e(tag, String.valueOf(message));
        } else if (level == LogLevel.LOG_DEV) {
            Log.d(tag, String.valueOf(message));
        } else {
            // LOG_INFO lands here, and so does a null level.
            Log.i(tag, String.valueOf(message));
        }
    }
}
