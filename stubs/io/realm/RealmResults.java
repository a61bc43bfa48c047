// Stands in for Realm (io.realm.RealmResults), which is served but ships Android-only native code, so
// it can't run here. Unlike Realm's live results, this is a snapshot list.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults(Collection<E> items) {
        super(items);
    }

    /** A new list ordered by the field, ascending (nulls first); this one is left unchanged. */
    public RealmResults<E> sort(final String fieldName) {
        RealmResults<E> sorted = new RealmResults<>(this);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) RealmQuery.fieldValue(a, fieldName);
                Object y = RealmQuery.fieldValue(b, fieldName);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return x.compareTo(y);
            }
        });
        return sorted;
    }
}
