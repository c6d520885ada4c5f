package com.fenvotor.proxyvpn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.DeviceHost;

public class LauncherStartTest extends AppTestBase {

    @Test
    public void mainScreenListsTheFreeCountriesWithOneSelected() throws Exception {
        startLauncher();
        String screen = DeviceHost.describeScreen(launcher);

        assertTrue(screen, screen.contains("countries: Germany"));
        assertTrue(screen, screen.contains("Netherlands"));
        assertTrue(screen, screen.contains("United States"));
        assertEquals(screen, 1, screen.split("\\[selected\\]", -1).length - 1);
        assertEquals("Your data is not protected", text(R.id.tvProtection));
        assertEquals("Connect", text(R.id.btn_conn_to));
    }
}
