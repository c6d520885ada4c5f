/*
 * Shared Robolectric base for the launcher tests. Before each test it resets the VPN status, the
 * billing answer and the progress spinner, and opens the preference file the launcher uses.
 * Subclasses then call startLauncher and drive the screen with click, text and visible, and the
 * click helper idles the device after each tap. After each test, any launcher that was started is
 * torn down.
 */
package com.fenvotor.proxyvpn;

import android.app.Application;
import android.view.View;

import com.android.vending.billing.StoreBillingService;
import com.fenvotor.proxyvpn.utils.ProgressSpinner;
import com.rallezo.tool.core.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.blinkt.openvpn.core.VpnStatus;
import host.DeviceHost;

/**
 * Starts Launcher as the device does; the stand-ins' shared state starts fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected Launcher launcher;
    protected ActivityController<Launcher> controller;
    protected Preferences prefs;

    @Before
    public void resetDevice() {
        app = RuntimeEnvironment.getApplication();
        // VpnStatus.lastState is static and would otherwise carry over from the previous test, so
        // every test starts from not connected.
        VpnStatus.lastState = VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED;
        // Purchases are answered unpaid unless a test turns paying on.
        StoreBillingService.setAnswerPaidForTest(false);
        ProgressSpinner.stop();
        // The file is named after Launcher's simple class name so it matches the store the
        // launcher uses; values put here before startLauncher are seen at launch.
        prefs = new Preferences(app, Launcher.class.getSimpleName());
    }

    protected Launcher startLauncher() throws Exception {
        // setup() takes the activity through create, start and resume before anything reads the
        // screen.
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        DeviceHost.idle(100);
        return launcher;
    }

    @After
    public void closeLauncher() {
        if (controller != null) {
            // Runs the remaining lifecycle steps so the activity is ended before the next test.
            controller.pause().stop().destroy();
        }
    }

    protected void click(int id) throws Exception {
        launcher.findViewById(id).performClick();
        DeviceHost.idle(100);
    }

    protected String text(int id) {
        // String.valueOf turns the CharSequence into a String so that assertEquals compares it
        // with a String.
        return String.valueOf(((android.widget.TextView) launcher.findViewById(id)).getText());
    }

    protected boolean visible(int id) {
        return launcher.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected java.util.List<android.content.Intent> runServices() throws Exception {
        // Returns the intents of the services DeviceHost ran; callers search them by component
        // class name.
        return DeviceHost.runStartedServices(app, 300);
    }
}
