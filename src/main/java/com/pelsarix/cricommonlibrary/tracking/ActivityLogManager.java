/*
 * Queues tracking records in a shared static list and sends each one to
 * CriConfig.API_REPORT_TRACKING as the query of an HTTP GET, draining the queue from background
 * timers. init starts a timer that drains every 10 seconds after a first 10-second delay. dispatch
 * drains once on a new timer, and in debug builds every track call drains on the calling thread. A
 * lock and a flag stop a second drain from starting while one runs, and no drain runs while
 * offline, so records wait in the queue. trackInstall is separate: it sends one install report and
 * records in shared preferences that it succeeded.
 */
package com.pelsarix.cricommonlibrary.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.net.NetworkUtils;
import com.pelsarix.cricommonlibrary.net.ResponseEntry;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.CollectionUtils;
import com.pelsarix.cricommonlibrary.util.IoUtils;
import com.pelsarix.cricommonlibrary.util.StringUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 將activity的資訊送到cri的api
 * 
 */
public class ActivityLogManager extends BaseTracking {
    protected static final String TAG = "ActivityLogManager";

    /**
     * One timer thread shared by the periodic drains; each call to init adds another 10-second
     * schedule to it.
     */
    private static Timer mTimer = new Timer();
    /**
     * Synchronized so track calls on any thread can add while a drain thread removes from the
     * front.
     */
    private static List<TrackingData> mTrackingDatas = Collections.synchronizedList(new ArrayList<TrackingData>());
    /**
     * Set under mDispatchLock in dispatchSync and cleared once the queue is empty.
     */
    private static boolean mIsDispatching = false;
    private static Object mDispatchLock = new Object();

