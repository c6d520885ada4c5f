package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network SDK (ad service, not part of this build): a banner, drawn as a grey box with the word "Ad" once loaded.
 */
public class AdView extends TextView {

    private AdListener listener;
    private boolean loading = false;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumWidth(adSize.width);
        setMinimumHeight(adSize.height);
    }

    public void setAdUnitId(String adUnitId) {
        setContentDescription(adUnitId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Unlike the real SDK, which requests an ad over the network and may report onAdFailedToLoad,
     * this load always succeeds on the view's next message-queue pass.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                setText("Ad");
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
