package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VPN engine's status: the last connection level and the listeners told of each
 * change.
 */
public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET
    }

    public interface StateListener {
        void updateState(ConnectionStatus level);
    }

    public static ConnectionStatus lastState = ConnectionStatus.LEVEL_NOTCONNECTED;

    private static final List<StateListener> listeners = new ArrayList<>();

    public static synchronized void addStateListener(StateListener listener) {
        // Only adds the listener, whereas the engine's own VpnStatus also sends a new listener the
        // last state straight away.
        listeners.add(listener);
    }

    public static synchronized void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static synchronized void updateState(ConnectionStatus level) {
        lastState = level;
        for (StateListener listener : new ArrayList<>(listeners)) {
            listener.updateState(level);
        }
    }

    public static void logException(String context, Exception e) {
        Log.e("VpnStatus", context, e);
    }
}
