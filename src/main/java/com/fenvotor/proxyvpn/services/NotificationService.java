/*
 * Runs a long-lived reminder: each start command becomes a Task on a small thread pool. A
 * CMD_START task loops, posting a notification when no tun0 or ppp0 interface is up and more than
 * six hours have passed since the last stored reminder time. Between checks it sleeps until the
 * next due time. Progress leaves as BROADCAST_ACTION broadcasts carrying KEY_STATUS, KEY_COMMAND,
 * KEY_ERROR_CODE and KEY_ADDITIONAL_DATA. A CMD_STOP sent on INCOMING_BROADCAST_ACTION sets
 * forceToStop to end the loop, and preferences keep the reminder_started flag and
 * last_protection_time across runs.
 */
package com.fenvotor.proxyvpn.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.rallezo.tool.core.Preferences;
import com.fenvotor.proxyvpn.Launcher;
import com.fenvotor.proxyvpn.R;

import de.blinkt.openvpn.core.VpnStatus;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationService extends Service {

	public static final String TAG = "com.fenvotor.proxyvpn.services";

	public static final String BROADCAST_ACTION = "com.fenvotor.proxyvpn.services.broadcast_action";

	public static final String INCOMING_BROADCAST_ACTION = "com.fenvotor.proxyvpn.services.incoming_broadcast_action";

	public final static String KEY_STATUS = "com.fenvotor.proxyvpn.services.status";

	public final static String KEY_COMMAND = "com.fenvotor.proxyvpn.services.command";

	public final static String KEY_ERROR_CODE = "com.fenvotor.proxyvpn.services.error_code";

	public final static String KEY_ADDITIONAL_DATA = "com.fenvotor.proxyvpn.services.additional.data";

	/**
	 * Values of the KEY_STATUS extra; a running task sends START once and FINISH when its loop
	 * ends.
	 */
	public static final int BROADCAST_TASK_UNKNOWN = -1;

	public static final int BROADCAST_TASK_START = 6;

	public static final int BROADCAST_TASK_FINISH = 28;

	/**
	 * Values of the KEY_COMMAND extra; run() acts on CMD_START, while CMD_STOP takes effect
	 * through the incoming broadcast.
	 */
	public static final int CMD_UNKNOWN = 0;

	public static final int CMD_START = 1;

	public static final int CMD_STOP = 2;

	public static final int NO_ADDITIONAL_DATA = -1;

	/**
	 * Values of the KEY_ERROR_CODE extra; the finish broadcast sent by start() carries
	 * ERROR_SUCCESS.
	 */
	public static final int ERROR_SUCCESS = 0;

	public static final int ERROR_FAIL = 1;

	public static final int ERROR_COMMAND_NOT_IMPLEMENTED = 2;

	public static final int ERROR_WRONG_PARAMETER = 3;

	public static final int ERROR_MORE_DATA = 4;

	public static final int ERROR_NO_DATA = 5;

	/**
	 * A CMD_START task holds its thread for the whole loop, so one more task can run alongside it
	 * and any further tasks wait in the queue.
	 */
	private static final int THREAD_POOL_CAPACITY = 2;

	private ExecutorService executor = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding throws, so the service can only be driven through startService intents.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The pool is created here, before any onStartCommand call can submit a Task.
		executor = Executors.newFixedThreadPool(THREAD_POOL_CAPACITY);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request gets its own Task carrying its startId, which start() later passes to
		// stopSelfResult.
		Runnable task = new Task(startId, intent);
		executor.execute(task);

		// If the process is killed, the system restarts the service and redelivers the intent, so
		// a started reminder loop resumes.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		// shutdown refuses new tasks but does not interrupt a running loop; that loop ends only
		// through forceToStop.
		executor.shutdown();
		executor = null;
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	class Task implements Runnable {

		private final static int TIMER_NO_SET = -1;

		/**
		 * Registered on the first start() and unregistered when the loop ends.
		 */
		private BroadcastListener broadcastListener = null;

		private Intent args = null;

		private int startId = -1;
		/**
		 * Read from the intent in run() and echoed in every status broadcast.
		 */
		private int cmd = CMD_UNKNOWN;
		private String CHANNEL_ID = "com.unblocker.notofication";

		/**
		 * Service flag. Indicate is service is running
		 */
		private boolean isRunning = false;

		/**
		 * This flag indicate to stop service
		 */
		private volatile boolean forceToStop = false;

		public Task(int startId, Intent args) {
			this.startId = startId;
			this.args = args;
		}

		private void showNotification(Context context,
		                              String contentText, String tickerText,
		                              boolean badgeEnabled, long timestamp,
		                              VpnStatus.ConnectionStatus status) {
			// Open the launcher activity on notification click
			Intent intent = new Intent(context, Launcher.class);
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
			// Launcher, so a tap always opens a fresh one.
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationManager nm = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Channels exist from Android O on; creating one again with the same id does not add a
			// duplicate channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notifcation_title), NotificationManager.IMPORTANCE_DEFAULT);
				// Configure the notification channel.
				mChannel.setDescription(context.getString(R.string.notifcation_title));

				mChannel.setShowBadge(false);
				// A null sound keeps the reminder silent on this channel.
				mChannel.setSound(null, null);
				nm.createNotificationChannel(mChannel);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
			// Ongoing keeps the notification from being swiped away, while auto-cancel removes it
			// once tapped.
			builder.setContentTitle(context.getString(R.string.notifcation_title))
					.setSmallIcon(R.mipmap.ic_notify_not_protected)
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.setChannelId(CHANNEL_ID)
					.setOnlyAlertOnce(true)
					.setAutoCancel(true)
					.setContentIntent(pIntent)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setOngoing(true);

			// A timestamp of 0 keeps the builder's default time; start() passes 0.
			if (timestamp != 0) {
				builder.setWhen(timestamp);
			}

			// start() passes "", so no ticker is set for the reminder.
			if (tickerText != null && !tickerText.isEmpty()) {
				builder.setTicker(tickerText);
			}
			// The fixed id 1 makes each new reminder replace the previous one rather than stack.
			nm.notify(1, builder.build());
		}

		/**
		 * Lists the names of interfaces that are up. Any exception leaves the list as gathered so
		 * far, possibly empty, and then the answer is false.
		 */
		private boolean isVPNRunning() {
			List<String> netInterfaces = new ArrayList<String>();
			try {
				List<NetworkInterface> ifaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : ifaces) {
					if (intf.isUp()) {
						netInterfaces.add(intf.getName());
					}
				}
			} catch (Exception ignored) {
			}

			// A tun0 or ppp0 interface that is up counts as a running VPN.
			if (netInterfaces.contains("tun0") || netInterfaces.contains("ppp0")) {
				return true;
			} else {
				return false;
			}
		}


		/**
		 * Sends broadcast in case that service start the work
		 */
		private void sendStartStatus() {
			// The start broadcast carries only status and command, with no error code.
			Intent intent = new Intent(NotificationService.BROADCAST_ACTION)
					.putExtra(NotificationService.KEY_STATUS, BROADCAST_TASK_START)
					.putExtra(NotificationService.KEY_COMMAND, cmd);
			NotificationService.this.sendBroadcast(intent);
		}

		/**
		 * Prepares broadcast with data indicates that service finished to work
		 *
		 * @param errorCode - code of error
		 */
		private Intent prepareFinishMessage(int errorCode) {
			// Same as the two-argument version but with NO_ADDITIONAL_DATA in place of caller
			// data.
			return new Intent(NotificationService.BROADCAST_ACTION)
					.putExtra(NotificationService.KEY_STATUS, BROADCAST_TASK_FINISH)
					.putExtra(NotificationService.KEY_COMMAND, cmd)
					.putExtra(NotificationService.KEY_ERROR_CODE, errorCode)
					.putExtra(NotificationService.KEY_ADDITIONAL_DATA, NotificationService.NO_ADDITIONAL_DATA);
		}

		/**
		 * Prepares broadcast with data indicates that service finished to work
		 *
		 * @param errorCode      - code of error
		 * @param additionalData - any additional data that client send to service
		 */
		private Intent prepareFinishMessage(int errorCode, int additionalData) {
			return new Intent(NotificationService.BROADCAST_ACTION)
					.putExtra(NotificationService.KEY_STATUS, BROADCAST_TASK_FINISH)
					.putExtra(NotificationService.KEY_COMMAND, cmd)
					.putExtra(NotificationService.KEY_ERROR_CODE, errorCode)
					.putExtra(NotificationService.KEY_ADDITIONAL_DATA, additionalData);
		}

		/**
		 * Runs the reminder loop until a stop command arrives
		 */
		private void start() {
			// Uses the same Launcher-named store as LocationService; it holds the reminder flag
			// and the last reminder time.
			Preferences hiddenProtectionPreferences = new Preferences(getApplicationContext(), Launcher.class.getSimpleName());
			// Echoed back in the finish broadcast.
			int additionalData = args.getIntExtra(NotificationService.KEY_ADDITIONAL_DATA, NotificationService.NO_ADDITIONAL_DATA);
			/*
			 * Service started
			 */
			isRunning = true;

			// Stays true while the loop runs and is reset after it ends.
			hiddenProtectionPreferences.putBoolean("com.rallezo.tool.core.reminder_started", true);

			// Guards against registering a second receiver for the same task.
			if (broadcastListener == null) {
				broadcastListener = new BroadcastListener();
				NotificationService.this.registerReceiver(broadcastListener, new IntentFilter(NotificationService.INCOMING_BROADCAST_ACTION));
			}

			sendStartStatus();

			while (true) {

				// Wall-clock time is compared with the stored reminder time. When nothing is
				// stored, the default is six hours plus 1 ms in the past, so the first pass is
				// already overdue.
				long currentTime = Calendar.getInstance().getTimeInMillis();
				// 6 hours between reminders
				long lastProtectionTime = hiddenProtectionPreferences.getLong("com.rallezo.tool.core.last_protection_time", currentTime - 21600000L - 1);

				long reminderDelay;
				// The time is stored only when a notification is shown; if a VPN is up, the next
				// pass finds the reminder still overdue.
				if (currentTime - lastProtectionTime > 21600000L) {
					if (!isVPNRunning()) {
						showNotification(getApplicationContext(),
								getApplicationContext().getResources().getString(R.string.etwas_notify_message),
								"",
								false, 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
						hiddenProtectionPreferences.putLong("com.rallezo.tool.core.last_protection_time", currentTime);
					}
				}
				// Example: a reminder 2 hours ago gives a wait of 4 hours (14,400,000 ms). An
				// overdue or just-notified state waits the full 6 hours, because
				// lastProtectionTime still holds the old value.
				if (currentTime - lastProtectionTime < 21600000L) {
					reminderDelay = lastProtectionTime + 21600000L - currentTime;
				} else {
					reminderDelay = 21600000L;
				}
				long startTime = SystemClock.elapsedRealtime();
				// Sleeping in 10-second slices lets a stop request end the wait within about 10 s;
				// at least one slice always passes.
				do {
					SystemClock.sleep(10000);
				}
				while (SystemClock.elapsedRealtime() - startTime < reminderDelay && !forceToStop);
				if (forceToStop) {
					break;
				}
			}

			// Echoes the additionalData read from the start intent so the client can match the
			// finish broadcast to its request.
			Intent finish = prepareFinishMessage(ERROR_SUCCESS, additionalData);
			NotificationService.this.sendBroadcast(finish);
			// stopSelfResult stops the service only if this startId is the most recent one;
			// otherwise a newer request keeps it alive.
			NotificationService.this.stopSelfResult(this.startId);

			// Unregistered here so the receiver does not outlive the task that created it.
			NotificationService.this.unregisterReceiver(broadcastListener);
			broadcastListener = null;

			/*
			 * Service finished
			 */
			isRunning = false;
			// Resetting the flag lets a later loop in this task object start cleanly.
			forceToStop = false;
			hiddenProtectionPreferences.putBoolean("com.rallezo.tool.core.reminder_started", false);
		}

		@Override
		public void run() {
			cmd = args.getIntExtra(NotificationService.KEY_COMMAND, CMD_UNKNOWN);
			switch (cmd) {
				case NotificationService.CMD_START:
					start();
					break;

				// Any other command ends the task at once, without a broadcast or stopSelfResult.
				default:
					break;
			}
		}

		/**
		 * Class indicates any operation that can broadcast to service by intents
		 */
		private class BroadcastListener extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs on the main thread; the volatile forceToStop makes the write visible to the
				// looping pool thread.
				if (intent.getIntExtra(NotificationService.KEY_COMMAND, CMD_UNKNOWN) == CMD_STOP) {
					forceToStop = true;
				}
			}
		}
	}
}
