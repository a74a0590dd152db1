package com.bridano.sdkandroid.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the device and the host app allow.
 */
public class PermissionUtil {

    /** True when the host app holds permission. */
    public static boolean hasPermission(String permission, Context context) {
        // Inside a binder call this also accepts a permission held by the calling process.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True on a low-memory device, where the player updates its progress less often. */
    public static boolean isSlowDevice(SdkConfig config) {
        Context context = config.getContext();
        // Without a context the device counts as not slow. isLowRamDevice needs KITKAT, so older
        // devices are never slow.
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }
}
