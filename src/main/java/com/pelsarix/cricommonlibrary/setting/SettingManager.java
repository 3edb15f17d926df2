/*
 * Fetches the settings JSON on a background thread, fills a SettingData supplied by the caller,
 * caches the JSON in shared preferences with a timestamp, and reports the outcome through
 * SettingListener. updateSetting must be called before the helpers run, because it stores the
 * SettingData that loading and saving read. Data that is already ready is reported at once with no
 * download. Otherwise a good download is saved and reported as success, and if the download fails,
 * a cached copy still within CriConfig.SHARED_PREF_VALID_SETTING_TIME is loaded instead. The
 * listener is called on the worker thread.
 */
package com.pelsarix.cricommonlibrary.setting;

import android.content.SharedPreferences;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.json.JsonUtils;
import com.pelsarix.cricommonlibrary.json.VersionedJsonResponse;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.net.NetworkUtils;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.DateTimeUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

import org.json.JSONObject;

/**
 * 
 *         會抓取Customer Default的資訊(json format)
 * 
 *         example: {"min_version" ：10, "latest_version": 11}
 * 
 */
public class SettingManager {
    protected static final String TAG = "SettingManager";

    static private SettingManager instance;

    static public SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    /**
     * Set by updateSetting and read by the worker thread and both shared-preference helpers; it is
     * null until updateSetting runs.
     */
    private SettingData settingData;

    public interface SettingListener {
        void onSettingCompleted(SettingManager manager, SettingData settingData, boolean isSuccess);
    }

    protected boolean loadSettingFromSharedPref() {
        boolean result = false;
        Log.d(TAG, "loadSettingFromSharedPref");
        try {
            SharedPreferences sPreferences = AppUtils.getSharedPreferences();
            if (sPreferences != null) {
                long lastUpdateTimeMs = sPreferences.getLong("SHARED_PREF_KEY_SETTING_LAST_UPDATE", 0);
                // With no saved timestamp the default 0 makes the age the whole current time, so
                // the cache is rejected unless the valid window is at least that large.
                if (DateTimeUtils.currentTimeMillis() - lastUpdateTimeMs <= CriConfig.SHARED_PREF_VALID_SETTING_TIME) {
                    String sJson = sPreferences.getString("SHARED_PREF_KEY_SETTING_JSON", "");
                    // An empty stored string or a parse failure leaves the setting not ready and
                    // returns false.
                    result = this.settingData.setOrginialJson(sJson);
                }
            }
        } catch (Exception e) {
            SystemUtils.handleException(TAG, "loadSettingFromJson error", e);
        }
        return result;
    }

    private void fireListener(SettingListener settingListener, boolean isSuccess) {
        if (settingListener != null) {
            settingListener.onSettingCompleted(SettingManager.this, this.settingData, isSuccess);
        }
    }

    private void saveSettingObjectToSharedPref() {
        SharedPreferences sPreferences = AppUtils.getSharedPreferences();
        if (sPreferences != null) {
            SharedPreferences.Editor editor = sPreferences.edit();
            editor.putString("SHARED_PREF_KEY_SETTING_JSON", this.settingData.getOrginialJson());
            // This timestamp is the one loadSettingFromSharedPref checks against the valid window.
            editor.putLong("SHARED_PREF_KEY_SETTING_LAST_UPDATE", DateTimeUtils.currentTimeMillis());
            editor.commit();
        }
    }

    public void updateSetting(final SettingListener settingListener, SettingData settingData) {
        this.settingData = settingData;
        new Thread() {

            @Override
            public void run() {
                SettingData settingData = SettingManager.this.settingData;
                // Data that is already ready skips both the download and the cache.
                if (settingData.isSettingReady()) {
                    fireListener(settingListener, true);
                } else {
                    Log.d(TAG, "download setting json");
                    // Get content
                    try {
                        String content = NetworkUtils.getContentByGet(CriConfig.URL_SETTING_JSON, null);
                        JSONObject json = JsonUtils.getJsonFromString(content);
                        VersionedJsonResponse versionedResponse = new VersionedJsonResponse(json);
                        // The settings are taken from the data part of the versioned response, not
                        // from the top-level JSON.
                        json = versionedResponse.getData();
                        boolean result = settingData.setOrginialJson(json);
                        if (result) {
                            // Only settings that parsed are cached, so a bad download never
                            // overwrites the stored copy.
                            saveSettingObjectToSharedPref();
                            fireListener(settingListener, true);
                            return;
                        }
                    } catch (Exception e) {
                        SystemUtils.handleException(TAG, "updateSetting run Exception", e);
                    }

                    // Load setting from SharedPrefference
                    if (loadSettingFromSharedPref()) {
                        fireListener(settingListener, false);
                    } else {
                        // fail to update
                        fireListener(settingListener, false);
                    }
                }
            }
        }.start();
    }

}
