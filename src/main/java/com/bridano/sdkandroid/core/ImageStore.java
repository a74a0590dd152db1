package com.bridano.sdkandroid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The cache of campaign media in the app's private folders: videos under their file name in
 * vc_videos, thumbnails under the campaign id in vc_thumbnails.
 */
public class ImageStore {

    public enum StorageDir { vc_thumbnails, vc_videos }

    static File file(Context context, Campaign campaign, String dirName) {
        // Any dirName other than vc_videos names the file by campaign id, even one that is no
        // StorageDir.
        String name = StorageDir.vc_videos.name().equals(dirName) ? campaign.getVideoFileName() : campaign.getId();
        // getDir creates the private folder when it is missing, so callers need not create it.
        return new File(context.getDir(dirName, Context.MODE_PRIVATE), name);
    }

    /** The campaign's image cached in dirName, or null. */
    public static Bitmap loadBitmap(Context context, Campaign campaign, String dirName) {
        File file = file(context, campaign, dirName);
        // decodeFile also gives null for a file it cannot decode, so null means missing or
        // unreadable.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** Deletes the campaign's cached video and thumbnail. */
    public static void removeCampaign(Context context, Campaign campaign) {
        for (StorageDir dir : StorageDir.values()) {
            // delete's result is ignored, so a campaign with no cached file is not an error.
            file(context, campaign, dir.name()).delete();
        }
    }
}
