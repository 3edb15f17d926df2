// Stand-in for Google Cloud Messaging's client library (gcm.jar, not served; the GCM service itself
// is gone). Registration is asked for but no push service answers here; an id is stored when a
// registration intent reaches the app's GCMBaseIntentService.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" while the device is not registered. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, registrationId).apply();
    }

    /** Asks for registration; with no push service here, nothing answers. */
    public static void register(Context context, String... senderIds) {
    }
}
