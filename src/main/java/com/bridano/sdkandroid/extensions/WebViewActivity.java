/*
 * Full-screen activity that shows a URL in a WebView and offers campaign actions, share and
 * open-in-browser through an overflow popup. onCreate reads the URL, AppSettings, Campaign and an
 * optional player-state bundle from the launching intent. ActivityWebViewClient later uses this
 * activity's title, campaign and appSettings fields. handleMenuItem maps a chosen item to its
 * behavior by comparing titles, and each click-through is tracked with AdEventTracker. When a
 * player-state bundle was passed in, Back returns it as the activity result.
 */
package com.bridano.sdkandroid.extensions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.bridano.sdkandroid.core.AdEventTracker;
import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.CampaignAction;
import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.SdkConfig;
import com.bridano.sdkandroid.core.SdkRegistry;

public class WebViewActivity extends FragmentActivity {
	/**
	 * Stays null until ActivityWebViewClient fills it after a page finishes loading.
	 */
	CharSequence title;
	Campaign campaign;
	AppSettings appSettings;
	private WebView webView;
	/**
	 * Comes from the launching intent; when present, it is returned as the result on Back.
	 */
	private Bundle playerState = null;

	/**
	 * Opens a plain-text SEND chooser titled titleText. A null body falls back to textToShare, so
	 * handleMenuItem's "" keeps the body non-null.
	 */
	public static void shareText(Context context, String subject, String bodyOfEmail, String titleText, String textToShare) {
		Intent sendIntent = new Intent("android.intent.action.SEND");
		sendIntent.setType("text/plain");
		sendIntent.putExtra("android.intent.extra.SUBJECT", subject);
		if (bodyOfEmail == null)
			bodyOfEmail = textToShare;
		sendIntent.putExtra("android.intent.extra.TEXT", bodyOfEmail);
		context.startActivity(Intent.createChooser(sendIntent, titleText));
	}

