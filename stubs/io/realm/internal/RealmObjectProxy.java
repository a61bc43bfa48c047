// Stands in for Realm (io.realm.internal.RealmObjectProxy), which is served but ships Android-only
// native code, so it can't run here. No proxies are made here: stored objects are the models themselves.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
