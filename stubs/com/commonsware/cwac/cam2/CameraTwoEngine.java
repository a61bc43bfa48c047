/*
 * Stand-in for com.commonsware.cwac.cam2.CameraTwoEngine of the CWAC-Cam2 library (not served).
 * A placeholder only: the camera2 engine is not rebuilt here. It lists no cameras and fails to open.
 */
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.List;

public class CameraTwoEngine extends CameraEngine {
    public CameraTwoEngine(Context context) {
    }

    @Override
    public List<CameraDescriptor> loadCameraDescriptors(CameraSelectionCriteria criteria) {
        return new ArrayList<>();
    }

    @Override
    public void open(CameraSession session, SurfaceTexture surface) {
        getBus().post(new OpenedEvent(new UnsupportedOperationException("camera2 engine not available")));
    }

    @Override
    public void close(CameraSession session) {
    }
}
