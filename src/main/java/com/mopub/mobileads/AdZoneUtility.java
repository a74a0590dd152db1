package com.mopub.mobileads;

import android.content.Context;

import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.GDPRConsentChangeListener;
import com.renriria.sdk.GDPRConsentState;
import com.mopub.common.MoPub;

/**
 * Static helpers shared by the AdZone adapters for IDs, error mapping and GDPR consent.
 */
public final class AdZoneUtility {

    private AdZoneUtility() {
    }

    /**
     * The serverExtras key that holds the AdZone ad unit ID.
     */
    public static final String ADZONE_ID = "adZoneID";

    public static String getVersion() {
        return AdZone.getVersion();
    }

    public static MoPubErrorCode getMoPubError(AdZoneError error) {
        // A null error maps to UNSPECIFIED.
        if (error == null) {
            return MoPubErrorCode.UNSPECIFIED;
        }

        switch (error) {
            case E_30401:
            case E_30500:
                return MoPubErrorCode.UNSPECIFIED;

            case E_30402:
            case E_30501:
            case E_30601:
                return MoPubErrorCode.INTERNAL_ERROR;

            case E_30403:
                return MoPubErrorCode.SERVER_ERROR;

            case E_30400:
                return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;

            case E_30600:
                return MoPubErrorCode.NO_CONNECTION;

            // Any AdZone code not listed above maps to UNSPECIFIED.
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }

    public static GDPRConsentState getGDPRConsentState() {
        // Without a personal information manager, consent is treated as denied.
        if (MoPub.getPersonalInformationManager() == null)
            return GDPRConsentState.DENIED;

        // If GDPR applies and collection is not allowed, the result is DENIED. If GDPR does not
        // apply, or MoPub does not know yet (null), the result is ACCEPTED, even when collection
        // is not allowed.
        boolean isGDPRAppliesAndFalse = Boolean.TRUE.equals(MoPub.getPersonalInformationManager().gdprApplies()) && !MoPub.canCollectPersonalInformation();

        //Consent is denied only when GDPR applies and MoPub may not collect personal information
        return isGDPRAppliesAndFalse ? GDPRConsentState.DENIED : GDPRConsentState.ACCEPTED;
    }

    /**
     * Reads the consent state at call time, so later changes reach AdZone only through another
     * call.
     */
    public static void handleGDPR(Context context, GDPRConsentChangeListener callback) {
        AdZone.updateGDPRConsent(context, getGDPRConsentState(), callback);
    }

}
