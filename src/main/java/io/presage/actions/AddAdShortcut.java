package io.presage.actions;

import android.content.Context;

import io.presage.ads.NewAd;
import io.presage.helper.Permissions;

/**
 * The "add ad shortcut" action, holding the ad it was given (null when the action's JSON had none).
 */
public class AddAdShortcut {
    private Context context;
    private Permissions permissions;
    private NewAd ad;

    public AddAdShortcut(Context context, Permissions permissions, NewAd ad) {
        this.context = context;
        this.permissions = permissions;
        this.ad = ad;
    }

    public NewAd getAd() {
        return ad;
    }
}
