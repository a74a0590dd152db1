package com.xiaomi.analytics.internal.util;

import android.util.Log;

public class Log2 {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
