/*
 * Stand-in for com.commonsware.cwac.cam2.CameraEngine of the CWAC-Cam2 library (not served).
 * The base of the camera engines: its event bus, debug and flash settings, and the calls the
 * controller makes to list cameras and to open and close a session.
 */
package com.commonsware.cwac.cam2;

import android.graphics.SurfaceTexture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public abstract class CameraEngine {
    public enum ID { CLASSIC, CAMERA2 }

    /**
     * Posted on the bus when open finishes; exception is null on success.
     */
    public static class OpenedEvent {
        public final Exception exception;

        public OpenedEvent() {
            this(null);
        }

        public OpenedEvent(Exception exception) {
            this.exception = exception;
        }
    }

    private final EventBus bus = new EventBus();
    private boolean debug = false;
    private File debugSavePreviewFile = null;
    private List<FlashMode> preferredFlashModes = new ArrayList<>();

    public EventBus getBus() {
        return bus;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebugSavePreviewFile(File file) {
        this.debugSavePreviewFile = file;
    }

    public File getDebugSavePreviewFile() {
        return debugSavePreviewFile;
    }

    public void setPreferredFlashModes(List<FlashMode> modes) {
        preferredFlashModes = new ArrayList<>(modes);
    }

    public List<FlashMode> getPreferredFlashModes() {
        return preferredFlashModes;
    }

    /**
     * The cameras meeting the criteria, the preferred ones first.
     */
    public abstract List<CameraDescriptor> loadCameraDescriptors(CameraSelectionCriteria criteria);

    /**
     * Opens the session's camera onto the surface and posts an OpenedEvent.
     */
    public abstract void open(CameraSession session, SurfaceTexture surface);

    public abstract void close(CameraSession session);
}
