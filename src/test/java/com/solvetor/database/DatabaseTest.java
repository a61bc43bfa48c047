/*
 * Drives the static Database helpers against the test Realm. Pictures are inserted from file URIs,
 * then selected, removed and read back, checking stored defaults, id assignment, and that removal
 * deletes the image file as well as the record.
 */
package com.solvetor.database;

import android.net.Uri;

import com.solvetor.database.model.PictureModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Creates an empty file in the app's files directory; the assert fails if the name already
     * exists, so each name can be used only once per test.
     */
    private static File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        assertTrue(f.createNewFile());
        return f;
    }

    private static int[] ids(List<PictureModel> pictures) {
        int[] ids = new int[pictures.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = pictures.get(i).getId();
        return ids;
    }

    /** Insert three, select one, remove another, read everything back. */
    @Test
    public void insertSelectRemove() throws Exception {
        // The insert time must fall between these two clock readings, taken before the first
        // insert and after the last.
        long before = Calendar.getInstance().getTimeInMillis();
        File[] files = {image("a.jpg"), image("b.jpg"), image("c.jpg")};
        for (File f : files) Database.insertPicture(Uri.fromFile(f).toString());
        long after = Calendar.getInstance().getTimeInMillis();

        // setSelected changes a managed object, so it needs an open write transaction on the
        // default Realm.
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        Database.getPicture(2).setSelected(true);
        r.commitTransaction();
        Database.removePicture(1);

        assertFalse(files[1].exists());
        assertTrue(files[0].exists() && files[2].exists());
        assertNull(Database.getPicture(1));
        // Ids start at 0 in insert order, so removing id 1 leaves 0 and 2.
        assertEquals("[0, 2]", java.util.Arrays.toString(ids(Database.getPictures())));
        assertEquals("[2]", java.util.Arrays.toString(ids(Database.getSelectedPictures())));
        PictureModel p = Database.getPicture(0);
        assertEquals(Uri.fromFile(files[0]).toString(), p.getImageUri());
        assertEquals(1.0f, p.getZoom(), 0f);
        assertEquals(0.5f, p.getFocusX(), 0f);
        assertEquals(0.5f, p.getFocusY(), 0f);
        assertFalse(p.isSelected());
        assertTrue(p.getLastModificationTimestamp() >= before && p.getLastModificationTimestamp() <= after);
    }

    /** The next id is one past the current max: a removed largest id is given again, a gap is not filled. */
    @Test
    public void nextIdFollowsCurrentMax() throws Exception {
        // Trace: ids 0, 1, 2; removing 2 leaves a max of 1, so the next id is 2; removing 0 leaves
        // a max of 2, so the next is 3, and id 0 stays unused.
        for (int i = 0; i < 3; i++) Database.insertPicture(Uri.fromFile(image(i + ".jpg")).toString());
        Database.removePicture(2);
        assertEquals(2, (int) Database.insertPicture(Uri.fromFile(image("x.jpg")).toString()).getId());
        Database.removePicture(0);
        assertEquals(3, (int) Database.insertPicture(Uri.fromFile(image("y.jpg")).toString()).getId());
        assertEquals("[1, 2, 3]", java.util.Arrays.toString(ids(Database.getPictures())));
    }

    /** A record whose image file is already gone is still removed. */
    @Test
    public void removeWithoutFile() {
        // The URI points to a path that does not exist, so removal finds no file to delete.
        Database.insertPicture(Uri.fromFile(new File("/nonexistent/z.jpg")).toString());
        Database.removePicture(0);
        assertTrue(Database.getPictures().isEmpty());
    }
}
