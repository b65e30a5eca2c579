// Stand-in for the Firebase Realtime Database client (in-memory replacement) written for this app: the instance and its one tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One JSON-like tree per process. A node is a String, Long, Double, Boolean or a TreeMap of its
 * children in key order; empty nodes do not exist. Nodes are never changed once in the tree: a write
 * copies the maps along its path, so a snapshot can keep any node as it was when it was taken.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    static final Object LOCK = new Object();
    /**
     * The tree lives only in this process's memory and starts empty; the real database is kept on
     * the server and shared by every client.
     */
    private static Object root;
    private static final List<Query.Registration> registrations = new ArrayList<>();
    private static final List<String> deniedPaths = new ArrayList<>();

    /** Keys that read as 32-bit integers come first, in numeric order, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        // No path characters are checked here. The real client throws DatabaseException for paths
        // containing '.', '#', '$', '[' or ']'.
        return getReference().child(path);
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    /** "a" joined with "/b//c/" gives "a/b/c"; the root is "". */
    static String join(String base, String path) {
        StringBuilder joined = new StringBuilder(base);
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(key);
        }
        return joined.toString();
    }

    static Object get(Object node, String path) {
        if (path.isEmpty()) return node;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A written value as the service keeps it: whole numbers as Long, lists and maps as maps, empty as null. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            boolean whole = number == Math.rint(number) && Math.abs(number) < 9.2e18;
            return whole ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) node.put(String.valueOf(entry.getKey()), child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) node.put(String.valueOf(i), child);
            }
        } else {
            // Any other object is refused here; the real client would store such a class's public
            // fields and getters as children.
            throw new IllegalArgumentException("The database stand-in cannot store a " + value.getClass().getName());
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) return value;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = set(copy.get(keys[index]), keys, index + 1, value);
        if (child == null) copy.remove(keys[index]);
        else copy.put(keys[index], child);
        return copy.isEmpty() ? null : copy;
    }

    /** From now on a write at, above or below this path fails as the service's rules refuse it (for tests). */
    public static void denyWrites(String path) {
        synchronized (LOCK) {
            deniedPaths.add(join("", path));
        }
    }

    private static boolean denied(String path) {
        for (String deniedPath : deniedPaths) {
            if ((path + "/").startsWith(deniedPath + "/") || (deniedPath + "/").startsWith(path + "/") || path.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies every (absolute path, normalized value) as one change, then tells each listener once;
     * writes nothing and gives the error when a path is denied.
     */
    static DatabaseError write(Map<String, Object> values) {
        synchronized (LOCK) {
            for (String path : values.keySet()) {
                if (denied(path)) return DatabaseError.permissionDenied();
            }
            Object before = root;
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                String path = entry.getKey();
                root = set(root, path.isEmpty() ? new String[0] : path.split("/"), 0, entry.getValue());
            }
            for (Query.Registration registration : registrations) {
                registration.changed(before, root);
            }
            return null;
        }
    }

    /** Runs the handler on the location's current value and writes what it leaves, all under the lock. */
    static DataSnapshot transaction(DatabaseReference ref, Transaction.Handler handler, DatabaseError[] error) {
        synchronized (LOCK) {
            MutableData data = new MutableData(get(root, ref.path));
            Transaction.Result result = handler.doTransaction(data);
            if (result.data == null) return null;
            error[0] = write(Collections.singletonMap(ref.path, result.data.value));
            return error[0] == null ? new DataSnapshot(ref, result.data.value) : null;
        }
    }

    static void register(Query.Registration registration) {
        synchronized (LOCK) {
            registrations.add(registration);
            registration.start(root);
        }
    }

    static void unregister(String path, Object listener) {
        synchronized (LOCK) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Query.Registration registration = registrations.get(i);
                if (registration.matches(path, listener)) {
                    registration.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    static void unregister(Query.Registration registration) {
        synchronized (LOCK) {
            registration.active = false;
            registrations.remove(registration);
        }
    }

    /** Every listener call and completion goes to the main thread, after the call that caused it. */
    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
