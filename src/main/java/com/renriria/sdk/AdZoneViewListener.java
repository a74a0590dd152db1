package com.renriria.sdk;

/**
 * Events of an AdZoneView.
 */
public interface AdZoneViewListener {

    void OnLoaded(AdZoneView adView);

    void OnFailed(AdZoneView adView, AdZoneError error);

    void OnClicked(AdZoneView adView);

    void OnExpanded(AdZoneView adView);

    void OnCollapsed(AdZoneView adView);

    void OnShown(AdZoneView adView);

    void OnShowFailed(AdZoneView adView, AdZoneError error);
}
