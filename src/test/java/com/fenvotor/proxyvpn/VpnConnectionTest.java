/*
 * Exercises connecting, the deep-hide port choice, disconnecting with confirmation, switching
 * country while connected, and the connect timeout. Each test taps the connect button, then runs
 * the started services while noting the profile passed to OpenVPNService. It then checks the
 * status, the button texts and the values stored in preferences against that profile.
 */
package com.fenvotor.proxyvpn;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.ResultReceiver;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import com.fenvotor.proxyvpn.fragments.PostAuthorizationFragment;
import com.fenvotor.proxyvpn.services.LocationService;
import com.fenvotor.proxyvpn.utils.Utils;

import org.junit.Test;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import host.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VpnConnectionTest extends AppTestBase {

    private PostAuthorizationFragment fragment() {
        return (PostAuthorizationFragment) launcher.getFragmentManager().findFragmentByTag(PostAuthorizationFragment.TAG);
    }

    /** Runs the started services; the profile handed to the VPN stand-in is kept. */
    private VpnProfile profile;

    private void runServicesNotingTheProfile() throws Exception {
        // When several OpenVPNService starts run, the last one's profile wins; if none runs,
        // profile keeps its earlier value.
        for (Intent started : runServices()) {
            if (OpenVPNService.class.getName().equals(started.getComponent().getClassName())) {
                // The profile is looked up by the name passed in EXTRA_PROFILE_NAME, so the test
                // sees the settings the service was handed.
                profile = ProfileManager.getInstance(app).getProfileByName(started.getStringExtra(OpenVPNService.EXTRA_PROFILE_NAME));
            }
        }
    }

    private void connect() throws Exception {
        startLauncher();
        // Services started by the launch are run before the tap.
        runServices();
        click(R.id.btn_conn_to);
        // Until the services run, the button reads Connecting… and stays disabled.
        assertEquals("Connecting…", text(R.id.btn_conn_to));
        assertFalse(launcher.findViewById(R.id.btn_conn_to).isEnabled());
        runServicesNotingTheProfile();
    }

    @Test
    public void connectGoesToAServerOfTheSelectedCountry() throws Exception {
        connect();

        assertEquals(VpnStatus.ConnectionStatus.LEVEL_CONNECTED, VpnStatus.lastState);
        assertEquals("Disconnect", text(R.id.btn_conn_to));
        assertEquals("Your data is protected", text(R.id.tvProtection));
        assertTrue(visible(R.id.ivCountry));
        // The country name, not its code, is stored under Constants.COUNTRY.
        String country = fragment().getSelectedCountry().getCountryName();
        assertEquals(country, prefs.getString(Constants.COUNTRY));
        // The chosen server's DNS name starts with "xx-" followed by the country code, and the
        // stored server name is derived from it by Utils.formatServerName.
        assertTrue(prefs.getString(Constants.DNS).startsWith("xx-" + fragment().getSelectedCountry().getCountryCode()));
        assertEquals(Utils.formatServerName(prefs.getString(Constants.DNS)), prefs.getString(Constants.SERVER_NAME));
        // A positive connect time shows that the moment of connecting was recorded.
        assertTrue(prefs.getLong(Constants.USER_CONNECT_TIME, 0) > 0);

        // The tunnel profile must use the stored IP, the default port and credentials derived from
        // Constants.USER_EMAIL.
        assertEquals(prefs.getString(Constants.IP), profile.mServerName);
        assertEquals("1194", profile.mServerPort);
        assertEquals(Utils.getUserName(Constants.USER_EMAIL), profile.mUsername);
        assertEquals(Utils.getDefaultPassword(Constants.USER_EMAIL), profile.mPassword);
    }

    @Test
    public void deepHidePicksPort443AndBack() throws Exception {
        startLauncher();
        Switch deepHide = (Switch) launcher.findViewById(R.id.btn_deep_hide);
        deepHide.setChecked(true);
        // The port follows the switch at once, before any connect: 443 when on, 1194 when off.
        assertEquals("443", launcher.getCurrentPort());
        deepHide.setChecked(false);
        assertEquals("1194", launcher.getCurrentPort());
        deepHide.setChecked(true);
        click(R.id.btn_conn_to);
        runServicesNotingTheProfile();
        // The next connect made with deep hide on must put 443 in the profile.
        assertEquals("443", profile.mServerPort);
    }

    @Test
    public void disconnectAsksThenTakesTheTunnelDown() throws Exception {
        connect();
        click(R.id.btn_conn_to);
        // Tapping while connected opens a confirmation dialog, found by its tag.
        DialogFragment dialog = (DialogFragment) launcher.getFragmentManager().findFragmentByTag("AscUserDisconnect");
        // Cancel must leave the tunnel up and the button unchanged.
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        DeviceHost.idle(100);
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_CONNECTED, VpnStatus.lastState);
        assertEquals("Disconnect", text(R.id.btn_conn_to));

        click(R.id.btn_conn_to);
        dialog = (DialogFragment) launcher.getFragmentManager().findFragmentByTag("AscUserDisconnect");
        dialog.getView().findViewById(R.id.btn_disconnect).performClick();
        DeviceHost.idle(300);

        assertEquals(VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED, VpnStatus.lastState);
        assertEquals("Connect", text(R.id.btn_conn_to));
        assertEquals("Your data is not protected", text(R.id.tvProtection));
        assertTrue(visible(R.id.ivMap));
        Intent location = shadowOf(app).getNextStartedService();
        // Skips other services until the LocationService start; a null ends the search, so
        // assertNotNull reports a missing start.
        while (location != null && !LocationService.class.getName().equals(location.getComponent().getClassName())) {
            location = shadowOf(app).getNextStartedService();
        }
        assertNotNull(location);
        // The location request carries INTENT_TAG 1 and hands over the fragment's own
        // ResultReceiver for the answer.
        assertEquals(1, location.getIntExtra(Constants.INTENT_TAG, -1));
        assertSame(fragment().getReceiver(), (ResultReceiver) location.getParcelableExtra(Constants.RECEIVER_TAG));
    }

    @Test
    public void anotherCountryWhileConnectedMovesTheTunnel() throws Exception {
        connect();
        String before = prefs.getString("com.rallezo.tool.core.country", null);
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.rvCountryList);
        // Row 2 is taken to be the us row: with us selected, row 0 is tapped, otherwise row 2, so
        // the tap always lands on another country.
        int other = fragment().getSelectedCountry().getCountryCode().equals("us") ? 0 : 2;
        list.getChildAt(other).performClick();
        DeviceHost.idle(100);
        // Switching must start a new tunnel, whose profile is noted for the checks below.
        runServicesNotingTheProfile();

        String after = prefs.getString("com.rallezo.tool.core.country", null);
        // The stored code changes to the tapped country, the DNS name follows it, and the new
        // profile uses the newly stored IP.
        assertNotEquals(before, after);
        assertEquals(after, fragment().getSelectedCountry().getCountryCode());
        assertTrue(prefs.getString(Constants.DNS).startsWith("xx-" + after));
        assertEquals(prefs.getString(Constants.IP), profile.mServerName);
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_CONNECTED, VpnStatus.lastState);
    }

    @Test
    public void buttonComesBackWhenTheTunnelIsNotUpInTime() throws Exception {
        startLauncher();
        click(R.id.btn_conn_to);
        assertFalse(launcher.findViewById(R.id.btn_conn_to).isEnabled());
        // The stand-in's service never runs: the tunnel does not come up.
        DeviceHost.idle(Constants.SERVER_CONNECTION_TIMEOUT * 1000L + 500);
        // After SERVER_CONNECTION_TIMEOUT seconds, turned into milliseconds, plus 500 to spare,
        // the launcher must have given up: the button is enabled and reads Connect again.
        assertTrue(launcher.findViewById(R.id.btn_conn_to).isEnabled());
        assertEquals("Connect", text(R.id.btn_conn_to));
    }
}
