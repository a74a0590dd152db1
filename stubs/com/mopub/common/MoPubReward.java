// Stand-in for MoPub's com.mopub.common.MoPubReward (MoPub SDK 5.x, an ad service that is not
// available here): the reward a rewarded adapter reports.
package com.mopub.common;

public class MoPubReward {

    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }

    @Override
    public String toString() {
        return "reward '" + label + "' " + amount;
    }
}
