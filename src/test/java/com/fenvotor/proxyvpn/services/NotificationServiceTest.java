/*
 * Drives the reminder service through one start and one stop. Start is sent as a command extra in
 * the start intent, and stop as a broadcast on INCOMING_BROADCAST_ACTION. Each phase is checked by
 * counting the status broadcasts the service sends on BROADCAST_ACTION. The test also checks the
 * notification with id 1 and the reminder preferences the service writes.
 */
package com.fenvotor.proxyvpn.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvotor.proxyvpn.AppTestBase;
import com.fenvotor.proxyvpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import host.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationServiceTest extends AppTestBase {

    /**
     * Counts every broadcast recorded since the test began that has the given KEY_STATUS, so
     * counts add up across the start and stop phases.
     */
    private int statusBroadcasts(int status) {
        int n = 0;
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (NotificationService.BROADCAST_ACTION.equals(intent.getAction())
                    && intent.getIntExtra(NotificationService.KEY_STATUS, 0) == status) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startPostsTheReminderAndStopEndsTheLoop() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class)
                .putExtra(NotificationService.KEY_COMMAND, NotificationService.CMD_START))
                .create().startCommand(0, 1);
        // The reminder need not be posted at once, so the main queue is drained until a
        // notification appears or about 5 s pass.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            DeviceHost.idle(50);
        }

        Notification reminder = shadowOf(manager).getNotification(1);
        assertNotNull(reminder);
        assertEquals(app.getString(R.string.notifcation_title), shadowOf(reminder).getContentTitle());
        assertEquals(R.mipmap.ic_notify_not_protected, reminder.getSmallIcon().getResId());
        // A positive last protection time shows that the service stamped the start.
        assertTrue(prefs.getLong("com.rallezo.tool.core.last_protection_time", 0) > 0);
        assertTrue(prefs.getBoolean("com.rallezo.tool.core.reminder_started", false));
        assertEquals(1, statusBroadcasts(NotificationService.BROADCAST_TASK_START));

        app.sendBroadcast(new Intent(NotificationService.INCOMING_BROADCAST_ACTION)
                .putExtra(NotificationService.KEY_COMMAND, NotificationService.CMD_STOP));
        // Waits for the finish status, which the service sends once its loop ends after the stop
        // broadcast.
        for (int i = 0; i < 100 && statusBroadcasts(NotificationService.BROADCAST_TASK_FINISH) == 0; i++) {
            DeviceHost.idle(50);
        }
        assertEquals(1, statusBroadcasts(NotificationService.BROADCAST_TASK_FINISH));
        // The extra idle lets reminder_started be cleared after the finish broadcast. A default of
        // true makes a missing key fail the check.
        DeviceHost.idle(100);
        assertFalse(prefs.getBoolean("com.rallezo.tool.core.reminder_started", true));
    }
}
