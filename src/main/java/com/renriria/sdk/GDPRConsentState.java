/*
 * Enumerates the user's GDPR consent state, pairing each constant with a lowercase label, returned
 * by toString and getConsentState, and an int code that fromInt maps back to a constant.
 */
package com.renriria.sdk;

import android.support.annotation.NonNull;

public enum GDPRConsentState {

    UNKNOWN("unknown", 0),
    DENIED("denied", 1),
    ACCEPTED("accepted", 2);

    private String consentState;
    private int intValue;

    GDPRConsentState(String consentState, int intValue){
        this.consentState = consentState;
        this.intValue = intValue;
    }

    @NonNull
    public String getConsentState(){
        return consentState;
    }

    @Override
    public String toString(){
        return consentState;
    }

    public int getIntValue(){
        return intValue;
    }

    /**
     * Codes other than 1 and 2, for example 0 or 5, all decode to UNKNOWN, so callers never
     * receive null.
     */
    public static GDPRConsentState fromInt(int value){
        switch (value) {
            case 1:
                return DENIED;
            case 2:
                return ACCEPTED;
            default:
                return UNKNOWN;
        }
    }
}
