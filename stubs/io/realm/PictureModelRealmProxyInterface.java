// Stands in for Realm (io.realm.PictureModelRealmProxyInterface, made by Realm's annotation
// processor), which is served but ships Android-only native code, so it can't run here.
package io.realm;

public interface PictureModelRealmProxyInterface {
    String realmGet$imageUri();
    void realmSet$imageUri(String value);
    long realmGet$lastModificationTimestamp();
    void realmSet$lastModificationTimestamp(long value);
    boolean realmGet$selected();
    void realmSet$selected(boolean value);
    Integer realmGet$id();
    void realmSet$id(Integer value);
    float realmGet$zoom();
    void realmSet$zoom(float value);
    float realmGet$focusX();
    void realmSet$focusX(float value);
    float realmGet$focusY();
    void realmSet$focusY(float value);
}
