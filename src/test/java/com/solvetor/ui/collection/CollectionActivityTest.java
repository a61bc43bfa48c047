/*
 * Tests the collection grid through its activity fields and view holders. Pictures are written as
 * small JPEG files and inserted, and the activity is started as from the launcher. Taps, long
 * presses, raw touches, scrolls and dialog answers then drive it, each followed by idling the main
 * looper. assertSelected checks that the overlays on screen, the store's selected flags and the
 * floating buttons all agree on the selection.
 */
package com.solvetor.ui.collection;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvetor.R;
import com.solvetor.database.Database;
import com.solvetor.database.model.PictureModel;
import com.solvetor.ui.page.PagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CollectionActivity> controller;
    private CollectionActivity activity;

    /**
     * Writes an 8x8 blue JPEG named after i and inserts its file URI; in an empty store ids follow
     * insert order, so picture i gets id i.
     */
    private File picture(int i) throws Exception {
        File f = new File(app.getFilesDir(), i + ".jpg");
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff0000ff);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Database.insertPicture("file://" + f.getPath());
        return f;
    }

    private File[] pictures(int n) throws Exception {
        File[] files = new File[n];
        for (int i = 0; i < n; i++) files[i] = picture(i);
        return files;
    }

    /** Starts the collection as the launcher does. */
    private void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, CollectionActivity.class);
        controller = Robolectric.buildActivity(CollectionActivity.class, launch).setup();
        activity = controller.get();
        settle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null for a position without a bound view holder.
     */
    private CollectionViewHolder cell(int position) {
        return (CollectionViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private void tap(int position) {
        cell(position).clickView.performClick();
        settle();
    }

    private void longPress(int position) {
        cell(position).clickView.performLongClick();
        settle();
    }

    /** The delete button, then the dialog's given button. */
    private void delete(DialogAction answer) {
        activity.findViewById(R.id.fab_delete).performClick();
        settle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(answer).performClick();
        settle();
    }

    /**
     * A down then an up at the same point and time, so the grid sees a tap there rather than a
     * drag; each event is recycled after dispatch.
     */
    private void touch(float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            activity.recyclerView.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** The given positions show the overlay and are the store's selected ones; none means select mode is off
     * (here positions equal ids). */
    private void assertSelected(int... positions) {
        // Each side is built as a comma string, so positions 0 and 2 become "0,2,". Shown and
        // stored must both match it, which also checks their order.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < activity.recyclerView.getAdapter().getItemCount(); i++) {
            // Cells without a bound holder count as not shown.
            if (cell(i) != null && cell(i).selectView.getVisibility() == View.VISIBLE) shown.append(i).append(',');
        }
        StringBuilder want = new StringBuilder(), stored = new StringBuilder();
        for (int p : positions) want.append(p).append(',');
        for (PictureModel p : Database.getSelectedPictures()) stored.append(p.getId()).append(',');
        boolean mode = positions.length > 0;
        assertEquals(want.toString(), shown.toString());
        assertEquals(want.toString(), stored.toString());
        // In select mode the add button is hidden and unselected while the edit buttons are shown
        // and selected; outside it, the reverse.
        assertEquals(mode ? View.GONE : View.VISIBLE, activity.fabAdd.getVisibility());
        assertEquals(!mode, activity.fabAdd.isSelected());
        assertEquals(mode ? View.VISIBLE : View.GONE, activity.fabsEdit.getVisibility());
        assertEquals(mode, activity.fabsEdit.isSelected());
    }

    /** The empty view, then after a resume the stored pictures in id order, three a row. */
    @Test
    public void gridShowsPicturesInIdOrder() throws Exception {
        start();
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
        assertEquals(0, activity.recyclerView.getChildCount());

        pictures(4);
        // Moving id 0 to 7 makes id order differ from insert order, so the sort is really checked.
        Realm.getDefaultInstance().beginTransaction();
        Database.getPicture(0).setId(7);
        Realm.getDefaultInstance().commitTransaction();
        // The pictures were added after start; the resume is what brings them into the grid.
        controller.pause().resume();
        settle();

        assertEquals(View.GONE, activity.emptyLayout.getVisibility());
        assertEquals(3, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        CollectionAdapter adapter = (CollectionAdapter) activity.recyclerView.getAdapter();
        int[] want = {1, 2, 3, 7};
        for (int i = 0; i < 4; i++) assertEquals(want[i], (int) adapter.getItem(i).getId());
        View[] v = {cell(0).itemView, cell(1).itemView, cell(2).itemView, cell(3).itemView};
        // Three a row: items 0 and 2 share a top, the left edges rise, and item 3 opens the second
        // row under item 0.
        assertEquals(v[0].getTop(), v[2].getTop());
        assertTrue(v[0].getLeft() < v[1].getLeft() && v[1].getLeft() < v[2].getLeft());
        assertTrue(v[3].getTop() >= v[0].getBottom());
        assertEquals(v[0].getLeft(), v[3].getLeft());
        // Thumbnails arrive asynchronously, so this polls up to 200 times at 20 ms, about 4
        // seconds, idling the looper each time.
        for (int i = 0; i < 200 && cell(3).imageView.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(cell(3).imageView.getDrawable());
    }

    /** Outside select mode a tap opens the pages on that picture; a long press opens nothing. */
    @Test
    public void tapOpensPages() throws Exception {
        pictures(3);
        start();
        tap(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), next.getComponent().getClassName());
        // Positions equal ids here, so position 1 carries id 1.
        assertEquals(1, next.getIntExtra("id", -1));

        // The long press reports itself handled, and it starts no activity.
        assertTrue(cell(2).clickView.performLongClick());
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A long press enters select mode; taps toggle; deselecting the last one ends it. */
    @Test
    public void selectModeToggles() throws Exception {
        pictures(3);
        start();
        longPress(0);
        assertSelected(0);
        tap(2);
        assertSelected(0, 2);
        tap(0);
        assertSelected(2);
        tap(2);
        assertSelected();
        // Select mode is over, so a tap opens the pages again.
        tap(1);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Each end of select mode clears every flag: empty space, toolbar, back, leaving; a lift on an item toggles. */
    @Test
    public void selectModeEnds() throws Exception {
        pictures(2);
        start();
        // Captured once; the grid's two items stay in place across the loop.
        View item = cell(1).itemView;
        for (int end = 0; end < 4; end++) {
            longPress(0);
            // A touch lifted on item 1 selects it alongside the long-pressed item 0.
            touch(item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
            assertSelected(0, 1);
            // Two items fill only part of the first row, so a point near the bottom-left of the
            // grid is empty space.
            if (end == 0) touch(10, activity.recyclerView.getHeight() - 10);
            if (end == 1) activity.toolbar.performClick();
            if (end == 2) activity.onBackPressed();
            if (end == 3) controller.pause().resume();
            settle();
            assertSelected();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // With select mode off, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** In select mode the edit buttons hide on a scroll down of the grid and come back on a scroll up. */
    @Test
    public void editButtonsFollowScroll() throws Exception {
        // Twelve pictures, four rows of three, give the grid content to scroll.
        pictures(12);
        start();
        longPress(0);
        View cancel = activity.findViewById(R.id.fab_cancel);
        View delete = activity.findViewById(R.id.fab_delete);

        scroll(200);
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(View.GONE, delete.getVisibility());
        scroll(-100);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertSelected(0);
    }

    private void scroll(int dy) {
        // The scroll is wrapped in a vertical nested scroll so it is dispatched to nested-scroll
        // parents; the assert requires the grid to accept that axis.
        assertTrue(activity.recyclerView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL));
        activity.recyclerView.scrollBy(0, dy);
        activity.recyclerView.stopNestedScroll();
        // Lets main-looper work delayed by up to a second run, so the buttons have finished
        // showing or hiding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** Cancelling the dialog keeps everything; confirming removes the selected records and files. */
    @Test
    public void deleteSelected() throws Exception {
        File[] files = pictures(3);
        start();
        longPress(0);
        tap(2);

        // The negative answer leaves all three records and the selection in place.
        delete(DialogAction.NEGATIVE);
        assertEquals(3, Database.getPictures().size());
        assertSelected(0, 2);

        delete(DialogAction.POSITIVE);
        assertFalse(files[0].exists() || files[2].exists());
        assertTrue(files[1].exists());
        // Ids 0 and 2 were selected, so only id 1 remains.
        assertEquals(1, (int) Database.getPictures().get(0).getId());
        assertEquals(1, activity.recyclerView.getChildCount());
        assertEquals(View.GONE, activity.emptyLayout.getVisibility());
        assertSelected();

        // The single remaining item is position 0; deleting it brings back the empty view.
        longPress(0);
        delete(DialogAction.POSITIVE);
        assertFalse(files[1].exists());
        assertTrue(Database.getPictures().isEmpty());
        assertEquals(0, activity.recyclerView.getChildCount());
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
    }
}
