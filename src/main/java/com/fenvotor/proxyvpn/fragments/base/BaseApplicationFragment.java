/*
 * Base for the app's fragments. onCreateView inflates the subclass layout and runs the init hooks
 * in a fixed order. It also shows the location views from the Launcher preferences, using the
 * server's data while VpnStatus reports connected and the stored real location otherwise.
 */
package com.fenvotor.proxyvpn.fragments.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvotor.proxyvpn.Launcher;
import com.fenvotor.proxyvpn.Logic;
import com.rallezo.tool.core.Preferences;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Inflates getLayoutId(), then runs initViews, initListeners and initContent on it.
 */
public abstract class BaseApplicationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Order matters: initListeners can use the views found in initViews, and initContent runs
        // last with both in place.
        initViews(view);
        initListeners(view);
        initContent();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void initListeners(View view);

    /**
     * Hook for content that needs the views and listeners in place.
     */
    protected void initContent() {
    }

    protected abstract int getHeaderIconsPolicy();

    public abstract void onRefresh();

    public abstract void onLocationUpdated();

    /**
     * The server's location while connected, else the stored real location.
     */
    protected void updateLocationViews(TextView location, TextView ip, TextView status) {
        // Same file name as Launcher, so it reads the server and location values stored there.
        Preferences preferences = new Preferences(getActivity(), Launcher.class.getSimpleName());
        // lastState is the static last status, so the result is the same even if this fragment
        // missed the change.
        if (VpnStatus.lastState == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
            new Logic().updateViews(getActivity(), preferences, null, location, ip, status);
        } else {
            new Logic().disconnectedUpdateViews(getActivity(), preferences, null, location, ip, status);
        }
    }
}
