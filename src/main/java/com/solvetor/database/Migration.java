/*
 * A Realm schema migration that makes no changes, whatever the old and new versions are.
 */
package com.solvetor.database;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }

}
