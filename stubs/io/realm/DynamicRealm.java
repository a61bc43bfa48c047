// Stands in for Realm (io.realm.DynamicRealm), which is served but ships Android-only native code, so
// it can't run here. The in-memory store has no old schema, so no migration is ever handed one.
package io.realm;

public class DynamicRealm {
}
