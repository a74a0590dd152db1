// Stand-in for MoPub's com.mopub.common.MoPub (MoPub SDK 5.x, an ad service that is not available
// here): its privacy calls. There is no personal information manager until the host sets one.
package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    private static PersonalInfoManager personalInfoManager;

    private MoPub() {
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    /** Set by the host (a test or an example). */
    public static void setPersonalInformationManager(PersonalInfoManager manager) {
        personalInfoManager = manager;
    }

    public static boolean canCollectPersonalInformation() {
        return personalInfoManager != null && personalInfoManager.canCollectPersonalInformation();
    }
}
