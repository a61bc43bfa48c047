// Stands in for Realm (io.realm.RealmMigration), which is served but ships Android-only native code,
// so it can't run here.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
