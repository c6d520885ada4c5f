/*
 * Listener for an ad closing; AdService keeps one in mListener.
 */
package com.fenvotor.proxyvpn.utils.ad;

public interface adCallback {

    void onClose();
}
