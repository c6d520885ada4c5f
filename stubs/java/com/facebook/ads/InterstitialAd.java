package com.facebook.ads;

/**
 * Stand-in for the third ad network's interstitial (ad service, not part of this build); the app
 * only declares a field of this type.
 */
public class InterstitialAd {
}
