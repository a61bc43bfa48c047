/*
 * Drives CaptureActivity end to end on the shadow camera. Each test grants or denies the camera
 * permission, starts the activity and hands the preview its surface. It then feeds NV21 frames and
 * polls the main looper until the contour outline, a dialog or a started activity shows the app's
 * answer. Successful captures are checked through the stored PictureModel and the JPEG on disk;
 * failure paths check that nothing is stored and how the activity ends.
 */
package com.solvetor.ui.capture;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvetor.R;
import com.solvetor.database.Database;
import com.solvetor.database.model.PictureModel;
import com.solvetor.ui.review.ReviewActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Capture, with ShadowCamera as the device: a 640x480 back camera fed NV21 frames of a light page
 * on a dark ground. The app turns frames upright (90 degrees clockwise), so the page is drawn
 * upright (480x640, not symmetric) and turned back for the frame. Methods run by name: the first
 * needs the processor's last capture still empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureActivityTest.DeviceCamera.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CaptureActivityTest {
    /** The device's part: keeps the camera the app opened, to feed it frames. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static so the feed helpers can reach it; openCamera resets it to null before each start,
         * so a camera left from an earlier test cannot pass for the new one.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int id) {
            return opened = ShadowCamera.open(id);
        }
    }

    /** The page upright: top-left, top-right, bottom-right, bottom-left. */
    private static final PointF[] PAGE = {new PointF(90, 100), new PointF(350, 100),
            new PointF(400, 540), new PointF(80, 540)};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the lifecycle after setup, as leavingWhileProcessingStoresNothing
     * does with pause, stop and destroy.
     */
    private ActivityController<CaptureActivity> controller;

    /**
     * Three rounds. A click with no page keeps the preview and shows no dialog. A page that
     * appears and then leaves turns the outline's corners red and back. A click with the page
     * found stores it and opens review with its id.
     */
    @Test
    public void cameraOutlinesPageAndTakePhotoStoresStraightenedPage() throws Exception {
        CaptureActivity a = openCamera();
        KDContourView outline = a.findViewById(R.id.KDContourView);

        click(a, R.id.btn_take_photo);
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        assertNull(ShadowDialog.getLatestDialog());

        feed(true);
        // The outline changes only after the frame is processed, so waitFor polls it.
        assertTrue(waitFor(() -> redCorners(outline) == 4));
        feed(false);
        assertTrue(waitFor(() -> redCorners(outline) == 0));
        click(a, R.id.btn_take_photo);
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        assertNull(ShadowDialog.getLatestDialog());

        feed(true);
        assertTrue(waitFor(() -> redCorners(outline) == 4));
        click(a, R.id.btn_take_photo);
        ShadowActivity sa = shadowOf(a);
        assertTrue(waitFor(() -> sa.peekNextStartedActivity() != null));

        List<PictureModel> pictures = Database.getPictures();
        assertEquals(1, pictures.size());
        Intent review = sa.getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        // The review intent carries the new record's id under "id"; the default of -1 makes a
        // missing extra fail.
        assertEquals(pictures.get(0).getId().intValue(), review.getIntExtra("id", -1));
        assertTrue(a.isFinishing());

        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(Uri.parse(pictures.get(0).getImageUri()).getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        // The longer of the opposite sides: 320 (bottom) by 443 (right).
        assertEquals(320, jpeg.getWidth(), 8);
        assertEquals(443, jpeg.getHeight(), 8);
        // Samples a 9 by 9 grid at tenths of the width and height, away from the edges. Every
        // sample must be light (the page grey is 230, the ground 30), so the straightened image
        // holds only the page.
        for (int i = 1; i < 10; i++) {
            for (int j = 1; j < 10; j++) {
                assertTrue(Color.red(jpeg.getPixel(jpeg.getWidth() * i / 10, jpeg.getHeight() * j / 10)) > 180);
            }
        }
    }

    /**
     * Without the permission the activity asks for CAMERA only. Denying shows the camera dialog;
     * its positive button asks again through a new request, and its negative button finishes the
     * activity.
     */
    @Test
    public void deniedCameraDialogAsksAgainOrCloses() {
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, CaptureActivity.newIntent(app)).setup().get();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));

        MaterialDialog dialog = deny(a, asked);
        assertEquals(a.getString(R.string.label_camera), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotSame(asked, sa.getLastRequestedPermission());
        assertFalse(a.isFinishing());

        deny(a, sa.getLastRequestedPermission()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedWriteShowsProblemDialogAndCloseFinishes() throws Exception {
        CaptureActivity a = openCamera();
        KDContourView outline = a.findViewById(R.id.KDContourView);
        feed(true);
        assertTrue(waitFor(() -> redCorners(outline) == 4));

        // The files folder becomes a plain file, so the JPEG cannot be written into it.
        File dir = a.getFilesDir();
        // File.delete fails on a non-empty directory, so the contents are removed first.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // Both steps must succeed: the directory is gone and a plain file of the same name takes
        // its place.
        assertTrue(dir.delete() && dir.createNewFile());
        click(a, R.id.btn_take_photo);
        // The problem dialog is polled for by its title, since it appears only after the capture
        // attempt completes.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "Problem Capturing Image".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString())));
        assertTrue(Database.getPictures().isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());

        click(a, R.id.btn_close);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void oversizedPageIsRescaledToTheMaximum() throws Exception {
        CaptureActivity a = openCamera();
        Camera.Parameters params = DeviceCamera.opened.getParameters();
        // Five times the base size in each direction, 3200x2400, matching what feed(true, 5)
        // sends: its 2400x3200 upright image turned to 3200 wide.
        params.setPreviewSize(640 * 5, 480 * 5);
        DeviceCamera.opened.setParameters(params);
        // The page straightens to 1600x2215, over the 2048 height allowed for its shape; it keeps that shape.
        feed(true, 5);
        assertTrue(waitFor(() -> redCorners(a.findViewById(R.id.KDContourView)) == 4));
        click(a, R.id.btn_take_photo);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Bitmap jpeg = BitmapFactory.decodeFile(Uri.parse(Database.getPictures().get(0).getImageUri()).getPath());
        // A height of 2048 with the 1600/2215 shape kept gives a width of 1600 * 2048 / 2215,
        // about 1479.
        assertEquals(1600 * 2048 / 2215f, jpeg.getWidth(), 8);
        assertEquals(2048, jpeg.getHeight());
    }

    /** The screen is left while the page is straightened: no thread dies, nothing is stored. */
    @Test
    public void leavingWhileProcessingStoresNothing() throws Exception {
        CaptureActivity a = openCamera();
        feed(true);
        assertTrue(waitFor(() -> redCorners(a.findViewById(R.id.KDContourView)) == 4));
        // Background work runs one task at a time: the processing waits behind the gate.
        CountDownLatch gate = new CountDownLatch(1), done = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // The click queues the processing behind the blocked task, so it cannot start yet.
        click(a, R.id.btn_take_photo);
        // Destroyed before the gate opens, so the processing finishes against a dead activity.
        controller.pause().stop().destroy();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is swapped in after the activity is gone and records any uncaught throwable
        // from any thread instead of ending the run; the finally block puts the old one back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            gate.countDown();
            // Queued after the processing on the same serial executor, so done counts down only
            // once that processing has finished.
            AsyncTask.execute(done::countDown);
            assertTrue(done.await(60, TimeUnit.SECONDS));
            // A thread that dies reports it just after the next task was handed on.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash.get());
        assertTrue(Database.getPictures().isEmpty());
    }

    /** Starts capture with the permission and a back camera, and gives the preview its surface. */
    private CaptureActivity openCamera() {
        // Grants CAMERA and registers camera 0 as a back camera mounted at 90 degrees, the turn
        // the frames are fed with.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Cleared so the isPreviewing check below fails unless this start opens a camera.
        DeviceCamera.opened = null;
        controller = Robolectric.buildActivity(CaptureActivity.class, CaptureActivity.newIntent(app)).setup();
        CaptureActivity a = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextureView preview = a.findViewById(R.id.CameraView);
        // The surface is announced by hand through the view's own listener, at its laid-out size;
        // the camera is expected to be previewing only after that.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                preview.getWidth(), preview.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        assertEquals(View.GONE, a.findViewById(R.id.cwac_cam2_progress).getVisibility());
        return a;
    }

    /**
     * Answers the given request with a denial through the activity's own callback, then returns
     * the newest dialog, which must be a MaterialDialog or the cast throws.
     */
    private static MaterialDialog deny(CaptureActivity a, ShadowActivity.PermissionsRequest request) {
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles the main looper after the click so any work it posted has run before the caller
     * checks.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void feed(boolean page) {
        feed(page, 1);
    }

    /** One NV21 frame (dark ground, the page light when page is set) to the opened camera, k times 640x480. */
    private static void feed(boolean page, int k) {
        // Frames are built upright at 480k by 640k and then turned; k = 5 gives a 2400x3200
        // upright image and a 3200x2400 frame.
        int w = 480 * k, h = 640 * k;
        Bitmap upright = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upright);
        // The ground at 30 and the page at 230 are grey, so the red channel alone serves as luma
        // below.
        canvas.drawColor(Color.rgb(30, 30, 30));
        if (page) {
            Path path = new Path();
            path.moveTo(PAGE[0].x * k, PAGE[0].y * k);
            for (int i = 1; i < 4; i++) {
                path.lineTo(PAGE[i].x * k, PAGE[i].y * k);
            }
            path.close();
            Paint paint = new Paint();
            paint.setColor(Color.rgb(230, 230, 230));
            canvas.drawPath(path, paint);
        }
        int[] px = new int[w * h];
        upright.getPixels(px, 0, w, 0, 0, w, h);
        // NV21 is a full-size Y plane followed by interleaved V and U at quarter resolution each,
        // 1.5 bytes per pixel, so 640x480 needs 460800 bytes.
        byte[] nv21 = new byte[h * w * 3 / 2];
        // Chroma 128 is neutral, so the frame carries no colour.
        Arrays.fill(nv21, h * w, nv21.length, (byte) 128);
        // Frame pixel (x, y) shows upright at (w - 1 - y, x).
        for (int y = 0; y < w; y++) {
            // Frame rows hold h bytes each. Frame (0, 0) reads upright (w - 1, 0), the top-right
            // corner, so the frame is the upright image turned counterclockwise, and the app's
            // clockwise turn restores it.
            for (int x = 0; x < h; x++) {
                nv21[y * h + x] = (byte) Color.red(px[x * w + w - 1 - y]);
            }
        }
        shadowOf(DeviceCamera.opened).invokePreviewCallback(nv21);
    }

    /** How many page corners, scaled so the upright frame covers the view, the outline paints red. */
    private static int redCorners(KDContourView v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The larger ratio scales the 480x640 upright frame to cover the view. A 480x800 view
        // gives max(1, 1.25) = 1.25, so the corner (350, 100) is sampled at (436, 127).
        float s = Math.max(v.getWidth() / 480f, v.getHeight() / 640f);
        int red = 0;
        for (PointF p : PAGE) {
            // Two pixels inside the corner, where both lines of the outline pass.
            int c = b.getPixel(Math.round(p.x * s + (p.x < 240 ? 2 : -2)), Math.round(p.y * s + (p.y < 320 ? 2 : -2)));
            // Only strong red with little green counts, so the red outline passes while the grey
            // page and dark ground do not; the count runs from 0 to 4.
            red += (Color.red(c) > 200 && Color.green(c) < 80) ? 1 : 0;
        }
        return red;
    }

    /**
     * Up to 600 rounds 50 ms apart, about 30 seconds. Each round idles the main looper first so
     * posted results land; a timeout returns false for the caller's assertTrue to fail.
     */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
