package com.bridano.sdkandroid.core;

import android.content.Context;

import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

/**
 * Settings the app gives the SDK: its app id, the ad server's address, logging and the callback.
 * They are kept here before init() so that the manager built by init() finds them.
 */
public class SdkConfig {

    private static SdkConfig instance;

    private String appId;
    private String serverUrl;
    private boolean verbose;
    private BridaNoCallBack listener;
    private Context context;

    /**
     * Created on first use under the class lock, so settings made before init() land in the same
     * instance.
     */
    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Address of the BridaNo ad server, such as "http://127.0.0.1:8080". Relative URLs in the
     * server's answers are resolved against it.
     */
    public void setServerUrl(String serverUrl) {
        // Stored as given, with no check or trimming. A trailing slash stays.
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** The log gate of the SDK's own messages, set by setVerboseTag. */
    public boolean isLoggingEnabled() {
        // Returns what setVerbose stored. setVerbose(true) therefore enables the SDK's own
        // messages, such as failed downloads.
        return verbose;
    }

    public void setCallBack(BridaNoCallBack listener) {
        this.listener = listener;
    }

    public BridaNoCallBack getListener() {
        return listener;
    }

    /**
     * Package-private, so only SDK code sets the context. It stays null until then, and
     * isSlowDevice then reports false.
     */
    void setContext(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }
}
