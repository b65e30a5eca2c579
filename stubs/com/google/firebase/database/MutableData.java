// Stand-in for the Firebase Realtime Database client (in-memory replacement) written for this app: the value a transaction reads and sets.
package com.google.firebase.database;

/** The node at a transaction's location as it stands now; what setValue leaves is written if the handler succeeds. */
public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    /** As DataSnapshot.getValue(): String, Long, Double, Boolean or a map; null when nothing is there. */
    public Object getValue() {
        return new DataSnapshot(null, value).getValue();
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.normalize(value);
    }
}
