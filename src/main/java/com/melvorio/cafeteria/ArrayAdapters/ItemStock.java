/*
 * Changes a stock counter in the Firebase Realtime Database through a transaction. Because the
 * change is added to the stored value, concurrent changes from several devices add up instead of
 * overwriting one another.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/** Stock changes of the list adapters, made on the stock the database holds now, not on a row's copy. */
class ItemStock {

    /** Adds change (negative: takes) to an item's CurrentStock node in a transaction; a missing stock counts as 0. */
    static void change(DatabaseReference currentStock, final long change) {
        currentStock.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // currentData may first hold a locally cached guess, or null when nothing is
                // cached yet. Firebase reruns doTransaction with the server's value when the guess
                // was stale, so the committed result rests on the value actually stored.
                Object stock = currentData.getValue();
                // toString and parsing accept a stored Long or a numeric String. For example,
                // stock 5 with change -2 writes 3, and a missing stock with change 4 writes 4.
                currentData.setValue((stock == null ? 0 : Long.valueOf(stock.toString())) + change);
                return Transaction.success(currentData);
            }

            // The outcome is not passed on. Callers get no signal whether the write was committed.
            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
            }
        });
    }
}
