/*
 * Robolectric tests of the review screen on a just-stored JPEG. `open` writes the file, stores it
 * with timestamp 1 and only creates the activity, so the state before loading can be checked;
 * `load` runs the rest of the lifecycle and waits until Save becomes clickable. The tests then
 * check how the preview fits its box, that retake deletes and opens capture, that save rewrites
 * and stamps, the modify and menu hand-off with zoom, that back deletes, and the error dialog when
 * the file cannot be written. `open` sets the fields and the helpers use them.
 */
package com.solvetor.ui.review;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solvetor.R;
import com.solvetor.database.Database;
import com.solvetor.database.model.PictureModel;
import com.solvetor.ui.capture.CaptureActivity;
import com.solvetor.ui.collection.CollectionActivity;
import com.solvetor.ui.edit.EditActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review screen as capture opens it on the picture it has just stored. */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {
    /**
     * The JPEG written by open, decoded again after save.
     */
    private File file;
    private PictureModel picture;
    private ReviewActivity a;
    /**
     * Kept so load can finish the lifecycle that open started with create.
     */
    private ActivityController<ReviewActivity> c;

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void showsThePictureFittedToTheBoxHeightThenRetakeDeletesItAndOpensCapture() throws Exception {
        // A 3:4 portrait picture, 1200 by 1600.
        open("p.jpg", 1200, 1600);
        View[] buttons = {a.btnRetake, a.btnSave, a.btnModify};
        // Until the picture loads, the buttons are not clickable and the progress bar shows.
        for (View b : buttons) assertFalse(b.isClickable());
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        load();
        for (View b : buttons) assertTrue(b.isClickable());
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals(1200, ((BitmapDrawable) a.preview.getDrawable()).getBitmap().getWidth());
        assertEquals(2, a.preview.getMaxZoom(), .001);
        View box = (View) a.preview.getParent();
        // The preview fills the box's height and is three quarters as wide, within 1 px for
        // rounding.
        assertEquals(box.getHeight(), a.preview.getHeight());
        assertEquals(box.getHeight() * 3 / 4, a.preview.getWidth(), 1);
        // Retake deletes the stored picture (id 0) and opens capture.
        click(a.btnRetake);
        assertStarted(CaptureActivity.class);
        assertNull(Database.getPicture(0));
        assertTrue(a.isFinishing());
    }

    /** A box narrower than 3:4 keeps its width. */
    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void saveRewritesTheFileScaledStampsItAndOpensTheCollection() throws Exception {
        // A landscape 1600 by 1200 picture.
        open("p.jpg", 1600, 1200);
        load();
        View box = (View) a.preview.getParent();
        assertEquals(box.getWidth(), a.preview.getWidth());
        // Height is three quarters of the box width, within 1 px.
        assertEquals(box.getWidth() * 3 / 4, a.preview.getHeight(), 1);
        click(a.btnSave);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // Save scales 1600 by 1200 by 0.96 to 1536 by 1152, keeping 4:3.
        assertEquals(1536, saved.getWidth());
        assertEquals(1152, saved.getHeight());
        // Timestamp 1 from open must have been replaced.
        assertTrue(picture.getLastModificationTimestamp() > 1);
        assertStarted(CollectionActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void editAndTheModifyMenuOpenTheEditorWithTheZoomAndBackDeletes() throws Exception {
        open("p.jpg", 1200, 1600);
        load();
        // A zoom and focus that modify should carry over to the stored picture.
        a.preview.setZoom(2, .3f, .4f);
        click(a.btnModify);
        // The first inserted picture has id 0, passed as the "id" extra.
        assertEquals(0, assertStarted(EditActivity.class).getIntExtra("id", -1));
        assertEquals(2, picture.getZoom(), .01);
        assertEquals(.3, picture.getFocusX(), .01);
        assertEquals(.4, picture.getFocusY(), .01);
        // The menu item opens the editor too, and the screen stays open.
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_modify));
        assertStarted(EditActivity.class);
        assertFalse(a.isFinishing());
        // Back deletes the unsaved picture and finishes.
        a.onBackPressed();
        assertNull(Database.getPicture(0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSaveThatCannotWriteShowsTheErrorDialogWhoseOkCloses() throws Exception {
        // The file sits in its own subdirectory so that both can be removed, leaving nowhere to
        // write.
        open("gone/p.jpg", 300, 400);
        load();
        // Both deletes must succeed, or the failing write would not be tested.
        assertTrue(file.delete() && file.getParentFile().delete());
        click(a.btnSave);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.label_unexpected_error), ((TextView) d.getContentView()).getText().toString());
        // The screen stays open until the error dialog's OK.
        assertFalse(a.isFinishing());
        click(d.getActionButton(DialogAction.POSITIVE));
        // OK finishes without starting another screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    /** Stores a w x h JPEG with timestamp 1 and opens the screen on it. */
    private void open(String name, int w, int h) throws Exception {
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Creates the "gone" subdirectory when the name has one.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, out);
        }
        picture = Database.insertPicture("file://" + file.getAbsolutePath());
        Realm.getDefaultInstance().beginTransaction();
        // Realm allows changes to a stored object only inside a write transaction. Timestamp 1 is
        // the baseline save must replace.
        picture.setLastModificationTimestamp(1);
        Realm.getDefaultInstance().commitTransaction();
        // Only create runs, so the tests see the state before loading.
        c = Robolectric.buildActivity(ReviewActivity.class,
                ReviewActivity.newIntent(RuntimeEnvironment.getApplication(), picture.getId())).create();
        a = c.get();
    }

    /** Shows the screen and waits (bounded) for Glide to show the picture, then lets the layout settle. */
    private void load() throws InterruptedException {
        c.start().postCreate(null).resume().visible();
        // Save becoming clickable marks the loaded picture. Up to 2000 rounds of 10 ms run the
        // main looper.
        for (int i = 0; i < 2000 && !a.btnSave.isClickable(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle lets the layout settle before sizes are read.
        shadowOf(getMainLooper()).idle();
    }

    private void click(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private Intent assertStarted(Class<?> c) {
        // Consumes the next started intent and returns it so callers can read its extras.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return next;
    }
}
