package com.renriria.sdk;

/**
 * Errors reported by the SDK: 301xx while booting the core page or showing the consent screen,
 * 304xx and 305xx for loading and showing ads, 306xx for connectivity.
 */
public enum AdZoneError {

    E_30105,
    E_30106,
    E_30107,
    E_30400,
    E_30401,
    E_30402,
    E_30403,
    E_30500,
    E_30501,
    E_30600,
    E_30601;

    /**
     * The error given either as itself or as the digits of its code, as the core page sends them
     * ("30600"). Anything else, a missing code included, gives E_30401.
     */
    static AdZoneError fromCode(Object code) {
        if (code instanceof AdZoneError) {
            return (AdZoneError) code;
        }
        for (AdZoneError error : values()) {
            if (error.name().equals("E_" + code)) {
                return error;
            }
        }
        return E_30401;
    }
}
