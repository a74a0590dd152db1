package com.bridano.sdkandroid.core;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's requests to the ad server, run off the UI thread.
 */
final class Http {

    /**
     * Daemon threads keep pending requests from holding the process open. The cached pool adds a
     * thread for each concurrent request, so sends may finish in any order.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BridaNo");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Http() {
    }

    static void run(Runnable work) {
        POOL.execute(work);
    }

    static void onMain(Runnable work) {
        // A new Handler on the main looper lets any thread post this.
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** Resolves url against the server address of SdkConfig; an absolute url stays as it is. */
    static URL resolve(String url) throws IOException {
        String server = SdkConfig.getInstance().getServerUrl();
        // The trailing slash keeps the server's last path segment. With a server path of /v1,
        // "abc.json" resolves to /v1/abc.json, but a url starting with / replaces /v1.
        return server == null ? new URL(url) : new URL(new URL(server + "/"), url);
    }

    /** Opens url with a GET, or a form POST when body is not null. */
    static InputStream open(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) resolve(url).openConnection();
        // Both limits are 10 seconds; the read limit applies to each read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // Any status of 300 or more becomes an IOException that carries the code.
        if (connection.getResponseCode() >= 300) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    static String get(String url) throws IOException {
        InputStream in = open(url, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    /** Downloads url into file; the file appears only once it is complete and not empty. */
    static void save(String url, File file) throws IOException {
        // Writing to .part means the final path exists only once the download is complete.
        File part = new File(file.getPath() + ".part");
        copy(open(url, null), new FileOutputStream(part));
        // An empty download is deleted and fails, so a file at the final path is never empty.
        if (part.length() == 0 || !part.renameTo(file)) {
            part.delete();
            throw new IOException("No media saved from " + url);
        }
    }

    /** Sends a tracking or report request without waiting for it. */
    static void send(final String url, final String body) {
        // Failures are only logged. The caller never learns the outcome.
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    open(url, body).close();
                } catch (IOException e) {
                    Logger.log(SdkConfig.getInstance().isLoggingEnabled(), "BridaNo", "[BridaNo] Request failed: " + e.getMessage(), Logger.LogLevel.LOG_ERROR);
                }
            }
        });
    }

    /** Form-encodes name, value pairs; a null value is sent empty. */
    static String form(Object... pairs) {
        StringBuilder form = new StringBuilder();
        // pairs must alternate name and value. An odd count throws. Names are not encoded.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(encode(pairs[i + 1]));
        }
        return form.toString();
    }

    /** URL-encodes a value; null gives an empty string. */
    static String encode(Object value) {
        try {
            return value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Stops at end of stream. Both streams are closed even when a read or write fails.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
