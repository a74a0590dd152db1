package com.renriria.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Plain HTTP GET requests, made on a thread of their own and answered on the main thread.
 */
class NetworkConnector {

    interface ResponseCallback {
        /**
         * @param success true for a 2xx answer, whose body is then in res (never null)
         * @param res the body of the answer, or null when the request failed
         */
        void onResponse(boolean success, String res);
    }

    private static final int TIMEOUT_MILLIS = 15000;

    private NetworkConnector() {
    }

    static void getNetworkResponse(final String url, final ResponseCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    int status = connection.getResponseCode();
                    if (status >= 200 && status < 300) {
                        InputStream in = connection.getInputStream();
                        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                        body = scanner.hasNext() ? scanner.next() : "";
                        in.close();
                    }
                } catch (Exception e) {
                    AdZoneLogger.sharedLogger().debug("NetworkConnector", "Request to " + url + " failed " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String response = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response != null, response);
                    }
                });
            }
        }).start();
    }
}
