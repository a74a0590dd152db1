/*
 * Keeps the web view activity's toolbar title in step with page loading: a localized loading label
 * with the percentage while the page loads, then the stored page title.
 */
package com.bridano.sdkandroid;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {

    //-------------------//
    // FIELDS

    final WebViewActivity activity;

    //-------------------//
    // CONSTRUCTOR

    WebViewChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    //-------------------//
    // OVERRIDES

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (activity.toolbar != null)
            activity.toolbar.setTitle(activity.appSettings.getString("android_webview_loading") + " (" + newProgress + "%) ");

        // At 100 the loading text set just above is replaced; a null or empty pageTitle leaves a
        // blank title.
        if (newProgress == 100 && activity.toolbar != null) {
            activity.toolbar.setTitle((activity.pageTitle != null && activity.pageTitle.length() != 0) ? activity.pageTitle : "");
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A campaign title, when present, takes precedence over the title the page reports.
        activity.pageTitle = activity.campaign.getTitle() == null ? view.getTitle() : activity.campaign.getTitle();
    }
}
