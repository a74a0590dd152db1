// Stand-in for MoPub's com.mopub.common.logging.MoPubLog (MoPub SDK 5.x, an ad service that is not
// available here): debug lines go to android.util.Log under the tag "MoPub".
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {

    private MoPubLog() {
    }

    public static void d(String message) {
        Log.d("MoPub", message);
    }
}
