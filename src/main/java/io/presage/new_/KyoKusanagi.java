/*
 * Gson deserializer that builds an AddAdShortcut from a JSON object. It reads the "ad" member as a
 * NewAd through the Gson context, then pairs that with the Context and Permissions given at
 * construction.
 */
package io.presage.new_;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.presage.actions.AddAdShortcut;
import io.presage.ads.NewAd;
import io.presage.goto_.SaishuKusanagi;
import io.presage.helper.Permissions;

import java.lang.reflect.Type;

public class KyoKusanagi implements JsonDeserializer<AddAdShortcut> {
    private Context context;
    private Permissions permissions;

    public KyoKusanagi(Context context, Permissions permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public AddAdShortcut deserialize(JsonElement json, Type type, JsonDeserializationContext deserializationContext) throws JsonParseException {
        return createAddAdShortcut(json, type, deserializationContext);
    }

    public AddAdShortcut createAddAdShortcut(JsonElement json, Type type, JsonDeserializationContext deserializationContext) throws JsonParseException {
        NewAd newAd = null;
        try {
            // getAsJsonObject throws IllegalStateException when json is not a JSON object. Either
            // caught exception is logged under "AddAdShortcutDsz", and newAd stays null.
            newAd = deserializationContext.deserialize(json.getAsJsonObject().get("ad"), NewAd.class);
        } catch (IllegalStateException e) {
            SaishuKusanagi.log("AddAdShortcutDsz", e.getMessage(), e);
        } catch (NullPointerException e) {
            SaishuKusanagi.log("AddAdShortcutDsz", e.getMessage(), e);
        }
        // The shortcut is still built when the ad could not be read, so callers can receive one
        // holding a null NewAd.
        return new AddAdShortcut(this.context, this.permissions, newAd);
    }
}
