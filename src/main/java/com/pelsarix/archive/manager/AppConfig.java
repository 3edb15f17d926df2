package com.pelsarix.archive.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.retrofit.response.restful.AppConfigResponse;

import static android.content.Context.MODE_PRIVATE;

/**
 * The app config the server last gave (kept in AppConfigResponse.SP_APP_CONFIG) against this
 * app's version: whether an update is forced or suggested, and where to get it.
 */
public class AppConfig {
    private static final String KEY_CONFIG = "app_config";
    private static final String KEY_SKIPPED_VERSION = "skipped_version";

    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private AppConfig() {
    }

    public boolean isConfigLoaded() {
        return config() != null;
    }

    /**
     * This version is older than the config's minimum version.
     */
    public boolean isForceUpdateRequired() {
        AppConfigResponse config = config();
        return config != null && isOlder(AppUtils.getAppVersionName(), config.getMinVersion());
    }

    /**
     * A newer version exists that the user has not skipped.
     */
    public boolean isUpdateSuggested() {
        AppConfigResponse config = config();
        return config != null && isOlder(AppUtils.getAppVersionName(), config.getLatestVersion())
                && !config.getLatestVersion().equals(preferences().getString(KEY_SKIPPED_VERSION, null));
    }

    public String getUpdateUrl() {
        AppConfigResponse config = config();
        return config == null ? null : config.getAppStoreUrl();
    }

    /**
     * Keeps the server's config (setting.json's data, which VersionManager fetches at the start)
     * and tells the open screens (BaseActivity) that it changed.
     */
    void update(String json) {
        preferences().edit().putString(KEY_CONFIG, json).apply();
        LocalBroadcastManager.getInstance(ARApplication.getAppContext()).sendBroadcast(new Intent("app_config_updated_broadcast"));
    }

    /**
     * The suggested version is not offered again.
     */
    public void skipSuggestedUpdate() {
        AppConfigResponse config = config();
        if (config != null) {
            preferences().edit().putString(KEY_SKIPPED_VERSION, config.getLatestVersion()).apply();
        }
    }

    /**
     * Dotted numbers compared part by part: "1.3.9" is older than "1.3.19"; a missing version is
     * older than none.
     */
    private static boolean isOlder(String version, String other) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(other)) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private AppConfigResponse config() {
        String json = preferences().getString(KEY_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, AppConfigResponse.class);
    }

    private static SharedPreferences preferences() {
        return ARApplication.getAppContext().getSharedPreferences(AppConfigResponse.SP_APP_CONFIG, MODE_PRIVATE);
    }
}
