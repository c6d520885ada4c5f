package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the second ad network's SDK (ad service, not part of this build).
 */
public class AppLovinSdk {
    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "initializeSdk");
    }
}
