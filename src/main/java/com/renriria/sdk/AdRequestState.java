package com.renriria.sdk;

/**
 * Where an AdRequest is: an ad is shown only from READY_TO_SHOW, and only once.
 */
public enum AdRequestState {
    LOADING,
    READY_TO_SHOW,
    SHOWN,
    FAILED
}
