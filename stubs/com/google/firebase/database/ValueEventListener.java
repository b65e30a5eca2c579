// Stand-in for the Firebase Realtime Database client (in-memory replacement) written for this app: value listener.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
