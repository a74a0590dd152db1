package com.renriria.sdk;

/**
 * Receives the consent state together with whether GDPR applies, after a change.
 */
public interface GDPRConsentChangeListener {

    /**
     * Allows client application to get notified as soon as user's consent status for GDPR changed
     * @param consentState Current consent state of the user after the change
     * @param applies If GDPR regulation applies for user
     */
    void onGDPRConsentChanged(GDPRConsentState consentState, GDPRApplies applies);
}
