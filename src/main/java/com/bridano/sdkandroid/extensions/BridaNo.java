/*
 * Singleton entry point that checks public arguments and forwards ad calls to a BridaNoManager
 * created by init. Before init, lifecycle and playback calls only log, and availability checks
 * return false. The verbose flag and callback are stored in the shared SdkConfig instead. init
 * must run before onStart, onStop and playAdForPlacement for them to act.
 */
package com.bridano.sdkandroid.extensions;

import android.content.Context;

import com.bridano.sdkandroid.core.BridaNoBase;
import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;
import com.bridano.sdkandroid.core.SdkConfig;
import com.bridano.sdkandroid.core.Logger;

public class BridaNo extends BridaNoBase {

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * object.
     */
    private static BridaNo instance;
    /**
     * Null until init; each delegating method tests it to choose between forwarding and its
     * pre-init fallback.
     */
    private BridaNoManager mBridaNoManager;

    public static synchronized BridaNo getInstance() {
        if (instance == null) {
            instance = new BridaNo();
        }
        return instance;
    }

    @Override
    public void init(Context context, String appId) {
        // Uses the listener SdkConfig already holds as the callback.
        init(context, appId, SdkConfig.getInstance().getListener());
    }

    @Override
    public void init(Context context, String appId, final BridaNoCallBack adCallBack) {
        // These checks throw, unlike the other public methods, which log and return, so a bad init
        // fails before any state changes.
        if (context == null)
            throw new IllegalArgumentException("[BridaNo] You must pass a valid context to init() function");
        if ((appId == null) || appId.isEmpty())
            throw new IllegalArgumentException("[BridaNo] You must pass a valid appId to init() function");

        // The app id is stored before the manager is built, because the manager is given this same
        // config object.
        SdkConfig.getInstance().setAppId(appId);
        mBridaNoManager = new BridaNoManager(context, SdkConfig.getInstance());
        // The callback is set before manager init, so it is in place when initialization starts.
        mBridaNoManager.setCallBack(adCallBack);
        mBridaNoManager.init();
    }

    public void onStart() {
        if (mBridaNoManager != null)
            mBridaNoManager.start();
        else
            Logger.log("[BridaNo] Bad call to onStart(), please call init() before");
    }

    public void onStop() {
        if (mBridaNoManager != null)
            mBridaNoManager.stop();
        else
            Logger.log("[BridaNo] Bad call to onStop(), BridaNo has not been initialized");
    }

    @Override
    public void playAdForPlacement(final Context context, final String placementId, final int animationCode) {
        // Ensure Public Parameters
        if (context == null) {
            Logger.log("[BridaNo] Bad context in playAdForPlacement(), context = null");
            return;
        }
        if ((placementId == null) || placementId.isEmpty()) {
            Logger.log("[BridaNo] Bad placement code in playAdForPlacement(), placement code = " + placementId);
            return;
        }

        if (mBridaNoManager == null) {
            Logger.log("[BridaNo] Bad call to playAdForPlacement(), BridaNo has not been initialized");
            return;
        }
        // Play the video
        mBridaNoManager.playVideo(context, placementId, animationCode);
    }

    @Override
    public void setVerboseTag(final boolean verboseTag) {
        // Before init the flag goes to SdkConfig instead of being dropped.
        if (mBridaNoManager != null)
            mBridaNoManager.setVerboseTag(verboseTag);
        else
            SdkConfig.getInstance().setVerbose(verboseTag);
    }

    @Override
    public void setBridaNoCallBack(BridaNoCallBack callBack) {
        if (mBridaNoManager != null) {
            mBridaNoManager.setCallBack(callBack);
        } else {
            SdkConfig.getInstance().setCallBack(callBack);
        }
    }

    /**
     * Before init no video is available.
     */
    @Override
    public boolean videoIsAvailableForPlacement(String placementId) {
        // Ensure Public Parameters
        if ((placementId == null) || placementId.isEmpty()) {
            Logger.log("[BridaNo] Bad placement code in playAdForPlacement(), placement code = " + placementId);
            return false;
        }

        // The short-circuit returns false before init without touching the manager.
        return mBridaNoManager != null && mBridaNoManager.isVideoAvailable(placementId);
    }

}
