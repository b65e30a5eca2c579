// Stand-in for Firebase core (FirebaseApp), written for this app: named app instances, each with its own signed-in user in FirebaseAuth.
package com.google.firebase;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private FirebaseApp() {
    }

    /** A name can be initialized once per process; a second call throws, as the real one does. */
    @NonNull
    public static synchronized FirebaseApp initializeApp(@NonNull Context context, @NonNull FirebaseOptions options, @NonNull String name) {
        if (apps.containsKey(name)) {
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        }
        // The context and options are ignored here; the real FirebaseApp keeps the options and
        // gives them back from getOptions.
        FirebaseApp app = new FirebaseApp();
        apps.put(name, app);
        return app;
    }

    @NonNull
    public static synchronized FirebaseApp getInstance(@NonNull String name) {
        FirebaseApp app = apps.get(name);
        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return app;
    }
}
