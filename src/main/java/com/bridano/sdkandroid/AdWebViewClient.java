/*
 * Keeps navigation inside the WebView of the hosting WebViewActivity, sets that activity's toolbar
 * title when a page finishes, and reports failed loads. It reads and writes the activity's
 * package-visible fields directly, so campaign and appSettings must already be set when pages
 * start loading.
 */
package com.bridano.sdkandroid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.SdkRegistry;

class AdWebViewClient extends WebViewClient {

    final WebViewActivity activity;

    AdWebViewClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.toolbar != null) {
            if (activity.pageTitle == null || activity.pageTitle.length() == 0) {
                // A campaign title wins over the page's own title. The choice is made again only
                // while pageTitle is still null or empty, so later pages keep the first non-empty
                // title.
                activity.pageTitle = (activity.campaign.getTitle() == null) ? view.getTitle() : activity.campaign.getTitle();
            }

            activity.toolbar.setTitle(activity.pageTitle);

        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //Track error web view
        if (activity.appSettings != null && activity.appSettings.getAppId() != null && activity.campaign != null) {
            // The failure is reported only when the registry, its config and its error key all
            // exist. Otherwise it is dropped without notice.
            if (SdkRegistry.getInstance() != null
                    && SdkRegistry.getInstance().getConfig() != null
                    && SdkRegistry.getInstance().getConfig().getErrorKey() != null) {

                ErrorReporter.report(ErrorReporter.ReportType.ERROR,
                        ErrorReporter.TrackSeverity.Error,
                        activity.appSettings.getAppId(),
                        "2506 : WebView load failed",
                        "WebViewActivity - " + failingUrl
                                + " - " + errorCode
                                + " - " + description
                                + " - " + activity.campaign.getSourceId()
                                + " - " + activity.campaign.getId(),
                        SdkRegistry.getInstance().getConfig().getErrorKey());
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every link in this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }
}
