/*
 * Drives the launcher's drawer menu, the corporate email link, the support dialog and the settings
 * screen, and checks the intents each of them sends. Menu items are reached by child index in the
 * drawer: 0 opens settings and 2 opens the support dialog. Settings state is a bit set of flags
 * stored under Launcher.KEY_SETTINGS_FLAGS, and the settings test traces it through two rounds of
 * opening and closing, checking what is saved and which notification command is sent. A last test
 * checks TestActivity on its own.
 */
package com.fenvotor.proxyvpn;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.fenvotor.proxyvpn.dialogs.Settings;
import com.fenvotor.proxyvpn.services.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerAndSettingsTest extends AppTestBase {

    /** Opens the drawer with the header's menu button and taps item i. */
    private void openMenuItem(int i) throws Exception {
        click(R.id.btn_menu);
        ((LinearLayout) launcher.findViewById(R.id.drawer_menu)).getChildAt(i).performClick();
        // Lets the work posted by the tap run before the caller looks for the dialog or fragment
        // it opened.
        DeviceHost.idle(100);
    }

    private Intent chooserTarget() {
        // Takes the next activity the app started; the app must wrap its intent in a chooser, and
        // the intent wrapped in EXTRA_INTENT is what gets returned.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void corporateEmailOpensAChooserOrTellsThereIsNoApp() throws Exception {
        startLauncher();
        click(R.id.corp_email);
        Intent send = chooserTarget();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The recipient list must hold exactly the one corporate address.
        assertArrayEquals(new String[]{"corporate@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // From here on, Robolectric only starts activities that some installed app handles; none
        // handles the send, so the launcher must fall back to the error toast.
        shadowOf(app).checkActivities(true);
        click(R.id.corp_email);
        assertEquals(app.getString(R.string.email_send_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writeToSupportSendsTheTypedMessage() throws Exception {
        startLauncher();
        openMenuItem(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText message = (EditText) dialog.findViewById(R.id.edtMessage);
        // Sending with an empty message leaves the send button disabled.
        message.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertFalse(dialog.findViewById(R.id.btnAscDisconnect).isEnabled());

        message.setText("The VPN is slow");
        // Once text is typed, the same send action enables the button.
        message.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(dialog.findViewById(R.id.btnAscDisconnect).isEnabled());
        // The tap must send the typed text with the support subject and close the dialog.
        dialog.findViewById(R.id.btnAscDisconnect).performClick();

        Intent send = chooserTarget();
        assertEquals(app.getString(R.string.etwas_dialog_write_to_support_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The VPN is slow", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
    }

    private Settings openSettings() throws Exception {
        openMenuItem(0);
        // Settings is found by its tag in the launcher's fragment manager, so this returns null if
        // item 0 did not open it.
        return (Settings) launcher.getFragmentManager().findFragmentByTag(Settings.TAG);
    }

    private Switch switchOf(Settings settings, int id) {
        return (Switch) settings.getView().findViewById(id);
    }

    @Test
    public void settingsShowEditAndHandOnTheFlags() throws Exception {
        // Only the start-on-boot and mobile-network bits are set, so every other flag starts
        // cleared.
        prefs.putLong(Launcher.KEY_SETTINGS_FLAGS, Settings.FLAG_START_ON_BOOT | Settings.FLAG_MOBILE_NETWORKS);
        startLauncher();
        Settings settings = openSettings();
        assertTrue(switchOf(settings, R.id.swcStartOnBoot).isChecked());
        assertFalse(switchOf(settings, R.id.swcTurnOffVPN).isChecked());
        // Auto-on shows as checked even though no flag for it was stored, because it reflects
        // FLAG_AUTO_OFF_NOTIFICATIONS being clear.
        assertTrue(switchOf(settings, R.id.swcAutoOn).isChecked());
        assertFalse(switchOf(settings, R.id.swcUnsecuredWiFi).isChecked());
        assertTrue(switchOf(settings, R.id.swcMobileNetworks).isChecked());

        switchOf(settings, R.id.swcStartOnBoot).setChecked(false);
        switchOf(settings, R.id.swcTurnOffVPN).setChecked(true);
        switchOf(settings, R.id.swcUnsecuredWiFi).setChecked(true);
        switchOf(settings, R.id.swcMobileNetworks).setChecked(false);
        switchOf(settings, R.id.swcAutoOn).setChecked(false);
        // Back saves the switches as flags.
        settings.getView().findViewById(R.id.btnBack).performClick();
        DeviceHost.idle(100);

        // Trace: boot off and mobile off clear their bits, turn-off-while-sleep and unsecured
        // Wi-Fi set theirs, and auto-on off sets the auto-off bit, which leaves these three flags.
        long flags = Settings.FLAG_TURN_OFF_WHILE_SLEEP | Settings.FLAG_UNSECURED_WI_FI | Settings.FLAG_AUTO_OFF_NOTIFICATIONS;
        assertEquals(flags, prefs.getLong(Launcher.KEY_SETTINGS_FLAGS, 0));
        // The newest broadcast must tell NotificationService to stop, matching auto-on being
        // turned off.
        Intent stop = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(NotificationService.INCOMING_BROADCAST_ACTION, stop.getAction());
        assertEquals(NotificationService.CMD_STOP, stop.getIntExtra(NotificationService.KEY_COMMAND, 0));

        settings = openSettings();
        assertFalse(switchOf(settings, R.id.swcAutoOn).isChecked());
        assertTrue(switchOf(settings, R.id.swcUnsecuredWiFi).isChecked());
        switchOf(settings, R.id.swcAutoOn).setChecked(true);
        // Dismissing saves too, not only Back: turning auto-on on again clears just the auto-off
        // bit.
        settings.dismiss();
        DeviceHost.idle(100);
        assertEquals(flags & ~Settings.FLAG_AUTO_OFF_NOTIFICATIONS, prefs.getLong(Launcher.KEY_SETTINGS_FLAGS, 0));
        Intent start = shadowOf(app).getNextStartedService();
        // Other services may have been started first; the loop skips them to reach the
        // NotificationService start, which must carry CMD_START.
        while (!NotificationService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(NotificationService.CMD_START, start.getIntExtra(NotificationService.KEY_COMMAND, 0));
    }

    @Test
    public void testActivityClosesWithItsResult() {
        // TestActivity is built alone, without the launcher; its close button must both finish it
        // and set the result code checked below.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.testCloseBtn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1234567, shadowOf(activity).getResultCode());
    }
}
