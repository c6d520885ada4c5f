package com.google.android.gms.ads;

/**
 * Stand-in for the ad network SDK (ad service, not part of this build): a banner size in dp.
 */
public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
