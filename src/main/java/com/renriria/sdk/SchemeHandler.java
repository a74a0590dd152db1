package com.renriria.sdk;

import android.net.Uri;

/**
 * Handles the messages an ad page sends as navigations to URLs of one scheme.
 */
interface SchemeHandler {

    /**
     * @return true when the message was handled, so the WebView does not load the URL
     */
    boolean handleMessage(Uri message);
}
