// Stand-in for the Firebase Realtime Database client (in-memory replacement) written for this app: the error type.
package com.google.firebase.database;

/** The in-memory tree never fails or refuses a listener, so no error is ever made; callers only name the type. */
public class DatabaseError {

    private DatabaseError() {
    }
}
