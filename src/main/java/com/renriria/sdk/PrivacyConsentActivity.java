/*
 * Shows a consent screen in which a WebView loads the GDPR policy page above Accept and Reject
 * buttons, and the chosen state is passed to the shared AdZonePrivacyManager before the activity
 * finishes. onCreate builds the layout, wires the buttons, installs a ConsentWebViewClient with a
 * 5 second timeout and then calls loadPolicy, which resets that client. The client tracks the load
 * in pageLoaded, hasFailed and pageUrl, shows a Retry/Cancel dialog on timeout or load error, and
 * hands link taps to other apps through ACTION_VIEW. Failures reach the manager's UI listener as
 * E_30107 when one is set.
 */
package com.renriria.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

public class PrivacyConsentActivity extends Activity{

    /**
     * Created by buildLayout and set to null in onDestroy; onCreate and loadPolicy check it for
     * null before use.
     */
    private WebView webView;
    private Button acceptButton;
    private Button rejectButton;

    /**
     * Must exist before loadPolicy runs, because loadPolicy calls reset on it without a null
     * check.
     */
    private ConsentWebViewClient consentClient;
    /**
     * Replaced on each loadPolicy call, so dismissProgress closes only the most recent one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception while building the UI or starting the load is logged and reported as
        // E_30107, and the activity is left open.
        try {
            buildLayout();
            setActionForAccept();
            setActionForReject();

            // The timeout is in seconds: 5 becomes a 5000 ms delay in startTimeout.
            consentClient = new ConsentWebViewClient(5);

            // Set after buildLayout so that this client is the one receiving the page events of
            // the policy load.
            if(webView != null)
                webView.setWebViewClient(consentClient);

            // Has to come after consentClient is created, since loadPolicy resets it.
            loadPolicy(AdZonePrivacyManager.URL_GDPR_COMPLIANCE);
        }
        catch (Exception e){
            AdZoneLogger.sharedLogger().debug("PrivacyConsentActivity", "Failed  to display GDPR Consent UI  " + e.getMessage());
            reportFailure(AdZoneError.E_30107);
        }
    }

    @Override
    public void onDestroy() {
        // A timeout left pending would show its dialog on the closed screen.
        if(consentClient != null)
            consentClient.handler.removeCallbacksAndMessages(null);
        // A blank page is loaded before destroy to stop the policy page, and the field is cleared
        // so later null checks treat the view as gone.
        if(webView != null ){
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * Set and basic web view settings
     * @param webView Web view to configure
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.setVisibility(WebView.VISIBLE);
        final WebSettings webSettings = webView.getSettings();

        // Security Concerned settings
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        // With overview mode below, the page is laid out at its own viewport width and zoomed out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A cached copy of the policy is used when present; the network is used only otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // File and content URLs stay blocked, so the page can reach only network resources.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Enables debugging of webviews in debuggable builds only
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * Build main UI layout
     */
    private void buildLayout()
    {
        // Fills the whole screen and holds the web view container and the button bar.
        RelativeLayout mainLayout = new RelativeLayout(getBaseContext());
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);

        // Web view layout parameters
        RelativeLayout webViewLayout = new RelativeLayout(getBaseContext());
        webViewLayout.setPadding(5, 0, 5, 5);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        webViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Keeps the web content between the top edge and the button bar, which is why the bar is
        // given the id R.id.buttonBar below.
        webViewParams.addRule(RelativeLayout.ABOVE, R.id.buttonBar);
        webViewLayout.setLayoutParams(webViewParams);

        // Web view UI Configuration
        webView = new WebView(this);
        webView.setId(R.id.contentWebView);
        webViewLayout.addView(webView);
        mainLayout.addView(webViewLayout);
        // Settings are applied before any URL loads; loading starts only in loadPolicy.
        configureWebView(webView);
        // Web view UI configuration end


        // Button Bar Layout Configuration
        RelativeLayout toolbarLayout = new RelativeLayout(getBaseContext());
        toolbarLayout.setId(R.id.buttonBar);
        // Centres the buttons horizontally along the bottom of the bar.
        toolbarLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        toolbarLayout.setPadding(5,5,5,5);
        RelativeLayout.LayoutParams toolbarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        toolbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toolbarLayout.setLayoutParams(toolbarLayoutParams);
        // Button Bar Layout Configuration end

        // Configuration for the accept button
        acceptButton = new Button(this);
        acceptButton.setText("Accept");
        acceptButton.setId(R.id.accept);
        RelativeLayout.LayoutParams acceptButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        acceptButtonParams.addRule(RelativeLayout.END_OF);
        acceptButton.setLayoutParams(acceptButtonParams);
        toolbarLayout.addView(acceptButton);

