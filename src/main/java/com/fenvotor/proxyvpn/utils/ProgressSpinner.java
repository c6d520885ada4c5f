/*
 * Keeps at most one indeterminate, non-cancelable ProgressDialog in a static field. start shows it
 * once, and stop dismisses it and clears the field.
 */
package com.fenvotor.proxyvpn.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress spinner at a time.
 */
public class ProgressSpinner {

    private static ProgressDialog dialog = null;

    public static void start(Context context) {
        // A second start while a dialog is shown is ignored.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public static void stop() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so the next start builds a new dialog.
            dialog = null;
        }
    }
}
