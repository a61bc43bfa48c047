/*
 * Stand-in for com.commonsware.cwac.cam2.CameraView of the CWAC-Cam2 library (not served).
 * A TextureView for the preview: it hands its surface to the controller, which then opens the
 * camera onto it. The surface arrives through onSurfaceTextureAvailable or setSurfaceTexture.
 */
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class CameraView extends TextureView implements TextureView.SurfaceTextureListener {
    private CameraController controller = null;
    private SurfaceTexture surface = null;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    void setController(CameraController controller) {
        this.controller = controller;
    }

    void setMirror(boolean mirror) {
        setScaleX(mirror ? -1f : 1f);
    }

    SurfaceTexture getPreviewSurface() {
        return surface;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        super.setSurfaceTexture(surfaceTexture);
        surfaceChanged(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surfaceChanged(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceChanged(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void surfaceChanged(SurfaceTexture surfaceTexture) {
        surface = surfaceTexture;
        if (controller != null) {
            controller.onSurfaceChanged(this);
        }
    }
}
