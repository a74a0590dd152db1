package com.bridano.sdkandroid.core;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A video ad of the ad server for one placement. Durations and delays are in seconds; event URLs
 * are keyed by the names of EventType.
 */
public class Campaign implements Serializable {

    /** TSAVE: the thumbnail download is pending; SAVED: it is stored. */
    public enum Status { TSAVE, SAVED }

    /** The events tracked with the campaign's event URLs. */
    public enum EventType {
        /**
         * The names are the keys of the server's event URLs, so renaming a constant stops its
         * tracking. A single ProgressXX event carries the percent in [VALUE].
         */
        AdImpression, AdVideoStart, AdVideoPlay, AdVideoPause,
        AdVideoFirstQuartile, AdVideoMidpoint, AdVideoThirdQuartile, AdVideoProgressXX,
        AdVideoGuaranteedFirstQuartile, AdVideoGuaranteedMidpoint, AdVideoGuaranteedThirdQuartile,
        AdVideoGuaranteedProgressXX, AdVideoGuaranteedComplete, AdVideoGuaranteedValidate, AdVideoComplete,
        AdVideoVolumeMute, AdVideoVolumeUnmute, AdError, AdUserCancel, AdUserBackToGame,
        AdLandingClickThruLink, AdLandingClickThruThumbnail, AdLandingClickThruMainRedirect,
        AdWebViewClickThruActionButton, AdWebViewClickThruShareButton, AdWebViewClickThruBrowserButton,
        AdWebViewClickThruCustomActivity
    }

    /** How the ad screen ended. */
    public enum PlayerResult { OK, ERROR, CANCEL }

    /**
     * Fields missing from the server's JSON stay null, 0 or false.
     */
    private String id;
    private String sourceId;
    private String campaignCode;
    private String placementCode;
    private String videoFileName;
    private String thumbnailUrl;
    private int duration;
    private int guaranteedDuration;
    private int skipOffset;
    /**
     * Set here because Gson runs the no-arg constructor, so a missing field reads -1 rather than
     * 0.
     */
    private int customDelay = -1;
    private int landingDelay;
    private boolean topImageHidden;
    private boolean durationUnknown;
    private boolean autoClose;
    private boolean externalLink;
    private boolean share;
    private boolean browser;
    private boolean menuEnabled;
    private String redirectUrl;
    private String thumbnailRedirectUrl;
    private String callToActionText;
    private int linkType;
    private String customTitle;
    private String rewardName;
    private String rewardAmount;
    private String rewardType;
    private String landingUrl;
    private String title;
    private String shareUrl;
    private String shareSubject;
    private String browserUrl;
    /**
     * Every field type must stay Serializable. CampaignAction and HashMap are.
     */
    private CampaignAction[] actions;
    private HashMap<String, String> events;
    /**
     * Null until setStatus is called; toString then prints null.
     */
    private Status status;

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getCampaignCode() {
        return campaignCode;
    }

    public String getPlacementCode() {
        return placementCode;
    }

    /** Name of the video in the vc_videos folder, and of the file on the server. */
    public String getVideoFileName() {
        return videoFileName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getGuaranteedDuration() {
        return guaranteedDuration;
    }

    public void setGuaranteedDuration(int guaranteedDuration) {
        this.guaranteedDuration = guaranteedDuration;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    /** Delay before the player controls hide, -1 when unset. */
    public int getCustomDelay() {
        return customDelay;
    }

    public int getLandingDelay() {
        return landingDelay;
    }

    public boolean isTopImageHidden() {
        return topImageHidden;
    }

    public boolean isDurationUnknown() {
        return durationUnknown;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public boolean isExternalLink() {
        return externalLink;
    }

    public boolean hasShare() {
        return share;
    }

    public boolean hasBrowser() {
        return browser;
    }

    /** Whether the in-app browser of the extensions package shows its menu. */
    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getThumbnailRedirectUrl() {
        return thumbnailRedirectUrl;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardType() {
        return rewardType;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareSubject() {
        return shareSubject;
    }

    public String getBrowserUrl() {
        return browserUrl;
    }

    public CampaignAction[] getActions() {
        return actions;
    }

    /** The tracking URL of event, or null when the campaign tracks no such event. */
    public String getEventUrl(EventType event) {
        // Looked up by the enum's name. For example, AdVideoStart reads the "AdVideoStart" key.
        return events == null ? null : events.get(event.name());
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Used in log lines. Missing fields print as null.
        return "Campaign " + id + " (" + campaignCode + ", placement " + placementCode + ", " + videoFileName + ", " + status + ")";
    }
}
