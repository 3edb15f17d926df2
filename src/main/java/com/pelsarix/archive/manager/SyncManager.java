package com.pelsarix.archive.manager;

import com.pelsarix.myutil.log.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Keeps what depends on the network in use, which is the device's IP address; sync reads it again
 * after a change of network.
 */
public class SyncManager {
    private static SyncManager instance;

    private String ipAddress;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    private SyncManager() {
    }

    /**
     * The IPv4 address of the first interface that is up, other than loopback; "" when there is
     * none. Read at the last sync, or now if there was none.
     */
    public synchronized String getIpAddress() {
        if (ipAddress == null) {
            sync();
        }
        return ipAddress;
    }

    public synchronized void sync() {
        ipAddress = "";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        ipAddress = address.getHostAddress();
                        return;
                    }
                }
            }
        } catch (SocketException e) {
            Logger.error(e, "SyncManager");
        }
    }
}
