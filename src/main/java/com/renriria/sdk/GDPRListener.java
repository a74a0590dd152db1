package com.renriria.sdk;

/**
* GDPRListener, called when it is determined that user needs to consent
 */
public interface GDPRListener {

    /**
     * @param gdprApplies Whether GDPR applies for the user
     */
    void onGDPRConsentRequired(GDPRApplies gdprApplies);
}
