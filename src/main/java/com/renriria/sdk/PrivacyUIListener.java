package com.renriria.sdk;

/**
 * Listener for privacy consent UI events
 */

public interface PrivacyUIListener {

    /**
     * Called when a Consent UI is closed successfully
     * @param state Current user consent state as selected on the activity after closing it.
     */
    void onPrivacyUIClosed(GDPRConsentState state);

    /**
     * call if an error occurs when rendering consent UI
     * @param error the description of error
     */
    void onPrivacyUIFailed(AdZoneError error);
}
