/*
 * Closes the hosting WebViewActivity when the toolbar's navigation icon is tapped.
 */
package com.bridano.sdkandroid;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final WebViewActivity activity;

    BackClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
