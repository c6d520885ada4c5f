/*
 * Keeps one lazily created ad state for the whole process: the ad data, a WebView built from its
 * HTML, a loaded flag and a close listener. createWebView does nothing until mData is set. It then
 * builds a JavaScript-enabled WebView from the HTML with no base URL, and adLoaded turns true when
 * the page finishes. show opens AdActivity only once a WebView exists, and otherwise returns
 * false.
 */
package com.fenvotor.proxyvpn.utils.ad;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvotor.proxyvpn.AdActivity;
import com.vpn.api.models.responses.AdDataResponse;

public class AdService {

    private static AdService mInstance;

    public Context mContext;
    public boolean adLoaded = false;

    public AdDataResponse mData;

    public adCallback mListener;
    public WebView mWebView;

    private AdService() {
    }

    public static AdService getInstance() {
        if (mInstance == null) {
            mInstance = new AdService();
        }
        return mInstance;
    }


    public boolean show(Context context) {
        if (mWebView == null) return false;
        Intent intent = new Intent(context, AdActivity.class);
        context.startActivity(intent);
        return true;
    }


    public void createWebView(Context context) {


        if (mData == null) return;

        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadDataWithBaseURL(null, mData.getHtml(), "text/html", "utf-8", null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                adLoaded = true;
            }
        });
    }


}
