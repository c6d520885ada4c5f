package de.blinkt.openvpn;

/**
 * Stand-in for the VPN engine's profile (the engine itself is not part of this build): the
 * connection settings that the app fills in.
 */
public class VpnProfile {

    public String mName;
    public boolean mUseCustomConfig = false;
    public String mCustomConfigOptions = "";
    public String mServerName;
    public String mServerPort;
    public String mUsername;
    public String mPassword;

    public VpnProfile(String name) {
        mName = name;
    }
}
