package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import de.blinkt.openvpn.VpnProfile;

/**
 * Stand-in for the VPN engine's service; no tunnel is made. Started with a stored profile, it
 * reports the connecting and connected states; stop reports not connected.
 */
public class OpenVPNService extends Service {

    public static final String EXTRA_PROFILE_NAME = "de.blinkt.openvpn.profileName";

    public boolean mStarting = false;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    public static void start(Context context, VpnProfile profile) {
        ProfileManager.getInstance(context).addProfile(profile);
        VpnStatus.updateState(VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        context.startService(new Intent(context, OpenVPNService.class)
                .putExtra(EXTRA_PROFILE_NAME, profile.mName));
    }

    public static void stop(Context context) {
        VpnStatus.updateState(VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        context.stopService(new Intent(context, OpenVPNService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null
                : ProfileManager.getInstance(this).getProfileByName(intent.getStringExtra(EXTRA_PROFILE_NAME));
        if (profile == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        mStarting = true;
        Log.i("OpenVPNService", "connected to " + profile.mServerName + ":" + profile.mServerPort
                + " as " + profile.mUsername);
        // This reports connected at once and opens no tunnel, whereas the engine's real service
        // extends VpnService and reports connected only after the server answers.
        VpnStatus.updateState(VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
