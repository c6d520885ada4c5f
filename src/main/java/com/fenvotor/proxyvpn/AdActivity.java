/*
 * Full-screen host for the WebView that AdService already holds. onCreate moves that WebView into
 * a new FrameLayout with a close button over it, and onDestroy detaches it and calls AdService's
 * listener onClose. The activity only borrows the WebView for its lifetime and never creates it.
 */
package com.fenvotor.proxyvpn;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenvotor.proxyvpn.utils.ad.AdService;

/**
 * Shows the custom web ad of AdService; closing it tells AdService's listener.
 */
public class AdActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = AdService.getInstance().mWebView;
        // With no WebView there is nothing to show. The field stays null, so onDestroy neither
        // detaches anything nor calls onClose.
        if (webView == null) {
            finish();
            return;
        }
        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // the WebView is first taken from its old parent.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        FrameLayout root = new FrameLayout(this);
        root.addView(webView);
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText(R.string.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // FrameLayout draws its children in order, so the button, added second, lies over the
        // WebView's top end corner.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        // Detaching here leaves the WebView free to be attached again elsewhere.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        if (webView != null && AdService.getInstance().mListener != null) {
            AdService.getInstance().mListener.onClose();
        }
        super.onDestroy();
    }
}
