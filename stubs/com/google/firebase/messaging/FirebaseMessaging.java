// Stand-in for Firebase Cloud Messaging (FirebaseMessaging), written for this app: the device's push token, made once per install and kept in the app's preferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    @NonNull
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    @NonNull
    public synchronized Task<String> getToken() {
        SharedPreferences preferences = ActivityThread.currentApplication().getSharedPreferences("firebase-messaging", Context.MODE_PRIVATE);
        String token = preferences.getString("Token", null);
        if (token == null) {
            // The token is made on the device from two random UUIDs, unlike Firebase, which
            // obtains the token from its servers.
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("Token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
