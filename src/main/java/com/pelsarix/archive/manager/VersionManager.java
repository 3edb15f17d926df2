/*
 * Fetches the settings JSON, stores it in the app config and reports its minimum and newest
 * version to a registered listener. doCheckAppVersion starts at most one VersionTask at a time,
 * and the field tracking it is cleared when the task finishes or is cancelled. compareVersion
 * compares such a pair with the installed version name. Below the minimum it shows an update
 * dialog that cannot be dismissed; below the newest it shows one that can. cleanUp cancels any
 * task and drops the single instance.
 */
package com.pelsarix.archive.manager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.listener.OnVersionDidCheckListener;
import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.json.VersionedJsonResponse;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.net.NetworkUtils;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import org.json.JSONObject;

public class VersionManager {

 private static final String TAG = "VersionManager";

 private static VersionManager instance = null;

 private VersionTask mVersionTask;
 private OnVersionDidCheckListener mOnVersionDidCheckListener;

 public static VersionManager getInstance() {
  synchronized (VersionManager.class) {
   if (instance == null) {
    instance = new VersionManager();
   }
  }
  return instance;
 }

 private VersionManager() {

 }

 /**
  * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so neither the config
  * nor the listener hears from a cancelled run.
  */
 public void cancelTask() {
  if (mVersionTask != null) {
   mVersionTask.cancel(true);
   mVersionTask = null;
  }
 }

 /**
  * True from doCheckAppVersion until onPostExecute or cancelTask clears the task.
  */
 public Boolean isVersionChecking() {
  return mVersionTask != null ? true : false;
 }

 public void doCheckAppVersion() {
  if (!isVersionChecking()) {
   mVersionTask = new VersionTask();
   mVersionTask.execute();
  }
 }

 /**
  * The next getInstance builds a fresh instance with no listener set.
  */
 public static void cleanUp() {
  if (instance != null) {
   instance.cancelTask();
   instance = null;
  }
 }

 /**
  * Compares dot-separated parts numerically, left to right. "1.2" against "1.10" gives true, since
  * 2 < 10. "1.2.1" against "1.2" gives false, and "1.2" against "1.2.0" gives true, because the
  * side with the extra part wins. Equal strings fall through to false. A non-numeric part throws
  * NumberFormatException.
  */
 public Boolean olderVersion(String deviceVer, String serverVer) {

  String[] dvs = deviceVer.split("\\.");
  String[] svs = serverVer.split("\\.");

  int len = Math.max(dvs.length, svs.length);

  for (int i = 0; i < len; i++) {
   if (dvs.length > i && svs.length > i) {
    if ((Integer.valueOf(dvs[i]).intValue() > Integer.valueOf(svs[i])
      .intValue())) {
     return false;
    }
    if ((Integer.valueOf(dvs[i]).intValue() < Integer.valueOf(svs[i])
      .intValue())) {
     return true;
    }
   } else if (dvs.length > i) {
    // device app version is newer than server => false
    return false;
   } else {
    // device app version is older than server
    return true;
   }
  }

  return false;
 }

 public void compareVersion(final Context context, String minVersion,
   String newestVersion) {
  try {
   // A context that is not a MainActivity, or any parse failure, ends in the catch below, and no
   // dialog is shown.
   final MainActivity activity = (MainActivity) context;
   String deviceVer = context.getPackageManager().getPackageInfo(
     context.getPackageName(), 0).versionName;
   final boolean isNeedForceUpdate = VersionManager.getInstance()
     .needForceUpdate(minVersion, deviceVer);
   boolean isNeedNotifyUpdate = VersionManager.getInstance()
     .needNotifyUpdate(newestVersion, deviceVer);
   Log.d(TAG, "current version=" + deviceVer + ", minVersion="
     + minVersion + ", latestVersion=" + newestVersion
     + ", isNeedForceUpdate=" + isNeedForceUpdate
     + ", isNeedNotifyUpdate=" + isNeedNotifyUpdate);
   if (isNeedForceUpdate || isNeedNotifyUpdate) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
      .setTitle(R.string.app_update_title);
    builder.setMessage(R.string.app_update_msg);
    builder.setPositiveButton(R.string.confirm,
      new DialogInterface.OnClickListener() {
       @Override
       public void onClick(DialogInterface dialog,
         int which) {
        final String appPackage = "com.pelsarix.archive";
        try {
         // Tries the store app first and falls back to the web store page when no activity handles
         // market links.
         context.startActivity(new Intent(
           Intent.ACTION_VIEW,
           Uri.parse("market://details?id="
             + appPackage)));
        } catch (ActivityNotFoundException anfe) {
         context.startActivity(new Intent(
           Intent.ACTION_VIEW,
           Uri.parse("http://play.google.com/store/apps/details?id="
             + appPackage)));
        }
        if (isNeedForceUpdate) {
         activity.finish();
        }
       }
      });
    builder.setCancelable(false);
    // The dialog is never cancelable; only an optional update gets a Cancel button.
    if (!isNeedForceUpdate) {
     builder.setNegativeButton(R.string.cancel, null);
    }
    builder.show();
   }
  } catch (Exception ex) {
   AppUtils.handleException(TAG, "compareVersion Exception",
     ex);
  }
 }

 /**
  * True when the installed version is older than the server's minimum.
  */
 public boolean needForceUpdate(String minVersion, String deviceVersion) {
  boolean needUpdate = false;
  needUpdate = olderVersion(deviceVersion, minVersion);
  return needUpdate;
 }

 public boolean needNotifyUpdate(String newestVersion, String deviceVersion) {
  boolean needUpdate = false;
  needUpdate = olderVersion(deviceVersion, newestVersion);
  return needUpdate;
 }

 /**
  * @return the mOnVersionDidCheckListener
  */
 public OnVersionDidCheckListener getOnVersionDidCheckListener() {
  return mOnVersionDidCheckListener;
 }

 /**
  * @param mOnVersionDidCheckListener
  *            the mOnVersionDidCheckListener to set
  */
 public void setOnVersionDidCheckListener(
   OnVersionDidCheckListener mOnVersionDidCheckListener) {
  this.mOnVersionDidCheckListener = mOnVersionDidCheckListener;
 }

 // async tasks
 private class VersionTask extends AsyncTask<Void, Void, String> {

  @Override
  protected String doInBackground(Void... params) {
   // Stays null on any failure, so onPostExecute skips parsing.
   String result = null;
   try {
    result = NetworkUtils.getContentByGet(
      CriConfig.URL_SETTING_JSON, null);
   } catch (Exception ex) {
    // handle exceptions
    AppUtils.handleException(TAG, "VersionTask Exception", ex);
   }
   return result;

  }

  @Override
  protected void onPostExecute(String data) {
   if (data != null) {
    try {
     VersionedJsonResponse vjr = new VersionedJsonResponse(
       data);
     JSONObject obj = vjr.getData();
     // The config is updated before the listener runs; a missing version key then throws
     // JSONException, which is caught below.
     AppConfig.getInstance().update(obj.toString());
     // With no listener set, the config is only kept.
     if (mOnVersionDidCheckListener != null) {
      String latestVersion = obj.getString("version");
      mOnVersionDidCheckListener.OnDidCheckEvent(
        obj.getString("min_version"), latestVersion);
     }
    } catch (Exception ex) {
     AppUtils.handleException(TAG, "VersionTask Exception", ex);
    }
   }
   // Cleared after every completed run, including one that fetched nothing.
   mVersionTask = null;
  }
 };

}
