package com.xiaomi.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.analytics.internal.engine.AnalyticsEngine;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DownloadFinishListenerTest {
    private Throwable failure;

    /**
     * Starts a manager whose update, served here, holds engine; active is its engine when the
     * download finishes. Returns once the download and its listener are done.
     */
    AnalyticsManager update(String engine, boolean installApk, AnalyticsEngine active) throws Exception {
        // Holds back the response until the manager exists and active is set, so the download
        // cannot finish against the wrong engine.
        CountDownLatch ready = new CountDownLatch(1);
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/engine", exchange -> {
            try {
                ready.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = engine.getBytes("UTF-8");
            // The Install-Apk header passes installApk to the downloader.
            exchange.getResponseHeaders().add("Install-Apk", String.valueOf(installApk));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // An exception on the download thread would not fail the test by itself, so it is captured
        // and checked after the join.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
        try {
            // Must be set before the manager is built.
            UpdateDownloader.sUpdateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/engine";
            AnalyticsManager manager = new AnalyticsManager(RuntimeEnvironment.getApplication());
            manager.analytics = active;
            ready.countDown();
            // Joins every UpdateDownloader thread, so the download and its listener are done
            // before anything is asserted.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof UpdateDownloader) {
                    thread.join();
                }
            }
            assertNull(failure);
            return manager;
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withNoActiveEngineTheDownloadedEngineIsLoadedInitedAndApplied() throws Exception {
        AnalyticsManager manager = update(AnalyticsEngine.class.getName(), false, null);

        assertEquals(AnalyticsEngine.class, manager.analytics.getClass());
        assertEquals(1, ShadowLog.getLogsForTag("AnalyticsEngine").size());
    }

    @Test
    public void aFailedLoadLeavesNoEngine() throws Exception {
        // A class name that cannot be loaded leaves analytics null, and no exception reaches the
        // download thread's handler.
        assertNull(update("no.such.Engine", false, null).analytics);
    }

    @Test
    public void withAnActiveEngineTheProcessIsKilledOnlyToInstallWhileOffline() throws Exception {
        AnalyticsEngine active = new AnalyticsEngine();
        // While online, the active engine is kept even when the update asks for an install.
        assertSame(active, update(AnalyticsEngine.class.getName(), true, active).analytics);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // With no active network the device counts as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline but without Install-Apk, the process is not killed.
        update(AnalyticsEngine.class.getName(), false, active);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        update(AnalyticsEngine.class.getName(), true, active);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
