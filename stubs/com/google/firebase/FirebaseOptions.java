// Stand-in for Firebase core (FirebaseOptions), written for this app: the settings a secondary FirebaseApp is built with.
package com.google.firebase;

import androidx.annotation.NonNull;

public class FirebaseOptions {

    private final String apiKey;
    private final String applicationId;
    private final String databaseUrl;

    private FirebaseOptions(String apiKey, String applicationId, String databaseUrl) {
        this.apiKey = apiKey;
        this.applicationId = applicationId;
        this.databaseUrl = databaseUrl;
    }

    public static class Builder {

        private String apiKey;
        private String applicationId;
        private String databaseUrl;

        @NonNull
        public Builder setApiKey(@NonNull String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        @NonNull
        public Builder setApplicationId(@NonNull String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        @NonNull
        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        @NonNull
        public FirebaseOptions build() {
            // build checks nothing here; the real builder throws when no application ID has been
            // set.
            return new FirebaseOptions(apiKey, applicationId, databaseUrl);
        }
    }
}
