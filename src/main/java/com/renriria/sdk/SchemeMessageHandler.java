package com.renriria.sdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps schemes to registered message handlers
 *
 */

public class SchemeMessageHandler {
    /**
     * Keys are stored lowercased, so scheme lookup ignores case.
     */
    Map<String, SchemeHandler> handlers = new HashMap<>();

    SchemeMessageHandler(){
    }

    /**
     * Registers a message handler for a scheme
     * @param scheme key
     * @param handler the scheme handler
     */
    void registerHandler(String scheme, SchemeHandler handler){
        if(TextUtils.isEmpty(scheme) || handler == null ) return;
        // A second registration for the same scheme, in any case, replaces the earlier handler.
        handlers.put(scheme.toLowerCase(), handler);
    }

    /**
     * Gets the registered handler for the specified key
     * @param scheme key
     * @return the registered handler, or null if none
     */
    SchemeHandler getHandler(String scheme){
        if(TextUtils.isEmpty(scheme)) return null;
        // Lowercased to match the keys stored by registerHandler.
        return  handlers.get(scheme.toLowerCase());
    }
}
