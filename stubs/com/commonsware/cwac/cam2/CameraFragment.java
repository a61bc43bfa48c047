/*
 * Stand-in for com.commonsware.cwac.cam2.CameraFragment of the CWAC-Cam2 library (not served).
 * An android.app.Fragment holding the controller. While started it is on the engine's bus and the
 * controller may open the camera; on stop the camera is closed.
 */
package com.commonsware.cwac.cam2;

import android.app.Fragment;

import de.greenrobot.event.EventBus;

public class CameraFragment extends Fragment {
    private CameraController ctlr = null;
    private boolean mirrorPreview = false;
    private EventBus bus = null;

    public void setController(CameraController ctlr) {
        this.ctlr = ctlr;
        ctlr.setMirrorPreview(mirrorPreview);
    }

    public CameraController getController() {
        return ctlr;
    }

    public void setMirrorPreview(boolean mirrorPreview) {
        this.mirrorPreview = mirrorPreview;
        if (ctlr != null) {
            ctlr.setMirrorPreview(mirrorPreview);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ctlr != null && ctlr.getEngine() != null) {
            bus = ctlr.getEngine().getBus();
            bus.register(this);
            ctlr.start();
        }
    }

    @Override
    public void onStop() {
        if (ctlr != null) {
            ctlr.stop();
        }
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
        super.onStop();
    }

    /**
     * The cameras are listed. The views belong to the subclass's layout, so it hands them to the
     * controller here.
     */
    public void onEventMainThread(CameraController.ControllerReadyEvent event) {
    }

    /**
     * The camera opened, or failed to (event.exception). Subclasses update their views.
     */
    public void onEventMainThread(CameraEngine.OpenedEvent event) {
    }
}
