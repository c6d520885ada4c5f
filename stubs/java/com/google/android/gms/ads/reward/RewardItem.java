package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ad network SDK (ad service, not part of this build): what a watched video earns.
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
