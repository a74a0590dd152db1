package com.renriria.sdk;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;

/**
 * An ad in a WebView: it boots the core page, asks it for the ad unit and shows the ad it loads.
 * The core's notifications come through CoreWebViewClient. The ad page's own messages come as
 * adzone:// URLs (expand, collapse, showfailure?error=...), and a page the shown ad navigates to
 * is a link the user tapped, which opens outside the ad.
 */
public class AdZoneView extends WebView implements AdZoneCoreListener, SchemeHandler {

    final CoreWebViewClient coreClient = new CoreWebViewClient(this);

    private final AdZoneExpandableType expandableType;
    private String adZoneId;
    private AdZoneViewListener listener;
    private boolean loaded;
    private boolean shown;

    /**
     * @param expandableType the banner's size, or null for a full-screen ad
     */
    @SuppressLint("SetJavaScriptEnabled")
    public AdZoneView(Context context, AttributeSet attrs, AdZoneExpandableType expandableType) {
        super(context, attrs);
        this.expandableType = expandableType;
        AdZoneConfigurations.sharedConfigurations().start(context);
        getSettings().setJavaScriptEnabled(true);
        setVisibility(INVISIBLE);
        setWebViewClient(coreClient);
        coreClient.schemeMessageHandler.registerHandler("adzone", this);
        coreClient.schemeMessageHandler.registerHandler("http", this);
        coreClient.schemeMessageHandler.registerHandler("https", this);
    }

    /**
     * Boots the core page, which then loads the ad unit. An empty id fails with E_30400.
     */
    public void loadAd(String adZoneId, AdZoneViewListener listener) {
        this.adZoneId = adZoneId;
        this.listener = listener;
        if (TextUtils.isEmpty(adZoneId)) {
            listener.OnFailed(this, AdZoneError.E_30400);
            return;
        }
        loadUrl(BootloaderConfig.getInstance().getCoreUrl());
    }

    /**
     * Shows the ad once it has loaded; before that it does nothing.
     */
    public void showAd() {
        if (!loaded) {
            return;
        }
        shown = true;
        setVisibility(VISIBLE);
        listener.OnShown(this);
    }

    public void clearAd() {
        loadUrl("about:blank");
        destroy();
    }

    @Override
    public void onCoreEvent(AdZoneCoreEvent event, Map<String, Object> params) {
        switch (event) {
            case LOADSUCCESS:
                // The core has booted: ask it for the ad unit in this view's size.
                FMSDKUtils.executeJavaScript(String.format("window.fm.loadAd(%s, %s)", JSONObject.quote(adZoneId),
                        expandableType == null ? "null" : JSONObject.quote(expandableType.toString())),
                        this, "AdZoneView", null);
                break;
            case LOADADSUCCESS:
                loaded = true;
                listener.OnLoaded(this);
                break;
            default:
                listener.OnFailed(this, AdZoneError.fromCode(params == null ? null : params.get("error")));
        }
    }

    @Override
    public boolean handleMessage(Uri message) {
        if (!"adzone".equalsIgnoreCase(message.getScheme())) {
            if (!shown) {
                return false;
            }
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                AdZoneLogger.sharedLogger().error("AdZoneView", "Failed to open " + message);
            }
            listener.OnClicked(this);
            return true;
        }
        switch (String.valueOf(message.getHost()).toLowerCase()) {
            case "expand":
                listener.OnExpanded(this);
                break;
            case "collapse":
                listener.OnCollapsed(this);
                break;
            case "showfailure":
                listener.OnShowFailed(this, AdZoneError.fromCode(message.getQueryParameter("error")));
                break;
            default:
                return false;
        }
        return true;
    }
}
