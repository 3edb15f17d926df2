/*
 * Single entry point that forwards tracking calls to GaTrackingManager, ActivityLogManager or
 * both, chosen by a bit mask of TYPE_GA and TYPE_ACTIVITY_LOG. init must run before tracking,
 * because it sets APP_VERSION_FOR_TRACKING, which GaTrackingManager puts in front of view and
 * event names, and it starts both back ends. GA calls are skipped whenever CriConfig.GA_TRACKER_ID
 * is null or empty, whatever the mask says.
 */
package com.pelsarix.cricommonlibrary.tracking;

import android.content.Context;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.StringUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

/**
 * 
 *         統一管理GA與activity log的tracking
 */
public class TrackingManager extends BaseTracking {
    protected static final String TAG = "TrackingManager";

    public static final int TYPE_GA = 0x01;
    public static final int TYPE_ACTIVITY_LOG = 0x02;
    /**
     * TYPE_ALL is 0x03, so both tests match; type 0x02 matches only the activity log test.
     */
    public static final int TYPE_ALL = TYPE_GA | TYPE_ACTIVITY_LOG;

    /**
     * Holds "0" until init replaces it with the converted CriConfig.GA_APP_VERSION.
     */
    public static String APP_VERSION_FOR_TRACKING = "0";

    /**
     * 
     * @return 回傳看初始化是否成功
     */
    public static boolean init() {
        APP_VERSION_FOR_TRACKING = AppUtils.convertVersionToString(CriConfig.GA_APP_VERSION);

        if (StringUtils.isNullOrEmpty(CriConfig.GA_TRACKER_ID) == false) {
            GaTrackingManager.init();
        }
        ActivityLogManager.init();
        // Returns true in every case; failures inside the back ends are not reported here.
        return true;
    }

    public static void startActivityTracking(int type, Context cxt) {
        if ((type & TYPE_GA) == TYPE_GA && StringUtils.isNullOrEmpty(CriConfig.GA_TRACKER_ID) == false) {
            GaTrackingManager.startActivityTracking(cxt);
        }
        if ((type & TYPE_ACTIVITY_LOG) == TYPE_ACTIVITY_LOG) {
            ActivityLogManager.startActivityTracking(cxt);
        }
    }

    public static void stopActivityTracking(int type, Context cxt) {
        if ((type & TYPE_GA) == TYPE_GA && StringUtils.isNullOrEmpty(CriConfig.GA_TRACKER_ID) == false) {
            GaTrackingManager.stopActivityTracking(cxt);
        }
        if ((type & TYPE_ACTIVITY_LOG) == TYPE_ACTIVITY_LOG) {
            ActivityLogManager.stopActivityTracking(cxt);
        }
    }

    public static void trackView(int type, String trackId) {
        if ((type & TYPE_GA) == TYPE_GA && StringUtils.isNullOrEmpty(CriConfig.GA_TRACKER_ID) == false) {
            GaTrackingManager.trackView(trackId);
        }
        if ((type & TYPE_ACTIVITY_LOG) == TYPE_ACTIVITY_LOG) {
            ActivityLogManager.trackView(trackId);
        }
    }

    public static void trackEvent(int type, String category, String action, String label) {
        if ((type & TYPE_GA) == TYPE_GA && StringUtils.isNullOrEmpty(CriConfig.GA_TRACKER_ID) == false) {
            GaTrackingManager.trackEvent(category, action, label);
        }
        if ((type & TYPE_ACTIVITY_LOG) == TYPE_ACTIVITY_LOG) {
            ActivityLogManager.trackEvent(category, action, label);
        }
    }

    public static void trackEventSlient(int type, String category, String action, String label) {
        if ((type & TYPE_GA) == TYPE_GA && StringUtils.isNullOrEmpty(CriConfig.GA_TRACKER_ID) == false) {
            GaTrackingManager.trackEventSlient(category, action, label);
        }
        if ((type & TYPE_ACTIVITY_LOG) == TYPE_ACTIVITY_LOG) {
            ActivityLogManager.trackEventSlient(category, action, label);
        }
    }

    public static String getAppVersionForTrackingV1() {
        String appVersion = AppUtils.getAppVersion();
        String appVersionForTracking;
        int version;
        String format = "%04d"; // 4 digits //$NON-NLS-1$
        // Dots are removed before parsing, so version 1.2.3 becomes 123, which %04d formats as
        // 0123.
        version = Integer.parseInt(appVersion.replace(".", ""));
        try {
            appVersionForTracking = String.format(format, version);
        } catch (Exception e) {
            SystemUtils.handleException(TAG, "appVersionForTracking Exception", e);
            appVersionForTracking = new StringBuilder().append(version).toString();
        }
        return appVersionForTracking;
    }

}
