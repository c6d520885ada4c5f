/*
 * Carries six server address strings that can only be read: nothing here sets them, so each stays
 * null unless something fills the fields reflectively, as a JSON library does by field name.
 */
package com.vpn.api.models.responses;

/**
 * Server addresses answer.
 */
public class ServerResponse {

    private String host;
    private String path;
    private String redirect;
    private String urlTask;
    private String pathCheckingLogin;
    private String registrationUrl;

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getRedirect() {
        return redirect;
    }

    public String getUrlTask() {
        return urlTask;
    }

    public String getPathCheckingLogin() {
        return pathCheckingLogin;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }
}
