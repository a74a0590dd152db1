package com.renriria.sdk;

import android.content.Context;

/**
 * The SDK's settings, and its start: the first Context the SDK is given reads the saved consent.
 */
class AdZoneConfigurations {

    private static final AdZoneConfigurations sharedConfigurations = new AdZoneConfigurations();

    /**
     * The manifest that the core page loads; the JVM setting adzone.manifestUrl may point it
     * elsewhere.
     */
    private final String manifestUrl = System.getProperty("adzone.manifestUrl",
            "https://sdk-content.example/core/manifest.json");

    private Context applicationContext;

    static AdZoneConfigurations sharedConfigurations() {
        return sharedConfigurations;
    }

    private AdZoneConfigurations() {
    }

    String getManifestUrl() {
        return manifestUrl;
    }

    /**
     * Called by every entry of the SDK that is given a Context. Only the first Context of an
     * application reads the consent saved by an earlier run.
     */
    synchronized void start(Context context) {
        if (context == null || context.getApplicationContext() == null
                || context.getApplicationContext() == applicationContext) {
            return;
        }
        applicationContext = context.getApplicationContext();
        AdZonePrivacyManager.getSharedInstance().readSavedConsent(applicationContext);
    }
}
