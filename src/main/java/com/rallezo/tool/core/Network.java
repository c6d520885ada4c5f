/*
 * Answers whether the device currently has a connected network, through one shared instance that
 * is created lazily.
 */
package com.rallezo.tool.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    private static Network mInstance;

    public static Network getInstance() {
        // The instance is created on the first call and reused by every later call.
        if (mInstance == null) {
            mInstance = new Network();
        }
        return mInstance;
    }

    /**
     * True while the active network is connected.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline rather than as an error.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, seen as null info, also counts as offline.
        return info != null && info.isConnected();
    }
}
