package com.renriria.sdk;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Turns navigations with an "fm" scheme from the core page into AdZoneCoreEvent callbacks, hands
 * those of other schemes to the handlers registered for them, and reports failures loading the
 * core or manifest as LOADFAILURE.
 */
public class CoreWebViewClient  extends WebViewClient {

    private AdZoneCoreListener listener;

    final SchemeMessageHandler schemeMessageHandler = new SchemeMessageHandler();

    CoreWebViewClient (AdZoneCoreListener coreListener) {
        listener = coreListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        if (urlString == null) {
            // Returning false lets the WebView load the URL itself.
            return false;
        }

        Uri url = Uri.parse(urlString);
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "URL Loading A: " + urlString);
        return dispatchUrl(view, url);
    }


    @Override
    @TargetApi(21)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        if (request == null) {
            return false;
        }

        Uri url = request.getUrl();

        AdZoneLogger.sharedLogger().debug("CoreWebViewClient",  "URL Loading B: for request " + request.getUrl() + " : " +
                request.getMethod() + " : MainFrame: " + request.isForMainFrame() + " : Gesture: " + request.hasGesture());

        return dispatchUrl(view, url);
    }


    @Override
    public void onPageFinished(WebView view , String urlString) {
        // A finish callback without a view or URL is reported as a load failure, not ignored.
        if (view == null || urlString == null) {
            if (listener != null) {
                listener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE, null);
            }
            return;
        }
        Uri url = Uri.parse(urlString);
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "Finished loading page " + url);
        handlePageFinished(view, url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (error != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedError for error: " + error.getDescription().toString());
        }

        if (request != null && request.getUrl() != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedError for request " + request.getUrl() + " : " +
                    request.getMethod() + " : " + request.isForMainFrame());

            // Only errors for the core URL or the bootloader script are reported; errors for other
            // sub-resources are only logged.
            if (request.getUrl().toString().contains(BootloaderConfig.getInstance().getCoreUrl()) ||
                    request.getUrl().toString().contains("bootloader.min.js")) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("error", AdZoneError.E_30105);
                if (listener != null)  {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE, params);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedHttpError ");

        if (errorResponse != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedHttpError for error: " + errorResponse.getReasonPhrase().toString());
        }

        if (request != null && request.getUrl() != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedHttpError for request " + request.getUrl() + " : " +
                    request.getMethod() + " : " + request.isForMainFrame());

            // Only an HTTP error on the manifest URL itself, ignoring case, is reported as
            // E_30106.
            if (AdZoneConfigurations.sharedConfigurations().getManifestUrl().equalsIgnoreCase(request.getUrl().toString())) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("error", AdZoneError.E_30106);
                if (listener != null) {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE, params);
                }
            }
        }
    }


    void handlePageFinished (WebView webView, Uri url) {
        if (webView == null || url == null) {
            return;
        }
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: handleOnPageFinished , uri = " + url.toString());
        // Booting happens only when the core page finishes loading; other pages are ignored.
        if (url.toString().contains(BootloaderConfig.getInstance().getCoreUrl())) {
            JSONObject json = BootloaderConfig.createBootInput(webView.getContext());
            // With no input there is nothing to boot, so the load counts as failed.
            if (json == null || json.length() == 0) {
                if (listener != null) {
                    AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: failed to create input json for adzone boot , uri = ");
                    listener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE, null);
                }
            } else {
                    // The JSON is inserted as a script literal into window.fm.boot(...).
                    FMSDKUtils.executeJavaScriptWithDelay(String.format("window.fm.boot(%s)", json.toString()), webView, "CoreWebViewClient");
            }
        }
    }

    boolean dispatchUrl (WebView view, Uri url) {
        if (view == null || url == null) {
            return false;
        }
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: didHandleURL  " + url.toString() + " : Scheme " + url.getScheme());
        // This is a substring test, so any scheme that contains "fm" passes. A URL with no scheme
        // would give getScheme() null and throw here.
        if (!url.getScheme().contains("fm")) {
            SchemeHandler handler = schemeMessageHandler.getHandler(url.getScheme());
            if (handler != null) {
                return handler.handleMessage(url);
            }
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: Unknown scheme for AdZone Core handler" + url.getScheme());
            return false;
        }

        // A URL with no host gives "null", an unknown notification.
        String host = String.valueOf(url.getHost()).toLowerCase();

        Map<String, Object> params = extractQueryParams(url);

        // Host names are matched in lowercase, so for example "LoadSuccess" matches too.
        switch (host) {
            case "loadsuccess":
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: load succcess");
                if (listener != null)  {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADSUCCESS, params);
                }
                break;
            case "loadfailure":
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: load failure");
                if (listener != null) {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE, params);
                }
                break;
            case "loadadsuccess":
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: load ad succcess");
                if (listener != null) {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADADSUCCESS, params);
                }
                break;
            case "loadadfailure":
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: load ad failure");
                if (listener != null)  {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADADFAILURE, params);
                }
                break;
            default:
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: AdZone Core encountered unexpected notification " + url.toString());
                // Unknown notifications return false, so the WebView loads the URL normally.
                return false;
        }

        return true;
    }


    Map<String, Object> extractQueryParams (Uri url) {
        // An opaque URI such as "fm:loadsuccess" has no query to read.
        if (url == null || url.isOpaque()) {
            return null;
        }

        // Returns null, not an empty map, when there are no parameters; listeners must handle
        // null.
        if (url.getQueryParameterNames().size() == 0) {
            return null;
        }

        Set<String> paramKeys  = url.getQueryParameterNames();
        if (paramKeys != null) {
            Map<String, Object> result = new HashMap<>();
            Iterator<String> iterator = paramKeys.iterator();
            while (iterator.hasNext()) {
                String paramKey = iterator.next();
                // If a key repeats, only its first value is kept.
                result.put(paramKey, url.getQueryParameter(paramKey));
            }
            return result;
        }

        return null;
    }
}
