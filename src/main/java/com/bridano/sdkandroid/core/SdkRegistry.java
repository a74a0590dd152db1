package com.bridano.sdkandroid.core;

/**
 * Where the reporters find the server settings of the running SDK.
 */
public class SdkRegistry {

    private static final SdkRegistry INSTANCE = new SdkRegistry();

    public static SdkRegistry getInstance() {
        return INSTANCE;
    }

    /** The settings the running manager fetched, or null before init() has fetched them. */
    public AppSettings getConfig() {
        BasePlacementManager manager = BasePlacementManager.getInstance();
        // With no manager yet this returns null instead of failing on the field read.
        return manager == null ? null : manager.settings;
    }
}
