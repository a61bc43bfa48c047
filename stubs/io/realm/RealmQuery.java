// Stands in for Realm (io.realm.RealmQuery), which is served but ships Android-only native code, so
// it can't run here. Conditions read the model's fields by name through reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> matches = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        for (RealmObject o : Realm.STORE) {
            if (clazz.isInstance(o)) {
                matches.add(clazz.cast(o));
            }
        }
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return keepEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return keepEqual(fieldName, value);
    }

    private RealmQuery<E> keepEqual(String fieldName, Object value) {
        for (int i = matches.size() - 1; i >= 0; i--) {
            if (!Objects.equals(fieldValue(matches.get(i), fieldName), value)) {
                matches.remove(i);
            }
        }
        return this;
    }

    /** The largest non-null value of a numeric field, or null when nothing matches. */
    @SuppressWarnings("unchecked")
    public Number max(String fieldName) {
        Number max = null;
        for (E o : matches) {
            Number n = (Number) fieldValue(o, fieldName);
            if (n != null && (max == null || ((Comparable<Object>) n).compareTo(max) > 0)) {
                max = n;
            }
        }
        return max;
    }

    /** A snapshot in store (insertion) order; callers load the list again after a change. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(matches);
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    /** Reads a field by name from the object's class or one of its superclasses. */
    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in "
                + object.getClass().getName());
    }
}