	/**
	 * Tracks the action-button click, then adds one entry per campaign action, followed by share
	 * and browser entries when the campaign enables them. Ids count up from 1 with order id*100,
	 * so two actions plus share and browser get ids 1 to 4 and orders 100 to 400, shown in that
	 * sequence.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showOverflowMenu(View v) {
		AdEventTracker.track(SdkConfig.getInstance()
				, campaign
				, Campaign.EventType.AdWebViewClickThruActionButton
				, null
				, appSettings
				, "WebViewActivity");

		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(new WebViewMenuItemClickListener(this));
		int id = 1;

		CampaignAction[] actions = campaign.getActions();
		if (actions != null && campaign.getActions().length > 0) {
			for (CampaignAction action : campaign.getActions()) {
				popup.getMenu().add(0, id, id * 100, action.getTitle());
				++id;
			}
		}

		if (campaign.hasShare()) {
			// The share and browser labels come from appSettings, and handleMenuItem compares
			// against these same strings.
			popup.getMenu().add(0, id, id * 100, appSettings.getString("android_webview_actionsheet_share"));
			++id;
		}

		if (campaign.hasBrowser())
			popup.getMenu().add(0, id, id * 100, appSettings.getString("android_webview_actionsheet_browser"));

		popup.show();
	}

	@Override
	public void onBackPressed() {
		// With a player-state bundle, the activity finishes with RESULT_OK carrying that bundle
		// back to the caller.
		if (playerState != null) {
			final Intent resIntent = new Intent();
			resIntent.putExtras(playerState);
			setResult(RESULT_OK, resIntent);
			finish();
		}
		super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		View decorView = getWindow().getDecorView();

		// The flags are distinct bits, so adding them equals OR-ing them. They hide the status
		// bar, hide the navigation bar on devices without a permanent menu key, and add sticky
		// immersive mode from KitKat.
		int uiOptions = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // Hide status bar and lay out content behind it
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (!ViewConfiguration.get(this).hasPermanentMenuKey())
				uiOptions += View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION; // Lay out behind the nav bar only on devices with a virtual nav bar
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !ViewConfiguration.get(this).hasPermanentMenuKey())
			uiOptions += View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			uiOptions += View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// uiOptions is 0 only before Jelly Bean when no flag applied, and then the call is
		// skipped.
		if (uiOptions > 0)
			decorView.setSystemUiVisibility(uiOptions);

		super.onCreate(savedInstanceState);
		// The title stays blank until a page load sets it, and the home icon is hidden.
		if (getActionBar() != null) {
			getActionBar().setTitle("");
			getActionBar().setDisplayShowHomeEnabled(false);
		}

		if (getIntent().getExtras() == null)
			finish();

		// These extras keys must match the ones the launching code puts into the intent.
		String url = getIntent().getStringExtra("urlWebview");
		appSettings = (AppSettings) getIntent().getSerializableExtra("settingsApp");
		campaign = (Campaign) getIntent().getSerializableExtra("campaign");
		playerState = getIntent().getBundleExtra("playfragment_state");

		if (campaign == null || appSettings == null)
			finish();

		webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// The URL is loaded only on a fresh start; after recreation, onRestoreInstanceState
		// restores the page instead.
		if (savedInstanceState == null)
			webView.loadUrl(url);
		webView.setWebViewClient(new ActivityWebViewClient(this));
		webView.setWebChromeClient(new WebViewChromeClient(this));

		setContentView(webView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource is resolved by name in the app package at runtime, and is inflated
		// only when the campaign enables the menu.
		if (campaign.isMenuEnabled()) {
			getMenuInflater().inflate(getResources().getIdentifier("vc__menu_web_view", "menu", getPackageName()), menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// The overflow item id is also resolved by name, and the popup is anchored to the view
		// carrying that id.
		if (id == getResources().getIdentifier("action_overflow", "id", getPackageName())) {
			showOverflowMenu(findViewById(getResources().getIdentifier("action_overflow", "id", getPackageName())));
		} else if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Pairs with saveState in onSaveInstanceState to bring back the WebView's history and
		// page.
		webView.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			View decorView = getWindow().getDecorView();
			int uiOptions = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // Hide status bar and lay out content behind it
						| View.SYSTEM_UI_FLAG_FULLSCREEN;
				if (!ViewConfiguration.get(this).hasPermanentMenuKey())
					uiOptions += View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION; // Lay out behind the nav bar only on devices with a virtual nav bar
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !ViewConfiguration.get(this).hasPermanentMenuKey())
				uiOptions += View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				uiOptions += View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			if (uiOptions > 0)
				decorView.setSystemUiVisibility(uiOptions);
		}

	}

	/**
	 * Dispatches by title in a fixed order: share first, then browser, then each campaign action,
	 * and the first match wins. Returns true when an item is handled, and false when nothing
	 * matches or the campaign or settings are missing.
	 */
	public boolean handleMenuItem(MenuItem item) {
		if (campaign == null)
			return false;
		if (appSettings == null)
			return false;
		String itemTitle = item.getTitle().toString();
		if (itemTitle.equals(appSettings.getString("android_webview_actionsheet_share"))) {
			// The body is the campaign's share URL or, without one, the page currently shown.
			shareText(WebViewActivity.this
					, campaign.getShareSubject()
					, (campaign.getShareUrl() != null) ? campaign.getShareUrl() : webView.getUrl()
					, appSettings.getString("android_webview_actionsheet_share")
					, "");

			AdEventTracker.track(SdkConfig.getInstance()
					, campaign
					, Campaign.EventType.AdWebViewClickThruShareButton
					, null
					, appSettings
					, "WebViewActivity");
			return true;
		} else if (itemTitle.equals(appSettings.getString("android_webview_actionsheet_browser"))) {
			Intent browserIntent = new Intent("android.intent.action.VIEW");
			// Opens the campaign's browser URL, or the current page URL when the campaign has
			// none.
			browserIntent.setData(Uri.parse((campaign.getBrowserUrl() != null) ? campaign.getBrowserUrl() : webView.getUrl()));
			startActivity(browserIntent);

			AdEventTracker.track(SdkConfig.getInstance()
					, campaign
					, Campaign.EventType.AdWebViewClickThruBrowserButton
					, null
					, appSettings
					, "WebViewActivity");
			return true;
		} else {
			for (CampaignAction action : campaign.getActions()) {
				if (itemTitle.equals(action.getTitle())) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(action.getUrl()));
					// The intent starts only when some activity can handle the URL. Otherwise the
					// URL is reported, provided the app id, registry config and error key all
					// exist.
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					} else {
						// Report the action URL when no activity can handle it
						if (appSettings.getAppId() != null && SdkRegistry.getInstance() != null && SdkRegistry.getInstance().getConfig() != null && SdkRegistry.getInstance().getConfig().getErrorKey() != null) {
							ErrorReporter.report(ErrorReporter.ReportType.ERROR
									, ErrorReporter.TrackSeverity.Error
									, appSettings.getAppId()
									, "2508 : URL not supported"
									, "WebViewActivity - " + action.getUrl() + " - " + campaign.toString()
									, SdkRegistry.getInstance().getConfig().getErrorKey());
						}
					}
					// The click is tracked even when no activity could open the action URL.
					AdEventTracker.track(SdkConfig.getInstance()
							, campaign
							, Campaign.EventType.AdWebViewClickThruCustomActivity
							, null
							, appSettings
							, "WebViewActivity");
					return true;
				}
			}
		}
		return false;
	}
}
