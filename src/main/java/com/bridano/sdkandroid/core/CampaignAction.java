package com.bridano.sdkandroid.core;

import java.io.Serializable;

/**
 * A custom action of a campaign, listed in the in-app browser's menu: a label and the URL it opens.
 */
public class CampaignAction implements Serializable {

    /**
     * Either field is null when the server leaves it out.
     */
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
