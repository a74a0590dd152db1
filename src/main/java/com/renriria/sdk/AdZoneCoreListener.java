package com.renriria.sdk;

import java.util.Map;

/**
 * Receives the core page's notifications from CoreWebViewClient.
 */
interface AdZoneCoreListener {

    /**
     * @param params the notification's query parameters, or null; "error" holds an AdZoneError,
     *               or the digits of its code when the page sent it
     */
    void onCoreEvent(AdZoneCoreEvent event, Map<String, Object> params);
}
