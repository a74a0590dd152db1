/*
 * Lazily created singleton that checks its arguments and forwards SDK calls to a
 * BridaNoPlacementManager built in init(). Until init() succeeds the manager field is null. In
 * that state the lifecycle and playback calls only log, setVerboseTag and setBridaNoCallBack store
 * their value in the shared SdkConfig, and videoIsAvailableForPlacement returns false. The
 * two-argument init() takes its callback from SdkConfig's listener and then follows the same path
 * as the three-argument form.
 */
package com.bridano.sdkandroid;

import android.content.Context;

import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.SdkConfig;
import com.bridano.sdkandroid.core.BridaNoBase;
import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

/**
 * Public entry point of the SDK; creates the mBridaNoManager in init()
 * and forwards the parent functions to it
 */
public class BridaNo extends BridaNoBase {
    
    /**
     * Stays null until the first getInstance() call.
     */
    private static BridaNo instance = null;
    private BridaNoPlacementManager mBridaNoManager;

    /**
     * Synchronized so that concurrent first calls create exactly one instance.
     */
    public static synchronized BridaNo getInstance() {
        if (instance == null) {
            instance = new BridaNo();
        }
        return instance;
    }

    @Override
    public void init(Context context, String appId) {
        // No callback is passed here, so this uses the listener SdkConfig holds at this moment.
        init(context, appId, SdkConfig.getInstance().getListener());
    }

    @Override
    public void init(Context context, String appId, BridaNoCallBack callBack) {
        // Bad arguments throw here, whereas the other entry points only log and return.
        if (context == null) {
            throw new IllegalArgumentException("[BridaNo] You must pass a valid context to init() function");
        }
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("[BridaNo] You must pass a valid appId to init() function");
        }

        // The appId is stored before the manager is built because the manager receives this same
        // SdkConfig instance. Each call to init() builds a new manager and replaces the field.
        SdkConfig.getInstance().setAppId(appId);
        mBridaNoManager = new BridaNoPlacementManager(context, SdkConfig.getInstance());
        // The callback is attached before the manager's own init() runs.
        mBridaNoManager.setCallBack(callBack);
        mBridaNoManager.init();
    }

    public void onStart() {
        if (mBridaNoManager != null) {
            mBridaNoManager.start();
        } else {
            Logger.log("[BridaNo] Bad call to onStart(), please call init() before");
        }
    }

    public void onStop() {
        if (mBridaNoManager != null) {
            mBridaNoManager.stop();
        } else {
            Logger.log("[BridaNo] Bad call to onStop(), BridaNo has not been initialized");
        }
    }

    @Override
    public void playAdForPlacement(final Context context, final String placementCode, final int animationCode) {
        if (context == null) {
            Logger.log("[BridaNo] Bad context in playAdForPlacement(), context = null");
            return;
        }

        if (placementCode == null || placementCode.isEmpty()) {
            Logger.log("[BridaNo] Bad placement code in playAdForPlacement(), placement code = " + placementCode);
            return;
        }

        if (mBridaNoManager == null) {
            Logger.log("[BridaNo] Bad call to playAdForPlacement(), BridaNo has not been initialized");
            return;
        }
        mBridaNoManager.playVideo(context, placementCode, animationCode);
    }

    @Override
    public void setVerboseTag(final boolean verboseTag) {
        // After init() the flag goes to the manager; before init() it is kept in SdkConfig.
        if (mBridaNoManager != null) {
            mBridaNoManager.setVerboseTag(verboseTag);
        } else {
            SdkConfig.getInstance().setVerbose(verboseTag);
        }
    }

    @Override
    public void setBridaNoCallBack(BridaNoCallBack callBack) {
        // Same split as setVerboseTag: the manager when it exists, otherwise SdkConfig.
        if (mBridaNoManager != null) {
            mBridaNoManager.setCallBack(callBack);
        } else {
            SdkConfig.getInstance().setCallBack(callBack);
        }
    }

    @Override
    public boolean videoIsAvailableForPlacement(final String placementCode) {
        if (placementCode == null || placementCode.isEmpty()) {
            Logger.log("[BridaNo] Bad placement code in playAdForPlacement(), placement code = " + placementCode);
            return false;
        }
        // Before init() no video is available.
        return mBridaNoManager != null && mBridaNoManager.isVideoAvailable(placementCode);
    }

}
