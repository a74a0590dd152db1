package com.bridano.sdkandroid.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a campaign's media into its ImageStore folder; it starts on construction.
 */
public class ImageDownloadTask {

    public enum Type {
        THUMBNAIL(ImageStore.StorageDir.vc_thumbnails), VIDEO(ImageStore.StorageDir.vc_videos);

        final ImageStore.StorageDir dir;

        Type(ImageStore.StorageDir dir) {
            this.dir = dir;
        }
    }

    public ImageDownloadTask(Context context, final String url, final Type type, final Campaign campaign) {
        // The file is resolved before the download starts. A video goes under the campaign's video
        // file name and a thumbnail under the campaign id.
        final File file = ImageStore.file(context, campaign, type.dir.name());
        Http.run(new Runnable() {
            @Override
            public void run() {
                try {
                    Http.save(url, file);
                    // Only a finished thumbnail marks the campaign SAVED. A finished video changes
                    // no status, and the status is set through Http.onMain.
                    if (type == Type.THUMBNAIL) {
                        Http.onMain(new Runnable() {
                            @Override
                            public void run() {
                                campaign.setStatus(Campaign.Status.SAVED);
                            }
                        });
                    }
                } catch (IOException e) {
                    // A failed download is only logged, and only when logging is enabled. The
                    // campaign keeps its status.
                    Logger.log(SdkConfig.getInstance().isLoggingEnabled(), "BridaNo", "[BridaNo] Download failed: " + e.getMessage(), Logger.LogLevel.LOG_ERROR);
                }
            }
        });
    }
}
