package com.renriria.sdk;

import android.content.Context;

/**
 * The SDK's ad calls: full-screen ads, and the consent they are requested under.
 */
public final class AdZone {

    private AdZone() {
    }

    public static String getVersion() {
        return FMSDKUtils.getVersion();
    }

    public static AdRequest Interstitial(Context context, String adZoneId, AdRequestListener listener) {
        return new AdRequest(context, adZoneId, listener);
    }

    public static AdRequest Rewarded(Context context, String adZoneId, RewardedAdRequestListener listener) {
        return new AdRequest(context, adZoneId, listener);
    }

    /**
     * Stores the consent, in memory and in the preferences, and tells the listener once, with
     * whether GDPR applies as last learned from the privacy service.
     */
    public static void updateGDPRConsent(Context context, GDPRConsentState consentState,
                                         GDPRConsentChangeListener listener) {
        AdZoneConfigurations.sharedConfigurations().start(context);
        AdZonePrivacyManager privacyManager = AdZonePrivacyManager.getSharedInstance();
        privacyManager.storeConsentState(context, consentState);
        if (listener != null) {
            listener.onGDPRConsentChanged(privacyManager.getGDPRConsentState(), privacyManager.getGdprApplies());
        }
    }
}
