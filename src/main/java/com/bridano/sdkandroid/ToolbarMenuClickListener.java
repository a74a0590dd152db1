/*
 * Handles a click on any toolbar menu item by showing the web view activity's overflow dropdown,
 * anchored to the action_overflow view.
 */
package com.bridano.sdkandroid;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {

    //-------------------//
    // FIELDS

    final WebViewActivity activity;

    //-------------------//
    // CONSTRUCTOR

    ToolbarMenuClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    //-------------------//
    // OVERRIDES

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        //Lie le dropdown au menu trois points
        View menuItemView = activity.findViewById(R.id.action_overflow);
        activity.showOverflowMenu(menuItemView);
        // Returning true marks the click as handled, whichever item was pressed.
        return true;
    }
}
