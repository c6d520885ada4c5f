/*
 * Checks the launcher's first screen and how the stored country choice is matched against the
 * country list. A stored code that is not in the list is replaced by one that is, and connecting
 * still works; an empty server list leaves nothing selected.
 */
package com.fenvotor.proxyvpn;

import android.support.v7.widget.RecyclerView;

import com.fenvotor.proxyvpn.fragments.PostAuthorizationFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.blinkt.openvpn.core.VpnStatus;
import host.DeviceHost;

public class LauncherStartTest extends AppTestBase {

    /**
     * The preference key that holds the selected country code, such as fr.
     */
    private static final String COUNTRY_KEY = "com.rallezo.tool.core.country";

    private PostAuthorizationFragment fragment() {
        return (PostAuthorizationFragment) launcher.getFragmentManager().findFragmentByTag(PostAuthorizationFragment.TAG);
    }

    @Test
    public void mainScreenListsTheFreeCountriesWithOneSelected() throws Exception {
        startLauncher();
        String screen = DeviceHost.describeScreen(launcher);

        // The screen description is passed as the failure message, so a failing test shows what
        // was on screen.
        assertTrue(screen, screen.contains("countries: Germany"));
        assertTrue(screen, screen.contains("Netherlands"));
        assertTrue(screen, screen.contains("United States"));
        // split with limit -1 keeps trailing empty pieces, so the number of markers is the number
        // of pieces minus one: "a[selected]b" splits into two pieces, which means one marker.
        assertEquals(screen, 1, screen.split("\\[selected\\]", -1).length - 1);
        assertEquals("Your data is not protected", text(R.id.tvProtection));
        assertEquals("Connect", text(R.id.btn_conn_to));
    }

    @Test
    public void aStoredCountryThatIsNotInTheListGivesWayToOneThatIs() throws Exception {
        // France has bought servers only; this user has not paid.
        prefs.putString(COUNTRY_KEY, "fr");
        startLauncher();

        // A null default tells a removed key apart from any stored code.
        String stored = prefs.getString(COUNTRY_KEY, null);
        assertNotEquals("fr", stored);
        assertEquals(stored, fragment().getSelectedCountry().getCountryCode());
        click(R.id.btn_conn_to);
        // Connecting with the replacement country must reach LEVEL_CONNECTED.
        runServices();
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_CONNECTED, VpnStatus.lastState);
    }

    @Test
    public void anEmptyServerListSelectsNothing() throws Exception {
        startLauncher();
        // Storing null removes the key, so no country is remembered.
        prefs.putString(COUNTRY_KEY, null);
        // allServers is private, so reflection swaps in an empty list; renaming that field makes
        // this test fail with NoSuchFieldException.
        Field servers = Launcher.class.getDeclaredField("allServers");
        servers.setAccessible(true);
        servers.set(launcher, new ArrayList<>());

        // Refilling from an empty list must select nothing and leave the adapter empty.
        fragment().fillCountryList(new ArrayList<>());

        assertNull(fragment().getSelectedCountry());
        assertEquals(0, ((RecyclerView) launcher.findViewById(R.id.rvCountryList)).getAdapter().getItemCount());
    }
}
