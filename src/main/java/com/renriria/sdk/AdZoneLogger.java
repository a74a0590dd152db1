package com.renriria.sdk;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log.
 */
class AdZoneLogger {

    private static final AdZoneLogger sharedLogger = new AdZoneLogger();

    static AdZoneLogger sharedLogger() {
        return sharedLogger;
    }

    private AdZoneLogger() {
    }

    void debug(String tag, String message) {
        Log.d(tag, message);
    }

    void error(String tag, String message) {
        Log.e(tag, message);
    }
}
