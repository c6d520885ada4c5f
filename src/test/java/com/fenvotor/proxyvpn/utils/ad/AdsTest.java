/*
 * Tests ad behaviour end to end through the launcher: the banner and ad-free button, the connect
 * and disconnect interstitials, the custom web ad in AdActivity, the rewarded ad-free offer, and
 * the remote ad block data. A show is counted from Robolectric's log under the tag "Ads" as a
 * "show <unit>" message, and AdRulesTest counts shows the same way. Most tests start the launcher
 * first and then idle the main queue, so answers from other threads arrive before the checks.
 */
package com.fenvotor.proxyvpn.utils.ad;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenvotor.proxyvpn.AdActivity;
import com.fenvotor.proxyvpn.AppTestBase;
import com.fenvotor.proxyvpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import host.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestBase {

    /**
     * Counts only exact "show <unit>" messages under "Ads". Other messages with that tag are
     * ignored.
     */
    static int shows(String unit) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            n += item.msg.equals("show " + unit) ? 1 : 0;
        }
        return n;
    }

    /**
     * One cycle: tap connect, run the started services, require the connected state, then stop
     * OpenVPNService and idle so the drop settles before the next cycle.
     */
    private void connectAndDrop() throws Exception {
        click(R.id.btn_conn_to);
        runServices();
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_CONNECTED, VpnStatus.lastState);
        OpenVPNService.stop(launcher);
        DeviceHost.idle(50);
    }

    @Test
    public void bannerShowsOutsideTheAdFreeWindowOnly() throws Exception {
        startLauncher();
        assertTrue(visible(R.id.adview_banner));
        assertTrue(visible(R.id.btn_ad_free));

        AdUtils.getInstance().set2HourAdFree();
        // The test relies on a pause and resume to apply the new ad-free state. Both views become
        // INVISIBLE, not GONE.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.adview_banner).getVisibility());
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.btn_ad_free).getVisibility());
    }

    @Test
    public void connectBlockShowsTheInterstitialAfterEightConnectsAndEveryConnectCompletes() throws Exception {
        startLauncher();
        // The first eight connects fall inside the first-start delay, so none shows the
        // interstitial.
        for (int i = 0; i < 8; i++) {
            connectAndDrop();
        }
        assertEquals(0, shows("connect-interstitial"));
        for (int i = 0; i < 4; i++) {
            connectAndDrop();
        }
        // Connects 9, 10 and 12 show it; 11 is the skipped third call.
        assertEquals(3, shows("connect-interstitial"));
    }

    @Test
    public void disconnectBlockShowsItsBannerAndItsInterstitial() throws Exception {
        // With disconnect frequency 2, the first round shows no disconnect interstitial and the
        // second shows one.
        prefs.putInt("AD_DISCONNECT_BLOCK_FREQUENCY", 2);
        startLauncher();
        for (int round = 0; round < 2; round++) {
            click(R.id.btn_conn_to);
            runServices();
            click(R.id.btn_conn_to);
            // A second tap while connected must open the dialog tagged AscUserDisconnect. Its
            // banner frame holds the shared adDisconnectBanerView as its first child.
            DialogFragment dialog = (DialogFragment) launcher.getFragmentManager().findFragmentByTag("AscUserDisconnect");
            FrameLayout banner = (FrameLayout) dialog.getView().findViewById(R.id.fl_disconnect_banner);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertSame(AdUtils.getInstance().adDisconnectBanerView, banner.getChildAt(0));
            dialog.getView().findViewById(R.id.btn_disconnect).performClick();
            // The idle lets the disconnect reach LEVEL_NOTCONNECTED and the block's ad be logged.
            DeviceHost.idle(200);
            assertEquals(VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED, VpnStatus.lastState);
            // The first call is below the frequency of 2; the second shows the ad.
            assertEquals(round, shows("disconnect-interstitial"));
        }
        // The disconnect rounds must not show the connect interstitial.
        assertEquals(0, shows("connect-interstitial"));
    }

    @Test
    public void disconnectInterstitialThatWasStillLoadingIsTheOneShown() throws Exception {
        startLauncher();
        // Setting purchased to false and calling initAdUtils again starts a new load. showBlock is
        // called while that interstitial may still be loading, and the test expects that same ad
        // to show and the callback to run within about 200 ms.
        prefs.putBoolean("com.rallezo.tool.core.purchased", false);
        AdUtils.getInstance().initAdUtils(launcher, prefs);
        final boolean[] done = {false};
        AdUtils.getInstance().showBlock(AdUtils.AbBlockPosition.DISCONNECT_BLOCK, () -> done[0] = true);
        DeviceHost.idle(200);
        assertTrue(done[0]);
        assertEquals(1, shows("disconnect-interstitial"));
        assertEquals(0, shows("connect-interstitial"));
    }

    @Test
    public void customWebAdShowsOnItsRateAndClosingEndsTheBlock() throws Exception {
        // A Spain location, a start count past the delay and SHOW_COUNTER 3 are stored before the
        // start, so the custom ad is due on the first connect.
        prefs.putString("LOCATION_JSON", "{\"status\":\"success\",\"country\":\"Spain\",\"city\":\"Madrid\",\"query\":\"127.0.0.1\"}");
        prefs.putInt("com.unblocker.vpn.start.count", 8);
        prefs.putInt("AD_CONNECT_BLOCK_SHOW_COUNTER", 3);
        ApiServer server = new ApiServer(ApiServer.PORT, ApiServer.defaultLocations()).start();
        try {
            startLauncher();
            // The server must run during this idle so the ad data is fetched. It is stopped
            // afterwards, before the connect.
            DeviceHost.idle(1000);
        } finally {
            server.stop();
        }
        click(R.id.btn_conn_to);
        // The connect tap starts AdActivity instead of the interstitial, and the VPN stays not
        // connected while the ad is open.
        Intent shown = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(0, shows("connect-interstitial"));

        // setup brings AdActivity up with the intent the launcher sent. AdService then holds the
        // WebView that was given the page.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, shown).setup();
        WebView page = AdService.getInstance().mWebView;
        assertNotNull(page);
        // The html reaches the page as it is: its '#' and '%' are not read as URL escapes.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Proxy VPN Premium") && html.contains("color:#1565c0\">Fast servers in five countries, 25% off."));
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED, VpnStatus.lastState);
        // Closing the activity ends the block, and only then does the connect move to the
        // connecting state.
        ad.pause().stop().destroy();
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, VpnStatus.lastState);
    }

    @Test
    public void rewardedVideoGivesTwoAdFreeHours() throws Exception {
        startLauncher();
        click(R.id.btn_ad_free);
        DialogFragment offer = (DialogFragment) launcher.getFragmentManager().findFragmentByTag("AdFreeDialog");
        // The first round declines with btn_no, so no ad-free window opens.
        offer.getView().findViewById(R.id.btn_no).performClick();
        DeviceHost.idle(100);
        assertEquals(false, AdUtils.getInstance().check2HourAdFree());

        click(R.id.btn_ad_free);
        offer = (DialogFragment) launcher.getFragmentManager().findFragmentByTag("AdFreeDialog");
        // Accepting plays the rewarded ad. After 200 ms the two-hour window is open, the latest
        // toast is the congratulation text, and the banner is hidden after a pause and resume.
        offer.getView().findViewById(R.id.btn_ok).performClick();
        DeviceHost.idle(200);
        assertTrue(AdUtils.getInstance().check2HourAdFree());
        assertEquals(app.getString(R.string.reward_ad_free_congratulation), ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.adview_banner).getVisibility());

        click(R.id.btn_ad_free);
        // While the window is open, the ad-free button must not open the offer dialog again.
        assertEquals(null, launcher.getFragmentManager().findFragmentByTag("AdFreeDialog"));
    }

    @Test
    public void remoteBlocksAreStoredAndReachAdUtilsAtTheNextStart() throws Exception {
        startLauncher();
        DeviceHost.idle(1000);
        // The first start stores server version 2. The blocks reach AdUtils only after a close and
        // a second start.
        assertEquals(2, prefs.getLong("AD_BLOCK_SERVER_VERSION", 0));
        closeLauncher();

        startLauncher();
        DeviceHost.idle(1000);
        assertEquals(2, AdUtils.getInstance().mBlocks.size());
        assertEquals("connect", AdUtils.getInstance().mBlocks.get(0).name);
        assertEquals(2, AdUtils.getInstance().mBlocks.get(1).providers.size());
    }

    @Test
    public void sameVersionIsNotFetchedAgain() throws Exception {
        // The stored version already equals the server's, so the launch is expected to skip
        // storing the blocks.
        prefs.putLong("AD_BLOCK_SERVER_VERSION", 2);
        startLauncher();
        DeviceHost.idle(1000);
        closeLauncher();
        startLauncher();
        DeviceHost.idle(1000);
        // Nothing was stored, so the database gives the default block.
        assertEquals(1, AdUtils.getInstance().mBlocks.size());
        assertEquals("", AdUtils.getInstance().mBlocks.get(0).name);
    }
}
