// Stand-in for the Firebase Realtime Database client (in-memory replacement) written for this app: the error type.
package com.google.firebase.database;

/** The in-memory tree fails a write only where a test has denied it (FirebaseDatabase.denyWrites). */
public class DatabaseError {

    public static final int PERMISSION_DENIED = -3;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    static DatabaseError permissionDenied() {
        return new DatabaseError(PERMISSION_DENIED, "Permission denied");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
