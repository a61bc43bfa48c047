/*
 * Robolectric tests of the pages screen opened on one stored picture. `open` writes JPEGs and
 * inserts them, then builds the activity. `swipe` sends a synthetic drag to the pager and draws
 * two frames so it settles, and `page` waits for the current page's preview to load. Tests check
 * each page's fitted image and maximum zoom, panning of a zoomed page, the picture id and stored
 * zoom passed to the editor by modify, and delete with confirmation, including removing the last
 * picture. `time` gives each swipe its own later event times.
 */
package com.solvetor.ui.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solvetor.R;
import com.solvetor.database.Database;
import com.solvetor.database.model.PictureModel;
import com.solvetor.ui.edit.EditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages screen as the collection opens it on a tapped picture. */
@RunWith(RobolectricTestRunner.class)
public class PagesActivityTest {
    /**
     * The activity under test, set by open.
     */
    private PagesActivity a;
    /**
     * Event clock shared by all swipes, raised each time so gestures never overlap in time.
     */
    private long time;

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void swipesFromTheChosenPictureAZoomedPagePansModifyTakesItsZoomAndCloseFinishes() throws Exception {
        // Three pictures 300, 1800 and 330 wide, opened on the 1800 wide one at index 1.
        open(1, 300, 1800, 330);
        assertPage(1, 1800, 3);
        // A negative dx is a leftward drag, which moves to the next page.
        swipe(-200);
        assertPage(2, 330, 2.5f);
        swipe(200);
        swipe(200);
        assertPage(0, 300, 2.5f);
        // Zoom page 0 to 2 at its centre, so the next drag pans instead of turning the page.
        page().preview.setZoom(2, .5f, .5f);
        swipe(-200);
        // The left drag pans the zoomed image and the pager stays on page 0.
        assertEquals(0, a.viewPager.getCurrentItem());
        // Panned to the right edge: 160 of the 549 px the image is wide at zoom 2 are right of the centre.
        assertEquals(1 - 160 / 549f, page().preview.getScrollPosition().x, .01);
        // Modify opens the editor on picture id 0.
        assertEquals(0, modify());
        PictureModel p = Database.getPicture(0);
        // The editor hand-off stores the page's current zoom and panned focus on the picture.
        assertEquals(2, p.getZoom(), .01);
        assertEquals(1 - 160 / 549f, p.getFocusX(), .01);
        assertEquals(.5, p.getFocusY(), .01);
        click(R.id.btn_close);
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteAfterConfirmationMovesBackOrStaysAndClosesOnTheLast() throws Exception {
        // Opened on the last of three pictures, index 2.
        open(2, 30, 31, 32);
        // Deleting the last page moves back to the one before.
        delete();
        assertNull(Database.getPicture(2));
        assertPage(1, 31, 2.5f);
        swipe(200);
        // Deleting page 0 stays on index 0, which now shows picture 1 (width 31).
        delete();
        assertPage(0, 31, 2.5f);
        assertFalse(a.isFinishing());
        // The only remaining picture has id 1.
        assertEquals(1, modify());
        // Deleting the final picture closes the screen.
        delete();
        assertTrue(Database.getPictures().isEmpty());
        assertTrue(a.isFinishing());
    }

    /** Stores 3:4 JPEGs of the given widths (ids 0, 1, ...) and opens the screen on picture `on`. */
    private void open(int on, int... widths) throws Exception {
        for (int i = 0; i < widths.length; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Height is width * 4 / 3, so the pictures are 3:4 portrait. The bitmaps are left
                // blank; only their sizes matter.
                Bitmap.createBitmap(widths[i], widths[i] * 4 / 3, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Database.insertPicture("file://" + f.getAbsolutePath());
        }
        // setup() runs the whole lifecycle, so the pager is laid out on return.
        a = Robolectric.buildActivity(PagesActivity.class,
                PagesActivity.newIntent(RuntimeEnvironment.getApplication(), on)).setup().get();
    }

    /** The current page, once Glide has shown its picture (bounded wait). */
    private PageFragment page() throws InterruptedException {
        // The fragment may not have its view or image yet. Up to 2000 rounds of 10 ms run the main
        // looper until both exist.
        PageFragment f = (PageFragment) a.adapter.getItem(a.viewPager.getCurrentItem());
        for (int i = 0; i < 2000 && (f.preview == null || f.preview.getDrawable() == null); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return f;
    }

    /** Page `index` is current and shows, fitted, the picture of that width with the given max zoom. */
    private void assertPage(int index, int width, float maxZoom) throws InterruptedException {
        assertEquals(index, a.viewPager.getCurrentItem());
        PageFragment f = page();
        // The loaded bitmap has the file's width, so it is not scaled down on loading.
        assertEquals(width, ((BitmapDrawable) f.preview.getDrawable()).getBitmap().getWidth());
        assertEquals(maxZoom, f.preview.getMaxZoom(), .001);
        // Fitted means the current zoom is exactly 1.
        assertEquals(1, f.preview.getCurrentZoom(), 0);
    }

    /** A quick horizontal drag by dx across the pager's middle. */
    private void swipe(float dx) {
        // The drag is centred on x 160: for dx -200 it runs from 260 to 60.
        float x = 160 - dx / 2, y = a.viewPager.getHeight() / 2f;
        // Each swipe starts 1000 ms after the last, so its down time is new.
        long down = time += 1000;
        // Step 0 is down, steps 1 to 4 move in quarters of dx, and step 5 lifts at the end point,
        // with events 10 ms apart.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            a.viewPager.dispatchTouchEvent(MotionEvent.obtain(down, time += 10, action, x + dx * Math.min(i, 4) / 4, y, 0));
        }
        // A second of looper time lets the fling or scroll animation run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pager settles in its draw pass: two frames, drawn as the display would.
        View window = a.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) window.draw(new Canvas(frame));
        // Runs whatever the two frames posted.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps modify; the id the editor is opened on. */
    private int modify() {
        // Returns the "id" extra of the editor intent, or -1 when it is absent.
        click(R.id.btn_modify);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("id", -1);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void delete() {
        click(R.id.btn_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
