package com.bridano.sdkandroid.core;

/**
 * Tells the ad server's campaign endpoint that a campaign starts playing; it starts on
 * construction and hands the outcome to its listener on the UI thread.
 */
public class CampaignTask {

    public interface Listener {
        void onCampaignTaskDone(Campaign campaign, boolean sent);
    }

    /**
     * @param retries how many more times to try when the request fails
     * @param delay seconds to wait before each try
     */
    public CampaignTask(final BasePlacementManager owner, final String apiKey, final Campaign campaign,
                        final Listener listener, final int retries, final int delay) {
        // The settings are read once, when the task is built. Each retry reads them again.
        final AppSettings settings = owner.settings;
        Http.run(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    // The delay comes before every try, the first one included. For example, 2
                    // retries with a delay of 5 give up to 3 tries and 15 seconds of waiting.
                    Thread.sleep(delay * 1000L);
                    Http.open(settings.campaignUrl, Http.form("apiKey", apiKey, "campaign", campaign.getId(),
                            "placement", campaign.getPlacementCode(), "session", settings.getSessionId())).close();
                    sent = true;
                } catch (Exception e) {
                    // The retry task takes over, and this one returns without notifying, so the
                    // listener hears once, after the last try.
                    if (retries > 0) {
                        new CampaignTask(owner, apiKey, campaign, listener, retries - 1, delay);
                        return;
                    }
                }
                final boolean done = sent;
                // The listener always runs on the main thread.
                Http.onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCampaignTaskDone(campaign, done);
                    }
                });
            }
        });
    }
}
