package com.vpn.api.models.responses;

/**
 * Custom web ad: active is 1 when it may be shown, html is the page, showRate the connect
 * interval.
 */
public class AdDataResponse {

    private int active;
    private String html;
    private int showRate;

    public int getActive() {
        return active;
    }

    public String getHtml() {
        return html;
    }

    public int getShowRate() {
        return showRate;
    }
}
