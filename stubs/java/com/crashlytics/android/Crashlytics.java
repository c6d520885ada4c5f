package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash reporting service (not part of this build): exceptions go to the log.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
