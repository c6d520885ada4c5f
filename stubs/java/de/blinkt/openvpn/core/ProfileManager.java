package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the VPN engine's profile store: profiles by name, kept in memory.
 */
public class ProfileManager {

    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public VpnProfile getProfileByName(String name) {
        return profiles.get(name);
    }

    public void addProfile(VpnProfile profile) {
        // Overwrites a same-named profile, unlike the engine, which keys by UUID.
        profiles.put(profile.mName, profile);
    }
}
