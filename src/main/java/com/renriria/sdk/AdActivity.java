package com.renriria.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

/**
 * Shows an AdRequest's ad full screen. AdRequest.Show hands the request over; when the screen
 * closes, by Back or at the ad page's request, ACTION_CLOSED is broadcast to the request.
 */
public class AdActivity extends Activity {

    static final String ACTION_CLOSED = "com.renriria.sdk.AD_CLOSED";

    /**
     * The request whose ad the next screen shows.
     */
    static AdRequest request;

    private AdZoneView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a pending request, for example when Android recreates the screen, it closes at
        // once. onDestroy then broadcasts nothing, since adView is null.
        if (request == null) {
            finish();
            return;
        }
        request.screen = this;
        adView = request.view;
        // Cleared so a later launch cannot show this request again.
        request = null;
        setContentView(adView);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            // Sent only when an ad was actually shown.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CLOSED));
        }
        super.onDestroy();
    }
}
