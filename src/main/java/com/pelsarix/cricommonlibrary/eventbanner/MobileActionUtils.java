package com.pelsarix.cricommonlibrary.eventbanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.StringUtils;

public class MobileActionUtils {
    private static final String     TAG = "MobileActionUtils";
    
    public static void openBrowser(Context context, String sUrl) {
        if (context == null) {
            Log.e(TAG, "mIvBanner.onClick; context is null");
        } else {
            try {
                Log.d(TAG, "sUrl=" + sUrl);
                if (!StringUtils.isNullOrEmpty(sUrl)) {
                    // The context must be an Activity; any other Context makes the cast throw
                    // ClassCastException, which the catch below only logs.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(sUrl));
                    ((Activity) context).startActivity(i);
                } else {
                    Log.w(TAG, "sUrl is null or empty");
                }
            } catch(Exception e) {
                Log.e(TAG, "openBrowser Exception; " + e.toString());
            }
        }
    }
    
    public static void openAppStore(Context context, String sUrl) {
        if (context == null) {
            Log.e(TAG, "mIvBanner.onClick; context is null");
        } else {
            try {
                Log.d(TAG, "sUrl=" + sUrl);
                if (!StringUtils.isNullOrEmpty(sUrl)) {
                    // Same intent as openBrowser; only the failure handling below differs.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(sUrl));
                    ((Activity) context).startActivity(i);
                } else {
                    Log.w(TAG, "sUrl is null or empty");
                }
            } catch(ActivityNotFoundException anfe) {
                // No app store installed; fall back to the Play Store web page
                int index = sUrl.indexOf("id=");
                if(sUrl.startsWith("market://") && (index >= 0)) {
                    String packageName = sUrl.substring(index + 3);
                    openBrowser(context, "http://play.google.com/store/apps/details?id=" + packageName);
                }
            } catch(Exception e) {
                Log.e(TAG, "openBrowser Exception; " + e.toString());
            }
        }
    }

}
