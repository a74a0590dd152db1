/*
 * Handles the end of an update download for the analytics manager. If no engine is loaded yet, it
 * loads one, initializes it and applies it. Otherwise it may end the current process.
 */
package com.xiaomi.analytics.internal;

import com.xiaomi.analytics.internal.engine.AnalyticsEngine;
import com.xiaomi.analytics.internal.util.Log2;
import com.xiaomi.analytics.internal.util.NetworkUtils;

class DownloadFinishListener implements UpdateDownloader.DownloadCallback {

    final AnalyticsManager manager;

    DownloadFinishListener(AnalyticsManager analyticsManager) {
        manager = analyticsManager;
    }

    @Override
    public void onDownloadFinished(String apkPath, boolean installApk) {
        // Only a download that finishes while no engine is set loads one; once an engine is set,
        // the else branch runs.
        if(manager.analytics == null) {
            Log2.log("SdkManager", "download finished, use new analytics.");
            AnalyticsEngine engine = manager.loadAnalytics();
            // A null engine is still stored and passed to applyAnalytics, only without init.
            if(engine != null)
                engine.init();
            manager.analytics = engine;
            manager.applyAnalytics(manager.analytics);
        } else if(installApk && !NetworkUtils.isConnected(manager.mContext))
            android.os.Process.killProcess(android.os.Process.myPid());
    }
}
