package com.bridano.sdkandroid.core;

import android.content.Context;

import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;
import com.google.gson.Gson;

/**
 * Holds the app's settings and campaigns from the ad server, caches their media, and knows which
 * campaign of a placement is ready to play. The last manager built is the running one.
 */
public abstract class BasePlacementManager implements CampaignTask.Listener {

    private static final String TAG = "com.bridano.sdkandroid";
    /**
     * Static and replaced by each constructor, so every earlier manager loses its place.
     */
    private static BasePlacementManager instance;

    protected final Context appContext;
    protected final SdkConfig config;
    /** Null until the server's settings are fetched. */
    protected AppSettings settings;
    protected Campaign currentCampaign;
    protected SessionManager sessionInfo;
    /** Whether the server enables the SDK for this app. */
    protected boolean bridaNoEnabled;
    /** Busy: set while the settings and campaigns are loading from the server (setLoading). */
    protected boolean disabledByServer;
    /** An ad screen is open; cleared by start() once the host is back. */
    protected boolean playing;
    /**
     * Never null: apply() swaps a missing list for an empty one, so the lookups can loop without a
     * check.
     */
    private Campaign[] campaigns = new Campaign[0];
    private boolean stopped;

    /** The app's ads as the server sends them. */
    private static class Ads {
        AppSettings settings;
        Campaign[] campaigns;
    }

    /** A placement of the app, by its code. */
    public static class Placement {
        private final String id;

        Placement(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    protected BasePlacementManager(Context context, SdkConfig config) {
        this.appContext = context;
        this.config = config;
        // Only the application context is passed on, so neither holds an activity.
        config.setContext(context.getApplicationContext());
        SessionState.getInstance().setAppContext(context.getApplicationContext());
        instance = this;
    }

    public static BasePlacementManager getInstance() {
        return instance;
    }

    public abstract void playVideo(Context context, String placementCode, int animation);

    /** Starts a session and loads the settings and campaigns of the config's app id. */
    public void init() {
        sessionInfo = SessionManager.getInstance();
        sessionInfo.start();
        load();
    }

    /** Fetches the app's ads, then downloads the media that are not cached yet. */
    private void load() {
        setLoading(true);
        // Encoding keeps the app id inside one path segment. For example, "a/b" requests
        // a%2Fb.json.
        final String url = Http.encode(config.getAppId()) + ".json";
        Http.run(new Runnable() {
            @Override
            public void run() {
                Ads ads = null;
                try {
                    // An empty body gives null from Gson. Network and parse errors are logged.
                    // Either way the earlier settings and campaigns stay.
                    ads = new Gson().fromJson(Http.get(url), Ads.class);
                } catch (Exception e) {
                    Logger.log(config.isLoggingEnabled(), TAG, "[BridaNo] Cannot load the ads: " + e, Logger.LogLevel.LOG_ERROR);
                }
                final Ads loaded = ads;
                Http.onMain(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before apply() so that a failed load also ends the busy state.
                        // Runs on the main thread, like every read of these fields.
                        setLoading(false);
                        if (loaded != null && loaded.settings != null) {
                            apply(loaded);
                        }
                    }
                });
            }
        });
    }

    private void apply(Ads ads) {
        settings = ads.settings;
        // sessionInfo is set by init(), which must run before any load.
        settings.sessionId = sessionInfo.getSessionId();
        bridaNoEnabled = settings.isEnabled();
        // The video is downloaded for every campaign that lacks it; the thumbnail only when the
        // campaign has a URL for it.
        campaigns = ads.campaigns == null ? new Campaign[0] : ads.campaigns;
        for (Campaign campaign : campaigns) {
            if (!hasCachedImages(campaign, ImageStore.StorageDir.vc_videos)) {
                new ImageDownloadTask(appContext, campaign.getVideoFileName(), ImageDownloadTask.Type.VIDEO, campaign);
            }
            if (campaign.getThumbnailUrl() != null && !hasCachedImages(campaign, ImageStore.StorageDir.vc_thumbnails)) {
                new ImageDownloadTask(appContext, campaign.getThumbnailUrl(), ImageDownloadTask.Type.THUMBNAIL, campaign);
            }
        }
    }

    protected void setLoading(boolean loading) {
        disabledByServer = loading;
    }

    /** The placement's first campaign whose video is cached, or null. */
    protected Campaign findReadyCampaign(String placementCode) {
        // Server order decides: the first cached campaign of the placement wins. A null
        // placementCode throws.
        for (Campaign campaign : campaigns) {
            if (placementCode.equals(campaign.getPlacementCode()) && hasCachedImages(campaign, ImageStore.StorageDir.vc_videos)) {
                return campaign;
            }
        }
        return null;
    }

    /** The placement's ready campaign, else its first one even if its video is not cached, else null. */
    protected Campaign findCampaign(String placementCode) {
        Campaign ready = findReadyCampaign(placementCode);
        // The loop stops at the first match, so the earliest campaign of the placement is chosen.
        for (int i = 0; ready == null && i < campaigns.length; i++) {
            if (placementCode.equals(campaigns[i].getPlacementCode())) {
                ready = campaigns[i];
            }
        }
        return ready;
    }

    /** True when the campaign's file of that folder is cached. */
    protected boolean hasCachedImages(Campaign campaign, ImageStore.StorageDir dir) {
        return ImageStore.file(appContext, campaign, dir.name()).exists();
    }

    public boolean isVideoAvailable(String placementCode) {
        // False until the settings arrive, since bridaNoEnabled starts false.
        return bridaNoEnabled && findReadyCampaign(placementCode) != null;
    }

    /** The placement of the campaign playing, or null. */
    public Placement getCurrentPlacement() {
        return currentCampaign == null ? null : new Placement(currentCampaign.getPlacementCode());
    }

    /** The name the manager gives in error details: the app id it serves. */
    public String getName() {
        return config.getAppId();
    }

    public void setCallBack(BridaNoCallBack callBack) {
        config.setCallBack(callBack);
    }

    public void setVerboseTag(boolean verboseTag) {
        config.setVerbose(verboseTag);
    }

    /**
     * The host is in front again. If an ad screen was opened, it has closed: its end is logged and
     * the next ad may take the full path. After a stop, the ads are loaded again.
     */
    public void start() {
        // Only when an ad was started are its end state and result logged, then cleared so the
        // next ad starts from null.
        if (PlaybackTracker.getInstance().takeStarted()) {
            playing = false;
            SessionState state = SessionState.getInstance();
            Logger.log(config.isLoggingEnabled(), TAG, "[BridaNo] The ad ended: " + state.getEndState() + ", result " + state.getResult(), Logger.LogLevel.LOG_INFO);
            state.setEndState(null);
            state.setResult(null);
        }
        // Reloads only after a stop, and not while a load is in flight, so loads are never
        // doubled. The first start() loads nothing; init() does.
        if (stopped && !disabledByServer) {
            load();
        }
        stopped = false;
    }

    /** The host went to the background. */
    public void stop() {
        stopped = true;
    }

    @Override
    public void onCampaignTaskDone(Campaign campaign, boolean sent) {
        Logger.log(config.isLoggingEnabled(), TAG, "[BridaNo] Campaign tracking " + (sent ? "sent for " : "failed for ") + campaign,
                sent ? Logger.LogLevel.LOG_INFO : Logger.LogLevel.LOG_ERROR);
    }
}
