package com.bridano.sdkandroid.core;

import android.content.Context;

import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

/**
 * The public contract of the SDK, implemented by BridaNo.
 */
public abstract class BridaNoBase {

    /**
     * The callback overload also registers the callback passed in.
     */
    public abstract void init(Context context, String appId);

    public abstract void init(Context context, String appId, BridaNoCallBack callBack);

    /**
     * The animation code goes to the player unchanged.
     */
    public abstract void playAdForPlacement(Context context, String placementCode, int animationCode);

    public abstract void setVerboseTag(boolean verboseTag);

    public abstract void setBridaNoCallBack(BridaNoCallBack callBack);

    public abstract boolean videoIsAvailableForPlacement(String placementCode);
}
