/*
 * Static helpers that store and look up picture records in the default Realm. insertPicture
 * creates a record inside one write transaction, gives it the next free id and sets its starting
 * view values. removePicture deletes the image file first and then the record. The query methods
 * return results sorted by id.
 */
package com.solvetor.database;

import android.net.Uri;

import com.solvetor.database.model.PictureModel;

import io.realm.Realm;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class Database {
    /**
     * The next id is one more than the largest stored id, or 0 when the table is empty. For
     * example, stored ids 0 and 3 give 4.
     */
    static private int getAndIncrementId(Realm rLocal, Class clazz) {
        int ret;
        Number maxId = rLocal.where(clazz).max("id");
        if (maxId == null) {
            ret = 0;
        } else {
            ret = maxId.intValue() + 1;
        }
        return ret;
    }

    static public PictureModel insertPicture(String imageUri) {
        Realm r = Realm.getDefaultInstance();

        r.beginTransaction();
        PictureModel p = r.createObject(PictureModel.class);
        p.setId(getAndIncrementId(r, PictureModel.class));
        p.setImageUri(imageUri);
        p.setLastModificationTimestamp(Calendar.getInstance().getTimeInMillis());
        // These are the same starting zoom and focus values that the PictureModel constructor
        // sets.
        p.setZoom(1.0f);
        p.setFocusX(0.5f);
        p.setFocusY(0.5f);
        r.commitTransaction();

        return p;
    }

    static public void removePicture(int id) {
        // The id must belong to a stored picture, because getPicture returns null when nothing
        // matches.
        PictureModel p = getPicture(id);
        // Stored image URIs are "file://" URIs; resolve them to a filesystem path
        String path = Uri.parse(p.getImageUri()).getPath();
        // If the parsed URI yields no path, the raw stored string is used as the file path
        // instead.
        File f = new File(path != null ? path : p.getImageUri());
        if (f.exists()) {
            f.delete();
        }
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        // After this call the object is no longer valid, so the image URI has to be read before
        // it.
        p.deleteFromRealm();
        r.commitTransaction();
        r.close();
    }

    static public List<PictureModel> getPictures() {
        Realm r = Realm.getDefaultInstance();
        // Ids only grow, so sorting by id gives the pictures in insertion order.
        return r.where(PictureModel.class).findAll().sort("id");
    }

    static public List<PictureModel> getSelectedPictures() {
        Realm r = Realm.getDefaultInstance();
        return r.where(PictureModel.class).equalTo("selected", true).findAll().sort("id");
    }

    static public PictureModel getPicture(int id) {
        Realm r = Realm.getDefaultInstance();
        // findFirst returns null when no record has this id.
        return r.where(PictureModel.class).equalTo("id", id).findFirst();
    }
}
