package com.google.android.gms.ads;

/**
 * Stand-in for the ad network SDK (ad service, not part of this build): an ad request.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
