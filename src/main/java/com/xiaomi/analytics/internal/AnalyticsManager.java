package com.xiaomi.analytics.internal;

import android.content.Context;

import com.xiaomi.analytics.internal.engine.AnalyticsEngine;
import com.xiaomi.analytics.internal.util.Log2;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Holds the active analytics engine. Created with a Context, it starts the engine update, whose
 * finished download DownloadFinishListener turns into the active engine.
 */
public class AnalyticsManager {
    Context mContext;
    AnalyticsEngine analytics;

    public AnalyticsManager(Context context) {
        mContext = context;
        new UpdateDownloader(mContext, new DownloadFinishListener(this)).start();
    }

    /**
     * Loads the engine that the downloaded engine file names (its class name, on the first line);
     * null when the file is missing or unreadable or names no engine.
     */
    AnalyticsEngine loadAnalytics() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(UpdateDownloader.engineFile(mContext)));
            try {
                return (AnalyticsEngine) Class.forName(reader.readLine().trim()).newInstance();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log2.log("AnalyticsManager", "load analytics failed: " + e);
            return null;
        }
    }

    /** Makes the engine, possibly null, the active one. */
    void applyAnalytics(AnalyticsEngine engine) {
        analytics = engine;
    }
}
