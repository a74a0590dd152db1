package examples;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.analytics.internal.AnalyticsManager;
import com.xiaomi.analytics.internal.UpdateDownloader;
import com.xiaomi.analytics.internal.engine.AnalyticsEngine;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Serves an engine update on 127.0.0.1, starts the AnalyticsManager and prints what it logged. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUpdateExample {
    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/engine", exchange -> {
            // The body is the class name of the engine to load.
            byte[] body = AnalyticsEngine.class.getName().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Must be set before the manager is built.
        UpdateDownloader.sUpdateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/engine";

        new AnalyticsManager(RuntimeEnvironment.getApplication());
        // Joins the download threads, so every log line exists before the logs are read.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UpdateDownloader) {
                thread.join();
            }
        }
        server.stop(0);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("SdkManager") || item.tag.startsWith("Analytics")) {
                System.out.println("AnalyticsManager: " + item.tag + ": " + item.msg);
            }
        }
    }
}
