package com.fenvotor.proxyvpn;

import android.app.Application;

import com.fenvotor.proxyvpn.utils.ApplicationHolder;

/**
 * Makes the Application reachable through ApplicationHolder and says whether ads may run.
 */
public class BasicApplication extends Application {

    private boolean adAllowed = true;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.getInstance().setApplication(this);
    }

    public boolean getAdAllowed() {
        return adAllowed;
    }
}
