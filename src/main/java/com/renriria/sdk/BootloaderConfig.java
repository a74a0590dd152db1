package com.renriria.sdk;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the core page is, and the input it boots with.
 */
class BootloaderConfig {

    private static final BootloaderConfig instance = new BootloaderConfig();

    /**
     * The core page of the ad network; the JVM setting adzone.coreUrl may point it elsewhere.
     */
    private final String coreUrl = System.getProperty("adzone.coreUrl",
            "https://sdk-content.example/core/core.html");

    static BootloaderConfig getInstance() {
        return instance;
    }

    private BootloaderConfig() {
    }

    String getCoreUrl() {
        return coreUrl;
    }

    /**
     * The device, application and consent facts the core page boots with, or null if they
     * cannot be written as JSON.
     */
    static JSONObject createBootInput(Context context) {
        JSONObject input = new JSONObject();
        try {
            input.put("sdk", FMSDKUtils.getVersion());
            input.put("bundle", FMSDKUtils.getApplicationBundleId());
            input.put("app", FMSDKUtils.getApplicationPackageName(context));
            input.put("model", FMSDKUtils.getModel());
            input.put("network", FMSDKUtils.getActiveNetworkType(context).toString());
            input.put("manifest", AdZoneConfigurations.sharedConfigurations().getManifestUrl());
            input.put("gdprConsent", AdZonePrivacyManager.getSharedInstance().getGDPRConsentState().toString());
            input.put("gdprApplies", AdZonePrivacyManager.getSharedInstance().getGdprApplies().toString());
            Location location = FMSDKUtils.getRecentKnownLocation(context);
            if (location != null) {
                input.put("latitude", location.getLatitude());
                input.put("longitude", location.getLongitude());
            }
        } catch (JSONException e) {
            AdZoneLogger.sharedLogger().debug("BootloaderConfig", "Failed to create boot input " + e.getMessage());
            return null;
        }
        return input;
    }
}
