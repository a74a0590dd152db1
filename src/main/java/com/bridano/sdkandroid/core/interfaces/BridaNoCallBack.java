package com.bridano.sdkandroid.core.interfaces;

/**
 * Listener that the host app hands to BridaNo.
 */
public interface BridaNoCallBack {

    /** Called just before the ad screen opens. */
    void bridaNoViewWillAppear();
}
