package com.pelsarix.archive.util;

import android.content.Context;

import android.widget.Toast;

import com.pelsarix.archive.R;
import com.pelsarix.archive.helper.NetworkHelper;

/**
 * The network in use, as the app names it to its servers.
 */
public class NetworkChecker {

    /**
     * Whether a network is connected; without one, showHint tells the user so.
     */
    public static boolean isNetworkAvailable(Context context, boolean showHint) {
        boolean available = NetworkHelper.getActiveNetwork(context) != NetworkHelper.Connectivity.NoConnection;
        if (!available && showHint) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
        }
        return available;
    }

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
