/*
 * Drives the classic android.hardware.Camera API. loadCameraDescriptors lists cameras ordered by
 * facing. open uses the chosen descriptor to start the camera, pick a flash mode, set the
 * orientation, attach the SurfaceTexture and start the preview, then posts an OpenedEvent whose
 * failure is null on success. The Descriptor's camera field is the state that open, close and
 * reflection-based readers share. close stops and releases the camera, leaving the field null.
 */
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine on android.hardware.Camera. open runs on the calling (main) thread and posts the
 * OpenedEvent before it returns. The plain engine only shows the preview; subclasses attach
 * themselves as the preview callback and override onPreviewFrame.
 */
public class OneShotClassicCameraEngine extends OneShotCameraEngine implements Camera.PreviewCallback {
    private static final String TAG = "OneShotClassicEngine";

    private final Context context;

    public OneShotClassicCameraEngine(Context context) {
        this.context = context;
    }

    /**
     * One classic camera. The opened Camera is kept in the field "camera", which KDCameraEngine
     * reads by reflection: keep its name.
     */
    public static class Descriptor implements CameraDescriptor {
        private final int cameraId;
        private final int facing;
        private final int orientation;
        /**
         * Non-null only between a successful open and close; a failed open leaves it null.
         */
        private Camera camera;

        Descriptor(int cameraId, int facing, int orientation) {
            this.cameraId = cameraId;
            this.facing = facing;
            this.orientation = orientation;
        }
    }

    /**
     * Cameras of the wanted facing first; the others follow unless the facing must match exactly.
     */
    @Override
    public List<CameraDescriptor> loadCameraDescriptors(CameraSelectionCriteria criteria) {
        final List<CameraDescriptor> result = new ArrayList<>();
        final List<CameraDescriptor> others = new ArrayList<>();
        // With null criteria, every camera goes into result in id order.
        final Facing wanted = (criteria == null ? null : criteria.getFacing());
        final Camera.CameraInfo info = new Camera.CameraInfo();

        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            final Descriptor descriptor = new Descriptor(id, info.facing, info.orientation);
            final boolean front = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

            // Example: wanted FRONT with a back camera gives true == false, so it goes to others
            // unless an exact match is required. The null check short-circuits, so criteria is
            // never dereferenced when it is null.
            if (wanted == null || (wanted == Facing.FRONT) == front) {
                result.add(descriptor);
            } else if (!criteria.isFacingExactMatch()) {
                others.add(descriptor);
            }
        }
        result.addAll(others);

        return result;
    }

    @Override
    public void open(CameraSession session, SurfaceTexture surface) {
        final Descriptor descriptor = (Descriptor) session.getDescriptor();
        // Stays null on success; OpenedEvent carries it to listeners either way.
        Exception failure = null;

        try {
            descriptor.camera = Camera.open(descriptor.cameraId);

            final Camera.Parameters params = descriptor.camera.getParameters();
            final String flashMode = pickFlashMode(params.getSupportedFlashModes());
            if (flashMode != null) {
                params.setFlashMode(flashMode);
                // Parameters are written back only when a supported preferred mode was found.
                descriptor.camera.setParameters(params);
            }

            // Orientation and texture are set before startPreview so the first frames are drawn
            // correctly.
            descriptor.camera.setDisplayOrientation(getDisplayOrientation(descriptor));
            descriptor.camera.setPreviewTexture(surface);
            descriptor.camera.startPreview();

            if (isDebug()) {
                final Camera.Size size = descriptor.camera.getParameters().getPreviewSize();
                Log.d(TAG, "opened camera " + descriptor.cameraId + ", preview " + size.width + "x" + size.height);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot open camera " + descriptor.cameraId, e);
            failure = e;
            // Releases a camera opened before a later step threw, so the device is not left held.
            if (descriptor.camera != null) {
                descriptor.camera.release();
                descriptor.camera = null;
            }
        }

        // Posted on both success and failure, before open returns.
        getBus().post(new OpenedEvent(failure));
    }

    @Override
    public void close(CameraSession session) {
        final Descriptor descriptor = (Descriptor) session.getDescriptor();

        if (descriptor.camera != null) {
            try {
                descriptor.camera.stopPreview();
            } finally {
                descriptor.camera.release();
                descriptor.camera = null;
            }
        }
    }

    /**
     * Left empty here; subclasses that register for frames override it.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    /**
     * The first preferred mode the camera supports, or null to leave the camera's own.
     */
    private String pickFlashMode(List<String> supported) {
        // Android returns null here for a camera without flash.
        if (supported == null) {
            return null;
        }
        // The first preferred mode that the camera supports wins, so the order of the preference
        // list decides ties.
        for (FlashMode mode : getPreferredFlashModes()) {
            final String name = toClassicFlashMode(mode);
            if (supported.contains(name)) {
                return name;
            }
        }
        return null;
    }

    private static String toClassicFlashMode(FlashMode mode) {
        switch (mode) {
            case ALWAYS:
                return Camera.Parameters.FLASH_MODE_ON;
            case AUTO:
                return Camera.Parameters.FLASH_MODE_AUTO;
            case REDEYE:
                return Camera.Parameters.FLASH_MODE_RED_EYE;
            case TORCH:
                return Camera.Parameters.FLASH_MODE_TORCH;
            // Any other mode is treated as off.
            default:
                return Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    /**
     * Turns the preview upright for the display's rotation (android.hardware.Camera's
     * setDisplayOrientation recipe); the front camera's preview is mirrored by the system.
     */
    private int getDisplayOrientation(Descriptor descriptor) {
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // Surface.ROTATION_0..270 are 0..3.
        final int degrees = rotation * 90;

        if (descriptor.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera with orientation 270 and rotation 0 gives (360 − 270) % 360
            // = 90.
            return (360 - (descriptor.orientation + degrees) % 360) % 360;
        }
        // Example: a back camera with orientation 90 and rotation 90 gives (90 − 90 + 360) % 360 =
        // 0.
        return (descriptor.orientation - degrees + 360) % 360;
    }
}
