/*
 * Stand-in for com.commonsware.cwac.cam2.CameraController of the CWAC-Cam2 library (not served).
 * Ties the engine to the preview views: lists the cameras when given the engine, and opens a
 * session on the first camera once its view has a surface and the fragment has started.
 */
package com.commonsware.cwac.cam2;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

public class CameraController {
    /**
     * Posted on the engine's bus once the cameras are listed.
     */
    public static class ControllerReadyEvent {
        private final CameraController ctlr;

        ControllerReadyEvent(CameraController ctlr) {
            this.ctlr = ctlr;
        }

        public boolean isEventForController(CameraController ctlr) {
            return this.ctlr == ctlr;
        }
    }

    private final ResultReceiver onError;
    private CameraEngine engine;
    private List<CameraDescriptor> descriptors = new ArrayList<>();
    private List<CameraView> views = new ArrayList<>();
    private CameraSession session = null;
    private boolean started = false;
    private boolean mirrorPreview = false;

    /**
     * focusMode, allowChangeFlashMode and isVideo are not used: the stand-in keeps the camera's own
     * focus, the engine's preferred flash mode and takes no video.
     */
    public CameraController(Object focusMode, ResultReceiver onError,
                            boolean allowChangeFlashMode, boolean isVideo) {
        this.onError = onError;
    }

    public void setEngine(CameraEngine engine, CameraSelectionCriteria criteria) {
        this.engine = engine;
        descriptors = engine.loadCameraDescriptors(criteria);
        engine.getBus().post(new ControllerReadyEvent(this));
    }

    public CameraEngine getEngine() {
        return engine;
    }

    public int getNumberOfCameras() {
        return descriptors.size();
    }

    /**
     * One view per camera, in the order of the listed cameras; the first is the one shown.
     */
    public void setCameraViews(List<CameraView> views) {
        this.views = new ArrayList<>(views);
        for (CameraView view : this.views) {
            view.setController(this);
            view.setMirror(mirrorPreview);
        }
        openIfReady();
    }

    void setMirrorPreview(boolean mirrorPreview) {
        this.mirrorPreview = mirrorPreview;
        for (CameraView view : views) {
            view.setMirror(mirrorPreview);
        }
    }

    /**
     * Called by CameraFragment.onStart: opens the camera when its surface is there already.
     */
    public void start() {
        started = true;
        openIfReady();
    }

    /**
     * Closes the open session, if any. Nothing opens again until start.
     */
    public void stop() {
        started = false;
        closeSession();
    }

    /**
     * Sends the error to the ResultReceiver given to the constructor, under the key "exception".
     */
    public void postError(int code, Exception e) {
        if (onError != null) {
            Bundle data = new Bundle();
            data.putSerializable("exception", e);
            onError.send(code, data);
        }
    }

    /**
     * Called by a CameraView when its surface comes or goes.
     */
    void onSurfaceChanged(CameraView view) {
        if (views.isEmpty() || views.get(0) != view) {
            return;
        }
        if (view.getPreviewSurface() == null) {
            closeSession();
        } else {
            openIfReady();
        }
    }

    private void openIfReady() {
        if (started && session == null && engine != null && !descriptors.isEmpty()
                && !views.isEmpty() && views.get(0).getPreviewSurface() != null) {
            session = new CameraSession(descriptors.get(0));
            engine.open(session, views.get(0).getPreviewSurface());
        }
    }

    private void closeSession() {
        if (session != null) {
            CameraSession closing = session;
            session = null;
            engine.close(closing);
        }
    }
}
