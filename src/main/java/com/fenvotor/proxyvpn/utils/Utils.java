/*
 * Static helpers for a VPN client's screens and setup, sharing no state between methods. The root
 * setup path reads two boolean default preferences in doCommands and runs each chosen command
 * through execeuteSUcmd, passing one result flag from call to call. Server lists are filtered by
 * comparing each server's category with the user's priority level from Constants.Priorities.
 * Login-derived names and passwords are built from the part of the login before the first "@".
 */
package com.fenvotor.proxyvpn.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.rallezo.tool.core.Crypto;
import com.rallezo.tool.core.Network;
import com.crashlytics.android.Crashlytics;
import com.fenvotor.proxyvpn.R;
import com.fenvotor.proxyvpn.models.ServerModel;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "bugs";

    public interface Constants {
        String STATUS_FAIL = "fail";
        String REDIRECT = "redirect";

        String AUTH_PREFS_KEY = "AUTH_PREFS_KEY";

        String BOUGHT_PREFS_KEY = "BOUGHT_PREFS_KEY";

        String SHOW_INFO_KEY = "SHOW_INFO_KEY";

        String PATH_SHARED = "pathUrl";
        String HOST_SHARED = "host";

        String CHECKING_LOGIN_SHARED = "pathCheckingLogin";

        String REGISTRATION_URL = "REGISTRATION_URL";

        String LOCATION_JSON = "LOCATION_JSON";
        String SKU = "SKU";
        String BUTTON_BUY_TEXT = "BUTTON_BUY_TEXT";

        String URL_TASK = "URL_TASK";
        String URL_PAYMENT = "URL_PAYMENT";

        /**
         * Ordered levels: getPriorityServerList keeps a server when its category is at most the
         * level passed in, so a higher level sees more servers.
         */
        interface Priorities {
            int FREE_PRIORITY = 1;
            int AUTHORIZED_PRIORITY = 2;
            int BOUGHT_PRIORITY = 3;
        }
    }

    /**
     * isDrawerVisible is true even while the drawer is partly open, so a half-open drawer gets
     * closed, not opened.
     */
    public static void toggleDrawer(DrawerLayout drawer) {
        if (drawer.isDrawerVisible(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Loops until read returns -1 and writes only the bytes each read filled. Neither stream is
     * flushed or closed here, so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }


    /**
     * Checks every running service the system reports, with no count limit, by exact fully
     * qualified class name. A missing ActivityManager counts as not running.
     */
    public static boolean isServiceRunning(String serviceClassName, Context ctx) {
        final ActivityManager manager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to format name of server to more readable view
     *
     * @param name The name of server
     * @return The part of the name between the first "-" and the following ".",
     * e.g. "vpn-us.example" becomes "us"
     */
    public static String formatServerName(String name) {
        // Requires at least one "-" with text after it, or indexing [1] throws. When the text
        // after the first "-" has no ".", that text is returned whole.
        return name.split("-")[1].split(Pattern.quote("."))[0];
    }

    public static void displayWarnings(VpnProfile profile) {

        if (profile.mUseCustomConfig) {
            String cfg = profile.mCustomConfigOptions;
            if (cfg.startsWith("#")) {
                cfg = cfg.substring(cfg.indexOf('\n') + 1);
            }
        }


    }

    /**
     * Prefers the profile's own name unless it is null or the literal "converted Profile". While
     * the name is null or already used by a stored profile, it tries converted_profile, then
     * converted_profile_i with counters 2, 3 and so on. Example: the profile name and
     * converted_profile are both taken, so the second pass asks for converted_profile_i with i =
     * 2.
     */
    public static String getUniqueProfileName(String name, Context context, VpnProfile profile) {
        ProfileManager profileManager = ProfileManager.getInstance(context);
        if (profile.mName != null && !"converted Profile".equals(profile.mName))
            name = profile.mName;

        int i = 0;
        while (name == null || profileManager.getProfileByName(name) != null) {
            i++;
            if (i == 1)
                name = context.getString(R.string.converted_profile);
            else
                name = context.getString(R.string.converted_profile_i, i);
        }
        return name;
    }

    /**
     * Runs the command through "su -c" and blocks until it exits. The incoming result becomes true
     * only on exit code 0. A non-zero exit, an interruption or a start failure (both logged to
     * VpnStatus) returns it unchanged, so a true passed in stays true.
     */
    public static boolean execeuteSUcmd(String command, boolean result) {

        ProcessBuilder pb = new ProcessBuilder("su", "-c", command);
        try {
            Process p = pb.start();
            int ret = p.waitFor();
            if (ret == 0)
                result = true;
        } catch (InterruptedException e) {
            VpnStatus.logException("SU command", e);
        } catch (IOException e) {
            VpnStatus.logException("SU command", e);
        }
        return result;
    }

    /**
     * Runs loadTunModule first, then useCM9Fix, each only when enabled, and threads the flag
     * through both calls. The return is true if it came in true or any command that ran exited
     * with 0. Example: false in, tun load exits 1, chown exits 0, gives true.
     */
    public static boolean doCommands(boolean result, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useCM9Fix = prefs.getBoolean("useCM9Fix", false);
        if (prefs.getBoolean("loadTunModule", false)) {
            result = Utils.execeuteSUcmd("insmod /system/lib/modules/tun.ko", result);
        }

        // CM9 fix: hand the tun device to the system user
        if (useCM9Fix) {
            result = Utils.execeuteSUcmd("chown system /dev/tun", result);
        }

        return result;
    }

    /**
     * Starts a one-shot Timer on its own thread. After delay milliseconds it sends a local
     * "enable_btn" broadcast with action 1, but only when the last VPN state is not
     * LEVEL_CONNECTED.
     */
    public static void startAlarm(final Context context, long delay) {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent("enable_btn");
                intent.putExtra("action", 1);

                if (VpnStatus.lastState != VpnStatus.ConnectionStatus.LEVEL_CONNECTED)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // The single task is done: its timer thread ends.
                timer.cancel();

            }
        };
        timer.schedule(task, delay);
    }

    public static boolean isValidInternetConnection(Context mContext) {
        return Network.getInstance().isConnected(mContext);
    }

    /**
     * Keeps, in their original order, the servers whose category is at most userPriority. Example:
     * userPriority 2 (AUTHORIZED_PRIORITY) keeps categories 1 and 2 and drops 3. An empty input
     * gives an empty list.
     */
    public static ArrayList<ServerModel> getPriorityServerList(ArrayList<ServerModel> serverModelList, long userPriority) {
        ArrayList<ServerModel> priorityServerModelList = new ArrayList<>();
        for (int i = 0, serverModelListSize = serverModelList.size(); i < serverModelListSize; i++) {
            if (serverModelList.get(i).getCategory() <= userPriority)
                priorityServerModelList.add(serverModelList.get(i));
        }

        return priorityServerModelList;
    }

    public static String getUserName(String login) {
        String[] splited = login.split("@");

        String result = "";

        if (splited[0].toCharArray().length > com.fenvotor.proxyvpn.Constants.LOGIN_MAX_LENTH || splited[0].isEmpty()) {
            if (!splited[0].isEmpty()) {
                result = splited[0].substring(0, com.fenvotor.proxyvpn.Constants.LOGIN_MAX_LENTH);
            }
        } else {
            result = splited[0];
        }

        result += "." + Crypto.md5(login + Crypto.md5(login));

        return result;
    }

    /**
     * Returns the part before "@" followed by the first six characters of the md5 of a fixed
     * literal. It returns an empty string when that part is empty or longer than LOGIN_MAX_LENTH.
     * The Log.e calls only report and change nothing.
     */
    public static String getDefaultPassword(String login) {

        String[] splited = login.split("@");

        for (String s : splited) {
            Log.e(TAG, "getDefaultPassword: splited@ = " + s);
        }
        String result = "";

        if (splited[0].isEmpty()) {
            Log.e(TAG, "getDefaultPassword: splited @ is empty");
        }

        if (splited[0].toCharArray().length > com.fenvotor.proxyvpn.Constants.LOGIN_MAX_LENTH || splited[0].isEmpty()) {
            Log.e(TAG, "getDefaultPassword: splited @ lenght is too short");
        } else {
            result = splited[0] + Crypto.md5("welcome12345").substring(0, 6);
        }

        Log.e(TAG, "getDefaultPassword: email = " + login);

        return result;

    }

    /**
     * Returns the first whitespace-separated token, so "4.99 USD" gives "4.99". Leading whitespace
     * makes that token empty. All-whitespace text splits to no tokens, so the text itself comes
     * back.
     */
    public static String getRevenue(String text) {
        String[] e = text.split("\\s+");
        String result;

        if (e.length > 0 && e[0] != null) {
            result = e[0];
        } else {
            result = text;
        }

        return result;
    }

    /**
     * Only a BadTokenException from showing the toast is caught and sent to Crashlytics; any other
     * exception still propagates.
     */
    public static void showToast(Context context, int id, int length) {
        try {
            Toast.makeText(context, id, length).show();

        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
        }
    }
}
