package com.renriria.sdk;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active network connection.
 */
public enum NetworkConnectionType {

    UNKNOWN,
    WIFI,
    MOBILE,
    ETHERNET;

    public static NetworkConnectionType fromConnectivityType(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return UNKNOWN;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            default:
                return UNKNOWN;
        }
    }
}
