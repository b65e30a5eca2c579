// Stand-in for Firebase Cloud Messaging (RemoteMessage), written for this app: a pushed message, its data and its notification body.
package com.google.firebase.messaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        @Nullable
        public String getBody() {
            return body;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    /** A message with these data pairs and, when body is not null, a notification with that body. */
    public RemoteMessage(@NonNull Map<String, String> data, @Nullable String body) {
        // Firebase builds a RemoteMessage from a Bundle; this constructor taking a map and a body
        // exists only in this stub.
        this.data = new HashMap<>(data);
        this.notification = body == null ? null : new Notification(body);
    }

    @NonNull
    public Map<String, String> getData() {
        return data;
    }

    @Nullable
    public Notification getNotification() {
        return notification;
    }
}
