/*
 * Runs the tunnel for PostAuthorizationFragment. connectToVPN picks a server, stores its details
 * in the Launcher preferences, builds a VpnProfile and starts OpenVPNService along with a timeout
 * alarm. disconnectFromVPN waits for the disconnect ad block, then stops the service and asks
 * LocationService for the real location. The activity must be a Launcher, because the port is read
 * through a cast.
 */
package com.fenvotor.proxyvpn;

import android.app.Activity;
import android.content.Intent;

import com.fenvotor.proxyvpn.fragments.PostAuthorizationFragment;
import com.fenvotor.proxyvpn.models.Country;
import com.fenvotor.proxyvpn.models.ServerModel;
import com.fenvotor.proxyvpn.services.AppResultReceiver;
import com.fenvotor.proxyvpn.services.LocationService;
import com.fenvotor.proxyvpn.utils.Utils;
import com.fenvotor.proxyvpn.utils.ad.AdUtils;
import com.rallezo.tool.core.Preferences;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Starts and stops the tunnel for the fragment.
 */
public class AppLevel {

    private final Activity activity;
    private final PostAuthorizationFragment fragment;
    private final Preferences preferences;

    public AppLevel(Activity activity, PostAuthorizationFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // Uses the same preference file name as Launcher, so the values written here are the ones
        // Launcher and the fragments read back.
        this.preferences = new Preferences(activity, Launcher.class.getSimpleName());
    }

    /**
     * Connects to a random server of the country; the button comes back if the tunnel is not up
     * within SERVER_CONNECTION_TIMEOUT seconds.
     */
    public void connectToVPN(Country country) {
        // A new random server is picked on each call, so reconnecting to the same country may land
        // on a different server.
        ServerModel server = country.getRandomServerModel();
        preferences.putString(Constants.COUNTRY, server.getCountry());
        preferences.putString(Constants.CITY, server.getCity());
        preferences.putString(Constants.IP, server.getIp());
        preferences.putString(Constants.DNS, server.getDns());
        preferences.putString(Constants.SERVER_NAME, Utils.formatServerName(server.getDns()));
        // serverName is null until the fragment's views exist; in that case only the preferences
        // receive the new name.
        if (fragment.serverName != null) {
            // Country and city are joined with no separator, so "Germany" and "Berlin" give
            // "GermanyBerlin".
            new Logic().setServerName(fragment.serverName, server.getCountry() + server.getCity());
        }

        VpnProfile profile = new VpnProfile(null);
        profile.mServerName = server.getIp();
        // Throws ClassCastException unless the activity is a Launcher. The port is "1194" until
        // setCurrentPort changes it.
        profile.mServerPort = ((Launcher) activity).getCurrentPort();
        profile.mUsername = Utils.getUserName(Constants.USER_EMAIL);
        profile.mPassword = Utils.getDefaultPassword(Constants.USER_EMAIL);
        profile.mName = Utils.getUniqueProfileName(server.getDns(), activity, profile);

        OpenVPNService.start(activity, profile);
        // The alarm takes milliseconds, so a timeout of 30 seconds becomes 30000.
        Utils.startAlarm(activity, Constants.SERVER_CONNECTION_TIMEOUT * 1000L);
    }

    /**
     * After the disconnect ad block, stops the tunnel and looks up the real location for the
     * receiver.
     */
    public void disconnectFromVPN(final AppResultReceiver receiver) {
        AdUtils.getInstance().showBlock(AdUtils.AbBlockPosition.DISCONNECT_BLOCK, new AdUtils.blockActionEndCallback() {
            @Override
            public void done() {
                // The stop and the location lookup run only inside done, so the tunnel stays up
                // until the ad block calls back.
                OpenVPNService.stop(activity);
                Intent intent = new Intent(activity, LocationService.class);
                intent.putExtra(Constants.INTENT_TAG, Constants.UPDATE_MY_LOCATION);
                // The receiver travels in the intent as a Parcelable, so LocationService's result
                // comes back to the fragment's receiver.
                intent.putExtra(Constants.RECEIVER_TAG, receiver);
                activity.startService(intent);
            }
        });
    }
}
