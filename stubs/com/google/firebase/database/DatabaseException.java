// Stand-in for the Firebase Realtime Database client (in-memory replacement) written for this app: a failed operation as an exception.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