    public static void init() {
        if (StringUtils.isNullOrEmpty(CriConfig.API_REPORT_TRACKING)) {
            Log.w(TAG, "CriConfig.API_REPORT_TRACKING is not set");
        }

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dispatchSync();
            }
        }, 10000L, 10000L);
    }

    /**
     * 立即傳送tracking
     */
    public static void dispatch() {
        // A new Timer for each call runs the drain at once on its own thread instead of waiting
        // for the periodic one.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                dispatchSync();
            }
        }, 0);
    }

    private static void dispatchSync() {
        synchronized (mDispatchLock) {
            // The connection is checked before the flag is claimed, so records stay queued until a
            // later drain finds a network.
            if (NetworkUtils.isConncted() == false) {
                return;
            }
            if (mIsDispatching) {
                return;
            } else {
                mIsDispatching = true;
            }
        }
        // Records are sent oldest first, and ones added during the drain are picked up by the same
        // loop. A record whose send fails is not put back, because _trackData catches the
        // exception.
        while (mTrackingDatas.size() > 0) {
            TrackingData td = mTrackingDatas.remove(0);
            _trackData(td);
        }

        mIsDispatching = false;
    }

    /**
     * Called by TrackingManager next to the GA counterpart; it has no effect here.
     */
    public static void startActivityTracking(Context cxt) {
        // do nothing
    }

    public static void stopActivityTracking(Context cxt) {
        // do nothing
    }

    public static void trackView(String viewId) {
        // A view is recorded as category VIEW with the view id as action, an empty label and value
        // 1.
        TrackingData td = new TrackingData(TrackingData.TYPE_VIEW, TrackingConstant.CATEGORY_VIEW, viewId, "", 1);
        mTrackingDatas.add(td);
        dispatchIfDebug();
    }

    public static void trackData(Map<String, String> trackingMap) {
        // The caller's map is queued as it is and becomes the request parameters, with no category
        // or action fields added.
        TrackingData td = new TrackingData(trackingMap);
        mTrackingDatas.add(td);
        dispatchIfDebug();
    }

    public static void trackEvent(String category, String action, String label, long optValue) {
        TrackingData td = new TrackingData(TrackingData.TYPE_EVENT, category, action, label, optValue);
        mTrackingDatas.add(td);
        dispatchIfDebug();
    }

    public static void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, 1);
    }

    public static void trackEventSlient(String category, String action, String label, long optValue) {
        TrackingData td = new TrackingData(TrackingData.TYPE_EVENT, category, action, label, optValue);
        // Failures of silent records go to the plain Android logger instead of
        // SystemUtils.handleException.
        td.isSlient = true;
        mTrackingDatas.add(td);
        dispatchIfDebug();
    }

    public static void trackEventSlient(String category, String action, String label) {
        trackEventSlient(category, action, label, 1);
    }

    private static void _trackData(TrackingData td) {
        Log.d(TAG, "_trackData; " + td.type);
        try {
            _trackDataThrowsException(td);
        } catch (NullPointerException e) {
            if (td.isSlient) {
                android.util.Log.w(TAG, "_trackData NullPointerException", e);
            } else {
                SystemUtils.handleException(TAG, "_trackData NullPointerException", e);
            }
        } catch (Exception e) {
            if (td.isSlient) {
                android.util.Log.w(TAG, "_trackData Exception", e);
            } else {
                SystemUtils.handleException(TAG, "_trackData Exception", e);
            }
        }
    }

    private static void _trackDataThrowsException(TrackingData td) throws Exception {
        // The response body is never read; the stream is only closed, so a record counts as sent
        // once a stream comes back.
        InputStream stream = NetworkUtils.getInputStreamByGet(CriConfig.API_REPORT_TRACKING, CollectionUtils.conevrtHashMapToNameValuePairList(td.dataMap));
        if (stream == null) {
            Log.w(TAG, "_trackDataThrowsException; stream is null");
        } else {
            stream.close();
        }
    }

    public static void trackInstall(final GaTrackingManager.TrackingListener listener, final Map<String, String> trackingMap) {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences sPreferences = AppUtils.getSharedPreferences();
                // The flag is written only when execTrackInstall returns true, so a failed install
                // report is tried again on a later call.
                boolean didTrackInstall = sPreferences.getBoolean("GA_SHARED_PREF_DID_TRACK_INSTALL", false);
                if (!didTrackInstall) {
                    if (execTrackInstall(listener, trackingMap)) {
                        SharedPreferences.Editor editor = sPreferences.edit();
                        editor.putBoolean("GA_SHARED_PREF_DID_TRACK_INSTALL", true);
                        editor.commit();
                    }
                }
            }
        }.start();
    }

    private static boolean execTrackInstall(GaTrackingManager.TrackingListener listener, Map<String, String> data) {
        boolean result = false;

        // The key list built here is used only in the debug log lines.
        StringBuilder sb = new StringBuilder();
        for (String key : data.keySet()) {
            Boolean contained = data.containsKey(key);
            sb.append(key).append("-").append(contained).append(";");
        }
        int ind = sb.lastIndexOf(";");
        String param = new StringBuilder(sb).replace(ind, ind + 1, ";").toString();

        Log.d(TAG, "execTrackInstall " + param);
        InputStream stream = NetworkUtils.getInputStreamByGet(CriConfig.API_REPORT_TRACKING, CollectionUtils.conevrtHashMapToNameValuePairList(data));

        if (stream == null) {
            Log.d(TAG, "execTrackInstall (" + param + ")");
        } else {
            try {
                String content = IoUtils.convertStreamToString(stream);
                ResponseEntry entry = ResponseEntry.getResponseEntryFromContent(content);
                String pageId = data.get("page_id");
                // The listener decides success from the parsed response and the page_id value in
                // the data; a null stream or any exception leaves the result false.
                result = listener.checkResponseEntry(entry, pageId);
            } catch (Exception e) {
                SystemUtils.handleException(TAG, "execTrackInstall Exception", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        SystemUtils.handleException(TAG, "execTrackInstall IOException; stream.close", e);
                    }
                }
            }
        }

        return result;
    }

    private static void dispatchIfDebug() {
        // In debug builds each track call drains on the calling thread, so the network requests
        // run wherever track* was called.
        if (CriConfig.DEBUG) {
            dispatchSync();
        }
    }
}
