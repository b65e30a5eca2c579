// Stand-in for Firebase Authentication (FirebaseAuth), written for this app: e-mail and password accounts kept in memory for the process, one signed-in user per FirebaseApp.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    static final String BAD_EMAIL = "The email address is badly formatted.";
    static final String USED_EMAIL = "The email address is already in use by another account.";
    static final String WEAK_PASSWORD = "The given password is invalid. [ Password should be at least 6 characters ]";

    // Accounts by lower-cased e-mail, shared by the default app and every named app.
    static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private static final Map<FirebaseApp, FirebaseAuth> appInstances = new HashMap<>();
    private static FirebaseAuth defaultInstance;
    private static final SecureRandom random = new SecureRandom();

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    private FirebaseAuth() {
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        if (defaultInstance == null) {
            defaultInstance = new FirebaseAuth();
        }
        return defaultInstance;
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance(@NonNull FirebaseApp app) {
        FirebaseAuth auth = appInstances.get(app);
        if (auth == null) {
            auth = new FirebaseAuth();
            appInstances.put(app, auth);
        }
        return auth;
    }

    @NonNull
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String error = checkNewEmail(email);
        if (error == null && (password == null || password.length() < 6)) {
            error = WEAK_PASSWORD;
        }
        if (error != null) {
            // Failures come as plain Exception objects in an already-finished task. The real
            // client fails later with FirebaseAuthException subclasses, such as
            // FirebaseAuthWeakPasswordException or FirebaseAuthUserCollisionException.
            return Tasks.forException(new Exception(error));
        }
        StringBuilder uid = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 28; i++) {
            uid.append(chars.charAt(random.nextInt(chars.length())));
        }
        FirebaseUser user = new FirebaseUser(uid.toString(), email, password);
        synchronized (FirebaseAuth.class) {
            accounts.put(key(email), user);
        }
        return signIn(user);
    }

    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        if (!isEmail(email)) {
            return Tasks.forException(new Exception(BAD_EMAIL));
        }
        FirebaseUser user;
        synchronized (FirebaseAuth.class) {
            user = accounts.get(key(email));
        }
        if (user == null) {
            // The real client reports this as FirebaseAuthInvalidUserException, and a wrong
            // password as FirebaseAuthInvalidCredentialsException; here both are plain Exception.
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signIn(user);
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @Nullable
    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    static synchronized void delete(FirebaseUser user) {
        accounts.remove(key(user.getEmail()));
        List<FirebaseAuth> instances = new ArrayList<>(appInstances.values());
        instances.add(defaultInstance);
        for (FirebaseAuth auth : instances) {
            if (auth != null && auth.currentUser == user) auth.signOut();
        }
    }

    /** The listener hears the current state once, later on the main thread, then every sign-in and sign-out. */
    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        // The task is already complete when it is returned; the real sign-in finishes later, after
        // the server answers.
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private void notifyListeners() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : new ArrayList<>(listeners)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    /** Why an e-mail can't be given to an account, or null when it can. */
    static String checkNewEmail(String email) {
        if (!isEmail(email)) {
            return BAD_EMAIL;
        }
        synchronized (FirebaseAuth.class) {
            return accounts.containsKey(key(email)) ? USED_EMAIL : null;
        }
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isEmail(String email) {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
