package com.pelsarix.archive.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelsarix.myutil.log.Logger;

/**
 * Links of the web pages that leave the app: a mailto: link opens the mail app, a tel: link the
 * dialler. Without an app for the link, nothing opens.
 */
public class ExternalLinks {

    public static void sendMail(Context context, String url) {
        open(context, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    public static void dial(Context context, String url) {
        open(context, new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    private static void open(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(e, "ExternalLinks");
        }
    }
}
