/*
 * Tests AdUtils' rules for ad blocks: the delay over the first eight connects, skipping every
 * third call, the provider frequency table, the disabled switch, the two-hour and 24-hour ad-free
 * windows, and the custom ad's location check. Tests put counters into prefs before starting the
 * launcher and read them back afterwards. ended counts the completion callbacks, so a block that
 * shows nothing must still end once.
 */
package com.fenvotor.proxyvpn.utils.ad;

import com.fenvotor.proxyvpn.AppTestBase;

import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import host.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdRulesTest extends AppTestBase {

    /**
     * Completion callbacks counted across all connectBlock calls in one test.
     */
    private int ended;

    private AdUtils ads() throws Exception {
        startLauncher();
        return AdUtils.getInstance();
    }

    private void connectBlock(AdUtils ads) throws Exception {
        // Each call is followed by a 50 ms idle, so the callback and the pref updates land before
        // the next check.
        ads.showBlock(AdUtils.AbBlockPosition.CONNECT_BLOCK, () -> ended++);
        DeviceHost.idle(50);
    }

    @Test
    public void firstEightConnectCallsPassThenTheDelayIsOver() throws Exception {
        AdUtils ads = ads();
        for (int i = 0; i < 8; i++) {
            // Each of these calls returns false while the start count is below 8. The count then
            // stops at 8, and later calls return true.
            assertFalse(ads.checkDelayAfterFirsStart());
        }
        assertTrue(ads.checkDelayAfterFirsStart());
        assertTrue(ads.checkDelayAfterFirsStart());
        assertEquals(8, prefs.getInt("com.unblocker.vpn.start.count"));
    }

    @Test
    public void everyThirdCallIsSkippedAndTheProviderTableWraps() throws Exception {
        // A start count of 8 puts the first-start delay behind at once. Providers 2 and 3 get
        // frequency 1 each.
        prefs.putInt("com.unblocker.vpn.start.count", 8);
        prefs.putInt("AD_CONNECT_BLOCK_FREQUENCY_PROVIDER2", 1);
        prefs.putInt("AD_CONNECT_BLOCK_FREQUENCY_PROVIDER3", 1);
        AdUtils ads = ads();
        int[] positions = new int[5];
        for (int i = 0; i < 5; i++) {
            connectBlock(ads);
            // SHOW_COUNT is read after each call to trace the position in the provider table.
            positions[i] = prefs.getInt("AD_CONNECT_BLOCK_SHOW_COUNT");
        }
        // Calls 1, 2, 4, 5 go round the table [1,1,2,3]; call 3 is skipped without an ad.
        assertEquals("[1, 2, 2, 3, 0]", java.util.Arrays.toString(positions));
        // Five calls leave CALL_COUNT at 6, and every block ends. Only four interstitials show,
        // because the skipped call ends without one.
        assertEquals(6, prefs.getInt("AD_CONNECT_BLOCK_CALL_COUNT"));
        assertEquals(5, ended);
        assertEquals(4, AdsTest.shows("connect-interstitial"));
    }

    @Test
    public void disabledBlockEndsAtOnce() throws Exception {
        prefs.putInt("com.unblocker.vpn.start.count", 8);
        // With the block disabled, the callback still runs once and no interstitial is logged.
        prefs.putBoolean("AD_CONNECT_BLOCK_ENABLED", false);
        connectBlock(ads());
        assertEquals(1, ended);
        assertEquals(0, AdsTest.shows("connect-interstitial"));
    }

    @Test
    public void adFreeWindowsLastTwoHoursAndOneDay() throws Exception {
        AdUtils ads = ads();
        // Both windows start closed. set2HourAdFree opens both, and a connect block then still
        // ends once.
        assertFalse(ads.check2HourAdFree());
        assertFalse(ads.check24HourAdFree());
        ads.set2HourAdFree();
        assertTrue(ads.check2HourAdFree());
        assertTrue(ads.check24HourAdFree());
        connectBlock(ads);
        assertEquals(1, ended);

        long now = Calendar.getInstance().getTimeInMillis();
        // Moving the stored start back 3 h closes the two-hour window and clears its flag, while 3
        // h is still inside the 24-hour window.
        prefs.putLong("com.unblocker.vpn.2hour_ad_free_time", now - TimeUnit.HOURS.toMillis(3));
        assertFalse(ads.check2HourAdFree());
        assertFalse(prefs.getBoolean("com.unblocker.vpn.2hour_ad_free", true));
        assertTrue(ads.check24HourAdFree());

        // At 25 h the 24-hour window closes too, and the stored time is reset to 0.
        prefs.putLong("com.unblocker.vpn.2hour_ad_free_time", now - TimeUnit.HOURS.toMillis(25));
        assertFalse(ads.check24HourAdFree());
        assertEquals(0, prefs.getLong("com.unblocker.vpn.2hour_ad_free_time", -1));
    }

    /** With ad data fetched, the custom ad shows on its rate only for a stored location outside Ukraine. */
    @Test
    public void customAdNeedsALocationOutsideUkraine() throws Exception {
        // The location is stored before the start, and the server runs through the first second,
        // so the custom ad data can be fetched.
        prefs.putString("LOCATION_JSON", "{\"country\":\"Spain\"}");
        prefs.putInt("com.unblocker.vpn.start.count", 8);
        apiserver.ApiServer server = new apiserver.ApiServer(apiserver.ApiServer.PORT,
                apiserver.ApiServer.defaultLocations()).start();
        AdUtils ads;
        try {
            ads = ads();
            DeviceHost.idle(1000);
        } finally {
            server.stop();
        }
        // The four locations are Ukraine, one without a country, an empty string and Spain.
        // CALL_COUNT and SHOW_COUNTER are reset before each call, so only the location differs.
        String[] locations = {"{\"country\":\"Ukraine\"}", "{\"city\":\"Kyiv\"}", "", "{\"country\":\"Spain\"}"};
        for (String location : locations) {
            prefs.putString("LOCATION_JSON", location);
            prefs.putInt("AD_CONNECT_BLOCK_CALL_COUNT", 1);
            prefs.putInt("AD_CONNECT_BLOCK_SHOW_COUNTER", 3);
            connectBlock(ads);
        }
        // Three calls fall back to the interstitial and end. The Spain call starts AdActivity
        // instead and has not ended by these checks, so ended is 3, not 4.
        assertEquals(3, AdsTest.shows("connect-interstitial"));
        assertEquals(3, ended);
        assertEquals("com.fenvotor.proxyvpn.AdActivity",
                org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
