package com.renriria.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding GDPR consent and whether GDPR applies. Consent is kept in the
 * private preferences "adZonePreferences"; the applies state is in memory only.
 */
public class AdZonePrivacyManager {

    static final public String URL_GDPR_INFO = "http://privacy-service.example/gdpr_info";

    static final public String URL_GDPR_COMPLIANCE = "https://sdk-content.example/gdpr/gdpr.html";

    /**
     * Created eagerly at class load, so getSharedInstance never returns null.
     */
    private static AdZonePrivacyManager instance = new AdZonePrivacyManager();

    private PrivacyUIListener uiListener;
    private GDPRConsentState consentState = GDPRConsentState.UNKNOWN;
    private GDPRApplies gdprApplies = GDPRApplies.UNKNOWN;

    static public AdZonePrivacyManager getSharedInstance() {
        return instance;
    }

    private AdZonePrivacyManager() {
        //Do nothing , Private constructor for Singleton
    }

    void readSavedConsent (Context context) {
        if (context == null) {
            return;
        }
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZonePrivacyManager - read saved consent information");

        loadConsentState(context);
    }

    /**
     * The result always comes back through the listener. A null context reports UNKNOWN right
     * away; otherwise it is reported from the network callback.
     */
    public void isGDPRApplicable(final Context context , final GDPRListener listener) {
        AdZoneConfigurations.sharedConfigurations().start(context);

        if (context == null ) {
            AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "Attempt to check If GDPR Applies on destroyed instance of context ");
            if (listener != null) {
                listener.onGDPRConsentRequired(GDPRApplies.UNKNOWN);
            }
            return;
        }

        NetworkConnector.getNetworkResponse(URL_GDPR_INFO, new NetworkConnector.ResponseCallback() {
            @Override
            public void onResponse(boolean success, String res) {
                handleGdprResponse(success, res, listener);
            }
        });
    }

    /**
     * The listener is stored before the context check, so a later updateConsentState still
     * notifies it even if launching fails.
     */
    public void showPrivacyConsentUI(final Context context , PrivacyUIListener listener) {
        uiListener = listener;
        AdZoneConfigurations.sharedConfigurations().start(context);

        if (context == null) {
            if (listener != null) {
                listener.onPrivacyUIFailed(AdZoneError.E_30107);
            }
            return;
        }

        Intent intent = new Intent(context, PrivacyConsentActivity.class);
        // NEW_TASK is needed because the context may not be an Activity, for example the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void loadConsentState (Context context) {
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZonePrivacyManager - getStateFromDisk ");
        if (context == null) {
            AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZonePrivacyManager - getStateFromDisk return null ");
            return;
        }

        final SharedPreferences adZonePreferences = context.getSharedPreferences(
                "adZonePreferences",
                Context.MODE_PRIVATE);
        // A missing preference falls back to UNKNOWN.
        int preferenceValue = adZonePreferences.getInt("gdprconsentstate",
                GDPRConsentState.UNKNOWN.getIntValue());
        consentState = GDPRConsentState.fromInt(preferenceValue);

        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "Attempt to obtain preference for GDPR Consent  " + consentState.getConsentState());
    }

    private void saveConsentState(Context context) {
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZonePrivacyManager - writeToDisk");
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor preferencesEditor = context.getSharedPreferences(
                "adZonePreferences",
                Context.MODE_PRIVATE).edit();

        preferencesEditor.putInt("gdprconsentstate", consentState.getIntValue());
        // apply() writes in the background; the value in memory has already changed before it
        // reaches disk.
        preferencesEditor.apply();
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "Updated preference for GDPR Consent as " + consentState.getConsentState());
    }

    public GDPRConsentState getGDPRConsentState() {
        return consentState;
    }

    /**
     * The value is saved first, and the UI listener is told after that.
     */
    void updateConsentState(Context context, final @NonNull GDPRConsentState gdprConsentState) {
        storeConsentState(context, gdprConsentState);

        if (uiListener != null) {
            uiListener.onPrivacyUIClosed(gdprConsentState);
        }
    }

    void storeConsentState(Context context, GDPRConsentState consentState) {

        // A null state is ignored, so the stored consent and the disk stay as they were.
        if (consentState == null) {
            return;
        }

        this.consentState = consentState;

        saveConsentState(context);
    }

    void handleGdprResponse(boolean success, String res, GDPRListener listener) {
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "handle GDPR Info from service  " + success + " res " + res);
        // A failed request reports UNKNOWN but leaves the cached gdprApplies unchanged.
        if (success == false) {
            if (listener != null) {
                listener.onGDPRConsentRequired(GDPRApplies.UNKNOWN);
            }
            return;
        }

        Boolean isGDPRApplicable = null;
        try {
            JSONObject jsonObject = new JSONObject (res);
            // A missing "applies" key makes optBoolean return false, so it becomes NO. Only
            // invalid JSON leaves this null, which gives UNKNOWN.
            isGDPRApplicable = jsonObject.optBoolean("applies");
        } catch (JSONException e)  {
        }

        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "GDPR Applies from Server  " + isGDPRApplicable);

        if (isGDPRApplicable == null) {
            gdprApplies = GDPRApplies.UNKNOWN;
        } else {
            gdprApplies = isGDPRApplicable ? GDPRApplies.YES : GDPRApplies.NO;
        }

        if (listener != null) {
            listener.onGDPRConsentRequired(gdprApplies);
        }
    }

    PrivacyUIListener getUiListener () {
        return uiListener;
    }

    GDPRApplies getGdprApplies () {
        return gdprApplies;
    }
}
