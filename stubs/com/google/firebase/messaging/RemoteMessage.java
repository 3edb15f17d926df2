// Stand-in for Firebase Cloud Messaging (firebase-messaging, not served): a received message,
// whose notification part is read from the message data ("gcm.n.title", "gcm.n.body").
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /** Null for a message without a notification part. */
    public Notification getNotification() {
        return data.containsKey("gcm.n.title") || data.containsKey("gcm.n.body") ? new Notification(data) : null;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(Bundle data) {
            title = data.getString("gcm.n.title");
            body = data.getString("gcm.n.body");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
