// Stand-in for Firebase Authentication (AuthResult), written for this app: the result of a sign-in or a new account, holding its user.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

/**
 * The real interface also has getAdditionalUserInfo and getCredential.
 */
public interface AuthResult {

    @Nullable
    FirebaseUser getUser();
}
