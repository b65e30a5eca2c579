// Stand-in for the Firebase Realtime Database client (in-memory replacement) written for this app: transactions.
package com.google.firebase.database;

/** A read-and-write of one location that no other write can come between. */
public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    private Transaction() {
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }

    public static Result abort() {
        return new Result(null);
    }
}
