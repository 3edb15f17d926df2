// Stand-in for Google Cloud Messaging's client library (gcm.jar, not served; the GCM service itself
// is gone): the broadcast receiver that the manifest declares for the push service's RECEIVE and
// REGISTRATION broadcasts. It hands each to the app's intent service, <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
