package com.pelsarix.archive.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelsarix.myutil.log.Logger;

/**
 * Pages, the store and mail addresses opened in other apps.
 */
public class ExternalLinks {

    /**
     * Without an app for the link nothing opens; that is logged.
     */
    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The app's page in the store.
     */
    public static void openStorePage(Context context) {
        openUrl(context, "market://details?id=" + context.getPackageName());
    }

    /**
     * url is a mailto: link.
     */
    public static void sendMail(Context context, String url) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    /**
     * url is a tel: link.
     */
    public static void dial(Context context, String url) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("ExternalLinks: no app opens %s", intent.getData());
        }
    }
}
