/*
 * Shows a campaign's page full-screen in a WebView. A toolbar provides a back arrow and a popup of
 * campaign actions plus share and browser entries. onCreate reads the URL, AppSettings, Campaign
 * and an optional saved bundle from the launching intent. AdWebViewClient and WebViewChromeClient
 * then reach back into the package-visible fields campaign, appSettings, pageTitle and toolbar.
 * Popup entries are matched by their displayed text, so showOverflowMenu and onMenuItemClick must
 * use the same appSettings strings.
 */
package com.bridano.sdkandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bridano.sdkandroid.core.AdEventTracker;
import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.CampaignAction;
import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.SdkConfig;
import com.bridano.sdkandroid.core.SdkRegistry;

public class WebViewActivity extends Activity implements PopupMenu.OnMenuItemClickListener {

    private WebView webView;

    /**
     * Filled from the "campaign" intent extra. It supplies actions, share and browser URLs and the
     * tracking context.
     */
    Campaign campaign;
    AppSettings appSettings;
    /**
     * Toolbar title. AdWebViewClient fills it when it is null or empty.
     */
    CharSequence pageTitle;
    Toolbar toolbar;
    /**
     * Bundle from the "playfragment_state" extra. When present, back navigation returns it as
     * RESULT_OK data.
     */
    private Bundle savedState = null;

