package io.presage.new_;

import android.content.Context;

import do_.do_.do_.ChizuruKagura;
import do_.do_.do_.IoriYagami;
import do_.do_.do_.RugalBernstein;
import do_.do_.do_.SaishuKusanagi;

import io.presage.actions.AddAdShortcut;
import io.presage.ads.NewAd;
import io.presage.helper.Permissions;

import java.lang.reflect.Type;

/**
 * Builds an AddAdShortcut from a JSON element, using the context and permissions passed to the
 * constructor.
 */
public class KyoKusanagi implements IoriYagami {
    private Context context;
    private Permissions permissions;

    public KyoKusanagi(Context context2, Permissions permissions2) {
        this.context = context2;
        this.permissions = permissions2;
    }

    @Override
    public Object b(SaishuKusanagi json, Type type, RugalBernstein context2) throws ChizuruKagura {
        return createAddAdShortcut(json, type, context2);
    }

    public AddAdShortcut createAddAdShortcut(SaishuKusanagi json, Type type, RugalBernstein context2) throws ChizuruKagura {
        NewAd newAd = null;
        // If reading "ad" throws IllegalStateException or NullPointerException, the error is
        // logged and newAd stays null. An AddAdShortcut is still returned, holding a null ad.
        try {
            newAd = (NewAd) context2.a(json.l().e("ad"), NewAd.class);
        } catch (IllegalStateException e) {
            io.presage.goto_.SaishuKusanagi.log("AddAdShortcutDsz", e.getMessage(), e);
        } catch (NullPointerException e2) {
            io.presage.goto_.SaishuKusanagi.log("AddAdShortcutDsz", e2.getMessage(), e2);
        }
        return new AddAdShortcut(this.context, this.permissions, newAd);
    }
}
