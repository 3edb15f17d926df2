/*
 * Classifies the active network as none, Wi-Fi or mobile, and can show a dialog when there is no
 * connection.
 */
package com.pelsarix.archive.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsarix.archive.R;

public class NetworkHelper {

    public static Connectivity getActiveNetwork(Context context){
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A connected network of any type other than Wi-Fi, such as Ethernet, counts as Mobile.
        return activeNetwork != null && activeNetwork.isConnected() ? 
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? Connectivity.Wifi : Connectivity.Mobile
                    : Connectivity.NoConnection;

    }

    /**
     * When the alert is shown, context must be one that can display a dialog, such as an Activity.
     */
    public static boolean isNetworkReachableWithAlert( Context context, boolean showAlertIfRequired ){
        boolean connected;
        connected = getActiveNetwork( context )!=Connectivity.NoConnection;

        if ( !connected && showAlertIfRequired ){
            new AlertDialog.Builder( context )
                .setTitle( R.string.network_dialog_title )
                .setMessage( R.string.network_dialog_msg )
                .setNeutralButton( R.string.confirm, null)
                .show();
        }
        return connected;
    }

    public static enum Connectivity{
        NoConnection,Wifi,Mobile
    }
}
