// Stands in for Realm (io.realm.annotations.Index), which is served but ships Android-only native
// code, so it can't run here. The in-memory store keeps no index; the annotation only marks the field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Index {
}
