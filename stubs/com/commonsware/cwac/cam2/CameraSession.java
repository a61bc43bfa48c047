/*
 * Stand-in for com.commonsware.cwac.cam2.CameraSession of the CWAC-Cam2 library (not served).
 * One opening of one camera: the controller builds it and hands it to the engine.
 */
package com.commonsware.cwac.cam2;

public class CameraSession {
    private final CameraDescriptor descriptor;

    public CameraSession(CameraDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public CameraDescriptor getDescriptor() {
        return descriptor;
    }
}
