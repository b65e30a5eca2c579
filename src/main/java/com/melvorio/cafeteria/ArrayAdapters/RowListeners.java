/*
 * Ties database listeners to the list row views that show an item. When an adapter binds a row, it
 * calls Rows.of(row). That call releases whatever the view kept from its previous item, puts a
 * fresh RowListeners in the view's tag and records the view. Each keep call then registers a
 * listener and remembers it with its query. The owning screen calls Rows.release once to remove
 * every listener of every bound row.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.view.View;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The database listeners a list row holds for the item it shows, kept in the row view's tag. A
 * recycled row removes them before it is bound again, so a row has one set, for its own item.
 * An adapter hands them out through its Rows, so that its screen releases them all when it goes.
 */
public class RowListeners {

    /** The rows one adapter has bound. */
    public static class Rows {
        /**
         * A set, because a recycled view passes through of again on each bind. It is stored once,
         * and its tag always holds its latest RowListeners.
         */
        private final Set<View> rows = new HashSet<>();

        RowListeners of(View row) {
            rows.add(row);
            return RowListeners.of(row);
        }

        /** Removes the listeners of every row bound; for the screen's onDestroyView / onDestroy. */
        public void release() {
            // The cast holds for every stored view, because of() gave each one a RowListeners tag.
            for (View row : rows) {
                ((RowListeners) row.getTag()).release();
            }
        }
    }

    /**
     * Parallel lists: the listener at index i was added to the query at index i, so release
     * removes each listener from the query it was added to.
     */
    private final List<Query> queries = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();

    /** Removes what row kept from its last bind and gives it an empty set for this one. */
    static RowListeners of(View row) {
        if (row.getTag() instanceof RowListeners) {
            ((RowListeners) row.getTag()).release();
        }
        RowListeners kept = new RowListeners();
        row.setTag(kept);
        return kept;
    }

    /**
     * Returns what addValueEventListener returns, which is the listener passed in, so callers can
     * register and keep a listener in one expression.
     */
    ValueEventListener keep(Query query, ValueEventListener listener) {
        queries.add(query);
        listeners.add(listener);
        return query.addValueEventListener(listener);
    }

    ChildEventListener keep(Query query, ChildEventListener listener) {
        queries.add(query);
        listeners.add(listener);
        return query.addChildEventListener(listener);
    }

    /**
     * Only Object is stored, so the instanceof test picks the removeEventListener overload that
     * matches how the listener was added.
     */
    private void release() {
        for (int i = 0; i < queries.size(); i++) {
            if (listeners.get(i) instanceof ValueEventListener) {
                queries.get(i).removeEventListener((ValueEventListener) listeners.get(i));
            } else {
                queries.get(i).removeEventListener((ChildEventListener) listeners.get(i));
            }
        }
    }
}
