/*
 * Keeps the web activity's action bar title in step with page loading. While the page loads, the
 * bar shows a loading label with the percent done. At 100% it shows the stored title instead.
 */
package com.bridano.sdkandroid.extensions;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {

    final WebViewActivity activity;

    WebViewChromeClient(WebViewActivity activity) {
		super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if(activity.getActionBar() != null) {
            activity.getActionBar().setTitle(activity.appSettings.getString("android_webview_loading") + " (" + progress + "%) ");
        }

        // A null or empty stored title clears the bar, so the loading label does not stay after
        // the page finishes.
        if(progress == 100 && activity.getActionBar() != null)
            if(activity.title == null || activity.title.length() == 0)
                activity.getActionBar().setTitle("");
            else
                activity.getActionBar().setTitle(activity.title);
    }

    @Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// The campaign title wins over the page title. The value stored here is what
		// onProgressChanged shows once progress reaches 100.
		activity.title = activity.campaign.getTitle() == null ? view.getTitle() : activity.campaign.getTitle();
	}

}
