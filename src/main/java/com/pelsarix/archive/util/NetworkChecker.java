package com.pelsarix.archive.util;

import android.content.Context;

import com.pelsarix.archive.helper.NetworkHelper;

/**
 * The network in use, as the app names it to its servers.
 */
public class NetworkChecker {

    /**
     * "wifi", "celluarnetwork" (any other connected network) or "nonetwork", the names the API
     * layer sends.
     */
    public static String getNetworkType(Context context) {
        switch (NetworkHelper.getActiveNetwork(context)) {
            case Wifi:
                return "wifi";
            case Mobile:
                return "celluarnetwork";
            default:
                return "nonetwork";
        }
    }
}
