package com.pelsarix.archive.manager;

import android.net.Uri;

import com.pelsarix.api881903.API881903Manager;

/**
 * The identity the app sends with a live stream request.
 */
public class UpdateManager {
    private static UpdateManager instance;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
    }

    /**
     * The id the config gave the API layer.
     */
    public String getDeviceId() {
        return API881903Manager.getInstance().getDeviceId();
    }

    /**
     * The key that opens the stream of url for the user: the member's session token, URL-encoded
     * for the query; empty without a session. One token opens every stream.
     */
    public String getAccessKey(String url) {
        UserServiceManager user = UserServiceManager.getInstance();
        return user.isSessionValid() ? Uri.encode(user.getAccessToken()) : "";
    }
}
