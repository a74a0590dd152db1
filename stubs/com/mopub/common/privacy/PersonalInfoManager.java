// Stand-in for MoPub's com.mopub.common.privacy.PersonalInfoManager (MoPub SDK 5.x, an ad service
// that is not available here): holds what the host says about GDPR and the user's consent.
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private final Boolean gdprApplies;
    private final boolean consented;

    /**
     * @param gdprApplies whether GDPR applies, or null while that is not known
     * @param consented whether the user consented to the collection of personal information
     */
    public PersonalInfoManager(Boolean gdprApplies, boolean consented) {
        this.gdprApplies = gdprApplies;
        this.consented = consented;
    }

    /** Null while it is not known whether GDPR applies. */
    public Boolean gdprApplies() {
        return gdprApplies;
    }

    /** Allowed where GDPR is known not to apply, or with the user's consent. */
    public boolean canCollectPersonalInformation() {
        return gdprApplies != null && (!gdprApplies || consented);
    }
}
