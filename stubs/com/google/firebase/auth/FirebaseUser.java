// Stand-in for Firebase Authentication (FirebaseUser), written for this app: one in-memory account, its uid, e-mail, password and profile.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private String email;
    String password;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email.trim();
        this.password = password;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Changes the fields the request sets and keeps the others. */
    @NonNull
    public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        // A null name or photo keeps the old one here; in the real client, setting null on the
        // builder removes it.
        if (request.displayName != null) {
            displayName = request.displayName;
        }
        if (request.photoUri != null) {
            photoUrl = request.photoUri;
        }
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> updatePassword(@NonNull String password) {
        if (password == null || password.length() < 6) {
            return Tasks.forException(new Exception(FirebaseAuth.WEAK_PASSWORD));
        }
        this.password = password;
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> updateEmail(@NonNull String email) {
        synchronized (FirebaseAuth.class) {
            if (email != null && FirebaseAuth.key(email).equals(FirebaseAuth.key(this.email))) {
                return Tasks.forResult(null);
            }
            String error = FirebaseAuth.checkNewEmail(email);
            if (error != null) {
                return Tasks.forException(new Exception(error));
            }
            FirebaseAuth.accounts.remove(FirebaseAuth.key(this.email));
            this.email = email.trim();
            FirebaseAuth.accounts.put(FirebaseAuth.key(email), this);
        }
        return Tasks.forResult(null);
    }

    /** Removes the account; every instance signed in as it is signed out. */
    @NonNull
    public Task<Void> delete() {
        // Deleting never asks for a recent sign-in here. The real client can fail with
        // FirebaseAuthRecentLoginRequiredException.
        FirebaseAuth.delete(this);
        return Tasks.forResult(null);
    }
}
