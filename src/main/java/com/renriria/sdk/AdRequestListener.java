package com.renriria.sdk;

/**
 * Events of a full-screen AdRequest.
 */
public interface AdRequestListener {

    void OnLoaded(AdRequest adRequest);

    void OnFailed(AdRequest adRequest, AdZoneError error);

    void OnClicked(AdRequest adRequest);

    void OnExpanded(AdRequest adRequest);

    /**
     * The full-screen ad was closed.
     */
    void OnCollapsed(AdRequest adRequest);

    void OnShown(AdRequest adRequest);

    void OnShowFailed(AdRequest adRequest, AdZoneError error);
}
