package com.renriria.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class handle receiving of some events received from device applications.
 *
 */
public class SDKBroadcastReceiver extends BroadcastReceiver {

    interface ReceiveCallback {
        void onReceive(Context context, Intent intent);
    }

    /**
     * May be null; then received broadcasts are only logged.
     */
    private final ReceiveCallback callback;

    /**
     * @param aConstructorCallback Callback
     */
    public SDKBroadcastReceiver(final ReceiveCallback aConstructorCallback) {
        /* Save constructor parameters. */
        this.callback = aConstructorCallback;
    }

    /**
     * Use to receive some events received from device applications.
     *
     * @param context application context we are running in
     * @param intent intent to send
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AdZoneLogger.sharedLogger().debug("SDKBroadcastReceiver", "SDKBroadcastReceiver received... ");
        if (callback != null) {
            callback.onReceive(context, intent);
        }
    }
}
