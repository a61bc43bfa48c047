/*
 * A Realm record for one captured picture: its image URI, last-modified time, selection flag,
 * integer id, zoom and focus. Each public getter and setter goes through a realmGet$/realmSet$
 * pair, and in this class those methods only read or write the plain fields. A RealmObjectProxy
 * subclass, which is what Realm hands back for managed objects, supplies its own accessors. On a
 * managed object, the setters must therefore run inside a write transaction, as Database and
 * CaptureActivity do. A newly constructed object starts with zoom 1 and focus 0.5, 0.5.
 */
package com.solvetor.database.model;

import io.realm.PictureModelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.internal.RealmObjectProxy;

import timber.log.Timber;

public class PictureModel extends RealmObject implements PictureModelRealmProxyInterface {
    private String imageUri;
    private long lastModificationTimestamp;
    private boolean selected;
    /**
     * The index serves the equalTo("id", ...) lookups used by Database.getPicture.
     */
    @Index
    private Integer id;
    private float zoom;
    public float focusX;
    public float focusY;

    public boolean isSelected() {
        return realmGet$selected();
    }

    public void setSelected(boolean selected) {
        realmSet$selected(selected);
    }

    public Integer getId() {
        return realmGet$id();
    }

    public void setId(Integer id) {
        realmSet$id(id);
    }

    public String getImageUri() {
        return realmGet$imageUri();
    }

    public void setImageUri(String imageUri) { realmSet$imageUri(imageUri); }

    public long getLastModificationTimestamp() {
        return realmGet$lastModificationTimestamp();
    }

    public void setLastModificationTimestamp(long lastModificationTimestamp){
        // Each new timestamp is logged at debug level through Timber before it is stored.
        Timber.d("LASTMOD " + lastModificationTimestamp);
        realmSet$lastModificationTimestamp(lastModificationTimestamp);
    }

    public float getZoom() {
        return realmGet$zoom();
    }

    public void setZoom(float zoom) {
        realmSet$zoom(zoom);
    }

    public float getFocusX() {
        return realmGet$focusX();
    }

    public void setFocusX(float focusX) {
        realmSet$focusX(focusX);
    }

    public float getFocusY() {
        return realmGet$focusY();
    }

    public void setFocusY(float focusY) {
        realmSet$focusY(focusY);
    }

    public PictureModel() {
        // A proxy instance gets its Realm context before the default values below are written, so
        // those writes go through the proxy's accessors.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$zoom(1.0f);
        realmSet$focusX(0.5f);
        realmSet$focusY(0.5f);
    }

    /**
     * These accessors touch only the fields, so they take effect only on unmanaged instances.
     */
    @Override
    public float realmGet$focusX() {
        return focusX;
    }

    @Override
    public float realmGet$focusY() {
        return focusY;
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$imageUri() {
        return imageUri;
    }

    @Override
    public long realmGet$lastModificationTimestamp() {
        return lastModificationTimestamp;
    }

    @Override
    public boolean realmGet$selected() {
        return selected;
    }

    @Override
    public float realmGet$zoom() {
        return zoom;
    }

    @Override
    public void realmSet$focusX(float focusX) {
        this.focusX = focusX;
    }

    @Override
    public void realmSet$focusY(float focusY) {
        this.focusY = focusY;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public void realmSet$lastModificationTimestamp(long lastModificationTimestamp) {
        this.lastModificationTimestamp = lastModificationTimestamp;
    }

    @Override
    public void realmSet$selected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void realmSet$zoom(float zoom) {
        this.zoom = zoom;
    }
}
