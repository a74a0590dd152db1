package com.bridano.sdkandroid.extensions;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Hands the item chosen in the web view's popup menu to the activity.
 */
class WebViewMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final WebViewActivity activity;

    WebViewMenuItemClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The activity's result tells PopupMenu whether the click was consumed.
        return activity.handleMenuItem(item);
    }
}
