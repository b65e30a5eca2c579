// Stand-in for Firebase Authentication (UserProfileChangeRequest), written for this app: the display name and photo a FirebaseUser's profile is changed to.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserProfileChangeRequest {

    final String displayName;
    final Uri photoUri;

    private UserProfileChangeRequest(String displayName, Uri photoUri) {
        this.displayName = displayName;
        this.photoUri = photoUri;
    }

    public static class Builder {

        private String displayName;
        private Uri photoUri;

        @NonNull
        public Builder setDisplayName(@Nullable String displayName) {
            // Null here is the same as never calling the setter; the real builder records it so
            // that the name is removed.
            this.displayName = displayName;
            return this;
        }

        @NonNull
        public Builder setPhotoUri(@Nullable Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        @NonNull
        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, photoUri);
        }
    }
}
