package com.xiaomi.analytics.internal;

import android.content.Context;

import com.xiaomi.analytics.internal.util.Log2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the engine file from the update address into the app's files, then tells its callback,
 * with whether the update server asks for the engine to be installed ("Install-Apk: true").
 */
public class UpdateDownloader extends Thread {
    /** The engine update address: a setting, given before the AnalyticsManager is created. */
    public static String sUpdateUrl;

    interface DownloadCallback {
        void onDownloadFinished(String apkPath, boolean installApk);
    }

    private final Context mContext;
    private final DownloadCallback mCallback;

    UpdateDownloader(Context context, DownloadCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    static File engineFile(Context context) {
        return new File(context.getFilesDir(), "analytics_engine");
    }

    @Override
    public void run() {
        File file = engineFile(mContext);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(sUpdateUrl).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            mCallback.onDownloadFinished(file.getPath(), "true".equals(connection.getHeaderField("Install-Apk")));
        } catch (IOException e) {
            Log2.log("UpdateDownloader", "download failed: " + e);
        }
    }
}
