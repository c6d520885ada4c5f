/*
 * Coordinates the app's interstitial, banner and rewarded-video ads through one lazily created
 * singleton. initAdUtils must run first: it stores the activity and preferences that every other
 * method reads, creates the AdMob connect and disconnect interstitials, a medium-rectangle
 * disconnect banner and the rewarded video, and then requests custom ad data from the server.
 * showBlock is the main entry point. It checks the application flag, a paid or reward-based
 * ad-free state and counters kept in preferences, then picks a display path and parks the caller's
 * callback in mBlockActionCallback. The ad listeners, the disconnect timer and the custom web-view
 * path each call done on that callback and null the field, so whichever finishes first releases
 * the caller.
 */
package com.fenvotor.proxyvpn.utils.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.applovin.sdk.AppLovinSdk;
import com.rallezo.tool.core.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvotor.proxyvpn.BasicApplication;
import com.fenvotor.proxyvpn.R;
import com.fenvotor.proxyvpn.utils.ProgressSpinner;
import com.fenvotor.proxyvpn.utils.Utils;
import com.fenvotor.proxyvpn.utils.firebase.AdBlockModel;
import com.vpn.api.Communicator;
import com.vpn.api.models.responses.AdDataResponse;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdUtils {

    private static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * shares the same ad objects and flags.
     */
    private static AdUtils mInstance;
    List<AdBlockModel> mBlocks = null;

    public InterstitialAd mConnectAdMobInterstitial;
    public InterstitialAd mDisconnectAdMobInterstitial;
    private FrameLayout mDisconnectAdFrameLayout = null;
    /**
     * Set when a show was requested while the interstitial was still loading; the matching
     * onAdLoaded then shows the ad and clears the flag.
     */
    private boolean needToShowConnectAdmob = false;
    private boolean needToShowDisconnectAdmob = false;
    private Activity mContext = null;
    private Preferences mPreferences = null;
    /**
     * Callback of the showBlock call that is waiting for an ad to end. Every completion path calls
     * done and then sets this to null, so a later listener event finds null and cannot call the
     * same callback twice.
     */
    private blockActionEndCallback mBlockActionCallback = null;
    /**
     * Handler and runnable for the five-second timer started by the show methods. The interstitial
     * listeners remove the runnable once the ad loads, closes, fails or leaves the app, so it does
     * not run after the ad has already settled.
     */
    private Handler mAdMobRequestHandler = null;
    private Runnable mRunnable = null;
    public com.facebook.ads.InterstitialAd mInterstitialAdFb;
    /**
     * Stays null until loadCustomAdData gets a successful response; isActive and showInterstitial
     * check it before reading any value.
     */
    private AdDataResponse adDataResponse = null;

    public static AdUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AdUtils();
        }
        return mInstance;
    }

    private AdUtils() {

    }

    /**
     * Must be called before any other method, because they all dereference mContext and
     * mPreferences without a null check (only showBlock checks mContext). Calling it again
     * replaces every ad object and listener with new ones.
     */
    public void initAdUtils(Activity context, Preferences preferences) {
        this.mContext = context;
        this.mPreferences = preferences;
        initProviders();
    }

    public void initProviders() {

        // The AdMob app id comes from a string resource; the interstitials, banner and rewarded
        // video below use it.
        MobileAds.initialize(mContext, mContext.getString(R.string.ad_id));
        AppLovinSdk.initializeSdk(mContext);

        mConnectAdMobInterstitial = new InterstitialAd(mContext);
        mConnectAdMobInterstitial.setAdUnitId(mContext.getString(R.string.connect_interstitial_banner));
        loadConnectInterstitial();

        mConnectAdMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // An already-loaded ad is shown only if a show was requested before loading
                // finished; otherwise it stays cached for the next isLoaded check in
                // showAdMobeConnectInterstitial.
                if (needToShowConnectAdmob) {
                    // Cancel the pending timer first so it cannot run while the ad is on screen.
                    if (mAdMobRequestHandler != null && mRunnable!= null) {
                        mAdMobRequestHandler.removeCallbacks(mRunnable);
                    }

                    needToShowConnectAdmob = false;
                    mConnectAdMobInterstitial.show();
                    Bundle bundle = new Bundle();
                    bundle.putString("provider", "admob");
                    bundle.putString("provider_event", "admob_show");
                    FirebaseAnalytics.getInstance(mContext).logEvent("try_show_interstitial", bundle);
                }
                Log.d("ads", " onAdLoaded");
            }

            @Override
            public void onAdClosed() {
                // Starts the next request right after close so the following connect usually finds
                // a loaded ad; loadConnectInterstitial does nothing if a request is already
                // loading or loaded.
                loadConnectInterstitial();
                if (mAdMobRequestHandler != null && mRunnable!= null) {
                    mAdMobRequestHandler.removeCallbacks(mRunnable);
                }

                // Release the caller only after the user dismisses the ad.
                if (mBlockActionCallback != null) {
                    mBlockActionCallback.done();
                    mBlockActionCallback = null;
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load also releases the caller, so a flow waiting on done is not left
                // pending.
                if (mAdMobRequestHandler != null && mRunnable!= null) {
                    mAdMobRequestHandler.removeCallbacks(mRunnable);
                }
                if (mBlockActionCallback != null) {
                    mBlockActionCallback.done();
                    mBlockActionCallback = null;
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (mAdMobRequestHandler != null && mRunnable!= null) {
                    mAdMobRequestHandler.removeCallbacks(mRunnable);
                }
                Log.e("ads", " onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                Log.e("ads", " onAdLoaded");
            }
        });

        // Mirror of the connect interstitial with its own ad unit and its own needToShow flag;
        // both share mBlockActionCallback and the single timer.
        mDisconnectAdMobInterstitial = new InterstitialAd(mContext);
        mDisconnectAdMobInterstitial.setAdUnitId(mContext.getString(R.string.disconnect_interstitial_banner));
        loadDisconnectInterstitial();

        mDisconnectAdMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (needToShowDisconnectAdmob) {

                    if (mAdMobRequestHandler != null && mRunnable!= null) {
                        mAdMobRequestHandler.removeCallbacks(mRunnable);
                    }

                    needToShowDisconnectAdmob = false;
                    mDisconnectAdMobInterstitial.show();
                    Bundle bundle = new Bundle();
                    bundle.putString("provider", "admob");
                    bundle.putString("provider_event", "admob_show");
                    FirebaseAnalytics.getInstance(mContext).logEvent("try_show_interstitial", bundle);
                }
                Log.d("ads", " onAdLoaded");
            }

            @Override
            public void onAdClosed() {
                // Queue the next disconnect ad as soon as this one is dismissed.
                loadDisconnectInterstitial();
                if (mAdMobRequestHandler != null && mRunnable!= null) {
                    mAdMobRequestHandler.removeCallbacks(mRunnable);
                }
                if (mBlockActionCallback != null) {
                    mBlockActionCallback.done();
                    mBlockActionCallback = null;
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (mAdMobRequestHandler != null && mRunnable!= null) {
                    mAdMobRequestHandler.removeCallbacks(mRunnable);
                }
                if (mBlockActionCallback != null) {
                    mBlockActionCallback.done();
                    mBlockActionCallback = null;
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (mAdMobRequestHandler != null && mRunnable!= null) {
                    mAdMobRequestHandler.removeCallbacks(mRunnable);
                }
                Log.e("ads", " onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                Log.e("ads", " onAdLoaded");
            }
        });

        // Built and loaded once here. Centered wrap-content layout params let showDisconnectBanner
        // drop the same view into any FrameLayout.
        adDisconnectBanerView = new AdView(mContext);
        adDisconnectBanerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adDisconnectBanerView.setAdUnitId(mContext.getString(R.string.disconnect_admob_baner));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        adDisconnectBanerView.setLayoutParams(lp);
        adDisconnectBanerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("", "");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("", "");
            }

            @Override
            public void onAdOpened() {
                Log.d("", "");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("", "");
            }

            @Override
            public void onAdClosed() {
                Log.d("", "");
            }
        });
        AdRequest adRequestbaner = new AdRequest.Builder().build();
        adDisconnectBanerView.loadAd(adRequestbaner);


        // The loaded callback stops the spinner and calls showReward again, which now finds the ad
        // loaded and shows it. One tap on showReward therefore ends in a single show after the
        // load.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d("XXXXX", "onRewardedVideoAdLoaded");

                ProgressSpinner.stop();

                showReward();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("XXXXX", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d("XXXXX", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("XXXXX", "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.d("XXXXX", "onRewarded");

                // Only onRewarded starts the two-hour window; closing the video early does not
                // reach this line.
                set2HourAdFree();
                Utils.showToast(mContext, R.string.reward_ad_free_congratulation, Toast.LENGTH_LONG);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d("XXXXX", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.d("XXXXX", "onRewardedVideoAdFailedToLoad");

                // The spinner started in showReward has to be stopped on failure as well as on
                // load, or it would stay on screen.
                ProgressSpinner.stop();

                Utils.showToast(mContext, R.string.reward_ad_free_error_loading, Toast.LENGTH_LONG);
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d("XXXXX", "onRewardedVideoCompleted");
            }
        });

        // Runs last and returns at once unless isLocation is true, so adDataResponse can stay null
        // for the whole session.
        loadCustomAdData();

    }

    public void setBlocks(List<AdBlockModel> blocks) {
        this.mBlocks = blocks;
    }


    /**
     * Requests a new ad only when none is loading or loaded, so repeated calls from the listeners
     * and show paths never restart a request in progress. The null check covers calls made before
     * initProviders.
     */
    public void loadConnectInterstitial() {

        if (mConnectAdMobInterstitial != null) {
            if (!mConnectAdMobInterstitial.isLoading() && !mConnectAdMobInterstitial.isLoaded()) {

                AdRequest adRequestMobe = new AdRequest.Builder().build();
                mConnectAdMobInterstitial.loadAd(adRequestMobe);
            }
        }

    }

    public void loadDisconnectInterstitial() {
        if (mDisconnectAdMobInterstitial != null) {
            if (!mDisconnectAdMobInterstitial.isLoading() && !mDisconnectAdMobInterstitial.isLoaded()) {

                AdRequest adRequest = new AdRequest.Builder().build();
                mDisconnectAdMobInterstitial.loadAd(adRequest);
            }
        }
    }

    /**
     * Shows the server-driven ad through the AdService singleton. Its context and close listener
     * are set before createWebView and show, because the close listener is what releases the
     * caller. If the custom data is inactive, or show returns false, the caller is released
     * immediately.
     */
    private void showInterstitial() {
        if (adDataResponse != null && adDataResponse.getActive() == 1) {
            AdService.getInstance().mContext = mContext;
            AdService.getInstance().mListener = new adCallback() {
                @Override
                public void onClose() {
                    // Drops the web view reference on close, so the next showInterstitial builds a
                    // fresh one.
                    AdService.getInstance().mWebView = null;
                    if (mBlockActionCallback != null) {
                        mBlockActionCallback.done();
                        mBlockActionCallback = null;
                    }
                }
            };
            AdService.getInstance().createWebView(mContext);
            if (!AdService.getInstance().show(mContext)) {
                if (mBlockActionCallback != null) {
                    mBlockActionCallback.done();
                    mBlockActionCallback = null;
                }
            }

        } else {
            if (mBlockActionCallback != null) {
                mBlockActionCallback.done();
                mBlockActionCallback = null;
            }
        }
    }

    /**
     * If the connect interstitial is loaded, it is shown now and the caller is released when it
     * closes. Otherwise the flag makes the load listener show it later, and for this call either
     * the custom ad runs or the caller is released at once, so the connect flow does not wait for
     * AdMob.
     */
    private void showAdMobeConnectInterstitial() {
        Bundle bundle = new Bundle();
        bundle.putString("provider", "admob");

        if (mConnectAdMobInterstitial.isLoaded()) {

            mConnectAdMobInterstitial.show();

            bundle.putString("provider_event", "admob_show_connect");
            FirebaseAnalytics.getInstance(mContext).logEvent("try_show_interstitial", bundle);
            showMessage("Admobe Show");

        } else {
            bundle.putString("provider_event", "admob_no_loaded");
            FirebaseAnalytics.getInstance(mContext).logEvent("try_show_interstitial", bundle);

            needToShowConnectAdmob = true;
            loadConnectInterstitial();

            // showBlock bumps this counter only after calling here, so this value matches the one
            // showBlock tested. Example: counter 4 and show rate 2 gives 4 % 2 == 0, so the custom
            // ad runs if the location check and active check pass.
            int showCounter = mPreferences.getInt("AD_CONNECT_BLOCK_SHOW_COUNTER", 1);

            if (isLocation() && isActive() && showCounter%adDataResponse.getShowRate() == 0) {
                showInterstitial();
            } else {
                if (mBlockActionCallback != null) {
                    mBlockActionCallback.done();
                    mBlockActionCallback = null;
                }
            }

            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread. A new handler and runnable replace any
            // earlier pair.
            mAdMobRequestHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    mAdMobRequestHandler.removeCallbacks(this);
                }
            };
            mAdMobRequestHandler.postDelayed(mRunnable, 5000);

        }
    }

    /**
     * Unlike the connect path, the caller is released only when the ad closes, when it fails to
     * load, or when the five-second runnable fires. If the ad loads within five seconds, the load
     * listener cancels the runnable and shows it, and done waits until close. If the runnable
     * fires first, done runs, but the still-set flag lets a later load show the ad anyway.
     */
    private void showAdMobeDisconnectInterstitial() {
        Bundle bundle = new Bundle();
        bundle.putString("provider", "admob");

        if (mDisconnectAdMobInterstitial.isLoaded()) {

            mDisconnectAdMobInterstitial.show();

            bundle.putString("provider_event", "admob_show_disconnect");
            FirebaseAnalytics.getInstance(mContext).logEvent("try_show_interstitial", bundle);
            showMessage("Admobe Show");

        } else {

            needToShowDisconnectAdmob = true;
            loadDisconnectInterstitial();

            mAdMobRequestHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    mAdMobRequestHandler.removeCallbacks(this);
                    if (mBlockActionCallback != null) {
                        mBlockActionCallback.done();
                        mBlockActionCallback = null;
                    }
                }
            };
            mAdMobRequestHandler.postDelayed(mRunnable, 5000);
        }
    }

    private RewardedVideoAd mRewardedVideoAd;

    /**
     * The ad unit id comes from a string resource; the result arrives in the listener set in
     * initProviders.
     */
    public void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(mContext.getString(R.string.revard_video_2hour_ad_free), new AdRequest.Builder().build());
    }

    /**
     * Called from the UI and again from onRewardedVideoAdLoaded. The first call starts the spinner
     * and a load; the repeat call after loading shows the video.
     */
    public void showReward() {
        if (mRewardedVideoAd.isLoaded()) {
            Log.d("XXXXX", "Pre Show");

            mRewardedVideoAd.show();

            Log.d("XXXXX", "Post Show");
        } else {
            Log.d("XXXXX", "Pre Show 1111");

            ProgressSpinner.start(mContext);

            Log.d("XXXXX", "DDDD Show 2222");

            loadRewardedVideoAd();

            Log.d("XXXXX", "Post Show 3333");
        }
    }

    public void resetDisconnectFrame() {
        mDisconnectAdFrameLayout = null;
    }

    public AdView adDisconnectBanerView;

    /**
     * Returns without touching visibility when the application disallows ads. Otherwise the banner
     * appears only outside the two-hour window and when the purchased flag is false. A missing
     * purchased key defaults to true and hides it.
     */
    public void showDisconnectBanner(FrameLayout frameLayout) {

        if (!((BasicApplication) mContext.getApplication()).getAdAllowed())
            return;

        if (!check2HourAdFree() && frameLayout != null && !mPreferences.getBoolean("com.rallezo.tool.core.purchased", true)
                && adDisconnectBanerView != null) {

            frameLayout.setVisibility(View.VISIBLE);
            try {
                // A view can have only one parent, and addView throws if the banner is still
                // attached to a frame from an earlier screen, so it is detached first.
                ViewGroup parent = (ViewGroup) adDisconnectBanerView.getParent();
                if (parent != null)
                    parent.removeView(adDisconnectBanerView);

                frameLayout.removeAllViews();
                frameLayout.addView(adDisconnectBanerView);
            } catch (Error er) {

            }

        } else if (frameLayout != null) frameLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Same gating as the disconnect banner, except there is no two-hour check. A new request is
     * made on each call unless one is already loading.
     */
    public void showAd(AdView adView) {

        if (!((BasicApplication) mContext.getApplication()).getAdAllowed())
            return;

        if (adView != null && !mPreferences.getBoolean("com.rallezo.tool.core.purchased", true)) {
            adView.setVisibility(View.VISIBLE);
            if (!adView.isLoading()) {
                AdRequest adRequestbaner = new AdRequest.Builder().build();
                adView.loadAd(adRequestbaner);
            }
        } else if (adView != null) adView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the start time and sets the flag. check2HourAdFree and check24HourAdFree both read
     * this same timestamp.
     */
    public void set2HourAdFree() {
        mPreferences.putLong("com.unblocker.vpn.2hour_ad_free_time", Calendar.getInstance().getTimeInMillis());
        mPreferences.putBoolean("com.unblocker.vpn.2hour_ad_free", true);
    }

    private void reset2HourAdFree() {
        mPreferences.putBoolean("com.unblocker.vpn.2hour_ad_free", false);
    }

    /**
     * Zeroing the timestamp makes both checks return false at their timeBegin == 0 test.
     */
    private void resetAdFreeHours() {
        mPreferences.putLong("com.unblocker.vpn.2hour_ad_free_time", 0);
    }

    /**
     * True for one day after the last reward. Example: reward at time T and a call at T plus 25
     * hours exceeds T plus 24 hours, so the timestamp is cleared and false is returned. Later
     * calls then stop at the zero check.
     */
    public boolean check24HourAdFree() {

        long millis = Calendar.getInstance().getTimeInMillis();
        long timeBegin = mPreferences.getLong("com.unblocker.vpn.2hour_ad_free_time", 0);

        if (timeBegin == 0)
            return false;

        if (millis > (timeBegin + TimeUnit.DAYS.toMillis(1))) {
            resetAdFreeHours();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Example: reward at 10:00. A call at 11:59 returns true. A call at 12:01 exceeds 10:00 plus 2
     * hours, so the flag is cleared and false is returned. The timestamp is kept, so the 24-hour
     * check can still be true.
     */
    public boolean check2HourAdFree() {

        if (mPreferences.getBoolean("com.unblocker.vpn.2hour_ad_free", false)) {
            long millis = Calendar.getInstance().getTimeInMillis();
            long timeBegin = mPreferences.getLong("com.unblocker.vpn.2hour_ad_free_time", 0);

            if (timeBegin == 0)
                return false;

            if (millis > (timeBegin + TimeUnit.HOURS.toMillis(2))) {
                reset2HourAdFree();
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts eligible connects. Starting from 0, the first eight calls return false and store 1
     * through 8. The ninth call reads 8, which is greater than 7, so it returns true, and the
     * count is never incremented again.
     */
    public boolean checkDelayAfterFirsStart() {

        int count = mPreferences.getInt("com.unblocker.vpn.start.count", 0);
        if (count > 7) {
            return true;
        }

        mPreferences.putInt("com.unblocker.vpn.start.count", count + 1);

        return false;
    }

    public enum AbBlockPosition {
        START_BLOCK,
        CONNECT_BLOCK,
        DISCONNECT_BLOCK
    }


    /**
     * On the null-context, ads-disallowed and START_BLOCK paths, the method returns without
     * calling callback. Every other path either calls done directly or hands the callback to a
     * show method through mBlockActionCallback.
     */
    public void showBlock(final AbBlockPosition position, final blockActionEndCallback callback) {

        if (mContext == null)
            return;

        if (!((BasicApplication) mContext.getApplication()).getAdAllowed())
            return;

        // A missing purchased key defaults to true, so users count as purchased and see no ads
        // until that key is stored as false.
        if (check2HourAdFree() || mPreferences.getBoolean("com.rallezo.tool.core.purchased", true)) {
            if (callback != null) {
                callback.done();
            }
            return;
        }

        switch (position) {
            case START_BLOCK:
                return;
            case CONNECT_BLOCK: {

                if (!checkDelayAfterFirsStart()) {
                    if (callback != null)
                        callback.done();
                    return;
                }

                boolean statusConnect = mPreferences.getBoolean("AD_CONNECT_BLOCK_ENABLED", true);
                if (!statusConnect) {
                    if (callback != null)
                        callback.done();
                    return;
                }

                // The call count starts at 1 and goes up by one on both the skip path and the show
                // path.
                int countConnect = mPreferences.getInt("AD_CONNECT_BLOCK_CALL_COUNT", 1);
                int frequencyConnect = mPreferences.getInt("AD_CONNECT_BLOCK_FREQUENCY", 1);

                // every N-th call (N = percent frequency) is skipped without an ad
                if (countConnect % mPreferences.getInt("AD_CONNECT_BLOCK_PERCENT_FREQUENCY", 3) == 0) {
                    // Example with the default percent frequency 3: counts 3, 6 and 9 take this
                    // branch, and counts 1, 2, 4 and 5 go on to the provider rotation.
                    mPreferences.putInt("AD_CONNECT_BLOCK_CALL_COUNT", ++countConnect);
                    if (callback != null)
                        callback.done();
                    return;
                }

                int frequencyProviderAdMob = mPreferences.getInt("AD_CONNECT_BLOCK_FREQUENCY_PROVIDER1", 2);

                int frequencyProviderApplovin = mPreferences.getInt("AD_CONNECT_BLOCK_FREQUENCY_PROVIDER2", 0);

                int frequencyProviderAll = mPreferences.getInt("AD_CONNECT_BLOCK_FREQUENCY_PROVIDER3", 0);

                // Builds a rotation table with one slot per unit of each provider's weight, tagged
                // 1, 2 or 3. Example: the defaults 2, 0, 0 give [1, 1], and weights 2, 1, 1 would
                // give [1, 1, 2, 3]. With all three at zero the table is empty, no show method
                // runs and the index is reset to 0.
                int totalCountProvider = frequencyProviderAdMob + frequencyProviderAll + frequencyProviderApplovin;

                int[] frequencyProvider = new int[totalCountProvider];
                for (int i = 0; i < frequencyProvider.length; i++) {
                    if (i < frequencyProviderAdMob) {
                        frequencyProvider[i] = 1;
                    } else if (i >= frequencyProviderAdMob && i < (frequencyProviderAdMob + frequencyProviderApplovin)) {
                        frequencyProvider[i] = 2;
                    } else if (i >= (frequencyProviderAdMob + frequencyProviderApplovin) && i < totalCountProvider) {
                        frequencyProvider[i] = 3;
                    }
                }

                // Saved index into the rotation table; it survives restarts because it lives in
                // preferences.
                int countProvider = mPreferences.getInt("AD_CONNECT_BLOCK_SHOW_COUNT", 0);

                int showCounter = mPreferences.getInt("AD_CONNECT_BLOCK_SHOW_COUNTER", 1);

                if (countProvider < frequencyProvider.length) {
                    // Both branches run the same choice between the custom ad and the AdMob
                    // interstitial; they differ only in the showMessage argument.
                    if (frequencyProvider[countProvider] == 1) {

                        mBlockActionCallback = callback;

                        // isActive is checked before getShowRate, so adDataResponse is non-null
                        // whenever the modulo is evaluated.
                        if (isLocation() && isActive() && showCounter%adDataResponse.getShowRate() == 0) {
                            showInterstitial();
                        } else {
                            showAdMobeConnectInterstitial();
                        }

                        showMessage("AdMobe");

                    } else {

                        mBlockActionCallback = callback;

                        if (isLocation() && isActive() && showCounter%adDataResponse.getShowRate() == 0) {
                            showInterstitial();
                        } else {
                            showAdMobeConnectInterstitial();
                        }

                        showMessage("Default");

                    }
                }

                // Advances the index cyclically. Example with a table length of 2: index 0 is
                // saved as 1, and index 1 becomes 2 and wraps to 0. The show counter is
                // incremented after the show methods have read it.
                countProvider += 1;
                mPreferences.putInt("AD_CONNECT_BLOCK_SHOW_COUNTER", ++showCounter);
                if (countProvider >= totalCountProvider) {
                    countProvider = 0;
                }

                mPreferences.putInt("AD_CONNECT_BLOCK_SHOW_COUNT", countProvider);
                mPreferences.putInt("AD_CONNECT_BLOCK_CALL_COUNT", 1 + countConnect);
                return;
            }
            case DISCONNECT_BLOCK:
                // Shows an ad on every frequency-th disconnect. Example with frequency 3: the
                // counter starts at 1, calls at 1 and 2 increment it and release the caller, and
                // the call at 3 shows an ad and resets the counter to 1. With the default
                // frequency of 1, every disconnect shows an ad.
                boolean statusDisconnect = mPreferences.getBoolean("AD_DISCONNECT_BLOCK_ENABLED", true);
                if (statusDisconnect) {
                    int countDisConnect = mPreferences.getInt("AD_DISCONNECT_BLOCK_CALL_COUNT", 1);
                    int frequency = mPreferences.getInt("AD_DISCONNECT_BLOCK_FREQUENCY", 1);

                    if (countDisConnect >= frequency) {

                        // ***** Disconnected Block *****

                        boolean providerAdMob = mPreferences.getBoolean("AD_DISCONNECT_BLOCK_ENABLED_PROVIDER1", false);

                        int frequencyProviderAdMob = mPreferences.getInt("AD_DISCONNECT_BLOCK_FREQUENCY_PROVIDER1", 2);

                        boolean providerApplovin = mPreferences.getBoolean("AD_DISCONNECT_BLOCK_ENABLED_PROVIDER2", false);
                        int frequencyProviderApplovin = mPreferences.getInt("AD_DISCONNECT_BLOCK_FREQUENCY_PROVIDER2", 1);


                        int frequencyProviderAll = mPreferences.getInt("AD_DISCONNECT_BLOCK_FREQUENCY_PROVIDER3", 1);

                        int totalCountProvider = frequencyProviderAdMob + frequencyProviderAll + frequencyProviderApplovin;

                        // With the defaults 2, 1, 1 the table is [1, 1, 2, 3]. Both branches below
                        // call the disconnect interstitial, so the table here only advances the
                        // saved index.
                        int[] frequencyProvider = new int[totalCountProvider];
                        for (int i = 0; i < frequencyProvider.length; i++) {
                            if (i < frequencyProviderAdMob) {
                                frequencyProvider[i] = 1;
                            } else if (i >= frequencyProviderAdMob && i < (frequencyProviderAdMob + frequencyProviderApplovin)) {
                                frequencyProvider[i] = 2;
                            } else if (i >= (frequencyProviderAdMob + frequencyProviderApplovin) && i < totalCountProvider) {
                                frequencyProvider[i] = 3;
                            }
                        }

                        int countProvider = mPreferences.getInt("AD_DISCONNECT_BLOCK_SHOW_COUNT", 0);
                        if (countProvider < frequencyProvider.length) {
                            if (frequencyProvider[countProvider] == 1) {
                                mBlockActionCallback = callback;
                                showAdMobeDisconnectInterstitial();

                            } else {
                                mBlockActionCallback = callback;
                                showAdMobeDisconnectInterstitial();
                            }
                        }

                        countProvider += 1;
                        if (countProvider >= totalCountProvider) {
                            countProvider = 0;
                            mPreferences.putInt("AD_DISCONNECT_BLOCK_SHOW_COUNT", countProvider);
                        } else {
                            mPreferences.putInt("AD_DISCONNECT_BLOCK_SHOW_COUNT", countProvider);
                        }
                        // Reset to 1 rather than 0, so the next ad again needs frequency calls
                        // counted from 1.
                        mPreferences.putInt("AD_DISCONNECT_BLOCK_CALL_COUNT", 1);
                        return;
                    } else {
                        mPreferences.putInt("AD_DISCONNECT_BLOCK_CALL_COUNT", ++countDisConnect);
                    }
                }

                // Reached when disconnect ads are disabled or the count is still below the
                // frequency; the caller is released without an ad.
                if (callback != null)
                    callback.done();
                break;
        }
    }

    /**
     * Reads the stored location JSON. Returns false for an empty string, JSON that does not parse,
     * a missing country key (getString throws JSONException), an empty country or the value
     * "Ukraine", and true otherwise. It gates both the custom-ad data request and every custom-ad
     * show.
     */
    private boolean isLocation() {
        String userInfo = mPreferences.getString("LOCATION_JSON", "");
        try {
            if (userInfo.isEmpty()) {
                return false;
            }

            JSONObject json = new JSONObject(userInfo);
            String country = json.getString("country");
            if (country == null || country.isEmpty()) {
                return false;
            } else if (country.equals("Ukraine")){
                return false;
            }

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stays false until loadCustomAdData receives a successful response whose active value is 1.
     */
    private boolean isActive() {
        return adDataResponse != null && adDataResponse.getActive() == 1;
    }

    private void showMessage(String message) {
    }

    /**
     * Lets callers continue their connect or disconnect flow once the ad step has ended.
     */
    public interface blockActionEndCallback {
        void done();
    }

    public void testShow() {
    }

    /**
     * Maps non-positive counts to 1 and returns others unchanged: 0 and -5 give 1, and 4 gives 4.
     */
    public int validIntervalCount(int count) {
        if (count <= 0)
            return 1;
        else return count;
    }

    /**
     * Fetches the custom ad settings asynchronously. On Android, Retrofit delivers callbacks on
     * the main thread. The body of a successful response is stored here and shared with AdService,
     * while a failure leaves adDataResponse null, so isActive stays false and every show takes the
     * AdMob or release path.
     */
    private void loadCustomAdData() {

        if (!isLocation()) {
            return;
        }

        try {
            Communicator.AdQuery().getAdData().enqueue(new Callback<AdDataResponse>() {
                @Override
                public void onResponse(Call<AdDataResponse> call, Response<AdDataResponse> response) {
                    if (response.isSuccessful()) {

                        adDataResponse = response.body();
                        AdService.getInstance().mData = adDataResponse;
                    }
                }

                @Override
                public void onFailure(Call<AdDataResponse> call, Throwable t) {
                    Log.d("", "");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
