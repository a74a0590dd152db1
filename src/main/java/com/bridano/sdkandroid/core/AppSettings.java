package com.bridano.sdkandroid.core;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings from the ad server: ids, texts, delays and the report endpoints. A new
 * AppSettings() holds the defaults: no texts, no endpoints.
 */
public class AppSettings implements Serializable {

    private String appId;
    private String apiKey;
    private String trackingId;
    private String placementId;
    private String errorKey;
    /**
     * Gson runs the no-arg constructor, so a reply without this field leaves the SDK enabled.
     */
    private boolean enabled = true;
    private int defaultDelay;
    private String rewardNameTag;
    private String rewardAmountTag;
    /**
     * Compared after lowercasing the scheme, so entries must be lowercase to match.
     */
    private String[] internalSchemes;
    /**
     * All field types must stay Serializable. HashMap and String[] are.
     */
    private HashMap<String, String> strings;
    String reportUrl;
    String crashUrl;
    String campaignUrl;
    /** The session these settings were fetched in; set by the manager, not by the server. */
    String sessionId;

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getErrorKey() {
        return errorKey;
    }

    boolean isEnabled() {
        return enabled;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** Delay before the player controls hide, 0 when unset. */
    public int getDefaultDelay() {
        return defaultDelay;
    }

    /** The server's text for key, or null. */
    public String getString(String key) {
        return strings == null ? null : strings.get(key);
    }

    public String getRewardNameTag() {
        return rewardNameTag;
    }

    public String getRewardAmountTag() {
        return rewardAmountTag;
    }

    /** True when links of this scheme open in the in-app browser. */
    public boolean isInternalScheme(String scheme) {
        // A null scheme throws.
        return internalSchemes != null && Arrays.asList(internalSchemes).contains(scheme.toLowerCase());
    }

    /**
     * Fills the macros of url: those in params, then [APPID], [SESSIONID], [OSVERSION] and
     * [DEVICEMODEL] from these settings, the sdk's session and the device.
     */
    public String replaceMacros(String url, HashMap<String, Object> params, SdkManager sdk, int sdkInt, String model) {
        // The params are copied, so the caller's map is not changed. The settings' own keys
        // override the same keys in params, and a null params map throws.
        HashMap<String, Object> macros = new HashMap<>(params);
        macros.put("[APPID]", appId);
        macros.put("[SESSIONID]", sdk.getSession().getSessionId());
        macros.put("[OSVERSION]", sdkInt);
        macros.put("[DEVICEMODEL]", model);
        return fill(url, macros);
    }

    /** Replaces each macro of url by its URL-encoded value; a null value leaves it empty. */
    static String fill(String url, Map<String, ?> macros) {
        // Values are encoded before they are inserted, so brackets inside a value become %5B and
        // %5D and are never expanded again. For example, an app id of "a b" fills [APPID] as
        // "a+b".
        for (Map.Entry<String, ?> macro : macros.entrySet()) {
            url = url.replace(macro.getKey(), Http.encode(macro.getValue()));
        }
        return url;
    }
}
