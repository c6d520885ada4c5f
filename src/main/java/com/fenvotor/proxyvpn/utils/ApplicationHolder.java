package com.fenvotor.proxyvpn.utils;

import android.app.Application;

/**
 * Holds the running Application for code without a context of its own.
 */
public class ApplicationHolder {

    private static ApplicationHolder mInstance;
    private Application application;

    public static ApplicationHolder getInstance() {
        if (mInstance == null) {
            mInstance = new ApplicationHolder();
        }
        return mInstance;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
