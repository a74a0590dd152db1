package com.bridano.sdkandroid.core;

import android.content.Context;

/**
 * Sends the exceptions caught by the player to the crash endpoint of the server settings.
 */
public class CrashReporter {

    private static CrashReporter instance;

    private String packageName;

    public static synchronized CrashReporter getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReporter();
        }
        // Each non-null context replaces the package name; a null one keeps the previous name.
        if (context != null) {
            instance.packageName = context.getPackageName();
        }
        return instance;
    }

    public void report(Exception exception, StackTraceElement[] stack, Campaign campaign) {
        AppSettings settings = SdkRegistry.getInstance().getConfig();
        // Nothing is sent until the settings give a crash endpoint.
        if (settings == null || settings.crashUrl == null) {
            return;
        }
        StringBuilder trace = new StringBuilder();
        // One stack frame per line.
        for (StackTraceElement element : stack) {
            trace.append(element).append('\n');
        }
        Http.send(settings.crashUrl, Http.form("app", packageName, "exception", exception, "stack", trace,
                "campaign", campaign == null ? null : campaign.getId()));
    }
}