    /**
     * Builds a plain-text ACTION_SEND intent and opens a chooser. The link is the body, and
     * backupStrings is used only when the link is null. For example, a null link with
     * backupStrings "" sends an empty body.
     */
    public static void shareText(Context context, final String subject, final String linkUrl, String sharechooserTitle, String backupStrings) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String text;
        if (linkUrl == null) {
            text = backupStrings;
        } else {
            text = linkUrl;
        }
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        context.startActivity(Intent.createChooser(intent, sharechooserTitle));
    }

    /**
     * Tracks the action-button click, then adds one entry per campaign action, followed by share
     * and browser entries when the campaign enables them. Ids start at 1 and the sort order is id
     * times 100. With two actions and share enabled, the ids are 1, 2 and 3 and the orders are
     * 100, 200 and 300.
     */
    final void showOverflowMenu(View anchor) {

        AdEventTracker.track(SdkConfig.getInstance(), campaign, Campaign.EventType.AdWebViewClickThruActionButton, null, appSettings, "WebViewActivity");

        PopupMenu popup = new PopupMenu(this, anchor);
        popup.setOnMenuItemClickListener(this);

        int i = 1;

        if (campaign.getActions() != null && campaign.getActions().length > 0) {
            for (final CampaignAction action : campaign.getActions()) {
                popup.getMenu().add(Menu.NONE, i, i * 100, action.getTitle());
                i++;
            }
        }

        if (campaign.hasShare()) {
            popup.getMenu().add(Menu.NONE, i, i * 100, appSettings.getString("android_webview_actionsheet_share"));
            // Advanced so that a following browser entry gets the next id and order.
            i++;
        }
        if (campaign.hasBrowser()) {
            popup.getMenu().add(Menu.NONE, i, i * 100, appSettings.getString("android_webview_actionsheet_browser"));
        }

        popup.show();
    }

    @Override
    public void onBackPressed() {

        // With a saved bundle, the bundle is sent back as the result before closing, so the
        // launching activity receives it.
        if (savedState != null) {

            Intent returnIntent = new Intent();
            returnIntent.putExtras(savedState);
            this.setResult(RESULT_OK, returnIntent);
            finish();// close current activity
        }

        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the status bar and navigation and enables sticky immersive mode. Each flag is
        // added only on API levels that define it, and onWindowFocusChanged repeats the same
        // steps.
        int uiOptions = 0;
        View decorView = getWindow().getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Hide status bar
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // Navigation flags are added only when the device has no hardware menu key.
            if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !ViewConfiguration.get(this).hasPermanentMenuKey()) {
            // Hide navigation
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive mode
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // On the oldest APIs no flag is set, so visibility is left untouched.
        if (uiOptions > 0) {
            // Apply options
            decorView.setSystemUiVisibility(uiOptions);
        }

        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.vc__activity_webview);

        if (getIntent().getExtras() == null) {
            finish();
        }

        // Extras read: "urlWebview" for the page, "settingsApp", "campaign", and the optional
        // "playfragment_state" bundle.
        String urlWebview = getIntent().getStringExtra("urlWebview");
        appSettings = (AppSettings) getIntent().getSerializableExtra("settingsApp");
        campaign = (Campaign) getIntent().getSerializableExtra("campaign");
        savedState = getIntent().getBundleExtra("playfragment_state");

        if (campaign == null || appSettings == null) {
            finish();
        }

        //Setup webview
        webView = (WebView) findViewById(R.id.vc__webview);

        //Setup settings for loading page
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // On recreation the page is not reloaded here. onRestoreInstanceState restores the WebView
        // state instead.
        if (savedInstanceState == null) {
            webView.loadUrl(urlWebview);
        }

        // Both clients receive this activity so they can read campaign and appSettings and update
        // the toolbar.
        webView.setWebViewClient(new AdWebViewClient(this));
        webView.setWebChromeClient(new WebViewChromeClient(this));

        toolbar = (Toolbar) findViewById(R.id.vc__toolbar);
        // Starts with an empty title, which AdWebViewClient replaces when a page finishes.
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.vc_arrow_back);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        toolbar.inflateMenu(R.menu.vc__menu_web_view);

        // Clicks on the toolbar's own menu go to ToolbarMenuClickListener. The popup from
        // showOverflowMenu reports to onMenuItemClick here.
        toolbar.setOnMenuItemClickListener(new ToolbarMenuClickListener(this));
    }

    /**
     * Identifies the item by its title: share is checked first, then browser, then the first
     * campaign action with an equal title, so duplicate titles resolve to the earliest match.
     * Returns false when campaign or appSettings is missing or no title matches.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (campaign == null) {
            return false;
        }

        if (appSettings == null) {
            return false;
        }

        String titleBtn = item.getTitle().toString();

        if (titleBtn.equals(appSettings.getString("android_webview_actionsheet_share"))) {
            // Falls back to the URL currently shown when the campaign has no share URL. An empty
            // string is the body used only if that is null too.
            String link = campaign.getShareUrl() != null ? campaign.getShareUrl() : webView.getUrl();
            shareText(WebViewActivity.this, campaign.getShareSubject(), link, appSettings.getString("android_webview_actionsheet_share"), "");
            AdEventTracker.track(SdkConfig.getInstance(), campaign, Campaign.EventType.AdWebViewClickThruShareButton, null, appSettings, "WebViewActivity");
            return true;
        } else if (titleBtn.equals(appSettings.getString("android_webview_actionsheet_browser"))) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the campaign's browser URL, or the current page when the campaign gives none.
            String link = campaign.getBrowserUrl() == null ? webView.getUrl() : campaign.getBrowserUrl();
            i.setData(Uri.parse(link));
            startActivity(i);
            AdEventTracker.track(SdkConfig.getInstance(), campaign, Campaign.EventType.AdWebViewClickThruBrowserButton, null, appSettings, "WebViewActivity");
            return true;
        } else {
            for (CampaignAction action : campaign.getActions()) {
                if (titleBtn.equals(action.getTitle())) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(action.getUrl()));

                    // The action URL is started only if some activity can handle it. Otherwise an
                    // error is reported when an error key exists. The custom-action event is
                    // tracked in both cases.
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    } else { // no activity resolved
                        if (appSettings.getAppId() != null
                                && SdkRegistry.getInstance() != null
                                && SdkRegistry.getInstance().getConfig() != null
                                && SdkRegistry.getInstance().getConfig().getErrorKey() != null) {
                            ErrorReporter.report(ErrorReporter.ReportType.ERROR,
                                    ErrorReporter.TrackSeverity.Error,
                                    appSettings.getAppId(),
                                    "2508 : URL not supported",
                                    "WebViewActivity - "
                                            + action.getUrl()
                                            + " - "
                                            + campaign.toString(),
                                    SdkRegistry.getInstance().getConfig().getErrorKey());
                        }
                    }

                    AdEventTracker.track(SdkConfig.getInstance(), campaign, Campaign.EventType.AdWebViewClickThruCustomActivity, null, appSettings, "WebViewActivity");
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the WebView's page and history saved by onSaveInstanceState.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView state in the activity's bundle, so a recreated activity can skip
        // loadUrl.
        webView.saveState(outState);
    }

    /**
     * Reapplies the full-screen flags from onCreate every time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int uiOptions = 0;
            View decorView = getWindow().getDecorView();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Hide status bar
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
                    uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !ViewConfiguration.get(this).hasPermanentMenuKey()) {
                // Hide navigation
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Immersive mode
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            if (uiOptions > 0) {
                // Apply options
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }
}
