/*
 * Handles connectivity broadcasts: when NetworkHelper reports the network reachable, it logs the
 * connection type from NetworkChecker, then asks SyncManager to sync and ContentUpdateManager to
 * trigger an update; when it is not reachable, it only logs.
 */
package com.pelsarix.archive.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.pelsarix.archive.helper.NetworkHelper
import com.pelsarix.archive.manager.ContentUpdateManager
import com.pelsarix.archive.manager.SyncManager
import com.pelsarix.archive.util.NetworkChecker
import com.pelsarix.myutil.log.Logger

/**
 * 全局的网络变化监听 broadcast receiver
 * 网络状态发生变化时，回调
 */
class NetworkChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (NetworkHelper.isNetworkReachableWithAlert(context, false)) {
            Logger.log("NetworkChangedReceiver: network connection type = ${NetworkChecker.getNetworkType(context)}")
            // Both calls run on every broadcast that finds the network reachable, so repeated
            // connectivity broadcasts start repeated sync and update requests.
            SyncManager.getInstance().sync()
            ContentUpdateManager.getInstance().triggerUpdate(context, false) //有网络时同步数据
        } else {
            Logger.log("NetworkChangedReceiver: no network connection")
        }
    }
}
