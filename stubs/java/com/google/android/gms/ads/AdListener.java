package com.google.android.gms.ads;

/**
 * Stand-in for the ad network SDK (ad service, not part of this build): the ad events, all empty until overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
