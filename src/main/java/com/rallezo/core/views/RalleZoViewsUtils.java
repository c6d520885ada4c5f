package com.rallezo.core.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class RalleZoViewsUtils {

    /**
     * Sets the typeface from the given assets path; a null view is skipped.
     */
    public static void setCustomFont(Context context, TextView textView, String assetPath) {
        if (textView != null) {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
        }
    }
}
