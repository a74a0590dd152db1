package com.renriria.sdk;

/**
 * Events of a rewarded AdRequest: those of every AdRequest, and the reward.
 */
public interface RewardedAdRequestListener extends AdRequestListener {

    void shouldRewardUser();
}
