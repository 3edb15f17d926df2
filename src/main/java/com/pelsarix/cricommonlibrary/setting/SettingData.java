/*
 * Holds the settings JSON from the server and the two app versions read from it, and compares them
 * with the running app's version to decide whether an update is required or only available. Both
 * setOrginialJson overloads clear the ready flag first and set it again only after both version
 * keys are read, so isSettingReady tells whether the last parse fully succeeded. Subclasses can
 * read extra keys from the stored JSONObject.
 */
package com.pelsarix.cricommonlibrary.setting;

import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.StringUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

import org.json.JSONObject;

/**
 * Base class for setting data, subclass can add property
 * 
 */
public class SettingData {
    protected static final String TAG = "SettingData";

    protected static final String JSON_KEY_MIN_VERSION = "min_version";
    protected static final String JSON_KEY_LATEST_VERSION = "latest_version";

    protected String mMinAppVersion = "";
    protected String mLatestAppVersion = "";

    protected String mOrginialJson = "";
    protected JSONObject mJsonObject;
    protected boolean mIsSettingReady = false;

    public String getMinAppVersion() {
        return mMinAppVersion;
    }

    public String getLatestAppVersion() {
        return mLatestAppVersion;
    }

    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    public String getOrginialJson() {
        return mOrginialJson;
    }

    public boolean isSettingReady() {
        return mIsSettingReady;
    }

    /**
     * @param sJson
     *            origianl json from server
     * @return return false if error
     */
    public boolean setOrginialJson(String sJson) {
        boolean result = false;
        // Cleared before the input is checked, so a null, empty or unparsable string leaves the
        // object marked not ready even if an earlier call succeeded.
        mIsSettingReady = false;
        if (StringUtils.isNullOrEmpty(sJson) == false) {
            try {
                result = setOrginialJson(new JSONObject(sJson));
            } catch (Exception e) {
                SystemUtils.handleException(TAG, "setOrginialJson error; sJson=" + sJson, e);
            }
        }
        return result;
    }

    /**
     * @param json
     *            origianl json from server
     * @return return false if error
     */
    public boolean setOrginialJson(JSONObject json) {
        boolean result = false;
        mIsSettingReady = false;
        if (json != null) {
            try {
                Log.d(TAG, "sJson=" + json.toString());
                // The JSON text and object are stored before the version keys are read, so if
                // either key is missing getString throws and the call returns false with the new
                // JSON kept and the ready flag false.
                mOrginialJson = json.toString();
                mJsonObject = json;
                mMinAppVersion = mJsonObject.getString(JSON_KEY_MIN_VERSION);
                mLatestAppVersion = mJsonObject.getString(JSON_KEY_LATEST_VERSION);
                mIsSettingReady = true;
                result = true;
            } catch (Exception e) {
                SystemUtils.handleException(TAG, "setOrginialJson erro; json=" + json.toString(), e);
            }
        }
        return result;
    }

    @SuppressWarnings("boxing")
    public boolean isNeedForceUpdate() {
        int thisVersion = AppUtils.convertVersionToInteger(AppUtils.getAppVersion());
        int minVersion = AppUtils.convertVersionToInteger(getMinAppVersion());
        // Both conversions must give positive numbers or no update is forced. If the app converts
        // to 10 and min_version to 11 the result is true; equal values give false.
        return (thisVersion > 0 && minVersion > 0 && minVersion > thisVersion);
    }

    @SuppressWarnings("boxing")
    public boolean isNeedNotifyUpdate() {
        int thisVersion = AppUtils.convertVersionToInteger(AppUtils.getAppVersion());
        int latestVersion = AppUtils.convertVersionToInteger(getLatestAppVersion());
        // Uses the same rule as isNeedForceUpdate but against latest_version, so an app at the
        // minimum but below the latest is told about the update without being forced.
        return (thisVersion > 0 && latestVersion > 0 && latestVersion > thisVersion);
    }
}