        // Configuration for the reject button
        rejectButton = new Button(this);
        rejectButton.setText("Reject");
        rejectButton.setId(R.id.reject);
        RelativeLayout.LayoutParams rejectButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts Reject directly to the right of Accept, using the id given to Accept above.
        rejectButtonParams.addRule(RelativeLayout.RIGHT_OF, R.id.accept);
        rejectButton.setLayoutParams(rejectButtonParams);
        toolbarLayout.addView(rejectButton);

        // Configuration of Button Layout
        mainLayout.addView(toolbarLayout);
        // The buttons created here must exist before setActionForAccept and setActionForReject
        // run, or those methods attach no listener.
        setContentView(mainLayout);
    }

    /**
     * Set Delegates and listeners for UI
     */
    //----------------------- Delegates on UI Start  ---------------------

    public void setActionForAccept(){
        // If buildLayout has not created the button, no listener is attached.
        if(acceptButton == null) return;
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConsentChosen(GDPRConsentState.ACCEPTED);
                // finish runs even when onConsentChosen could not reach the manager, so a tap
                // always closes the screen.
                finish();
            }
        });
    }

    public void setActionForReject(){
        if(rejectButton == null) return;
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as Accept, but records DENIED.
                onConsentChosen(GDPRConsentState.DENIED);
                finish();
            }
        });
    }

    /**
     * Update consent state
     * @param consentState Current consent state
     */
    void onConsentChosen(GDPRConsentState consentState)
    {
        // A null state or missing manager only logs; nothing is stored and no error reaches the UI
        // listener.
        if(consentState == null || AdZonePrivacyManager.getSharedInstance() == null) {
            AdZoneLogger.sharedLogger().debug("PrivacyConsentActivity", "Failed to update GDPR consent, AdZonePrivacyManager unavailable.");
            return;
        }

         AdZonePrivacyManager.getSharedInstance().updateConsentState(this, consentState);
    }

    /**
     * Report failure through delegate
     * @param error Error to report
     */
    void reportFailure(AdZoneError error){
        // With no manager or no UI listener set, the error is dropped without notice.
        if(AdZonePrivacyManager.getSharedInstance() == null || AdZonePrivacyManager.getSharedInstance().getUiListener() == null)
            return;
        AdZonePrivacyManager.getSharedInstance().getUiListener().onPrivacyUIFailed(error);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back records UNKNOWN, then the key is passed on so the default back handling still runs.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onConsentChosen(GDPRConsentState.UNKNOWN);
        }

        return super.onKeyDown(keyCode, event);
    }

    void loadPolicy(String policyUrl){
        // A missing view or an empty URL, including a null pageUrl sent by Retry, reports E_30107
        // without showing the progress dialog.
        if(webView == null || TextUtils.isEmpty(policyUrl)) {
            reportFailure(AdZoneError.E_30107);
            return;
        }
        // Stays up until onPageFinished, a timeout or a load error dismisses it.
        progressDialog = ProgressDialog.show(this, "Fractional GDPR Policy", "Loading Fractional GDPR Policy");
        // Clears pending timeouts and the failure flag so a retry starts fresh; with hasFailed
        // still set, the client would ignore every page event.
        consentClient.reset();
        webView.loadUrl(policyUrl);
    }

    /**
     * Tracks one policy load at a time: onPageStarted arms a timeout, onPageFinished marks
     * success, and either error callback sets hasFailed, which makes later page and timeout
     * callbacks return early until reset.
     */
    class ConsentWebViewClient extends WebViewClient{
        /**
         * False from a page start until that page finishes; onTimeout shows the failure dialog
         * only while it is false.
         */
        private boolean pageLoaded = false;
        /**
         * Set only by onLoadError and cleared only by reset.
         */
        private boolean hasFailed = false;
        /**
         * URL of the page being loaded, reused by Retry; null after a finished load or a reset.
         */
        private String pageUrl;
        /**
         * Built in the constructor on the thread that runs onCreate, so the timeouts run on that
         * thread.
         */
        private Handler handler;
        /**
         * Holds only the latest Retry/Cancel dialog.
         */
        private AlertDialog dialog;
        private int timeoutSeconds;

        protected ConsentWebViewClient(int timeoutSeconds){
            this.timeoutSeconds = timeoutSeconds;
            handler = new Handler();
        }

        /**
         * Drops every pending timeout posted on this handler before a new load begins.
         */
        private void reset(){
            handler.removeCallbacksAndMessages(null);
            hasFailed = false;
            pageLoaded = true;
            pageUrl = null;
        }
        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            AdZoneLogger.sharedLogger().debug("PrivacyConsentActivity", "Consent UI page started");
            // After an error, further page starts are ignored, so the unavailable dialog is the
            // only one shown until reset.
            if(hasFailed) return;
            pageUrl = url;
            pageLoaded = false;
            // Each page start posts another timeout; reset removes those of an earlier load.
            startTimeout();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onLoadError();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the policy page itself failing counts, not an image or script on it.
            if(request == null || request.isForMainFrame())
                onLoadError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // FOR BACKWARD COMPATIBILITY
            if(TextUtils.isEmpty(url))
                return true;

            try {
                // Every URL reaching this path is handed to openUri; a true result keeps the
                // WebView from loading it.
                final Uri uri = Uri.parse(url);
                return openUri(uri);
            }
            catch (Exception ex){
                AdZoneLogger.sharedLogger().debug("PrivacyConsentActivity", "Failed to open url from Consent UI " + ex.getMessage());
                // If parsing or launching throws, the default result applies and the WebView loads
                // the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest  request) {
            // Only gesture-driven navigations go to another app; others, and any whose launch
            // fails, fall to the default and load in the WebView.
            return handleGestureRequest(request) || super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            if(hasFailed) return;

            // A finished page counts as loaded, so a timeout still pending only dismisses dialogs.
            setPageLoaded(true);
            dismissProgress();
            dismissDialog();
            pageUrl = null;
        }

        void setPageLoaded(boolean loaded)
        {
            pageLoaded = loaded;
        }

        private void showLoadFailedDialog(){
          showDialog("Privacy Consent", "Failed to load privacy Consent Policy, please provide consent at later time");
        }

        private void showUnavailableDialog(){
            showDialog("Privacy Consent", "Privacy Consent Policy is unavailable at this time, please provide consent at later time");
        }

        /**
         * Retry goes through loadPolicy and its reset; Cancel reports E_30107 but leaves the
         * activity open.
         */
        private void showDialog(String title, String message){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PrivacyConsentActivity.this);
            dialogBuilder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If no page start has set pageUrl, it is null here and loadPolicy
                            // reports E_30107 instead of reloading.
                            loadPolicy(pageUrl);
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportFailure(AdZoneError.E_30107);
                    dialog.cancel();
                }
            });

            // Overwrites the previous reference, so dismissDialog reaches only this dialog.
            dialog = dialogBuilder.create();
            dialog.show();
        }

        private void dismissProgress(){
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
        private void dismissDialog(){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }

        /**
         * Helper method to be used with overriden override loading.
         * Opens the request's url only if the user has "touched" or interacted with the web page.
         * @param request Request from redirection to check for gesture.
         */
        @SuppressWarnings("SameReturnValue")
        @TargetApi(Build.VERSION_CODES.N)
        boolean handleGestureRequest(WebResourceRequest request) {
            // Requests with no user gesture or no URL return false and stay in the WebView.
            if (request == null || !request.hasGesture() || request.getUrl() == null){
                return false;
            }
            return openUri(request.getUrl());
        }

        /**
         * Opens an activity using ACTION_VIEW for the given uri.
         * @param uri Uri of page to attempt load activity
         * @return false if the activity could not be started, true otherwise
         */
        @SuppressWarnings("SameReturnValue")
        boolean openUri(Uri uri)
        {
            AdZoneLogger.sharedLogger().debug("PrivacyConsentActivity", "Attempt to load link from URL " + uri);
            // A null uri skips the launch but still returns true, so the WebView does not load it
            // either.
            if (uri != null) {
                try {
                    // Open activity to load uri using ACTION_VIEW
                    Intent loadIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(loadIntent);

                } catch (Exception e) {
                    // When no app can handle the URI or the launch fails, false hands the URL back
                    // to the WebView.
                    AdZoneLogger.sharedLogger().error("PrivacyConsentActivity", "Failed to open uri " + e.toString());
                    return false;
                }
            }
            return true;
        }

        void startTimeout(){
            AdZoneLogger.sharedLogger().debug("PrivacyConsentActivity", "Consent UI time out started");
            // The delay is timeoutSeconds times 1000 ms, so 5 seconds becomes 5000.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            }, timeoutSeconds * 1000);
        }

        synchronized void onTimeout(){
            AdZoneLogger.sharedLogger().debug("PrivacyConsentActivity", "Consent UI timed out");
            // After an error this returns early and leaves the unavailable dialog in place.
            if(hasFailed) return;

            dismissProgress();
            // Both dialogs close before the check, so a timeout while the page is still loading
            // swaps any older dialog for a fresh Retry dialog.
            dismissDialog();

            if(!pageLoaded){
                showLoadFailedDialog();
            }
        }
        void onLoadError(){
            AdZoneLogger.sharedLogger().debug("PrivacyConsentActivity", "Encountered error while loading Consent UI");
            // Set before the dialog is shown so later page and timeout callbacks leave it alone
            // until Retry resets the flag.
            hasFailed = true;
            dismissProgress();
            showUnavailableDialog();
        }
    }
}
