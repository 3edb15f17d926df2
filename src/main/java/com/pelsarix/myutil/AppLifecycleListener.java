/*
 * Logs each start and stop of the lifecycle it observes and, on stop, also sets ARApplication's
 * background flag to true.
 */
package com.pelsarix.myutil;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pelsarix.archive.ARApplication;
import com.pelsarix.myutil.log.Logger;

public class AppLifecycleListener implements DefaultLifecycleObserver {

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // App in foreground
        Logger.log("app moved to Foreground");
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // App moved to background
        Logger.log("app moved to Background");
        ARApplication.getInstance().setInBackground(true);
    }
}
