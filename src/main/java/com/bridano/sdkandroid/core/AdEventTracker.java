package com.bridano.sdkandroid.core;

import java.util.HashMap;

/**
 * Fires a campaign's tracking URL for an event, with its macros filled: [VALUE] (the progress
 * percent of the ProgressXX events), [APPID], [SESSIONID], [CAMPAIGNCODE], [PLACEMENTCODE] and
 * [TIMESTAMP].
 */
public class AdEventTracker {

    /**
     * Without settings, [SESSIONID] is filled empty.
     */
    public static void track(SdkConfig config, Campaign campaign, Campaign.EventType event, String value, AppSettings settings, String source) {
        trackEvent(config, campaign, event, value, settings == null ? null : settings.getSessionId(), source);
    }

    public static void trackEvent(SdkConfig config, Campaign campaign, Campaign.EventType event, String value, String sessionId, String source) {
        // config must not be null, because logging reads it even when nothing is sent.
        String url = campaign == null ? null : campaign.getEventUrl(event);
        Logger.log(config.isLoggingEnabled(), source, "[BridaNo] " + event + (url == null ? " has no tracking URL" : " tracked"), Logger.LogLevel.LOG_INFO);
        // A null campaign, or an event with no URL, is only logged.
        if (url != null) {
            HashMap<String, Object> macros = new HashMap<>();
            macros.put("[VALUE]", value);
            macros.put("[APPID]", config.getAppId());
            macros.put("[SESSIONID]", sessionId);
            macros.put("[CAMPAIGNCODE]", campaign.getCampaignCode());
            macros.put("[PLACEMENTCODE]", campaign.getPlacementCode());
            // Milliseconds since the epoch, taken when the event is tracked.
            macros.put("[TIMESTAMP]", System.currentTimeMillis());
            // Macros that the URL does not contain are ignored. Unknown macros in the URL stay as
            // literal text.
            Http.send(AppSettings.fill(url, macros), null);
        }
    }
}
