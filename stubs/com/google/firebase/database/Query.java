// Stand-in for the Firebase Realtime Database client (in-memory replacement) written for this app: queries and listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A location, optionally ordered by key, value or a child's value. */
public class Query {

    private static final int BY_KEY = 1;
    private static final int BY_VALUE = 2;
    private static final int BY_CHILD = 3;

    final String path;
    private final int orderBy;
    private final String orderChild;

    Query(String path) {
        this(path, 0, null);
    }

    private Query(String path, int orderBy, String orderChild) {
        this.path = path;
        this.orderBy = orderBy;
        this.orderChild = orderChild;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, BY_CHILD, FirebaseDatabase.join("", path));
    }

    public Query orderByKey() {
        return new Query(path, BY_KEY, null);
    }

    public Query orderByValue() {
        return new Query(path, BY_VALUE, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.register(new Registration(this, listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.register(new Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.register(new Registration(this, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        FirebaseDatabase.unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        FirebaseDatabase.unregister(path, listener);
    }

    private DatabaseReference location() {
        return new DatabaseReference(path);
    }

    /** What this query sees of a tree: the node itself, or its matching children in the query's order. */
    @SuppressWarnings("unchecked")
    private Object view(Object tree) {
        Object node = FirebaseDatabase.get(tree, path);
        if (orderBy == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, (a, b) -> {
            int order = orderBy == BY_KEY ? 0 : compareValues(rank(a), rank(b));
            return order != 0 ? order : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> matching = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) matching.put(child.getKey(), child.getValue());
        return matching.isEmpty() ? null : matching;
    }

    private Object rank(Map.Entry<String, Object> child) {
        if (orderBy == BY_VALUE) return child.getValue();
        if (orderBy == BY_CHILD) return FirebaseDatabase.get(child.getValue(), orderChild);
        return null;
    }

    /** Missing values first, then false, true, numbers, text, and objects (which rank alike). */
    private static int compareValues(Object a, Object b) {
        int kind = Integer.compare(kind(a), kind(b));
        if (kind != 0) return kind;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int kind(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    /** One attached listener; events are posted to the main thread and skipped once it is removed. */
    static final class Registration {
        private final Query query;
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private final boolean once;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        boolean matches(String path, Object listener) {
            return query.path.equals(path) && (listener == valueListener || listener == childListener);
        }

        void start(Object tree) {
            Object now = query.view(tree);
            if (valueListener != null) {
                postValue(now);
                return;
            }
            String previous = null;
            for (Map.Entry<String, Object> child : children(now).entrySet()) {
                postChild(0, child.getKey(), child.getValue(), previous);
                previous = child.getKey();
            }
        }

        /**
         * This stub only ever posts added, changed and removed child events, never onChildMoved,
         * unlike Firebase, which calls onChildMoved when a change shifts a child's place in an
         * ordered query.
         */
        void changed(Object before, Object after) {
            if (once) return;
            Object old = query.view(before);
            Object now = query.view(after);
            if (Objects.equals(old, now)) return;
            if (valueListener != null) {
                postValue(now);
                return;
            }
            Map<String, Object> oldChildren = children(old);
            Map<String, Object> newChildren = children(now);
            for (Map.Entry<String, Object> child : oldChildren.entrySet()) {
                if (!newChildren.containsKey(child.getKey())) postChild(2, child.getKey(), child.getValue(), null);
            }
            String previous = null;
            for (Map.Entry<String, Object> child : newChildren.entrySet()) {
                if (!oldChildren.containsKey(child.getKey())) postChild(0, child.getKey(), child.getValue(), previous);
                previous = child.getKey();
            }
            previous = null;
            for (Map.Entry<String, Object> child : newChildren.entrySet()) {
                Object was = oldChildren.get(child.getKey());
                if (was != null && !was.equals(child.getValue())) postChild(1, child.getKey(), child.getValue(), previous);
                previous = child.getKey();
            }
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> children(Object node) {
            return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
        }

        private void postValue(Object node) {
            final DataSnapshot snapshot = new DataSnapshot(query.location(), node);
            FirebaseDatabase.post(() -> {
                if (!active) return;
                if (once) FirebaseDatabase.unregister(this);
                // Nothing here ever calls onCancelled, since the listeners are private to this
                // class, unlike Firebase, which calls onCancelled when a read is denied.
                valueListener.onDataChange(snapshot);
            });
        }

        /** kind: 0 added, 1 changed, 2 removed. */
        private void postChild(int kind, String key, Object node, String previous) {
            final DataSnapshot snapshot = new DataSnapshot(query.location().child(key), node);
            FirebaseDatabase.post(() -> {
                if (!active) return;
                if (kind == 0) childListener.onChildAdded(snapshot, previous);
                else if (kind == 1) childListener.onChildChanged(snapshot, previous);
                else childListener.onChildRemoved(snapshot);
            });
        }
    }
}
