// Stand-in for the Firebase Realtime Database client (in-memory replacement) written for this app: a location and its writes.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Writes apply to the in-memory tree at once; listeners and completion listeners hear of them later, on the main thread. */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path);
    }

    /** A path below this one; "a/b" goes two levels down. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.join(this.path, path));
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        // The task is complete on return and fails only for a denied path; the real task completes
        // once the server confirms the write.
        return result(FirebaseDatabase.write(Collections.singletonMap(path, FirebaseDatabase.normalize(value))));
    }

    public void setValue(Object value, CompletionListener listener) {
        complete(listener, FirebaseDatabase.write(Collections.singletonMap(path, FirebaseDatabase.normalize(value))));
    }

    /** Each key is a path below this one; all of them land as one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return result(FirebaseDatabase.write(values(update)));
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        complete(listener, FirebaseDatabase.write(values(update)));
    }

    private Map<String, Object> values(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(FirebaseDatabase.join(path, entry.getKey()), FirebaseDatabase.normalize(entry.getValue()));
        }
        return values;
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Runs the handler at once on the current value; onComplete follows on the main thread. */
    public void runTransaction(Transaction.Handler handler) {
        DatabaseError[] error = new DatabaseError[1];
        // The handler runs exactly once, under the lock, on the calling thread. The real client
        // may run it several times on newer values and off the calling thread.
        DataSnapshot committed = FirebaseDatabase.transaction(this, handler, error);
        FirebaseDatabase.post(() -> handler.onComplete(error[0], committed != null, committed));
    }

    private static Task<Void> result(DatabaseError error) {
        return error == null ? Tasks.forResult(null) : Tasks.forException(error.toException());
    }

    private void complete(final CompletionListener listener, DatabaseError error) {
        FirebaseDatabase.post(() -> listener.onComplete(error, this));
    }
}
