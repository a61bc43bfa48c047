/*
 * Robolectric tests drive the edit screen from load to save. Each test writes a white JPEG, stores
 * it as a picture with a chosen zoom and focus, builds the activity on its id and pumps the main
 * looper until Glide hands over the drawable. Strokes are built as MotionEvent sequences: helpers
 * map image points through the view's image matrix so lines land on known rows, and results are
 * read from the edited bitmap or the rewritten file. `open` sets the fields `file`, `picture` and
 * `a`, so it must run before `load`, `click`, `strokeAt` or `pixel`.
 */
package com.solvetor.ui.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.CustomColorChooserDialog.DrawType;
import com.bumptech.glide.Glide;
import com.solvetor.R;
import com.solvetor.database.Database;
import com.solvetor.database.model.PictureModel;
import com.solvetor.ui.collection.CollectionActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The edit screen: the tool and colour chooser, drawing, undo and save; also a stroke at zoom 2. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * RED is the colour a stroke is expected to leave before any colour is chosen; BLUE is picked
     * for the marker. Only RGB is compared, within a tolerance, by assertColor.
     */
    private static final int RED = 0xfff00000, BLUE = 0xff0000ff;
    /**
     * Set by open; read back after save or cancel to check what was written.
     */
    private File file;
    /**
     * The stored picture, whose zoom, focus and timestamp are checked after save or cancel.
     */
    private PictureModel picture;
    /**
     * The activity under test, set by open before its start and resume.
     */
    private EditActivity a;

    @After
    public void tearDown() {
        // Resets Glide's global instance so each test starts with a fresh one and no load from an
        // earlier test is still pending.
        Glide.tearDown();
    }

    @Test
    public void loadsAtStoredZoomWithButtonsThenTogglesModesAndDrawsUnderTheFinger() throws Exception {
        // Only created, not started, so the state before the picture arrives can be checked:
        // buttons not clickable and the progress bar showing.
        ActivityController<EditActivity> c = open(300, 400, 2, .3f, .4f);
        View[] buttons = {a.btnUndo, a.btnDraw, a.btnCrop, a.btnSave};
        for (View b : buttons) assertFalse(b.isClickable());
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        load(c);
        for (View b : buttons) assertTrue(b.isClickable());
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals(View.VISIBLE, a.draw.getVisibility());
        // Zoom and focus come from the stored picture, not from a fitted default.
        assertEquals(2, a.draw.getCurrentZoom(), .01);
        assertEquals(.3, a.draw.getScrollPosition().x, .01);
        assertEquals(.4, a.draw.getScrollPosition().y, .01);
        // The screen opens in crop mode: draw off, crop selected.
        assertModes(false);
        click(a.btnDraw);
        assertModes(true);
        // The view centre shows image point (.3, .4) of 300x400.
        float x = a.draw.getWidth() / 2f, y = a.draw.getHeight() / 2f;
        stroke(x - 60, x + 60, y);
        Bitmap edited = a.draw.getEditedImage();
        assertColor(RED, edited.getPixel(90, 160));
        // (150, 200) is well off the stroke row, so it must stay white.
        assertColor(Color.WHITE, edited.getPixel(150, 200));
        // Crop and draw are exclusive, so choosing crop turns draw mode off.
        click(a.btnCrop);
        assertModes(false);
    }

    @Test
    public void toolsPaintInTheirWayUndoGoesBackTenStrokesAndCancelWritesNothing() throws Exception {
        // Zoom 1 at the centre, so strokeAt can work in image rows.
        load(open(300, 400, 1, .5f, .5f));
        // Snapshot of the file so the test can prove cancel left it unchanged.
        byte[] before = Files.readAllBytes(file.toPath());
        click(a.btnDraw);
        // First stroke with the default tool, on row 100.
        strokeAt(100);
        choose(DrawType.MARKER, BLUE);
        // Icons are compared by one pixel (see art), which is enough to tell the marker from the
        // eraser.
        assertEquals(art(R.drawable.ic_marker), art(a.pencil.getDrawable()));
        assertEquals(BLUE, ((ColorDrawable) a.pencilColor.getDrawable()).getColor());
        assertEquals(View.VISIBLE, a.pencilColor.getVisibility());
        strokeAt(300);
        // The eraser takes no colour, so its swatch is hidden.
        choose(DrawType.ERASER, null);
        assertEquals(art(R.drawable.ic_eraser), art(a.pencil.getDrawable()));
        assertEquals(View.INVISIBLE, a.pencilColor.getVisibility());
        // The eraser paints row 100 back to white over the first red stroke.
        strokeAt(100);
        assertColor(Color.WHITE, pixel(100));
        // 0xff7f7fff is what blue at about half opacity blended over white gives: red and green
        // drop from 0xff to 0x7f, and blue stays full.
        assertColor(0xff7f7fff, pixel(300));
        // Undo removes only the eraser stroke, so row 100 is red again.
        click(a.btnUndo);
        assertColor(RED, pixel(100));
        // Nine more make eleven: the first stroke is fixed, eleven undos take back the other ten.
        for (int i = 0; i < 9; i++) strokeAt(200);
        for (int i = 0; i < 11; i++) click(a.btnUndo);
        // Row 100 keeps the first stroke, which undo never removes.
        assertColor(RED, pixel(100));
        // Row 300 is white again because the marker stroke was among the ten undone.
        assertColor(Color.WHITE, pixel(300));
        click(a.findViewById(R.id.btn_cancel));
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Cancel neither rewrites the file nor touches the timestamp set to 1 in open.
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
        assertEquals(1, picture.getLastModificationTimestamp());
    }

    @Test
    public void saveWritesTheMergedImageScaledResetsZoomAndOpensTheCollection() throws Exception {
        // A 4:3 image large enough that save scales it down. The centre of the view at focus (.3,
        // .4) is image point (480, 480).
        load(open(1600, 1200, 2, .3f, .4f));
        click(a.btnDraw);
        stroke(a.draw.getWidth() / 2f - 40, a.draw.getWidth() / 2f + 40, a.draw.getHeight() / 2f);
        click(a.btnSave);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // 1536 by 1152 is 1600 by 1200 scaled by 0.96, so the aspect ratio is kept.
        assertEquals(1536, saved.getWidth());
        assertEquals(1152, saved.getHeight());
        // Image point (480, 480) scaled by 1536/1600 on both axes.
        assertColor(RED, saved.getPixel(461, 461));
        assertColor(Color.WHITE, saved.getPixel(1000, 1000));
        // After save the stored view is reset to zoom 1 centred, not the zoom used while drawing.
        assertEquals(1, picture.getZoom(), 0);
        assertEquals(.5, picture.getFocusX(), 0);
        assertEquals(.5, picture.getFocusY(), 0);
        // The timestamp was set to 1 in open, so any later write shows up as larger.
        assertTrue(picture.getLastModificationTimestamp() > 1);
        assertEquals(CollectionActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** A drag of one step past the tolerance shows; a stroke cut short by a second finger stays when the next one starts. */
    @Test
    public void shortAndInterruptedStrokesStayDrawn() throws Exception {
        load(open(300, 400, 1, .5f, .5f));
        click(a.btnDraw);
        // Image points: row 100 from x 90 to 210, then row 300 over the same span, mapped together
        // into view coordinates.
        float[] p = {90, 100, 210, 100, 90, 300, 210, 300};
        a.draw.getImageMatrix().mapPoints(p);
        // Down, a single move and up: the shortest drag that still has to leave a line on row 100.
        a.draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        a.draw.dispatchTouchEvent(MotionEvent.obtain(0, 16, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        a.draw.dispatchTouchEvent(MotionEvent.obtain(0, 32, MotionEvent.ACTION_UP, p[2], p[3], 0));
        assertColor(RED, pixel(100));
        // Second stroke on row 300: six moves reach the end point, and no up follows.
        a.draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[4], p[5], 0));
        for (int i = 1; i <= 6; i++) {
            a.draw.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, MotionEvent.ACTION_MOVE, p[4] + (p[6] - p[4]) * i / 6, p[5], 0));
        }
        // Two pointers with ids 0 and 1, both on row 300. Pointer 0 sits at the stroke's end.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = p[6];
        at[0].y = at[1].y = p[7];
        // ACTION_POINTER_DOWN carrying pointer index 1 in the index bits: a second finger lands
        // mid-stroke.
        a.draw.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // A second finger drops draw mode, so the cut stroke must survive the switch.
        assertFalse(a.draw.isDrawMode());
        click(a.btnDraw);
        // The next stroke begins, and row 300 still has to show the cut one.
        strokeAt(200);
        assertColor(RED, pixel(300));
    }

    /** Stores a white w x h JPEG as a picture with the given zoom and focus and creates the screen on it. */
    private ActivityController<EditActivity> open(int w, int h, float zoom, float fx, float fy) throws Exception {
        // The image starts all white, so any painted pixel differs clearly from the background.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written at quality 100 as JPEG, so colours come back close but not exact;
            // assertColor allows for that.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The picture is stored by a file URI to the JPEG just written.
        picture = Database.insertPicture("file://" + file.getAbsolutePath());
        // Realm only allows changes to a stored object inside a write transaction, so the setters
        // are wrapped in begin and commit.
        Realm.getDefaultInstance().beginTransaction();
        picture.setZoom(zoom);
        picture.setFocusX(fx);
        picture.setFocusY(fy);
        // A timestamp of 1 is the baseline that the save and cancel tests compare against.
        picture.setLastModificationTimestamp(1);
        Realm.getDefaultInstance().commitTransaction();
        // Only create runs here; load runs the rest of the lifecycle so tests can inspect the
        // screen before the picture loads.
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class,
                EditActivity.newIntent(RuntimeEnvironment.getApplication(), picture.getId())).create();
        a = c.get();
        return c;
    }

    /** Shows the screen and waits (bounded) for Glide to deliver the picture. */
    private void load(ActivityController<EditActivity> c) throws InterruptedException {
        // The remaining lifecycle steps come in order, making the view visible and laid out so
        // Glide can load into it.
        c.start().postCreate(null).resume().visible();
        // At most 2000 rounds of 10 ms, about 20 s. Each round runs Glide's callbacks posted to
        // the main looper.
        for (int i = 0; i < 2000 && a.draw.getDrawable() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs work posted after the drawable was set, such as enabling the buttons.
        shadowOf(getMainLooper()).idle();
    }

    private void click(View v) {
        // Work that the click posts runs before the test checks the result.
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void assertModes(boolean draw) {
        // Draw mode and the selected states of the two buttons must agree, with crop selected
        // exactly when draw is not.
        assertEquals(draw, a.draw.isDrawMode());
        assertEquals(draw, a.btnDraw.isSelected());
        assertEquals(!draw, a.btnCrop.isSelected());
    }

    /** A tap on draw (in draw mode) opens the chooser; picks the tool, the colour, then Done. */
    private void choose(DrawType type, Integer color) {
        // The chooser is found through its fragment tag, then its MaterialDialog is used directly.
        click(a.btnDraw);
        MaterialDialog d = (MaterialDialog) ((DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("[MD_COLOR_CHOOSER]")).getDialog();
        // Tool views are tagged by their DrawType and colour swatches by their Integer colour. A
        // null colour skips the colour pick, as for the eraser.
        d.getCustomView().findViewWithTag(type).performClick();
        if (color != null) d.getCustomView().findViewWithTag(color).performClick();
        click(d.getActionButton(DialogAction.POSITIVE));
    }

    /**
     * Takes a resource id or a drawable and returns the pixel at (12, 12) as a cheap fingerprint
     * to compare icons.
     */
    private int art(Object drawable) {
        if (drawable instanceof Integer) drawable = a.getDrawable((Integer) drawable);
        return ((BitmapDrawable) drawable).getBitmap().getPixel(12, 12);
    }

    /** A stroke along image row y from x 90 to 210 (the image is not zoomed). */
    private void strokeAt(float y) {
        // Row y from x 90 to 210 covers x 150, the column that pixel reads.
        float[] p = {90, y, 210, y};
        a.draw.getImageMatrix().mapPoints(p);
        stroke(p[0], p[2], p[1]);
    }

    private int pixel(int y) {
        // Column 150 is the middle of the 300 px wide test image.
        return a.draw.getEditedImage().getPixel(150, y);
    }

    private void stroke(float x0, float x1, float y) {
        // A down, 12 moves spaced 16 ms apart in equal steps from x0 to x1, and an up at 300 ms,
        // all on one row.
        a.draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 12; i++) {
            a.draw.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 12, y, 0));
        }
        a.draw.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /**
     * Alpha is ignored and each channel may differ by up to 12. On failure the message shows the
     * actual colour in hex.
     */
    private static void assertColor(int expected, int actual) {
        int[] e = {Color.red(expected), Color.green(expected), Color.blue(expected)};
        int[] g = {Color.red(actual), Color.green(actual), Color.blue(actual)};
        for (int i = 0; i < 3; i++) {
            assertTrue(Integer.toHexString(actual), Math.abs(e[i] - g[i]) <= 12);
        }
    }
}
