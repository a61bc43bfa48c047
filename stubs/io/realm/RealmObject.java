// Stands in for Realm (io.realm.RealmObject), which is served but ships Android-only native code, so
// it can't run here. Models keep their values in their own fields; the store holds the objects.
package io.realm;

public abstract class RealmObject {
    /** Removes this object from the store; like Realm, only inside a write transaction. */
    public final void deleteFromRealm() {
        Realm.checkInTransaction();
        // Identity, not equals: a model could define equals on its values.
        for (int i = 0; i < Realm.STORE.size(); i++) {
            if (Realm.STORE.get(i) == this) {
                Realm.STORE.remove(i);
                return;
            }
        }
        throw new IllegalStateException("Object is not in the Realm");
    }
}
