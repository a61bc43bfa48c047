/*
 * Robolectric tests of the intro pager. Whether the camera permission is granted, set through the
 * shadow application before or during a test, decides whether a fifth permission page exists and
 * which buttons show. Each test builds the activity through setup() with or without the
 * "open_perms" flag and then acts by clicks, pager moves and fake drags. The main looper is
 * advanced a second after each click so fades and posted work finish. Leaving the intro is checked
 * as a started collection activity with "app_start" set, together with the intro finishing.
 */
package com.solvetor.ui.intro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solvetor.R;
import com.solvetor.ui.collection.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * The test application, whose shadow grants or denies the camera permission.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<IntroActivity> controller;

    /**
     * setup() runs create through visible, so the pager is laid out when the test starts.
     */
    private IntroActivity intro(boolean openPerms) {
        controller = Robolectric.buildActivity(IntroActivity.class, IntroActivity.newIntent(app, openPerms)).setup();
        return controller.get();
    }

    /**
     * Advances the paused main looper clock, so animations with delays actually finish.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // A second is enough for the button fades to complete before visibility and alpha are
        // read.
        idle(1000);
    }

    private static int shown(Activity a, int id) { return a.findViewById(id).getVisibility(); }

    private static ViewPager pager(Activity a) { return a.findViewById(R.id.view_pager); }

    /**
     * Consumes the next started intent; it must target the collection with "app_start" true while
     * the intro finishes.
     */
    private static void assertOpensCollection(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("app_start", false));
        assertTrue(a.isFinishing());
    }

    /**
     * The off and on pairs are checked together. Each pair is expected with the given visibility,
     * off for the not-granted buttons and on for the granted ones.
     */
    private static void assertPermissionButtons(Activity a, int off, int on) {
        assertEquals(off, shown(a, R.id.btn_access_camera_off));
        assertEquals(off, shown(a, R.id.btn_continue_off));
        assertEquals(on, shown(a, R.id.btn_access_camera_on));
        assertEquals(on, shown(a, R.id.btn_continue_on));
    }

    /** Without the camera permission, Next walks four pages to the permission page, which hides Next and Skip. */
    @Test
    public void nextWalksToPermissionPage() {
        IntroActivity a = intro(false);
        ViewPager pager = pager(a);
        // Five pages without the permission, the fifth being the permission page.
        assertEquals(5, pager.getAdapter().getCount());
        // Each Next moves one page forward, ending on index 4.
        for (int i = 1; i <= 4; i++) {
            click(a, R.id.btn_next);
            assertEquals(i, pager.getCurrentItem());
        }
        assertTrue(((IntroAdapter) pager.getAdapter()).getItem(4) instanceof IntroPermissionsFragment);
        assertEquals(INVISIBLE, shown(a, R.id.btn_next));
        assertEquals(INVISIBLE, shown(a, R.id.btn_skip));
        assertPermissionButtons(a, VISIBLE, GONE);
        // Stepping back from the permission page shows Skip again.
        pager.setCurrentItem(3);
        assertEquals(VISIBLE, shown(a, R.id.btn_skip));
    }

    /** Skip goes to the permission page while the camera is not granted, and leaves the intro once it is. */
    @Test
    public void skipGoesToPermissionPageUntilGranted() {
        IntroActivity a = intro(false);
        // Without the permission Skip jumps to the last page instead of leaving.
        click(a, R.id.btn_skip);
        assertEquals(4, pager(a).getCurrentItem());
        assertFalse(a.isFinishing());
        // The grant happens mid-test, so Skip has to read the permission when it is pressed.
        shadowOf(app).grantPermissions(CAMERA);
        click(a, R.id.btn_skip);
        assertOpensCollection(a);
    }

    /** Granted: four pages, "open_perms" opens the fourth, Next reads "get started" there and then leaves. */
    @Test
    public void grantedHasFourPagesAndGetStarted() {
        shadowOf(app).grantPermissions(CAMERA);
        IntroActivity a = intro(true);
        ViewPager pager = pager(a);
        TextView next = a.findViewById(R.id.btn_next);
        // With the permission already granted there is no permission page, so four pages and
        // "open_perms" lands on index 3.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // Next keeps its normal label before the last page and shows the "get started" label on
        // it.
        assertEquals(a.getString(R.string.label_next), next.getText().toString());
        pager.setCurrentItem(3);
        assertEquals(a.getString(R.string.label_get_started), next.getText().toString());
        click(a, R.id.btn_next);
        assertOpensCollection(a);
    }

    /** Buttons fade as the permission page slides in; without that page they don't. */
    @Test
    public void buttonsFadeTowardPermissionPage() {
        IntroActivity a = intro(false);
        // A quarter-page drag from page 3 toward the permission page.
        dragQuarter(pager(a), 3);
        // 0.75 is full alpha less the quarter offset of the drag.
        assertEquals(0.75f, a.findViewById(R.id.btn_skip).getAlpha(), 0.02f);
        shadowOf(app).grantPermissions(CAMERA);
        // Rebuilt with the permission granted, so page 3 is the last page and a drag from 2 is not
        // toward a permission page.
        a = intro(false);
        dragQuarter(pager(a), 2);
        assertEquals(1f, a.findViewById(R.id.btn_next).getAlpha(), 0f);
    }

    private static void dragQuarter(ViewPager pager, int from) {
        // Jumps without animation, and the idle lets the pager settle before the drag.
        pager.setCurrentItem(from, false);
        idle(1000);
        pager.beginFakeDrag();
        // A negative offset drags toward the next page. The drag is not ended, so alpha is read
        // mid-swipe.
        pager.fakeDragBy(-pager.getWidth() / 4f);
    }

    /** "open_perms" opens the permission page. Access asks for the camera; a denial keeps the off buttons, a
     * grant fades in the on ones; continue leaves. */
    @Test
    public void accessRequestsCameraThenContinueLeaves() {
        IntroActivity a = intro(true);
        assertEquals(4, pager(a).getCurrentItem());
        click(a, R.id.btn_access_camera_off);
        // Removes the permission dialog's intent so that later getNextStartedActivity calls see
        // only activities the intro starts.
        shadowOf(a).getNextStartedActivity(); // the system's dialog
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(IntroPermissionsFragment.REQUEST_PERMISSION, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        // The result is delivered by hand with a denial.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        idle(1000);
        assertPermissionButtons(a, VISIBLE, GONE);
        click(a, R.id.btn_continue_off);
        // The off continue button does nothing while the permission is denied.
        assertNull(shadowOf(a).getNextStartedActivity());

        // The fragment reads the permission itself, so an empty (interrupted) result still counts.
        shadowOf(app).grantPermissions(CAMERA);
        // An empty results array, as when the request is interrupted; the swap still follows
        // because the permission is granted.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        idle(1000);
        assertPermissionButtons(a, GONE, VISIBLE);
        // After the fade finishes, the on continue button is fully opaque.
        assertEquals(1f, a.findViewById(R.id.btn_continue_on).getAlpha(), 0f);
        click(a, R.id.btn_continue_on);
        assertOpensCollection(a);
    }

    /** Granted outside the request: access swaps without asking, and a resume shows the on buttons at once. */
    @Test
    public void grantedElsewhereSwapsButtons() {
        IntroActivity a = intro(true);
        shadowOf(app).grantPermissions(CAMERA);
        // The permission is already granted, so access requests nothing and swaps the buttons
        // directly.
        click(a, R.id.btn_access_camera_off);
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertPermissionButtons(a, GONE, VISIBLE);

        // A fresh activity without the permission, then granted while paused.
        shadowOf(app).denyPermissions(CAMERA);
        a = intro(true);
        controller.pause();
        shadowOf(app).grantPermissions(CAMERA);
        // Resume rereads the permission, so the on buttons show without any click.
        controller.resume();
        assertPermissionButtons(a, GONE, VISIBLE);
    }
}
