package com.xiaomi.analytics.internal.engine;

import com.xiaomi.analytics.internal.util.Log2;

/**
 * An analytics engine, the class that the downloaded engine file names.
 */
public class AnalyticsEngine {
    public void init() {
        Log2.log("AnalyticsEngine", "init " + getClass().getName());
    }
}
