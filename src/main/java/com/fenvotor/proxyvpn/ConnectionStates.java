/*
 * Integer codes for connection state: disconnected is 0, connected is 1.
 */
package com.fenvotor.proxyvpn;

public interface ConnectionStates {
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 0;
}
