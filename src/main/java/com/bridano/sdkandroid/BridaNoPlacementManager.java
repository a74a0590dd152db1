/*
 * Starts video playback for a placement code by launching MovieActivity in a new task, with the
 * campaign and the settings passed as serializable extras. playVideo chooses one of two paths from
 * the enabled, server-disabled and playing flags inherited from BasePlacementManager. The animated
 * path needs a ready campaign and non-null settings. It then marks the manager as playing,
 * re-requests a missing thumbnail, sends view and campaign tracking, and notifies PlaybackTracker.
 * The plain path skips all of that. Both paths call the listener's bridaNoViewWillAppear and set
 * currentCampaign before the launch.
 */
package com.bridano.sdkandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridano.sdkandroid.core.BasePlacementManager;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.CampaignTask;
import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.ImageDownloadTask;
import com.bridano.sdkandroid.core.ImageStore;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.PlaybackTracker;
import com.bridano.sdkandroid.core.SdkConfig;

public class BridaNoPlacementManager extends BasePlacementManager {

    //-------------------//
    // CONSTRUCTOR

    BridaNoPlacementManager(Context context, SdkConfig config) {
        super(context, config);
    }

    //-------------------//
    // METHODS

    /**
     * Lance la lecture d'une vidéo
     * @param context L'activité à utiliser pour lancer l'activité de lecture
     * @param placementCode Le code de placement auquel la vidéo est associée, passé par l'application
     */
    private void playPlacementVideo(Context context, String placementCode) {
        Campaign campaign = findCampaign(placementCode);

        Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] Playing a video for the placement " + placementCode, Logger.LogLevel.LOG_INFO);

        // Without a context no activity can be started, so only an error is logged and
        // currentCampaign keeps its previous value.
        if (context != null) {
            if (config.getListener() != null)
                config.getListener().bridaNoViewWillAppear();

            currentCampaign = campaign;
            Intent playVideoIntent = new Intent(context, MovieActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("campaign", campaign);
            bundle.putSerializable("settings", settings);
            playVideoIntent.putExtras(bundle);
            // NEW_TASK lets startActivity work when the context is not an Activity, such as the
            // application context.
            playVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playVideoIntent);
        } else
            Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] You must pass a valid context", Logger.LogLevel.LOG_ERROR);
    }

    /**
     * Lance la lecture d'une vidéo avec une animation personnalisée
     * @param context L'activité à utiliser pour lancer l'activité de lecture
     * @param placementCode Le code de placement auquel la vidéo est associée, passé par l'application
     * @param animation L'animation à jouer pour la transition
     */
    private void playPlacementVideoWithAnimation(Context context, String placementCode, int animation) {
        // Loading is cleared before the lookup, so it ends false whether or not a ready campaign
        // is found.
        this.setLoading(false);
        Campaign campaign = findReadyCampaign(placementCode);

        if(campaign != null) {

            Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo]\u00a0Playing a video for the placement " + placementCode, Logger.LogLevel.LOG_INFO);
            // Settings supply the tracking id, the API key and an intent extra, so they are
            // required here as well; if this check fails, playing stays false.
            if (context != null && settings != null) {
                // Set before the launch so that a later playVideo call takes the plain path
                // instead of this one.
                this.playing = true;
                if (config.getListener() != null)
                    config.getListener().bridaNoViewWillAppear();

                this.currentCampaign = campaign;

                //Si la thumbnail de la campagne n'est pas en cache, on relance son téléchargement
                if(campaign.getThumbnailUrl() != null && !this.hasCachedImages(this.currentCampaign, ImageStore.StorageDir.vc_thumbnails)) {
                    new ImageDownloadTask(this.appContext.getApplicationContext(), campaign.getThumbnailUrl(), ImageDownloadTask.Type.THUMBNAIL, campaign);
                    campaign.setStatus(Campaign.Status.TSAVE);
                }

                //On envoie un tracking view
                if(settings.getTrackingId() != null && sessionInfo != null && sessionInfo.getSessionId() != null) {
                    // The view report carries only the tracking id and the session id, with no
                    // severity, message or context.
                    ErrorReporter.report(ErrorReporter.ReportType.VIEW, null, settings.getTrackingId(), null, null, sessionInfo.getSessionId());
                }

                //On déclenche le tracking de la campagne
                new CampaignTask(this, settings.getApiKey(), campaign, this, 0, 0);

                Intent playVideoIntent = new Intent(context, MovieActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("campaign", campaign);
                bundle.putSerializable("settings", settings);

                // -1 means no custom transition, so the 'animation' key is left out of the extras
                // entirely.
                if(animation != -1) {
                    bundle.putInt("animation", animation);
                }

                playVideoIntent.putExtras(bundle);
                playVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(playVideoIntent);

                // Called right after the launch is requested, not once MovieActivity is on screen.
                PlaybackTracker.getInstance().notifyStarted();
            } else {
                Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] You must pass a valid context", Logger.LogLevel.LOG_ERROR);
                return;
            }
        } else {
            Logger.log(config != null && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] No video is ready to play for the placement code given : " + placementCode, Logger.LogLevel.LOG_ERROR);

            // The error report is sent only when the placement id, the session id and the config
            // are all present; the context string combines the manager name and the placement
            // code.
            if (this.settings != null
                    && this.settings.getPlacementId() != null
                    && this.sessionInfo != null
                    && this.sessionInfo.getSessionId() != null
                    && this.config != null) {
                ErrorReporter.report(ErrorReporter.ReportType.ERROR, ErrorReporter.TrackSeverity.Error, this.settings.getPlacementId(),"1501 : Video not available", "BridaNoManager - " + this.getName() + " - " + placementCode, this.sessionInfo.getSessionId());
            }
        }
    }

    //-------------------//
    // PUBLIC

    @Override
    public void playVideo(Context context, String placementCode, int animation)
    {
        // Example: enabled with playing true, or enabled with disabledByServer true, skips this
        // branch and goes to playPlacementVideo.
        if(bridaNoEnabled && !disabledByServer && !playing) {
            playPlacementVideoWithAnimation(context, placementCode, animation);
        } else if(bridaNoEnabled) {
            playPlacementVideo(context, placementCode);
        } else {
            // Reached whenever bridaNoEnabled is false, whatever disabledByServer holds.
            Logger.log(this.config != null && this.config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] BridaNo was disabled by our server, canceling video.", Logger.LogLevel.LOG_INFO);
        }
    }
}
