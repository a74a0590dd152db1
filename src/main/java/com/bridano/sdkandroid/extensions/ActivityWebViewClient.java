/*
 * Routes WebView page events back into the owning WebViewActivity, reading and writing its
 * package-private title, campaign and appSettings fields directly. When a page finishes it fills
 * the action bar title. Every link navigation stays inside the same WebView. A load error is
 * reported through ErrorReporter only when the app id, campaign, registry config and error key are
 * all present.
 */
package com.bridano.sdkandroid.extensions;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.SdkRegistry;

class ActivityWebViewClient extends WebViewClient {

	final WebViewActivity activity;

	ActivityWebViewClient(WebViewActivity webViewActivity) {
		activity = webViewActivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (activity.getActionBar() == null) return;
		// A null or empty title is replaced by the campaign's title, or by the page's own title
		// when the campaign has none. Once it is non-empty, later page loads keep it.
		if (activity.title == null || activity.title.length() == 0) {
			activity.title = (activity.campaign.getTitle() == null) ? view.getTitle() : activity.campaign.getTitle();
		}
		activity.getActionBar().setTitle(activity.title);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps the navigation in this WebView rather than
		// handing it to the system.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (activity.appSettings == null) return;
		if (activity.appSettings.getAppId() == null) return;
		if (activity.campaign == null) return;
		if (SdkRegistry.getInstance() == null) return;
		if (SdkRegistry.getInstance().getConfig() == null) return;
		if (SdkRegistry.getInstance().getConfig().getErrorKey() == null) return;
		ErrorReporter.report(ErrorReporter.ReportType.ERROR
				, ErrorReporter.TrackSeverity.Error
				, activity.appSettings.getAppId()
				, "2506 : WebView load failed"
				, "WebViewActivity - " + failingUrl + " - " + errorCode + " - " + description + " - " + activity.campaign.getSourceId() + " - " + activity.campaign.getId()
				, SdkRegistry.getInstance().getConfig().getErrorKey());
	}

}
