/*
 * Enumerates whether GDPR applies, pairing each constant with a lowercase label, returned by both
 * toString and getConsentState, and an int code that fromInt turns back into a constant.
 */
package com.renriria.sdk;

import android.support.annotation.NonNull;

public enum GDPRApplies {

    UNKNOWN("unknown", 0),
    NO("no", 1),
    YES("yes", 2);

    private String consentState;
    private int intValue;

    GDPRApplies(String consentState, int intValue){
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
     * Any code other than 1 or 2, such as 0, -1 or 7, decodes to UNKNOWN, so this never returns
     * null.
     */
    public static GDPRApplies fromInt(int value){
        switch (value) {
            case 1:
                return NO;
            case 2:
                return YES;
            default:
                return UNKNOWN;
        }
    }
}
