package com.bridano.sdkandroid.extensions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.CampaignTask;
import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.ImageDownloadTask;
import com.bridano.sdkandroid.core.ImageStore;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.BasePlacementManager;
import com.bridano.sdkandroid.core.PlaybackTracker;
import com.bridano.sdkandroid.core.SdkConfig;

/**
 * The Main Manager of every action in BridaNo.
 */

public class BridaNoManager extends BasePlacementManager {
    BridaNoManager(Context context, SdkConfig config) {
        super(context, config);
    }

    /**
     * Launch the movie activity with a known campaign by its code.
     *
     * @param context   The application context.
     * @param placement   The campaign's code.
     */

    private void playPlacement(Context context, String placement) {
        Campaign campaign = findCampaign(placement);
        Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] Playing a video for the placement " + placement, Logger.LogLevel.LOG_INFO);
        // Without a context only an error is logged: the listener is not told the view will appear
        // and currentCampaign is left as it was.
        if (context != null) {
            // Unlike the log calls, config is not null-checked here, so a null config fails at
            // this point once a context is given.
            if (config.getListener()!= null) {
                config.getListener().bridaNoViewWillAppear();
            }
            currentCampaign = campaign;
            Intent intent = new Intent(context, MovieActivity.class);
            Bundle extra = new Bundle();
            extra.putSerializable("campaign", campaign);
            extra.putSerializable("settings", settings);
            intent.putExtras(extra);
            // Needed because the context may not be an Activity; starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] You must pass a valid context", Logger.LogLevel.LOG_ERROR);
        }
    }

    /**
     * Launch the movie activity with a known campaign by its code
     *
     * @param context         The application context.
     * @param placement         The campaign code
     * @param startAnimation  Resource ID for activity Intent start animation, or -1 for none
     */

    private void playPlacementAnimated(Context context, String placement, int startAnimation) {
        // Loading is cleared before the campaign lookup, so it stays false even when no playable
        // campaign is found.
        setLoading(false);
        Campaign campaign = findReadyCampaign(placement);
        if (campaign != null) {
            Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo]\u00a0Playing a video for the placement " + placement, Logger.LogLevel.LOG_INFO);
            // A null settings leads to the same "valid context" error as a null context, although
            // the context may be fine.
            if (context != null && settings != null) {
                // Set before the activity starts; while it is true, playVideo routes later calls
                // to playPlacement.
                playing = true;
                if (config.getListener() != null) {
                    config.getListener().bridaNoViewWillAppear();
                }
                currentCampaign = campaign;
                // The thumbnail download starts only when the campaign has a thumbnail URL and the
                // image is not already stored; the status then becomes TSAVE.
                if ((campaign.getThumbnailUrl() != null) && (!hasCachedImages(currentCampaign, ImageStore.StorageDir.vc_thumbnails))) {
                    new ImageDownloadTask(appContext.getApplicationContext(),campaign.getThumbnailUrl(), ImageDownloadTask.Type.THUMBNAIL, campaign);
                    campaign.setStatus(Campaign.Status.TSAVE);
                }
                // The view event is sent only when a view tracking URL and a user id are both
                // present.
                if((settings.getTrackingId() != null)&&( sessionInfo != null )&&( sessionInfo.getSessionId()!= null))
                {
                    ErrorReporter.report(ErrorReporter.ReportType.VIEW,null,settings.getTrackingId(),null,null,sessionInfo.getSessionId());
                }

                // Started for every animated playback, using the campaign URL from the settings
                // with both trailing arguments at 0.
                new CampaignTask(this, settings.getApiKey(),
                        campaign, this, 0, 0);

                Intent intent = new Intent(context, MovieActivity.class);
                Bundle extra = new Bundle();
                extra.putSerializable("campaign", campaign);
                extra.putSerializable("settings", settings);

                // -1 means no animation, so the "animation" extra is left out completely rather
                // than stored as -1.
                if (startAnimation != -1) {
                    extra.putInt("animation", startAnimation);
                }

                intent.putExtras(extra);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Called only after startActivity returns, so the monitor is never told of a
                // playback that was not launched.
                PlaybackTracker.getInstance().notifyStarted();
            } else {
                Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] You must pass a valid context", Logger.LogLevel.LOG_ERROR);
            }
        } else {
            Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] No video is ready to play for the placement code given : " + placement, Logger.LogLevel.LOG_ERROR);
            // The error event needs settings, an error tracking URL, a user id and config; if any
            // of them is missing, only the log line above is written.
            if ((settings != null)&&( settings.getPlacementId() != null)&&( sessionInfo != null )&&( sessionInfo.getSessionId()!= null)&&(config != null))
            {
                ErrorReporter.report(ErrorReporter.ReportType.ERROR, ErrorReporter.TrackSeverity.Error, settings.getPlacementId(),"1501 : Video not available","BridaNoManager - "+ getName()+" - "+placement ,sessionInfo.getSessionId());
            }
        }
    }

    /**
     * Trigger a video to be played in the campaign given by its code.
     *
     * @param context         The application context.
     * @param placement         The campaign code
     * @param startAnimation  Resource ID for activity Intent start animation, or -1 for none
     */

    @Override
    public void playVideo(Context context,String placement, int startAnimation) {
        // Only the enabled, idle, no-video-open case takes the full path; enabled but busy or
        // already open falls back to playPlacement without tracking or download.
        if (bridaNoEnabled && !disabledByServer && !playing) {
            playPlacementAnimated(context, placement, startAnimation);
        } else if (bridaNoEnabled) {
            playPlacement(context, placement);
        } else {
            Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] BridaNo was disabled by our server, canceling video.", Logger.LogLevel.LOG_INFO);
        }
    }

}
